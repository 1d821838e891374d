/*
 * Holds the full state of one game on top of CGFGameData. That state covers the map document read
 * from scenario XML, the business, rail, command, event and victory-condition managers, one AI
 * object per player, and a change log used for saving, network play and replay. loadGameData fills
 * the fields from a TRJMapDocument in a fixed order, and clear and clearData release them again.
 * buildLayers and buildModes create the layers and modes that most other methods look up by fixed
 * names, so those two must run before the display, dialog and replay methods. Rule queries such as
 * ferry costs, border crossings and major-city tests read the cell table and ferry list that
 * loading set. The change log grows only in server or standalone mode, and startReplay and
 * replayOnPlay read it back, with replayIx marking the next entry to apply.
 */
package telroro.trj;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;

import telroro.cgf.CGFCellSide;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFMode;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFRowColsTableDataBuilder;
import telroro.cgf.CGFSetting;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFTurnManager;
import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.layer.CGFDialogLayer;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.cgf.layer.CGFLayer;
import telroro.trj.action.TRJMessageDialogAction;
import telroro.trj.layer.TRJBusinessLayer;
import telroro.trj.layer.TRJCityNameLayer;
import telroro.trj.layer.TRJConstructionLayer;
import telroro.trj.layer.TRJCostLayer;
import telroro.trj.layer.TRJCursolLayer;
import telroro.trj.layer.TRJEventListLayer;
import telroro.trj.layer.TRJPlayerInfoLayer;
import telroro.trj.layer.TRJRailLayer;
import telroro.trj.layer.TRJTerrainLayer;
import telroro.trj.layer.TRJTrainLayer;
import telroro.trj.mode.TRJConstructionMode;
import telroro.trj.mode.TRJDialogMode;
import telroro.trj.mode.TRJDisplayMode;
import telroro.trj.mode.TRJImageSaveMode;
import telroro.trj.mode.TRJMovementMode;
import telroro.trj.mode.TRJReplayMode;
import telroro.trj.mode.TRJRouteMode;
import telroro.trj.net.TRJChangeData;
import telroro.trj.phase.TRJPhaseManager;
import telroro.trj.phase.TRJTurnManager;

/**
 * ゲームを構成する主なデータを保持するクラス。
 * <ul>
 * <li> マップ又はシナリオデータ。
 * <li> プレイヤーの情報。
 * <li> 現在の状況を示す事業カウンターの状況。
 * <li> プレイヤーの所有する列車リスト。
 * <li> プレイヤーの敷設した線路リスト
 * <li> マップ上に乗車された事業カウンターリスト。
 * </ul>
 * シナリオデータを読み込む場合には、
 * {@link #loadGameData} でシナリオデータを読み込み、
 * マップだけを読み込みたい場合は{@link #createMapImage}を使う。
 */
public class TRJGameData extends CGFGameData {

    /**
     * 最大のプレイヤー数。
     */
    public static final int MAX_PLAYER = 9;

    /**
     * 自動保存用ファイル名(プレイヤーの保存)。
     */
    public static final String AUTO_SAVE_PLAYER_FILE = "autosave_lastplayer.tsz";
    /**
     * 自動保存用ファイル名(ターンの終了時保存)。
     */
    public static final String AUTO_SAVE_TURN_FILE = "autosave_lastturn.tsz";
    /**
     * エラー保存用ファイル名。
     */
    public static final String ERROR_FILE = "error.tsz";
    /**
     * ユーザのホームディレクトリ名。
     */
    public static final File HOME_DIR = new File(System.getProperty("user.home"));
    /**
     * セーブ先のディレクトリ名。
     * ホームディレクトリ下に`TokyoRailwaysSaveGame`というフォルダで保存。
     */
    public static final File SAVE_DIR = new File(HOME_DIR, "TokyoRailwaysSaveGame");
    /**
     * ユーザのワーキングディレクトリ名。
     * このアプリケーションの実行時に指定したディレクトリ。
     */
    public static final File USER_DIR = new File(System.getProperty("user.dir"));

    /**
     * イメージ出力時のクリアカラー(透明)。
     */
    private static final Color	CLEAR_COLOR = new Color( 255, 255, 255, 0 ) ;
    /**
     * イメージ出力時の背景色(薄いグレー)。
     */
    private static final Color	BOARD_COLOR = new Color( 127, 127, 127, 0 ) ;

    /**
     * ネットワークモードが他の端末と接続していないモード。
     * 他の端末と接続していない場合このモードになる。
     */
    public static final int	NET_MODE_STANDALONE = 0 ;
    /**
     * ネットワークモードがサーバーのモード。
     */
    public static final int	NET_MODE_SERVER = 1 ;
    /**
     * ネットワークモードがクライアントのモード。
     */
    public static final int	NET_MODE_CLIENT = 2 ;
    /**
     * ネットワークモードが観戦モード。
     */
    public static final int	NET_MODE_SPECTATOR = 3 ;

    /** マップ又はシナリオファイルに対応したドキュメントデータ。 */
    private TRJMapDocument mapDocument ;
    /** マップ上のフェリールートのリスト。 */
    private List ferryList ;
    /** 都市名とその位置のリスト。 */
    private Map cityMap ;
    /**
     *  事業カウンターのマネージャーオブジェクト。
     *  事業カウンターのリスト及びカウンターが乗っているマップ、そして事業カウンター関連のイベントのリスト
     *  の情報を保持する。
     */
    private TRJBusinessManager	businessManager ;
    /** 列車名とその内容のリスト。 */
    private LinkedHashMap	trainList ;
    /** 線路データのマネージャーオブジェクト。 */
    private TRJRailManager railManager ;
    /** コマンドのマネージャー。 */
    private TRJCommandManager commandManager ;
    /** イベントカウンターのマネージャー。 */
    private TRJEventManager	eventManager ;
    /** 勝利条件のマネージャー。 */
    private TRJVictoryConditionManager	vcManager ;
    /** 汎用メッセージリスト。 */
    private List	messageList = new ArrayList() ;
    
    /**
     * ＡＩオブジェクトのリスト。
     * {@link #getAI}でＡＩオブジェクトが取得できる。
     */
    private Map	aiMap = new HashMap() ;
    
    /** 大都市都市名とそれに含まれる単位地形の座標リストのマップ。 */
    private Map	magerCityLocMap ;
    /** 都市名と都市名ラベルのリストのマップを保持する。 */
    private Map	cityLocMap ;

    /** マップの情報。 */
    private TRJMapInfo mapInfo ;

    /** 人物リスト。 */
    private List	personList ;

    /** レベリングステージを管理するステージマネージャー。 */
    private TRJStageManager	stageManager ;
    
    /** 路線案内。全体のゲームに対するもの。 */
    private String trainGuide ;
    /** 読みをかなにするフラグ。 */
    private boolean	isKanaDisp ;

    /** ゲームのナンバー。 */
    private int	gameNumber ;
    
    /** 人間プレイヤーのデフォルトの難易度。 */
    private int defaultHumanDfc = 1 ;
    /** ＣＰＵプレイヤーのデフォルトの難易度。 */
    private int defaultAiDfc = 0 ;
    
    /**
     * ネットワークのモード。
     * スタンドアロンの時は0、サーバーの時は1、クライアントの時は2、
     * 観戦モードのときは3。
     * @see #NET_MODE_STANDALONE
     * @see #NET_MODE_SERVER
     * @see #NET_MODE_CLIENT
     * @see #NET_MODE_SPECTATOR
     */
    private int	netMode = NET_MODE_STANDALONE ;
    
    /** 世界（マップの内部データ）の変更状況のリスト。 */
    private List	changeDataList = new ArrayList() ;
    
    /** 賞リスト。 */
    private List	prizeList ;
    /** ランク。 */
    private int	rank = -1 ;
    
    /** ヒントの座標と得点のマップ。 */
    private Map	hintMap ;
	
    /** リプレイモードで表示している世界の変更状況のインデックス。 */
    private int	replayIx = 0 ;
    /** リプレイモードかどうかのフラグ。 */
    private boolean	inReplay = false ;
    
    /** サーバー側での同一ＩＰからの複数クライアント参加フラグ。 */
    private boolean	serverDuplicateJoin = true ;
    /** クライアント側での同一ＩＰからの複数クライアント参加フラグ。 */
    private boolean	clientDuplicateJoin = false ;
    
    /** ターン開始時に想定したメッセージログの事業カウンターリスト。 */
    private List	stackMsgList = new ArrayList() ;
    /** ターン開始時に想定したメッセージログの事業カウンターリスト(リプレイ用)。 */
    private List	msgLogBizStack = new ArrayList() ;
    
    /** キャンペーンデータ。 */
    private TRJCampaignData	cmpData ;
    
    /** １ターンあたりの建設コストの上限。 */
    private int	maxConstCost = 50 ;
    /** 破産ライン。 */
    private int	bankrupt = -500 ;

    /**
     * コンストラクタ。
     * @param main メインオブジェクト。
     */
    public TRJGameData( TRJMain main ) {
	// Fields without an initial value stay null until loadGameData or their setters run, which is
	// why clear and clearData check the managers and maps for null before clearing them.
	super( main ) ;
    }

    /**
     * 汎用のクリア関数。
     * マップ保持用のデータのクリアからデータのクリアまで行う。
     * 基本的にゲームのメモリーを解放するコードを実装する。
     */
    public void clear() {
	// The base state is reset first, then each map and manager owned here; a manager is only
	// cleared if it has been set, since a new object holds null until a game is loaded.
	super.clear() ;
	setMapDocument( null ) ;
	if ( getFerryList() != null ) { getFerryList().clear() ; }
	if ( getCityMap() != null ) { getCityMap().clear() ; }
	if ( getBusinessManager() != null ) { getBusinessManager().clear() ; }
	if ( getRailManager() != null ) { getRailManager().clear() ; }
	if ( getCommandManager() != null ) { getCommandManager().clear() ; }
	if ( getEventManager() != null ) { getEventManager().clear() ; }
	// The change log and the replay counter stack are created with the object, so they can be
	// cleared without a null check.
	getChangeDataList().clear() ;
	getMsgLogBizStack().clear() ;
	// Step, message id and replay index go back to their setup values; the msgid restart matters
	// because saveGameData() compares it with the document's msgid to decide whether the cached
	// document is still current.
	setStep( STEP_SETUP ) ;
	setMsgid( 0 ) ;
	setReplayIx( 0 ) ;
	setInReplay( false ) ;
	// Unlike clearData, clear also drops the campaign data, so a campaign does not survive a full
	// clear.
	setCmpData( null ) ;
	// Only a request to the JVM after the references above are dropped; it may do nothing.
	System.gc() ;
    }

    /**
     * プレイヤーのデータくらいまでのクリアを行う。
     * 基本的に地図が変わった場合の保持データのクリアを想定している。
     */
    public void clearData() {
	// The map size falls back to a CGFSize of 40 and 30 until a new map document sets the real
	// size.
	setMapSize( new CGFSize( 40, 30 ) ) ;
	setBoardImage( null ) ;
	// Unlike clear, this also empties the terrain maps, the player list and map and the color
	// list, all of which belong to the map being replaced.
	getTerrainMap().clear() ;
	getBorderTerrainMap().clear() ;
	getPlayerList().clear() ;
	getPlayerMap().clear() ;
	getColorList().clear() ;
	setMapDocument( null ) ;
	if ( getFerryList() != null ) { getFerryList().clear() ; }
	if ( getCityMap() != null ) { getCityMap().clear() ; }
	if ( getBusinessManager() != null ) { getBusinessManager().clear() ; }
	if ( getRailManager() != null ) { getRailManager().clear() ; }
	if ( getCommandManager() != null ) { getCommandManager().clear() ; }
	if ( getEventManager() != null ) { getEventManager().clear() ; }
	getChangeDataList().clear() ;
	getMsgLogBizStack().clear() ;
	
	// Labels held by each layer and by the main frame are dropped so names from the previous map
	// are not drawn on the next one.
	clearAllLabelList() ;
	// Campaign data is not touched here, unlike in clear, so the current campaign stays set across
	// a map change.
	setStep( STEP_SETUP ) ;
	setMsgid( 0 ) ;
	setReplayIx( 0 ) ;
	setInReplay( false ) ;
	System.gc() ;
    }

    /**
     * シナリオファイル名からゲームデータをロードする。
     */
    public void	loadGameData( String path )
	throws Exception {
	// Parsing errors and IO errors are thrown to the caller before any field of this object has
	// been changed.
	Document doc = CGFXMLUtil.loadXML( path ) ;
	loadGameData( doc ) ;
    }
    
    /**
     * シナリオファイルが格納されたＸＭＬのドキュメントオブジェクトからゲームデータをロードする。
     */
    public void	loadGameData( Document doc ) {
	// The factory builds the map document and the cast requires it to be a TRJMapDocument; any
	// other type throws ClassCastException here, again before any field is set.
	TRJMapDocument mapDocument = (TRJMapDocument) getMain().getFactory().createMapDocument( doc ) ;
	
	// Fields are set in dependency order: the map document first, since every later step reads
	// from it.
	setMapDocument( mapDocument ) ;
	TRJMapInfo mapInfo = new TRJMapInfo( getMain(), mapDocument ) ;
	setMapInfo( mapInfo ) ;
	// Step, network mode and msgid are restored from the document, so a loaded save resumes in the
	// same game step and its msgid matches the document for the cached-save check in
	// saveGameData().
	setGameNumber( mapDocument.getGameNumber() ) ;

	setStep( mapDocument.getStep() ) ;
	setNetMode( mapDocument.getNetMode() ) ;
	setMsgid( mapDocument.getMsgid() ) ;
	
	setEnableAreaList( mapDocument.getEnableAreaList() ) ;
	setMapSize( mapDocument.getMapSize() ) ;
		
	// The maximum player count is optional and only parsed when present; "".equals(null) is false,
	// so a null value reaches the null test without an exception, while a non-numeric value throws
	// NumberFormatException.
	if ( !"".equals( mapDocument.getMaxPlayer() ) &&
			mapDocument.getMaxPlayer() != null ) {
	    setMaxPlayer( Integer.parseInt( mapDocument.getMaxPlayer() ) ) ;
	}
	setTerrainMap( mapDocument.getTerrainMap() ) ;
	setBorderTerrainMap( mapDocument.getBorderTerrainMap() ) ;
        // The cell table has to exist before setCellSide, which takes that table from this object;
        // city, ferry and business data are read only after it.
        CGFRowColsTableDataBuilder builder = getMain().getFactory().getCellBuilder() ;
	setCellTable( mapDocument.getCellTable( builder ) ) ;
	mapDocument.setCellSide( getCellTable() ) ;
	setCityMap( mapDocument.getCityMap() ) ;
	setMagerCityLocMap( mapDocument.getMagerCityLocMap() ) ;
	setCityLocMap( mapDocument.getCityLocMap() ) ;
	setFerryList( mapDocument.getFerryList() ) ;
	setColorList( mapDocument.getColorList() ) ;
	// A new business manager is created on every load; its counter map and event map are set
	// first, then readNode and readBizTypeListNode read further nodes of the same DOM document.
	setBusinessManager( new TRJBusinessManager( getMain() ) ) ;
	getBusinessManager().setAllMap( mapDocument.getBusinessMap() ) ;
	getBusinessManager().setAllEventMap( mapDocument.getEventCounterMap() ) ;
	getBusinessManager().readNode( mapDocument.getDocument() ) ;
	getBusinessManager().readBizTypeListNode( mapDocument.getDocument() ) ;
	// Players must be in place before createAiMap, which builds one AI object for every entry of
	// this list.
	setPlayerList( mapDocument.getPlayerList() ) ;
	createAiMap() ;
	setTrainList( mapDocument.getTrainList() ) ;
	// The train guide is read directly from the guide attribute of /gamedata/trainlist by XPath.
	setTrainGuide( CGFXMLUtil.readByXPath( mapDocument.getDocument(),
		"/gamedata/trainlist/@guide" ) ) ;
	// getNinzu, set here from the document's player count, bounds most loops of this class over
	// getPlayerList, so it must not exceed the list size.
	setNinzu( mapDocument.getPlayerCount() ) ;
	
	// The rail manager reads from the map document object, while the command and event managers
	// below read the raw DOM document.
	setRailManager( new TRJRailManager( getMain() ) ) ;
	getRailManager().readNode( mapDocument ) ;
	
	// Each manager is loaded before it is installed with its setter, so the field never refers to
	// a manager that has not read its nodes.
	TRJCommandManager cmdManager = new TRJCommandManager( getMain() ) ;
	cmdManager.loadCommandNode( mapDocument.getDocument() ) ;
	setCommandManager( cmdManager ) ;
	
	TRJEventManager eventManager = new TRJEventManager( getMain() ) ;
	eventManager.loadEventNode( mapDocument.getDocument() ) ;
	setEventManager( eventManager ) ;

	// The victory condition manager needs the level read from the same document before it can be
	// constructed.
	int mcLevel = TRJVictoryConditionManager.getMcLevelFromDoc( mapDocument.getDocument() ) ;
	TRJVictoryConditionManager	vcManager = new TRJVictoryConditionManager( getMain(),
		mapDocument.getDocument(), mcLevel ) ;
	setVcManager( vcManager ) ;
	
	setPersonList( mapDocument.getPersonList() ) ;
	setStageManager( mapDocument.getStageManager() ) ;
	setPrizeList( mapDocument.getPrizeDataList() ) ;
	setRank( mapDocument.getRank() ) ;
	setHintMap( mapDocument.getHintMap() ) ;
	setCmpData( mapDocument.getCmpData() ) ;
	
	mapDocument.getNetworkData( this ) ;
	// The per-turn construction limit and the bankrupt line replace their field defaults of 50 and
	// -500 with the scenario's setup values.
	setMaxConstCost( mapDocument.getSetupConstPerTurn() ) ;
	setBankrupt( mapDocument.getSetupBankrupt() ) ;
    }
    /**
     * マップのシナリオファイルから地形のイメージを作成する。
     * @param path パスの文字列。
     * @return ＢｕｆｆｅｒｅｄＩｍａｇｅの透明な画像データ。
     */
    public static BufferedImage createMapImage( String path ) {
	// Passes a null image set on to TRJMain.init.
	return createMapImage( path, null ) ;
    }
    
    /**
     * マップのシナリオファイルから地形のイメージを作成する。
     * @param path パスの文字列。
     * @param imageSet イメージセット。
     * @return ＢｕｆｆｅｒｅｄＩｍａｇｅの透明な画像データ。
     */
    public static BufferedImage createMapImage( String path, String imageSet ) {
	Document	doc ;
	// A file that fails to load prints its stack trace and returns null instead of throwing, so
	// callers must handle a null image.
	try {
	    doc = CGFXMLUtil.loadXML( path ) ;
	}
	catch ( Exception e ) {
	    e.printStackTrace() ;
	    return null ;
	}
	
	// A separate TRJMain and game data are built here, independent of any running game, which is
	// what lets this method be static.
	TRJMain main = new TRJMain() ;
	main.init( imageSet ) ;
	TRJGameData gameData = (TRJGameData) main.getFactory().createGameData() ;
	main.setGameData( gameData ) ;
	
	// Only terrain-related data is loaded: enabled areas, size, terrain and border maps, ferries
	// and the cell table; players, businesses and all managers stay unset.
	TRJMapDocument mapDocument = (TRJMapDocument) main.getFactory().createMapDocument( doc ) ;
	gameData.setMapDocument( mapDocument ) ;
	gameData.setEnableAreaList( mapDocument.getEnableAreaList() ) ;
	gameData.setMapSize( mapDocument.getMapSize() ) ;
	gameData.setTerrainMap( mapDocument.getTerrainMap() ) ;
	gameData.setBorderTerrainMap( mapDocument.getBorderTerrainMap() ) ;
	gameData.setFerryList( mapDocument.getFerryList() ) ;
        CGFRowColsTableDataBuilder builder = main.getFactory().getCellBuilder() ;
	gameData.setCellTable( mapDocument.getCellTable( builder ) ) ;
	mapDocument.setCellSide( gameData.getCellTable() ) ;

	// The result copies the board image's width, height and type, so getBoardImage must return an
	// image once the setters above have run.
	BufferedImage	image = new BufferedImage( gameData.getBoardImage().getWidth(),
		gameData.getBoardImage().getHeight(), gameData.getBoardImage().getType() ) ;
	Graphics2D	gc = gameData.getBoardImage().createGraphics() ;
	
	// Both colors are the class constants, each with an alpha of 0.
	gc.setBackground( CLEAR_COLOR ) ;
	gc.setColor( BOARD_COLOR ) ;
	gc.fillRect( 0, 0, gameData.getBoardImage().getWidth(),
		gameData.getBoardImage().getHeight() ) ;

	// Each layer is visited but only the one named terrainLayer is used: it builds its image and
	// paints it into the result image.
	Iterator ite = gameData.getLayerList().values().iterator() ;
	while ( ite.hasNext() ) {
	    CGFLayer	layer = (CGFLayer) ite.next() ;
	    if ( "terrainLayer".equals( layer.getLayerName() ) == false ) {
		continue ;
	    }
	    layer.createImage() ;
	    layer.paint( image ) ;
	}
	
	return image ;
    }
    
    /**
     * ＡＩオブジェクトのＭＡＰを生成する。
     */
    public void createAiMap() {
	// Clearing first drops AI objects of players no longer in the list, so a rerun after reloading
	// keeps no stale entries.
	aiMap.clear() ;
	Iterator ite = getPlayerList().iterator() ;
	while ( ite.hasNext() ) {
	    TRJPlayer	player = (TRJPlayer) ite.next() ;
	    TRJAI	ai ;
	    // A player's own character is used only when the AI document knows it; a null or unknown
	    // character falls back to createDefaultCharaNo, which gives "001" for every player.
	    if ( player.getChara() != null && getMain().getAiDocument().getCharaMap().get(
		    player.getChara() ) != null ) {
		ai = new TRJAICharacter( getMain(), player.getChara() ) ;
	    }
	    else {
		ai = new TRJAICharacter( getMain(), createDefaultCharaNo( player.getNo() ) ) ;
	    }
	    // Entries are created for every player, human or AI; getAI still checks isAI before
	    // handing one out.
	    aiMap.put( player.getNo(), ai ) ;
	}
    }
    
    /**
     * メインオブジェクトを取得する。
     */
    public TRJMain getMain() {
	// Narrows the base class's main object; the cast requires this object to have been created
	// with a TRJMain.
	return (TRJMain) super.getMain() ;
    }
    
    /**
     * レイヤーオブジェクトのリストを生成する。
     * @see telroro.trj.mode.TRJDisplayMode#updateLayers()
     */
    public void	buildLayers() {
	// A LinkedHashMap keeps insertion order, so the order below is the iteration order later used
	// by clearLayers, clearAllLabelList and createMapImage; each layer is keyed by its own layer
	// name.
	setLayerList( new LinkedHashMap() ) ;
	List areaList = getEnableAreaList() ;
	
	CGFLayer layer ;
	// The map layers (terrain, rail, construction, city name, business, cost) receive the enabled
	// area list; cursor, train, info board, player info, event list and dialog layers get only the
	// board size.
	layer = new TRJTerrainLayer( getMain(), getBoardImageSize(), areaList ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new TRJRailLayer( getMain(), getBoardImageSize(), areaList ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new TRJConstructionLayer( getMain(), getBoardImageSize(), areaList ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new TRJCityNameLayer( getMain(), getBoardImageSize(), areaList ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new TRJBusinessLayer( getMain(), getBoardImageSize(), areaList ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new TRJCursolLayer( getMain(), getBoardImageSize() ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new TRJTrainLayer( getMain(), getBoardImageSize() ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new TRJCostLayer( getMain(), getBoardImageSize(), areaList ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new CGFInfoBoardLayer( getMain(), getBoardImageSize() ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new TRJPlayerInfoLayer( getMain(), getBoardImageSize() ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new TRJEventListLayer( getMain(), getBoardImageSize() ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
	layer = new CGFDialogLayer( getMain(), getBoardImageSize() ) ;
	getLayerList().put( layer.getLayerName(), layer ) ;
    }
    
    /**
     * すべてのレイヤーの保持イメージをクリアする。  
     */
    public void	clearLayers() {
	// Calls clearAll on each layer built by buildLayers.
	Iterator ite = getLayerList().values().iterator() ;
	while ( ite.hasNext() ) {
	    CGFLayer	layer = (CGFLayer) ite.next() ;
	    layer.clearAll() ;
	}
    }

    /**
     * マップドキュメントからデフォルトの地形オブジェクトを作成する。
     */
    public void createDefaultTerrain() {
	// With no map document the default terrain is set to null rather than left as it was.
	TRJTerrain	terrain = null ;
	TRJMapDocument	mapDocument = getMapDocument() ;
	if ( mapDocument != null ) {
	    terrain = (TRJTerrain) mapDocument.getDefaultTerrain(
		    getTerrainMap() ) ;
	}
	setDefaultTerrain( terrain ) ;
    }
           
    /**
     * マップ表示モードに設定する。
     */
    public void	setDisplayMode() {
	// Needs buildModes to have run, as the mode is looked up by the name DisplayMode; layers are
	// updated before the repaint so the board shows the new mode's state.
	TRJDisplayMode	displayMode = (TRJDisplayMode) getModeList().get( "DisplayMode" ) ;
	setCurrentMode( displayMode ) ;
	displayMode.updateLayers() ;
	repaintBoard() ;
    }
    
     /**
     * ゲームモードのリストを生成する。
     */
    public void buildModes() {
	// Each mode is keyed by its own getModeName; other methods fetch them with fixed names such as
	// DisplayMode, DialogMode, ReplayMode and ImageMode, which must match those names.
	LinkedHashMap modeList = new LinkedHashMap() ;
	CGFMode mode ;
	mode = new TRJDisplayMode( getMain() ) ;
	modeList.put( mode.getModeName(), mode ) ;
	mode = new TRJDialogMode( getMain() ) ;
	modeList.put( mode.getModeName(), mode ) ;
	mode = new TRJConstructionMode( getMain() ) ;
	modeList.put( mode.getModeName(), mode ) ;
	mode = new TRJMovementMode( getMain() ) ;
	modeList.put( mode.getModeName(), mode ) ;
	mode = new TRJImageSaveMode( getMain() ) ;
	modeList.put( mode.getModeName(), mode ) ;
	mode = new TRJRouteMode( getMain() ) ;
	modeList.put( mode.getModeName(), mode ) ;
	mode = new TRJReplayMode( getMain() ) ;
	modeList.put( mode.getModeName(), mode ) ;
	
	setModeList( modeList ) ;
    }

    /**
     * マップドキュメントを取得する。
     */
    public TRJMapDocument getMapDocument() {
	return mapDocument ;
    }
    /**
     * マップドキュメントを設定する。
     */
    public void setMapDocument( TRJMapDocument l ) {
	mapDocument = l ;
    }
    
    /**
     * フェリーのリストを取得する。
     */
    public List getFerryList() {
	return ferryList;
    }

    /**
     * フェリーのリストを設定する。
     */
    public void setFerryList(List ferryList) {
	this.ferryList = ferryList;
    }
    
    /**
     * 都市名のマップを取得する。
     */
    public Map getCityMap() {
	return cityMap ;
    }

    /**
     * 都市名のマップを設定する。
     */
    public void setCityMap( Map map ) {
	cityMap = map ;
    }

    /**
     * 事業マネージャーを取得する。
     */
    public TRJBusinessManager getBusinessManager() {
	return businessManager ;
    }
    /**
     * 事業マネージャーを設定する。
     */
    public void setBusinessManager( TRJBusinessManager l ) {
	businessManager = l ;
    }
    
    /** シナリオファイルとしてシステムにＳＡＶＥする */
    public void	saveGameData( String path ) throws Exception {
	TRJMapDocument	mapDocument = getMapDocument() ;
	
	// During replay only the entries already replayed, indices 0 to replayIx minus 1, are written;
	// with 10 entries and replayIx 4, entries 0 to 3 are saved.
	if ( isInReplay() ) {
	    // リプレイ中はリプレイ中の地図として保存
	    mapDocument.clearChangeData() ;
	    // A full copy is taken first so the live log can be restored after the shortened one has
	    // been written.
	    List changeDataList = new ArrayList( getChangeDataList() ) ;
	    List newChangeDataList = new ArrayList( changeDataList.subList( 0, getReplayIx() ) ) ;
	    getChangeDataList().clear() ;
	    getChangeDataList().addAll( newChangeDataList ) ;
	    try {
		// Runs while getChangeDataList holds only the replayed prefix.
		mapDocument.saveGameData( path ) ;
	    }
	    finally {
		// The full log is put back in finally, so even a failing save leaves the in-memory log
		// complete.
		getChangeDataList().clear() ;
		getChangeDataList().addAll( changeDataList ) ;
	    }
	}
	else {
	    // Outside replay the map document writes the whole current state.
	    mapDocument.saveGameData( path ) ;
	}
    }
    
    
    /**
     * XMLドキュメントオブジェクトにシナリオファイルのデータを保存する。
     */
    public Document	saveGameData() throws Exception {
	TRJMapDocument	mapDocument = getMapDocument() ;
	
	// The cached DOM document is returned unchanged when nothing has happened since it was read or
	// written, that is when the current msgid equals the document's msgid.
	if ( mapDocument != null && mapDocument.getDocument() != null ) {
	    if ( getMsgid() == mapDocument.getMsgid() ) {
		return mapDocument.getDocument() ;
	    }
	    else if ( isInReplay() ) {
		// In replay the stored document is updated by mapDocument.setStep() and returned, instead
		// of being rebuilt.
		mapDocument.setStep() ;
		return mapDocument.getDocument() ;
	    }
	}
	
	// Otherwise the map document builds a new Document from the current state.
	return mapDocument.saveGameData() ;
    }
    
    /**
     * 列車のリストを取得する。
     */
    public LinkedHashMap getTrainList() {
        return trainList ;
    }
    /**
     * 列車のリストを設定する。
     */
    public void setTrainList( LinkedHashMap l ) {
        trainList = l ;
    }

    /**
     * すべてのプレイヤーのコネクション数の中で最大のものを取得する。
     */
    public int	getMaxConnection() {
	// Starts at 0, so with no players, or all connection counts at 0 or below, the result is 0;
	// only the first getNinzu players are checked.
	int	result = 0 ;
	for ( int i = 0 ; i < getNinzu() ; i++ ) {
	    TRJPlayer	player = (TRJPlayer) getPlayerList().get( i ) ;
	    if ( result < player.getConnection() ) {
		result = player.getConnection() ;
	    }
	}
	return result ;
    }
    
    /**
     * 線路新設の初期コストを計算する。
     * 都市→線路接続→フェリーの順番でみて、どの利用が優先されるか決める。
     * @param player プレイヤーオブジェクト。
     * @param loc 始点の座標。
     * @return 路線新設コストを返す。新設できない場合は-1。
     */
    public int calcInitialConstCost( CGFPlayer player, CGFLocation loc ) {
	// Checks run in priority order: a major-city cell or a cell already on the player's rail costs
	// 0, else the cheapest usable ferry's cost, else -1; a port with usable ferries costing 3 and
	// 5 returns 3.
	if ( inMagerCity( loc ) ) { return 0 ; }
	if ( getRailManager().isConnectRail( player.getNo(), loc ) ) {
	    return 0 ;
	}
	// When containsNoFerry is true, ferries are not considered at all and the result is -1 unless
	// a zero-cost case applied.
	if ( getEventManager().containsNoFerry() == false ) {
	    TRJFerry	minCostFerry = getConnectFerry( player.getNo(), loc ) ;
	    if ( minCostFerry != null ) {
		return minCostFerry.getCost() ;
	    }
	}
	return -1 ;
    }

    /**
     * 線路新設の初期ルートを取得する。
     * @param player プレイヤーオブジェクト。
     * @param loc 線路新設の座標。
     */
    public TRJRoute	initialConstFerryRoute( CGFPlayer player, CGFLocation loc ) {
	// Mirrors calcInitialConstCost: the same zero-cost cases return null because no ferry leg is
	// needed there.
	if ( inMagerCity( loc ) ) { return null ; }
	if ( getRailManager().isConnectRail( player.getNo(), loc ) ) {
	    return null ;
	}
	if ( getEventManager().containsNoFerry() == false ) {
	    TRJFerry	minCostFerry = getConnectFerry( player.getNo(), loc ) ;
	    if ( minCostFerry != null ) {
		// The route runs from the port on the other side of the chosen ferry to loc: if loc is
		// port 1 the route starts at port 2, otherwise at port 1.
		CGFLocation	portLoc = minCostFerry.getPortLoc1() ;
		if ( loc.equals( portLoc ) ) {
		    portLoc = minCostFerry.getPortLoc2() ;
		}
		return new TRJRoute( portLoc, loc, 0, 0, null ) ;
	    }
	}
	return null ;
    }
    
    /**
     * 与えられたプレイヤーNOの選手にとって、接続コストの低いフェリーを
     * 選択する。
     * 対岸が線路に接続しているか大都市のフェリーのみを対象とする。
     */
    private TRJFerry	getConnectFerry( String pno, CGFLocation loc ) {
	// Candidates are the ferries with a port at loc; each is kept only when its opposite port is
	// on the player's rail or is a major-city cell.
	List ferryList = getFerryListAtLocation( loc ) ;
	TRJFerry	minCostFerry = null ;
	Iterator ite = ferryList.iterator() ;
	while ( ite.hasNext() ) {
	    TRJFerry ferry = (TRJFerry) ite.next() ;
	    CGFLocation	portLoc ;
	    // portLoc becomes the ferry port opposite loc.
	    if ( ferry.getPortLoc1().equals( loc ) ) {
		portLoc = ferry.getPortLoc2() ;
	    }
	    else if ( ferry.getPortLoc2().equals( loc ) ) {
		portLoc = ferry.getPortLoc1() ;
	    }
	    else {
		continue ;
	    }
	    // The cell at the far port is cast and read without a null check, so ferry ports are
	    // expected to lie inside the cell table.
	    TRJCell cell = (TRJCell) getCell( portLoc ) ;
	    if ( getRailManager().isConnectRail( pno, portLoc ) == false &&
		    "1".equals( cell.getMagerCity() ) == false ) {
		continue ;
	    }
	    // Only a strictly lower cost replaces the current choice, so ties keep the first ferry
	    // found; usable ferries costing 4, 2, 2 yield the first one costing 2.
	    if ( minCostFerry == null ) {
		minCostFerry = ferry ;
	    }
	    else if ( minCostFerry.getCost() > ferry.getCost() ) {
		minCostFerry = ferry ;
	    }
	}
	return minCostFerry ;
    }
    
    /** 線路のマネージャを取得する */
    public TRJRailManager getRailManager() {
	return railManager ;
    }
    /** 線路のマネージャを設定する */
    public void setRailManager( TRJRailManager l ) {
	railManager = l ;
    }
    
    /**
     * 指定の座標が大都市単位地形かどうか調べる。
     * @param loc 単位地形の座標。
     * @return 大都市の場合はtrue。
     */
    public boolean inMagerCity( CGFLocation loc ) {
	// A location outside the cell table gives null and counts as not a major city; only the exact
	// value "1" marks a major-city cell.
	TRJCell cell = (TRJCell) getCellTable().getData( loc ) ;
	if ( cell == null ) { return false ; }
	if ( "1".equals( cell.getMagerCity() ) ) {
	    return true ;
	}
	return false ;
    }

    /**
     * 指定の座標に対応したフェリーを取得する。
     * @param loc 調べる座標。
     * @return 座標に対応したフェリーのリスト。
     */
    public List getFerryListAtLocation( CGFLocation loc ) {
	// Always returns a new list, empty when no ferry has a port at loc; a ferry whose two ports
	// both equal loc is added once because of the else-if.
	List	result = new ArrayList() ;
	Iterator ite = getFerryList().iterator() ;
	while ( ite.hasNext() ) {
	    TRJFerry ferry = (TRJFerry) ite.next() ;
	    if ( ferry.getPortLoc1().equals( loc ) ) {
		result.add( ferry ) ;
	    }
	    else if ( ferry.getPortLoc2().equals( loc ) ) {
		result.add( ferry ) ;
	    }
	}
	return result ;
    }
    
    /**
     * コマンドマネージャーを取得する。
     */
    public TRJCommandManager getCommandManager() {
	return commandManager ;
    }
    /**
     * コマンドマネージャーを設定する。
     */
    public void setCommandManager( TRJCommandManager eml ) {
	commandManager = eml ;
    }
    
    /**
     * 二つの単位地形とその共通の境界線上の地形で、
     * もっともコストの高いものを取得する。
     * ※目的のためにカスタマイズされたメソッドなので汎用性は低い。
     * @param rail 線路経路のオブジェクト
     * @return コストの最も高い地形。
     */
    public TRJBorderTerrain crossedBorder( TRJRail rail ) {
	return crossedBorder( rail.getFromLoc(), rail.getToLoc() ) ;
    }
    
    /**
     * 二つの単位地形とその共通の境界線上の地形で、
     * もっともコストの高いものを取得する。
     * ※目的のためにカスタマイズされたメソッドなので汎用性は低い。
     * @param from 線路経路の端の座標。
     * @param to もうひとつの座標。
     * @return コストの最も高い地形。
     */
    public TRJBorderTerrain crossedBorder( CGFLocation from, CGFLocation to ) {
	// The ends are ordered so loc1 has the smaller row, or on equal rows the smaller column,
	// making the result independent of direction; from (3,5) to (2,6) gives loc1 (2,6) and loc2
	// (3,5).
	CGFLocation loc1, loc2 ;
	if ( from.row < to.row ) {
	    loc1 = from ;
	    loc2 = to ;
	}
	else if ( to.row < from.row ) {
	    loc1 = to ;
	    loc2 = from ;
	}
	else if ( from.col < to.col ) {
	    loc1 = from ;
	    loc2 = to ;
	}
	else { // to.col <= from.col
	    loc1 = to ;
	    loc2 = from ;
	}
	
	TRJCell		cell1 = (TRJCell) getCell( loc1 ) ;
	TRJCell		cell2 = (TRJCell) getCell( loc2 ) ;
	TRJBorderTerrain	result = null ;
	
	// An end outside the cell table returns null before any side is read.
	if ( cell1 == null || cell2 == null ) {
	    return null ;
	}
	TRJCellSide	cellSideH2 = (TRJCellSide) cell2.getSideH() ;
	TRJCellSide	cellSideV2 = (TRJCellSide) cell2.getSideV() ;
	// If either cell's terrain code is "SE" the result is null, before any side is examined.
	if ( "SE".equals( cell1.getTerrain().getTerrain() ) ) {
	    return null ;
	}
	if ( "SE".equals( cell2.getTerrain().getTerrain() ) ) {
	    return null ;
	}
	
	TRJBorderTerrain border = null ;
	// Cells on one row use cell2's vertical side and cells in one column use its horizontal side;
	// that border is then filtered by type at the end of the method.
	if ( loc1.row == loc2.row ) {
	    border = getBorderTerrain( cellSideV2 ) ;
	}
	else if ( loc1.col == loc2.col ) {
	    border = getBorderTerrain( cellSideH2 ) ;
	}
	else {
	    // Diagonal move: the four cells around the shared corner are named UL, UR, DL and DR, and
	    // the border pieces meeting at that corner are collected from the sides of DL, DR and UR.
	    TRJBorderTerrain borderR = null, borderL = null,
	    borderU = null, borderD = null ;
	    TRJCell cellUL = null, cellUR = null,
	    cellDL = null, cellDR = null ;
	    // loc1 is up and left of loc2 here, so the other two cells are the one left of loc2 and
	    // the one above loc2.
	    if ( loc1.col < loc2.col ) {
		CGFLocation locL = new CGFLocation( loc2.row, loc2.col - 1 ) ;
		CGFLocation locU = new CGFLocation( loc2.row - 1, loc2.col ) ;
		cellUL = cell1 ;
		cellDR = cell2 ;
		cellDL = (TRJCell) getCell( locL ) ;
		cellUR = (TRJCell) getCell( locU ) ;
		if ( cellDL != null ) {
		    borderL = getBorderTerrain( cellDL.getSideH() ) ;
		}
		if ( cellDR != null ) {
		    borderR = getBorderTerrain( cellDR.getSideH() ) ;
		}
		if ( cellUR != null ) {
		    borderU = getBorderTerrain( cellUR.getSideV() ) ;
		}
		if ( cellDR != null ) {
		    borderD = getBorderTerrain( cellDR.getSideV() ) ;
		}
		// When the cell above loc2 has terrain "LK" or "SE", only borders D and L are compared and
		// the costlier is returned; D cost 2 and L cost 3 returns L.
		if ( ( borderD != null || borderL != null ) &&
			cellUR != null && ( "LK".equals( cellUR.getTerrain().getTerrain() ) ||
			"SE".equals( cellUR.getTerrain().getTerrain() ) ) ) {
		    // The cost starts at -1 so any present border beats it; with equal costs D stays
		    // chosen because the comparison is strict.
		    int cost1 = -1 ;
		    if ( borderD != null ) { result = borderD ; cost1 = borderD.getCost() ; }
		    if ( borderL != null && cost1 < borderL.getCost() ) {
			result = borderL ; cost1 = borderL.getCost() ;
		    }
		    return result ;
		} else if ( ( borderU != null || borderR != null  ) &&
			cellDL != null && ( "LK".equals( cellDL.getTerrain().getTerrain() ) ||
			"SE".equals( cellDL.getTerrain().getTerrain() ) ) ) {
		    // Symmetric case: when the cell left of loc2 has terrain "LK" or "SE", only borders U
		    // and R are compared.
		    int cost2 = -1 ;
		    if ( borderU != null ) { result = borderU ; cost2 = borderU.getCost() ; }
		    if ( borderR != null && cost2 < borderR.getCost() ) {
			result = borderR ; cost2 = borderR.getCost() ;
		    }
		    return result ;
		}
		else if ( ( borderD != null || borderL != null ) &&
			( borderU != null || borderR != null ) ) {
		    // Otherwise the costliest of D and L and the costliest of U and R are found and the
		    // lower of those two is returned; D 2, L 5, U 3, R 4 gives 5 against 4, so R is
		    // returned, and a tie also returns the second pair's border.
		    TRJBorderTerrain result1 = null, result2 = null ;
		    int cost1 = -1, cost2 = -1 ;
		    if ( borderD != null ) { result1 = borderD ; cost1 = borderD.getCost() ; }
		    if ( borderL != null && cost1 < borderL.getCost() ) {
			result1 = borderL ; cost1 = borderL.getCost() ;
		    }
		    if ( borderU != null ) { result2 = borderU ; cost2 = borderU.getCost() ; }
		    if ( borderR != null && cost2 < borderR.getCost() ) {
			result2 = borderR ; cost2 = borderR.getCost() ;
		    }
		    if ( cost1 < cost2 ) {
			return result1 ;
		    }
		    else {
			return result2 ;
		    }
		}
		else {
		    // No border on either pair means nothing is crossed at the corner.
		    return null ;
		}
	    }
	    else { // loc1.col > loc2.col
		// loc1 is up and right of loc2 here, so the other two cells are the one right of loc2 and
		// the one above loc2.
		CGFLocation locR = new CGFLocation( loc2.row, loc2.col + 1 ) ;
		CGFLocation locU = new CGFLocation( loc2.row - 1, loc2.col ) ;
		cellUR = cell1 ;
		cellDL = cell2 ;
		cellDR = (TRJCell) getCell( locR ) ;
		cellUL = (TRJCell) getCell( locU ) ;
		if ( cellDL != null ) {
		    borderL = getBorderTerrain( cellDL.getSideH() ) ;
		}
		if ( cellDR != null ) {
		    borderR = getBorderTerrain( cellDR.getSideH() ) ;
		}
		if ( cellUR != null ) {
		    borderU = getBorderTerrain( cellUR.getSideV() ) ;
		}
		if ( cellDR != null ) {
		    borderD = getBorderTerrain( cellDR.getSideV() ) ;
		}
		// The test cell is now the one right of loc2 and the pair compared is U and L; when the
		// cell above loc2 is "LK" or "SE", D and R are compared instead.
		if ( ( borderU != null || borderL != null ) &&
			cellDR != null && ( "LK".equals( cellDR.getTerrain().getTerrain() ) ||
			"SE".equals( cellDR.getTerrain().getTerrain() ) ) ) {
		    int cost1 = -1 ;
		    if ( borderU != null ) { result = borderU ; cost1 = borderU.getCost() ; }
		    if ( borderL != null && cost1 < borderL.getCost() ) {
			result = borderL ; cost1 = borderL.getCost() ;
		    }
		    return result ;
		}
		else if ( ( borderD != null || borderR != null ) &&
			cellUL != null && ( "LK".equals( cellUL.getTerrain().getTerrain() ) ||
			"SE".equals( cellUL.getTerrain().getTerrain() ) ) ) {
		    int cost2 = -1 ;
		    if ( borderD != null ) { result = borderD ; cost2 = borderD.getCost() ; }
		    if ( borderR != null && cost2 < borderR.getCost() ) {
			result = borderR ; cost2 = borderR.getCost() ;
		    }
		    return result ;
		}
		else if ( ( borderU != null || borderL != null ) &&
			( borderD != null || borderR != null ) ) {
		    // Same rule as the other diagonal, the lower of the two pair maxima, with U and L as
		    // the first pair and D and R as the second.
		    TRJBorderTerrain result1 = null, result2 = null ;
		    int cost1 = -1, cost2 = -1 ;
		    if ( borderU != null ) { result1 = borderU ; cost1 = borderU.getCost() ; }
		    if ( borderL != null && cost1 < borderL.getCost() ) {
			result1 = borderL ; cost1 = borderL.getCost() ;
		    }
		    if ( borderD != null ) { result2 = borderD ; cost2 = borderD.getCost() ; }
		    if ( borderR != null && cost2 < borderR.getCost() ) {
			result2 = borderR ; cost2 = borderR.getCost() ;
		    }
		    if ( cost1 < cost2 ) {
			return result1 ;
		    }
		    else {
			return result2 ;
		    }
		}
		else {
		    return null ;
		}
	    }
	}
	// Only orthogonal moves reach this filter, since the diagonal branches have returned: type
	// "CS" is returned as is, "RV" is dropped when either cell has terrain "LK", and any other
	// type gives null.
	if ( border == null ) {
	    return null ;
	}
	else if ( "CS".equals( border.getBtype() ) ) {
	    return border ;
	}
	else if ( "RV".equals( border.getBtype() ) ) {
	    if ( "LK".equals( cell1.getTerrain().getTerrain() ) ) {
		return null ;
	    }
	    else if ( "LK".equals( cell2.getTerrain().getTerrain() ) ) {
		return null ;
	    }
	    else {
		return border ;
	    }
	}
	else {
	    return null ;
	}
    }
    
    /**
     * セルサイドから地形を取得するメソッド。
     * @param side 単位地形の辺オブジェクト。
     * @return 対応する地形オブジェクトを取得する。
     */
    private TRJBorderTerrain getBorderTerrain( CGFCellSide side ) {
	// A missing side gives null instead of an exception, which the diagonal branches rely on for
	// cells near the map edge.
	if ( side == null ) { return null ; }
	return (TRJBorderTerrain) side.getBorderTerrain() ;
    }

    /**
     * Null until loadGameData installs a manager; clear and clearData check for that.
     */
    public TRJEventManager getEventManager() {
	return eventManager;
    }

    public void setEventManager(TRJEventManager emd) {
	this.eventManager = emd;
    }

    /** 勝利条件のマネージャーを保持する */
    public void setVcManager( TRJVictoryConditionManager l_vcManager ) {
	vcManager = l_vcManager  ;
    }
    /**
     * Set by loadGameData and by startCampaign from the scenario document.
     */
    public TRJVictoryConditionManager getVcManager() {
	return vcManager ;
    }

    //////////////////////////////////////////////////////////////////
    // シナリオ系のダイアログを表示するメソッド
    //////////////////////////////////////////////////////////////////

    /**
     * メッセージをダイアログに表示する。
     * @param msgList 表示するメッセージ。
     * @param handler Runnableインターフェイスを実装したオブジェクト。 
     */
    public void	displayMessageList( List msgList, Runnable handler ) {
	// The timeout comes from getMessageWaitTime, which uses the AI-only setting when no local user
	// is playing.
	displayMessageList( msgList, handler, getMessageWaitTime() ) ;
    }
    
    /**
     * Uses the same default wait and passes closeEnable through.
     */
    public void	displayMessageList( List msgList, Runnable handler, boolean closeEnable ) {
	displayMessageList( msgList, handler, getMessageWaitTime(), closeEnable ) ;
    }

    /**
     * メッセージをダイアログに表示する。
     * @param msgList 表示するメッセージ。
     * @param handler Runnableインターフェイスを実装したオブジェクト。 
     * @param timeout mili秒単位での自動クローズ時間。
     */
    public void	displayMessageList( List msgList, Runnable handler, int timeout ) {
	// closeEnable defaults to true, so the user may close the dialog.
	displayMessageList( msgList, handler, timeout, true ) ;
    }
    
    /**
     * メッセージをダイアログに表示する。
     * @param msgList 表示するメッセージ。
     * @param handler Runnableインターフェイスを実装したオブジェクト。 
     * @param timeout mili秒単位での自動クローズ時間。
     * @param closeEnable ユーザが閉じられるかどうか。
     */
    public void	displayMessageList( List msgList, Runnable handler, int timeout, boolean closeEnable ) {
	// Requires buildModes: DialogMode and its action keyed "message" are fetched by name and cast,
	// and timeout and close flag are set on the action before the dialog opens.
	CGFDialogMode mode = (CGFDialogMode) getModeList().get( "DialogMode" ) ;
	TRJMessageDialogAction action = (TRJMessageDialogAction) mode.getActionMap().get(
		"message" ) ;
	action.setTimeout( timeout ) ;
	action.setCloseEnable( closeEnable ) ;

	// The shared message list is refilled in place, so the dialog reading getMessageList sees the
	// new messages.
	getMessageList().clear() ;
	getMessageList().addAll( msgList ) ;
	displayDialog( "message", handler ) ;
	// Mouse input on the dialog mode is switched on only when the user may close the dialog;
	// otherwise it is left as it was.
	if ( closeEnable ) {
	    mode.setMouseEnable( true ) ;
	}
    }

    /**
     * メッセージ表示用のリストを取得する。
     * メッセージを表示するダイアログは、リスト
     * 内のデータを描画します。
     */
    public List getMessageList() {
	return messageList ;
    }
    
    /**
     * ダイアログを閉じる。
     * ダイアログモードが設定されていなければ何もしない。
     * モードもメニューモードからデフォルトモードに戻す。
    */
    public synchronized void	closeDialog() {
	// Synchronized on this object together with closeDialog(String); with no DialogMode
	// registered, for example before buildModes, it returns at once.
	CGFDialogMode mode =
		(CGFDialogMode) getModeList().get(
			"DialogMode" ) ;
	if ( mode == null ) { return ; }
	// Dialog and menu are closed before the mode changes, and changeDefaultMode below chooses
	// ReplayMode during replay.
	mode.closeDialog() ;
	mode.closeMenu() ; 
	changeDefaultMode() ;
    }
    
    /**
     * デフォルトモードに戻すメソッド。
     * リプレイ中はリプレイモードに戻す。 
     */
    public void changeDefaultMode() {
	// During replay the default is ReplayMode; otherwise the base class picks the default mode.
	if ( isInReplay() ) {
	    changeCurrentMode( "ReplayMode" ) ;
	}
	else {
	    super.changeDefaultMode() ;
	}
    }
    
    /**
     * 指定の名前のダイアログを閉じる。
     * 現在開いているダイアログの名前と同じ場合だけ閉じる。
     * @param dialogName 閉じるダイアログの名前。
    */
    public synchronized void	closeDialog( String dialogName ) {
	CGFDialogMode mode =
		(CGFDialogMode) getModeList().get(
			"DialogMode" ) ;
	if ( mode == null ) { return ; }
	// Closes only when the given name equals the open dialog's name; a null dialogName throws
	// NullPointerException.
	if ( dialogName.equals( mode.getDialogName() ) ) {
	    closeDialog() ;
	}
    }

    ////////////////////////////////////////////////////////////////////////
    //// Functions for AI
    ////////////////////////////////////////////////////////////////////////

    /**
     * ＣＰＵの動きをするプレイヤーかどうか。
     * @param pno プレイヤーＮＯ。
     */
    public boolean isAI( String pno ) {
	// Unknown player numbers count as not AI; a player is AI only when getAi() returns exactly
	// "1".
	CGFPlayer	player = getPlayer( pno ) ;
	if ( player == null ) { return false ; }
	return "1".equals( player.getAi() ) ;
    }
    
    /**
     * ＣＰＵの動きをするプレイヤーオブジェクトを返す。
     * @param pno プレイヤーＮＯ。
     */
    public TRJAI getAI( String pno ) {
	// AI players missing from aiMap get an AI object built on demand with the default character
	// number and stored; non-AI players get null.
	if ( isAI( pno ) ) {
	    TRJAI ai = (TRJAI) aiMap.get( pno ) ;
	    if ( ai == null ) {
		ai = new TRJAICharacter( getMain(), createDefaultCharaNo( pno ) ) ;
		aiMap.put( pno, ai ) ;
	    }
	    return ai ;
	}
	return null ;
    }
    
    /**
     * デフォルトのＡＩキャラクターＮＯを取得する。
     * @param pno プレイヤーＮＯ。
     */
    public String createDefaultCharaNo( String pno ) {
	// The player number is not used, so every player gets the character "001".
	return "001" ;
    }

    /**
     * 大都市包含のマップを設定する。
     * @param l 大都市一覧。「大都市名」に対する「単位地形座標」の集合のマップ。
     */
    public void setMagerCityLocMap( Map l ) { magerCityLocMap = l ; }
    /**
     * 大都市包含のマップを取り出す。
     * @return 大都市一覧。「大都市名」に対する「単位地形座標」の集合のマップ。
     */
    public Map getMagerCityLocMap() { return magerCityLocMap ; }
    
    /**
     * 全員がＡＩかどうかの判定を行う。
     * @return 全員がＡＩの場合はｔｒｕｅ。
     */
    public boolean isAllAi() {
	// Only the first getNinzu players are checked; with zero players the loop does not run and the
	// result is true.
	for ( int i = 0 ; i < getNinzu() ; i++ ) {
	    CGFPlayer	player = (CGFPlayer) getPlayerList().get( i ) ;
	    if ( "1".equals( player.getAi() ) == false ) {
		return false ;	// 人間あり
	    }
	}
	return true ;	// 全員コンピュータ
    }

    /**
     * 自分のマシンからユーザ操作可能なプレイヤーがいないかどうかを判定する。
     * @return ユーザが存在すればｆａｌｓｅ、いなければｔｒｕｅを返す。
     */
    public boolean hasNoUser() {
	// A human counts as a local user only when it belongs to this machine: in server mode one
	// whose connect mode is server, in client mode one whose host name equals this client's name,
	// and in standalone mode any human; spectator mode matches no branch and so always gives true.
	for ( int i = 0 ; i < getNinzu() ; i++ ) {
	    TRJPlayer	player = (TRJPlayer) getPlayerList().get( i ) ;
	    if ( "1".equals( player.getAi() ) == false ) {
		if ( getNetMode() == NET_MODE_SERVER ) {
		    if ( player.getConnectNetMode() == NET_MODE_SERVER ) {
			return false ;	// ユーザあり
		    }
		}
		else if ( getNetMode() == NET_MODE_CLIENT ) {
		    if ( player.getConnectNetMode() == NET_MODE_CLIENT ) {
			if ( player.getHostName().equals( getMain().getNetClient().getClientName() ) ) {
			    return false ;	// ユーザあり
			}
		    }
		}
		else if ( getNetMode() == NET_MODE_STANDALONE ) {
		    return false ;	// ユーザあり
		}
	    }
	}
	return true ;
    }
    
    /** 都市名と都市名ラベルのＭＡＰを設定する。 */
    public void setCityLocMap( Map l ) {
	cityLocMap = l ;
    }
    /** 都市名と都市名ラベルのＭＡＰを取得する。 */
    public Map getCityLocMap() {
	return cityLocMap ;
    }
    
    /**
     * ゲームのセーブディレクトリを作成する。
     * サーバーモードの場合は指定ポートのサブディレクトリがセーブディレクトリになる。
     * @return ディレクトリのオブジェクト。
     */
    public File	createSaveDir() {
	// In server mode each port gets its own subdirectory, for example SAVE_DIR/5000 for port 5000,
	// so games on different ports keep separate saves; the directory is created only when missing.
	File saveDir = SAVE_DIR ;
	// サーバー側でポートの番号によるファイル分割
	if ( getMain().isServerMode() ) {
	    saveDir = new File( saveDir, String.valueOf( getMain().getNetServer().getPort() ) ) ;
	}
	if ( saveDir.isDirectory() == false ) {
	    saveDir.mkdirs() ;
	}
	return saveDir ;
    }

    /** マップの情報を保持する */
    public void setMapInfo( TRJMapInfo mapInfo ) {
	this.mapInfo = mapInfo ;
    }
    public TRJMapInfo getMapInfo() {
	return mapInfo ;
    }
    
    /**
     * 指定の座標から見て、一番近い大都市を探す。
     * @param location 基準の座標。
     * @param fromLoc 範囲の中心の座標。
     * @param range fromLocからの範囲。これより遠い大都市の単位地形は除外する。
     * @return 大都市のＮＯ。
     */
    public String getNearestMGCity( CGFLocation location, CGFLocation fromLoc, int range ) {
	// A city cell is skipped when its distance from fromLoc exceeds range; among the rest the cell
	// nearest to location decides the city, only cells closer than 999 can win, ties keep the city
	// found first, and null means no cell was in range.
	int	minDistance = 999 ;
	String	nearestCityNo = null ;

	Iterator ite = getMagerCityLocMap().keySet().iterator() ;
	while ( ite.hasNext() ) {
	    String cityNo = (String) ite.next() ;
	    Set set = (Set) getMagerCityLocMap().get( cityNo ) ;
	    Iterator ite2 = set.iterator() ;
	    while ( ite2.hasNext() ) {
		CGFLocation cityLoc = (CGFLocation) ite2.next() ;
		if ( range < cityLoc.distance( fromLoc ) ) {
		    continue ;
		}
		int distance = location.distance( cityLoc ) ;
		if ( distance < minDistance ) {
		    minDistance = distance ;
		    nearestCityNo = cityNo ;
		}
	    }
	}

	return nearestCityNo ;
    }

    /**
     * 指定場所から接続調整などで処理する必要のある単位地形座標のリストを取得する。
     * @param startLoc 指定座標。
     * @return 座標のリスト。
     */
    public List	createAjustList( CGFLocation startLoc ) {
	// Starts from startLoc's own adjust list, keeping only locations inside the cell table, then
	// adds the opposite port of every ferry touching startLoc; duplicates are not removed.
	List ajustList = new ArrayList() ;
	List aList = startLoc.getAjustList() ;
	Iterator ite = aList.iterator() ;
	while ( ite.hasNext() ) {
	    CGFLocation	loc = (CGFLocation) ite.next() ;
	    if ( getCell( loc ) != null ) {
		ajustList.add( loc ) ;
	    }
	}

	List ferryList = getFerryListAtLocation( startLoc ) ;
	Iterator ite1 = ferryList.iterator() ;
	while ( ite1.hasNext() ) {
	    TRJFerry ferry = (TRJFerry) ite1.next() ;
	    if ( ferry.getPortLoc1().equals( startLoc ) ) {
		ajustList.add( ferry.getPortLoc2() ) ;
	    }
	    else {
		ajustList.add( ferry.getPortLoc1() ) ;
	    }
	}

	return ajustList ;
    }
    
    /**
     * 指定のルート情報がフェリーかどうか判定する。
     * @param route 検索する線路経路。
     * @return フェリーの場合はtrue。
     * @see #getFerry
     */
    public boolean	isFerryRoute( TRJRoute route ) {
	// True when some ferry at the route's start matches both ends according to isMatchLocation.
	if ( getFerry( route.getFromLoc(), route.getToLoc() ) != null ) {
	    return true ;
	}
	return false ;
    }

    /**
     * ルートの始点と終点の単位地形座標からフェリーを取得する。
     * @param fromLoc 線路経路の始点の単位地形座標。
     * @param toLoc 線路経路の終点の単位地形座標。
     * @return 対応するフェリーのオブジェクトを返す。フェリーがない場合はnull。
     * @see #isFerryRoute
     */
    public TRJFerry	getFerry( CGFLocation fromLoc, CGFLocation toLoc ) {
	// Only ferries with a port at fromLoc are tested, and the first match in ferry list order is
	// returned.
	List ferryList = getFerryListAtLocation( fromLoc ) ;
	if ( ferryList == null ) {
	    return null ;
	}
	Iterator ite = ferryList.iterator() ;
	while ( ite.hasNext() ) {
	    TRJFerry ferry = (TRJFerry) ite.next() ;
	    if ( ferry.isMatchLocation( fromLoc, toLoc ) ) {
		return ferry ;
	    }
	}
	return null ;
    }

    /** エラーファイルとしてセーブする */
    public void	copyErrorFile() {
	// Writes error.tsz through saveGameData, so during replay only the replayed part is saved;
	// failures are printed rather than thrown.
	File saveDir = createSaveDir() ;
	File errFile = new File( saveDir, ERROR_FILE ) ;
	try {
	    saveGameData( errFile.getAbsolutePath() ) ;
	}
	catch ( Exception e ) {
	    e.printStackTrace() ;
	}
    }

    /**
     * 人物リストを設定する。
     * @param l 読み込んだ人物のデータリスト。
     */
    public void setPersonList( List l ) {
	personList = l ;
    }
    /**
     * 読み込まれた人物データリストを取得する。
     */
    public List getPersonList() {
	return personList ;
    }

    /** ステージマネージャーの登録に使う */
    public void setStageManager( TRJStageManager l ) {
	stageManager = l ;
    }
    public TRJStageManager getStageManager() {
	return stageManager ;
    }

    /** メッセージウィンドウのウェイトを取得する */
    public int getMessageWaitTime() {
	// The keys aionly_message_wait and message_wait are read from the main settings, picked by
	// whether any local user plays.
	if ( hasNoUser() ) {
	    return getMain().getSetting().getIntegerValue( "aionly_message_wait" ) ;
	}
	else {
	    return getMain().getSetting().getIntegerValue( "message_wait" ) ;
	}
    }

    /** ダイアログのウェイトを取得する */
    public int getDialogWaitTime() {
	// Same choice as getMessageWaitTime, with the dialog wait keys.
	if ( hasNoUser() ) {
	    return getMain().getSetting().getIntegerValue( "aionly_dialog_wait" ) ;
	}
	else {
	    return getMain().getSetting().getIntegerValue( "dialog_wait" ) ;
	}
    }

    /** ガイドを指定 */
    public void setTrainGuide( String l ) {
	trainGuide = l ;
    }
    /** ガイドを取得 */
    public String getTrainGuide() {
	return trainGuide ;
    }
    
    /** イメージファイルを保存 */
    public void	saveImage( String path ) {
	try {
	    // The board is switched to ImageMode while the PNG is written and the previous mode is
	    // restored in finally even if writing fails; an IOException is then shown to the user in a
	    // dialog.
	    CGFMode	curMode = getCurrentMode() ;
	    changeCurrentMode( "ImageMode" ) ;
	    try {
		ImageIO.write( getBoardImage(), "png", new File( path ) ) ;
	    }
	    finally {
		changeCurrentMode( curMode.getModeName() ) ;
	    }
	}
	catch ( IOException e ) {
	    e.printStackTrace() ;
	    getMain().showMsgDialog( "イメージファイルの保存に失敗しました(" + e + ")" ) ;
	}
    }
    
    /** イメージのスケールを変更してイメージを作成 */
    public BufferedImage createSaveImage( int maxSize ) {
        CGFMode curMode = getCurrentMode() ;
        changeCurrentMode( "ImageMode" ) ;

	CGFSize size = getBoardImageSize() ;
	int width, height ;
	// The longer side becomes maxSize and the other keeps the aspect ratio, truncated by the int
	// cast; a 1200 by 800 board with maxSize 300 gives 300 by 200, and 800 by 1201 gives width 199
	// and height 300.
	if ( size.width >= size.height ) {
	    width = maxSize ;
	    height = (int) ( maxSize * ( ( (double) size.height ) / size.width ) ) ;
	}
	else {
	    height = maxSize ;
	    width = (int) ( maxSize * ( ( (double) size.width ) / size.height ) ) ;
	}

	// The smoothly scaled image is drawn into a new ARGB image first cleared with the transparent
	// color, so any area the drawing leaves uncovered stays transparent.
	Image	img = getBoardImage().getScaledInstance( width, height, Image.SCALE_SMOOTH ) ;
	BufferedImage	image = new BufferedImage( width, height,
                BufferedImage.TYPE_INT_ARGB ) ;
	Graphics2D	gc = image.createGraphics() ;
	
	gc.setBackground( CLEAR_COLOR ) ;
	gc.clearRect( 0, 0, image.getWidth(), image.getHeight() ) ;
	gc.drawImage( img, 0, 0, null ) ;
        // The mode that was current before the ImageMode switch is restored once drawing is done.
        changeCurrentMode( curMode.getModeName() ) ;
	
	return image ;
    }

    /**
     * 情報ボードを更新するメソッド
     */
    public void	drawInfoBoard() {
	// The info, player and event layers are redrawn and only the rectangles they report are
	// repainted; the info layer's list is extended in place with the other two.
	CGFInfoBoardLayer	infoLayer = (CGFInfoBoardLayer) getLayer( "InfoBoardLayer" ) ;
	List list = infoLayer.drawBoard() ;
	TRJPlayerInfoLayer	 playerInfoLayer = (TRJPlayerInfoLayer) getLayer( "PlayerInfoLayer" ) ;
	list.addAll( playerInfoLayer.drawBoard() ) ;
	TRJEventListLayer	eventLayer = (TRJEventListLayer) getLayer( "eventListLayer" ) ;
	list.addAll( eventLayer.drawBoard() ) ;
	repaintRectangleList( list ) ;
    }

    /**
     * フェリーに係るコストを計算するメソッド。
     * @param startLoc 始発の場所。
     * @param toLoc 目的地。
     * @return フェリーのコスト。
     */
    public int getFerryCost( CGFLocation startLoc, CGFLocation toLoc ) {
	// No ferry between the two locations gives 0, so the value can be added to other costs without
	// a check.
	TRJFerry ferry = getFerry( startLoc, toLoc ) ;
	if ( ferry == null ) {
	    return 0 ;
	}
	return ferry.getCost() ;
    }

    /**
     * 代表都市に接続された線路経路かどうか判定する。
     * @return 接続された経路の場合true。
     * @param route 検証の対象の線路経路。
     */
    public boolean isConnectedRoute( TRJRoute route ) {
	// True in three cases: the route is itself a ferry, both ends are major-city cells, or a ferry
	// at either end has a major-city port; a route with an end outside the cell table is false
	// unless it is a ferry.
	if ( isFerryRoute( route ) ) { return true ; }
	TRJCell cell1 = (TRJCell)getCell( route.getFromLoc() ) ;
	TRJCell cell2 = (TRJCell)getCell( route.getToLoc() ) ;
	if ( cell1 == null ) { return false ; }
	if ( cell2 == null ) { return false ; }
	if ( "1".equals( cell1.getMagerCity() ) && "1".equals( cell2.getMagerCity() ) ) {
	    return true ;
	}
	// Either port can be the route end itself, so a route beginning on a major-city port that has
	// a ferry already counts as connected.
	List ferryList = getFerryListAtLocation( route.getFromLoc() ) ;
	Iterator ite = ferryList.iterator() ;
	while ( ite.hasNext() ) {
	    TRJFerry ferry = (TRJFerry) ite.next() ;
	    cell1 = (TRJCell)getCell( ferry.getPortLoc1() ) ;
	    cell2 = (TRJCell)getCell( ferry.getPortLoc2() ) ;
	    if ( "1".equals( cell1.getMagerCity() ) || "1".equals( cell2.getMagerCity() ) ) {
		return true ;
	    }
	}
	ferryList = getFerryListAtLocation( route.getToLoc() ) ;
	ite = ferryList.iterator() ;
	while ( ite.hasNext() ) {
	    TRJFerry ferry = (TRJFerry) ite.next() ;
	    cell1 = (TRJCell)getCell( ferry.getPortLoc1() ) ;
	    cell2 = (TRJCell)getCell( ferry.getPortLoc2() ) ;
	    if ( "1".equals( cell1.getMagerCity() ) || "1".equals( cell2.getMagerCity() ) ) {
		return true ;
	    }
	}
	return false ;
    }

   /** 都市名・人物名をかなで表示するかどうか */
    public boolean isKanaDisp() {
	return isKanaDisp;
    }

    /** 都市名・人物名をかなで表示するかどうか (セットアップ用) */
    public void setKanaDisp( boolean b ) {
	this.isKanaDisp = b;
    }

    /** ゲームナンバーを設定する。 */
    public void setGameNumber( int i ) {
	gameNumber = i ;
    }
    /** ゲームナンバーを取得する。 */
    public int getGameNumber() {
	return gameNumber ;
    }
    
    /** 人間の難易度初期値。 */
    public void	setDefaultHumanDfc( int i ) {
	defaultHumanDfc = i ;
    }
    /** 人間の難易度初期値。 */
    public int getDefaultHumanDfc()	{ return defaultHumanDfc ; }
    /** ＣＰＵの難易度初期値。 */
    public void	setDefaultAiDfc( int i ) {
	defaultAiDfc = i ;
    }
    /** ＣＰＵの難易度初期値。 */
    public int getDefaultAiDfc() { return defaultAiDfc ; }

    ////////////////////////////////////////////////////////////////////////
    //// Functions for network
    ////////////////////////////////////////////////////////////////////////

    /**
     * ネットワークのモードを設定する。
     * スタンドアロンの時は0、サーバーの時は1、クライアントの時は2。
     */
    public void setNetMode( int l ) {
	// Takes the NET_MODE_ constants 0 to 3; the value is stored without a range check.
	netMode = l ;
    }
    /**
     * ネットワークのモードを取得する。
     * スタンドアロンの時は0、サーバーの時は1、クライアントの時は2。
     */
    public int getNetMode() {
	return netMode ; 
    }

    /** ゲームの変更ログにプレイヤー入れ替えを追加する */
    public int	addChangeDataPlayer() {
	// Each of these wrappers fixes one type code from 1 to 18; replayOnPlay and
	// hasGameEndChangeData branch on the same numbers, so a code must be changed in all these
	// places together.
	return addChangeData( 1, null ) ;
    }

    /** ゲームの変更ログにゲームスタートを追加する */
    public int	addChangeDataGameStart() {
	return addChangeData( 2, null ) ;
    }

    /** ゲームの変更ログにゲーム終了フェイズを追加する */
    public int	addChangeDataGameEnd() {
	return addChangeData( 3, null ) ;
    }

    /** ゲームの変更ログに列車のコマンドのデータを追加する */
    public int	addChangeDataMove( List list ) {
	return addChangeData( 4, list ) ;
    }

    /** ゲームの変更ログに路線新設のコマンドのデータを追加する */
    public int	addChangeDataConst( List list ) {
	return addChangeData( 5, list ) ;
    }

    /** ゲームの変更ログにイベントの開始を追加する */
    public int	addChangeDataEventStart( List list ) {
	return addChangeData( 6, list ) ;
    }

    /** ゲームの変更ログにイベントのリストを追加する */
    public int	addChangeDataEventList( List list ) {
	return addChangeData( 7, list ) ;
    }

    /** ゲームの変更ログにメッセージログを追加する */
    public int	addChangeDataBizMsg( List list ) {
	return addChangeData( 8, list ) ;
    }

    /** ゲームの変更ログに事業カウンターの変更を追加する */
    public int	addChangeDataBiz( List list ) {
	return addChangeData( 9, list ) ;
    }

    /** ゲームの変更ログに事業カウンターの削除を追加する */
    public int	addChangeDataRemoveBiz( List list ) {
	return addChangeData( 10, list ) ;
    }

    /** ゲームの変更ログに事業カウンターの初期化を追加する */
    public int	addChangeDataAllBiz() {
	return addChangeData( 11, null ) ;
    }

    /** ゲームの変更ログにターンスタートを追加する */
    public int	addChangeDataTurnStart() {
	return addChangeData( 12, null ) ;
    }

    /** ゲームの変更ログにステージレベルアップを追加する */
    public int	addChangeDataStage() {
	return addChangeData( 13, null ) ;
    }

    /** ゲームの変更ログに移動のコマンドのデータを追加する(operation用) */
    public int	addChangeDataOperationMove( List list ) {
	return addChangeData( 14, list ) ;
    }

    /** ゲームの変更ログに路線新設のコマンドのデータを追加する(operation用) */
    public int	addChangeDataOperationConst( List list ) {
	return addChangeData( 15, list ) ;
    }

    /** ゲームの変更ログに積替の際の強制的な積み降ろしを追加する(operation用) */
    public int	addChangeDataOperationLoadLoss( List list ) {
	return addChangeData( 16, list ) ;
    }

    /** ゲームの変更ログにウェイトスタートを追加する */
    public int	addChangeDataWaitStart() {
	return addChangeData( 17, null ) ;
    }

    /** ゲームの変更ログに倒産を追加する */
    public int	addChangeDataBankrupt( List list ) {
	return addChangeData( 18, list ) ;
    }

    /** ゲームの変更ログにデータを追加する */
    private synchronized int addChangeData( int cdTypePlayer, List list ) {
	// Only a server or a standalone game records changes; clients and spectators get -1 and
	// nothing is added.
	int netMode = getNetMode() ;
	if ( netMode != NET_MODE_SERVER && netMode != NET_MODE_STANDALONE ) {
	    return -1 ;
	}
        
        // Being synchronized, the msgid taken from nextMsgid and the append happen together, so
        // entries added through this method are stored in msgid order.
        int msgid = nextMsgid() ;
        TRJChangeData cd = new TRJChangeData( getMain(), msgid,
	        cdTypePlayer, list ) ;
       getChangeDataList().add( cd ) ;
        return msgid ;
    }

    /** 変更リストを取得する */
    public List getChangeDataList() { return changeDataList ; }

    /** 変更リストをコピーする */
    public synchronized List copyChangeDataList() {
	// Synchronized like addChangeData, so the copy never sees a half-finished append and can be
	// iterated while new changes arrive.
	return new ArrayList( getChangeDataList() ) ;
    }

    /** ターン開始のメッセージを表示する */
    public void	dispTurnStartMessage( Runnable onPlay ) {
        CGFTurnManager	turnManager = getTurnManager() ;
	List msgList = new ArrayList() ;
	String msg = "" ;

	// The message is the turn player's name followed by a fixed suffix.
	msg += turnManager.getTurnPlayer().getName() + "さんの手番です" ;
	msgList.add( msg ) ;
	// In standalone and server modes this condition cannot hold, so their turn messages always use
	// the self-closing form that the user cannot close.
	if (  getNetMode() == NET_MODE_CLIENT &&
		( "1".equals( turnManager.getTurnPlayer().getAi() ) == false ) &&
		turnManager.getTurnPlayer().getHostName().equals( getMain().getNetClient().getClientName() ) ) {
	    // ユーザの手番のときだけ閉じる操作を可能にし、効果音を鳴らす
	    displayMessageList( msgList, onPlay ) ;
	    getMain().getSoundManager().playEffect( 
		    getMain().getSoundSetting().getEffectSound( "teban" ) ) ;
	}
	else {
	    displayMessageList( msgList, onPlay, getMessageWaitTime(), false ) ;
	}
    }

    /** システムからのメッセージを送信する */
    public void	sendSystemMessage( String msg ) {
	// Does nothing unless this game is the server; with isServerMode true the text goes to
	// standard output with a timestamp, otherwise to the console under the sender name Comp., and
	// in both cases it is passed to the net server.
	if ( getNetMode() == NET_MODE_SERVER ) {
	    if ( getMain().isServerMode() ) {
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ) ;
		String	dateString = dateFormat.format( new Date() ) ;
		System.out.println( dateString + "|Comp.:" + msg ) ;
	    }
	    else {
		getMain().getConsole().appendText( "Comp.", msg, 1 ) ;
	    }
            getMain().getNetServer().appendMessage( msg,
                    1, null ) ;
	}
    }

    /** 賞リストを作成する */
    public void createPrizeList() {
	// The overall winner entry is the current turn player, followed by the other awards; each
	// entry is an Object array of title and player.
	List prizeList = new ArrayList() ;
	prizeList.add( new Object[] { "総合優勝", getTurnManager().getTurnPlayer() } ) ;
	prizeList.addAll( createMaxCityPrizeList() ) ;
	prizeList.addAll( createLongestRailPrizeList() ) ;
	prizeList.addAll( createMaxSalesPrizeList() ) ;
	prizeList.addAll( createMaxArrivalPrizeList() ) ;
	prizeList.addAll( createMaxMovePrizeList() ) ;
	setPrizeList( prizeList ) ;
    }

    /** 路線の長さ */
    private List createLongestRailPrizeList() {
	String title = "最長路線賞" ;
	List list = new ArrayList() ;
	// max starts at 0, so players scoring 0 are listed when nobody scores more, and all ties are
	// kept; counts 3, 5, 5 give the last two players and counts 0, 0 give both.
	int max = 0 ;
	for ( int i = 0 ; i < getNinzu() ; i++ ) {
	    TRJPlayer player = (TRJPlayer)getPlayerList().get( i ) ;
	    int c = player.countRailLength() ;
	    if ( max < c ) {
		max = c ;
		list.clear() ;
		list.add( new Object[] { title, player } ) ;
	    }
	    else if ( max == c ) {
		list.add( new Object[] { title, player } ) ;
	    }
	}
	return list ;
    }

    /** 接続都市数 */
    private List createMaxCityPrizeList() {
	String title = "最多接続都市賞" ;
	List list = new ArrayList() ;
	// Same tie and zero rule as the longest-rail award.
	int max = 0 ;
	for ( int i = 0 ; i < getNinzu() ; i++ ) {
	    TRJPlayer player = (TRJPlayer)getPlayerList().get( i ) ;
	    int c = player.countConnectCity() ;
	    if ( max < c ) {
		max = c ;
		list.clear() ;
		list.add( new Object[] { title, player } ) ;
	    }
	    else if ( max == c ) {
		list.add( new Object[] { title, player } ) ;
	    }
	}
	return list ;
    }

    /** 売上 */
    private List createMaxSalesPrizeList() {
	String title = "最多売上賞" ;
	List list = new ArrayList() ;
	// Same rule; negative sales can never win because max starts at 0.
	int max = 0 ;
	for ( int i = 0 ; i < getNinzu() ; i++ ) {
	    TRJPlayer player = (TRJPlayer)getPlayerList().get( i ) ;
	    int c = player.getSales() ;
	    if ( max < c ) {
		max = c ;
		list.clear() ;
		list.add( new Object[] { title, player } ) ;
	    }
	    else if ( max == c ) {
		list.add( new Object[] { title, player } ) ;
	    }
	}
	return list ;
    }

    /** 輸送回数 */
    private List createMaxArrivalPrizeList() {
	String title = "最多輸送賞" ;
	List list = new ArrayList() ;
	// Same tie and zero rule, applied to the arrival count.
	int max = 0 ;
	for ( int i = 0 ; i < getNinzu() ; i++ ) {
	    TRJPlayer player = (TRJPlayer)getPlayerList().get( i ) ;
	    int c = player.getArrival() ;
	    if ( max < c ) {
		max = c ;
		list.clear() ;
		list.add( new Object[] { title, player } ) ;
	    }
	    else if ( max == c ) {
		list.add( new Object[] { title, player } ) ;
	    }
	}
	return list ;
    }

    /** 累計移動距離 */
    private List createMaxMovePrizeList() {
	String title = "最長移動賞" ;
	List list = new ArrayList() ;
	// Same tie and zero rule, applied to the total move count.
	int max = 0 ;
	for ( int i = 0 ; i < getNinzu() ; i++ ) {
	    TRJPlayer player = (TRJPlayer)getPlayerList().get( i ) ;
	    int c = player.getTotalMove() ;
	    if ( max < c ) {
		max = c ;
		list.clear() ;
		list.add( new Object[] { title, player } ) ;
	    }
	    else if ( max == c ) {
		list.add( new Object[] { title, player } ) ;
	    }
	}
	return list ;
    }

    /** 賞リストを設定する */
    public void setPrizeList( List l ) { prizeList = l ; }

    /** 賞リストを取得する */
    public List getPrizeList() { return prizeList ; }
    
    /** ランクを設定する */
    public void setRank( int rank ) { this.rank = rank ; }

    /** ランクを取得する */
    public int getRank() { return rank ; }

    /** 操作ができる状態か */
    public boolean	inOperation() {
	// Order matters: AI turns are never operable, a human standalone turn always is, networked
	// games allow nothing before STEP_IN_GAME, then the server operates its own players and a
	// client those whose host name equals its client name; spectator mode ends in false.
	if ( getTurnManager() == null ) { return false ; }
	TRJPlayer player = (TRJPlayer)getTurnManager().getTurnPlayer() ;
	if ( player == null ) { return false ; }
	if ( "1".equals( player.getAi() ) ) { return false ; }
	if ( getNetMode() == NET_MODE_STANDALONE ) { return true ; }
	if ( getStep() < STEP_IN_GAME ) { return false ; }
	if ( getNetMode() == NET_MODE_SERVER ) {
	    if ( player.getConnectNetMode() == NET_MODE_SERVER ) {
		return true ;
	    }
	    return false ;
	}
	else if ( getNetMode() == NET_MODE_CLIENT ) {
	    if ( getMain().getNetClient().getClientName().equals( player.getHostName() ) ) {
		return true ;
	    }
	    return false ;
	}
	return false ;
    }
	
    /** ヒントデータをセットする */
    public void setHintMap( Map l ) { hintMap = l ; }
    /** ヒントデータを取得する */
    public Map getHintMap() { return hintMap ; }
    /** 指定座標でのヒントの総点を計算する */
    public int calHintPoint( CGFLocation loc ) {
	// Each hint adds its point minus the distance from loc, only when positive; hints worth 5 at
	// distance 2 and worth 3 at distance 4 give 3 plus 0, so 3. The hint map must be set.
	int result = 0 ;
	Iterator ite = getHintMap().keySet().iterator() ;
	while ( ite.hasNext() ) {
	    CGFLocation pointLoc = (CGFLocation)ite.next() ;
	    Integer point = (Integer)getHintMap().get( pointLoc ) ;
	    int p = point.intValue() - loc.distance( pointLoc ) ;
	    if ( p > 0 ) { result += p ; }
	}
	return result ;
    }

    /** セットアップのデータを反映する */
    public void	setupPlayerList() {
        // Without a map document nothing changes; otherwise every player gets the setup money and
        // train type, a loan reset to its own setup loan, no train location and an empty load
        // list.
        TRJMapDocument	mapDocument = getMapDocument() ;
        if ( mapDocument == null ) { return ; }

        int	money = mapDocument.getSetupMoney() ;
        String	trainType = mapDocument.getSetupTrainType() ;
        List	list = getPlayerList() ;
        Iterator ite = list.iterator() ;
        while ( ite.hasNext() ) {
            TRJPlayer player = (TRJPlayer)ite.next() ;
            player.setMoney( money ) ;
            player.setTrainType( trainType ) ;
            player.setLoan( player.getSetupLoan() ) ;
	    player.setTrainLoc( null ) ;
	    player.getLoadBizList().clear() ;
        }
    }

    /** リプレイスタート */
    public void	startReplay() {
	// Only the counters on the map are cleared from the business manager, while rails and events
	// are cleared fully, so the log can rebuild them step by step.
	getBusinessManager().clearOnMap() ;
	getRailManager().clear() ;
	getEventManager().clear() ;
	// Phase and turn manager refer to each other, so both are created and linked before init runs.
	TRJPhaseManager phaseManager = new TRJPhaseManager( getMain() ) ;
	setPhaseManager( phaseManager ) ;
	setTurnManager( new TRJTurnManager( getMain(), phaseManager ) ) ;
	phaseManager.setTurnManager( getTurnManager() ) ;
	getTurnManager().init() ;
	setupPlayerList() ;
	setReplayIx( 0 ) ;
	setInReplay( true ) ;
	// msgid restarts at 0 for the replayed sequence.
	setMsgid( 0 ) ;
	// The first log entry is applied at once and replayIx moves to 1; an empty log leaves replayIx
	// at 0 and hasReplayFinished true.
	if ( getChangeDataList().size() > 0 ) {
	    Document tmpDoc = CGFXMLUtil.createNewDocument() ;
	    TRJChangeData changeData = (TRJChangeData) getChangeDataList().get( 0 ) ;
	    // The entry is rebuilt from its XML node in a scratch document, so reflect acts on a new
	    // TRJChangeData rather than the one in the log.
	    TRJChangeData newChangeData = new TRJChangeData( getMain(),
		changeData.getNode( tmpDoc ) ) ;
	    newChangeData.reflect( this ) ;
	    setReplayIx( 1 ) ;
	}
	initBoard() ;
    }
    
    /** 地図を初期化する */
    public void initBoard() {
	// The opening image is removed and the board rebuilt before ReplayMode becomes current and
	// updates its layers.
	getMain().getMainFrame().setOpeningImage( null ) ;
	createBoard() ;
	TRJReplayMode	replayMode = (TRJReplayMode) getModeList().get( "ReplayMode" ) ;
	setCurrentMode( replayMode ) ;
	replayMode.updateLayers() ;
	repaintBoard() ;
    }
    
    /**
     * リプレイモードで表示しているＩＮＤＥＸを保持する。
     * replayIx がリストの大きさに達した段階でリプレイ終了となる。
     */
    public void	setReplayIx( int l ) {
	replayIx = l ;
    }
    
    /**
     * リプレイモードで表示しているＩＮＤＥＸを取得する。
     * replayIx がリストの大きさに達した段階でリプレイ終了となる。
     */
    public int getReplayIx() {
	return replayIx ;
    }
	
    /** リプレイの終了フラグ */
    public boolean	hasReplayFinished() {
	// Finished once replayIx reaches the log size, which with an empty log is true immediately.
	if ( getReplayIx() >= getChangeDataList().size() ) { return true ; }
	return false ;
    }

    /** リプレイ中（オートモード）における再生 */
    public void	replayOnPlay() {
	// Applies entries from replayIx onward and stops after a turn start (12), game end (3) or
	// bankruptcy (18), so each call plays up to the next such break or the end of the log.
	changeCurrentMode( "ReplayMode" ) ;
	while ( getReplayIx() < getChangeDataList().size() ) {
	    TRJChangeData changeData = (TRJChangeData) getChangeDataList().get( getReplayIx() ) ;
	    // replayIx moves on before the entry is examined, so a skipped entry is not revisited; the
	    // skipped codes 14, 15 and 16 are the ones written by the three addChangeDataOperation
	    // methods.
	    setReplayIx( getReplayIx() + 1 ) ;
	    // operation用の変更データは再生しない
	    if ( changeData.getCdType() == 15 ) { continue ; }
	    else if ( changeData.getCdType() == 14 ) { continue ; }
	    else if ( changeData.getCdType() == 16 ) { continue ; }
	    Document tmpDoc = CGFXMLUtil.createNewDocument() ;
	    TRJChangeData newChangeData = new TRJChangeData( getMain(),
		changeData.getNode( tmpDoc ) ) ;
	    newChangeData.reflect( this ) ;
	    // After reflecting, code 1 redraws the player info area so the new turn player is shown.
	    if ( changeData.getCdType() == 1 ) {
		TRJPlayerInfoLayer	playerLayer = (TRJPlayerInfoLayer) getLayer( "PlayerInfoLayer" ) ;
		List list = playerLayer.drawBoard() ;
		repaintRectangleList( list ) ;
	    }
	    // Code 8 holds counters: null entries are skipped, business counters and all other
	    // counters get different prefixes on the info board, and each counter is pushed onto
	    // msgLogBizStack.
	    if ( changeData.getCdType() == 8 ) {
		List textList = new ArrayList() ;
		Iterator ite = newChangeData.getChangeList().iterator() ;
		while ( ite.hasNext() ) {
		    TRJCounter	c = (TRJCounter) ite.next() ;
		    if ( c == null ) { continue ; }
		    if ( c instanceof TRJBusiness ) {
			textList.add( "仕事発生：" + c.toTextString() ) ;
		    }
		    else {
			textList.add( "イベント発生：" + c.toTextString() ) ;
		    }
		    getMsgLogBizStack().add( c ) ;
		}
		CGFInfoBoardLayer	infoLayer = (CGFInfoBoardLayer) getLayer( "InfoBoardLayer" ) ;
		infoLayer.setMessageList( textList ) ;
	    }
	    // Codes 9, 10 and 11 each repaint the entire business layer.
	    if ( changeData.getCdType() == 9 ) {
		List list = new ArrayList() ;
		list.addAll( ((TRJBusinessLayer) getLayer( "business" )).repaintAll() ) ;
		repaintRectangleList( list ) ;
	    }
	    if ( changeData.getCdType() == 10 ) {
		List list = new ArrayList() ;
		list.addAll( ((TRJBusinessLayer) getLayer( "business" )).repaintAll() ) ;
		repaintRectangleList( list ) ;
	    }
	    if ( changeData.getCdType() == 11 ) {
		List list = new ArrayList() ;
		list.addAll( ((TRJBusinessLayer) getLayer( "business" )).repaintAll() ) ;
		repaintRectangleList( list ) ;
	    }
	    // Code 4 redraws the player info area after the move has been reflected.
	    if ( changeData.getCdType() == 4 ) {
		TRJPlayerInfoLayer	playerLayer = (TRJPlayerInfoLayer) getLayer( "PlayerInfoLayer" ) ;
		List list = playerLayer.drawBoard() ;
		repaintRectangleList( list ) ;
	    }
	    // Code 6 redraws the event list area.
	    if ( changeData.getCdType() == 6 ) {
		TRJEventListLayer	eventListLayer = (TRJEventListLayer) getLayer( "eventListLayer" ) ;
		List list = eventListLayer.drawBoard() ;
		repaintRectangleList( list ) ;
	    }
	    if ( changeData.getCdType() == 7 ) {
		// Code 7 only affects music, and the stage sound is started only when it differs from the
		// current file, so a track already playing is not restarted.
		TRJBusinessManager bizManager = getBusinessManager() ;
		if ( bizManager.getWorkingEventMap().size() == 0 ) {
		    // 進行中のイベントがなければステージのＢＧＭに戻す
		    String	soundFile = getStageManager().getStageSound() ;
		    if ( soundFile != null && !soundFile.equals( getMain().getSoundManager().getCurrentSoundFile() ) ) {
			getMain().getSoundManager().playSound( soundFile ) ;
		    }
		}
	    }
	    // Code 13 plays the sound configured for the stage number now current.
	    if ( changeData.getCdType() == 13 ) {
		String strSound = getMain().getSoundSetting().getStageSound( getStageManager().getStageNo() ) ;
		getMain().getSoundManager().playSound( strSound ) ;
	    }
	    if ( changeData.getCdType() == 5 ) {
		// Code 5 sets phase number 5 and repaints the whole board rather than just the returned
		// rectangles.
		getPhaseManager().setPhaseNo( 5 ) ;
		TRJPlayerInfoLayer	playerLayer = (TRJPlayerInfoLayer) getLayer( "PlayerInfoLayer" ) ;
		playerLayer.drawBoard() ;
		repaintBoard() ;
	    }
	    // Game end also enables mouse input on DialogMode after the ending sounds start, then
	    // leaves the loop.
	    if ( changeData.getCdType() == 3 ) {
		TRJPlayerInfoLayer	playerLayer = (TRJPlayerInfoLayer) getLayer( "PlayerInfoLayer" ) ;
		List list = playerLayer.drawBoard() ;
		repaintRectangleList( list ) ;
		getMain().getSoundManager().playEffect( 
			getMain().getSoundSetting().getEffectSound( "gameend" ) ) ;
		getMain().getSoundManager().playSound( 
			getMain().getSoundSetting().getEndingSound() ) ;
		CGFDialogMode mode = (CGFDialogMode) getModeList().get( "DialogMode" ) ;
		mode.setMouseEnable( true ) ;
		break ;
	    }
	    if ( changeData.getCdType() == 12 ) {
		TRJPlayerInfoLayer	playerLayer = (TRJPlayerInfoLayer) getLayer( "PlayerInfoLayer" ) ;
		List list = playerLayer.drawBoard() ;
		repaintRectangleList( list ) ;
		break ;
	    }
	    if ( changeData.getCdType() == 18 ) {
		repaintBoard() ;
		break ;
	    }
	}
    }
    
    /** リプレイモードを設定する */
    public void setInReplay( boolean l ) {
	inReplay = l ;
    }
    
    /** リプレイモードかどうかを判定する */
    public boolean isInReplay( ) {
	return inReplay ;
    }
    
    /** 最後の変更データがゲーム終了かどうかを取得する */
    public boolean	hasGameEndChangeData() {
	// Logs with fewer than two entries never count as ended; otherwise only the last entry is
	// checked against 3, the code addChangeDataGameEnd writes.
	if ( getChangeDataList() == null ) { return false ; }
	if ( getChangeDataList().size() < 2 ) { return false ; }
	TRJChangeData lastChangeData = (TRJChangeData)getChangeDataList().get( getChangeDataList().size() - 1 ) ;
	if ( lastChangeData.getCdType() == 3 ) { return true ; }
	return false ;
    }

    /** キャンペーンを新しく開始する */
    public void	startNewCampaign( TRJCampaignData cmpData, int dfc ) {
	// Difficulty and game index 0 are stored on the campaign data before it becomes current, so
	// startCampaign opens its first map.
	cmpData.setDfc( dfc ) ;
	cmpData.setGameIx( 0 ) ;
	setCmpData( cmpData ) ;
	startCampaign() ;
    }

    /** 指定のキャンペーンシナリオをスタートさせる */
    public void	startCampaign() {
	// The map is chosen by the campaign's gameIx; an index past the list makes get throw.
	TRJCampaignData.MapData mapData = (TRJCampaignData.MapData) getCmpData().getMapList().get( getCmpData().getGameIx() ) ;
	try {
	    // Map files are looked up under resource/; if building the map info or loading the XML
	    // fails, the error is printed and the method returns, leaving whatever was already set.
	    TRJMapInfo mapInfo = new TRJMapInfo( getMain(), "resource/" + mapData.getFileName() ) ;
	    setMapInfo( mapInfo ) ;
	}
	catch ( Exception e ) {
		e.printStackTrace() ;
	    return ;
	}
		
	Document doc ;
	try {
	    doc = CGFXMLUtil.loadXML( getMapInfo().getPath() ) ;
	}
	catch ( Exception e ) {
	    e.printStackTrace() ;
	    return ;
	}
	// Only the map document, victory conditions and city map are set here; setup phase 1 and the
	// mapinfo dialog follow instead of a full loadGameData.
	TRJMapDocument mapDocument = new TRJMapDocument( getMain(), doc ) ;
	setMapDocument( mapDocument ) ;
	int mcLevel = TRJVictoryConditionManager.getMcLevelFromDoc( doc ) ;
	TRJVictoryConditionManager	vcManager = new TRJVictoryConditionManager( getMain(),
		doc, mcLevel ) ;
	setVcManager( vcManager ) ;
	setCityMap( mapDocument.getCityMap() ) ;
	// Campaign games are forced standalone, with AI difficulty 0 and the human difficulty taken
	// from the campaign.
	setNetMode( 0 ) ;
	setDefaultAiDfc( 0 ) ;
	setDefaultHumanDfc( getCmpData().getDfc() ) ;
	getMain().getSetup().setPhaseNo( 1 ) ;
	displayDialog( "mapinfo" ) ;
    }

    /** キャンペーンデータをセットする */
    public void setCmpData( TRJCampaignData l ) {
	cmpData = l ;
    }
    /** キャンペーンデータを取得する */
    public TRJCampaignData getCmpData() { return cmpData ; }

    /** 次のキャンペーンシナリオをスタートさせる */
    public void	nextCampaignGame() {
	// When gameIx is past the last map, a closable message is shown whose handler clears labels,
	// shows the opening and opens the campaign dialog.
	if ( getCmpData().getGameIx() >= getCmpData().getMapList().size() ) {
		List msgList = new ArrayList() ;
		msgList.add( "キャンペーンシナリオ「" + getCmpData().getName() + "」を" +
			"クリアしました！" + "おめでとうございます！" ) ;
		Runnable	handler = new Runnable() {
			public void run() {
	clearAllLabelList() ;
	((TRJMainFrame)getMain().getMainFrame()).dispOpening() ;
			    displayDialog( "campaign" ) ;
			}
		} ;
		displayMessageList( msgList, handler, 0, true ) ;
	}
	else {
		TRJCampaignData.MapData mapData = (TRJCampaignData.MapData)getCmpData().getMapList().get( getCmpData().getGameIx() ) ;
		List msgList = new ArrayList() ;
		// A play count of 0 gives the cleared message, numbering the game as gameIx, and any other
		// count gives the retry message, numbered gameIx plus 1; both handlers call startCampaign
		// with the current gameIx.
		if ( mapData.getPlayCount() == 0 ) {
		msgList.add( "第" + ( getCmpData().getGameIx() ) + "戦" +
			"をクリアしました！" + "次のマップに進みます" ) ;
		}
		else {
		msgList.add( "第" + ( getCmpData().getGameIx() + 1 ) + "戦" +
			"の攻略に失敗しました" + "もう一度挑戦してください" ) ;
		}
		Runnable	handler = new Runnable() {
	public void run() {
	    clearAllLabelList() ;
	    ((TRJMainFrame)getMain().getMainFrame()).dispOpening() ;
		startCampaign() ;
	}
		} ;
		displayMessageList( msgList, handler, 0, true ) ;
	}
    }

    /**
     * マップデータを再構成しゲームを継続するメソッド
     */
    public void	restartGame( String path ) {
    	// The current mode is captured first so mouse input can be switched back on after an early
    	// return.
    	CGFMode mode = getCurrentMode() ;
    	
    	File file = new File( path ) ;
    	// An unreadable file is reported and the method returns before any state changes.
    	if ( !file.canRead() ) {
    	    getMain().showMsgDialog( "ファイルが読み込めません" ) ;
    	    mode.setMouseEnable( true ) ;
    	    return ;
    	}
    	List msgList = new ArrayList() ;
    	msgList.add( "地図を読み込んでいます。") ;
    	msgList.add( "しばらくお待ちください。") ;
    	// A loading message that the user cannot close is shown while setupGameData runs; a
    	// failure there ends the process with status 1.
    	displayMessageList( msgList, null, 0, false ) ;
    	try {
    	    getMain().setupGameData( path ) ;
    	}
    	catch ( Exception ex ) {
    	    ex.printStackTrace() ;
    	    getMain().showMsgDialog( "ファイルが読み込めません" ) ;
    	    System.exit( 1 ) ;
    	    return ;
    	}
    	
   	    // Each player's connected city set is rebuilt from the rail manager of the newly loaded
   	    // data.
   	    for ( int i = 0 ; i < getNinzu() ; i++ ) {
		TRJPlayer	player = (TRJPlayer) getPlayerList().get( i ) ;
		player.setConnectionCitySet( getRailManager().getConnectionMGCitySet(
			player.getNo(), false ) ) ;
    	    }

	   	repaintBoard() ;
   		scrollToCenter() ;
    	CGFTurnManager turnManager = getTurnManager() ;
    	msgList = new ArrayList() ;
    	// Games with a human whose game number the record manager does not accept are not
    	// recorded, and campaign data is dropped in that case.
    	if ( !isAllAi() && !getMain().getRecordManager().isGameNumberEnable( getGameNumber() ) ) {
    	    getMain().showMsgDialog( "古いバージョンでセーブされたデータか、既に１度完了したデータをロードしました。" + CGFUtil.BR +
    		"本ゲームの記録は保存されません。" ) ;
	    if ( getCmpData() != null ) {
		setCmpData( null ) ;
	    }
    	}
	TRJCampaignData	cmpData = getCmpData() ;
	// A save whose game number differs from the campaign's is also detached from the campaign.
	if ( cmpData != null && cmpData.getGameNumber() != getGameNumber() ) {
    	    getMain().showMsgDialog( "セーブされたデータはキャンペーンシナリオの途中のものですが、" + CGFUtil.BR +
	    	"最新の保存データではないため、キャンペーンシナリオには反映されません。" ) ;
	    setCmpData( null ) ;
	}
	// A reloaded server game starts the setup server and the net server again and shows the
	// console.
	if ( getNetMode() == TRJGameData.NET_MODE_SERVER ) {
            getMain().startSetupServer() ;
            getMain().startNetServer() ;
            getMain().getConsole().setShow( true ) ;
	}
	
	// A save made in the player-turn end phase finishes that phase at once, and if that ends the
	// game the method returns before music or the phase restart; otherwise the turn message closes
	// itself after 500 ms.
	if ( turnManager.getPhaseManager().getCurrentPhase().getPhaseName().equals(
		"プレイヤーターン終了フェイズ" ) ) {
    	    // プレイヤーターン終了フェイズだった場合、ターン終了に行く
    	    turnManager.getPhaseManager().getCurrentPhase().finish() ;
    	    // ゲーム終了の場合は終了する
	    if ( getStep() == STEP_GAME_OVER ) {
    	        mode.setMouseEnable( true ) ;
    	        return ;
    	    }
	}
	else {
	    msgList.add( turnManager.getTurnPlayer().getName() + "さんの手番です" ) ;
	    displayMessageList( msgList, null, 500, false ) ;// 500msで自動クローズ
	    if ( mode != null ) {
	    	mode.setMouseEnable( true ) ;
	    }
	}
	// 音楽スタート
	TRJStageManager	stargeManager = getStageManager() ;
	// Stage music starts only when a sound is configured for the stage number.
	String strSound = getMain().getSoundSetting().getStageSound( stargeManager.getStageNo() ) ;
	if ( strSound != null ) {
	    getMain().getSoundManager().playSound( strSound ) ;
	}
	// 現在のフェイズから再開
	getPhaseManager().getCurrentPhase().restart() ;

    	mode = getCurrentMode() ;
    }
    
    /**
     * サーバー側での同一ＩＰからの複数クライアント参加フラグを設定する。
     */
    public void setServerDuplicateJoin( boolean l ) {
	serverDuplicateJoin = l ;
    }
    
    /**
     * サーバー側での同一ＩＰからの複数クライアント参加フラグを取得する。
     */
    public boolean canServerDuplicateJoin() {
	return serverDuplicateJoin ;
    }

    /**
     * クライアント側での同一ＩＰからの複数クライアント参加フラグを設定する。
     */
    public void setClientDuplicateJoin( boolean l ) {
	clientDuplicateJoin = l ;
    }
    
    /**
     * クライアント側での同一ＩＰからの複数クライアント参加フラグを取得する。
     */
    public boolean canClientDuplicateJoin() {
	return clientDuplicateJoin ;
    }

    /** マップ中心へ移動させる */
    public void	scrollToCenter() {
	// Uses integer halves of the map size; a map 40 wide and 30 high centres on row 15, column 20.
	CGFLocation	center = new CGFLocation( 0, 0 ) ;
	center.row = getMapSize().height / 2 ;
	center.col = getMapSize().width / 2 ;
	scrollToLocation( center ) ;
    }
    
    /** ネットワークでのＡＩ設定 */
    public void	setupNetPlayers() {
        // Every player is reset to no connection and no host name and marked as AI, and so
        // receives the default AI difficulty.
        for ( int i = 0 ; i < getMain().getGameData().getNinzu() ; i++ ) {
            TRJPlayer	player = (TRJPlayer) getMain().getGameData().getPlayerList().get( i ) ;
            player.setConnect( 0 ) ;
            player.setHostName( null ) ;
            player.setAi( "1" ) ;// 最初はＡＩが入っている
            if ( "1".equals( player.getAi() ) ) {
        	player.setDifficulty( getMain().getGameData().getDefaultAiDfc() ) ;
            }
            else {
        	player.setDifficulty( getMain().getGameData().getDefaultHumanDfc() ) ;
            }
        }
    }

    /** ゲームに参加している人間プレイヤーの人数 */
    public int getHumanCount() {
	// Counts the first getNinzu players whose AI flag is not "1".
	int result = 0 ;
	for ( int i = 0 ; i < getNinzu() ; i++ ) {
	    CGFPlayer player = (CGFPlayer)getPlayerList().get( i ) ;
	    if ( "1".equals( player.getAi() ) == false ) {
		result++ ;
	    }
	}
	return result ;
    }
    
    /** ゲーム終了時のゲームデータの保存先 */
    public String	getSaveGameFilePath() {
	// In server mode the first unused numbered name in the save directory is chosen, -000000
	// first, then -000001 and so on; only the file name is returned, not the full path.
	if ( getMain().isServerMode() ) {
	    File dir = createSaveDir() ;
	    for ( int i = 0 ; ; i++ ) {
	        String fileName = String.format(
        	        "autosave_lastgameend-%06d.tsz", i ) ;
    	        File file = new File( dir, fileName ) ;
                if ( file.exists() == false ) {
                    return fileName ;
                }
	    }
	}
	else {
	    return "autosave_lastgameend.tsz" ;
	}
    }
    
    /** 人間のアクティブプレイヤーのリストを取得する。 */
    public List getActiveHumanPlayerList() {
	// Filters getActivePlayerList, so inactive players and those beyond getNinzu are never
	// included.
	List result = new ArrayList() ;
	Iterator ite = getActivePlayerList().iterator() ;
	while ( ite.hasNext() ) {
	    TRJPlayer player = (TRJPlayer)ite.next() ;
	    if ( "1".equals( player.getAi() ) ) {
		continue ;
	    }
	    result.add( player ) ;
	}
	return result ;
    }
    
    /** 現在参加してプレイヤーのリストを取得する為のメソッド。 */
    public List getActivePlayerList() {
	// Only the first getNinzu entries of the player list are checked for isActive.
	List result = new ArrayList() ;
	for ( int i = 0 ; i < getNinzu() ; i++ ) {
	    TRJPlayer player = (TRJPlayer)getPlayerList().get( i ) ;
	    if ( player.isActive() ) {
		result.add( player ) ;
	    }
	}
	return result ;
    }

    /** ターン開始時に想定したメッセージログの事業カウンターリスト */
    public List getStackMsgList() { return stackMsgList ; }
    /** ターン開始時に想定したメッセージログの事業カウンターリスト（リプレイ用） */
    public List getMsgLogBizStack() { return msgLogBizStack ; }
    /** ターン開始時に想定したメッセージログの事業カウンターリスト（リプレイ用）にひとつ加える */
    public void addMsgLogBizStack( TRJCounter obj ) {
	getMsgLogBizStack().add( obj ) ;
    }
    
    /** １ターンあたりの建設コストの上限。 */
    public int getMaxConstCost() { return maxConstCost ; }
    /** １ターンあたりの建設コストの上限。 */
    public void setMaxConstCost( int l ) { maxConstCost = l ; }

    /** 破産ライン。 */
    public void setBankrupt( int l ) { bankrupt = l ; }
    /**
     * Returns -500 until loadGameData reads the scenario's setup value.
     */
    public int getBankrupt() { return bankrupt ; }

    /** 初期スケールを取得する。 */
    public float	getInitialScale() {
	// The initialscale user setting is a percentage: 150 gives 1.5 divided by getBaseScale, and a
	// missing or non-numeric value falls back to 1.0 divided by the base scale.
	CGFSetting	userSetting = getMain().getUserSetting() ;
	String scaleString = (String) userSetting.getValueMap().get( "initialscale" ) ;
	if ( scaleString != null ) {
	    try {
	        return Integer.parseInt( scaleString ) / 100.0F / getBaseScale() ;
    	    }
    	    catch ( NumberFormatException e ) {
    	    }
    	}
    	return 1.0F / getBaseScale() ;
    }
    
    /** スケールを初期設定する。 */
    public void	setupScale() {
	CGFSetting	userSetting = getMain().getUserSetting() ;
	// Only an autoscale value of exactly "0" uses the stored initial scale; any other value,
	// including a missing one, computes the scale from the screen height.
	if ( "0".equals( userSetting.getValueMap().get( "autoscale" ) ) ) {
	    setScale( getInitialScale() ) ;
	}
	else {
	    setScale( calInitialScale() ) ;
	}
    }
    
    /** 画面の高さからスケールを計算する。 */
    public static float	calInitialScale() {
        // A usable screen height of 600 pixels maps to 1.0 before the base scale; 900 pixels gives
        // 1.5 divided by getBaseScale.
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment() ;
        Rectangle bounds = env.getMaximumWindowBounds() ;
        return bounds.height / 600.0F / getBaseScale() ;
    }
    
    /** すべてのレイヤーとメインフレームのラベルリストをクリアする */
    public void clearAllLabelList() {
	// Clears each layer's label list in place, then the main frame's list when a main frame
	// exists.
	Iterator ite = getLayerList().values().iterator() ;
	while ( ite.hasNext() ) {
	    CGFLayer layer = (CGFLayer) ite.next() ;
	    layer.getLabelList().clear() ;
	}
	if ( getMain().getMainFrame() != null ) {
	    getMain().getMainFrame().clearLabelList() ;
	}
    }
}
