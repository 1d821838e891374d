/*
 * Draws a focus marker over the board square that the game data reports as the cursor location.
 * The constructor loads the marker image, makes a work image of the same size and sets the layer
 * to half transparency. drawCursol copies the marker into that work image and returns the board
 * rectangle it covers, which getCursolRectangle centres on the square. paint and paintRectangle
 * blend the part of the work image that overlaps a given region onto the board image. update,
 * paint and paintRectangle read the cursor location from the game data on every call and do
 * nothing while it is null.
 */
package telroro.cgf.layer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFMain;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;

/**
 * カーソル用レイヤ
 *
 */
public class CGFCursolLayer extends CGFLayer {

    public static final String LAYER_NAME = "cursolLayer";

    public static final Color CLEAR_COLOR = new Color(255,255,255,0);

    private BufferedImage cursolImage = null;

    private BufferedImage clearImage = null;

    private BufferedImage cursolLayerImage = null;

    public CGFCursolLayer(CGFMain main, CGFSize size){
        super(main,size);
        // Half transparency matches what getDefaultTransparency reports, and paintRectangle blends
        // with getTransparency.
        this.setTransparency(0.5f);
        this.setCursolImage(CGFUtil.getImage("resource/focus.png"));
        
        // The layer's work image has the marker's size, not the board's, so it holds only the
        // marker; the cursor rectangle places it on the board when painted.
        this.setCursolLayerImage(CGFUtil.createImage(new CGFSize(this.getCursolImage().getWidth(),this.getCursolImage().getHeight())));

        CGFSize imageSize = new CGFSize(
                this.getCursolImage().getWidth(),
                this.getCursolImage().getHeight()
        );
        // A marker-sized image filled with the fully transparent CLEAR_COLOR, kept as the clear
        // image.
        BufferedImage ci = CGFUtil.createImage(imageSize);
        Graphics2D cg = ci.createGraphics();
        cg.setColor(CLEAR_COLOR);
        cg.fillRect(0, 0, imageSize.width, imageSize.height);
        cg.dispose();
        this.setClearImage(ci);
    }


    public BufferedImage getClearImage() {
        return clearImage;
    }
    public void setClearImage(BufferedImage clearImage) {
        this.clearImage = clearImage;
    }


    public void update(){
        // カーソルデータがあれば表示
        CGFLocation loc = this.getMain().getGameData().getCursolLocation();
        if( loc != null ){
            this.drawCursol(loc);
        }
    }

    public Rectangle drawCursol(CGFLocation loc){
        Rectangle rect = this.getCursolRectangle(loc);

        // The marker is copied to the work image origin because the work image is exactly
        // marker-sized; the returned rectangle, not this drawing, carries the board position.
        Graphics2D gc = this.getCursolLayerImage().createGraphics();

        // 描画
        gc.drawImage(this.getCursolImage(),0,0,null);
        gc.dispose();

        return rect;
    }

    public Rectangle getCursolRectangle(CGFLocation loc){
        Point point = this.getMain().getGameData().getLocationPoint(loc);
        int width = this.getCursolImage().getWidth(this.getMain().getMainFrame());
        int height = this.getCursolImage().getHeight(this.getMain().getMainFrame());
        // Centres the marker on the square by shifting it back by half the size difference; e.g. a
        // 32x32 square at (64,96) and a 40x40 marker give (60,92,40,40). Integer division drops an
        // odd pixel, and a marker smaller than the square shifts forward instead.
        point.x -= (width - this.getMain().getGameData().getSquareSize().width) / 2;
        point.y -= (height - this.getMain().getGameData().getSquareSize().height) / 2;
        Rectangle rect = new Rectangle(point.x,point.y,width,height);

        return rect;
    }

    /**
     * Returns the rectangles to repaint when the cursor moves: first the old area, which is only
     * measured, then the new area after the marker is drawn there. A null end is left out, so the
     * list holds zero, one or two rectangles.
     */
    public List moveToCursol(CGFLocation from,CGFLocation to){
        List list = new ArrayList();
        if( from != null ){
            list.add(this.getCursolRectangle(from));
        }
        if( to != null ){
            list.add(this.drawCursol(to));
        }
        return list;
    }

    public String getLayerName() {
        return LAYER_NAME;
    }

    public BufferedImage getCursolImage() {
        return cursolImage;
    }
    public void setCursolImage(BufferedImage cursolImage) {
        this.cursolImage = cursolImage;
    }

    public void clearAll() {
    }

    public void paint(BufferedImage boardImage) {
        CGFLocation loc = this.getMain().getGameData().getCursolLocation();
        if( loc != null ){
            Rectangle rect = this.getCursolRectangle(loc);
            this.paintRectangle(boardImage,rect);
        }
    }

    public void paintRectangle(BufferedImage boardImage, Rectangle rect) {
        // 表示状態でなければ終了
        if( this.isVisible() == false ){
            return;
        }

        CGFLocation loc = this.getMain().getGameData().getCursolLocation();
        if( loc == null ){
            return;
        }

        Rectangle curRect = this.getCursolRectangle(loc);
        // Only the part of the marker inside the requested region is painted, so repainting one
        // region never touches board pixels outside it.
        if( curRect.intersects(rect) == false ){
            return;
        }

        Rectangle drawRect = curRect.intersection(rect);

        if( drawRect.isEmpty() ){
            return;
        }

        // inRect is the matching source region inside the work image; drawImage below takes both
        // regions as corner pairs, and their equal sizes make it a plain copy.
        Rectangle inRect = CGFUtil.getInnerRectangle(curRect, drawRect);

        Graphics2D gc = boardImage.createGraphics();
        // SRC_OVER with the layer transparency blends the marker over the board instead of
        // replacing the pixels under it.
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,this.getTransparency());
        gc.setComposite(ac);
        gc.drawImage(this.getCursolLayerImage(),
                drawRect.x,
                drawRect.y,
                (drawRect.x + drawRect.width),
                (drawRect.y + drawRect.height),
                inRect.x,
                inRect.y,
                (inRect.width + inRect.x),
                (inRect.height + inRect.y),
                null);
        gc.dispose();
    }
    public void setCursolLayerImage(BufferedImage cursolLayerImage) {
        this.cursolLayerImage = cursolLayerImage;
    }
    public BufferedImage getCursolLayerImage() {
        return cursolLayerImage;
    }
    public float getDefaultTransparency(){
        return 0.5f;
    }
}
