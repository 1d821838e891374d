/*
 * Draws a small bevelled tile on each map square that holds businesses, with one coloured icon per
 * business, stacked in the order MG, MN, EV and then every other type, using the business
 * manager's colour map. repaintAll wipes every square recorded in drawedLocationSet, then redraws
 * each location in the place map through updateAtLocation. It returns the rectangles to repaint,
 * each being the square grown by one pixel on every side to match the tile's border.
 */
package telroro.trj.layer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFSize;
import telroro.cgf.layer.CGFFullSizeLayer;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;

/**
 * 事業所の各種アイコンを表示するレイヤ
 *
 */
public class TRJBusinessLayer
	extends CGFFullSizeLayer {
	
	/** 明色 */
	final private Color LIGHT_COLOR = new Color(0xFF, 0xFF, 0xFF, 0xFF);
	/** 暗色 */
	final private Color SHADOW_COLOR = new Color(0x1F, 0x1F, 0x1F, 0xFF);
	/** 背景色 */
	final private Color BG_COLOR = new Color(0xFF, 0x7F, 0xFF, 0x7F);
	/** クリアの色 */
	final private Color CLEAR_COLOR = new Color(0xFF, 0xFF, 0xFF, 0x00);
	
	/** レイヤ名 */
	public final static String LAYER_NAME = "business";

	/**
	 * Locations that updateAtLocation has drawn a tile on; clearAllDrawedBiz wipes exactly these
	 * and then empties the set.
	 */
	private Set drawedLocationSet = new HashSet();
	
	/**
	 * コンストラクタ
	 * @param core ゲームデータのコア
	 * @param squareSize マス目のサイズ
	 * @param visibleAreaList 表示域
	 */
	public TRJBusinessLayer(TRJMain core, CGFSize squareSize, List visibleAreaList) {
		super(core, squareSize, visibleAreaList);
		setTransparency(0.7f);
	}

	/**
	 * レイヤ名を返す
	 */
	public String getLayerName() {
		return LAYER_NAME;
	}


	/**
	 * 指定位置を更新する
	 */
	public void updateAtLocation(CGFLocation loc) {
		Map busMap = (Map)((TRJMain)getMain()).getGameData().getBusinessManager().getPlaceMap().get(loc);
		// Nothing is drawn and the location is not recorded, so clearAllDrawedBiz will not wipe
		// this square later.
		if (busMap == null || busMap.size() == 0) {
			return;
		}
		// Any type other than MG, MN or EV, including a null type, is counted as OT.
		int mgCnt = 0;
		int mnCnt = 0;
		int evCnt = 0;
		int otCnt = 0;
		Iterator ite = busMap.values().iterator();
		while (ite.hasNext()) {
			TRJBusiness bus = (TRJBusiness)ite.next();
			if ("MG".equals(bus.getType())) {
				mgCnt++;
			} else if ("MN".equals(bus.getType())) {
				mnCnt++;
			} else if ("EV".equals(bus.getType())) {
				evCnt++;
			} else {
				otCnt++;
			}
		}		

		// Running icon index shared by all four loops, so each icon sits one step further along
		// the diagonal than the one before it.
		int stack = 0;
		CGFSize size = getMain().getGameData().getSquareSize();
		// Two extra pixels hold the bevel; for a 16x16 square the image is 18x18, the shadow
		// covers 2..17, the light 0..15 and the background 1..16, leaving a light edge top-left
		// and a dark edge bottom-right.
		BufferedImage img = new BufferedImage(size.width+2, size.height+2, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gc = img.createGraphics();
		gc.setBackground(CLEAR_COLOR);
		
		// 影
		gc.setColor(SHADOW_COLOR);
		gc.clearRect(2, 2, img.getWidth()-2, img.getHeight()-2);
		gc.fillRect(2, 2, img.getWidth()-2, img.getHeight()-2);

		// 明色
		gc.setColor(LIGHT_COLOR);
		gc.clearRect(0, 0, img.getWidth()-2, img.getHeight()-2);
		gc.fillRect(0, 0, img.getWidth()-2, img.getHeight()-2);

		//背景
		gc.setColor(BG_COLOR);
		// Painted last so it covers the middle of both earlier rectangles; in another order the
		// shadow or light colour would fill the centre.
		gc.clearRect(1, 1, img.getWidth()-2, img.getHeight()-2);
		gc.fillRect(1, 1, img.getWidth()-2, img.getHeight()-2);
		
		Map colorMap = ((TRJMain)getMain()).getGameData().getBusinessManager().getColorMap();
		
		for (int i = 0; i < mgCnt; i++, stack++) {
			drawBusiness(gc, (Color)colorMap.get("MG"), stack);
		}
		for (int i = 0; i < mnCnt; i++, stack++) {
			drawBusiness(gc, (Color)colorMap.get("MN"), stack);
		}
		for (int i = 0; i < evCnt; i++, stack++) {
			drawBusiness(gc, (Color)colorMap.get("EV"), stack);
		}
		for (int i = 0; i < otCnt; i++, stack++) {
			drawBusiness(gc, (Color)colorMap.get("OT"), stack);
		}
		// Shifted up and left by one pixel so the background, which starts at (1,1) in the image,
		// lines up with the square's corner.
		if (stack > 0) {
			Point p = getMain().getGameData().getLocationPoint(loc);
			p.x -= 1;
			p.y -= 1;
			drawImage(img, p);
		}
		// Recorded even when the tile is not drawn.
		getDrawedLocationSet().add(loc);
	}
	
	/**
	 * 事業所アイコンを描画する
	 * @param gc グラフィックコンテキスト
	 * @param color アイコンの色
	 * @param stack アイコン描画ユニット数
	 */
	private void drawBusiness(Graphics2D gc, Color color, int stack) {
		// Only stack values 0 to 5 are drawn, so a square shows at most six icons; further
		// businesses are counted but not shown.
		if (stack > 5) {
			return;
		}
		// 影
		gc.setColor(SHADOW_COLOR);
		// Each icon is three 5x5 squares before scaling: shadow one step down-right, light one
		// step up-left, colour between them. With scale 1 and stack 0 the colour square sits at
		// (2,10); stack 1 moves it to (4,8).
		int width = (int)(5.0f * TRJGameData.getBaseScale());
		int height =(int)(5.0f * TRJGameData.getBaseScale());
		int x = (int)((3+stack*2) * TRJGameData.getBaseScale());
		int y = (int)((11-stack*2) * TRJGameData.getBaseScale());
		gc.clearRect(x, y, width, height);
		gc.fillRect(x, y, width, height);

		// 明色
		gc.setColor(LIGHT_COLOR);
		x = (int)((1+stack*2) * TRJGameData.getBaseScale());
		y = (int)((9-stack*2) * TRJGameData.getBaseScale());
		gc.clearRect(x, y, width, height);
		gc.fillRect(x, y, width, height);

		// 色
		gc.setColor(color);
		x = (int)((2+stack*2) * TRJGameData.getBaseScale());
		y = (int)((10-stack*2) * TRJGameData.getBaseScale());
		gc.clearRect(x, y, width, height);
		gc.fillRect(x, y, width, height);

	}

	/**
	 * Does nothing while hidden; otherwise redraws everything and ignores the returned repaint
	 * list.
	 */
	public void update() {
		if (!isVisible()) {
			return;
		}
		repaintAll();
	}
	
	/**
	 * Returns an empty list when there is no business manager. Otherwise the list holds the wiped
	 * rectangles followed by one rectangle per place-map key, including keys whose square stayed
	 * blank.
	 */
	public List repaintAll() {
		if (((TRJMain)getMain()).getGameData().getBusinessManager() == null) {
			return new ArrayList();
		}
		List result = clearAllDrawedBiz();
		
		Map placeMap = ((TRJMain)getMain()).getGameData().getBusinessManager().getPlaceMap();
		Iterator ite = placeMap.keySet().iterator();
		while (ite.hasNext()) {
			CGFLocation loc = (CGFLocation)ite.next();
			updateAtLocation(loc);
			Point point = ((TRJMain)getMain()).getGameData().getLocationPoint(loc);
			CGFSize size = ((TRJMain)getMain()).getGameData().getSquareSize();
			Rectangle rect = new Rectangle(point.x-1, point.y-1, size.width+2, size.height+2);
			result.add(rect);
		}
		return result;
	}
	public List clearAllDrawedBiz() {
		List result = new ArrayList();
		// Works on a copy of the set, and the set is emptied only after every rectangle has been
		// cleared.
		Set tmpSet = new HashSet(getDrawedLocationSet());
		Iterator ite = tmpSet.iterator();
		while (ite.hasNext()) {
			CGFLocation loc = (CGFLocation)ite.next();
			Point point = ((TRJMain)getMain()).getGameData().getLocationPoint(loc);
			CGFSize size = ((TRJMain)getMain()).getGameData().getSquareSize();
			Rectangle rect = new Rectangle(point.x-1, point.y-1, size.width+2, size.height+2);
			clearRect(rect, CLEAR_COLOR);
			result.add(rect);
		}
		getDrawedLocationSet().clear();
		return result;
	}
	/**
	 * Unlike clearAllDrawedBiz, wipes every square in the current place map whether or not it was
	 * drawn, and leaves drawedLocationSet unchanged.
	 */
	public List clearAllBiz() {
		Map placeMap = ((TRJMain)getMain()).getGameData().getBusinessManager().getPlaceMap();
		List result = new ArrayList();
		Iterator ite = placeMap.keySet().iterator();
		while (ite.hasNext()) {
			CGFLocation loc = (CGFLocation)ite.next();
			Point point = ((TRJMain)getMain()).getGameData().getLocationPoint(loc);
			CGFSize size = ((TRJMain)getMain()).getGameData().getSquareSize();
			Rectangle rect = new Rectangle(point.x-1, point.y-1, size.width+2, size.height+2);
			clearRect(rect, CLEAR_COLOR);
			result.add(rect);
		}
		return result;
	}

	public float getDefaultTransparency() {
		return 0.7f;
	}

	/**
	 * @return drawedLocationSet を戻します。
	 */
	public Set getDrawedLocationSet() {
		return drawedLocationSet;
	}
}
