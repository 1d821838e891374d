/*
 * Drives a sound-settings dialog: setup() copies the state of the main object's TRJSoundSetting
 * and sound manager into the dialog's UI parts, and createHandlerMap() builds the handlers that
 * react to clicks on those parts. Each slot (opening, ending, stages 1 to 8, events 0 to 16) has
 * three parts whose names join a common name with "play", "file" or "del", for example
 * "sound.stage3play", so setupSound() and the handlers must build these names the same way.
 * Handlers change the shared sound setting or sound manager, then call setup() and repaint the
 * "DialogMode" mode so labels and checkboxes match the new state. lastPlayMusic is filled by
 * setup() from whatever is playing, and the mute and BGM toggles use it to resume that track
 * later. Handlers that leave the dialog first save the setting to resource/sound_setting.xml and
 * pass returnDialogName on.
 */
package telroro.trj.action;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFSoundSetting;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJMain;
import telroro.trj.TRJSoundSetting;

/**
 * The handler classes below are non-static inner classes, so each one reaches this dialog action
 * through TRJSoundDialogAction.this and must be created from an instance, as createHandlerMap()
 * does; they all share this object's returnDialogName and lastPlayMusic.
 */
public class TRJSoundDialogAction extends CGFDialogAction {

	/** ステージ数。 */
	private static final int MAX_STAGE_NO = 8;

	/** ダイアログ名を示す定数です。 */
	public static final String DIALOG_NAME = "sound";

	/** チェックONなを表す画像パス。 */
	private static final String CHECK_ON_IMAGE_PATH = "resource/checkon.png";
	/** チェックOFFなを表す画像パス。 */
	private static final String CHECK_OFF_IMAGE_PATH = "resource/checkoff.png";
	/** 文字色が有効な色。 */
	private static final Color ENABLE_COLOR = CGFUtil.stringToColor("255-255-255-255");
	/** 文字色が無効な色。 */
	private static final Color DISABLE_COLOR = CGFUtil.stringToColor("159-159-159-191");

	// ********************************************************
	// メンバ変数の定義
	// ********************************************************

	/** 戻るダイアログのアクションのキー名称 */
	private String returnDialogName = null;

	/** 最後に再生した音楽ファイル */
	private String lastPlayMusic = null;

	// /////////////////////////////////////////////////////////////////
	// コンストラクタ
	// /////////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ。
	 * 
	 * @param main
	 *            対応するTRJMainインスタンス。
	 */
	public TRJSoundDialogAction(TRJMain main) {

		// Goes through the overridden setMain(), which only delegates to the superclass, so the
		// stored main is what getMain() later casts back to TRJMain.
		this.setMain(main);
	}

	// ********************************************************
	// メソッド定義
	// ********************************************************

	/**
	 * 事前処理。
	 */
	public void setup() {

		// This local is used for the file-label lookups further down; the checkbox checks re-read
		// the setting through getMain(), which reaches the same setting object.
		TRJSoundSetting setting = this.getMain().getSoundSetting();

		// 現在演奏中の音楽
		String currentMusic =
			this.getMain().getSoundManager().getCurrentSoundFile();
		// Only a non-null file overwrites lastPlayMusic, so when nothing is playing the previously
		// recorded track is kept; MuteHandler and BGMHandler rely on this to resume music after
		// they have stopped it.
		if (currentMusic != null) {
			this.setLastPlayMusic(currentMusic);
		}

		// One variable is reused for every part lookup; each lookup casts to CGFUIImage, so every
		// part name used here must exist in the parts map as that type.
		CGFUIImage part;

		// The mute checkbox part is looked up first because its image is set in both branches
		// below.
		part =
			(CGFUIImage)this.getDialog().getPartsMap().get(
				"sound.mute");
		// When muted, the mute box is drawn checked, the two title labels are greyed with
		// DISABLE_COLOR and the BGM and effect checkboxes are disabled; BGMHandler and
		// EffectHandler also ignore clicks while muted, so both checks must agree.
		if (this.getMain().getSoundSetting().isMute()) {
			part.setImagePath(CHECK_ON_IMAGE_PATH);

			// 各種ラベルの色を無効色へ
			part =
				(CGFUIImage)this.getDialog().getPartsMap().get(
					"sound.bgmtitle");
			// Only the foreground colour of the title labels changes; their text is left as it is.
			part.setFgColor(DISABLE_COLOR);
			part =
				(CGFUIImage)this.getDialog().getPartsMap().get(
					"sound.effecttitle");
			part.setFgColor(DISABLE_COLOR);
			part =
				(CGFUIImage)this.getDialog().getPartsMap()
					.get("sound.bgm");
			// Disabling the part is what stops the BGM checkbox from looking clickable while
			// muted; its checked image is still set below from the stored flag.
			part.setEnable(false);
			part =
				(CGFUIImage)this.getDialog().getPartsMap()
					.get("sound.effect");
			part.setEnable(false);

		} else {
			// This branch must undo everything the mute branch did, because the toggle handlers
			// call setup() again after each click and the parts keep the colours and enable flags
			// from the previous run.
			part.setImagePath(CHECK_OFF_IMAGE_PATH);

			// 各種ラベルの色を有効色へ
			part =
				(CGFUIImage)this.getDialog().getPartsMap().get(
					"sound.bgmtitle");
			// ENABLE_COLOR restores the normal label colour after a previous muted state had
			// greyed it.
			part.setFgColor(ENABLE_COLOR);
			part =
				(CGFUIImage)this.getDialog().getPartsMap().get(
					"sound.effecttitle");
			part.setFgColor(ENABLE_COLOR);
			part =
				(CGFUIImage)this.getDialog().getPartsMap()
					.get("sound.bgm");
			// Re-enables the BGM checkbox so its clicks reach BGMHandler again.
			part.setEnable(true);
			part =
				(CGFUIImage)this.getDialog().getPartsMap()
					.get("sound.effect");
			part.setEnable(true);
		}

		// The BGM box shows the stored music flag whether or not sound is muted; while muted it
		// keeps showing that flag but is disabled by the branch above.
		part =
			(CGFUIImage)this.getDialog().getPartsMap().get(
				"sound.bgm");
		// Checked image for music enabled, unchecked otherwise; the same two image paths are used
		// for every checkbox in this dialog.
		if (this.getMain().getSoundSetting().isMusicEnable()) {
			part.setImagePath(CHECK_ON_IMAGE_PATH);
		} else {
			part.setImagePath(CHECK_OFF_IMAGE_PATH);
		}
		part =
			(CGFUIImage)this.getDialog().getPartsMap().get(
				"sound.effect");
		// The effect checkbox follows the same rule as BGM, reading the separate effect-enable
		// flag.
		if (this.getMain().getSoundSetting().isEffectEnable()) {
			part.setImagePath(CHECK_ON_IMAGE_PATH);
		} else {
			part.setImagePath(CHECK_OFF_IMAGE_PATH);
		}

		// opening音楽ファイルラベルの設定
		this.setupSound(
			"sound.opening",
			setting.getOpeningSoundFile());
		// ending音楽ファイルラベルの設定
		this.setupSound("sound.ending", setting.getEndingSoundFile());

		// stage音楽ファイルの設定
		for (int i = 1; i <= MAX_STAGE_NO; i++) {
			// Stage slots are numbered from 1 to MAX_STAGE_NO, and the number is passed as a
			// string ("1" to "8"), the same form createHandlerMap() gives the stage handlers as
			// their event value, so part "sound.stage3" and its handlers refer to the same stage.
			this.setupSound(
				"sound.stage" + i,
				setting.getStageSoundFile(String.valueOf(i)));
		}

		// event音楽ファイルの設定
		this.setupSound("sound.event0", setting.getEventSoundFile(null, null));
		// Each event index is tied to one event code here, and createHandlerMap() must use the
		// same pairing (for example "sound.event3" with "DR"); index 0 uses a null code, and every
		// event slot here is looked up with a null season.
		this.setupSound("sound.event1", setting.getEventSoundFile("IT", null));
		this.setupSound("sound.event2", setting.getEventSoundFile("FT", null));
		this.setupSound("sound.event3", setting.getEventSoundFile("DR", null));
		this.setupSound("sound.event4", setting.getEventSoundFile("ST", null));
		this.setupSound("sound.event5", setting.getEventSoundFile("FL", null));
		this.setupSound("sound.event6", setting.getEventSoundFile("WV", null));
		this.setupSound("sound.event7", setting.getEventSoundFile("MT", null));
		this.setupSound("sound.event8", setting.getEventSoundFile("MS", null));
		this.setupSound("sound.event9", setting.getEventSoundFile("BM", null));
		this.setupSound("sound.event10", setting.getEventSoundFile("RC", null));
		this.setupSound("sound.event11", setting.getEventSoundFile("EQ", null));
		this.setupSound("sound.event12", setting.getEventSoundFile("SN", null));
		this.setupSound(
			"sound.event13",
			setting.getEventSoundFile("IP", null));
		this.setupSound(
			"sound.event14",
			setting.getEventSoundFile("TY", null));
		this.setupSound(
			"sound.event15",
			setting.getEventSoundFile("GS", null));
		this.setupSound(
			"sound.event16",
			setting.getEventSoundFile("SB", null));

	}

	/**
	 * 音楽設定部分の事前処理
	 * 
	 * @param commonName
	 * @param soundFile
	 */
	private void setupSound(String commonName, String soundFile) {

		// Sets the two labels of one slot: the file label shows the assigned file name and the
		// play label shows whether that file is the track now playing.
		CGFUIImage part;

		// ファイルラベルの設定
		part =
			(CGFUIImage)this.getDialog().getPartsMap().get(
				commonName + TRJSoundDialogAction.FileHandler.HANDLER_SUB_NAME);
		// An unassigned slot (null file) shows an empty label rather than the text "null".
		if (soundFile == null) {
			part.setLabel("");
		} else {
			part.setLabel(soundFile);
		}

		// 再生ラベルの設定
		part =
			(CGFUIImage)this.getDialog().getPartsMap().get(
				commonName + TRJSoundDialogAction.PlayHandler.HANDLER_SUB_NAME);
		// The sound manager may report a path, while slots store bare names, so only the last path
		// element is kept; for example "dir/a.mid" becomes "a.mid" and then matches a slot holding
		// "a.mid".
		String currentFile =
			this.getMain().getSoundManager().getCurrentSoundFile();
		if (currentFile != null) {
			File file = new File(currentFile);
			currentFile = file.getName();
		}
		// The play label becomes "■" for the slot whose file is playing and "♪" for the rest; if
		// two slots hold the same file name, both show "■".
		if (soundFile != null && soundFile.equals(currentFile)) {
			part.setLabel("■");
		} else {
			part.setLabel("♪");
		}

	}

	/**
	 * パーツ毎に処理を実行する為の処理を生成する。
	 * 
	 * @return パーツ毎に処理を実行する為の処理を生成したハッシュマップを返す。
	 */
	public Map createHandlerMap() {

		// Handlers are keyed by their getName() value; a second handler with the same name would
		// replace the first, so every name built below must be distinct.
		Map map = new HashMap();

		CGFUIHandler handler;

		// The four fixed-name handlers come first: return, mute, BGM and effect, keyed by their
		// own HANDLER_NAME constants.
		handler = new TRJSoundDialogAction.ReturnHandler();
		map.put(handler.getName(), handler);
		handler = new TRJSoundDialogAction.MuteHandler();
		map.put(handler.getName(), handler);
		handler = new TRJSoundDialogAction.BGMHandler();
		map.put(handler.getName(), handler);
		handler = new TRJSoundDialogAction.EffectHandler();
		map.put(handler.getName(), handler);

		// Play handlers are named commonName + "play", for example "sound.openingplay"; opening
		// and ending need no event or season value.
		handler =
			new TRJSoundDialogAction.PlayHandler(
				"sound.opening",
				TRJSoundDialogAction.PlayHandler.SOUND_TYPE_OPENING,
				null,
				null);
		map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
				"sound.ending",
				TRJSoundDialogAction.PlayHandler.SOUND_TYPE_ENDING,
				null,
				null);
		map.put(handler.getName(), handler);

		// Same stage numbering as in setup(): handler "sound.stage5play" carries event "5", which
		// getFileName() passes to getStageSound().
		for (int i = 1; i <= MAX_STAGE_NO; i++) {
			handler =
				new TRJSoundDialogAction.PlayHandler(
					"sound.stage" + i,
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_STAGE,
					String.valueOf(i),
					null);
			map.put(handler.getName(), handler);
		}
		// Event play handlers: slot 0 has a null event code and slots 1 to 16 carry the codes used
		// in setup(), all with a null season.
		handler =
			new TRJSoundDialogAction.PlayHandler(
				"sound.event0",
				TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
				null,
				null);
		map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
				"sound.event1",
				TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
				"IT",
				null);
		map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event2",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"FT",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event3",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"DR",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event4",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"ST",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event5",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"FL",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event6",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"WV",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event7",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"MT",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event8",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"MS",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event9",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"BM",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event10",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"RC",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event11",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"EQ",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
					"sound.event12",
					TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
					"SN",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
				"sound.event13",
				TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
				"IP",
				null);
		map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
				"sound.event14",
				TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
				"TY",
				null);
		map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
				"sound.event15",
				TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
				"GS",
				null);
		map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.PlayHandler(
				"sound.event16",
				TRJSoundDialogAction.PlayHandler.SOUND_TYPE_EVENT,
				"SB",
				null);
		map.put(handler.getName(), handler);

		// File handlers use the same slots and codes as the play handlers, named with the "file"
		// suffix, for example "sound.stage2file".
		handler =
				new TRJSoundDialogAction.FileHandler(
					"sound.opening",
					TRJSoundDialogAction.FileHandler.SOUND_TYPE_OPENING,
					null,
					null);
		map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
					"sound.ending",
					TRJSoundDialogAction.FileHandler.SOUND_TYPE_ENDING,
					null,
					null);
		map.put(handler.getName(), handler);

		// Stage file handlers store the stage number as event so setFileName() can pass it to
		// setStageSoundFile().
		for (int i = 1; i <= MAX_STAGE_NO; i++) {
			handler =
					new TRJSoundDialogAction.FileHandler(
						"sound.stage" + i,
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_STAGE,
						String.valueOf(i),
						null);
				map.put(handler.getName(), handler);
		}
		// Event file handlers: slot 0 passes a null event code to setEventSoundFile().
		handler =
				new TRJSoundDialogAction.FileHandler(
					"sound.event0",
					TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
					null,
					null);
			map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
					"sound.event1",
					TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
					"IT",
					null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event2",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"FT",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event3",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"DR",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event4",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"ST",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event5",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"FL",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event6",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"WV",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event7",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"MT",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event8",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"MS",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event9",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"BM",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event10",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"RC",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event11",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"EQ",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
						"sound.event12",
						TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
						"SN",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
					"sound.event13",
					TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
					"IP",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.FileHandler(
				"sound.event14",
				TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
				"TY",
				null);
			map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
					"sound.event15",
					TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
					"GS",
					null);
			map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.FileHandler(
					"sound.event16",
					TRJSoundDialogAction.FileHandler.SOUND_TYPE_EVENT,
					"SB",
					null);
			map.put(handler.getName(), handler);

		// Delete handlers repeat the same slot list with the "del" suffix; their event and season
		// values drive the match in DelHandler.getSoundSetting().
		handler =
				new TRJSoundDialogAction.DelHandler(
					"sound.opening",
					TRJSoundDialogAction.DelHandler.SOUND_TYPE_OPENING,
					null,
					null);
		map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
					"sound.ending",
					TRJSoundDialogAction.DelHandler.SOUND_TYPE_ENDING,
					null,
					null);
		map.put(handler.getName(), handler);

		// Stage delete handlers match entries whose "no" attribute equals the stage number string.
		for (int i = 1; i <= MAX_STAGE_NO; i++) {
			handler =
					new TRJSoundDialogAction.DelHandler(
						"sound.stage" + i,
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_STAGE,
						String.valueOf(i),
						null);
				map.put(handler.getName(), handler);
		}
		// Event slot 0 has a null code, so its delete handler matches event entries that have no
		// "etype" attribute.
		handler =
				new TRJSoundDialogAction.DelHandler(
					"sound.event0",
					TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
					null,
					null);
			map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
					"sound.event1",
					TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
					"IT",
					null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event2",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"FT",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event3",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"DR",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event4",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"ST",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event5",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"FL",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event6",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"WV",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event7",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"MT",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event8",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"MS",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event9",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"BM",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event10",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"RC",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event11",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"EQ",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
						"sound.event12",
						TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
						"SN",
						null);
				map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
					"sound.event13",
					TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
					"IP",
					null);
			map.put(handler.getName(), handler);
		handler =
			new TRJSoundDialogAction.DelHandler(
				"sound.event14",
				TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
				"TY",
				null);
			map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
					"sound.event15",
					TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
					"GS",
					null);
			map.put(handler.getName(), handler);
		handler =
				new TRJSoundDialogAction.DelHandler(
					"sound.event16",
					TRJSoundDialogAction.DelHandler.SOUND_TYPE_EVENT,
					"SB",
					null);
			map.put(handler.getName(), handler);

		// The remaining handlers have fixed names: season, default, save, load and the four
		// navigation buttons.
		handler = new TRJSoundDialogAction.SeasonHandler();
		map.put(handler.getName(), handler);

		handler = new TRJSoundDialogAction.DefaultHandler();
		map.put(handler.getName(), handler);
		handler = new TRJSoundDialogAction.SaveHandler();
		map.put(handler.getName(), handler);
		handler = new TRJSoundDialogAction.LoadHandler();
		map.put(handler.getName(), handler);

		handler = new TRJSoundDialogAction.NaviThemaHandler();
		map.put(handler.getName(), handler);
		handler = new TRJSoundDialogAction.NaviNetworkHandler();
		map.put(handler.getName(), handler);
		handler = new TRJSoundDialogAction.NaviTrainHandler();
		map.put(handler.getName(), handler);
		handler = new TRJSoundDialogAction.NaviOtherHandler();
		map.put(handler.getName(), handler);

		// The map is built anew on each call, and every handler in it refers back to this dialog
		// action.
		return map;
	}

	/**
	 * 事後処理。
	 */
	public void commit() {

	}

	// //////////////////////////////////////////////////////
	// メソッド定義(プロパティ用)
	// //////////////////////////////////////////////////////

	/**
	 * ダイアログ名称を取得します。
	 * 
	 * @return ダイアログ名称を返します。
	 */
	public String getDialogName() {

		// This name is the same string other dialogs use as a return target.
		return DIALOG_NAME;
	}

	/**
	 * 関連づくTRJMainを設定します。
	 * 
	 * @param main
	 *            関連づくTRJMain。
	 */
	public void setMain(TRJMain main) {

		// Only delegates; it is kept so the parameter type is TRJMain, which getMain() depends on.
		super.setMain(main);

	}

	/**
	 * 関連づくTRJMainを取得します。
	 * 
	 * @return 関連づくTRJMainを返します。
	 */
	public TRJMain getMain() {

		// The cast assumes the superclass holds a TRJMain, which holds when main was set through
		// this class's setMain().
		return (TRJMain)super.getMain();
	}

	/**
	 * 戻る時のダイアログ名称を設定する。
	 * 
	 * @param string
	 */
	public void setReturnDialogName(String string) {
		// The dialog to go back to; ReturnHandler treats null as "go to the default mode", and the
		// navigation handlers copy this value into the dialog they open.
		returnDialogName = string;
	}

	/**
	 * 戻る時のダイアログ名称を取得する。
	 * 
	 * @return
	 */
	public String getReturnDialogName() {
		// Read by ReturnHandler and passed on by the navigation and season handlers.
		return returnDialogName;
	}

	/**
	 * 最後に再生した音楽ファイルを設定する。
	 * 
	 * @param string
	 */
	public void setLastPlayMusic(String string) {
		// Written by setup() whenever the sound manager reports a current file.
		lastPlayMusic = string;
	}

	/**
	 * 最後に再生した音楽ファイルを取得する。
	 * 
	 * @return
	 */
	public String getLastPlayMusic() {
		// May be null if setup() has not yet seen a playing track; BGMHandler and MuteHandler read
		// it to resume music.
		return lastPlayMusic;
	}

	/**
	 * 戻るボタンを押した際の処理を定義したクラス。
	 */
	public class ReturnHandler implements CGFUIHandler {

		/**
		 * Part name of the return button in the dialog layout.
		 */
		public static final String HANDLER_NAME = "sound.return";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// The setting is written to a fixed file before leaving; if saving throws, an error
			// message is shown and the dialog stays open, since the method returns before closing
			// it.
			try {
				TRJSoundDialogAction.this.getMain().getSoundSetting().save(
					new File("resource/sound_setting.xml"));
			} catch (Exception e) {
				e.printStackTrace();

				TRJSoundDialogAction.this.getMain().showMsgDialog("エラーが発生しました（" + e + ")");
				return;
			}

			// Closes this dialog and makes "DialogMode" the current mode before looking that mode
			// up, so the return dialog is shown in the mode that is now current.
			TRJSoundDialogAction.this.getDialogMode().closeDialog();
			TRJSoundDialogAction.this.getMain().getGameData().changeCurrentMode("DialogMode");
			CGFDialogMode mode =
				(CGFDialogMode)TRJSoundDialogAction.this.getMain().getGameData().getModeList().get(
					"DialogMode");

			// With no return dialog recorded, control goes to the default mode and no other dialog
			// is opened.
			if (TRJSoundDialogAction.this.getReturnDialogName() == null) {
				TRJSoundDialogAction.this.getMain().getGameData().changeDefaultMode();
				return;
			}

			// The return name is looked up among the mode's actions; the result is passed to
			// dispDialog() as it is.
			CGFDialogAction action =
				mode.getAction(TRJSoundDialogAction.this.getReturnDialogName());
			mode.dispDialog(action);

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			// Moving over the button does nothing.
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			// Constant name, used as this handler's key in the map.
			return HANDLER_NAME;
		}

	}

	/**
	 * Navigation button that saves the setting and switches to the dialog registered as "other".
	 */
	public class NaviOtherHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "sound.naviother";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// Saving first means a failed write keeps the user in this dialog with an error
			// message instead of switching away.
			try {
				TRJSoundDialogAction.this.getMain().getSoundSetting().save(
					new File("resource/sound_setting.xml"));
			} catch (Exception e) {
				e.printStackTrace();

				TRJSoundDialogAction.this.getMain().showMsgDialog("エラーが発生しました（" + e + ")");
				return;
			}

			// The target action is fetched by name and cast; the cast holds only if "other" is
			// registered as a TRJOtherDialogAction.
			TRJOtherDialogAction action =
				(TRJOtherDialogAction)TRJSoundDialogAction.this.getDialogMode().getAction("other");
			// Passing the return name on lets the other dialog go back to the same place this one
			// would have returned to.
			action.setReturnDialogName(
				TRJSoundDialogAction.this.getReturnDialogName());

			TRJSoundDialogAction.this.getDialogMode().dispDialog(action);

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}

	/**
	 * Navigation button that saves the setting and switches to the "trainimage" dialog, in the
	 * same order as NaviOtherHandler.
	 */
	public class NaviTrainHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "sound.navitrain";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			try {
				// A save failure shows the error and returns, so the train image dialog is not
				// opened.
				TRJSoundDialogAction.this.getMain().getSoundSetting().save(
					new File("resource/sound_setting.xml"));
			} catch (Exception e) {
				e.printStackTrace();

				TRJSoundDialogAction.this.getMain().showMsgDialog("エラーが発生しました（" + e + ")");
				return;
			}

			// Cast to TRJTrainImageDialogAction so setReturnDialogName() can be called on it.
			TRJTrainImageDialogAction action =
				(TRJTrainImageDialogAction)TRJSoundDialogAction.this.getDialogMode().getAction(
					"trainimage");
			action.setReturnDialogName(
				TRJSoundDialogAction.this.getReturnDialogName());

			TRJSoundDialogAction.this.getDialogMode().dispDialog(action);

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}

	/**
	 * Navigation button that saves the setting and switches to the "network" dialog.
	 */
	public class NaviNetworkHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "sound.navinetwork";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			try {
				// Same save-then-switch order as the other navigation buttons.
				TRJSoundDialogAction.this.getMain().getSoundSetting().save(
					new File("resource/sound_setting.xml"));
			} catch (Exception e) {
				e.printStackTrace();

				TRJSoundDialogAction.this.getMain().showMsgDialog("エラーが発生しました（" + e + ")");
				return;
			}

			TRJNetworkDialogAction action =
				(TRJNetworkDialogAction)TRJSoundDialogAction.this.getDialogMode().getAction(
					"network");
			// Hands on this dialog's return target rather than this dialog's own name.
			action.setReturnDialogName(
				TRJSoundDialogAction.this.getReturnDialogName());

			TRJSoundDialogAction.this.getDialogMode().dispDialog(action);

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}

	/**
	 * Navigation button that saves the setting and switches to the "thema" dialog.
	 */
	public class NaviThemaHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "sound.navithema";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			try {
				// The write goes to the same fixed file that ReturnHandler uses.
				TRJSoundDialogAction.this.getMain().getSoundSetting().save(
					new File("resource/sound_setting.xml"));
			} catch (Exception e) {
				e.printStackTrace();

				TRJSoundDialogAction.this.getMain().showMsgDialog("エラーが発生しました（" + e + ")");
				return;
			}

			TRJThemaDialogAction action =
				(TRJThemaDialogAction)TRJSoundDialogAction.this.getDialogMode().getAction("thema");
			// The thema dialog receives the return target so its own return goes to the original
			// caller.
			action.setReturnDialogName(
				TRJSoundDialogAction.this.getReturnDialogName());

			TRJSoundDialogAction.this.getDialogMode().dispDialog(action);

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}

	/**
	 * Opens the "seasonsound" dialog; unlike the navigation buttons it does not save the setting
	 * first.
	 */
	public class SeasonHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "sound.season";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// Fetches the dialog mode from the game data's mode list under "DialogMode" instead of
			// through getDialogMode().
			CGFDialogMode mode =
				(CGFDialogMode)TRJSoundDialogAction.this.getMain().getGameData().getModeList().get(
					"DialogMode");

			TRJSeasonSoundDialogAction action =
				(TRJSeasonSoundDialogAction)mode.getAction("seasonsound");

			// Hands this dialog's return target on to the season dialog.
			action.setReturnDialogName(
				TRJSoundDialogAction.this.getReturnDialogName());

			// The current dialog is closed before the season dialog is shown.
			mode.closeDialog();
			mode.dispDialog(action);

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}

	/**
	 * Toggles whether sound effects are enabled; the part name matches the effect checkbox that
	 * setup() enables and disables.
	 */
	public class EffectHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "sound.effect";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// Clicks are ignored while muted, matching the disabled checkbox drawn by setup().
			if (TRJSoundDialogAction.this.getMain().getSoundSetting().isMute()) {
				return;
			}

			// Flips the stored flag; nothing is played or stopped here, unlike the BGM toggle.
			boolean enable =
				!TRJSoundDialogAction.this.getMain().getSoundSetting()
					.isEffectEnable();
			TRJSoundDialogAction.this.getMain().getSoundSetting().setEffectEnable(
				enable);

			// setup() must run before repaintDialog() so the repaint draws the updated checkbox
			// image.
			TRJSoundDialogAction.this.setup();

			CGFDialogMode mode =
				(CGFDialogMode)TRJSoundDialogAction.this.getMain().getGameData().getModeList().get(
					"DialogMode");
			mode.repaintDialog();

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}

	/**
	 * Toggles background music and starts or stops playback to match.
	 */
	public class BGMHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "sound.bgm";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// Ignored while muted, like the effect toggle.
			if (TRJSoundDialogAction.this.getMain().getSoundSetting().isMute()) {
				return;
			}

			boolean enable =
				!TRJSoundDialogAction.this.getMain().getSoundSetting()
					.isMusicEnable();
			TRJSoundDialogAction.this.getMain().getSoundSetting().setMusicEnable(
				enable);

			// Turning music on resumes the track recorded in lastPlayMusic, the last one setup()
			// saw playing.
			if (enable) {
				TRJSoundDialogAction.this.getMain().getSoundManager().playSound(
					TRJSoundDialogAction.this.getLastPlayMusic());
			} else {
				// Turning music off stops playback only if a track had been recorded.
				if (TRJSoundDialogAction.this.getLastPlayMusic() != null) {
					TRJSoundDialogAction.this.getMain().getSoundManager()
						.stopSound();
				}
			}

			// Refreshes the checkbox image and the play labels, which change once playback has
			// started or stopped.
			TRJSoundDialogAction.this.setup();

			CGFDialogMode mode =
				(CGFDialogMode)TRJSoundDialogAction.this.getMain().getGameData().getModeList().get(
					"DialogMode");
			mode.repaintDialog();

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}

	/**
	 * Toggles mute, stopping or resuming playback and greying or restoring the related controls
	 * through setup().
	 */
	public class MuteHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "sound.mute";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// The new mute state is the negation of the stored one and is written back before
			// playback changes.
			boolean muteFlag =
				!TRJSoundDialogAction.this.getMain().getSoundSetting().isMute();
			TRJSoundDialogAction.this.getMain().getSoundSetting().setMute(
				muteFlag);

			// Muting stops whatever is playing; unmuting resumes lastPlayMusic when one is
			// recorded, without checking the music-enable flag.
			if (muteFlag) {
				TRJSoundDialogAction.this.getMain().getSoundManager().stopSound();
			} else {
				if (TRJSoundDialogAction.this.getLastPlayMusic() != null) {
					TRJSoundDialogAction.this.getMain().getSoundManager()
						.playSound(TRJSoundDialogAction.this.getLastPlayMusic());
				}
			}
			
			// setup() redraws the mute box and switches the title colours and the BGM and effect
			// enable states for the new mute value.
			TRJSoundDialogAction.this.setup();

			CGFDialogMode mode =
				(CGFDialogMode)TRJSoundDialogAction.this.getMain().getGameData().getModeList().get(
					"DialogMode");
			mode.repaintDialog();

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}

	/**
	 * Play/stop button for one slot; the slot is described by commonName, soundType and, for
	 * stages and events, event and season.
	 */
	public class PlayHandler implements CGFUIHandler {

		/**
		 * Suffix added to commonName to form the part name, for example "sound.ending" + "play".
		 */
		public static final String HANDLER_SUB_NAME = "play";

		/**
		 * Slot types; FileHandler and DelHandler declare the same four values, and
		 * createHandlerMap() passes each class its own constants.
		 */
		public static final int SOUND_TYPE_OPENING = 0;
		public static final int SOUND_TYPE_ENDING = 1;
		public static final int SOUND_TYPE_STAGE = 2;
		public static final int SOUND_TYPE_EVENT = 3;

		// ********************************************************
		// メンバ変数の定義
		// ********************************************************

		/** このパーツの共通名称 */
		private String commonName = null;

		/** 音楽種別 */
		private int soundType;
		/** 音楽種種別に対応する対象名称 */
		private String event;
		/** シーズン。 */
		private String season;
		// /////////////////////////////////////////////////////////////////
		// コンストラクタ
		// /////////////////////////////////////////////////////////////////

		/**
		 * コンストラクタ。
		 */
		public PlayHandler(
			String commonName,
			int soundType,
			String event,
			String season) {

			// 共通名称を設定する。
			this.setCommonName(commonName);
			// The fields are fixed at construction; createHandlerMap() creates one instance per
			// slot.
			this.setSoundType(soundType);
			this.setEvent(event);
			this.setSeason(season);
		}

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// Nothing happens unless music is enabled and sound is not muted, as decided by the
			// setting object.
			if (!TRJSoundDialogAction.this.getMain().getSoundSetting()
				.isMusicEnableAndNoMute()) {
				return;
			}

			// A slot with no sound assigned gives null and the click is ignored.
			String file = this.getFileName();
			if (file == null) {
				return;
			}
			// Acts as a toggle: if this slot's sound is the one the manager reports as current it
			// is stopped, otherwise it is played, replacing any other track.
			if (file.equals(
				TRJSoundDialogAction.this.getMain().getSoundManager()
					.getCurrentSoundFile())) {
				TRJSoundDialogAction.this.getMain().getSoundManager().stopSound();
			} else {
				TRJSoundDialogAction.this.getMain().getSoundManager()
					.playSound(file);
			}

			// Re-running setup() switches the "■" and "♪" labels and records the new current track
			// in lastPlayMusic.
			TRJSoundDialogAction.this.setup();

			CGFDialogMode mode =
				(CGFDialogMode)TRJSoundDialogAction.this.getMain().getGameData().getModeList().get(
					"DialogMode");
			mode.repaintDialog();

		}

		/**
		 * ファイル名を取得する。
		 * 
		 * @return
		 */
		public String getFileName() {

			// Chooses the setting getter by slot type: stages pass event as the stage number,
			// events pass event code and season, and an unknown type gives null.
			TRJSoundSetting setting = TRJSoundDialogAction.this.getMain().
				getSoundSetting();
			if (this.getSoundType() == SOUND_TYPE_OPENING) {
				return setting.getOpeningSound();
			} else if (this.getSoundType() == SOUND_TYPE_ENDING) {
				return setting.getEndingSound();
			} else if (this.getSoundType() == SOUND_TYPE_STAGE) {
				return setting.getStageSound(this.getEvent());
			} else if (this.getSoundType() == SOUND_TYPE_EVENT) {
				return setting.getEventSound(this.getEvent(), this.getSeason());
			} else {
				return null;
			}
		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		// //////////////////////////////////////////////////////
		// メソッド定義(プロパティ用)
		// //////////////////////////////////////////////////////

		/**
		 * 共通名称を設定する。
		 * 
		 * @param string
		 */
		public void setCommonName(String string) {
			commonName = string;
		}

		/**
		 * 共通名称を取得する。
		 * 
		 * @return
		 */
		public String getCommonName() {
			return commonName;
		}

		/**
		 * 音楽種別を設定する。
		 * 
		 * @param soundType
		 */
		public void setSoundType(int soundType) {
			this.soundType = soundType;
		}

		/**
		 * 音楽種別を取得する。
		 * 
		 * @return 音楽種別を返す。
		 */
		public int getSoundType() {
			return soundType;
		}

		/**
		 * 音楽種別に対応する対象名称を設定する。
		 * 
		 * @param string
		 */
		public void setEvent(String string) {
			event = string;
		}

		/**
		 * 音楽種別に対応する対象名称を取得する。
		 * 
		 * @return
		 */
		public String getEvent() {
			return event;
		}

		/**
		 * シーズンを設定する。
		 * 
		 * @param string
		 */
		public void setSeason(String string) {
			season = string;
		}

		/**
		 * シーズンを取得する。
		 * 
		 * @return シーズンを返す。
		 */
		public String getSeason() {
			return season;
		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			// Joins the common name and suffix, for example "sound.event3" + "play" =
			// "sound.event3play", which must equal the part name setupSound() looks up.
			return this.getCommonName() + HANDLER_SUB_NAME;
		}

	}

	/**
	 * File button for one slot: lets the user pick a sound file, copies it into the sound
	 * directory if needed, and stores its name in the setting.
	 */
	public class FileHandler implements CGFUIHandler {

		/**
		 * Suffix for the file label part; setupSound() uses the same constant to find the label.
		 */
		public static final String HANDLER_SUB_NAME = "file";

		/**
		 * Same type values as PlayHandler; setFileName() and getFileName() dispatch on them.
		 */
		public static final int SOUND_TYPE_OPENING = 0;
		public static final int SOUND_TYPE_ENDING = 1;
		public static final int SOUND_TYPE_STAGE = 2;
		public static final int SOUND_TYPE_EVENT = 3;

		// ********************************************************
		// メンバ変数の定義
		// ********************************************************

		/** このパーツの共通名称 */
		private String commonName = null;

		/** 音楽種別 */
		private int soundType;
		/** 音楽種種別に対応する対象名称 */
		private String event;
		/** シーズン。 */
		private String season;
		// /////////////////////////////////////////////////////////////////
		// コンストラクタ
		// /////////////////////////////////////////////////////////////////

		/**
		 * コンストラクタ。
		 */
		public FileHandler(
			String commonName,
			int soundType,
			String event,
			String season) {

			// 共通名称を設定する。
			this.setCommonName(commonName);
			// The fields set here identify the slot that setFileName() writes to.
			this.setSoundType(soundType);
			this.setEvent(event);
			this.setSeason(season);
		}

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// Only the copy can throw the caught IOException; the dialog is refreshed afterwards
			// whether or not it succeeded.
			try {
				JFileChooser chooser =
					TRJSoundDialogAction.this.getMain().getSoundFileChooser();
				// Opens a modal file chooser with no parent component; its return value tells
				// whether the user approved a file.
				int returnVal = chooser.showOpenDialog(null);

				// Cancelling or closing the chooser leaves the setting unchanged, though the
				// dialog is still refreshed below.
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();

					// The chosen file's parent directory is compared with the sound directory by
					// absolute path; a file from anywhere else is copied into it under the same
					// name.
					File soundDir =
						new File(
							TRJSoundDialogAction.this.getMain()
								.getSoundSetting()
								.getSoundFileDirectory());

					// サウンドディレクトリ外のファイルはコピーする
					if (!soundDir.getAbsoluteFile().equals(
						file.getParentFile().getAbsoluteFile())) {

						File newFile =
							new File(soundDir.getPath(), file.getName());
						// The copy is skipped when a file of that name already exists in the sound
						// directory with the same length and modification time; if either differs,
						// or no such file exists, it is copied over.
						if (!newFile.exists()
							|| newFile.length() != file.length()
							|| newFile.lastModified() != file.lastModified()) {

							// If the copy throws, the next step is skipped, so the slot keeps its
							// old file name.
							CGFUtil.fileCopy(file, newFile);
						}
					}

					// Only the bare name is stored, which is why the file must first be present in
					// the sound directory.
					this.setFileName(file.getName());
				}
			} catch (IOException e) {
				// On failure an error message is shown, and the method still goes on to refresh
				// and repaint the dialog.
				e.printStackTrace();

				TRJSoundDialogAction.this.getMain().showMsgDialog(
					"エラーが発生しました（" + e + ")");
			}

			// Updates the file label with the new name and recomputes the play label.
			TRJSoundDialogAction.this.setup();

			CGFDialogMode mode =
				(CGFDialogMode)TRJSoundDialogAction.this.getMain().getGameData().getModeList().get(
					"DialogMode");
			mode.repaintDialog();

		}

		/**
		 * ファイル名を取得する。
		 * 
		 * @return
		 */
		public String getFileName() {

			// Same lookup as PlayHandler.getFileName(): dispatches on slot type and returns null
			// for an unknown type.
			TRJSoundSetting setting = TRJSoundDialogAction.this.getMain().
				getSoundSetting();
			if (this.getSoundType() == SOUND_TYPE_OPENING) {
				return setting.getOpeningSound();
			} else if (this.getSoundType() == SOUND_TYPE_ENDING) {
				return setting.getEndingSound();
			} else if (this.getSoundType() == SOUND_TYPE_STAGE) {
				return setting.getStageSound(this.getEvent());
			} else if (this.getSoundType() == SOUND_TYPE_EVENT) {
				return setting.getEventSound(this.getEvent(), this.getSeason());
			} else {
				return null;
			}
		}

		/**
		 * ファイル名を設定する。
		 * 
		 * @param fileName
		 */
		public void setFileName(String fileName) {

			// Writes the name through the setter matching the slot type; stages pass event as the
			// stage number, events pass event code and season, and an unknown type stores nothing.
			TRJSoundSetting setting = TRJSoundDialogAction.this.getMain().
				getSoundSetting();
			if (this.getSoundType() == SOUND_TYPE_OPENING) {
				setting.setOpeningSoundFile(fileName);
			} else if (this.getSoundType() == SOUND_TYPE_ENDING) {
				setting.setEndingSoundFile(fileName);
			} else if (this.getSoundType() == SOUND_TYPE_STAGE) {
				setting.setStageSoundFile(this.getEvent(), fileName);
			} else if (this.getSoundType() == SOUND_TYPE_EVENT) {
				setting.setEventSoundFile(
					this.getEvent(),
					this.getSeason(),
					fileName);
			}

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		// //////////////////////////////////////////////////////
		// メソッド定義(プロパティ用)
		// //////////////////////////////////////////////////////

		/**
		 * 共通名称を設定する。
		 * 
		 * @param string
		 */
		public void setCommonName(String string) {
			commonName = string;
		}

		/**
		 * 共通名称を取得する。
		 * 
		 * @return
		 */
		public String getCommonName() {
			return commonName;
		}

		/**
		 * 音楽種別を設定する。
		 * 
		 * @param soundType
		 */
		public void setSoundType(int soundType) {
			this.soundType = soundType;
		}

		/**
		 * 音楽種別を取得する。
		 * 
		 * @return 音楽種別を返す。
		 */
		public int getSoundType() {
			return soundType;
		}

		/**
		 * 音楽種別に対応する対象名称を設定する。
		 * 
		 * @param string
		 */
		public void setEvent(String string) {
			event = string;
		}

		/**
		 * 音楽種別に対応する対象名称を取得する。
		 * 
		 * @return
		 */
		public String getEvent() {
			return event;
		}

		/**
		 * シーズンを設定する。
		 * 
		 * @param string
		 */
		public void setSeason(String string) {
			season = string;
		}

		/**
		 * シーズンを取得する。
		 * 
		 * @return シーズンを返す。
		 */
		public String getSeason() {
			return season;
		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			// Gives for example "sound.opening" + "file" = "sound.openingfile".
			return this.getCommonName() + HANDLER_SUB_NAME;
		}

	}

	/**
	 * Delete button for one slot: removes the matching entry from the setting's sound list, which
	 * clears the slot.
	 */
	public class DelHandler implements CGFUIHandler {

		/**
		 * Suffix that forms the delete part name, for example "sound.stage1del".
		 */
		public static final String HANDLER_SUB_NAME = "del";

		/**
		 * Same type values as PlayHandler and FileHandler; getSoundSetting() uses them to choose
		 * the matching rule.
		 */
		public static final int SOUND_TYPE_OPENING = 0;
		public static final int SOUND_TYPE_ENDING = 1;
		public static final int SOUND_TYPE_STAGE = 2;
		public static final int SOUND_TYPE_EVENT = 3;

		// ********************************************************
		// メンバ変数の定義
		// ********************************************************

		/** このパーツの共通名称 */
		private String commonName = null;

		/** 音楽種別 */
		private int soundType;
		/** 音楽種種別に対応する対象名称 */
		private String event;
		/** シーズン。 */
		private String season;
		// /////////////////////////////////////////////////////////////////
		// コンストラクタ
		// /////////////////////////////////////////////////////////////////

		/**
		 * コンストラクタ。
		 */
		public DelHandler(
			String commonName,
			int soundType,
			String event,
			String season) {

			// 共通名称を設定する。
			this.setCommonName(commonName);
			// event and season set here are the values compared against entry attributes when
			// searching.
			this.setSoundType(soundType);
			this.setEvent(event);
			this.setSeason(season);
		}

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// The sound list is reached through this setting object, so removal changes the shared
			// setting directly.
			TRJSoundSetting setting =
				TRJSoundDialogAction.this.getMain().getSoundSetting();
			// No matching entry means nothing to delete, and the dialog is not refreshed.
			CGFSoundSetting.SoundSetting sound = this.getSoundSetting();
			if(sound == null) return;
			
			// The entry is removed from the sound list under its own key; only the first match
			// found is removed.
			setting.getSoundList().remove(sound.getKey());

			// setup() then shows an empty file label for the slot, because the lookup now finds no
			// file.
			TRJSoundDialogAction.this.setup();

			CGFDialogMode mode =
				(CGFDialogMode)TRJSoundDialogAction.this.getMain().getGameData().getModeList().get(
					"DialogMode");
			mode.repaintDialog();

		}

		/**
		 * このパーツに対応する音楽設定を取得する。
		 * 
		 * @return 対応する音楽設定。無い場合はnull。
		 */
		public CGFSoundSetting.SoundSetting getSoundSetting() {

			// Scans every entry of the sound list and returns the first that fits this slot, so
			// when several fit, the map's iteration order decides which one is returned.
			TRJSoundSetting setting =
				TRJSoundDialogAction.this.getMain().getSoundSetting();

			for (Iterator it = setting.getSoundList().values().iterator();
				it.hasNext();
				) {
				CGFSoundSetting.SoundSetting sound =
					(CGFSoundSetting.SoundSetting)it.next();

				// Opening and ending slots match on the entry type alone.
				if (this.getSoundType() == SOUND_TYPE_OPENING) {
					if ("opening".equals(sound.getType())) {
						return sound;
					}

				} else if (this.getSoundType() == SOUND_TYPE_ENDING) {
					if ("ending".equals(sound.getType())) {
						return sound;
					}

				} else if (this.getSoundType() == SOUND_TYPE_STAGE) {
					// Stage entries match when their "no" attribute equals this handler's event,
					// or when both are null.
					if ("stage".equals(sound.getType())) {
						String no = (String)sound.getAttrMap().get("no");

						if (this.getEvent() == null && no == null) {

							return sound;
						}
						if (this.getEvent() != null
							&& this.getEvent().equals(no)) {

							return sound;
						}
					}

				} else if (this.getSoundType() == SOUND_TYPE_EVENT) {
					// Event entries match on the "etype" attribute in the same way; slot 0, whose
					// event is null, matches entries that have no "etype".
					if ("event".equals(sound.getType())) {
						String no = (String)sound.getAttrMap().get("etype");

						if (this.getEvent() == null && no == null) {

							return sound;
						}
						if (this.getEvent() != null
							&& this.getEvent().equals(no)) {

							// SBのみシーズンも比較する
							if (!this.getEvent().equals("SB")) {
								return sound;
							}

							// For "SB" the season must also match: a null season matches only an
							// entry without a "season" attribute, and the "SB" handler built in
							// createHandlerMap() has a null season.
							if (season == null
								&& sound.getAttrMap().get("season") == null) {
								return sound;
							}
							if (season != null
								&& season.equals(
									sound.getAttrMap().get("season"))) {
								return sound;
							}
						}
					}

				}
			}

			// 無いときはnull
			return null;
		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		// //////////////////////////////////////////////////////
		// メソッド定義(プロパティ用)
		// //////////////////////////////////////////////////////

		/**
		 * 共通名称を設定する。
		 * 
		 * @param string
		 */
		public void setCommonName(String string) {
			commonName = string;
		}

		/**
		 * 共通名称を取得する。
		 * 
		 * @return
		 */
		public String getCommonName() {
			return commonName;
		}

		/**
		 * 音楽種別を設定する。
		 * 
		 * @param soundType
		 */
		public void setSoundType(int soundType) {
			this.soundType = soundType;
		}

		/**
		 * 音楽種別を取得する。
		 * 
		 * @return 音楽種別を返す。
		 */
		public int getSoundType() {
			return soundType;
		}

		/**
		 * 音楽種別に対応する対象名称を設定する。
		 * 
		 * @param string
		 */
		public void setEvent(String string) {
			event = string;
		}

		/**
		 * 音楽種別に対応する対象名称を取得する。
		 * 
		 * @return
		 */
		public String getEvent() {
			return event;
		}

		/**
		 * シーズンを設定する。
		 * 
		 * @param string
		 */
		public void setSeason(String string) {
			season = string;
		}

		/**
		 * シーズンを取得する。
		 * 
		 * @return シーズンを返す。
		 */
		public String getSeason() {
			return season;
		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			// Joins the common name with "del"; it must match the delete part name in the dialog
			// layout.
			return this.getCommonName() + HANDLER_SUB_NAME;
		}

	}

	/**
	 * セーブハンドラ。
	 */
	public class SaveHandler implements CGFUIHandler {

		/**
		 * Part name of the save button.
		 */
		public static final String HANDLER_NAME = "sound.save";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// Uses the settings file chooser, not the sound file chooser used by FileHandler.
			JFileChooser chooser =
				TRJSoundDialogAction.this.getMain().getSettingFileChooser();
			int returnVal = chooser.showSaveDialog(null);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();

				String path = file.getAbsolutePath();
				// If the chooser's current filter does not accept the chosen file, ".xml" is
				// appended to the path, for example "mysound" becomes "mysound.xml".
				if (!chooser.accept(file)) {
					path += ".xml";
				}

				// The dialog is not refreshed because saving does not change the setting.
				try {
					TRJSoundDialogAction.this.getMain().getSoundSetting().save(
						new File(path));
				} catch (Exception e) {
					e.printStackTrace();

					TRJSoundDialogAction.this.getMain().showMsgDialog(
						"エラーが発生しました（" + e + ")");
					return;
				}
			}

		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}

	/**
	 * デフォルトハンドラ。
	 */
	public class DefaultHandler implements CGFUIHandler {

		/**
		 * Part name of the button that restores the default sound setting.
		 */
		public static final String HANDLER_NAME = "sound.default";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// Asks for confirmation first, because the current setting is replaced.
			int rtn =
				JOptionPane.showConfirmDialog(
					null,
					"現在のサウンド設定を破棄して、初期値に戻します。"
						+ CGFUtil.BR
						+ "よろしいですか？",
					"確認",
					JOptionPane.OK_CANCEL_OPTION);
			// Any answer other than OK, including closing the confirmation window, leaves the
			// setting untouched.
			if (rtn != JOptionPane.OK_OPTION) {
				return;
			}

			// The defaults are read from a fixed file under resource/.
			File defaultFile =
				new File("resource/sound_setting_default.xml");
			try {
				// init() reloads the setting object in place from the file; on failure an error
				// message is shown and the dialog is not refreshed.
				TRJSoundDialogAction.this.getMain().getSoundSetting().init(
					defaultFile);
			} catch (Exception e) {
				e.printStackTrace();

				TRJSoundDialogAction.this.getMain().showMsgDialog(
					"エラーが発生しました（" + e + ")");
				return;
			}

			// After a successful reload setup() redraws every checkbox and label from the new
			// values.
			TRJSoundDialogAction.this.setup();

			CGFDialogMode mode =
				(CGFDialogMode)TRJSoundDialogAction.this.getMain().getGameData().getModeList().get(
					"DialogMode");
			mode.repaintDialog();
		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}

	/**
	 * ロードハンドラ。
	 */
	public class LoadHandler implements CGFUIHandler {

		/**
		 * Part name of the load button.
		 */
		public static final String HANDLER_NAME = "sound.load";

		// ********************************************************
		// メソッドの定義
		// ********************************************************

		/**
		 * クリック時に呼出されます。
		 */
		public void onClick() {

			// Uses the same settings chooser as SaveHandler, opened for reading this time.
			JFileChooser chooser =
				TRJSoundDialogAction.this.getMain().getSettingFileChooser();
			int returnVal = chooser.showOpenDialog(null);

			// Returning early on cancel avoids a pointless reload and refresh.
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}

			File file = chooser.getSelectedFile();

			try {
				// Unlike SaveHandler, no ".xml" is added here; the selected file is read exactly
				// as chosen.
				TRJSoundDialogAction.this.getMain().getSoundSetting().init(file);
			} catch (Exception e) {
				e.printStackTrace();

				TRJSoundDialogAction.this.getMain().showMsgDialog(
					"エラーが発生しました（" + e.toString() + ")");
				return;
			}

			// The labels and checkboxes are redrawn only after the load succeeds.
			TRJSoundDialogAction.this.setup();

			CGFDialogMode mode =
				(CGFDialogMode)TRJSoundDialogAction.this.getMain().getGameData().getModeList().get(
					"DialogMode");
			mode.repaintDialog();
		}

		/**
		 * onMove時の処理を実行する。 このメソッドは空であり、サブクラスで必要ならばこのメソッドを実装する。
		 */
		public void onMove() {
			return;
		}

		/**
		 * 右クリック時に呼出されます。
		 */
		public void onRightClick() {

		}

		/**
		 * パーツ名称を取得する。
		 * 
		 * @return パーツ名称を返す。
		 */
		public String getName() {
			return HANDLER_NAME;
		}

	}
}
