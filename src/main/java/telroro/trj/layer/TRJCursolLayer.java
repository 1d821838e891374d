/*
 * Draws the board cursor. During play it overlays a construction marker on the start square of a
 * construction in progress. Otherwise it draws the display cursor image at the cursor location.
 * paintRectangle copies only the part of the cursor image that overlaps the requested region,
 * blended at the layer's transparency. constCursolLayerImage starts null, so drawStartLoc and
 * clearStartLoc only report the marker rectangle until setConstCursolLayerImage supplies a buffer.
 */
package telroro.trj.layer;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;
import telroro.cgf.layer.CGFCursolLayer;
import telroro.trj.TRJMain;
import telroro.trj.mode.TRJConstructionMode;

public class TRJCursolLayer extends CGFCursolLayer {

	public static final String LAYER_NAME = "cursolLayer";
	
	private BufferedImage constCursolLayerImage = null;
	
	private static final BufferedImage CONSTRUCTION_CURSOL_IMAGE = CGFUtil.getImage("resource/construction.png");
	private static final BufferedImage DISPLAY_CURSOL_IMAGE = CGFUtil.getImage("resource/displaycursol.png");

	public TRJCursolLayer(TRJMain main, CGFSize boardSize) {
		super(main, boardSize);
		// Sizes the superclass's cursor image to the construction image. This does not set
		// constCursolLayerImage.
		setCursolLayerImage(CGFUtil.createImage(new CGFSize(CONSTRUCTION_CURSOL_IMAGE.getWidth(), CONSTRUCTION_CURSOL_IMAGE.getHeight())));
	}
	
	public String getLayerName(){
		return LAYER_NAME;
	}
	
	public void update(){
		super.update();
		drawStartLoc();
	}
	
	public List drawStartLoc(){
		List list = new ArrayList();
		
		// Returns an empty list unless the current mode is construction and a construction is
		// under way.
		if("ConstructionMode".equals(getMain().getGameData().getCurrentMode().getModeName()) && getConstructionMode().isOnConstruction()){
			Rectangle rect = getStartLocRectangle();
			if(rect != null){
				list.add(rect);
				if(getConstCursolLayerImage() != null){
					Graphics2D gc = getConstCursolLayerImage().createGraphics();
					// Scales the construction image into the buffer's top-left corner, sized to
					// the marker rectangle.
					gc.drawImage(CONSTRUCTION_CURSOL_IMAGE, 0, 0, rect.width, rect.height, null);
				}
			}
		}
		return list;
	}
	//消し去るかんじ
	public List clearStartLoc(){
		List list = new ArrayList();
		// Unlike drawStartLoc, there is no mode check here: any known start location yields its
		// rectangle.
		Rectangle rect = getStartLocRectangle();
		if(rect != null){
			list.add(rect);
			if(getConstCursolLayerImage() != null){
				Graphics2D gc = getConstCursolLayerImage().createGraphics();
				gc.setBackground(CLEAR_COLOR);
				gc.clearRect(0, 0, rect.width, rect.height);
			}
		}
		return list;
	}
	
	private Rectangle getStartLocRectangle(){
		CGFLocation loc = getConstructionMode().getStartLoc();
		if(loc == null){
			return null;
		}
		Point point = getMain().getGameData().getLocationPoint(loc);
		// Starts one pixel above and left of the square and uses the construction image's own
		// size. Returns null when no start location is set.
		Rectangle rec = new Rectangle(point.x - 1, point.y - 1, CONSTRUCTION_CURSOL_IMAGE.getWidth(), CONSTRUCTION_CURSOL_IMAGE.getHeight());
		return rec;
	}
	
	public TRJConstructionMode getConstructionMode(){
		return (TRJConstructionMode)((TRJMain)getMain()).getGameData().getModeList().get("ConstructionMode");
	}
	public void setConstCursolLayerImage(BufferedImage constCursolLayerImage) {
		this.constCursolLayerImage = constCursolLayerImage;
	}
	public BufferedImage getConstCursolLayerImage() {
		return constCursolLayerImage;
	}
	
	public void paintRectangle(BufferedImage boardImage, Rectangle rect) {
		// In operation, the superclass paints first and the construction marker is then layered on
		// top for the overlapping part.
		if(((TRJMain)getMain()).getGameData().inOperation()){
			super.paintRectangle(boardImage, rect);
			//表示されていない
			if(!isVisible()){
				return ;
			}
			Rectangle curRect = getStartLocRectangle();
			if(curRect == null){
				return ;
			}
			
			if(curRect.intersects(rect)){
				Rectangle drawRect = curRect.intersection(rect);
				if(drawRect.isEmpty()){
					return ;
				}
				// inRect is the overlap expressed in the cursor image's own coordinates. The
				// same-sized piece of the image is copied to drawRect on the board.
				Rectangle inRect = CGFUtil.getInnerRectangle(curRect, drawRect);
				Graphics2D gc = boardImage.createGraphics();
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
						getTransparency());
				gc.setComposite(ac);
				BufferedImage image = CONSTRUCTION_CURSOL_IMAGE;
				gc.drawImage(image, drawRect.x, drawRect.y, drawRect.x + drawRect.width, 
						drawRect.y + drawRect.height,
						inRect.x, inRect.y, inRect.width + inRect.x, inRect.height + inRect.y, null);
				gc.dispose();
			}
		} else {
			//displayモードの場合
			if(isVisible()){
				// Outside operation, the marker is replaced by the display cursor image at the
				// game's cursor location, clipped the same way.
				CGFLocation loc = getMain().getGameData().getCursolLocation();
				if (loc != null) {
					Rectangle curRect = getCursolRectangle(loc);
					if (curRect.intersects(rect)) {
						Rectangle drawRect = curRect.intersection(rect);
						Rectangle inRect = CGFUtil.getInnerRectangle(curRect, drawRect);
						Graphics2D gc = boardImage.createGraphics();
						AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
								getTransparency());
						gc.setComposite(ac);
						BufferedImage image = DISPLAY_CURSOL_IMAGE;
						gc.drawImage(image, drawRect.x, drawRect.y, drawRect.x
								+ drawRect.width, drawRect.y + drawRect.height, inRect.x,
								inRect.y, inRect.width + inRect.x, inRect.height
										+ inRect.y, null);
						gc.dispose();
					}
				}
			}
		}
	}
}
