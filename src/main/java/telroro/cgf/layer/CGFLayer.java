/*
 * Serves as the base for map layers. It holds the main object, a size, visibility, transparency
 * and a label list, and it declares the paint, paintRectangle and clearAll methods that subclasses
 * must provide. update and createImage each walk every map location and call updateAtLocation,
 * which does nothing here. A subclass supplies per-cell drawing by overriding that method or the
 * walks themselves.
 */
package telroro.cgf.layer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFLocationIterator;
import telroro.cgf.CGFMain;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;

/**
 * <p> マップ上にある層。
 * 今のところ二次元平面のみのレイヤーを意味する。
 * paintとpaintRectangleはセットで実装する。
 * 
 * 透過度は 0:完全に透明、1.0:完全に不透明。
 */

public abstract class CGFLayer{
	private CGFMain main;
	private boolean isVisible;
	/**
	 * Subclasses pass this value as the alpha to AlphaComposite.getInstance, which accepts only
	 * values from 0.0 to 1.0.
	 */
	private float transparency = 1.0f;
	public static final Color CLEAR_COLOR =
	CGFUtil.stringToColor("0-0-0-0"); 			
	
	private CGFSize size;
	/**
	 * それぞれの層がラベルを持つかもしれない。
	 * そこで注意だが、保持するラベルリストは必ずパネルの左上の(0,0)が原点
	 * とすること。CGFLayerを継承するCGFFullSizeLayerとCGFBoardLayerは
	 * BufferedImageが存在する場合同じ座標系だが、CGFInfoBoardLayerは違うので注意！
	 */
	private List labelList = new ArrayList();
	
	
	public CGFLayer(CGFMain main, CGFSize size) {
		this.main = main;		
		setSize(size);
		// Every layer starts out visible.
		setVisible(true);
	}
	
	/**
	 * すべての領域に対する記述。
	 */
	public void update() {
		Iterator ite =
			new CGFLocationIterator(getMain().getGameData().getMapSize());
		// Every location within the map size is visited, in the order CGFLocationIterator yields
		// them.
		while (ite.hasNext()) {
			CGFLocation loc = (CGFLocation)ite.next();
			updateAtLocation(loc);
		}
	}
	
	/**
	 * 画像を作る。ただレイヤによっては
	 * 単に父のそれをオーバーライドするのみで
	 * マップと比例したものの場合はそれぞれ別の動作になる。
	 */
	public void createImage() {
		// In this base class, createImage does the same walk as update.
		Iterator ite =
			new CGFLocationIterator(getMain().getGameData().getMapSize());
		while (ite.hasNext()) {
			CGFLocation loc = (CGFLocation)ite.next();
			updateAtLocation(loc);
		}
	}
	
	/**
	 * 1つの座標における記述。
	 * 主にupdateで呼ばれる。
	 */
	public void updateAtLocation(CGFLocation loc) {
		
	}

	
	public abstract String getLayerName();
	
	public abstract void paint(BufferedImage boardImage);
	public abstract void paintRectangle(
						BufferedImage boardImage,
						Rectangle rect);
	public abstract void clearAll();
	
	public CGFMain getMain() {
		return main;
	}
	public void setMain(CGFMain main) {
		this.main = main;
	}
	
	public boolean isVisible() {
		return isVisible;
	}
	
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	
	public float getTransparency() {
		return transparency;
	}
	
	/**
	 * 透過度。
	 * @param transparency 0:透明 1.0以上:完全に不透明
	 */
	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	public void setSize(CGFSize size) {
		this.size = size;
	}

	public CGFSize getSize() {
		return size;
	}
	

	/**
	 * This is always 1.0, whatever the transparency field currently holds.
	 */
	public float getDefaultTransparency() {
		return 1.0f;
	}
	
	public float getScale() {
		// When there is no game data yet, the scale falls back to 1.0.
		if (getMain().getGameData() == null) return 1.0f;
		
		return getMain().getGameData().getScale();
	}


	/**
	 * This returns the live list, so callers such as the info board clear and refill it directly.
	 */
	public List getLabelList() {
		return labelList;
	}

}
