/*
 * Drives a dialog that edits the per-season event sounds whose etype is "SB". setup() scans the
 * sound setting for event sounds with etype "SB" and a season attribute, records their seasons in
 * seasonList in scan order, and fills the dialog rows "seasonsound.list1" to "seasonsound.list51",
 * each made of title, file, play and del parts. The row right after the last filled one becomes an
 * add row and every later row is disabled. Row handlers are created once with fixed zero-based
 * indexes and look up their season through seasonList, so they rely on setup having run since the
 * sound list last changed. Handlers that change state call setup and then repaint the DialogMode
 * dialog, and the return handler hands control to the "sound" dialog.
 */
package telroro.trj.action;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
 * 季節別音 設定のアクション。
 */
public class TRJSeasonSoundDialogAction extends CGFDialogAction {
	/** ダイアログ名。 */
	public static final String DIALOG_NAME = "seasonsound";
	
	/**
	 * Number of dialog rows. Part names use one-based suffixes, "seasonsound.list1" to
	 * "seasonsound.list51", while handlers and seasonList use zero-based indexes 0 to 50.
	 */
	private static final int MAX_LIST_IX = 51;
	
	/**
	 * Held only so the return handler can pass it on to the sound dialog.
	 */
	private String returnDialogName = null;
	
	/**
	 * Season codes in row order: index i belongs to row "seasonsound.list" + (i + 1). It is
	 * rebuilt by setup and changed in place by TitleHandler.setSeason.
	 */
	private List seasonList = new ArrayList();
	
	/**
	 * Colours are parsed from dash-separated component strings. Title parts of filled rows use
	 * INPUT_LABEL_COLOR with INPUT_TEXT_COLOR, and the add row's title uses BUTTON_COLOR with
	 * BUTTON_TEXT_COLOR.
	 */
	private static final Color INPUT_LABEL_COLOR = CGFUtil.stringToColor("159-191-159-191");
	private static final Color BUTTON_COLOR = CGFUtil.stringToColor("255-255-255-191");
	
	private static final Color INPUT_TEXT_COLOR = CGFUtil.stringToColor("255-255-255-255");
	private static final Color BUTTON_TEXT_COLOR = CGFUtil.stringToColor("0-0-0-191");
	
	/**
	 * コンストラクタ。
	 *
	 * @param main メイン
	 */
	public TRJSeasonSoundDialogAction(TRJMain main) {
		setMain(main);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void commit() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map createHandlerMap() {
		// Keys are handler names, which are the part names with their suffix. For example, index 0
		// gives "seasonsound.list1play", "seasonsound.list1file", "seasonsound.list1title" and
		// "seasonsound.list1del".
		Map map = new HashMap();
		
		CGFUIHandler handler = new ReturnHandler();
		map.put(handler.getName(), handler);
		
		// Four handlers per row. With 51 rows that is 204 entries, plus the return handler for
		// 205.
		for (int i = 0; i < MAX_LIST_IX; i++) {
			handler = new PlayHandler("seasonsound.list" + (i + 1), i);
			map.put(handler.getName(), handler);
			handler = new FileHandler("seasonsound.list" + (i + 1), i);
			map.put(handler.getName(), handler);
			handler = new TitleHandler("seasonsound.list" + (i + 1), i);
			map.put(handler.getName(), handler);
			handler = new DelHandler("seasonsound.list" + (i + 1), i);
			map.put(handler.getName(), handler);
		}
		
		return map;
	}
	 
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDialogName() {
		return DIALOG_NAME;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setup() {
		// Cleared first so that list indexes line up with the rows built below. The row handlers
		// read this list by index.
		getSeasonList().clear();
		
		TRJSoundSetting setting = getMain().getSoundSetting();
		
		List soundList = new ArrayList();
		
		// Row order follows the iteration order of the sound list's values.
		Iterator ite = setting.getSoundList().values().iterator();
		while (ite.hasNext()) {
			CGFSoundSetting.SoundSetting sound = (CGFSoundSetting.SoundSetting)ite.next();
			// Only entries of type "event" with etype "SB" and a non-null season get a row. Every
			// other entry is skipped.
			if (!"event".equals(sound.getType())) continue;
			String etype = (String)sound.getAttrMap().get("etype");
			if (!"SB".equals(etype)) continue;
			String season = (String)sound.getAttrMap().get("season");
			if (season == null) continue;
			
			getSeasonList().add(season);
			soundList.add(sound);
		}
		
		// Example: with 3 matching sounds, rows 1 to 3 show them, row 4 becomes the add row, and
		// rows 5 to 51 are disabled. With 51 or more matches no add row appears, and matches past
		// the 51st get no row.
		for (int ix = 0; ix < MAX_LIST_IX; ix++) {
			if (ix < soundList.size()) {
				CGFSoundSetting.SoundSetting sound =(CGFSoundSetting.SoundSetting)soundList.get(ix);
				String etype = (String)sound.getAttrMap().get("etype");
				String season = (String)sound.getAttrMap().get("season");
				
				setupSound("seasonsound.list" + (ix + 1), season, setting.getEventSoundFile(etype, season));
				
			} else if (ix == soundList.size()) {
				addSound("seasonsound.list" + (ix + 1));
				
			} else {
				disableSound("seasonsound.list" + (ix + 1));
			}
		}
	}
	
	/**
	 * Turns a row into an add button: the title is enabled and labelled 追加, and the other three
	 * parts are disabled. Its TitleHandler index equals the seasonList size, so setSeason appends
	 * a new season.
	 */
	private void addSound(String commonName) {
		CGFUIImage part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "title");
		part.setBgColor(BUTTON_COLOR);
		part.setFgColor(BUTTON_TEXT_COLOR);
		part.setFontShadow(false);
		part.setLabel("追加");
		part.setEnable(true);
		
		part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "file");
		part.setEnable(false);
		
		part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "play");
		part.setEnable(false);
		
		part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "del");
		part.setEnable(false);
	}
	
	/**
	 * Used for rows past the add row; all four parts are disabled.
	 */
	private void disableSound(String commonName) {
		CGFUIImage part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "title");
		part.setEnable(false);
		
		part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "file");
		part.setEnable(false);
		
		part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "play");
		part.setEnable(false);
		
		part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "del");
		part.setEnable(false);
	}
	
	/**
	 * Fills a row for one season. The file label shows the stored file name, or empty when there
	 * is none. The play label shows ■ when this row's file is the one currently playing, and ♪
	 * otherwise.
	 */
	private void setupSound(String commonName, String season, String soundFile) {
		CGFUIImage part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "title");
		part.setBgColor(INPUT_LABEL_COLOR);
		part.setFgColor(INPUT_TEXT_COLOR);
		part.setFontShadow(true);
		part.setLabel(season);
		part.setEnable(true);
		
		part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "file");
		if (soundFile == null) {
			part.setLabel("");
		} else {
			part.setLabel(soundFile);
		}
		part.setEnable(true);
		
		part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "play");
		// The current sound may be held as a path, so only its last name component is compared.
		// Row files are bare names, as stored by FileHandler.
		String currentFile = getMain().getSoundManager().getCurrentSoundFile();
		if (currentFile != null) {
			File file = new File(currentFile);
			currentFile = file.getName();
		}
		// A row without a file never counts as playing.
		if ((soundFile != null) && (soundFile.equals(currentFile))) {
			part.setLabel("■");
		} else {
			part.setLabel("♪");
		}
		part.setEnable(true);
		
		part = (CGFUIImage)getDialog().getPartsMap().get(commonName + "del");
		part.setEnable(true);
	}
	
	/**
	 * 季節と一致する音設定を取得する。
	 *
	 * @param season 季節
	 * @return 音
	 */
	public CGFSoundSetting.SoundSetting getSeasonSound(String season) {
		// Returns the first event sound with etype "SB" whose season equals the argument, or null
		// when none matches. The argument must be non-null because equals is called on it.
		TRJSoundSetting setting = getMain().getSoundSetting();
		
		Iterator ite = setting.getSoundList().values().iterator();
		while (ite.hasNext()) {
			CGFSoundSetting.SoundSetting sound = (CGFSoundSetting.SoundSetting)ite.next();
			if (!"event".equals(sound.getType())) continue;
			
			if (!"SB".equals(sound.getAttrMap().get("etype"))) continue;
			if (!season.equals(sound.getAttrMap().get("season"))) continue;
			
			return sound;
		}
		
		return null;
	}
	
	/**
	 * リターンの表示ダイアログ名を取得する。
	 *
	 * @return リターンの表示ダイアログ名
	 */
	public String getReturnDialogName() {
		return returnDialogName;
	}
	
	/**
	 * リターンの表示ダイアログ名を設定する。
	 *
	 * @param dialogName リターンの表示ダイアログ名
	 */
	public void setReturnDialogName(String dialogName) {
		returnDialogName = dialogName;
	}
	
	/**
	 * メインを取得する。
	 *
	 * @return メイン
	 */
	@Override
	public TRJMain getMain() {
		// The cast holds because the constructor sets main through setMain(TRJMain).
		return (TRJMain)super.getMain();
	}
	
	/**
	 * メインを設定する。
	 *
	 * @param main メイン
	 */
	public void setMain(TRJMain main) {
		super.setMain(main);
	}
	
	/**
	 * 季節リストを取得する。
	 *
	 * @return 季節リスト
	 */
	public List getSeasonList() {
		// Returns the live list, not a copy. The handlers read and change it directly.
		return seasonList;
	}
	
	/**
	 * 戻るボタンの操作ハンドラ。
	 */
	public class ReturnHandler implements CGFUIHandler {
		/** ハンドラ名。 */
		public static final String HANDLER_NAME = "seasonsound.return";
		
		/**
		 * {@inheritDoc}
		 */
		public String getName() {
			return HANDLER_NAME;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onClick() {
			// 現在のダイアログを非表示にする。
			getDialogMode().closeDialog();
			// 表示ダイアログを変更する。
			getMain().getGameData().changeCurrentMode("DialogMode");
			// 戻るダイアログを表示する。
			CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
			// The mode is looked up after the switch above so that the sound dialog is shown in
			// DialogMode.
			TRJSoundDialogAction action = (TRJSoundDialogAction)mode.getAction("sound");
			// Passes this dialog's own return name on, so the sound dialog can in turn return to
			// where the user came from.
			action.setReturnDialogName(getReturnDialogName());
			mode.dispDialog(action);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onMove() {
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onRightClick() {
		}
	}
	
	/**
	 * 試聴ボタンの操作ハンドラ。
	 */
	public class PlayHandler implements CGFUIHandler {
		/** ハンドラ拡張名。 */
		public static final String HANDLER_SUB_NAME = "play";
		
		private String commonName = null;
		
		private int soundType;
		
		private int ix;
		
		/**
		 * コンストラクタ。
		 * 
		 * @param commonName 共通名
		 * @param ix インデックス
		 */
		public PlayHandler(String commonName, int ix) {
			setCommonName(commonName);
			setSoundType(soundType);
			setIx(ix);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onClick() {
			// Does nothing while music is disabled or muted.
			if (!getMain().getSoundSetting().isMusicEnableAndNoMute()) return;
			// Reads seasonList at this row's index. setup enables play only on filled rows, where
			// that index exists.
			String file = getFileName();
			if (file == null) return;
			
			// Works as a toggle: clicking the row that is playing stops it, and clicking any other
			// row starts that row's sound.
			if (file.equals(getMain().getSoundManager().getCurrentSoundFile())) {
				getMain().getSoundManager().stopSound();
			} else {
				getMain().getSoundManager().playSound(file);
			}
			// Rebuilds the rows so the play labels switch between ■ and ♪.
			setup();
			
			CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
			dialogMode.repaintDialog();
		}
		
		/**
		 * ファイル名を取得する。
		 *
		 * @return ファイル名
		 */
		public String getFileName() {
			// 音設定を取得する。
			TRJSoundSetting setting = getMain().getSoundSetting();
			String season = (String)getSeasonList().get(getIx());
			// 音ファイル名を取得する。
			return setting.getEventSound("SB", season);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onMove() {
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onRightClick() {
		}
		
		/**
		 * 共通名を設定する。
		 * 
		 * @param commonName 共通名
		 */
		public void setCommonName(String commonName) {
			this.commonName = commonName;
		}
		
		/**
		 * 共通名を取得する。
		 * 
		 * @return 共通名
		 */
		public String getCommonName() {
			return commonName;
		}
		
		/**
		 * サウンドタイプを設定する。
		 *
		 * @param soundType サウンドタイプ
		 */
		public void setSoundType(int soundType) {
			this.soundType = soundType;
		}
		
		/**
		 * サウンドタイプを取得する。
		 *
		 * @return サウンドタイプ
		 */
		public int getSoundType() {
			return soundType;
		}
		
		/**
		 * インデックスを設定する。
		 *
		 * @param ix インデックス
		 */
		public void setIx(int ix) {
			this.ix = ix;
		}
		
		/**
		 * インデックスを取得する。
		 *
		 * @return インデックス
		 */
		public int getIx() {
			return ix;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public String getName() {
			// Must equal the part name, commonName plus "play", because createHandlerMap keys the
			// handler by it.
			return commonName + "play";
		}
	}
	
	/**
	 * ファイルボタンの操作ハンドラ。
	 */
	public class FileHandler implements CGFUIHandler {
		/** ハンドラ拡張名。 */
		public static final String HANDLER_SUB_NAME = "file";
		
		private String commonName = null;
		
		private int ix;
		
		/**
		 * コンストラクタ。
		 * 
		 * @param commonName 共通名
		 * @param ix インデックス
		 */
		public FileHandler(String commonName, int ix) {
			setCommonName(commonName);
			setIx(ix);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onClick() {
			try {
				JFileChooser chooser = getMain().getSoundFileChooser();
				int returnVal = chooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					
					// Parent folders are compared as absolute files, so a relative sound directory
					// still matches a chosen file inside it.
					File soundDir = new File(getMain().getSoundSetting().getSoundFileDirectory());
					// 音フォルダ以外から選択されたのであれば、音フォルダにコピーする。
					if (!soundDir.getAbsoluteFile().equals(file.getParentFile().getAbsoluteFile())) {
						File newFile = new File(soundDir.getPath(), file.getName());
						// The copy keeps the file's own name, so the bare name stored below
						// resolves inside the sound folder.
						CGFUtil.fileCopy(file, newFile);
					}
					
					// Only the bare name is stored for this row's season, whether or not a copy
					// was made.
					setFileName(file.getName());
				}
			} catch (IOException e) {
				// The setting is not changed when the copy fails, because setFileName runs only
				// after a successful copy.
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（" + e + ")");
			}
			// Runs on cancel and on error as well, so the rows always reflect the current setting.
			setup();
			
			CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
			dialogMode.repaintDialog();
		}
		
		/**
		 * ファイル名を取得する。
		 *
		 * @return ファイル名
		 */
		public String getFileName() {
			// 音設定を取得する。
			TRJSoundSetting setting = getMain().getSoundSetting();
			String season = (String)getSeasonList().get(getIx());
			// 音ファイル名を取得する。
			return setting.getEventSound("SB", season);
		}
		
		/**
		 * ファイル名を設定する。
		 *
		 * @param fileName ファイル名
		 */
		public void setFileName(String fileName) {
			// 音設定を取得する。
			TRJSoundSetting setting = getMain().getSoundSetting();
			String season = (String)getSeasonList().get(getIx());
			// 音ファイル名を設定する。
			setting.setEventSoundFile("SB", season, fileName);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onMove() {
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onRightClick() {
		}
		
		/**
		 * 共通名を設定する。
		 * 
		 * @param commonName 共通名
		 */
		public void setCommonName(String commonName) {
			this.commonName = commonName;
		}
		
		/**
		 * 共通名を取得する。
		 * 
		 * @return 共通名
		 */
		public String getCommonName() {
			return commonName;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public String getName() {
			return getCommonName() + "file";
		}
		
		/**
		 * インデックスを設定する。
		 *
		 * @param ix インデックス
		 */
		public void setIx(int ix) {
			this.ix = ix;
		}
		
		/**
		 * インデックスを取得する。
		 *
		 * @return インデックス
		 */
		public int getIx() {
			return ix;
		}
	}
	
	/**
	 * 削除ボタン操作ハンドラ。
	 */
	public class DelHandler implements CGFUIHandler {
		/** ハンドラ拡張名。 */
		public static final String HANDLER_SUB_NAME = "del";
		
		private String commonName = null;
		private int ix;
		
		/**
		 * コンストラクタ。
		 * 
		 * @param commonName 共通名
		 * @param ix インデックス
		 */
		public DelHandler(String commonName, int ix) {
			setCommonName(commonName);
			setIx(ix);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onClick() {
			// The season is taken by row index, and then the matching entry is found by season.
			String season = (String)getSeasonList().get(ix);
			
			CGFSoundSetting.SoundSetting sound = getSeasonSound(season);
			
			TRJSoundSetting setting = getMain().getSoundSetting();
			// Removes the entry by its key. The following setup drops the row, and later rows
			// shift up by one.
			setting.getSoundList().remove(sound.getKey());
			
			setup();
			
			CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
			dialogMode.repaintDialog();
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onMove() {
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onRightClick() {
		}
		
		/**
		 * 共通名を設定する。
		 * 
		 * @param commonName 共通名
		 */
		public void setCommonName(String commonName) {
			this.commonName = commonName;
		}
		
		/**
		 * 共通名を取得する。
		 * 
		 * @return 共通名
		 */
		public String getCommonName() {
			return commonName;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public String getName() {
			return getCommonName() + "del";
		}
		
		/**
		 * インデックスを設定する。
		 *
		 * @param ix インデックス
		 */
		public void setIx(int ix) {
			this.ix = ix;
		}
		
		/**
		 * インデックスを取得する。
		 *
		 * @return インデックス
		 */
		public int getIx() {
			return ix;
		}
	}
	
	/**
	 * タイトルボタンの操作ハンドラ。
	 */
	public class TitleHandler implements CGFUIHandler {
		/** ハンドラ拡張名。 */
		public static final String HANDLER_SUB_NAME = "title";
		
		private String commonName = null;
		
		private int ix;
		
		/**
		 * コンストラクタ。
		 * 
		 * @param commonName 共通名
		 * @param ix インデックス
		 */
		public TitleHandler(String commonName, int ix) {
			setCommonName(commonName);
			setIx(ix);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onClick() {
			String season = getSeason();
			
			// Prefills the current season, or an empty string for the add row.
			String input = JOptionPane.showInputDialog("季節略称を入力してください", season);
			// キャンセル時や空の場合は何も処理しない。
			if (input == null || "".equals(input)) return;
			// 同じ場合は何もしない。
			if (input.equals(season)) return;
			// 他の行で使われている季節の場合は何もしない。
			if (getSeasonList().contains(input)) return;
			
			// Either appends a new season or renames this row's season, depending on whether the
			// row already exists.
			setSeason(input);
			
			// 設定を画面に反映する。
			setup();
			
			// ダイアログを再描画する。
			CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
			dialogMode.repaintDialog();
		}
		
		/**
		 * 季節を取得する。
		 *
		 * @return 季節
		 */
		public String getSeason() {
			// The add row's index equals the list size, so it yields "" instead of failing the
			// list lookup.
			if (getIx() >= getSeasonList().size()) return "";
			
			String season = (String)getSeasonList().get(getIx());
			if (season == null) return "";
			
			return season;
		}
		
		/**
		 * 季節を設定する。
		 *
		 * @param season 季節
		 */
		public void setSeason(String season) {
			TRJSoundSetting setting = getMain().getSoundSetting();
			// 標準のファイル名を取得する。（リストボタンが追加対象の場合）
			String defaultSoundFile = setting.getEventSoundFile("SB", null);
			
			String oldSeason = null;
			
			// The add row appends and creates a setting. An existing row is renamed in the list
			// and in its sound entry.
			if (getIx() >= getSeasonList().size()) {
				getSeasonList().add(season);
				
				setting.setEventSoundFile("SB", season, defaultSoundFile);
				
			} else {
				oldSeason = (String)getSeasonList().get(getIx());
				getSeasonList().set(getIx(), season);
				
				// Renaming changes only the season attribute of the existing entry, so its sound
				// file stays attached.
				getSeasonSound(oldSeason).getAttrMap().put("season", season);
			}
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onMove() {
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void onRightClick() {
		}
		
		/**
		 * 共通名を設定する。
		 * 
		 * @param commonName 共通名
		 */
		public void setCommonName(String commonName) {
			this.commonName = commonName;
		}
		
		/**
		 * 共通名を取得する。
		 * 
		 * @return 共通名
		 */
		public String getCommonName() {
			return commonName;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public String getName() {
			return getCommonName() + "title";
		}
		
		/**
		 * インデックスを設定する。
		 *
		 * @param ix インデックス
		 */
		public void setIx(int ix) {
			this.ix = ix;
		}
		
		/**
		 * インデックスを取得する。
		 *
		 * @return インデックス
		 */
		public int getIx() {
			return ix;
		}
	}
}
