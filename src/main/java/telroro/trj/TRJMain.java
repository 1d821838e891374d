/*
 * Serves as the application's entry point and central hub. start loads settings, checks that the
 * working directory is writable, builds the window, console, font, sound and Twitter support, then
 * the game data and the dialog and menu documents, and finally runs the setup phases. serverStart
 * does the same loading without a window and starts a network listener thread on the given port,
 * while startSetupClient and startNetClient prepare the client side. Saved games and maps load
 * through overloaded setupGameData methods that all lead into the Document overload. init must run
 * first, because the factory, settings and managers it stores back most later calls.
 */
package telroro.trj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFFileFilter;
import telroro.cgf.CGFFontManager;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFMain;
import telroro.cgf.CGFMainFrame;
import telroro.cgf.CGFSetting;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFSoundManager;
import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.CGFNetClient;
import telroro.trj.console.TRJConsole;
import telroro.trj.net.TRJAnswerHandler;
import telroro.trj.net.TRJNetClient;
import telroro.trj.net.TRJNetServer;
import telroro.trj.net.TRJRequestHandler;
import telroro.trj.phase.TRJGameSetup;
import telroro.trj.phase.TRJGameSetupClient;
import telroro.trj.phase.TRJGameSetupServer;
import telroro.trj.phase.TRJPhaseManager;
import telroro.trj.phase.TRJTurnManager;
import telroro.trj.twitter.TRJTwitterManager;

/**
 * アプリケーションのメインクラス
 */
public class TRJMain extends CGFMain {

	/** プログラムを起動します。 */
	public static void main(String[] argv) {
		// start catches and reports its own failures, so this handler only sees exceptions thrown
		// while constructing the instance or outside start's try block.
		try {
			TRJMain main = new TRJMain();
			main.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created by startSetup and started as the last step of start.
	 */
	private TRJGameSetup setup; // ゲームの進行関連
	/**
	 * Only set through startSetupServer, so it stays null unless serverStart ran.
	 */
	private TRJGameSetupServer setupServer;	// サーバ用進行各フェーズ
	/**
	 * Only set through startSetupClient.
	 */
	private TRJGameSetupClient setupClient;	// クライアント用進行各フェーズ

	/**
	 * Both planners are built during field initialization, before init has run, and no method here
	 * replaces them.
	 */
	private TRJMoveRoutePlanner moveRoutePlanner = new TRJMoveRoutePlanner(this); // 移動経路探索

	private TRJConstructRoutePlanner constructRoutePlanner = new TRJConstructRoutePlanner(this); // 線路敷設経路探索

	/**
	 * This and the next two choosers are created lazily by their getters on first use.
	 */
	private JFileChooser imageFileChooser; // PNGファイル選択

	private JFileChooser mapFileChooser; // マップファイル選択

	private JFileChooser saveZipFileChooser; // 変更データ付きセーブファイル選択

	/**
	 * Replaced with a fresh factory-built document every time game data is loaded from a Document.
	 */
	private TRJAIDocument aiDocument; // AI文書

	private TRJRecordManager recordManager; // 戦績管理

	private TRJNetServer netServer; // 通信受付

	private TRJNetClient netClient; // 通信接続

	/**
	 * Replaced on every init call; hostport, imageset, raildrag, menurightonly, scrollrate and
	 * scrollreverse are read from it.
	 */
	private CGFSetting userSetting; // ユーザ設定

	private TRJImageManager imageManager; // 画像管理

	private TRJConsole console; // コンソール

	/**
	 * Only created outside server mode, so it can be null when running as a server.
	 */
	private TRJTrainImageManager trainImageManager; // 列車イメージの動的生成

	private TRJTwitterManager twitterManager; // Twitter連携

	/** コンストラクタ */
	public TRJMain() {
	}

	/**
	 * Accepts both the plain XML save (.trs) and the zipped save with change data (.tsz);
	 * setupGameData(String) dispatches on the same two extensions.
	 */
	@Override
	public void createSaveFileChooser() {
		// セーブファイルを選択します。
		JFileChooser fileChooser = new JFileChooser();
		CGFFileFilter filter = new CGFFileFilter();
		filter.add("trs");
		filter.add("tsz");
		filter.setDescription("Tokyo Railways Save File(*.trs, *.tsz)");
		fileChooser.setFileFilter(filter);
		setSaveFileChooser(fileChooser);
	}

	/** 全ての変更データを記録したセーブファイルを選択します。 */
	public void createSaveZipFileChooser() {
		// Unlike the general save chooser, this one is limited to the zipped .tsz form.
		JFileChooser fileChooser = new JFileChooser();
		CGFFileFilter filter = new CGFFileFilter();
		filter.add("tsz");
		filter.setDescription("Tokyo Railways Save File(*.tsz)");
		fileChooser.setFileFilter(filter);
		setSaveZipFileChooser(fileChooser);
	}

	/** 画像ファイルを選択します。 */
	public void createImageFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		CGFFileFilter filter = new CGFFileFilter();
		filter.add("png");
		filter.setDescription("PNG Image File(*.png)");
		fileChooser.setFileFilter(filter);
		setImageFileChooser(fileChooser);
	}

	/** マップファイルを選択します。 */
	public void createMapFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		CGFFileFilter filter = new CGFFileFilter();
		filter.add("map");
		filter.add("tmz");
		filter.setDescription("Tokyo Railways Map File(*.map, *.tmz)");
		fileChooser.setFileFilter(filter);
		setMapFileChooser(fileChooser);
	}

	/** 設定ファイルを選択します。 */
	public void createSettingFileChooser() {
		// Reuses the base chooser and casts its filter, so the base class must install a
		// CGFFileFilter there.
		super.createSettingFileChooser();
		CGFFileFilter filter = (CGFFileFilter) getSettingFileChooser().getFileFilter();
		// Each of these resource configuration file names is passed to the filter's addExList;
		// browsing then starts in the resource directory.
		filter.addExList("ai_setting.xml");
		filter.addExList("setting_default.xml");
		filter.addExList("setting.xml");
		filter.addExList("user_setting.xml");
		filter.addExList("user_setting_default.xml");
		filter.addExList("image.xml");
		getSettingFileChooser().setCurrentDirectory(new File("resource"));
	}

	/** サーバを起動します。 */
	public void serverStart(int port) {
		try {
			// init runs before the port is stored because it replaces the user setting object,
			// which would discard a value written earlier.
			this.init();
			// Stored as a string so that startNetServer can read it back through
			// getIntegerValue("hostport").
			getUserSetting().getValueMap().put("hostport", String.valueOf(port));
			this.checkFileSystem();
			this.setupGameData();
			setRecordManager(createRecordManager());
			// The step is set to setup before the server phases are built and before the listener
			// thread can receive requests.
			getGameData().setStep(CGFGameData.STEP_SETUP);
			startSetupServer();
			// Must follow startSetupServer, which creates the server object this call starts.
			startNetServer();
		} catch (Exception e) {
			e.printStackTrace();
			this.showMsgDialog("エラーが発生しました（" + e + ")");
		}
	}

	@Override
	public void start() {
		try {
			// The order matters: the factory from init is needed by createMainFrame, and
			// startSetup reads the DialogMode entry from the game data, so setupGameData must come
			// before it.
			this.init();
			this.checkFileSystem();
			setMainFrame(createMainFrame());
			setConsole(new TRJConsole(this));
			changeDefaultFont(getFontManager().getNormalFont());
			loadSoundLib();
			loadTwitterLib();
			setSoundSetting(new TRJSoundSetting());
			this.setupGameData();
			CGFDialogMode mode = startSetup();
			// The dialog and menu documents are built from the handler map of the mode startSetup
			// returned.
			setDialogDocument(getFactory().createDialogDocumnet(mode.getHandlerMap()));
			setMenuDocument(getFactory().createMenuDocumnet(mode.getHandlerMap()));
			// Lowers the priority of the thread running start; the setup started below then runs
			// at that priority.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			setRecordManager(createRecordManager());
			// The mouse listener is activated before being configured with the user's scroll
			// direction and rate.
			getMainFrame().activateMouseListner();
			getMainFrame().getMouseListener().setReverse(isScrollReverse());
			getMainFrame().getMouseListener().setScrollRate(getScrollRate());
			getSetup().start();
		} catch (Exception e) {
			e.printStackTrace();
			this.showMsgDialog("エラーが発生しました（" + e + ")");
		}
	}

	/**
	 * 初期化を行います。
	 */
	public void init() {
		// A null image set makes init fall back to the imageset value from the user settings.
		init(null);
	}

	/**
	 * 初期化を行います。
	 */
	public void init(String imageSet) {
		// Both settings objects are rebuilt on every call, each from a pair of resource XML paths.
		setSetting(new CGFSetting("resource/setting.xml", "resource/setting_default.xml"));
		setUserSetting(new CGFSetting("resource/user_setting.xml", "resource/user_setting_default.xml"));
		// The fallback needs the user setting loaded on the line above.
		if (imageSet == null) {
			imageSet = getUserSetting().getStringValue("imageset");
		}
		setImageManager(new TRJImageManager(this, imageSet));
		setFontManager(new CGFFontManager(this));
		setFactory(new TRJFactory(this));
		// The train image manager is skipped in server mode, which has no display.
		if (!isServerMode()) {
			setTrainImageManager(new TRJTrainImageManager(this));
		}
	}

	/**
	 * ファイルシステムが動作する環境かどうかチェックします。
	 */
	private void checkFileSystem() {
		// Checks the process's working directory; if it is not writable an error dialog is shown
		// and the JVM exits with status 1, so nothing after this call runs.
		File currentDir = new File(".");
		if (!currentDir.canWrite()) {
			String msg = "書き込み禁止のファイルシステムで起動されました。" + CGFUtil.BR
					+ "アプリケーションを書き込み可能なフォルダーへコピーしてから起動してください。";
			showMsgDialog(msg, "エラー", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	/**
	 * ゲームデータを初期化します。
	 */
	public void setupGameData() {
		// The first call creates the game data; later calls clear the existing instance instead of
		// replacing it.
		if (getGameData() == null) {
			this.setGameData(createGameData());
		} else {
			getGameData().clear();
		}
		// The map size is fixed at 40 by 30 here, before any file is loaded.
		getGameData().setMapSize(new CGFSize(40, 30));
		// Scale and modes are only built when a display exists.
		if (!this.isServerMode()) {
			getGameData().setupScale(); // スケール設定
			getGameData().buildModes();
		}
	}

	/**
	 * ファイルからゲームデータを読み込みます。
	 */
	public void setupGameData(String gameDataPath) throws Exception {
		// ロードするファイルの種類に応じて読み込み方法を変える
		if (gameDataPath.matches(".+[.]trs$")) {
			// セーブファイルの読み込み
			Document doc = CGFXMLUtil.loadXML(gameDataPath);
			// Save files and map files are both plain XML and take the same loading path.
			setupGameData(doc);
		} else if (gameDataPath.matches(".+[.]map$")) {
			// マップファイルの読み込み
			Document doc = CGFXMLUtil.loadXML(gameDataPath);
			setupGameData(doc);
		} else if (gameDataPath.matches(".+[.]tsz$")) {
			// ZIPファイルの読み込み
			ZipFile zipFile = new ZipFile(gameDataPath);
			// The zip is closed in the finally block even when loading throws.
			try {
				setupGameData(zipFile);
			} finally {
				zipFile.close();
			}
		} else {
			// 未知の拡張子：何もしない
			return;
		}
		// 自動スケール指定
		if (!this.isServerMode()) {
			// Reached only after a successful load; the window is resized to fit the new board and
			// repainted.
			getMainFrame().autoFitSize();
			getGameData().repaintBoard();
		}
	}

	/**
	 * ZipFileからゲームデータを読み込みます。
	 */
	public void setupGameData(ZipFile zipFile) throws Exception {
		// zipファイルからXMLを読み込み、変更データを取得する。
		Document doc = TRJMapDocument.readDocumentFromZip(zipFile);
		// The XML document and the change data both come from the same open zip, so the caller
		// must keep it open until this method returns.
		this.setupGameData(doc);
		// The list is cleared before refilling so that only the changes stored in this file
		// remain.
		getGameData().getChangeDataList().clear();
		getGameData().getChangeDataList().addAll(getGameData().getMapDocument().getChangeData(zipFile));
	}

	/**
	 * XMLドキュメントからゲームデータを読み込みます。
	 * 
	 * @param doc XMLドキュメント
	 */
	public void setupGameData(Document doc) throws Exception {
		// Records whether the game data was created here; only then are the dialog and menu
		// documents built, otherwise the existing ones are kept.
		boolean newDataFlg = false;
		if (this.getGameData() == null) {
			this.setGameData(createGameData());
			newDataFlg = true;
		} else {
			// An existing game data object is emptied with clearData, not the clear used by the
			// no-argument setupGameData.
			this.getGameData().clearData();
		}
		// The save directory and a new AI document are prepared before loadGameData reads the
		// document.
		getGameData().createSaveDir();
		setAiDocument(getFactory().createAIDocument());
		this.getGameData().loadGameData(doc);
		if (newDataFlg) {
			// ダイアログとメニューの文書を生成
			CGFDialogMode mode = (CGFDialogMode) this.getGameData().getModeList().get("DialogMode");
			setDialogDocument(getFactory().createDialogDocumnet(mode.getHandlerMap()));
			setMenuDocument(getFactory().createMenuDocumnet(mode.getHandlerMap()));
		}
		if (!isServerMode()) {
			// Display mode, removal of the opening image and board creation need the main frame,
			// so they are skipped in server mode.
			this.getGameData().setDisplayMode();
			getMainFrame().setOpeningImage(null);
			getGameData().createBoard();
		}
		// The phase and turn managers reference each other: the turn manager receives the phase
		// manager at construction and the phase manager gets the turn manager back through the
		// setter.
		TRJPhaseManager phaseManager = new TRJPhaseManager(this);
		this.getGameData().setPhaseManager(phaseManager);
		this.getGameData().setTurnManager(new TRJTurnManager(this, phaseManager));
		phaseManager.setTurnManager(this.getGameData().getTurnManager());
		// The current turn player and phase are read from the map document only after both
		// managers are linked.
		getGameData().getTurnManager().readTurnPlayerPhase(getGameData().getMapDocument());
		// For each of the first getNinzu players, the connected city set is recomputed from the
		// loaded rails, with false passed as the second argument.
		for (int i = 0; i < getGameData().getNinzu(); i++) {
			TRJPlayer player = (TRJPlayer) getGameData().getPlayerList().get(i);
			player.setConnectionCitySet(this.getGameData().getRailManager().getConnectionMGCitySet(player.getNo(), false));
		}
	}

	/**
	 * 戦績マネージャを生成します。
	 */
	private TRJRecordManager createRecordManager() {
		// The record file is loaded immediately, so the manager is usable as soon as it is
		// returned.
		TRJRecordManager manager = new TRJRecordManager(this);
		manager.loadRecordFile();
		return manager;
	}

	/**
	 * ゲームの準備を行います。
	 */
	public CGFDialogMode startSetup() {
		// Builds the local phase list, registers the DialogMode handler map on the game data and
		// returns that mode so the caller can build the dialog and menu documents; the mode list
		// must already hold a CGFDialogMode under that key.
		TRJGameSetup setup = new TRJGameSetup(this);
		this.setSetup(setup);
		getSetup().buildPhaseList();
		CGFDialogMode mode = (CGFDialogMode) this.getGameData().getModeList().get("DialogMode");
		this.getGameData().setHandlerMap(mode.getHandlerMap());
		return mode;
	}

	/**
	 * ゲームの準備(サーバー用)を行います。
	 */
	public void startSetupServer() {
		// The server is created with its request handler but not started; startNetServer starts
		// it.
		TRJGameSetupServer setupServer = new TRJGameSetupServer(this);
		this.setSetupServer(setupServer);
		TRJNetServer netServer = new TRJNetServer(this, new TRJRequestHandler(this));
		setNetServer(netServer);
		getSetupServer().buildPhaseList();
	}

	public TRJGameData getGameData() {
		// The cast assumes the factory's createGameData returned a TRJGameData.
		return (TRJGameData) super.getGameData();
	}

	public void setGameData(TRJGameData gameData) {
		super.setGameData(gameData);
	}

	public CGFMainFrame createMainFrame() {
		return getFactory().createMainFrame();
	}

	public CGFGameData createGameData() {
		return getFactory().createGameData();
	}

	public TRJGameSetup getSetup() {
		return setup;
	}

	public void setSetup(TRJGameSetup setup) {
		this.setup = setup;
	}

	public TRJFactory getFactory() {

		// The cast relies on init having installed a TRJFactory.
		return (TRJFactory) super.getFactory();
	}

	public TRJMoveRoutePlanner getMoveRoutePlanner() {
		return moveRoutePlanner;
	}

	public TRJConstructRoutePlanner getConstructRoutePlanner() {
		return constructRoutePlanner;
	}

	/**
	 * マップ一覧を読み込みます。
	 * 
	 * @return マップ一覧
	 */
	public List readMapList() throws Exception {
		// Lists .map files in the resource directory, skipping names that start with a dot,
		// directories and sample.map.
		List list = new ArrayList();
		File resourceDir = new File("resource");
		CGFFileFilter filter = new CGFFileFilter();
		filter.add("map");
		File[] files = resourceDir.listFiles(filter);
		// listFiles returns null when the directory is missing or cannot be read, and an empty
		// list is returned then.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().charAt(0) != '.' && !files[i].isDirectory() && !"sample.map".equals(files[i].getName())) {
					try {
						// A file that fails to load as TRJMapInfo is logged and skipped, so one
						// bad map does not stop the rest of the list.
						list.add(new TRJMapInfo(this, files[i].getPath()));
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("error file = [" + files[i].getPath() + "]");
					}
				}
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * 画像ファイル選択を設定します。
	 * 
	 * @param imageFileChooser 画像ファイル選択
	 */
	public void setImageFileChooser(JFileChooser imageFileChooser) {
		this.imageFileChooser = imageFileChooser;
	}

	/**
	 * 画像ファイルを選択する画像ファイル選択を取得します。
	 * 
	 * @return 画像ファイル選択
	 */
	public JFileChooser getImageFileChooser() {
		// The create method stores the chooser through the setter, so the field is filled on the
		// first call and reused afterwards.
		if (imageFileChooser == null) {
			createImageFileChooser();
		}
		return imageFileChooser;
	}

	/**
	 * マップファイル選択を設定します。
	 * 
	 * @param mapFileChooser マップファイル選択
	 */
	public void setMapFileChooser(JFileChooser mapFileChooser) {
		this.mapFileChooser = mapFileChooser;
	}

	/**
	 * マップファイルを選択するファイル選択を取得します。
	 * 
	 * @return マップファイル選択
	 */
	public JFileChooser getMapFileChooser() {
		if (mapFileChooser == null) {
			createMapFileChooser();
		}
		return mapFileChooser;
	}

	/**
	 * AI文書を設定します。
	 * 
	 * @param aiDocument AI文書
	 */
	public void setAiDocument(TRJAIDocument aiDocument) {
		this.aiDocument = aiDocument;
	}

	/**
	 * AI文書を取得します。
	 * 
	 * @return AI文書
	 */
	public TRJAIDocument getAiDocument() {
		return aiDocument;
	}

	@Override
	public CGFSoundManager getSoundManager() {
		return super.getSoundManager();
	}

	/**
	 * 効果音の設定を行います。
	 * 
	 * @param soundSetting 効果音設定
	 */
	public void setSoundSetting(TRJSoundSetting soundSetting) {
		super.setSoundSetting(soundSetting);
	}

	/**
	 * 効果音の設定を取得します。
	 * 
	 * @return 効果音設定
	 */
	public TRJSoundSetting getSoundSetting() {
		return (TRJSoundSetting) super.getSoundSetting();
	}

	/** プログラムを終了します。 */
	public void finish() {
		// Sound is stopped, then the thread waits 500 ms before the base finish; an interrupt cuts
		// the wait short and finishing continues.
		getSoundManager().stopSound();
		// サウンドの停止を待つ
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}

		super.finish();
	}

	/**
	 * 戦績マネージャを設定します。
	 * 
	 * @param recordManager 戦績マネージャ
	 */
	public void setRecordManager(TRJRecordManager recordManager) {
		this.recordManager = recordManager;
	}

	/**
	 * 戦績マネージャを取得します。
	 * 
	 * @return 戦績マネージャ
	 */
	public TRJRecordManager getRecordManager() {
		return recordManager;
	}

	/**
	 * 通信受付を設定します。
	 * 
	 * @param netServer 通信受付
	 */
	public void setNetServer(TRJNetServer netServer) {
		this.netServer = netServer;
	}

	/**
	 * 通信受付を取得します。
	 * 
	 * @return 通信受付
	 */
	public TRJNetServer getNetServer() {
		return netServer;
	}

	/**
	 * ゲームの準備(サーバー用)を設定します。
	 * 
	 * @param setupServer ゲームの準備
	 */
	public void setSetupServer(TRJGameSetupServer setupServer) {
		this.setupServer = setupServer;
	}

	/**
	 * ゲームの準備(サーバー用)を取得します。
	 * 
	 * @return ゲームの準備
	 */
	public TRJGameSetupServer getSetupServer() {
		return setupServer;
	}

	/**
	 * 通信受付を開始します。
	 */
	public void startNetServer() {
		// Clearing the stop flag lets a server stopped by stopNetServer run again, and each call
		// starts it on a new thread; startSetupServer must have created the server.
		getNetServer().setStop(false);
		getNetServer().setPort(getUserSetting().getIntegerValue("hostport"));
		new Thread(getNetServer()).start();
	}

	/**
	 * 通信受付を終了します。
	 */
	public void stopNetServer() {
		// Only raises the stop flag; the running thread ends when the server checks it.
		if (getNetServer() != null)
			getNetServer().setStop(true);
	}

	/**
	 * 通信接続を開始します。
	 * 
	 * @return 接続の成否
	 */
	public boolean startNetClient() {
		// 接続スレッドを起動
		getNetClient().start();
		// 接続待機
		while (getNetClient().getStatus() == CGFNetClient.STATUS_NON_CONNECT) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		if (getNetClient().getStatus() == CGFNetClient.STATUS_CONNECT)
			return true;
		return false;
	}

	/**
	 * 通信を終了します。
	 */
	public void stopNetClient() {
		if (getNetClient() != null)
			getNetClient().setStop(true);
	}

	/**
	 * 通信接続を取得します。
	 * 
	 * @return 通信接続
	 */
	public TRJNetClient getNetClient() {
		return netClient;
	}

	/**
	 * 通信接続を設定します。
	 * 
	 * @param netClient 通信接続
	 */
	public void setNetClient(TRJNetClient netClient) {
		this.netClient = netClient;
	}

	/**
	 * ゲームの準備(クライアント用)を行います。
	 */
	public void startSetupClient() {
		// The client is created with its answer handler but does not connect until startNetClient.
		TRJGameSetupClient setupClient = new TRJGameSetupClient(this);
		this.setSetupClient(setupClient);
		TRJNetClient netClient = new TRJNetClient(this, new TRJAnswerHandler(this));
		setNetClient(netClient);
		getSetupClient().buildPhaseList();
	}

	/**
	 * ゲームの準備(クライアント用)を取得します。
	 * 
	 * @return ゲームの準備(クライアント用)
	 */
	public TRJGameSetupClient getSetupClient() {
		return setupClient;
	}

	/**
	 * ゲームの準備を設定します(クライアント用)。
	 * 
	 * @param setupClient ゲームの準備(クライアント用)
	 */
	public void setSetupClient(TRJGameSetupClient setupClient) {
		this.setupClient = setupClient;
	}

	/**
	 * ユーザ設定を設定します。
	 * 
	 * @param userSetting ユーザ設定
	 */
	public void setUserSetting(CGFSetting userSetting) {
		this.userSetting = userSetting;
	}

	/**
	 * ユーザ設定を取得します。
	 * 
	 * @return ユーザ設定
	 */
	public CGFSetting getUserSetting() {
		return userSetting;
	}

	/**
	 * 画像のパスを取得します。
	 */
	public String getImagePath(String imageName) {
		return getImageManager().getImagePath(imageName);
	}

	/**
	 * 画像管理を設定します。
	 * 
	 * @param imageManager 画像管理
	 */
	public void setImageManager(TRJImageManager imageManager) {
		this.imageManager = imageManager;
	}

	/**
	 * 画像管理を取得します。
	 * 
	 * @return 画像管理
	 */
	public TRJImageManager getImageManager() {
		return imageManager;
	}

	/**
	 * コンソールを設定します。
	 * 
	 * @param console コンソール
	 */
	public void setConsole(TRJConsole console) {
		this.console = console;
	}

	/**
	 * コンソールを取得します。
	 * 
	 * @return コンソール
	 */
	public TRJConsole getConsole() {
		return console;
	}

	/** 小マップ画像を取得します。 */
	public String getSmallMapImagePath(String no) {
		return getSmallMapImagePath(no, null);
	}

	/** 小マップ画像を取得します。 */
	public String getSmallMapImagePath(String no, String imageSet) {
		// A null image set falls back to the current image set name, and "random" is always looked
		// up in the resource root; for example no "3" with set "set1" gives "resource/set1/3.png",
		// and with an empty set gives "resource/3.png".
		if (imageSet == null) {
			imageSet = this.getImageManager().getImageSetName();
		}
		if ("random".equals(no)) {
			return "resource/" + no + ".png";
		} else if (CGFUtil.isEmpty(imageSet)) {
			return "resource/" + no + ".png";
		} else {
			return "resource/" + imageSet + "/" + no + ".png";
		}
	}

	/** 大マップ画像を取得します。 */
	public String getLargeMapImagePath(String no) {
		return getLargeMapImagePath(no, null);
	}

	/** 大マップ画像を取得します。 */
	public String getLargeMapImagePath(String no, String imageSet) {
		// Same rule as the small image without the "random" case, adding the "-L" suffix: no "3"
		// with set "set1" gives "resource/set1/3-L.png".
		if (imageSet == null) {
			imageSet = this.getImageManager().getImageSetName();
		}
		if (CGFUtil.isEmpty(imageSet)) {
			return "resource/" + no + "-L.png";
		} else {
			return "resource/" + imageSet + "/" + no + "-L.png";
		}
	}

	/** メモリテキストを取得します。 */
	public String getMemText() {
		Runtime runtime = Runtime.getRuntime();
		// Byte counts are divided by 1048576 as doubles and printed with one decimal place; used
		// memory is total minus free.
		double MB = 1024 * 1024;
		// The collection runs first so that the free figure reflects memory after garbage
		// collection.
		System.gc();
		String memText = String.format("メモリ使用量 確保済:%3.01fMB 使用済:%3.01fMB 未使用:%3.01fMB 最大:%3.01fMB",
				runtime.totalMemory() / MB, (runtime.totalMemory() - runtime.freeMemory()) / MB, runtime.freeMemory() / MB, runtime
						.maxMemory()
						/ MB);
		return memText;
	}

	/** ファイルを取り込みます。 */
	public void installFile(String path) {
		File file = new File(path);
		// Only .map and .tmz paths (case-sensitive) are installed; any other readable path is
		// ignored without a message.
		if (!file.canRead()) {
			showMsgDialog("ファイルが読み込めません");
			return;
		}
		if (file.getPath().matches(".+[.]map$")) {
			installMap(file);
		} else if (file.getPath().matches(".+[.]tmz$")) {
			installZip(file);
		}
	}

	/**
	 * マップファイルを取り込みます。
	 * 
	 * @param file 取り込むファイル
	 */
	protected void installMap(File file) {
		try {
			// The file is parsed only as a format check and the result is discarded; a parse
			// failure aborts before anything is copied.
			CGFXMLUtil.loadXML(file.getAbsolutePath());
		} catch (Exception ex) {
			showMsgDialog("ファイルの形式が不正です");
			return;
		}

		File resourceDir = new File("resource");
		File newFile = new File(resourceDir, file.getName());
		// An existing map with the same name is only replaced after a Yes answer; any other answer
		// keeps it.
		if (newFile.canRead()) {
			int rtn = JOptionPane.showConfirmDialog(null, "すでに同じ名前のマップファイルがあります。\n置き換えてよろしいですか？", "確認",
					JOptionPane.YES_NO_OPTION);
			if (rtn != JOptionPane.YES_OPTION) {
				return;
			}
		}

		try {
			CGFUtil.fileCopy(file, newFile);
			showMsgDialog("ファイルを取り込みました");
		} catch (Exception ex) {
			showMsgDialog("ファイルの取り込みに失敗しました");
		}

	}

	/**
	 * ファイルを取り込みます。
	 * 
	 * @param file 取り込むファイル
	 */
	protected void installZip(File file) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
			// The trailing separator keeps the prefix check below from accepting a sibling
			// directory whose name merely starts with "resource".
			String resourcePath = new File("resource").getCanonicalPath() + File.separator;
			for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File newFile = new File("resource/" + entry.getName());
				// resourceフォルダーの外を指すエントリは取り込まない
				if (!newFile.getCanonicalPath().startsWith(resourcePath)) {
					continue;
				}
				if (entry.isDirectory()) {
					if (newFile.isDirectory()) {
						// すでに存在している場合は何もしない
						continue;
					} else if (newFile.canRead()) {
						showMsgDialog("インストール先にフォルダー名と同名のファイルがあります:" + entry.getName());
						return;
					} else {
						newFile.mkdirs();
					}
				} else {
					// Existing files are overwritten without confirmation; the entry's declared
					// size is passed to streamCopy, and both streams are closed even when copying
					// fails.
					InputStream inStream = zipFile.getInputStream(entry);
					int fileSize = (int) entry.getSize();
					try {
						FileOutputStream outStream = new FileOutputStream(newFile);
						try {
							CGFUtil.streamCopy(inStream, outStream, fileSize);
						} finally {
							outStream.close();
						}
					} finally {
						inStream.close();
					}
				}
				// Applies the archive timestamp to each newly created directory and extracted
				// file; skipped entries never reach this line.
				newFile.setLastModified(entry.getTime());
			}
			showMsgDialog("ファイルを取り込みました");
		} catch (IOException e) {
			e.printStackTrace();
			showMsgDialog("ファイルの形式が不正です");
			showMsgDialog("ファイルの取り込みに失敗しました");
			return;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 変更データを記録したセーブファイルを選択するファイル選択を設定します。
	 * 
	 * @param saveZipFileChooser 全ての変更データを記録したセーブファイルを選択するファイル選択
	 */
	public void setSaveZipFileChooser(JFileChooser saveZipFileChooser) {
		this.saveZipFileChooser = saveZipFileChooser;
	}

	/**
	 * 変更データを記録したセーブファイルを選択するファイル選択を取得します。
	 * 
	 * @return 全ての変更データを記録したセーブファイルを選択するファイル選択
	 */
	public JFileChooser getSaveZipFileChooser() {
		if (saveZipFileChooser == null) {
			createSaveZipFileChooser();
		}
		return saveZipFileChooser;
	}

	/** 列車イメージ管理を設定します。 */
	public void setTrainImageManager(TRJTrainImageManager trainImageManager) {
		this.trainImageManager = trainImageManager;
	}

	/** 列車イメージ管理を取得します。 */
	public TRJTrainImageManager getTrainImageManager() {
		return trainImageManager;
	}

	/** 線路ドラッグモードであるかどうか判断します。 */
	public boolean isRailDragMode() {
		// Only the exact string "1" enables the mode; any other value, including null, disables
		// it.
		return "1".equals(getUserSetting().getStringValue("raildrag"));
	}

	/** 右クリックでのみメニュー表示されるか判断します。 */
	public boolean isShowMenuRightClickOnly() {
		return "1".equals(getUserSetting().getStringValue("menurightonly"));
	}

	/** マウススクロール率を取得します。 */
	public double getScrollRate() {
		// The setting is a percentage; 0 is treated as unset and becomes 50, giving 0.5, while 120
		// gives 1.2.
		int scrollRate = getUserSetting().getIntegerValue("scrollrate");
		if (scrollRate == 0) {
			// 未設定の場合のデフォルト
			scrollRate = 50;
		}
		return scrollRate / 100.0;
	}

	/** スクロールが逆向きかどうか判断します。 */
	public boolean isScrollReverse() {
		return "1".equals(getUserSetting().getStringValue("scrollreverse"));
	}

	/** Twitter4Jライブラリ読み込み */
	public void loadTwitterLib() {
		// Both library paths come from the main setting and are added to the class path at runtime
		// before the Twitter manager is built; an IOException is only logged and the manager is
		// still created.
		String lib = getSetting().getStringValue("twitter4j");
		String libMedia = getSetting().getStringValue("twitter4jmedia");
		try {
			addClassPath(lib);
			addClassPath(libMedia);
		} catch (IOException e) {
			e.printStackTrace();
		}
		setTwitterManager(new TRJTwitterManager(this));
	}

	/** Twitterマネージャを設定します。 */
	public void setTwitterManager(TRJTwitterManager twitterManager) {
		this.twitterManager = twitterManager;
	}

	/** Twitterマネージャを取得します。 */
	public TRJTwitterManager getTwitterManager() {
		return twitterManager;
	}

}
