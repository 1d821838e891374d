/*
 * Shows the details of one campaign and lets the player return, start new, retry or continue.
 * `setup` reads the map info of every map in `cmpData` and gives it to the record manager.
 * `updateDialog` then fills the named `cmpdetail.*` parts from `cmpData`, `clearData`, `saveData`
 * and `dfc`, so the setters must be called before `setup`. Maps with no small image on disk are
 * queued in `createImageMap`. A low-priority `ImageCreator` thread renders those thumbnails one at
 * a time and refreshes the dialog after each one. `setup`, `updateDialog` and the thread's
 * pick-or-exit step all lock this action instance, and every button handler refuses to act while
 * the queue is non-empty.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJCampaignData;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJMapInfo;
import telroro.trj.TRJPlayer;

public class TRJCmpDetailDialogAction extends CGFDialogAction {
	/**
	 * Fully transparent white. It wipes the reused thumbnail canvas before each draw.
	 */
	private static final Color CLEAR_COLOR = new Color(255, 255, 255, 0);

	public static final String DIALOG_NAME = "cmpdetail";
	public static final String CREATING_IMAGE = "resource/creating.png";

	/**
	 * Passed to `TRJPlayer.getDifficultyDesc` for the label, and to `loadData` and
	 * `startNewCampaign` when a handler starts play.
	 */
	private int dfc;
	private TRJCampaignData cmpData;
	/**
	 * Clear record for this campaign; null means it has never been cleared, and both the record
	 * texts and the statuses test that.
	 */
	private TRJCampaignData clearData;
	/**
	 * Saved progress; null means there is none, which disables both the retry and continue
	 * buttons.
	 */
	private TRJCampaignData saveData;
	
	/**
	 * Status backgrounds share alpha 191, so the row behind stays partly visible.
	 */
	public static final Color CLEARED_COLOR = new Color(0x3f, 0x7f, 0xbf, 191);
	public static final Color NORMAL_COLOR = new Color(0x5b, 0x5b, 0x5b, 191);
	public static final Color CURRENT_COLOR = new Color(0xbf, 0x3f, 0x3f, 191);

	public static final Color WHITE_FONT_COLOR = new Color(0xff, 0xff, 0xff, 0xff);
	
	/**
	 * Pending thumbnail jobs, keyed by map number with a `TRJMapInfo` value. The sorted map makes
	 * jobs run in ascending key order. The synchronized wrapper is needed because the UI side and
	 * the creator thread both change it, and its size is the busy test used by every handler.
	 */
	private SortedMap createImageMap = Collections.synchronizedSortedMap(new TreeMap());
	/**
	 * Non-null while a creator thread is running; the thread itself resets it to null under the
	 * instance lock when the queue is empty.
	 */
	private Thread imageCreator = null;

	public TRJCmpDetailDialogAction(TRJMain main) {
		setMain(main);
	}
	
	/**
	 * Handler names match dialog part names, so `cmpdetail.restart` and `cmpdetail.load` are the
	 * same parts that `updateDialog` enables or disables.
	 */
	public Map createHandlerMap() {
		Map map = new HashMap();
		CGFUIHandler handler;
		
		handler = new ReturnHandler();
		map.put(handler.getName(), handler);
		handler = new NewHandler();
		map.put(handler.getName(), handler);
		handler = new RestartHandler();
		map.put(handler.getName(), handler);
		handler = new LoadHandler();
		map.put(handler.getName(), handler);
		
		return map;
	}

	public void commit() {
	}

	/**
	 * Clearing the queue first means a running creator finishes its current job and then exits,
	 * rather than rendering maps of a previously shown campaign. Map info is read for every map,
	 * not only the 11 that have rows.
	 */
	public synchronized void setup() {
		// イメージ作成状況の初期化
		getCreateImageMap().clear();

		// マップデータの読込
		List mapInfoList = new ArrayList();
		Iterator iterator = getCmpData().getMapList().iterator();
		while (iterator.hasNext()) {
			TRJCampaignData.MapData mapData = (TRJCampaignData.MapData) iterator.next();
			TRJMapInfo mapInfo = mapData.readMapInfo();
			mapInfoList.add(mapInfo);
		}
		
		// レコードデータの作成
		((TRJMain) getMain()).getRecordManager().createRecordData(mapInfoList);

		// ダイアログ表示内容更新
		updateDialog();
	}
	
	public synchronized void updateDialog() {
		CGFUIImage part;
		int i;

		// タイトル
		part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.title");
		// A missing title part is taken to mean the dialog parts are not loaded yet; every later
		// lookup assumes its part exists.
		if (part == null) {
			return;
		}
		part.setLabel(getCmpData().getName());
		// 説明文
		for (i = 0; i < 4; i++) {
			part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.desc" + i);
			if (i < getCmpData().getDescList().size()) {
				part.setLabel((String) getCmpData().getDescList().get(i));
			} else {
				part.setLabel(null);
			}
		}
		// 作者
		part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.author");
		part.setLabel(getCmpData().getAuthor());
		// 作成日
		part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.createdate");
		part.setLabel(getCmpData().getCreateDate());
		// 最終更新日
		part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.lastupdate");
		part.setLabel(getCmpData().getLastUpdate());
		// マップバージョン
		part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.mapversion");
		part.setLabel(getCmpData().getMapVersion());
		// 難易度
		part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.dfc");
		part.setLabel("難易度:" + TRJPlayer.getDifficultyDesc(getDfc()));
		// 前回プレイ
		part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.playcount");
		if (getClearData() == null) {
			part.setLabel("未攻略");
		} else {
			// Wins are the clear record's map count and losses come from `loseCount`; for example,
			// 5 maps and 3 losses gives "8戦 5勝 3敗".
			part.setLabel((getClearData().getMapList().size() + getClearData().loseCount()) + "戦 "
					+ getClearData().getMapList().size() + "勝 "
					+ getClearData().loseCount() + "敗");
		}
		// 攻略日
		part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.cleardate");
		if (getClearData() == null) {
			part.setLabel("未攻略");
		} else {
			part.setLabel(clearData.getClearDate());
		}
		// マップ名とエリア
		for (i = 0; i < 11; i++) {
			if (i < getCmpData().getMapList().size()) {
				TRJCampaignData.MapData mapData = (TRJCampaignData.MapData) getCmpData().getMapList().get(i);
				TRJMapInfo mapInfo = mapData.readMapInfo();
				
				// トグル画像
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.gazo" + i);
				String mapImage = ((TRJMain) getMain()).getSmallMapImagePath(mapInfo.getNo());
				BufferedImage image = CGFUtil.getImage(mapImage);
				// A missing thumbnail is queued and shown as a placeholder; queuing the same map
				// number again just replaces the entry.
				if (image == null) {
					getCreateImageMap().put(mapInfo.getNo(), mapInfo);
					part.setImagePath(CREATING_IMAGE);
				} else {
					part.setImagePath(mapImage);
				}
				part.setEnable(true);

				// 何戦目か
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.label" + i);
				part.setLabel("第" + (i + 1) + "戦");
				part.setEnable(true);

				// マップ名
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.name" + i);
				part.setLabel(mapInfo.getTitle());
				part.setEnable(true);

				// エリア名
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.area" + i);
				part.setLabel(mapInfo.getRegion());
				part.setEnable(true);

				// 人数
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.ninzu" + i);
				part.setLabel("参加人数 " + mapInfo.getNinzu() + "人");
				part.setEnable(true);

				// 回数
				String countText = "";
				if (getSaveData() != null) {
					// The save and clear map lists are indexed with the same i, so each needs at
					// least as many entries as `cmpData`'s list.
					TRJCampaignData.MapData saveMapData = (TRJCampaignData.MapData) getSaveData().getMapList().get(i);
					if (saveMapData.getPlayCount() > 0) {
						countText = "今回" + saveMapData.getPlayCount() + "回";
					}
				}
				if (getClearData() != null) {
					TRJCampaignData.MapData clearMapData = (TRJCampaignData.MapData) getClearData().getMapList().get(i);
					// With 3 recorded plays and 2 in the current run this gives "記録3回 今回2回"; with
					// no current plays the text keeps a trailing space.
					countText = "記録" + clearMapData.getPlayCount() + "回 " + countText;
				}
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.count" + i);
				part.setLabel(countText);
				part.setEnable(true);

				// 状態（文字、背景色、文字色）
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.sumi" + i);
				// Without saved progress, every row shows the campaign-wide cleared state. With
				// saved progress, the row's position relative to `gameIx` decides: for `gameIx` 2,
				// rows 0–1 show cleared, row 2 shows in progress, and the rest show not cleared.
				if (getSaveData() == null) {
					if (getClearData() != null) {
						// 攻略済み
						part.setLabel("攻略済");
						part.setBgColor(CLEARED_COLOR);
						part.setFgColor(WHITE_FONT_COLOR);
					} else {
						// 未攻略
						part.setLabel("未攻略");
						part.setBgColor(NORMAL_COLOR);
						part.setFgColor(WHITE_FONT_COLOR);
					}
				} else {
					if (i == getSaveData().getGameIx()) {
						// 攻略中
						part.setLabel("攻略中");
						part.setBgColor(CURRENT_COLOR);
						part.setFgColor(WHITE_FONT_COLOR);
					} else {
						if (i < getSaveData().getGameIx()) {
							// 攻略済み
							part.setLabel("攻略済");
							part.setBgColor(CLEARED_COLOR);
							part.setFgColor(WHITE_FONT_COLOR);
						} else {
							// 未攻略
							part.setLabel("未攻略");
							part.setBgColor(NORMAL_COLOR);
							part.setFgColor(WHITE_FONT_COLOR);
						}
					}
				}
				part.setEnable(true);
			} else {
				// トグル画像
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.gazo" + i);
				part.setEnable(false);
				// 何戦目か
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.label" + i);
				part.setEnable(false);
				// マップ名
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.name" + i);
				part.setEnable(false);
				// エリア名
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.area" + i);
				part.setEnable(false);
				// 人数
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.ninzu" + i);
				part.setEnable(false);
				// 回数
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.count" + i);
				part.setEnable(false);
				// 状態（文字、背景色、文字色）
				part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.sumi" + i);
				part.setEnable(false);
			}
		}

		// 保存状況
		if (getSaveData() == null) {
			// 保存データなし
			// 「リトライ」
			part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.restart");
			part.setEnable(false);
			// 「続きから」
			part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.load");
			part.setEnable(false);
		} else if (getSaveData().getGameIx() == -1) {
			// 未ゲーム開始状態
			// 「リトライ」
			part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.restart");
			part.setEnable(false);
			// 「続きから」
			part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.load");
			part.setEnable(true);
		} else {
			// ゲーム攻略中
			// 「リトライ」
			part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.restart");
			part.setEnable(true);
			// 「続きから」
			part = (CGFUIImage) getDialog().getPartsMap().get("cmpdetail.load");
			part.setEnable(true);
		}

		// 未生成マップイメージの生成処理起動
		if (getCreateImageMap().size() > 0 && getImageCreator() == null) {
			Thread creator = new Thread(new ImageCreator());
			creator.setPriority(Thread.MIN_PRIORITY);
			setImageCreator(creator);
			creator.start();
		}
	}
	
	public String getDialogName() {
		return DIALOG_NAME;
	}

	public void setDfc(int dfc) {
		this.dfc = dfc;
	}

	public int getDfc() {
		return dfc;
	}

	public void setCmpData(TRJCampaignData cmpData) {
		this.cmpData = cmpData;
	}

	public TRJCampaignData getCmpData() {
		return cmpData;
	}

	public void setClearData(TRJCampaignData clearData) {
		this.clearData = clearData;
	}

	public TRJCampaignData getClearData() {
		return clearData;
	}

	public void setSaveData(TRJCampaignData saveData) {
		this.saveData = saveData;
	}

	public TRJCampaignData getSaveData() {
		return saveData;
	}

	/** 「戻る」選択ハンドラ */
	public class ReturnHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "cmpdetail.return";

		public String getName() {
			return HANDLER_NAME;
		}
		
		public void onClick() {
			// Leaving while thumbnails are being created is refused, so the thread never updates a
			// dialog that is no longer shown.
			if (getCreateImageMap().size() > 0) {
				getMain().showMsgDialog("イメージ作成がおわるまでお待ちください");
				return;
			}
			((TRJMain) getMain()).getGameData().displayDialog("campaign");
		}
		
		public void onRightClick() {
		}

		public void onMove() {
		}
		
	}

	/** 「新規」選択ハンドラ */
	public class NewHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "cmpdetail.new";
		public String getName() {
			return HANDLER_NAME;
		}
		
		public void onClick() {
			if (getCreateImageMap().size() > 0) {
				getMain().showMsgDialog("イメージ作成がおわるまでお待ちください");
				return;
			}
			
			// 既にセーブデータがあれば再度確認
			if (getSaveData() != null) {
				int rtn = JOptionPane.showConfirmDialog(null, "攻略中のデータを破棄して、新規の攻略を開始します。"
							+ CGFUtil.BR + "よろしいですか？", "確認", JOptionPane.OK_CANCEL_OPTION);
				// 0 is `JOptionPane.OK_OPTION`; cancel or closing the prompt returns something
				// else and aborts.
				if (rtn != 0) {
					return;
				}
			}
			((TRJMain) getMain()).getGameData().startNewCampaign(getCmpData(), getDfc());
		}
		
		public void onRightClick() {
		}

		public void onMove() {
		}
		
	}

	/** 「ﾘﾄﾗｲ」選択ハンドラ */
	public class RestartHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "cmpdetail.restart";

		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			if (getCreateImageMap().size() > 0) {
				getMain().showMsgDialog("イメージ作成がおわるまでお待ちください");
				return;
			}
			
			// キャンペーンデータを読み込む
			TRJCampaignData cmpData = TRJCampaignData.loadData((TRJMain) getMain(), getCmpData().getNo(), getDfc());
			((TRJMain) getMain()).getGameData().setCmpData(cmpData);
				
			// ゲームデータは削除され、マップから再開することの確認
			if (cmpData.getGameIx() != -1) {
				int rtn = JOptionPane.showConfirmDialog(null, "保存データを破棄して、現在攻略中のマップを最初から開始します。"
									+ CGFUtil.BR + "よろしいですか？", "確認", JOptionPane.OK_CANCEL_OPTION);
				if (rtn != 0) {
					return;
				}
			}
			((TRJMain) getMain()).getGameData().startCampaign();
		}
		
		public void onRightClick() {
		}

		public void onMove() {
		}
		
	}

	/** 「続きから」選択ハンドラ */
	public class LoadHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "cmpdetail.load";

		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			if (getCreateImageMap().size() > 0) {
				getMain().showMsgDialog("イメージ作成がおわるまでお待ちください");
				return;
			}
			
			TRJCampaignData cmpData = TRJCampaignData.loadData((TRJMain) getMain(), getCmpData().getNo(), getDfc());
			((TRJMain) getMain()).getGameData().setCmpData(cmpData);
			String path = cmpData.createGameDataFilePath();
			File file = new File(path);
			// A saved game is resumed only when a game number is recorded and its file is
			// readable; otherwise play starts from the campaign's stored position.
			if (cmpData.getGameNumber() != -1 && file.canRead()) {
				((TRJGameData) getMain().getGameData()).restartGame(path);
			} else {
				((TRJMain) getMain()).getGameData().startCampaign();
			}
		}
		
		public void onRightClick() {
		}

		public void onMove() {
		}
		
	}

	public Map getCreateImageMap() {
		return createImageMap;
	}

	public void setImageCreator(Thread imageCreator) {
		this.imageCreator = imageCreator;
	}

	public Thread getImageCreator() {
		return imageCreator;
	}

	public class ImageCreator implements Runnable {
		public void run() {
			BufferedImage smallImage;
			BufferedImage fullImage;
			TRJMapInfo mapInfo;
			Iterator iterator;
			Graphics2D graphics;
			Image scaledImage;
			String mapImagePath;
			
			// 小型マップイメージを作成(64*64)
			smallImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);

			// Each pass takes the lowest-keyed job under the instance lock and does the slow
			// rendering outside it. The empty check and the reset of `imageCreator` happen in the
			// same block, so `updateDialog` never sees a finished thread as still running.
			while (true) {
				synchronized (TRJCmpDetailDialogAction.this) {
					if (getCreateImageMap().size() == 0) {
						setImageCreator(null);
						break;
					}
					// マップ情報を取得
					iterator = getCreateImageMap().values().iterator();
					mapInfo = (TRJMapInfo) iterator.next();
				}
				
				// 小型イメージファイルパスを取得
				mapImagePath = ((TRJMain) getMain()).getSmallMapImagePath(mapInfo.getNo());

				// マップイメージを作成
				fullImage = TRJGameData.createMapImage(mapInfo.getPath());

				// 64*64目一杯になるようにイメージをスケーリング
				int width = 64;
				int height = 64;
				if (fullImage.getWidth() < fullImage.getHeight()) {
					height = (int) (64 * ((double) fullImage.getHeight() / fullImage.getWidth()));
				} else {
					width = (int) (64 * ((double) fullImage.getWidth() / fullImage.getHeight()));					
				}
				// スケーリング
				scaledImage = fullImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);

				// 作成済みの小型イメージへコピー
				graphics = smallImage.createGraphics();
				// 背景を透明にする
				graphics.setBackground(CLEAR_COLOR);	// 白の透明度＝０
				graphics.clearRect(0, 0, smallImage.getWidth(), smallImage.getHeight());
				graphics.drawImage(scaledImage, 0, 0, null);
				graphics.dispose();

				// A write failure is printed and all pending jobs are dropped.
				try {
					// 作成したイメージファイルに保存
					ImageIO.write(smallImage, "PNG", new File(mapImagePath));
				} catch (IOException e) {
					e.printStackTrace();
					// After `continue`, the loop finds the queue empty, resets `imageCreator` and
					// exits; placeholders stay until a later `updateDialog` queues those maps
					// again.
					getCreateImageMap().clear();
					continue;
				}

				// The job is removed only after the file is written. The following `updateDialog`
				// then finds the image on disk and swaps out the placeholder.
				getCreateImageMap().remove(mapInfo.getNo());

				// ダイアログを更新
				updateDialog();
				getDialogMode().repaintDialog();
			}
		}
	}
}
