/*
 * Holds the state of one game board: map size and cell table, board image and its drawing layers,
 * input modes, players, phase manager and dialog message IDs. setMapSize drives construction. It
 * resets the cursor and makes the default terrain and the cell table. Outside server mode it also
 * makes the board image and layers, so it must run before any drawing method. The drawing methods
 * compose the layers, in insertion order, onto the one shared board image and then hand the whole
 * image or a changed region to the main frame. Modes and the info board are looked up by fixed
 * names in the mode and layer maps.
 */
package telroro.cgf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import telroro.cgf.layer.CGFCursolLayer;
import telroro.cgf.layer.CGFDialogLayer;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.cgf.layer.CGFLayer;
import telroro.cgf.layer.CGFTerrainLayer;

/**
 * マップやその他のゲームデータを管理する基本クラス。
 */

public class CGFGameData {
	/**
	 * Base scale for the default square size; at 1.0 each map square is 16 by 16 pixels.
	 */
	private static float BASE_SCALE = 1.0f;
	/**
	 * Fully transparent background, used when an opening image is shown so that image stays
	 * visible under the board.
	 */
	private static final Color CLEAR_COLOR1 = new Color(0,0,0,0);
	/**
	 * Opaque mid-gray used to fill the board when there is no opening image.
	 */
	private static final Color CLEAR_COLOR2 = new Color(127,127,127,255);
	public static final int MAX_PLAYER = 9;
	/**
	 * Defaults to MAX_PLAYER (9) and can be changed per game with setMaxPlayer.
	 */
	private int maxPlayer = MAX_PLAYER;

	/**
	 * Values for the step field, which starts at 0, that is STEP_SETUP.
	 */
	public static final int STEP_SETUP = 0;
	public static final int STEP_WAIT_CONNECT = 1;
	public static final int STEP_WAIT_START = 2;
	public static final int STEP_IN_GAME = 3;
	public static final int STEP_WAIT_OPERATION = 4;
	public static final int STEP_GAME_OVER = 5;

	private CGFSize mapSize;  //マップの行数および列数。
	/**
	 * Per-cell data for the map, sized by buildCellTable from mapSize; getCell and setTerrain read
	 * and write it.
	 */
	private CGFRowColsTable cellTable;
	private CGFMain main;
	private BufferedImage boardImage;
	/**
	 * Pixel size of one map square; its width scales columns and its height scales rows in every
	 * point and rectangle conversion below.
	 */
	private CGFSize squareSize = new CGFSize((int)(16 * CGFGameData.getBaseScale()),
											 (int)(16 * CGFGameData.getBaseScale()));
	/**
	 * Layers keyed by name; insertion order is paint order, so later layers draw over earlier
	 * ones.
	 */
	private LinkedHashMap layerList = new LinkedHashMap();
	private CGFMode currentMode;
	/**
	 * Modes keyed by the name each mode reports; lookups below rely on the names DefaultMode and
	 * DialogMode.
	 */
	private LinkedHashMap modeList = new LinkedHashMap();
	private CGFLocation cursolLocation;
	private Map terrainMap = new HashMap();
	private CGFTerrain defaultTerrain;
	private Map borderTerrainMap = new HashMap();
	private Map handlerMap = new HashMap();
	private List playerList = new ArrayList();
	private Map playerMap = new HashMap(); //プレーヤーを番号で検索するためのMap
	private List colorList = new ArrayList();  //プレーヤが選択可能な色。この順番でマップ上に並べられる
	private int ninzu;			//ゲームに参加するプレーヤの人数
	private CGFTurnManager turnManager;
	private CGFPhaseManager phaseManager;
	private int msgid;  //Dialog用、メッセージID自動採番用
	/**
	 * Areas in which locations count as enabled; null or empty means the whole map.
	 */
	private List enableAreaList;
	private float scale = 1.0f;
	private int step = 0;

	/**
	 *デフォルトコンストラクタ。
	 */
	public CGFGameData(CGFMain p_main, CGFSize p_size){
		// setMapSize reaches the factory and the server-mode flag through main, so main must be
		// set first.
		setMain(p_main);
		setMapSize(p_size);
	}

	/**
	 * Leaves mapSize null; setMapSize must be called before any method that reads the size or the
	 * board image.
	 */
	public CGFGameData(CGFMain p_main){
		setMain(p_main);
	}

	/**
	 * Empties the collections and drops the board image but keeps the map size, cell table and
	 * current mode.
	 */
	public void clear(){
		setBoardImage(null);
		getLayerList().clear();
		getModeList().clear();
		getTerrainMap().clear();
		getBorderTerrainMap().clear();
		getHandlerMap().clear();
		getPlayerList().clear();
		getPlayerMap().clear();
		getColorList().clear();
	}

	//マップデータをクリア
	public void buildCellTable(){
		// Sized by the map's rows and columns, with each cell made by the factory's cell builder;
		// replaces any earlier table.
		setCellTable(new CGFRowColsTable(getMapSize(), getMain().getFactory().getCellBuilder()));
	}
	public void buildBoardImage(){
		// Image size comes from getBoardImageSize, so mapSize and squareSize must be set first.
		setBoardImage(CGFUtil.createImage(getBoardImageSize()));
	}

	/**
	 * デフォルトの地形を設定する。
	 */
	public void createDefaultTerrain(){
		// Made afresh through the factory on every map-size change.
		CGFTerrain terrain = getMain().getFactory().createTerrain("PL", "plain", "平地");
		setDefaultTerrain(terrain);
	}

	/**
	 * モードを作成しModeListに登録する。
	 */
	public void buildModes(){
		// Replaces the map rather than clearing it, so anything holding the old map keeps the old
		// modes.
		setModeList(new LinkedHashMap());
		CGFMode mode = new CGFMode(getMain());
		getModeList().put(mode.getModeName(), mode);
		mode = new CGFDialogMode(getMain());
		getModeList().put(mode.getModeName(), mode);
	}


	/**
	 * レイヤーを作成する。
	 */
	public void buildLayers(){
		setLayerList(new LinkedHashMap());
		// Insertion order here is paint order: terrain at the bottom, then cursor, info board, and
		// the dialog on top; every layer spans the whole board.
		CGFLayer layer = new CGFTerrainLayer(getMain(), getBoardImageSize(), null);
		getLayerList().put(layer.getLayerName(), layer);

		layer = new CGFCursolLayer(getMain(), getBoardImageSize());
		getLayerList().put(layer.getLayerName(), layer);

		layer = new CGFInfoBoardLayer(getMain(), getBoardImageSize());
		getLayerList().put(layer.getLayerName(), layer);

        layer = new CGFDialogLayer(getMain(), getBoardImageSize());
		getLayerList().put(layer.getLayerName(), layer);
	}


	/**
	 * 盤面のサイズを取得する。
	 * @return 盤面のサイズ
	 */
	public CGFSize getBoardImageSize()
	{
		// Width is columns times square width; for example a 20-by-15 map with 16-pixel squares
		// gives 320 by 240.
		int BoardImageWidth = getMapSize().width * squareSize.width;
		int BoardImageHeight = getMapSize().height * squareSize.height;
		CGFSize BoardImageSize = new CGFSize( BoardImageWidth, BoardImageHeight);
		return BoardImageSize;
	}

	/**
	 * 盤面をペイントする。
	 *
	 */
	public synchronized void repaintBoard()
	{
		// Any exception while drawing is printed and swallowed; the caller is not told.
		try{
			Graphics2D gc = getBoardImage().createGraphics();
			// With an opening image the board is cleared to transparent so the picture shows
			// beneath it; otherwise it is filled opaque gray.
			if (getMain().getMainFrame().getOpeningImage() != null){
				gc.setBackground(CLEAR_COLOR1);
				gc.clearRect(0, 0, getBoardImage().getWidth(), getBoardImage().getHeight());
			}else{
				gc.setColor(CLEAR_COLOR2);
				gc.fillRect(0, 0, getBoardImage().getWidth(), getBoardImage().getHeight());
				gc.setPaintMode();
			}
			// Each layer refreshes its own state before painting, bottom to top.
			Iterator ite = getLayerList().values().iterator();
			while (ite.hasNext()){
				CGFLayer layer = (CGFLayer)ite.next();
				layer.update();
				layer.paint(boardImage);
			}
			// Over the opening picture the board is drawn onto it; setting the transparent board
			// as the frame image would let the next updateImage paint the picture over the board.
			if (getMain().getMainFrame().getOpeningImage() != null){
				getMain().getMainFrame().updateImage(boardImage, getBoardRectangle());
			}else{
				getMain().getMainFrame().setImage(boardImage);
			}
		}catch(Exception e){e.printStackTrace();}
	}



	/**
	 * 盤面をペイントする。各レイヤーの画像を作成し直してから塗り直す。
	 * マップを始めて表示する時以外は、repaintBoard を使う。
	 */

	public synchronized void createBoard()
	{
		// Same background rule as repaintBoard, but layers rebuild their images with createImage
		// instead of update, and the whole board is then set on the frame.
		Graphics2D gc = getBoardImage().createGraphics();
		if (getMain().getMainFrame().getOpeningImage() != null){
			gc.setBackground(CLEAR_COLOR1);
			gc.clearRect(0, 0, getBoardImage().getWidth(), getBoardImage().getHeight());
		}else{
			gc.setColor(CLEAR_COLOR2);
			gc.fillRect(0, 0, getBoardImage().getWidth(), getBoardImage().getHeight());
		}
		Iterator ite = getLayerList().values().iterator();
		while (ite.hasNext()){
			CGFLayer layer = (CGFLayer)ite.next();
			layer.createImage();
			layer.paint(boardImage);
			getLabelList().addAll(layer.getLabelList());
		}
		getMain().getMainFrame().setImage(boardImage);
	}

	/**
	 * 矩形の配列で指定された四角形領域を再ペイントする。
	 * @param list 矩形オブジェクトのリスト
	 */
	public void repaintRectangleList(List list){
		// Returns early when there is no board image, as in server mode where setMapSize builds
		// none.
		if (getBoardImage() == null){return;}
		// Labels are updated once, before any region is redrawn.
		getMain().getMainFrame().updateAllLabels();

		Iterator ite = list.iterator();
		while (ite.hasNext()){
			Rectangle rect = (Rectangle)ite.next();
			// Null entries in the list are skipped.
			if (rect == null) continue;
			repaintRectangle(rect);
			// Each region is redrawn into the board image before it is copied to the frame.
			getMain().getMainFrame().updateImage(getBoardImage(), rect);
		}
	}

	public void repaintRectangle(Rectangle rect){
		// Clips the region to the board; on a 320-by-240 board, (300,230,40,40) becomes
		// (300,230,20,10), and a region wholly outside becomes empty and is skipped.
		rect = rect.intersection(new Rectangle(0,0,getBoardImage().getWidth(), getBoardImage().getHeight()));
		if (rect.isEmpty()){return;}

		Graphics2D gc = getBoardImage().createGraphics();
		if (getMain().getMainFrame().getOpeningImage() != null){
			gc.setBackground(CLEAR_COLOR1);
		}else{
			gc.setBackground(CLEAR_COLOR2);
		}
		// clearRect fills with the background chosen above: transparent over an opening image,
		// gray otherwise.
		gc.clearRect(rect.x, rect.y, rect.width, rect.height);

		Iterator ite = getLayerList().values().iterator();
		while(ite.hasNext()){
			CGFLayer layer = (CGFLayer)ite.next();
			// Every layer repaints only the clipped region, bottom to top.
			layer.paintRectangle(boardImage, rect);
		}
	}

	/**
	 * 地形セルを取得する。
	 */
	public CGFCell getCell(CGFLocation loc){
		return (CGFCell)cellTable.getData(loc);
	}

	public void setTerrain(CGFLocation loc, CGFTerrain terrain){
		cellTable.setData(loc, terrain);
	}




	public boolean equals(Object obj)
	{
		// Equality and hash depend only on map size; a CGFSize argument is compared directly with
		// this board's size.
		if (obj instanceof CGFGameData) obj = ((CGFGameData)obj).getMapSize();
		return getMapSize().equals(obj);
	}
	public int hashCode()
	{
		return getMapSize().hashCode();
	}
	public String toString()
	{
	    return getMapSize().toString();
	}

	public CGFSize getMapSize() {
		return mapSize;
	}
	public void setMapSize(CGFSize mapSize) {
		this.mapSize = mapSize;

		// The cell table and layers are sized from the new mapSize, and the old cursor position
		// may lie off the new map.
		setCursolLocation(null);
		createDefaultTerrain();
		buildCellTable();
		// A server builds no image or layers, so getBoardImage stays null there.
		if (!getMain().isServerMode()){
			buildBoardImage();
			buildLayers();
		}
	}
	public CGFSize getSquareSize() {
		return squareSize;
	}
	public void setSquareSize(CGFSize squareSize) {
		this.squareSize = squareSize;
	}

	public CGFRowColsTable getCellTable() {
		return cellTable;
	}
	public void setCellTable(CGFRowColsTable terrainTable) {
		this.cellTable = terrainTable;
	}
	public CGFMain getMain() {
		return main;
	}
	public void setMain(CGFMain main) {
		this.main = main;
	}

    public BufferedImage getBoardImage() {
        return boardImage;
    }
    public void setBoardImage(BufferedImage boardImage) {
        this.boardImage = boardImage;
    }

    public Point getLocationPoint(CGFLocation loc){
    	// Top-left pixel of the cell; for example row 3, col 2 with 16-pixel squares gives (32,
    	// 48).
    	Point pos = new Point(loc.col * squareSize.width, loc.row * squareSize.height);
    	return pos;
    }
    public CGFLocation getLocationAtPoint(Point pos){
    	// Integer division picks the cell, so point (35, 50) gives row 3, col 2; the result is
    	// null when that cell is off the map or outside the enabled areas.
    	int row = pos.y / getSquareSize().height;
    	int col = pos.x / getSquareSize().width;
    	CGFLocation loc = new CGFLocation(row, col);
		if (isEnableLoc(loc)){
			return loc;
		}
		return null;
    }

	public CGFMode getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(CGFMode currentMode) {
		this.currentMode = currentMode;
	}

    public void setDisplayMode()
    {
    	// Switches without finishing the previous mode and always repaints, unlike
    	// changeCurrentMode.
    	CGFMode displayMode = (CGFMode)getModeList().get("DefaultMode");
    	setCurrentMode(displayMode);
    	repaintBoard();
    }

	public LinkedHashMap getLayerList() {
		return layerList;
	}

	public void setLayerList(LinkedHashMap layerList) {
		this.layerList = layerList;
	}

	public LinkedHashMap getModeList() {
		return modeList;
	}

	public void setModeList(LinkedHashMap modeList) {
		this.modeList = modeList;
	}

    public CGFLocation getCursolLocation() {
        return cursolLocation;
    }
    public void setCursolLocation(CGFLocation cursolLocation) {
        this.cursolLocation = cursolLocation;
    }
    public CGFLayer getLayer(String layerName){
		// Returns null for an unknown name.
		return (CGFLayer)getLayerList().get(layerName);
    }

	public Map getTerrainMap() {
		return terrainMap;
	}
	public void setTerrainMap(Map terrainMap) {
		this.terrainMap = terrainMap;
	}
	public CGFTerrain getDefaultTerrain() {
		return defaultTerrain;
	}
	public void setDefaultTerrain(CGFTerrain defaultTerrain) {
		this.defaultTerrain = defaultTerrain;
	}
	public Map getBorderTerrainMap() {
		return borderTerrainMap;
	}

	public void setBorderTerrainMap(Map borderTerrainMap) {
		this.borderTerrainMap = borderTerrainMap;
	}

	/**
	 * 現在アクティブになっているモードを変更する
	 */
	public synchronized void changeCurrentMode(String modeName){
		if (getCurrentMode() != null){
			// Choosing the active mode again does nothing; otherwise the old mode is finished
			// before the switch.
			if (getCurrentMode().getModeName().equals(modeName)){return;}

			getCurrentMode().finish();
		}
		// The name must be registered in modeList; an unknown name gives a null mode, and the
		// updateLayers call then throws.
		CGFMode mode = (CGFMode)getModeList().get(modeName);
		setCurrentMode(mode);
		// Repaints only when the new mode reports that its layers changed.
		if (mode.updateLayers()){
			repaintBoard();
		}
	}

	//ダイアログモードのハンドラーのマップを取得して設定する。
	public Map createHandlerMap(){
	    // Requires buildModes to have registered the dialog mode; the map is stored as the mode
	    // returns it.
	    CGFDialogMode mode = (CGFDialogMode)getModeList().get("DialogMode");

	    Map map = mode.getHandlerMap();
		setHandlerMap(map);
	    return map;
	}

	public Map getHandlerMap() {
		return handlerMap;
	}
	public void setHandlerMap(Map actionMap) {
		this.handlerMap = actionMap;
	}

	public List getPlayerList() {
		return playerList;
	}
	public void setPlayerList(List playerList) {
		this.playerList = playerList;
		// Rebuilds the lookup by number so it matches the new list.
		createPlayerMap();
	}

	public void createPlayerMap(){
		// A null list yields an empty map; when players share a number, only the last one stays in
		// the map.
		setPlayerMap(new HashMap());
		if (getPlayerList() == null){return;}
		Iterator ite = getPlayerList().iterator();
		while (ite.hasNext()){
			CGFPlayer player = (CGFPlayer)ite.next();
			getPlayerMap().put(player.getNo(), player);
		}
	}

	public CGFPlayer getPlayer(String no){
		return (CGFPlayer)getPlayerMap().get(no);
	}

	public List getColorList() {
		return colorList;
	}

	public void setColorList(List colorList) {
		this.colorList = colorList;
	}

	public int getNinzu() {
	    // Clamped to the list size; for example ninzu 4 with 3 players returns 3.
	    if (ninzu > getPlayerList().size()) return getPlayerList().size();
		return ninzu;
	}

	public void setNinzu(int ninzu) {
		this.ninzu = ninzu;
	}

	public int getMaxPlayer() {
		return maxPlayer;
	}

	public void setMaxPlayer(int max) {
		this.maxPlayer = max;
	}

	public CGFTurnManager getTurnManager() {
		return turnManager;
	}

	public void setTurnManager(CGFTurnManager turnManager) {
		this.turnManager = turnManager;
	}

	public CGFPhaseManager getPhaseManager() {
		return phaseManager;
	}

	public void setPhaseManager(CGFPhaseManager phaseManager) {
		this.phaseManager = phaseManager;
	}

	protected Map getPlayerMap() {
		return playerMap;
	}

	protected void setPlayerMap(Map playerMap) {
		this.playerMap = playerMap;
	}

	public void scrollToLocation(CGFLocation loc){
		String autoScroll = getMain().getSetting().getStringValue("autoscroll");
		// Scrolls when the autoscroll setting is absent or "1"; any other value skips both the
		// scroll and the info-board redraw.
		if (autoScroll != null && !"1".equals(autoScroll)){
			return;
		}
		scrollToLocationLocal(loc);
		// After scrolling, the info board is cleared, then redrawn, and then the panel is
		// repainted.
		clearInfoBoard();
        drawInfoBoard();
        getMain().getMainFrame().repaintPanel();
	}

	// scrollToLocationのローカル版。
	private synchronized void scrollToLocationLocal(CGFLocation loc){
		getMain().getMainFrame().scrollToPoint(getLocationPoint(loc));
	}


	public synchronized void drawInfoBoard(){
		CGFInfoBoardLayer layer = (CGFInfoBoardLayer)getLayer("InfoBoardLayer");
		// The layer returns the rectangles it changed, and only those are repainted.
		List list = layer.drawBoard();
		repaintRectangleList(list);
	}

	public synchronized void clearInfoBoard(){
		CGFInfoBoardLayer layer = (CGFInfoBoardLayer)getLayer("InfoBoardLayer");
		List list = layer.clearBoard();
		repaintRectangleList(list);
	}

	public synchronized void closeDialog(){
		((CGFDialogMode)getModeList().get("DialogMode")).closeDialog();
	    ((CGFDialogMode)getModeList().get("DialogMode")).closeMenu();
		// After closing both dialog and menu, control returns to the current phase's default mode
		// or, with no phase manager, to DefaultMode.
		changeDefaultMode();
	}

	public void changeDefaultMode(){
		if (getPhaseManager() != null){
			// Sets the mode directly, without finishing the old one or repainting.
			CGFMode defaultMode = getPhaseManager().getCurrentPhase().getDefaultMode();
			setCurrentMode(defaultMode);
		}else{
			setDisplayMode();
		}
	}

	public Rectangle getBoardRectangle(){
		return new Rectangle(0, 0, getBoardImage().getWidth(), getBoardImage().getHeight());
	}


	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
	public int getMsgid() {
		return msgid;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getStep() {
		return step;
	}

	public Rectangle areaToRect(CGFArea area){
		Point point = getLocationPoint(area.location);
		// For example an area at row 2, col 3, 4 columns by 2 rows, gives (48, 32, 64, 32) with
		// 16-pixel squares.
		int width = area.size.width * getSquareSize().width;
		int height = area.size.height * getSquareSize().height;
		return new Rectangle(point.x, point.y, width, height);
	}

	public boolean isEnableLoc(CGFLocation loc){

        if (loc == null){return false;}
        // Off-map locations are never enabled, whatever the areas say.
        if (!loc.isEnable(getMapSize())){return false;}
		// With no enable areas, every on-map location is enabled.
		if (getEnableAreaList() == null){return true;}
		if (getEnableAreaList().size() == 0){return true;}
		Iterator ite= getEnableAreaList().iterator();
		while (ite.hasNext()){
			CGFArea area = (CGFArea)ite.next();
			// Bounds are half-open: an area at r1c1 of size 2 by 2 covers rows 1–2 and cols 1–2,
			// so r3c1 is rejected.
			if (area.location.row <= loc.row && loc.row < area.location.row + area.size.height
					&& area.location.col <= loc.col && loc.col < area.location.col + area.size.width){
				return true;
			}
		}
		return false;
	}

	public void setEnableAreaList(List enableAreaList) {
		this.enableAreaList = enableAreaList;
	}
	public List getEnableAreaList() {
		return enableAreaList;
	}

	public synchronized int nextMsgid(){
		// Synchronized so concurrent callers get distinct IDs; starting from 0, the first ID is 1.
		int id = getMsgid()+1;
		setMsgid(id);
		return id;
	}

	/**
	 * 指定されたダイアログ画像を表示する
	 * @param displayName ダイアログに表示する画像の名前
	 */
	public void displayDialog(String displayName){
		displayDialog(displayName, null);
	}

	/**
	 * 指定されたダイアログ画像を表示する
	 * @param displayName ダイアログに表示する画像の名前
	 * @param handler ダイアログを閉った後に行う処理
	 */
	public synchronized void displayDialog(String displayName, Runnable handler){
		CGFDialogMode dialogMode = (CGFDialogMode)getModeList().get("DialogMode");
		// The handler is set before the dialog is shown, so it is in place when the dialog closes;
		// null means nothing extra runs.
		dialogMode.setFinishHandler(handler);
		dialogMode.dispDialog(dialogMode.getAction(displayName));
	}

	public void setScale(float scale) {
		this.scale = scale;
	}


	public float getScale() {
		return scale;
	}

	public static float getBaseScale(){
		return BASE_SCALE;
	}

	public List getLabelList(){
		// Built fresh on each call from the visible layers only, in layer order.
		List labelList = new ArrayList();
        Iterator ite = getLayerList().values().iterator();
        while (ite.hasNext()){
        	CGFLayer layer = (CGFLayer)ite.next();
        	if (layer.isVisible()){
        		labelList.addAll(layer.getLabelList());
        	}
        }
        return labelList;
	}


}
