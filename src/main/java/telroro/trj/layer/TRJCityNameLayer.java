/*
 * Draws each city's name beside its square, or its kana reading when kana display is on, and
 * highlights the name at the cursor location with a tinted background and orange text.
 * changeToCursol moves the highlight and redraws the old and new names through updateCityName,
 * which returns the area it drew for repainting. isVisible requires both the inherited visibility
 * and isDisp, and updateAtLocation draws only then.
 */
package telroro.trj.layer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFSize;
import telroro.cgf.layer.CGFFullSizeLayer;
import telroro.trj.TRJCell;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;

public class TRJCityNameLayer
	extends CGFFullSizeLayer {

	/** レイヤ名 */
	public final static String LAYER_NAME = "cityName";

	/** 文字色 */
	private final static Color TEXT_COLOR1 = new Color(0x00, 0x00, 0x3F, 0xFF);
	private final static Color TEXT_COLOR2 = new Color(0xFF, 0xFF, 0xFF, 0xFF);
	private final static Color TEXT_COLOR3 = new Color(0xBF, 0x3F, 0x00, 0xFF);
	
	/** クリアの色 */
	private final static Color CLEAR_COLOR1 = new Color(0x00, 0x00, 0x00, 0x00);
	/**
	 * Half-opaque tint behind the cursor name; CLEAR_COLOR1 is fully transparent and is used for
	 * every other name.
	 */
	private final static Color CLEAR_COLOR2 = new Color(0xBF, 0xBF, 0x7F, 0xBF);
	
	/**
	 * Layer-specific display switch, combined with the inherited visibility in isVisible.
	 */
	private boolean isDisp = true;
	
	/**
	 * Location whose name is drawn highlighted; null until changeToCursol first sets it.
	 */
	private CGFLocation cursolLocation = null;
	
	public TRJCityNameLayer(TRJMain core, CGFSize squareSize, List visibleAreaList) {
		super(core, squareSize, visibleAreaList);
		setTransparency(0.8f);
	}
	
	public String getLayerName() {
		return LAYER_NAME;
	}
	
	public void updateAtLocation(CGFLocation loc) {
		if (!isVisible()) {
			return;
		}
		updateCityName(loc);
	}

	/**
	 * 指定位置のカーソル表示に切り替える。
	 * 以前カーソルがあったところの通常は表示にもどる。
	 * @param loc ロケーション
	 * @return リペイントエリア
	 */
	public List changeToCursol(CGFLocation loc) {
		List result = new ArrayList();
		CGFLocation oldLoc = getCursolLocation();
		TRJCell cell = (TRJCell)((TRJMain)getMain()).getGameData().getCell(loc);
		// An unknown cell leaves the cursor where it was and returns an empty list.
		if (cell == null) {
			return result;
		}
		// A non-centre cell of a major city draws no name, so the highlight moves to the city's
		// own location, where the name is drawn.
		if ("1".equals(cell.getMagerCity()) && !"1".equals(cell.getCenter())) {
			loc = cell.getCity().getLocation();
		}
		
		// Set before redrawing so the old location is drawn in normal style and the new one
		// highlighted.
		setCursolLocation(loc);

		if (oldLoc != null) {
			// Entries are whatever updateCityName returns, null where no name was drawn.
			Rectangle rect = updateCityName(oldLoc);
			result.add(rect);
		}
		if (loc != null) {
			Rectangle rect = updateCityName(loc);
			result.add(rect);
		}
		return result;
	}

	/**
	 * 指定位置を更新する
	 */
	public Rectangle updateCityName(CGFLocation loc) {
		Rectangle result = null;
		boolean isKanaDisp = ((TRJMain)getMain()).getGameData().isKanaDisp();
		String cityName = null;
		TRJCell cell = (TRJCell)getMain().getGameData().getCellTable().getData(loc);
		if (cell != null) {
			if (cell.getCity() != null) {
				cityName = (isKanaDisp ? cell.getCity().getKana() : cell.getCity().getName());
			}
		}
		if (cityName != null) {
			// Non-centre cells of a major city draw nothing and return null.
			if ("1".equals(cell.getMagerCity()) && !"1".equals(cell.getCenter())) {
				return result;
			}
			// Text baseline is the square's top-left plus its size minus 4, shifted by the city's
			// offsets times the base scale; a 16x16 square with no offsets puts it 12 pixels right
			// and down.
			Point p = getMain().getGameData().getLocationPoint(loc);
			p.x += cell.getCity().getHoffset() * TRJGameData.getBaseScale();
			p.x += getMain().getGameData().getSquareSize().width - 4;
			p.y += cell.getCity().getVoffset() * TRJGameData.getBaseScale();
			p.y += getMain().getGameData().getSquareSize().height - 4;
			
			Font font = getMain().getFontManager().getNormalFont();
			// This graphics object only measures the text and is disposed right after.
			Graphics2D g = getMain().getGameData().getBoardImage().createGraphics();
			FontMetrics fm = g.getFontMetrics(font);
			int w = fm.stringWidth(cityName);
			int h = fm.getHeight();
			g.dispose();
			// Covers from h-4 pixels above the baseline to 5 below it, one pixel wider than the
			// text for the shifted second pass.
			Rectangle rect = new Rectangle(p.x, p.y-h+4, w+1, h+1);

			if (loc.equals(getCursolLocation())) {
				clearRect(rect, CLEAR_COLOR2);
			} else {
				clearRect(rect, CLEAR_COLOR1);
			}

			// White is drawn first and the coloured text one pixel down-right over it, so white
			// shows only as a thin edge on the upper-left.
			drawString(cityName, p, font, TEXT_COLOR2);
			if (loc.equals(getCursolLocation())) {
				drawString(cityName, new Point(p.x+1, p.y+1), font, TEXT_COLOR3);
			} else {
				drawString(cityName, new Point(p.x+1, p.y+1), font, TEXT_COLOR1);
			}
			
			result = rect;
		}
		return result;
	}
	
	public boolean isVisible() {
		if (super.isVisible() && isDisp()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return isDisp を戻します。
	 */
	public boolean isDisp() {
		return isDisp;
	}
	/**
	 * @param isDisp isDisp を設定。
	 */
	public void setDisp(boolean isDisp) {
		this.isDisp = isDisp;
	}

	public float getDefaultTransparency() {
		return 0.8f;
	}	

	/**
	 * @param cursolLocation cursolLocation を設定。
	 */
	public void setCursolLocation(CGFLocation cursolLocation) {
		this.cursolLocation = cursolLocation;
	}
	/**
	 * @return cursolLocation を戻します。
	 */
	public CGFLocation getCursolLocation() {
		return cursolLocation;
	}
}
