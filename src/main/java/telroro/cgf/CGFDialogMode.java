package telroro.cgf;

import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import telroro.cgf.layer.CGFDialogLayer;

/**
 * ダイアログを表示して操作し、ダイアログイベントハンドラを実行するだけのモードです。<br>
 * ダイアログアクションがダイアログイベントの受け付け、等を行います。<br>
 * This mode is general dialog mode. This is only responsible for dialog operation and execute dialog event handler.
 */
public class CGFDialogMode extends CGFMode{

	public static final String MODE_NAME = "DialogMode";
	private String dialogName = null;
	private String menuName = null;
	private Map handlerMap = null;
	private Map actionMap = null;

	private Runnable finishHandler = null;

	public CGFDialogMode(CGFMain main) {
		super(main);
		// init runs from the constructor, so a subclass override of buildActionMap runs before the
		// subclass's own field initializers.
		init();
	}

	public void init(){
		buildActionMap();
	}

	/**
	 * Reuses a map that is already set, so actions added earlier stay. The two built-in actions
	 * are put under their dialog names and replace any action with the same name.
	 */
	public void buildActionMap(){
		Map map = getActionMap();
		if(map == null){
			map = new HashMap();
			setActionMap(map);
		}
		CGFDialogAction action = new DefaultDialogAction(getMain());
		map.put(action.getDialogName(), action);

		action = new Setup0DialogAction(getMain());
		map.put(action.getDialogName(), action);

		// The handler map is rebuilt after the actions are registered, because createHandlerMap
		// reads the action map.
		setHandlerMap(createHandlerMap());
	}

	/**
	 * display dialog
	 * @param action
	 */
	public synchronized void dispDialog(CGFDialogAction action) {
		// ダイアログのセットアップ
		getMain().getGameData().changeCurrentMode(CGFDialogMode.MODE_NAME);
		// The layer registered as "dialogLayer" must be a CGFDialogLayer, or the cast throws
		// ClassCastException.
		CGFDialogLayer dialogLayer = (CGFDialogLayer)getMain().getGameData().getLayer("dialogLayer");
		setDialogName(action.getDialogName());
		List list = dialogLayer.displayDialog(action);
		getMain().getGameData().getLabelList().addAll(dialogLayer.getLabelList());
		// ボードの再描画
		getMain().getGameData().repaintRectangleList(list);
		// Mouse input is turned on only for closable dialogs; otherwise the earlier state stays.
		// While it is off, click and rightClick do nothing.
		if(action.isCloseEnable()){
			setMouseEnable(true);
		}
	}

	/**
	 * repaint dialog from current dialog display list. 
	 */
	public synchronized void repaintDialog() {
		CGFDialogLayer dialogLayer = (CGFDialogLayer)getMain().getGameData().getLayer("dialogLayer");
		List list = dialogLayer.redrawDialog();
		getMain().getGameData().repaintRectangleList(list);
	}
	
	/**
	 * close dialog if dialog displayed 
	 */
	public synchronized void closeDialog() {
		CGFDialogLayer dialogLayer = (CGFDialogLayer)getMain().getGameData().getLayer("dialogLayer");
		if(dialogLayer.getCurrentDispDialog() != null){
			// Disabling first makes click and rightClick pass over this dialog, so clicks fall
			// through to an enabled menu.
			dialogLayer.getCurrentDispDialog().setEnable(false);
			List list = dialogLayer.clearDialog();

			// A menu still enabled under the dialog is drawn again and repainted together with the
			// cleared area.
			CGFMenuSet menu = dialogLayer.getCurrentDispMenu();
			if(menu != null && menu.isEnable()){
				list.addAll(dialogLayer.drawMenu());
			}

			getMain().getGameData().repaintRectangleList(list);
		}
		// The finish handler runs even when no dialog was displayed. It is cleared before it
		// starts, so it runs once per setFinishHandler. It runs on its own low-priority thread, so
		// closeDialog returns without waiting and the handler runs outside this object's lock.
		if(getFinishHandler() != null){
			Runnable handler = getFinishHandler();
			setFinishHandler(null);
			Thread thread = new Thread(handler);
			thread.setPriority(Thread.MIN_PRIORITY); // 内部サービスプライオリティ
			thread.start();
		}
	}

	/**
	 * display menu
	 * @param action
	 */
	public synchronized void dispMenu(CGFDialogAction action) {
		// メニューのセットアップ
		getMain().getGameData().changeCurrentMode(CGFDialogMode.MODE_NAME);
		CGFDialogLayer dialogLayer = (CGFDialogLayer)getMain().getGameData().getLayer("dialogLayer");
		setMenuName(action.getDialogName());
		List list = dialogLayer.displayMenu(action);
		// ボードの再描画
		getMain().getGameData().repaintRectangleList(list);
	}

	/**
	 * repaint menu from current menu display list. 
	 */
	public synchronized void repaintMenu() {
		CGFDialogLayer dialogLayer = (CGFDialogLayer)getMain().getGameData().getLayer("dialogLayer");
		List list = dialogLayer.redrawMenu();
		getMain().getGameData().repaintRectangleList(list);
	}

	/**
	 * close menu if menu displayed 
	 */
	public synchronized void closeMenu() {
		CGFDialogLayer dialogLayer = (CGFDialogLayer)getMain().getGameData().getLayer("dialogLayer");
		// When no menu is displayed nothing happens, not even the mode change.
		if(dialogLayer.getCurrentDispMenu() == null) return;
		dialogLayer.getCurrentDispMenu().setEnable(false);
		List list = dialogLayer.clearMenu();
		getMain().getGameData().repaintRectangleList(list);
		// Unlike closeDialog, closing a menu switches back to "DefaultMode".
		getMain().getGameData().changeCurrentMode("DefaultMode");
	}

	/**
	 * called if mouse moved.
	 * @see telroro.cgf.CGFMode#moveMouse(java.awt.Point)
	 */
	public void moveMouse(Point point) {
		CGFDialogLayer dialogLayer = (CGFDialogLayer)getMain().getGameData().getLayer("dialogLayer");
		if(dialogLayer == null) return;
		CGFDialog dialog = dialogLayer.getCurrentDispDialog();
		if(dialog == null || dialog.getPoint() == null) return;
		// Converts to dialog-relative coordinates: a point (120, 80) over a dialog at (100, 50)
		// becomes (20, 30). Unlike click, this runs whether or not mouse input is enabled.
		Point newPoint = new Point(point.x - dialog.getPoint().x, point.y - dialog.getPoint().y);
		dialog.onMove(newPoint);
	}

	/**
	 * handle mouse click event.
	 * @see telroro.cgf.CGFMode#click(java.awt.Point)
	 */
	public void click(Point point) {
		if(!isMouseEnable()) return;
		CGFDialogLayer dialogLayer = (CGFDialogLayer)getMain().getGameData().getLayer("dialogLayer");
		CGFDialog dialog = dialogLayer.getCurrentDispDialog();
		CGFMenuSet menu = dialogLayer.getCurrentDispMenu();

		// An enabled dialog takes the click ahead of the menu; only one of them receives it.
		if(dialog != null && dialog.isEnable()){
			Point newPoint = new Point(point.x - dialog.getPoint().x, point.y - dialog.getPoint().y);
			dialog.onClick(newPoint);
		}else if(menu != null && menu.isEnable()){
			Point newPoint = new Point(point.x - menu.getPoint().x, point.y - menu.getPoint().y);
			menu.onClick(newPoint);
		}
	}

	/**
	 * handle right mouse click event.
	 * @see telroro.cgf.CGFMode#rightClick(java.awt.Point)
	 */
	public void rightClick(Point point) {
		if(!isMouseEnable()) return;
		CGFDialogLayer dialogLayer = (CGFDialogLayer)getMain().getGameData().getLayer("dialogLayer");
		CGFDialog dialog = dialogLayer.getCurrentDispDialog();
		CGFMenuSet menu = dialogLayer.getCurrentDispMenu();

		if(dialog != null && dialog.isEnable()){
			Point newPoint = new Point(point.x - dialog.getPoint().x, point.y - dialog.getPoint().y);
			dialog.onRightClick(newPoint);
		}else if(menu != null && menu.isEnable()){
			Point newPoint = new Point(point.x - menu.getPoint().x, point.y - menu.getPoint().y);
			menu.onRightClick(newPoint);
		}
	}

	/**
	 * do nothing.
	 * @see telroro.cgf.CGFMode#draggMouse(telroro.cgf.CGFLocation)
	 */
	public synchronized void draggMouse(CGFLocation loc) {
	}

	/**
	 * returns the name of this mode. "DialogMode"
	 * @see telroro.cgf.CGFMode#getModeName()
	 */
	public String getModeName() {
		return MODE_NAME;
	}

	public String getDialogName() {
		return dialogName;
	}

	public void setDialogName(String dialogName) {
		this.dialogName = dialogName;
	}

	public Map getHandlerMap() {
		return handlerMap;
	}

	public void setHandlerMap(Map handlerMap) {
		this.handlerMap = handlerMap;
	}
	/**
	 * create handler map. this method call createHandlerMap for each dialog action.
	 * @return map contains each dialog action.
	 */
	public Map createHandlerMap(){
		Map map = new HashMap();
		// The new map is stored before it is filled, so getHandlerMap already returns it while the
		// loop runs.
		setHandlerMap(map);
		Iterator ite = getActionMap().values().iterator();
		while(ite.hasNext()){
			CGFDialogAction action = (CGFDialogAction)ite.next();
			map.putAll(action.createHandlerMap());
			// Handler names and dialog names share one key space. A later put with an equal key
			// replaces the earlier one, and HashMap iteration order decides which one wins.
			map.put(action.getDialogName(), action.createDialogHandler());
		}
		return map;
	}

	/**
	 * グローバルダイアログアクションマップを返します。<br>
	 * 内部でダイアログアクションマップを管理するモードが何もない場合は、null を返します。<br>
	 * returns global dialog action map.<br>
	 * return null on mode contains no dialog action map in this mode.
	 * @return dialog action map.
	 */
	public Map getActionMap() {
		return actionMap;
	}

	public void setActionMap(Map actionMap) {
		this.actionMap = actionMap;
	}

	/**
	 * Add new dialog action to action map. 
	 * @param action
	 */
	public void addAction(CGFDialogAction action){
		// The new action's handlers reach the handler map only when createHandlerMap runs again.
		actionMap.put(action.getDialogName(), action);
	}
	/**
	 * アクションマップから、ダイアログアクションを取得します。<br>
	 * 該当するアクションが存在しない場合は null を返します。<br>
	 * get dialog action object from map.<br>
	 * this method get null if not contain action object in specified dialog name.
	 * @param dialogName field dialog name includeed in returning dialog action object.
	 * @return dialog action object in spcified dialog name field.
	 */
	public CGFDialogAction getAction(String dialogName){
		return (CGFDialogAction)actionMap.get(dialogName);
	}

	public class DefaultDialogAction extends CGFDialogAction{

		public DefaultDialogAction(CGFMain main){
			setMain(main);
		}

		public void commit() {
		}

		public Map createHandlerMap() {
			Map map = new HashMap();
			CGFUIHandler handler = new OkButtonHandler();
			map.put(handler.getName(), handler);

			return map;
		}

		public String getDialogName() {
			return "default"; 
		}

		public void setup() {
		}

		public class OkButtonHandler implements CGFUIHandler {
			public final static String HANDLER_NAME = "okButton";
			public String getName() {
				return HANDLER_NAME;
			}
			public void onClick() {
				closeDialog();
			}
			public void onMove() {
			}
			public void onRightClick() {
			}
		}
	}
	
	public class Setup0DialogAction extends CGFDialogAction{
		public final static String DIALOG_NAME = "setup0";
		
		public Setup0DialogAction(CGFMain main){
			setMain(main);
		}

		public void commit() {}

		public Map createHandlerMap() {
			Map map = new HashMap();
			CGFUIHandler handler = new NewGameHandler();
			map.put(handler.getName(), handler);

			return map;
		}

		public String getDialogName() {
			return DIALOG_NAME; 
		}

		public void setup() {
		}
		
		public class NewGameHandler implements CGFUIHandler {
			/**
			 * Prefixed with the dialog name, giving "setup0.newgame", so it stays distinct in the
			 * shared handler map.
			 */
			public final static String HANDLER_NAME = DIALOG_NAME + ".newgame";
			public String getName() {
				return HANDLER_NAME;
			}
			public void onClick() {
				// The dialog is closed before the board is created. The frame is fitted only after
				// the board and display mode are set.
				closeDialog();
				getMain().getMainFrame().setOpeningImage(null);
				getMain().getGameData().createBoard();
				getMain().getGameData().setDisplayMode();
				getMain().getMainFrame().autoFitSize();
			}
			public void onMove() {}
			public void onRightClick() {}
		}
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public void finish() {
		// Neither close method resets these names, so after a first display both close calls run.
		// Each does nothing on screen when nothing is shown, though closeDialog still starts a
		// pending finish handler.
		if(getDialogName() != null) closeDialog();
		if(getMenuName() != null) closeMenu();
	}

	public void setFinishHandler(Runnable finishHandler) {
		this.finishHandler = finishHandler;
	}

	public Runnable getFinishHandler() {
		return finishHandler;
	}
}
