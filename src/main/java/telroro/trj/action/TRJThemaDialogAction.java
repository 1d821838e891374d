/*
 * Lets the user page through the available image sets three at a time, preview them and switch the
 * active set by clicking one. setup loads the image list once into an ordered list, which is paged
 * by offset, and a map keyed by image set, which is used to look up the selected entry.
 * updateDialog fills every row and the lower panel from the user setting "imageset". For each
 * shown set whose small preview cannot be loaded, it queues the sample map in a synchronized
 * sorted map and starts a low-priority ImageCreator thread. That thread renders and writes both
 * previews for each queued set, refreshing the dialog as it goes. The remaining handlers may
 * rebuild the terrain layer and then close the dialog or open a sibling dialog, passing along the
 * dialog to return to.
 */
package telroro.trj.action;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFSetting;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJGameData;
import telroro.trj.TRJImageManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJMapInfo;
import telroro.trj.layer.TRJTerrainLayer;

public class TRJThemaDialogAction extends CGFDialogAction {
	public static final String DIALOG_NAME = "thema";
	/**
	 * Fully transparent white; ImageCreator clears its canvases with it so any area the scaled map
	 * does not cover stays transparent.
	 */
	private static final Color CLEAR_COLOR = new Color(255, 255, 255, 0);
	/**
	 * White at alpha 0xbf (191 of 255); used as the background of the text parts in rows that are
	 * not the selected set.
	 */
	private static final Color NORMAL_COLOR = new Color(255, 255, 255, 0xbf);
	/**
	 * Pink at the same alpha; used on every text part of the row whose image set equals the user
	 * setting "imageset".
	 */
	private static final Color SELECTED_COLOR = new Color(255, 191, 191, 0xbf);
	
	/**
	 * Dialog that the Return handler reopens; null sends the game back to its default mode
	 * instead. The sound, network, train and other handlers pass it on, so those dialogs return to
	 * the same caller.
	 */
	private String returnDialogName = null;
	/**
	 * Index into themaList of the first of the three visible rows. Up and Down change it by one
	 * and nothing clamps it, so staying in range depends on updateDialog disabling those parts at
	 * either end.
	 */
	private int offset = 0;
	// 画像作成マップ
	private SortedMap createImageMap = Collections.synchronizedSortedMap(new TreeMap());
	// 画像作成中スレッド
	private Thread imageCreator = null;
	// テーマリスト
	private List themaList = null;
	// テーマリストマップ
	private Map themaListMap = null;

	/**
	 * コンストラクタ
	 */
	public TRJThemaDialogAction(TRJMain main) {
		// Stored through the base class; every later use casts it to TRJMain.
		setMain(main);
	}

	/**
	 * 設定を保存します。<br>
	 */
	@Override
	public void commit() {
	}

	/**
	 * ハンドラマップを作成します。<br>
	 * @return ハンドラマップ
	 */
	@Override
	public Map createHandlerMap() {
		// Handlers are keyed by their getName value, so a dialog part finds its handler by name,
		// for example "thema.up".
		Map map = new HashMap();
		CGFUIHandler handler = new ReturnHandler();
		map.put(handler.getName(), handler);
		handler = new DefaultHandler();
		map.put(handler.getName(), handler);
		handler = new NaviSoundHandler();
		map.put(handler.getName(), handler);
		handler = new NaviNetworkHandler();
		map.put(handler.getName(), handler);
		handler = new NaviTrainHandler();
		map.put(handler.getName(), handler);
		handler = new NaviOtherHandler();
		map.put(handler.getName(), handler);
		handler = new UpHandler();
		map.put(handler.getName(), handler);
		handler = new DownHandler();
		map.put(handler.getName(), handler);
		// Creates item handlers "thema.gazo0" to "thema.gazo2", one per preview slot that
		// updateDialog fills; each keeps its slot number, which is added to the offset when
		// clicked.
		for (int i = 0; i < 3; i++) {
			handler = new ItemHandler(DIALOG_NAME + ".gazo" + i, i);
			map.put(handler.getName(), handler);
		}
		return map;
	}

	/**
	 * ダイアログ名を返します。<br>
	 * @return ダイアログ名
	 */
	@Override
	public String getDialogName() {
		return DIALOG_NAME;
	}

	/**
	 * ダイアログを初期化します。<br>
	 */
	@Override
	public void setup() {
		// Drops thumbnails queued for an earlier showing. A creator thread that is still running
		// goes on draining the now empty map and then ends.
		getCreateImageMap().clear();
		TRJImageManager imageManager = ((TRJMain) getMain()).getImageManager();
		// The map is iterated in key order, so the list built from its values pages in that order.
		// The map itself is kept for the lookup of the selected set by key.
		SortedMap imageListMap = imageManager.readImageListMap();
		setThemaList(new ArrayList(imageListMap.values()));
		setThemaListMap(imageListMap);
		// Also starts the creator thread if any previews are missing.
		updateDialog();
	}

	/**
	 * ダイアログを更新します。<br>
	 */
	public synchronized void updateDialog() {
		// The selected value is compared with every shown row and then looked up in the theme map,
		// so the code expects it to be set and to name a listed image set.
		CGFSetting setting = ((TRJMain) getMain()).getUserSetting();
		String selected = (String) setting.getValueMap().get("imageset");
		// Slot i shows list entry offset + i. With 4 sets and offset 2, slots 0 and 1 show entries
		// 2 and 3, and slot 2 is disabled.
		for (int i = 0; i < 3; i++) {
			int ix = getOffset() + i;
			if (ix < getThemaList().size()) {
				TRJImageManager.ImageListData data = (TRJImageManager.ImageListData) getThemaList().get(ix);
				CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get("thema.gazo" + i);
				// The small preview is always that of the "SAMPLE" map in this image set. If it
				// cannot be loaded, the set is queued for creation and the part keeps whatever
				// image path it had.
				String mapImage = ((TRJMain) getMain()).getSmallMapImagePath("SAMPLE", data.getImageSet());
				BufferedImage image = CGFUtil.getImage(mapImage);
				if (image == null) {
					try {
						TRJMapInfo mapInfo = new TRJMapInfo((TRJMain) getMain(), "resource/sample.map");
						// Keyed by image set, so repeated updates queue a set once; a later put
						// replaces the map info rather than adding a second entry.
						getCreateImageMap().put(data.getImageSet(), mapInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					part.setImagePath(mapImage);
				}
				// The slot is enabled even while its preview is still queued, so the set can be
				// chosen before its thumbnail exists.
				part.setEnable(true);
				part = (CGFUIImage) getDialog().getPartsMap().get("thema.name" + i);
				// All five text parts of a row get the same highlight, chosen by comparing the
				// row's image set with the selected one.
				if (selected.equals(data.getImageSet())) {
					part.setBgColor(SELECTED_COLOR);
				}
				else {
					part.setBgColor(NORMAL_COLOR);
				}
				part.setEnable(true);
				part.setLabel(data.getName());
				part = (CGFUIImage) getDialog().getPartsMap().get("thema.author" + i);
				if (selected.equals(data.getImageSet())) {
					part.setBgColor(SELECTED_COLOR);
				}
				else {
					part.setBgColor(NORMAL_COLOR);
				}
				part.setEnable(true);
				part.setLabel(data.getAuthor());
				part = (CGFUIImage) getDialog().getPartsMap().get("thema.version" + i);
				if (selected.equals(data.getImageSet())) {
					part.setBgColor(SELECTED_COLOR);
				}
				else {
					part.setBgColor(NORMAL_COLOR);
				}
				part.setEnable(true);
				part.setLabel(data.getVersion());
				part = (CGFUIImage) getDialog().getPartsMap().get("thema.lastupdate" + i);
				if (selected.equals(data.getImageSet())) {
					part.setBgColor(SELECTED_COLOR);
				}
				else {
					part.setBgColor(NORMAL_COLOR);
				}
				part.setEnable(true);
				part.setLabel(data.getLastUpdate());
				part = (CGFUIImage) getDialog().getPartsMap().get("thema.createdate" + i);
				if (selected.equals(data.getImageSet())) {
					part.setBgColor(SELECTED_COLOR);
				}
				else {
					part.setBgColor(NORMAL_COLOR);
				}
				part.setEnable(true);
				part.setLabel(data.getCreateDate());
			}
			else {
				// Slots past the end of the list have all six of their parts disabled.
				CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get("thema.gazo" + i);
				part.setEnable(false);
				part = (CGFUIImage) getDialog().getPartsMap().get("thema.name" + i);
				part.setEnable(false);
				part = (CGFUIImage) getDialog().getPartsMap().get("thema.author" + i);
				part.setEnable(false);
				part = (CGFUIImage) getDialog().getPartsMap().get("thema.version" + i);
				part.setEnable(false);
				part = (CGFUIImage) getDialog().getPartsMap().get("thema.lastupdate" + i);
				part.setEnable(false);
				part = (CGFUIImage) getDialog().getPartsMap().get("thema.createdate" + i);
				part.setEnable(false);
			}
		}
		// The lower panel always describes the selected set, whether or not it is on the current
		// page.
		TRJImageManager.ImageListData data = (TRJImageManager.ImageListData) getThemaListMap().get(selected);
		CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get("thema.s_name");
		part.setLabel(data.getName());
		part = (CGFUIImage) getDialog().getPartsMap().get("thema.s_author");
		part.setLabel(data.getAuthor());
		part = (CGFUIImage) getDialog().getPartsMap().get("thema.largegazo");
		String mapImage = ((TRJMain) getMain()).getLargeMapImagePath("SAMPLE", data.getImageSet());
		BufferedImage image = CGFUtil.getImage(mapImage);
		// When the large preview cannot be loaded, the part keeps its previous image until the
		// creator writes the file and updates again.
		if (image != null) {
			part.setImagePath(mapImage);
		}
		part = (CGFUIImage) getDialog().getPartsMap().get("thema.up");
		// Up is enabled only when rows lie above the page. Down is enabled while rows lie below
		// it: with 5 sets and offset 2, 2 + 3 < 5 is false, so it is disabled.
		part.setEnable(getOffset() > 0);
		part = (CGFUIImage) getDialog().getPartsMap().get("thema.down");
		part.setEnable(getOffset() + 3 < getThemaList().size());
		// The check and start run under the map's lock, the same lock the creator holds when it
		// finds the map empty and clears the field. So a new creator is never started while the
		// field still holds one.
		synchronized (getCreateImageMap()) {
			if (getCreateImageMap().size() > 0 && getImageCreator() == null) {
				Thread thread = new Thread(new ImageCreator());
				// Rendering runs at minimum priority. Since updateDialog is synchronized, the
				// thread's own calls to it are serialized with those from the handlers.
				thread.setPriority(Thread.MIN_PRIORITY);
				setImageCreator(thread);
				thread.start();
			}
		}
	}

	/**
	 * 呼び出し元ダイアログ名を設定します。<br>
	 */
	public void setReturnDialogName(String returnDialogName) {
		this.returnDialogName = returnDialogName;
	}

	/**
	 * 呼び出し元ダイアログ名を返します。<br>
	 */
	public String getReturnDialogName() {
		return this.returnDialogName;
	}

	/**
	 * オフセットを設定します。<br>
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * オフセットを返します。<br>
	 */
	public int getOffset() {
		return this.offset;
	}

	/**
	 * 画像作成マップを返します。<br>
	 * @return 画像作成マップ
	 */
	public SortedMap getCreateImageMap() {
		return this.createImageMap;
	}

	/**
	 * 画像作成スレッドを設定します。<br>
	 * @param imageCreator 画像作成スレッドセッター値
	 */
	public void setImageCreator(Thread imageCreator) {
		this.imageCreator = imageCreator;
	}

	/**
	 * 画像作成スレッドを返します。<br>
	 * @return 画像作成スレッド
	 */
	public Thread getImageCreator() {
		return this.imageCreator;
	}

	/**
	 * テーマリストを設定します。<br>
	 * @param themaList テーマリストセッター値
	 */
	public void setThemaList(List themaList) {
		this.themaList = themaList;
	}

	/**
	 * テーマリストを返します。<br>
	 * @return テーマリスト
	 */
	public List getThemaList() {
		return this.themaList;
	}

	/**
	 * テーマリストマップを設定します。<br>
	 * @param themaListMap テーマリストマップセッター値
	 */
	public void setThemaListMap(Map themaListMap) {
		this.themaListMap = themaListMap;
	}

	/**
	 * テーマリストマップを返します。<br>
	 * @return テーマリストマップ
	 */
	public Map getThemaListMap() {
		return this.themaListMap;
	}

	/**
	 * 「戻る」ハンドラです。<br>
	 */
	public class ReturnHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "thema.return";

		/**
		 * 名称を返します。<br>
		 * @return 名称
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * マウスがクリックされた際に呼ばれます。<br>
		 */
		public void onClick() {
			// 設定の保存
			try {
				((TRJMain) getMain()).getUserSetting().save();
				// Only after the setup step is the terrain layer cleared, recreated and the board
				// repainted, so a board already in use shows the current image set.
				if (((TRJMain) getMain()).getGameData().getStep() > CGFGameData.STEP_SETUP) {
					TRJTerrainLayer layer = (TRJTerrainLayer) getMain().getGameData().getLayer("terrainLayer");
					layer.clearAll();
					layer.createImage();
					getMain().getGameData().repaintBoard();
				}
			}
			catch (Exception e) {
				// On any failure, whether in saving or in redrawing, the message is shown and the
				// dialog stays open.
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（" + e + ")");
				return;
			}
			// Closes this dialog and switches to DialogMode. The caller's dialog is then shown
			// there, or the default mode is restored when no caller was set.
			getDialogMode().closeDialog();
			getMain().getGameData().changeCurrentMode("DialogMode");
			CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode");
			if (getReturnDialogName() == null) {
				getMain().getGameData().changeDefaultMode();
				return;
			}
			CGFDialogAction action = mode.getAction(getReturnDialogName());
			mode.dispDialog(action);
		}

		/**
		 * マウスが移動した際に呼ばれます。<br>
		 */
		public void onMove() {
		}

		/**
		 * マウスが右クリックされた際に呼ばれます。<br>
		 */
		public void onRightClick() {
		}
	}

	/**
	 * 「規定値」ハンドラです。<br>
	 */
	public class DefaultHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "thema.default";

		/**
		 * 名称を返します。<br>
		 * @return 名称
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * マウスがクリックされた際に呼ばれます。<br>
		 */
		public void onClick() {
			// OK_OPTION and YES_OPTION share the value 0, so the test works for an OK/Cancel
			// dialog; Cancel or closing the box leaves the settings alone.
			int rtn = JOptionPane.showConfirmDialog(null, "現在の設定を破棄して、初期値に戻します。" + CGFUtil.BR + "よろしいですか？", "確認", JOptionPane.OK_CANCEL_OPTION);
			if (rtn != JOptionPane.YES_OPTION) {
				return;
			}
			try {
				// Reads the default setting file and takes only its "imageset" value. That value
				// goes into the user setting map in memory and is not saved here.
				CGFSetting defaultSetting = new CGFSetting(null, ((TRJMain) getMain()).getUserSetting().getDefaultFilePath());
				String selected = defaultSetting.getStringValue("imageset");
				((TRJMain) getMain()).getUserSetting().getValueMap().put("imageset", selected);
				((TRJMain) getMain()).getImageManager().init(selected);
				((TRJMain) getMain()).getImageManager().updateTerrainImage((TRJGameData) getMain().getGameData());
				// Redraws rows and panel so the highlight moves to the default set.
				updateDialog();
				getDialogMode().repaintDialog();
			}
			catch (Exception e) {
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（" + e + ")");
			}
		}

		/**
		 * マウスが移動した際に呼ばれます。<br>
		 */
		public void onMove() {
		}

		/**
		 * マウスが右クリックされた際に呼ばれます。<br>
		 */
		public void onRightClick() {
		}
	}

	/**
	 * 「音」メニューハンドラです。<br>
	 */
	public class NaviSoundHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "thema.navisound";

		/**
		 * 名称を返します。<br>
		 * @return 名称
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * マウスがクリックされた際に呼ばれます。<br>
		 */
		public void onClick() {
			// 設定の保存
			try {
				((TRJMain) getMain()).getUserSetting().save();
				// Saves the setting and rebuilds the terrain layer just as Return does, before
				// leaving for the sound dialog.
				if (((TRJMain) getMain()).getGameData().getStep() > CGFGameData.STEP_SETUP) {
					TRJTerrainLayer layer = (TRJTerrainLayer) getMain().getGameData().getLayer("terrainLayer");
					layer.clearAll();
					layer.createImage();
					getMain().getGameData().repaintBoard();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（" + e + ")");
				return;
			}
			// 音メニューダイアログを表示
			TRJSoundDialogAction action = (TRJSoundDialogAction) getDialogMode().getAction("sound");
			// Passes on this dialog's own return target, so the sound dialog returns to the same
			// caller, not to this dialog.
			action.setReturnDialogName(getReturnDialogName());
			getDialogMode().dispDialog(action);
		}

		/**
		 * マウスが移動した際に呼ばれます。<br>
		 */
		public void onMove() {
		}

		/**
		 * マウスが右クリックされた際に呼ばれます。<br>
		 */
		public void onRightClick() {
		}
	}

	/**
	 * 「ネットワーク」メニューハンドラです。<br>
	 */
	public class NaviNetworkHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "thema.navinetwork";

		/**
		 * 名称を返します。<br>
		 * @return 名称
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * マウスがクリックされた際に呼ばれます。<br>
		 */
		public void onClick() {
			// 地形レイヤの再描画
			try {
				// Unlike the sound and train handlers, this one rebuilds the terrain layer without
				// saving the user setting.
				if (((TRJMain) getMain()).getGameData().getStep() > CGFGameData.STEP_SETUP) {
					TRJTerrainLayer layer = (TRJTerrainLayer) getMain().getGameData().getLayer("terrainLayer");
					layer.clearAll();
					layer.createImage();
					getMain().getGameData().repaintBoard();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（" + e + ")");
				return;
			}
			// ネットワークメニューダイアログを表示
			TRJNetworkDialogAction action = (TRJNetworkDialogAction) getDialogMode().getAction("network");
			// The network dialog inherits the same return target.
			action.setReturnDialogName(getReturnDialogName());
			getDialogMode().dispDialog(action);
		}

		/**
		 * マウスが移動した際に呼ばれます。<br>
		 */
		public void onMove() {
		}

		/**
		 * マウスが右クリックされた際に呼ばれます。<br>
		 */
		public void onRightClick() {
		}
	}

	/**
	 * 「電車」メニューハンドラです。<br>
	 */
	public class NaviTrainHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "thema.navitrain";

		/**
		 * 名称を返します。<br>
		 * @return 名称
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * マウスがクリックされた際に呼ばれます。<br>
		 */
		public void onClick() {
			// 設定の保存
			try {
				((TRJMain) getMain()).getUserSetting().save();
				// Same save and terrain rebuild as the sound handler, followed by the train image
				// dialog.
				if (((TRJMain) getMain()).getGameData().getStep() > CGFGameData.STEP_SETUP) {
					TRJTerrainLayer layer = (TRJTerrainLayer) getMain().getGameData().getLayer("terrainLayer");
					layer.clearAll();
					layer.createImage();
					getMain().getGameData().repaintBoard();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（" + e + ")");
				return;
			}
			// 電車画像ダイアログを表示
			TRJTrainImageDialogAction action = (TRJTrainImageDialogAction) getDialogMode().getAction("trainimage");
			action.setReturnDialogName(getReturnDialogName());
			getDialogMode().dispDialog(action);
		}

		/**
		 * マウスが移動した際に呼ばれます。<br>
		 */
		public void onMove() {
		}

		/**
		 * マウスが右クリックされた際に呼ばれます。<br>
		 */
		public void onRightClick() {
		}
	}

	/**
	 * 「その他」メニューハンドラです。<br>
	 */
	public class NaviOtherHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "thema.naviother";

		/**
		 * 名称を返します。<br>
		 * @return 名称
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * マウスがクリックされた際に呼ばれます。<br>
		 */
		public void onClick() {
			// 地形レイヤの再描画
			try {
				// Also skips saving the setting, like the network handler.
				if (((TRJMain) getMain()).getGameData().getStep() > CGFGameData.STEP_SETUP) {
					TRJTerrainLayer layer = (TRJTerrainLayer) getMain().getGameData().getLayer("terrainLayer");
					layer.clearAll();
					layer.createImage();
					getMain().getGameData().repaintBoard();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（" + e + ")");
				return;
			}
			// その他ダイアログを表示
			TRJOtherDialogAction action = (TRJOtherDialogAction) getDialogMode().getAction("other");
			action.setReturnDialogName(getReturnDialogName());
			getDialogMode().dispDialog(action);
		}

		/**
		 * マウスが移動した際に呼ばれます。<br>
		 */
		public void onMove() {
		}

		/**
		 * マウスが右クリックされた際に呼ばれます。<br>
		 */
		public void onRightClick() {
		}
	}

	/**
	 * 「↑」ハンドラです。<br>
	 */
	public class UpHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "thema.up";

		/**
		 * 名称を返します。<br>
		 * @return 名称
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * マウスがクリックされた際に呼ばれます。<br>
		 */
		public void onClick() {
			// No lower bound is checked here; at offset 0 the up part is disabled by updateDialog.
			setOffset(getOffset() - 1);
			updateDialog();
			getDialogMode().repaintDialog();
		}

		/**
		 * マウスが移動した際に呼ばれます。<br>
		 */
		public void onMove() {
		}

		/**
		 * マウスが右クリックされた際に呼ばれます。<br>
		 */
		public void onRightClick() {
		}
	}

	/**
	 * 「↓」ハンドラです。<br>
	 */
	public class DownHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "thema.down";

		/**
		 * 名称を返します。<br>
		 * @return 名称
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * マウスがクリックされた際に呼ばれます。<br>
		 */
		public void onClick() {
			// No upper bound is checked here; the down part is disabled once offset + 3 reaches
			// the list size.
			setOffset(getOffset() + 1);
			updateDialog();
			getDialogMode().repaintDialog();
		}

		/**
		 * マウスが移動した際に呼ばれます。<br>
		 */
		public void onMove() {
		}

		/**
		 * マウスが右クリックされた際に呼ばれます。<br>
		 */
		public void onRightClick() {
		}
	}

	/**
	 * 「イメージセット」ハンドラです。<br>
	 */
	public class ItemHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "thema.gazo";

		private String name;
		private int no;

		/**
		 * コンストラクタ
		 * @param name 部品名
		 * @param no イメージ番号
		 */
		public ItemHandler(String name, int no) {
			// The name must match the dialog part name, "thema.gazo" plus the slot number, for
			// clicks to reach this handler.
			setName(name);
			setNo(no);
		}

		/**
		 * 名称を返します。<br>
		 * @return 名称
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * 名称を設定します。<br>
		 * @param name 名称セッター値
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * マウスがクリックされた際に呼ばれます。<br>
		 */
		public void onClick() {
			// Slot number plus offset gives the list index. With offset 1, slot 2 picks entry 3. A
			// click on an empty slot past the end does nothing.
			int ix = getOffset() + getNo();
			if (ix < getThemaList().size()) {
				TRJImageManager.ImageListData data = (TRJImageManager.ImageListData) getThemaList().get(ix);
				((TRJMain) getMain()).getUserSetting().getValueMap().put("imageset", data.getImageSet());
				((TRJMain) getMain()).getImageManager().init(data.getImageSet());
				((TRJMain) getMain()).getImageManager().updateTerrainImage((TRJGameData) getMain().getGameData());
				// The choice is held only in the value map. It is written to disk when the Return,
				// sound or train handler saves the user setting.
				updateDialog();
				// Repaints after updateDialog so the new highlight and lower panel appear.
				getDialogMode().repaintDialog();
			}
		}

		/**
		 * マウスが移動した際に呼ばれます。<br>
		 */
		public void onMove() {
		}

		/**
		 * マウスが右クリックされた際に呼ばれます。<br>
		 */
		public void onRightClick() {
		}

		/**
		 * 番号を設定します。<br>
		 * @param no 番号セッター値
		 */
		public void setNo(int no) {
			this.no = no;
		}

		/**
		 * 番号を返します。<br>
		 * @return 番号
		 */
		public int getNo() {
			return this.no;
		}
	}

	/**
	 * 画像作成スレッドです。<br>
	 */
	public class ImageCreator implements Runnable {

		/**
		 * スレッドを実行します。<br>
		 */
		public void run() {
			// Each pass renders one queued set, and the loop runs until the map is empty.
			while (true) {
				// Canvas for the small preview; it is 64 by 64 pixels.
				BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
				String imageSet;
				TRJMapInfo mapInfo;
				synchronized (getCreateImageMap()) {
					if (getCreateImageMap().size() == 0) {
						// The set chosen in the user setting is reloaded, so a pick made while the
						// thumbnails were being created stays in effect. Only then is the field
						// cleared, which lets a later updateDialog start a new creator.
						((TRJMain) getMain()).getImageManager().init(((TRJMain) getMain()).getUserSetting().getStringValue("imageset"));
						setImageCreator(null);
						break;
					}
					// Takes the first key in the sorted map's order, so queued sets are rendered
					// in key order, not in the order they were queued.
					imageSet = (String) getCreateImageMap().keySet().iterator().next();
					mapInfo = (TRJMapInfo) getCreateImageMap().get(imageSet);
				}
				String mapImagePath = ((TRJMain) getMain()).getSmallMapImagePath(mapInfo.getNo(), imageSet);
				String largeMapImagePath = ((TRJMain) getMain()).getLargeMapImagePath(mapInfo.getNo(), imageSet);
				// Renders the queued map with the queued image set. The output file names use the
				// map info's number.
				BufferedImage mapImage = TRJGameData.createMapImage(mapInfo.getPath(), imageSet);
				int width = 64;
				int height = 64;
				// Scales the shorter side to 64 and the longer side in proportion, then draws from
				// the top-left corner, so the overflow is cut off. A 200x100 map gives width 64 *
				// 2.0 = 128 and height 64, and only its left half is kept.
				if (mapImage.getWidth() < mapImage.getHeight()) {
					height = (int) (64 * ((double) mapImage.getHeight() / (double) mapImage.getWidth()));
				}
				else {
					width = (int) (64 * ((double) mapImage.getWidth() / (double) mapImage.getHeight()));
				}
				Image img = mapImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
				Graphics2D gc = image.createGraphics();
				gc.setBackground(CLEAR_COLOR);
				gc.clearRect(0, 0, image.getWidth(), image.getHeight());
				gc.drawImage(img, 0, 0, null);
				// A failed write is only printed, and the loop moves on to the remaining work for
				// this set.
				try {
					ImageIO.write(image, "PNG", new File(mapImagePath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Canvas for the large preview; it is 256 by 256 pixels.
				image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
				width = image.getWidth();
				height = image.getHeight();
				int x = 0;
				int y = 0;
				// Fits the longer side to 256 and centres the shorter one. A 100x200 map gives
				// width 256 * 0.5 = 128 and x = (256 - 128) / 2 = 64, leaving transparent bands 64
				// pixels wide on each side.
				if (mapImage.getWidth() < mapImage.getHeight()) {
					width = (int) (image.getWidth() * ((double) mapImage.getWidth() / (double) mapImage.getHeight()));
					x = (image.getWidth() - width) / 2;
				}
				else {
					height = (int) (image.getHeight() * ((double) mapImage.getHeight() / (double) mapImage.getWidth()));
					y = (image.getHeight() - height) / 2;
				}
				img = mapImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
				gc = image.createGraphics();
				gc.setBackground(CLEAR_COLOR);
				gc.clearRect(0, 0, image.getWidth(), image.getHeight());
				gc.drawImage(img, x, y, null);
				try {
					ImageIO.write(image, "PNG", new File(largeMapImagePath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The refreshed dialog picks up the newly written thumbnail. The entry is removed
				// after updateDialog, so a thumbnail still missing is not queued again in this run.
				updateDialog();
				// The map is synchronized, so this single removal needs no explicit lock.
				getCreateImageMap().remove(imageSet);
				// Repaints so the new previews appear on screen.
				getDialogMode().repaintDialog();
			}
		}
	}
}
