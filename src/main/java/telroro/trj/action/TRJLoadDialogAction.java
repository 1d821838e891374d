/*
 * Shows a loading dialog for the turn player's train at its current cell: one list of six rows
 * holds the businesses offered in that cell's city, and six slots hold the businesses on the
 * train. setup records the train location and then fills both lists from the live game data. Each
 * button handler changes state (the scroll offset, or a load or unload), then calls setup and
 * repaints, so the screen is always rebuilt from the current lists. Loads and unloads change the
 * business manager and the player, and each one adds a command to the command manager's list.
 */
package telroro.trj.action;

import java.awt.Color;
import java.awt.Point;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJCell;
import telroro.trj.TRJCity;
import telroro.trj.TRJCommandManager;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJTrain;
import telroro.trj.cmd.TRJLoadCommand;
import telroro.trj.cmd.TRJUnloadCommand;
import telroro.trj.layer.TRJBusinessLayer;
import telroro.trj.layer.TRJPlayerInfoLayer;
import telroro.trj.mode.TRJRouteMode;

public class TRJLoadDialogAction extends CGFDialogAction {
	/**
	 * Slots past the end of a list or past the train's capacity get the fully transparent colour;
	 * a free slot within capacity gets the half-transparent EMPTY_COLOR.
	 */
	private Color CLEAR_COLOR = new Color(255, 255, 255, 0);
	private Color EMPTY_COLOR = new Color(255, 255, 255, 127);
	/**
	 * Limit on a label's byte length in MS932; a longer label drops from font size 10 to 8.
	 */
	private int MAX_LABEL_LENGTH = 34;
	private int FONT_SIZE_NORMAL = 10;
	private int FONT_SIZE_SMALL = 8;
	/**
	 * Index in the city list of the first visible row. It is kept across setup calls, so a refresh
	 * keeps the scroll position, and only the constructor and the up/down handlers change it.
	 */
	private int listtop = 0;
	/**
	 * Train location taken in setup; every handler resolves the cell and city through it.
	 */
	private CGFLocation loc;

	public final static String DIALOG_NAME = "loadlist";

	public TRJLoadDialogAction(TRJMain main) {
		setListtop(0);
		setMain(main);
	}

	public void commit() {
	}

	/**
	 * Keys must match the part names that setup fills: ".ok", ".up" and ".down", ".biz01" to
	 * ".biz06" for the city rows, and ".biz11" to ".biz16" for the train slots, each prefixed with
	 * DIALOG_NAME.
	 */
	public Map createHandlerMap() {
		Map map = new HashMap();
		CGFUIHandler handler;
		handler = new OkHandler();
		map.put(handler.getName(), handler);
		handler = new UpHandler();
		map.put(handler.getName(), handler);
		handler = new DownHandler();
		map.put(handler.getName(), handler);
		for (int i = 0; i < 6; i++) {
			handler = new LoadHandler(i);
			map.put(handler.getName(), handler);
		}
		for (int i = 0; i < 6; i++) {
			handler = new UnloadHandler(i);
			map.put(handler.getName(), handler);
		}
		return map;
	}

	public String getDialogName() {
		return DIALOG_NAME;
	}

	/**
	 * The location must be set before the city list is built, because setupOnCityBizList finds the
	 * cell through getLoc.
	 */
	public void setup() {
		TRJPlayer player;

		player = (TRJPlayer) getMain().getGameData().getTurnManager()
				.getTurnPlayer();
		setLoc(player.getTrainLoc());
		setupOnCityBizList();
		setupOnTrainBizList();
	}

	private void setupOnCityBizList() {
		TRJCell cell;
		TRJCity city;
		CGFPlayer player;
		TRJBusiness biz;
		List bizList;
		TRJBusinessManager bizManager;
		Color color;
		bizManager = ((TRJMain) getMain()).getGameData().getBusinessManager();
		player = getMain().getGameData().getTurnManager()
				.getTurnPlayer();
		cell = (TRJCell) getMain().getGameData().getCell(getLoc());
		city = cell.getCity();
		bizList = getBizManager().getOnCityBizList(player, city);
		// 上下ボタンチェック
		CGFUIImage up = (CGFUIImage) getDialog().getPartsMap().get(
				DIALOG_NAME + ".up");
		// Example: with 9 businesses in the city, down is enabled at listtop 0 (9 - 0 > 6) and
		// disabled at listtop 3 (9 - 3 = 6), which is where rows show indices 3 to 8.
		up.setEnable(getListtop() > 0);
		CGFUIImage down = (CGFUIImage) getDialog().getPartsMap().get(
				DIALOG_NAME + ".down");
		down.setEnable((bizList.size() - getListtop()) > 6);
		if (bizList != null) {
			for (int i = 0; i < 6; i++) {
				// Row i shows the business at i + listtop, the same index LoadHandler uses when
				// that row is clicked.
				int ix = i + getListtop();
				CGFUIImage parts = (CGFUIImage) getDialog().getPartsMap().get(
						DIALOG_NAME + ".biz0" + String.valueOf(i + 1));
				if (ix >= bizList.size()) {
					parts.setLabel("");
					parts.setBgColor(CLEAR_COLOR);
					parts.setShadow(false);
					parts.setEnable(false);
				} else {
					biz = (TRJBusiness) (bizList.get(ix));
					parts.setLabel(biz.toTextString());
					try {
						// The byte count is measured in MS932, so wide characters count as more
						// than one byte; if the charset is unsupported, the font size is left
						// unchanged.
						if (parts.getLabel().getBytes("MS932").length > MAX_LABEL_LENGTH) {
							parts.setFontSize(FONT_SIZE_SMALL);
						} else {
							parts.setFontSize(FONT_SIZE_NORMAL);
						}
					} catch (UnsupportedEncodingException e1) {
					}
					// The colour for the business type is rebuilt with alpha 191, so the row keeps
					// its type hue but shows partly see-through.
					color = (Color) bizManager.getColorMap()
							.get(biz.getType());
					color = new Color(color.getRed(), color.getGreen(), color
							.getBlue(), 191);
					parts.setBgColor(color);
					parts.setShadow(true);
					parts.setEnable(true);
				}
			}
		}
	}

	private void setupOnTrainBizList() {
		TRJBusiness biz;
		List bizList;
		TRJBusinessManager bizManager;
		Color color;
		bizManager = ((TRJMain) getMain()).getGameData().getBusinessManager();
		bizList = getPlayer().getLoadBizList();
		for (int i = 0; i < 6; i++) {
			CGFUIImage parts = (CGFUIImage) getDialog().getPartsMap().get(
					DIALOG_NAME + ".biz1" + String.valueOf(i + 1));
			// Example: capacity 4 with 2 loaded gives slots 0 and 1 filled, slots 2 and 3 empty
			// but enabled, and slots 4 and 5 cleared and disabled.
			if (i >= (getTrain().getCapacity())) {
				parts.setLabel("");
				parts.setBgColor(CLEAR_COLOR);
				parts.setShadow(false);
				parts.setEnable(false);
			} else if (i >= bizList.size()) {
				parts.setLabel("");
				parts.setBgColor(EMPTY_COLOR);
				parts.setShadow(false);
				parts.setEnable(true);
			} else {
				biz = (TRJBusiness) (bizList.get(i));
				parts.setLabel(biz.toTextString());
				try {
					if (parts.getLabel().getBytes("MS932").length > MAX_LABEL_LENGTH) {
						parts.setFontSize(FONT_SIZE_SMALL);
					} else {
						parts.setFontSize(FONT_SIZE_NORMAL);
					}
				} catch (UnsupportedEncodingException e) {
				}
				color = (Color) bizManager.getColorMap().get(biz.getType());
				color = new Color(color.getRed(), color.getGreen(), color
						.getBlue(), 191);
				parts.setBgColor(color);
				parts.setShadow(true);
				parts.setEnable(true);
			}
		}
	}

	public TRJTrain getTrain() {
		return ((TRJPlayer) getMain().getGameData().getTurnManager()
				.getTurnPlayer()).getTrain();
	}

	public TRJPlayer getPlayer() {
		return ((TRJPlayer) getMain().getGameData().getTurnManager()
				.getTurnPlayer());
	}

	public TRJBusinessManager getBizManager() {
		return ((TRJMain) getMain()).getGameData().getBusinessManager();
	}

	/**
	 * Takes the business off the map, adds it to the player's load list, then records a load
	 * command at the given location under the player's number.
	 */
	public void loadBiz(CGFLocation loc,TRJBusiness biz) {
		getBizManager().removeOnMap(biz);
		getPlayer().loadBiz(biz);
		TRJCommandManager cmdManager = ((TRJMain) getMain()).getGameData()
				.getCommandManager();
		TRJLoadCommand cmd = cmdManager.createLoadCommand(loc,biz, getPlayer()
				.getNo());
		cmdManager.getCommandList().add(cmd);
	}

	public void unloadBiz(TRJBusiness biz) {
		getPlayer().unloadBiz(biz);
		TRJCell cell = (TRJCell)getMain().getGameData().getCell(getLoc());
		// The business goes back onto the map only when it is unloaded in the city it came from;
		// anywhere else it just leaves the train.
		if(biz.getFromNo().equals(cell.getCityNo())) {
			getBizManager().placeOnMap(biz);
		}
		TRJCommandManager cmdManager = ((TRJMain) getMain()).getGameData()
				.getCommandManager();
		TRJUnloadCommand cmd = cmdManager.createUnloadCommand(getLoc(),biz, getPlayer()
				.getNo());
		cmdManager.getCommandList().add(cmd);
		// The player's cost is set to the command manager's running total, so it covers every
		// command recorded so far, not just this unload.
		getPlayer().setCost(cmdManager.getTotalCost());
		// The money sound plays only when this unload command carries a non-zero cost.
		if(cmd.getCost()!=0){
			getMain().getSoundManager().playEffect(getMain().getSoundSetting().getEffectSound("money"));
		}
	}

	public class OkHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = DIALOG_NAME + ".ok";

		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * Redraws the player info board, where the cost may have changed, before the dialog
		 * closes.
		 */
		public void onClick() {
			TRJPlayerInfoLayer playerLayer = (TRJPlayerInfoLayer) getMain()
					.getGameData().getLayer("PlayerInfoLayer");
			List updateList = playerLayer.drawBoard();
			getMain().getGameData().repaintRectangleList(updateList);
			((TRJGameData) getMain().getGameData()).closeDialog();
		}

		public void onRightClick() {
		}

		public void onMove() {
		}
	}

	public class UpHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = DIALOG_NAME + ".up";

		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * The offset stops at 0; setup still runs, so the up button is disabled again on the top
		 * row.
		 */
		public void onClick() {
			if (getListtop() > 0) {
				setListtop(getListtop() - 1);
			}
			setup();
			getDialogMode().repaintDialog();
		}

		public void onRightClick() {
		}

		public void onMove() {
		}
	}

	public class DownHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = DIALOG_NAME + ".down";

		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			TRJCell cell;
			TRJCity city;
			CGFPlayer player;

			player = getMain().getGameData().getTurnManager()
					.getTurnPlayer();
			cell = (TRJCell) getMain().getGameData().getCell(getLoc());
			city = cell.getCity();
			// The upper bound is the list size minus 6; a list of 6 or fewer never scrolls, since
			// the bound is then 0 or less.
			if (getListtop() < (getBizManager().getOnCityBizList(player, city)
					.size() - 6)) {
				setListtop(getListtop() + 1);
			}
			setup();
			getDialogMode().repaintDialog();
		}

		public void onRightClick() {
		}

		public void onMove() {
		}
	}

	public CGFLocation getLoc() {
		return loc;
	}

	public void setLoc(CGFLocation loc) {
		this.loc = loc;
	}

	public void setListtop(int listtop) {
		this.listtop = listtop;
	}

	public int getListtop() {
		return listtop;
	}

	public class LoadHandler implements CGFUIHandler {
		public static final String HANDLER_NAME_BASE = DIALOG_NAME + ".biz0";

		public int no = 0;

		public LoadHandler(int no) {
			setNo(no);
		}

		public String getName() {
			// Index 0 gives ".biz01", matching the first city row filled by setupOnCityBizList.
			return HANDLER_NAME_BASE + String.valueOf(getNo() + 1);
		}

		public int getNo() {
			return no;
		}

		public void setNo(int no) {
			this.no = no;
		}

		public void onClick() {
			TRJBusiness biz;
			TRJCell cell;
			TRJCity city;
			TRJTrain train;
			CGFPlayer player;
			List bizList, bizLoadList;

			player = getMain().getGameData().getTurnManager()
					.getTurnPlayer();
			cell = (TRJCell) getMain().getGameData().getCell(getLoc());
			city = cell.getCity();
			train = getTrain();
			bizLoadList = getPlayer().getLoadBizList();
			// Nothing loads when the train is full or the row is past the list, but setup and the
			// repaint still run.
			if (bizLoadList.size() < train.getCapacity()) {
				bizList = getBizManager().getOnCityBizList(player, city);
				if (getNo() + getListtop() < bizList.size()) {
					biz = (TRJBusiness) (bizList.get(getNo() + getListtop()));
					loadBiz(getLoc(),biz);
					// The business layer is repainted because loadBiz removed the business from
					// the map.
					TRJBusinessLayer layer = (TRJBusinessLayer)getMain().getGameData().getLayer("business");
					List list = layer.repaintAll();
					getMain().getGameData().repaintRectangleList(list);
				}
			}
			setup();
			getDialogMode().repaintDialog();
		}

		public void onRightClick() {
			TRJBusiness biz;
			TRJCell cell;
			TRJCity city;
			TRJTrain train;
			TRJRouteMode mode;
			CGFPlayer player;
			List bizList, bizLoadList;

			train = getTrain();
			player = getMain().getGameData().getTurnManager()
					.getTurnPlayer();
			cell = (TRJCell) getMain().getGameData().getCell(getLoc());
			city = cell.getCity();
			bizList = getBizManager().getOnCityBizList(player, city);
			bizLoadList = getPlayer().getLoadBizList();
			// Uses the same capacity and row check as onClick before it switches to route view.
			if ((bizLoadList.size() < train.getCapacity())
					&& (getNo() + getListtop() < bizList.size())) {
				biz = (TRJBusiness) (bizList.get(getNo() + getListtop()));
				// Closes the dialog and changes to route mode to show the business's route,
				// centred on its origin location.
				getMain().getGameData().closeDialog();
				mode = (TRJRouteMode) getMain().getGameData().getModeList().get(
						"routeMode");
				mode.drawBizRoute(biz);
				// Passes this dialog action to route mode as the one to return to.
				mode.setReturnDialogAction(TRJLoadDialogAction.this);
				Point point = getMain().getGameData().getLocationPoint(biz.fromLoc());
				getMain().getGameData().scrollToLocation(biz.fromLoc());
				mode.moveMouse(point);
				getMain().getGameData().repaintBoard();
				getMain().getGameData().changeCurrentMode("routeMode");
			}
		}

		public void onMove() {
		}
	}

	public class UnloadHandler implements CGFUIHandler {
		public static final String HANDLER_NAME_BASE = DIALOG_NAME + ".biz1";

		public int no = 0;

		public UnloadHandler(int no) {
			setNo(no);
		}

		public String getName() {
			return HANDLER_NAME_BASE + String.valueOf(getNo() + 1);
		}

		public int getNo() {
			return no;
		}

		public void setNo(int no) {
			this.no = no;
		}

		public void onClick() {
			// Slots past the loaded count, including empty and cleared ones, do nothing.
			if (getNo() < getPlayer().getLoadBizList().size()) {
				TRJBusiness biz = (TRJBusiness) (getPlayer().getLoadBizList()
						.get(getNo()));
				
				TRJCell cell = (TRJCell)getMain().getGameData().getCell(getLoc());
				TRJCity city = cell.getCity();
				
				// The unload goes ahead only if the business permits it in the current city;
				// otherwise the click has no effect and nothing is repainted.
				if(biz.canUnload(city.getNo())){
					unloadBiz(biz);
					setup();
					getDialogMode().repaintDialog();
					
					TRJBusinessLayer layer = (TRJBusinessLayer)getMain().getGameData().getLayer("business");
					List list = layer.repaintAll();
					getMain().getGameData().repaintRectangleList(list);
				}
			}
		}

		public void onRightClick() {
			TRJBusiness biz;
			TRJRouteMode mode;

			// Opens the route view for a loaded business with no capacity or city check, as long
			// as the slot holds a business.
			if (getNo() < getPlayer().getLoadBizList().size()) {
				biz = (TRJBusiness) (getPlayer().getLoadBizList().get(getNo()));
				getMain().getGameData().closeDialog();
				mode = (TRJRouteMode) getMain().getGameData().getModeList().get(
						"routeMode");
				mode.drawBizRoute(biz);
				mode.setReturnDialogAction(TRJLoadDialogAction.this);
				Point point = getMain().getGameData().getLocationPoint(biz.fromLoc());
				getMain().getGameData().scrollToLocation(biz.fromLoc());
				mode.moveMouse(point);
				getMain().getGameData().repaintBoard();
				getMain().getGameData().changeCurrentMode("routeMode");
			}
		}

		public void onMove() {
		}
	}
}
