/*
 * Draws overlays on the game board: a running cost or distance figure on each square of the route
 * being planned in construction or movement mode, arrowed lines for business routes, and a colour
 * map of each square's hint value. Both repaint methods start by erasing the squares labelled in
 * the previous pass, which lastDrawedLocList tracks. They then walk the mode's route list, adding
 * to a running total and labelling each square they reach. The walk stops when a limit is passed
 * or a command check fails. They return the rectangles they touched, so the caller can repaint
 * only those regions. All drawing goes through the superclass's clearRect, drawString, fillRect
 * and fillPolygon.
 */
package telroro.trj.layer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJRail;
import telroro.trj.TRJRoute;
import telroro.trj.cmd.TRJConstRailCommand;
import telroro.trj.cmd.TRJMoveCommand;
import telroro.trj.mode.TRJConstructionMode;
import telroro.trj.mode.TRJMovementMode;
import telroro.trj.mode.TRJRouteMode;

public class TRJCostLayer extends TRJRailLayer {

	public static final  String LAYER_NAME = "costLayer";
	
	private static final Color CLEAR_COLOR = CGFUtil.stringToColor("0-0-0-0-0");
	private static final Color TEXT_COLOR1 = new Color(127, 0, 0, 255);
	private static final Color TEXT_COLOR2 = new Color(255, 255, 255, 255);
	private static final Color TEXT_MOVE_COLOR1 = new Color(0, 0, 0, 255);
	private static final Color TEXT_MOVE_COLOR2 = new Color(255, 255, 255, 255);
	private static final Color ONBOAD_BIZ_COLOR = CGFUtil.stringToColor("31-127-31-191");
	private static final Color MY_BIZ_COLOR = CGFUtil.stringToColor("191-31-31-191");
	private static final Color OTHER_BIZ_COLOR = CGFUtil.stringToColor("31-31-191-191");
	private static final Color SHADOW_COLOR = CGFUtil.stringToColor("31-31-31-191");
	
	/**
	 * Locations labelled by drawConstCost or drawMoveCost since the last clear.
	 * clearLastDrawLocList uses this list to erase exactly those squares and then empties it.
	 */
	private List lastDrawedLocList = new ArrayList();

	public TRJCostLayer(TRJMain main, CGFSize boardSize, List boardSheetList) {
		super(main, boardSize, boardSheetList);
		// Same value that getDefaultTransparency reports.
		setTransparency(0.9f);
	}

	public void update() {
		// Only erases the previous labels and draws nothing new, so repaintCost or repaintMoveCost
		// must run afterwards to show figures again.
		clearLastDrawLocList();
	}

	public String getLayerName() {
		return LAYER_NAME;
	}
	
	/**
	 * Clears each recorded square with a rectangle one pixel wider and taller than the square
	 * size. It collects those rectangles as dirty regions for the caller, then empties the shared
	 * list so the next pass starts fresh.
	 */
	private List clearLastDrawLocList(){
		List locList = getLastDrawedLocList();
		List result = new ArrayList();
		for (Iterator ite = locList.iterator(); ite.hasNext();) {
			CGFLocation loc = (CGFLocation) ite.next();
			Point p = getMain().getGameData().getLocationPoint(loc);
			CGFSize size = getMain().getGameData().getSquareSize();
			Rectangle rec = new Rectangle(p.x, p.y, size.width + 1, size.height + 1);
			super.clearRect(rec, CLEAR_COLOR);
			result.add(rec);
		}
		getLastDrawedLocList().clear();
		return result;
	}

	/**
	 * Adds each segment's cost plus ferry cost to a running total and stops once that total plus
	 * the player's spent cost exceeds the maximum. Example: max 20, spent 12, segment costs 3, 4
	 * and 2 give totals 3 (15), 7 (19) and 9 (21, which exceeds 20). Only 3 and 7 are drawn.
	 */
	public List repaintCost() {
		List result = new ArrayList();
		result.addAll(clearLastDrawLocList());
		int cost = 0;
		TRJConstructionMode mode = (TRJConstructionMode) getMain().getGameData().getModeList()
				.get("ConstructionMode");
		List routeList = mode.getRouteList();
		TRJPlayer player = (TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();
		// This check comes after the clear, so old labels still vanish when no route is being
		// planned.
		if (routeList == null) {
			return result;
		}
		for (Iterator ite = routeList.iterator(); ite.hasNext();) {
			TRJRoute route = (TRJRoute) ite.next();
			cost += route.getCost() + route.getFerryCost();
			if (cost + player.getCost() > getMain().getGameData().getMaxConstCost()) {
				return result;
			}
			// The rail and command are used here only for the canExecuteWithoutConnect test.
			// Neither is executed in this method.
			TRJRail rail = getMain().getGameData().getRailManager().createRail(route.getFromLoc(), route.getToLoc(), player.getNo(), true);
			TRJConstRailCommand cmd = getMain().getGameData().getCommandManager().createConstRailCommand(rail, route.getFerryCost());
			if (cmd.canExecuteWithoutConnect()) {
				result.addAll(drawConstCost(route.getToLoc(), cost));
			} else {
				TRJRail otherRail = getMain().getGameData().getRailManager().getRail(route.getFromLoc(), route.getToLoc());
				// A segment on the player's own existing rail, or one that isConnectedRoute
				// accepts, gets no label. The walk still continues past it, and its cost stays in
				// the running total. Any other refusal ends the walk.
				if ((otherRail != null && otherRail.getPlayerNo().equals(player.getNo())) || getMain().getGameData().isConnectedRoute(route)) {
					//自分で既に作っているレールへの接続はOK
				} else {
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Works the same way for movement: move costs are summed and the walk stops when the sum
	 * exceeds the mode player's remaining moves. Example: 5 moves left and costs 2, 2, 2 give
	 * labels 2 and 4, then the sum 6 stops it. A failed canExecute also stops it; there is no
	 * exception branch here.
	 */
	public List repaintMoveCost() {
		List result = new ArrayList();
		result.addAll(clearLastDrawLocList());
		int distance = 0;
		TRJMovementMode mode = (TRJMovementMode) getMain().getGameData().getModeList()
				.get("MovementMode");
		List routeList = mode.getRouteList();
		if (routeList == null) {
			return result;
		}
		for (Iterator ite = routeList.iterator(); ite.hasNext();) {
			TRJRoute route = (TRJRoute) ite.next();
			distance += route.getMoveCost();
			if (distance > mode.getPlayer().getMoveRest()) {
				return result;
			}
			TRJMoveCommand cmd = getMain().getGameData().getCommandManager()
					.createMoveCommand(
							route.getFromLoc(),
							route.getToLoc(),
							getMain().getGameData().getTurnManager().getTurnPlayer().getNo());
			if (cmd.canExecute()) {
				result.addAll(drawMoveCost(route.getToLoc(), distance));
			} else {
				return result;
			}
		}
		return result;
	}

	/**
	 * Records the location, then draws the total twice in a 10-point mono font. The white copy is
	 * drawn first and the dark red copy goes one scaled pixel right and down, over it. The x
	 * offset moves left by 5 scaled pixels per extra digit: at scale 1, "7" starts at x+5, "12" at
	 * x+0 and "123" at x-5. The dirty region is a scaled 16 by 16 box at the square's origin.
	 */
	private List drawConstCost(CGFLocation toLoc, int distance) {
		getLastDrawedLocList().add(toLoc);
		List result = new ArrayList();
		String dStr = String.valueOf(distance);
		TRJGameData gameData = getMain().getGameData();
		Point p = gameData.getLocationPoint(toLoc);
		Font font = CGFUtil.changeFontStyleSize(getMain().getFontManager().getMonoFont(), getMain()
				.getFontManager().getMonoFont().getStyle(), 10);
		Rectangle rec = new Rectangle(p.x, p.y, (int) (16.0f * TRJGameData
				.getBaseScale()), (int) (16.0f * TRJGameData.getBaseScale()));
		super.drawString(dStr, new Point(p.x + (int) ((5 - ((dStr.length() - 1) * 5)) * TRJGameData
				.getBaseScale()), p.y + (int) (12 * TRJGameData.getBaseScale())), font,
				TEXT_COLOR2);
		super.drawString(dStr, new Point(p.x + (int) ((6 - ((dStr.length() - 1) * 5)) * TRJGameData
				.getBaseScale()), p.y + (int) (13 * TRJGameData.getBaseScale())), font,
				TEXT_COLOR1);
		result.add(rec);
		return result;
	}

	/**
	 * Returns the live list itself, so anything added or removed through it changes what the next
	 * clear erases.
	 */
	public List getLastDrawedLocList() {
		return this.lastDrawedLocList;
	}

	//ルートの表示
	public void drawRouteAll() {

		// Three optional groups are drawn in this order, each gated by a route-mode flag, so later
		// arrows paint over earlier ones.
		TRJRouteMode mode = (TRJRouteMode) getMain().getGameData().getModeList().get("routeMode");
		//乗車中のルート表示
		if (mode.isOnBoadRouteOn()) {
			Collection bizList = getMain().getGameData().getBusinessManager().getOnBoard().values();
			for (Iterator ite = bizList.iterator(); ite.hasNext();) {
				TRJBusiness biz = (TRJBusiness) ite.next();
				drawRoute(biz.fromLoc(), biz.toLoc(), ONBOAD_BIZ_COLOR, ONBOAD_BIZ_COLOR);
			}
		}

		TRJPlayer turnPlayer = (TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();
		//マイルート表示
		if (mode.isMyBizRouteOn()) {
			// The turn player's arrows start at the train's current location, not at the
			// business's origin.
			for (Iterator ite = turnPlayer.getLoadBizList().iterator(); ite.hasNext();) {
				TRJBusiness biz = (TRJBusiness) ite.next();
				drawRoute(turnPlayer.getTrainLoc(), biz.toLoc(), MY_BIZ_COLOR, MY_BIZ_COLOR);
			}
		}

		//他人のルート表示
		if (mode.isOtherBizRouteOn()) {
			// Looks only at the first getNinzu() entries of the player list and skips the turn
			// player by comparing player numbers with equals.
			for (int i = 0; i < getMain().getGameData().getNinzu(); i++) {
				TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayerList().get(i);
				if (!player.getNo().equals(turnPlayer.getNo())) {
					for (Iterator ite = player.getLoadBizList().iterator(); ite.hasNext();) {
						TRJBusiness biz = (TRJBusiness) ite.next();
						drawRoute(player.getTrainLoc(), biz.toLoc(), OTHER_BIZ_COLOR,
								OTHER_BIZ_COLOR);
					}
				}
			}
		}
	}

	public void drawBizRoute(TRJBusiness biz) {
		drawRoute(biz.fromLoc(), biz.toLoc(), ONBOAD_BIZ_COLOR, ONBOAD_BIZ_COLOR);
	}

	/**
	 * Fills the line and arrowhead polygons shifted by (1, 1) in the shadow colour before the real
	 * fills, so the shadow shows below and to the right.
	 */
	private void drawRoute(CGFLocation fromLoc, CGFLocation toLoc, Color lineColor, Color arrowColor) {

			Polygon polygon1 = CGFUtil.getLinePolygon(getMain(), fromLoc, toLoc, 2, -2, -16);
			// A length of -7 puts the tip 7 pixels short of the destination centre. With an arrow
			// length of 10, the base sits 17 pixels back and is 8 pixels wide.
			List list = arrowPointList(getMain(), fromLoc, toLoc, -7, 8, 10);
			Polygon polygon2 = new Polygon();
			for (Iterator ite = list.iterator(); ite.hasNext();) {
				Point p = (Point) ite.next();
				polygon2.addPoint(p.x, p.y);
			}
			super.fillPolygon(CGFUtil.movePolygon(polygon1, 1, 1), SHADOW_COLOR);
			super.fillPolygon(CGFUtil.movePolygon(polygon2, 1, 1), SHADOW_COLOR);
			super.fillPolygon(polygon1, lineColor);
			super.fillPolygon(polygon2, arrowColor);
	}

	//矢印の描画リストをとる
	public List arrowPointList(TRJMain main, CGFLocation loc1, CGFLocation loc2,
			int length2, int arrowWidth, int arrowLength) {
		// Returns three vertices: one base corner, the tip, then the other base corner. (dx, dy)
		// is the unit vector between the square centres and (dy, -dx) is perpendicular to it.
		// Example, pointing right (dx=1, dy=0) with -7, 8, 10: the vertices are (x2-17, y2-4),
		// (x2-7, y2) and (x2-17, y2+4).
		List result = new ArrayList();

		Point point1 = main.getGameData().getLocationPoint(loc1);
		Point point2 = main.getGameData().getLocationPoint(loc2);
		CGFSize sqSize = main.getGameData().getSquareSize();
		point1.x += sqSize.width / 2;
		point1.y += sqSize.height / 2;
		point2.x += sqSize.width / 2;
		point2.y += sqSize.height / 2;
		double dx2 = point2.x - point1.x;
		double dy2 = point2.y - point1.y;
		double dx = dx2 / Math.sqrt((dx2 * dx2) + (dy2 * dy2));
		double dy = dy2 / Math.sqrt((dx2 * dx2) + (dy2 * dy2));
		double length3 = length2 - arrowLength;
		double width2 = arrowWidth;

		Point p = new Point(0, 0);
		//頂点を算出
		p = new Point(0, 0);
		// Adding 0.501 before the int cast rounds non-negative coordinates to the nearest pixel
		// instead of truncating them.
		p.x = (int) (point2.x + (dy * width2) / 2.0 + (dx * length3) + 0.501);
		p.y = (int) (point2.y - (dx * width2) / 2.0 + (dy * length3) + 0.501);
		result.add(p);
		p = new Point(0, 0);
		p.x = (int) (point2.x + (dx * length2) + 0.501);
		p.y = (int) (point2.y + (dy * length2) + 0.501);
		result.add(p);
		p = new Point(0, 0);
		p.x = (int) (point2.x - (dy * width2) / 2.0 + (dx * length3) + 0.501);
		p.y = (int) (point2.y + (dx * width2) / 2.0 + (dy * length3) + 0.501);
		result.add(p);
		return result;
	}
	
	public float getDefaultTransparency(){
		return 0.9f;
	}
	
	public void drawImportantLevel(){
		// First pass finds the lowest and highest calHintPoint over the whole map. maxPoint starts
		// at 0, so it is never below 0.
		int maxPoint = 0;
		int minPoint = 99999;

		for(int r = 0; r < getMain().getGameData().getMapSize().height ; r++){
			for(int c = 0; c < getMain().getGameData().getMapSize().width ; c++){
				CGFLocation loc = new CGFLocation(r, c);
				int hint = getMain().getGameData().calHintPoint(loc);
				if(hint < minPoint){
					minPoint = hint;
				}
				if(hint > maxPoint){
					maxPoint = hint;
				}
			}
		}
		int middlePoint = (maxPoint + minPoint) / 2;
		// levelPoint is (min + 2·max) / 3, two thirds of the way from min to max, where red starts
		// to appear.
		int levelPoint = (maxPoint + minPoint + (maxPoint)) / 3;
		for(int r = 0; r < getMain().getGameData().getMapSize().height ; r++){
			for(int c = 0; c < getMain().getGameData().getMapSize().width ; c++){
				CGFLocation loc = new CGFLocation(r, c);
				Point point = getMain().getGameData().getLocationPoint(loc);
				CGFSize sqSize = getMain().getGameData().getSquareSize();
				int hint = getMain().getGameData().calHintPoint(loc);
				int red = 127;
				int green = 127;
				int blue = 127;
				int alpha = 127;

				// When max equals middle, for instance when every hint is the same, the divisions
				// below would divide by zero. Every square then stays mid grey at alpha 127.
				if(maxPoint != middlePoint){
					// Example with min 0 and max 90 (middle 45, level 60). Hint 90 gives red 255,
					// green 0, blue 0 and alpha 127. Hint 45 gives red 0, green 255, blue 0 and
					// alpha 0, so middling squares stay invisible. Hint 0 gives blue 255.
					red = ((hint - levelPoint ) * 128 / (maxPoint - levelPoint))*2;
					green = 256 - ((Math.abs(hint - middlePoint)) * 128/ (maxPoint - middlePoint))*2;
					blue = ((middlePoint - hint ) * 128 / (maxPoint - middlePoint))*2;
					red = (red < 0 ? 0:(red > 255 ? 255:red));
					green = (green < 0 ? 0:(green > 255 ? 255:green));
					blue = (blue < 0 ? 0:(blue > 255 ? 255:blue));
					// Opacity follows whichever of red and blue is stronger and is capped at 127,
					// so even the extreme squares stay half transparent.
					alpha = Math.max(red, blue);
					alpha = alpha < 127 ? alpha:127;
				}

				Color ipColor = new Color(red, green, blue, alpha);
				super.fillRect(new Rectangle(point.x, point.y, sqSize.width, sqSize.height),
						ipColor);
			}
		}
	}

	/**
	 * Same layout and dirty region as drawConstCost, but with black text over white.
	 */
	private List drawMoveCost(CGFLocation toLoc, int distance) {
		getLastDrawedLocList().add(toLoc);
		List result = new ArrayList();
		String dStr = String.valueOf(distance);
		TRJGameData gameData = getMain().getGameData();
		Point p = gameData.getLocationPoint(toLoc);

		Rectangle rec = new Rectangle(p.x, p.y, (int) (16.0f * TRJGameData.getBaseScale()), (int) (16.0f * TRJGameData.getBaseScale()));

		Font font = CGFUtil.changeFontStyleSize(getMain().getFontManager().getMonoFont(), getMain().getFontManager().getMonoFont().getStyle(), 10);
		super.drawString(dStr,
				new Point(
						p.x + (int) ((5 - ((dStr.length() - 1) * 5)) * TRJGameData.getBaseScale()),
						p.y + (int) (12 * TRJGameData.getBaseScale())), font , TEXT_MOVE_COLOR2);
		super.drawString(dStr,
				new Point(
						p.x + (int) ((6 - ((dStr.length() - 1) * 5)) * TRJGameData.getBaseScale()),
						p.y +  (int) (13 * TRJGameData.getBaseScale())), font, TEXT_MOVE_COLOR1);
		result.add(rec);
		return result;
	}

	/**
	 * Narrows the superclass's return type to TRJMain so callers reach getGameData without
	 * casting.
	 */
	public TRJMain getMain(){
		return (TRJMain)super.getMain();
	}
}
