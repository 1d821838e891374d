/*
 * Shows a dialog or a menu over the board, each rendered into its own work image and then blended
 * onto the board image region by region. displayDialog and displayMenu first clear whatever was
 * shown before. They then look up the named dialog or menu set, enable it, call the action's setup
 * and draw it, and every draw and clear method returns the board rectangles the caller must
 * repaint. Dialogs are centred in the visible board area, and menus are placed next to the cursor
 * square. The last drawn rectangles and the label lists are shared state: paint reuses the
 * rectangles, and getLabelList reports the labels of whatever was drawn last.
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

import telroro.cgf.CGFDialog;
import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFMain;
import telroro.cgf.CGFMenuSet;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;

/**
 * ダイアログ表示用レイヤ
 *
 */
public class CGFDialogLayer extends CGFLayer {

    /** このレイヤ上に現在表示されているダイアログ */
    private CGFDialog currentDispDialog;
    /** このレイヤ上に現在表示されているメニュー */
    private CGFMenuSet currentDispMenu;
    /** クリア用データ */
    private static final Color CLEAR_COLOR = new Color(255,255,255,0);

    public static final String LAYER_NAME = "dialogLayer";

    /** 最後に表示したダイアログ矩形 */
    private Rectangle lastDialogRectangle = null;
    /**
     * Like lastDialogRectangle but for the menu; null until drawMenu first runs with a menu set.
     */
    private Rectangle lastMenuRectangle = null;

    /** 描画イメージ */
    private BufferedImage dialogImage = null;
    private BufferedImage menuImage = null;

    /**
     * Labels of the drawn dialog and menu; set to null whenever either is cleared or about to be
     * redrawn, and refilled only after a successful draw.
     */
    private List dialogLabelList = null;
    private List menuLabelList = null;

    public CGFDialogLayer(CGFMain main, CGFSize size) {
        super(main, size);
    }
    public String getLayerName() {
        return LAYER_NAME;
    }

    public List displayDialog(CGFDialogAction action){
        // 前のダイアログ、メニュー表示を削除
        List result = this.clearDialog();
        result.addAll(this.clearMenu());

        CGFDialog dialog = this.getMain().getDialogDocument().getDialog(action.getDialogName());

        // When no dialog has the action's name, the result holds only the cleared rectangles and
        // the current dialog field stays as it was.
        if( dialog != null ){
            // ダイアログをセット
            this.setCurrentDispDialog(dialog);
            // ダイアログ描画用ワーク画像の作成
            this.setDialogImage(CGFUtil.createImage(new CGFSize(dialog.getSize().width,dialog.getSize().height)));
            // ダイアログを有効化
            dialog.setEnable(true);
            // ダイアログの初期化
            action.setup();
            // ダイアログの描画
            result.addAll(this.drawDialog());
        }

        return result;
    }

    public List displayMenu(CGFDialogAction action){
        // Same sequence as displayDialog, but the menu is cleared first and the entry is looked up
        // in the menu document.
        List result = this.clearMenu();
        result.addAll(this.clearDialog());

        CGFMenuSet menuSet = this.getMain().getMenuDocument().getMenuSet(action.getDialogName());

        if( menuSet != null ){
            this.setCurrentDispMenu(menuSet);
            this.setMenuImage(CGFUtil.createImage(new CGFSize(menuSet.getSize().width,menuSet.getSize().height)));
            menuSet.setEnable(true);
            action.setup();
            result.addAll(this.drawMenu());
        }

        return result;
    }

    /**
     * With no current dialog nothing is cleared or drawn, and an empty list is returned.
     */
    public List redrawDialog(){
        if( this.getCurrentDispDialog() == null ){
            return new ArrayList();
        }
        List list = this.clearDialog();
        list.addAll(this.drawDialog());
        return list;
    }

    public List redrawMenu(){
        List list = this.clearMenu();
        list.addAll(this.drawMenu());
        return list;
    }

    public List drawDialog(){
        // ラベルリストを消す
        this.setDialogLabelList(null);
        // 戻る矩形リスト
        List result = new ArrayList();

        if( this.getCurrentDispDialog() == null ){
            return result;
        }

        Graphics2D gc = this.getDialogImage().createGraphics();


        //ダイアログイメージを更新
        //位置を更新
        Rectangle rect = this.getDialogRectangle();
        this.getCurrentDispDialog().setPoint(new Point(rect.x,rect.y));
        // The work area is reset to the fully transparent CLEAR_COLOR before copying, so pixels
        // from an earlier draw don't remain where the new image is transparent.
        gc.setBackground(CLEAR_COLOR);
        gc.clearRect(0,0,rect.width,rect.height);

        // イメージをコピー
        gc.drawImage(this.getCurrentDispDialog().updateImage(), 0, 0, null);

        result.add(rect);

        // Remembered so that clearDialog and paint use this same rectangle later.
        this.setLastDialogRectangle(rect);

        //ラベルリスト情報を更新
        this.setDialogLabelList(this.getCurrentDispDialog().getLabelList());

        return result;
    }

    public List drawMenu(){
        List result = new ArrayList();

        // ラベルリストを消す
        this.setMenuLabelList(null);

        if( this.getCurrentDispMenu() == null ){
            return result;
        }

        Graphics2D gc = this.getMenuImage().createGraphics();


        //メニューイメージを更新
        //位置を更新
        BufferedImage image = this.getCurrentDispMenu().updateImage(); 
        Rectangle rect = this.getMenuRectangle(image);
        this.getCurrentDispMenu().setPoint(new Point(rect.x,rect.y));
        gc.setBackground(CLEAR_COLOR);
        gc.clearRect(0,0,rect.width,rect.height);

        // イメージをコピー
        gc.drawImage(image, 0, 0, null);

        result.add(rect);

        this.setLastMenuRectangle(rect);

        //ラベルリスト情報を更新
        this.setMenuLabelList(this.getCurrentDispMenu().getLabelList());

        return result;
    }

    public List clearDialog(){
        List result = new ArrayList();

        // ラベルリストを消す
        this.setDialogLabelList(null);

        // Nothing has been drawn yet, so there is no area to clear or repaint.
        if( this.getLastDialogRectangle() == null ){
            return result;
        }

        Graphics2D gc = this.getDialogImage().createGraphics();

        // ダイアログ領域を削除
        Rectangle rect = this.getLastDialogRectangle();

        gc.setBackground(CLEAR_COLOR);
        // The clear starts at the work image origin and covers one extra pixel on each axis. The
        // last rectangle is kept, so later paint calls still blend this now transparent area, and
        // it is returned for repainting.
        gc.clearRect(0,0,rect.width + 1,rect.height + 1);

        result.add(rect);
        return result;
    }

    public List clearMenu(){
        List result = new ArrayList();

        // ラベルリストを消す
        this.setMenuLabelList(null);

        Rectangle rect = this.getLastMenuRectangle();
        if( rect != null ){

            Graphics2D gc = this.getMenuImage().createGraphics();

            gc.setBackground(CLEAR_COLOR);
            gc.clearRect(0,0,rect.width + 1,rect.height + 1);

            result.add(rect);
        }
        return result;
    }

    /**
     * 現在表示予定のダイアログの矩形を取得する
     * @return
     */
    public Rectangle getDialogRectangle(){
        // Returns an empty rectangle at the origin when the scaled viewport and the board do not
        // overlap.
        Rectangle result = new Rectangle();
        Rectangle viewPoint = this.getMain().getMainFrame().getScaledViewPort(); 
        viewPoint = viewPoint.intersection(this.getMain().getGameData().getBoardRectangle());
        if( viewPoint.isEmpty() ){
            return result;
        }
        
        
        result.width = this.getCurrentDispDialog().getSize().width;
        result.height = this.getCurrentDispDialog().getSize().height;
        // Centres the dialog in the visible board area; e.g. area (100,50,400,300) and a 200x100
        // dialog give x=100+(400-200)/2=200 and y=50+(300-100)/2=150. A 400-wide dialog in a
        // 300-wide area starting at 0 gives x=-50, which the checks below raise to 0.
        result.x = viewPoint.x + (viewPoint.width - result.width) / 2;
        result.y = viewPoint.y + (viewPoint.height - result.height) / 2;
        
        if( result.x < 0 ){
        	result.x = 0;
        }
        if( result.y < 0 ){
        	result.y = 0;
        }
     
        return result;
    }
    
    /**
     * 現在表示予定のメニューの矩形を取得する
     * @return
     */
    public Rectangle getMenuRectangle(BufferedImage image){
        Rectangle result = new Rectangle();
        CGFLocation loc = this.getMain().getGameData().getCursolLocation();
        Point p = this.getMain().getGameData().getLocationPoint(loc);
        Rectangle viewPoint = this.getMain().getMainFrame().getScaledViewPort();
        
        result.width = image.getWidth();
        result.height = image.getHeight();
        // The menu starts at the lower right corner of the cursor square. If it would cross the
        // viewport's right edge, it moves to end at the square's left edge; if it would cross the
        // bottom edge, it is lifted to touch it. E.g. a 32x32 square at (320,64), a 100x150 menu
        // and viewport (0,0,400,200) give x 352 then 220 and y 96 then 50.
        result.x = p.x + this.getMain().getGameData().getSquareSize().width;
        result.y = p.y + this.getMain().getGameData().getSquareSize().height;

        if( viewPoint.x + viewPoint.width < result.x + result.width ){
        	result.x = p.x - result.width;
        }
        if( viewPoint.y + viewPoint.height < result.y + result.height ){
        	result.y = viewPoint.y + viewPoint.height - result.height;
        }

        return result;
    }
  
    
    public CGFDialog getCurrentDispDialog() {
        return this.currentDispDialog;
    }
    public void setCurrentDispDialog(CGFDialog currentDispDialog) {
        this.currentDispDialog = currentDispDialog;
    }
    /**
     * ダイアログをこのレイヤで表示中かチェックする
     * @return
     */
    public boolean hasCurrentDispDialog(){
        if( this.getCurrentDispDialog() != null ){
            return true;
        }
        return false;
    }

    /**
     * 最後に表示したダイアログ矩形を取得する
     * @return
     */
    public Rectangle getLastDialogRectangle() {
        return this.lastDialogRectangle;
    }
    public void setLastDialogRectangle(Rectangle lastDialogRectangle) {
        this.lastDialogRectangle = lastDialogRectangle;
    }

    /**
     * 最後に表示したメニュー矩形を取得する
     * @return
     */
    public Rectangle getLastMenuRectangle() {
        return this.lastMenuRectangle;
    }
    public void setLastMenuRectangle(Rectangle lastMenuRectangle) {
        this.lastMenuRectangle = lastMenuRectangle;
    }

    public CGFMenuSet getCurrentDispMenu() {
        return this.currentDispMenu;
    }
    public void setCurrentDispMenu(CGFMenuSet currentMenuSet) {
        this.currentDispMenu = currentMenuSet;
    }

    public boolean hasCurrentDispMenu(){
        if( this.getCurrentDispMenu() != null ){
            return true;
        }
        return false;
    }

    public void setDialogImage(BufferedImage dialogImage) {
        this.dialogImage = dialogImage;
    }

    public BufferedImage getDialogImage() {
        return this.dialogImage;
    }

    public void setMenuImage(BufferedImage menuImage) {
        this.menuImage = menuImage;
    }

    public BufferedImage getMenuImage() {
        return this.menuImage;
    }

    /**
     * Clears both work images without returning the repaint rectangles; the last rectangles stay
     * set.
     */
    public void clearAll() {
        this.clearDialog();
        this.clearMenu();
    }

    /**
     * Repaints the full last dialog and menu areas, whether or not they still show content.
     */
    public void paint(BufferedImage boardImage) {
        if( this.getLastDialogRectangle() != null ){
            this.paintRectangle(boardImage,this.getLastDialogRectangle());
        }
        if( this.getLastMenuRectangle() != null ){
            this.paintRectangle(boardImage,this.getLastMenuRectangle());
        }
    }

    public void paintRectangle(BufferedImage boardImage, Rectangle rect) {
        // 非表示状態の場合は終了
        if( this.isVisible() == false ){
            return;
        }

        // The menu is painted first and the dialog second, so where both overlap the dialog is
        // blended on top.
        this.paintMenu(boardImage,rect);
        this.paintDialog(boardImage,rect);
    }

    public void paintDialog(BufferedImage boardImage, Rectangle rect) {
        Rectangle dialogRect = this.getLastDialogRectangle();

        if( dialogRect == null ){
            return;
        }

        if( dialogRect.intersects(rect) == false ){
            return;
        }

        // Only the part of the dialog inside the requested region is copied; inRect is the
        // matching region of the work image, and drawImage takes both as corner pairs of equal
        // size.
        Rectangle drawRect = dialogRect.intersection(rect);

        Rectangle inRect = CGFUtil.getInnerRectangle(dialogRect, drawRect);

        Graphics2D gc = boardImage.createGraphics();
        // SRC_OVER with the layer transparency blends the work image over the board pixels rather
        // than replacing them.
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,this.getTransparency());
        gc.setComposite(ac);
        gc.drawImage(this.getDialogImage(),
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

    public void paintMenu(BufferedImage boardImage, Rectangle rect) {
        Rectangle dialogRect = this.getLastMenuRectangle();

        if( dialogRect == null ){
            return;
        }

        if( dialogRect.intersects(rect) == false ){
            return;
        }

        // Same clipping and blending as paintDialog but with the menu rectangle and menu work
        // image; an empty overlap ends the call early.
        Rectangle drawRect = dialogRect.intersection(rect);

        if( drawRect.isEmpty() ){
            return;
        }

        Rectangle inRect = CGFUtil.getInnerRectangle(dialogRect, drawRect);

        Graphics2D gc = boardImage.createGraphics();
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,this.getTransparency());
        gc.setComposite(ac);
        gc.drawImage(this.getMenuImage(),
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
    public void setDialogLabelList(List dialogLabelList) {
        this.dialogLabelList = dialogLabelList;
    }
    public List getDialogLabelList() {
        return dialogLabelList;
    }
    public void setMenuLabelList(List menuLabelList) {
        this.menuLabelList = menuLabelList;
    }
    public List getMenuLabelList() {
        return menuLabelList;
    }

    /**
     * Builds a new list on every call, with dialog labels first and then menu labels, so callers
     * on other threads never see one that another call is clearing.
     */
    public List getLabelList() {
        // An empty list, not null, results when neither label list is set.
        List labelList = new ArrayList();
        if( this.getDialogLabelList() != null ){
            labelList.addAll(this.getDialogLabelList());
        }
        if( this.getMenuLabelList() != null ){
            labelList.addAll(this.getMenuLabelList());
        }
        return labelList;
    }
}
