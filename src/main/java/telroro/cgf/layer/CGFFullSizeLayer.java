/*
 * Keeps one off-screen image per enabled map area and sends each drawing call (images, fills,
 * clears, text, polygons) into the area images it overlaps, shifting map-pixel coordinates to each
 * image's own origin. paint and paintRectangle then lay those images onto the board image at each
 * area's pixel position, using the layer transparency. The area list and the image array are
 * parallel: index i of one belongs to index i of the other, and both are set up together in the
 * constructor. Replacing either one through its setter without the other breaks that pairing.
 */
package telroro.cgf.layer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import telroro.cgf.CGFArea;
import telroro.cgf.CGFMain;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;

/**
 * マップとまったく同じサイズのレイヤ。
 * 
 * CGFLayerには内部にBufferdImageを持ち、利用可能なエリアがある。
 * このエリアはマップの大きさによって自動的に算出す。
 * たとえば、マップの大きさが31*31であれば自動的に
 * CGFArea(0,0,31,31)作成される。
 * ただし、コンストラクタ生成時に領域を指定することにより
 * 領域を制限できる。
 * *有効エリアはCGFAreaによる*単一*矩形しか指定できない。
 * 
 * このレイヤではBufferedImageをエリアごとに生成する。
 */


public abstract class CGFFullSizeLayer extends CGFLayer{
	/**
	 * 利用可能エリアのリスト
	 */
	private List enableAreaList;
	
	/**
	 * 利用可能エリアに対応する
	 * BufferdImageの配列
	 */
	private BufferedImage[] layerImageArray;
	
	
	/**
	 * コンストラクタ。
	 * @param main メインオブジェクト
	 * @param size サイズ
	 * @param enableAreaList 利用可能エリアのリスト。
	 */
	public CGFFullSizeLayer(CGFMain main, CGFSize size, List enableAreaList) {			
		super(main, size);
		
		// A null list and an empty list are handled the same way: both fall back to one area
		// covering the whole map from the origin, so the layer always has at least one image.
		if ((enableAreaList == null) || (enableAreaList.size() == 0)) {
			List areaList = new ArrayList();
			CGFSize mapSize = getMain().getGameData().getMapSize();
			areaList.add(new CGFArea(0, 0, mapSize.width, mapSize.height));
			setEnableAreaList(areaList);
		} else {
			setEnableAreaList(enableAreaList);
		}
		// The array is sized after the fallback, so its length always equals the number of areas.
		setLayerImageArray(new BufferedImage[getEnableAreaList().size()]);
		CGFSize sqSize = getMain().getGameData().getSquareSize();		
		for (int i = 0; i < getEnableAreaList().size(); i++) {
			CGFArea area = (CGFArea)getEnableAreaList().get(i);
			CGFSize areaSize;
			// Area sizes are in cells; multiplying by the square size gives pixels. For example, a
			// 3x2 area with 32x32 squares gets a 96x64 image.
			areaSize = new CGFSize(	area.size.width * sqSize.width,
									area.size.height * sqSize.height);
			getLayerImageArray()[i] = CGFUtil.createImage(areaSize);
		}
	}
	
	/**
	 * 画像の描画
	 */
	public void paint(BufferedImage boardImage) {		
		// An invisible layer leaves the board untouched.
		if (!isVisible()) return;
		
		Graphics2D gc = boardImage.createGraphics();
		/* α合成の設定 */
		AlphaComposite ac = AlphaComposite.getInstance(
										AlphaComposite.SRC_OVER,
										getTransparency());
		// SRC_OVER with the layer transparency as extra alpha blends every area image at that
		// opacity over what the board already holds.
		gc.setComposite(ac);
		
		/* 有効エリアをすべて描画 */
		
		for (int i = 0; i < getEnableAreaList().size(); i++) {
			CGFArea area = (CGFArea)getEnableAreaList().get(i);			
			// getLocationPoint turns the area's top-left cell into the board pixel where the
			// whole, unclipped area image is drawn.
			Point point = getMain().getGameData().getLocationPoint(area.location);						
			gc.drawImage(getLayerImageArray()[i], point.x, point.y, null);
		}
		gc.dispose();
	}
	
	/**
	 * 画像の描画
	 * @param rect 描画する範囲
	 */
	public void paintRectangle(BufferedImage boardImage, Rectangle rect) {		
		if (!isVisible()) return;
		
		Graphics2D gc = boardImage.createGraphics();
		/* α合成の設定 */
		AlphaComposite ac = AlphaComposite.getInstance(
										AlphaComposite.SRC_OVER,
										getTransparency());
		gc.setComposite(ac);
		
		/*
		 * 有効エリアをすべて描画
		 */		
		for (int i = 0; i < getEnableAreaList().size(); i++) {									
			CGFArea area = (CGFArea)getEnableAreaList().get(i);			
			// areaToRect gives the area's pixel rectangle on the board, and intersecting it with
			// the requested rectangle limits the copy to their overlap.
			Rectangle areaRect = getMain().getGameData().areaToRect(area);			
			Rectangle inRect = rect.intersection(areaRect);

			/* 領域内？ */
			if (inRect != null && !inRect.isEmpty()) {
				// The destination is the overlap in board coordinates, and the source is the same
				// overlap shifted into image coordinates. For example, with the area at (64,32)
				// and an overlap of (80,40,10,10), image pixels (16,8)-(26,18) go to board pixels
				// (80,40)-(90,50).
				gc.drawImage(	getLayerImageArray()[i],
								inRect.x,
								inRect.y,
								inRect.x + inRect.width,
								inRect.y + inRect.height,
								inRect.x - areaRect.x,
								inRect.y - areaRect.y,
								(inRect.x - areaRect.x) + inRect.width,
								(inRect.y - areaRect.y) + inRect.height,
								null);
			}
		}		
		gc.dispose();
	}
	
	/**
	 * 画像のクリア
	 */
	public void clearAll() {
		// clearRect with the transparent CLEAR_COLOR replaces every pixel of every area image
		// instead of blending over it.
		for (int i = 0; i < getLayerImageArray().length; i++) {
			Graphics2D gc = getLayerImageArray()[i].createGraphics();
			gc.setBackground(CLEAR_COLOR);
			gc.clearRect(	0,
							0,
							getLayerImageArray()[i].getWidth(),
							getLayerImageArray()[i].getHeight());		
		}
	}
	
	/**
	 * These overloads default the transparency to 1.0 (opaque), and the Point form builds the
	 * target rectangle from the image's own size, so the image is never scaled.
	 */
	public void drawImage(BufferedImage image, Point point) {		
		drawImage(image, point, 1.0f);
	}
	public void drawImage(BufferedImage image,
						  Point point,
						  float transparency) {
		Rectangle rect = new Rectangle(	point.x, point.y, 
										image.getWidth(), image.getHeight());				
		
		drawImage(image, rect, transparency);
	}
	
	public void drawImage(BufferedImage image, Rectangle rect) {		
		drawImage(image, rect, 1.0f);
	}
	/**
	 * 画像の描画。有効エリアすべてに対する処理。
	 * @param image 描画する画像
	 * @param rect 描画する画像の座標(画像の左上(0,0)とした場合)	  	
	 */
	public void drawImage(BufferedImage image, Rectangle rect, float transparency) {
						  
		/* 
		 * 有効エリアをすべて描画。
		 * drawImageのwidth, heightはプラスで且つ画像内に収まるものの。
		 * つまりscale倍のズームアウトは対応できないとう意味。
		 */
		for (int i = 0; i < getEnableAreaList().size(); i++) {									
			CGFArea area = (CGFArea)getEnableAreaList().get(i);			
			Rectangle areaRect = getMain().getGameData().areaToRect(area);			
			// rect is in map pixels, and its overlap with each area decides which part of the
			// source image reaches which area image.
			Rectangle inRect = areaRect.intersection(rect);

			/* 領域内？ */
			if ((inRect != null) && !inRect.isEmpty()) {
				/* imageは画像自身の左上を(0,0)とする */
				Rectangle imageRect = new Rectangle(inRect.x - rect.x,
													inRect.y - rect.y,
													inRect.width,
													inRect.height);
				/* inRect は層の画像に書き込む領域 */
				inRect.x -= areaRect.x;
				inRect.y -= areaRect.y;
				// Each area image gets its own Graphics, so the composite set below affects only
				// this copy.
				Graphics2D gc = getLayerImageArray()[i].createGraphics();
				/* α合成の設定 */
				AlphaComposite ac = AlphaComposite.getInstance(
												AlphaComposite.SRC_OVER,
												transparency);
				// This per-call transparency applies while writing into the layer image; the layer
				// transparency is applied again later, in paint.
				gc.setComposite(ac);
				// The source is the overlap relative to the image's top-left, and the destination
				// is the overlap relative to the area's top-left; the sizes match, so nothing is
				// scaled. For example, image rect (90,10,40,40) and area rect (100,0,64,64)
				// overlap at (100,10,30,40), giving source (10,0)-(40,40) and destination
				// (0,10)-(30,50).
				gc.drawImage(	image,
								inRect.x,//dx1
								inRect.y,//dy1
								inRect.x + inRect.width,//dx2
								inRect.y + inRect.height,//dy2
								imageRect.x,//sx1
								imageRect.y,//sy1
								(imageRect.x) + imageRect.width,//sx2
								(imageRect.y) + imageRect.height,//sy2							
								null);
				gc.dispose();
			}
		}		
	}
	

	/**
	 * 画像の矩形をクリア
	 * @param rect 矩形
	 */
	public void clearRect(Rectangle rect, Color bgColor) {				
		
		for (int i = 0; i < getEnableAreaList().size(); i++) {									
			CGFArea area = (CGFArea)getEnableAreaList().get(i);			
			Rectangle areaRect = getMain().getGameData().areaToRect(area);			
			Rectangle inRect = areaRect.intersection(rect);

			/* 領域内？ */
			if ((inRect != null) && !inRect.isEmpty()) {
				// The overlap is moved into image coordinates before clearing.
				inRect.x -= areaRect.x;
				inRect.y -= areaRect.y;								
				Graphics2D gc = getLayerImageArray()[i].createGraphics();
				/* 背景色の設定 */				
				gc.setBackground(bgColor);						
				// clearRect fills with bgColor and replaces the pixels, alpha included, with no
				// blending.
				gc.clearRect(	inRect.x,
								inRect.y,
								inRect.width,
								inRect.height);		
				
			}
		}				
	}

	/**
	 * 画像の矩形塗りつぶし
	 * @param rect 矩形
	 * @param color 色
	 */
	public void fillRect(Rectangle rect, Color color) {				
		fillRect(rect, color, 1.0f);
	}
	public void fillRect(Rectangle rect, Color color, float transparency) {
		for (int i = 0; i < getEnableAreaList().size(); i++) {									
			CGFArea area = (CGFArea)getEnableAreaList().get(i);			
			Rectangle areaRect = getMain().getGameData().areaToRect(area);			
			// The clipping works as in drawImage, but the fill blends with SRC_OVER at the given
			// transparency, unlike clearRect, which overwrites.
			Rectangle inRect = areaRect.intersection(rect);

			/* 領域内？ */
			if ((inRect != null) && !inRect.isEmpty()) {
				inRect.x -= areaRect.x;
				inRect.y -= areaRect.y;								
				Graphics2D gc = getLayerImageArray()[i].createGraphics();
				/* α合成の設定 */
				AlphaComposite ac = AlphaComposite.getInstance(
												AlphaComposite.SRC_OVER,
												transparency);
				gc.setComposite(ac);	
				gc.setColor(color);
				gc.fillRect(	inRect.x,
								inRect.y,
								inRect.width,
								inRect.height);		
				
			}
		}		
	}
	
	/**
	 * 文字列の表示
	 * @param str 表示する文字列
	 * @param p 文字列の表示位置。もし文字列が２行以上にまたがる場合
	 * 			１行目の上の基準点。(文字列の左上の点ではないので注意！)
	 */
	public void drawString(String str, Point p, Font font, Color color) {
		drawString(str, p, font, color, 1.0f);
	}
	public void drawString(	String str,
							Point p,
							Font font,
							Color color,
							float transparency) {		
		// Text is not clipped against each area; it is drawn into every area image, and whatever
		// falls outside an image's bounds is simply lost.
		for (int i = 0; i < getEnableAreaList().size(); i++) {
			CGFArea area = (CGFArea)getEnableAreaList().get(i);
			Rectangle areaRect = getMain().getGameData().areaToRect(area);
			Graphics2D gc = getLayerImageArray()[i].createGraphics();
			/* α合成の設定 */
			AlphaComposite ac = AlphaComposite.getInstance(
											AlphaComposite.SRC_OVER,
											transparency);
			gc.setComposite(ac);				
	        // Subtracting the area origin moves the map-pixel point into this image's coordinates;
	        // Graphics2D.drawString treats it as the baseline start of the text.
	        Point fontPoint = new Point(p.x - areaRect.x,
	        							p.y - areaRect.y);
			gc.setFont(font);
	        // Antialiasing is turned on only for this Graphics, so other drawing into the image is
	        // unaffected.
	        gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	        					RenderingHints.VALUE_ANTIALIAS_ON);
			gc.setColor(color);	        			
	        
	        gc.drawString(str, fontPoint.x, fontPoint.y);								    				
		}      
	}

	/**
	 * ポリゴンの塗りつぶし
	 * @param polygon ポリゴン(Mapを原点としている)
	 * @param color 色
	 */
	public void fillPolygon(Polygon polygon, Color color) {
		fillPolygon(polygon, color, 1.0f);
	}
	public void fillPolygon(	Polygon polygon,
								Color color,
								float transparency) {
		
		// Every area receives the whole polygon, and the parts outside an image's bounds are
		// dropped by the image itself.
		for (int i = 0; i < getEnableAreaList().size(); i++) {
			CGFArea area = (CGFArea)getEnableAreaList().get(i);
			Rectangle rect = getMain().getGameData().areaToRect(area);
			Graphics2D gc = getLayerImageArray()[i].createGraphics();			
			/* α合成の設定 */
			AlphaComposite ac = AlphaComposite.getInstance(
											AlphaComposite.SRC_OVER,
											transparency);
			gc.setComposite(ac);
			gc.setColor(color);
			// The polygon is moved by the negative area origin so that its map coordinates land in
			// this image's coordinates.
			Polygon pol = CGFUtil.movePolygon(polygon, -rect.x, -rect.y);
			gc.fillPolygon(pol);
		}
	}

	/**
	 * ポリゴンの描画(線のみ)
	 * @param polygon ポリゴン(Mapを原点としている)
	 * @param color 色
	 */
	public void drawPolygon(Polygon polygon, Color color) {
		drawPolygon(polygon, color, 1.0f);
	}
	public void drawPolygon(	Polygon polygon,
								Color color,
								float transparency) {
		
		// This works the same way as fillPolygon but draws only the outline.
		for (int i = 0; i < getEnableAreaList().size(); i++) {
			CGFArea area = (CGFArea)getEnableAreaList().get(i);
			Rectangle rect = getMain().getGameData().areaToRect(area);
			Graphics2D gc = getLayerImageArray()[i].createGraphics();			
			/* α合成の設定 */
			AlphaComposite ac = AlphaComposite.getInstance(
											AlphaComposite.SRC_OVER,
											transparency);
			gc.setComposite(ac);
			gc.setColor(color);
			Polygon pol = CGFUtil.movePolygon(polygon, -rect.x, -rect.y);
			gc.drawPolygon(pol);
		}
	}	
	/**
	 * Replacing the list here does not resize or rebuild the image array.
	 */
	public void setEnableAreaList(List enableAreaList) {
		this.enableAreaList = enableAreaList;
	}

	public List getEnableAreaList() {
		return enableAreaList;
	}

	public void setLayerImageArray(BufferedImage[] layerImageArray) {
		this.layerImageArray = layerImageArray;
	}

	public BufferedImage[] getLayerImageArray() {
		return layerImageArray;
	}
}
