/*
 * Abstract base for a game's main object, holding the shared services: setting, main frame, game
 * data, factory, font manager, dialog and menu documents, sound manager and sound setting, admin
 * user and three file choosers. Subclasses supply start(). Sound needs a fixed order: loadSoundLib
 * creates the sound manager, and setSoundSetting only initialises the device when that manager
 * already exists. The three choosers are built lazily by their getters. Message dialogs fall back
 * to standard error when there is no display.
 */
package telroro.cgf;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * ゲームのメインクラスの基底クラスです。<br>
 * 設定、画面、ゲームデータ、文書、サウンド、ファイル選択を保持します。
 */
public abstract class CGFMain {

	private CGFSetting setting; // 設定

	private boolean serverMode = false; // サーバモード

	private CGFMainFrame mainFrame; // メインフレーム

	private CGFGameData gameData; // ゲームデータ

	private CGFFactory factory; // ファクトリ

	private CGFFontManager fontManager; // フォント管理

	private CGFDialogDocument dialogDocument; // ダイアログ文書

	private CGFMenuDocument menuDocument; // メニュー文書

	private CGFSoundManager soundManager; // サウンド管理

	private CGFSoundSetting soundSetting; // サウンド設定

	private String adminUser; // 管理ユーザ

	private JFileChooser saveFileChooser; // セーブファイル選択

	private JFileChooser settingFileChooser; // 設定ファイル選択

	private JFileChooser soundFileChooser; // サウンドファイル選択

	/** コンストラクタ */
	public CGFMain() {
	}

	/** ゲームを開始します。 */
	public abstract void start();

	/** プログラムを終了します。 */
	public void finish() {
		// Ends the whole JVM with status 0, so code after a call to finish does not run.
		System.exit(0);
	}

	/**
	 * メッセージダイアログを表示します。閉じられるまで戻りません。
	 */
	public void showMsgDialog(String msg) {
		// Uses the title "Message" and the information icon. Without a display this prints
		// "Message: " followed by the text to standard error.
		showMsgDialog(msg, "Message", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * タイトルと種類を指定してメッセージダイアログを表示します。閉じられるまで戻りません。<br>
	 * 画面の無い環境では標準エラーに出力します。
	 */
	public void showMsgDialog(String msg, String title, int messageType) {
		// JOptionPane cannot open a dialog without a display, so the title and text go to standard
		// error instead, and the method returns at once rather than blocking.
		if (java.awt.GraphicsEnvironment.isHeadless()) {
			System.err.println(title + ": " + msg);
			return;
		}
		// Before a frame is set, getMainFrame() is null and JOptionPane places the dialog on its
		// default frame rather than over the game window.
		JOptionPane.showMessageDialog(getMainFrame(), msg, title, messageType);
	}

	/**
	 * 画像名から画像ファイルのパスを取得します。
	 */
	public String getImagePath(String imageName) {
		// Example: "title" becomes "resource/title.png". The result is a relative path.
		return "resource/" + imageName + ".png";
	}

	/**
	 * jarファイルのクラスが利用できることを確認します。<br>
	 * Java 9以降はシステムクラスローダへ追加できないため、jarは起動時のクラスパスに置きます。
	 * 
	 * @throws IOException jarが読めないか、クラスパスに無い場合
	 */
	public void addClassPath(String jarPath) throws IOException {
		// A null path fails here with an IOException, before JarFile is touched.
		if (jarPath == null) {
			throw new IOException("no jar path");
		}
		// The jar is opened only to read its entry list. Try-with-resources closes it on every
		// exit, including the early return.
		try (JarFile jar = new JarFile(jarPath)) {
			Enumeration entries = jar.entries();
			while (entries.hasMoreElements()) {
				String name = ((JarEntry) entries.nextElement()).getName();
				// META-INF entries and names containing a hyphen, such as module-info.class or
				// package-info.class, are skipped because they do not name loadable classes.
				if (name.endsWith(".class") && !name.startsWith("META-INF/") && !name.contains("-")) {
					// Example: "a/b/C.class" becomes "a.b.C", because the 6 characters of ".class"
					// are cut off. Loading with initialize=false through the system class loader
					// checks that the class is reachable without running its static initialisers.
					// The first class that loads is enough to return.
					Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, ClassLoader.getSystemClassLoader());
					return;
				}
			}
		} catch (ClassNotFoundException | LinkageError e) {
			// A jar that is readable but not on the class path shows up as ClassNotFoundException
			// or LinkageError. Both are rewrapped as IOException with the cause kept.
			throw new IOException(jarPath + " is not on the class path", e);
		}
		// Reached only when the jar holds no class entry that passes the filter above.
		throw new IOException("no classes in " + jarPath);
	}

	/**
	 * サウンドライブラリを読み込み、サウンド管理を生成します。
	 */
	public void loadSoundLib() {
		// A missing or unloadable library is only printed. The manager is still created below, so
		// getSoundManager is non-null after this call either way.
		try {
			addClassPath(getSetting().getStringValue("jllib"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This must run before setSoundSetting, because that setter passes the setting on only
		// when a manager exists.
		soundManager = new CGFSoundManager(this);
	}

	/**
	 * Swingの既定フォントを変更します。
	 */
	public void changeDefaultFont(Font font) {
		// Every UIManager default whose value is a FontUIResource is replaced with a new
		// FontUIResource wrapping the given font. Fonts stored as plain Font values are left
		// unchanged.
		Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			// The instanceof test is also false for null values, so keys without a value are
			// skipped.
			if (UIManager.get(key) instanceof FontUIResource) {
				UIManager.put(key, new FontUIResource(font));
			}
		}
	}

	/** セーブファイル選択を生成します。 */
	public void createSaveFileChooser() {
		setSaveFileChooser(new JFileChooser());
	}

	/** 設定ファイル選択を生成します。 */
	public void createSettingFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		CGFFileFilter filter = new CGFFileFilter();
		filter.add("xml");
		filter.addExList(CGFSoundSetting.SOUND_SETTING_FILE_NAME);
		filter.addExList(CGFSoundSetting.SOUND_SETTING_DEFAULT_NAME);
		filter.setDescription("XML File(*.xml)");
		fileChooser.setFileFilter(filter);
		// getSettingFileChooser calls this only while the field is null, so after the first call
		// one chooser is reused.
		settingFileChooser = fileChooser;
	}

	/** サウンドファイル選択を生成します。 */
	private void createSoundFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		CGFFileFilter filter = new CGFFileFilter();
		filter.add(CGFSoundSetting.SOUND_MP3_EXT);
		filter.add(CGFSoundSetting.SOUND_MIDI_EXT);
		filter.setDescription("Sound File(*.mp3, *.mid)");
		fileChooser.setFileFilter(filter);
		// Without a sound setting, the chooser keeps its default start directory. With one, it
		// opens in the setting's sound file directory, read once when the chooser is built.
		if (getSoundSetting() != null) {
			fileChooser.setCurrentDirectory(new File(getSoundSetting().getSoundFileDirectory()));
		}
		soundFileChooser = fileChooser;
	}

	public CGFSetting getSetting() {
		return setting;
	}

	public void setSetting(CGFSetting setting) {
		this.setting = setting;
	}

	public boolean isServerMode() {
		return serverMode;
	}

	public void setServerMode(boolean serverMode) {
		this.serverMode = serverMode;
	}

	public CGFMainFrame getMainFrame() {
		return mainFrame;
	}

	public void setMainFrame(CGFMainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public CGFGameData getGameData() {
		return gameData;
	}

	public void setGameData(CGFGameData gameData) {
		this.gameData = gameData;
	}

	public CGFFactory getFactory() {
		return factory;
	}

	public void setFactory(CGFFactory factory) {
		this.factory = factory;
	}

	public CGFFontManager getFontManager() {
		return fontManager;
	}

	public void setFontManager(CGFFontManager fontManager) {
		this.fontManager = fontManager;
	}

	public CGFDialogDocument getDialogDocument() {
		return dialogDocument;
	}

	public void setDialogDocument(CGFDialogDocument dialogDocument) {
		this.dialogDocument = dialogDocument;
	}

	public CGFMenuDocument getMenuDocument() {
		return menuDocument;
	}

	public void setMenuDocument(CGFMenuDocument menuDocument) {
		this.menuDocument = menuDocument;
	}

	public CGFSoundManager getSoundManager() {
		return soundManager;
	}

	public CGFSoundSetting getSoundSetting() {
		return soundSetting;
	}

	/**
	 * サウンド設定を保持し、サウンド管理へ渡します。
	 */
	public void setSoundSetting(CGFSoundSetting soundSetting) {
		this.soundSetting = soundSetting;
		// Before loadSoundLib has run, the manager is null and the setting is only stored here,
		// with no device initialisation.
		if (soundManager != null) {
			soundManager.initDevice(soundSetting);
		}
	}

	public String getAdminUser() {
		return adminUser;
	}

	public void setAdminUser(String adminUser) {
		this.adminUser = adminUser;
	}

	public JFileChooser getSaveFileChooser() {
		// The first call builds the chooser and later calls return the same instance, so
		// JFileChooser keeps the last directory between uses.
		if (saveFileChooser == null) {
			createSaveFileChooser();
		}
		return saveFileChooser;
	}

	public void setSaveFileChooser(JFileChooser saveFileChooser) {
		this.saveFileChooser = saveFileChooser;
	}

	public JFileChooser getSettingFileChooser() {
		if (settingFileChooser == null) {
			createSettingFileChooser();
		}
		return settingFileChooser;
	}

	public JFileChooser getSoundFileChooser() {
		// The start directory comes from the sound setting present at first use. A setting stored
		// later does not move an existing chooser.
		if (soundFileChooser == null) {
			createSoundFileChooser();
		}
		return soundFileChooser;
	}
}
