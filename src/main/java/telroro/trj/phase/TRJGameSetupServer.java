/*
 * Runs the host's game setup as four phases in order: map selection, condition setup, waiting for
 * clients, and game start. buildPhaseList fills the setup phase list, and start installs that list
 * and runs its current phase. Each inner phase reaches the shared game data through TRJMain and
 * works through the "DialogMode" dialog mode. The client-wait phase starts the network server and
 * polls until it has an address, or falls back to the previous phase if the server stopped. The
 * start phase applies the map's initial settings to the players, starts the business manager,
 * updates the play records and hands control to the turn manager.
 */
package telroro.trj.phase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFGameSetup;
import telroro.cgf.CGFMode;
import telroro.cgf.CGFPhaseManager;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJMainFrame;
import telroro.trj.TRJMapDocument;
import telroro.trj.TRJMapInfo;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJRandomMapInfo;
import telroro.trj.TRJRecordManager;
import telroro.trj.action.TRJMapSelectDialogAction;
import telroro.trj.layer.TRJBusinessLayer;

/**
 * ゲームセットアップ（サーバ実行）のフェイズ定義
 */
public class TRJGameSetupServer
	extends CGFGameSetup {

	/**
	 * These values equal the zero-based positions at which buildPhaseList adds ConditionSetupPhase
	 * and ClientWaitPhase.
	 */
	public static final int CONDITION_SETUP_PHASE = 1;
	public static final int CLIENT_WAIT_PHASE = 2;

	/**
	 * コンストラクタ
	 */
	public TRJGameSetupServer(TRJMain main) {
		super(main);
	}

	public void buildPhaseList() {
		List list = getSetupPhaseList();

		// Clearing first means a repeated call rebuilds the list instead of appending a second set
		// of phases; the order of the adds is the execution order.
		list.clear();
		list.add(new MapSelectPhase(this));
		list.add(new ConditionSetupPhase(this));
		list.add(new ClientWaitPhase(this));
		list.add(new GameStartPhase(this));
	}

	/**
	 * フェイズの実行を開始する
	 */
	public void start() {
		// buildPhaseList must have filled the setup list before this call, because the phase that
		// runs is taken from the list installed here.
		setPhaseList(getSetupPhaseList());
		getCurrentPhase().execute();
	}

	/**
	 * 各プレイヤーの所持金・車両・融資をマップの初期設定で設定する
	 */
	public void setupPlayerList() {
		TRJMapDocument mapDocument =
			((TRJMain) getMain()).getGameData().getMapDocument();
		// Without a loaded map document, every player keeps its current money, train type and
		// loan.
		if (mapDocument == null)
			return;

		int money = mapDocument.getSetupMoney();
		String trainType = mapDocument.getSetupTrainType();

		List list =
			((TRJMain) getMain()).getGameData().getPlayerList();
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			TRJPlayer player = (TRJPlayer) ite.next();
			player.setMoney(money);
			player.setTrainType(trainType);
			// Money and train type are the same for all players and come from the map, while the
			// loan comes from each player's own setup value.
			player.setLoan(player.getSetupLoan());
		}
	}

	////////////////////////////////
	// 内部クラス
	////////////////////////////////

	private class MapSelectPhase extends CGFGamePhase {
		public MapSelectPhase(CGFPhaseManager gsp) {
			setPhaseManager(gsp);
		}
		public String getPhaseName() {
			return "Map Select Phase";
		}
		public CGFMode getDefaultMode() {
			return
				(CGFMode) getMain().getGameData().getModeList().get("DialogMode");
		}
		public void doRun() {

			try {
				// オープニング画面を終了させる
				((TRJMainFrame) getMain().getMainFrame()).dispOpening();
				try {
					// An interrupt only ends the pause early; it is otherwise ignored.
					Thread.sleep(500);
				} catch (InterruptedException ee) {		
				}

				((TRJMain) getMain()).getGameData().
					setStep(CGFGameData.STEP_SETUP);
				getMain().getGameData().
				changeCurrentMode("DialogMode");
	
				CGFDialogMode mode =
					(CGFDialogMode) getMain().getGameData().
					getCurrentMode();
				// Any dialog still open is closed before either the map selection dialog or the
				// single-map loading message is shown.
				mode.closeDialog();
					
				// 地図ファイル通読み込み
				List mapList = ((TRJMain) getMain()).readMapList();
				// With no map files the process exits after the message, so the code below always
				// has at least one map.
				if (mapList.size() == 0) {
					getMain().showMsgDialog(
						"地図ファイルが見つかりません");
					System.exit(1);
				}
	
				// With several maps, the list is sorted and a random-map entry is put in front of
				// it; for example, three map files give a four-entry list with the random entry at
				// index 0.
				if (mapList.size() > 1) {
					Collections.sort(mapList);
					List list = new ArrayList();
					TRJMapInfo info =
						new TRJRandomMapInfo(
							((TRJMain) getMain()));
					list.add(info);
					list.addAll(mapList);
					TRJMapSelectDialogAction action =
						(TRJMapSelectDialogAction)
							getDialogMode().getAction(
								"mapselect");
					action.setMapInfoList(list);
					getDialogMode().dispDialog(action);
				}
				else {

					// ダイアログでの地図選択を行わない場合
					mode.setMouseEnable(false);
					((TRJMain) getMain()).getGameData().
						setMapInfo((TRJMapInfo) mapList.get(0));
					// On the single-map path the mouse stays disabled while the map loads, and it
					// is enabled again only after the setup1 dialog is shown.
					List msgList = new ArrayList();
					msgList.add("地図を読み込んでいます。");
					msgList.add("しばらくお待ちください。");
					TRJMain trjMain =
						(TRJMain) getMain();
					trjMain.getGameData().displayMessageList(msgList, null, 0, false);
					// The game data is built from the path of the map just stored as the current
					// map info.
					trjMain.setupGameData(
						trjMain.getGameData().getMapInfo().getPath());

					getMain().getGameData().setCurrentMode(
						getDialogMode());

					CGFDialogAction action =
						getDialogMode().getAction("setup1");
					getDialogMode().dispDialog(action);
					getDialogMode().setMouseEnable(true);
					((TRJGameData) getMain().getGameData()).scrollToCenter();
				}

				((TRJMain) getMain()).getRecordManager().createRecordData(mapList);

		} catch (Exception e) {
			// Any failure while selecting or loading a map shows the exception text and then ends
			// the process.
			e.printStackTrace();
			getMain().showMsgDialog("エラーが発生しました（"  + e + ")");
			System.exit(1);
		}
		}
		public void commit() {
			// Do nothing
		}
	}

	/**
	 * 条件設定フェイズ
	 */
	private class ConditionSetupPhase
		extends CGFGamePhase {
			
		public ConditionSetupPhase(CGFPhaseManager gsp) {
			setPhaseManager(gsp);
		}
			
		public CGFMode getDefaultMode() {
			return (CGFMode) getMain().getGameData().getModeList().get("DialogMode");
		}

		public String getPhaseName() {
			return "Condition Setup Phase";
		}

		/**
		 * Entering this phase shows the setup1 dialog again, which also redraws it after a return
		 * from the client-wait phase.
		 */
		public void doRun() {
			((TRJMain) getMain()).getGameData().setStep(CGFGameData.STEP_SETUP);

			// 画面リフレッシュ
			CGFDialogAction action = getDialogMode().getAction("setup1");
			getDialogMode().dispDialog(action);
		}
	}
	
	/**
	 * Shared by all inner phases; it returns the same "DialogMode" entry that they look up in the
	 * mode list.
	 */
	private CGFDialogMode getDialogMode() {
		return (CGFDialogMode
			) ((TRJMain)getMain()).getGameData().getModeList().get("DialogMode");
	}

	private class ClientWaitPhase
		extends CGFGamePhase {
		
		public ClientWaitPhase(CGFPhaseManager gsp) {
			setPhaseManager(gsp);
		}
			
		public CGFMode getDefaultMode() {
			return (CGFMode) getMain().getGameData().getModeList().get("DialogMode");
		}

		public String getPhaseName() {
			return "Client Wait Phase";
		}
		public void doRun() {
			((TRJMain) getMain()).getGameData().setStep(CGFGameData.STEP_WAIT_CONNECT);

			CGFDialogMode mode =
				(CGFDialogMode)
					getMain().getGameData().getModeList().
					get("DialogMode");

			((TRJMain) getMain()).getConsole().setShow(true);	
			((TRJMain) getMain()).startNetServer();

			// This polls every 500 ms until the server has an address, and the setup3 dialog is
			// shown only after that. A server that stopped (its port could not be opened) takes
			// the host back to setup1.
			while (((TRJMain) getMain()).getNetServer().
				getInetAddress() == null) {
					if (((TRJMain) getMain()).getNetServer().isStop()) {
						returnPrevPhase();
						return;
					}
					try {
						Thread.sleep(500);
					}
					catch (Exception e) {
					}
			}

			// This is reached only after the server has an address, so the setup3 dialog never
			// appears while a stopped server is being handled.
			mode.dispDialog(mode.getAction("setup3"));
		}

		/**
		 * Reverses what doRun turned on: the server is stopped and the console is hidden.
		 */
		public void cancel() {
			((TRJMain) getMain()).stopNetServer();
			((TRJMain) getMain()).getConsole().setShow(false);
		}

	}

	private class GameStartPhase
		extends CGFGamePhase {
		
		public GameStartPhase(CGFPhaseManager gsp) {
			setPhaseManager(gsp);
		}

		public void doRun() {

			// プレイヤリスト補正
			setupPlayerList();
			((TRJMain) getMain()).getGameData().addChangeDataPlayer();

			// The list stays null in server mode, and it is read later only under the same
			// non-server condition, where clearAllBiz has filled it.
			List list = null;
			if (!getMain().isServerMode()) {
				CGFDialogMode mode =
					(CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode");
				mode.closeDialog();
				TRJBusinessLayer bizLayer =
					(TRJBusinessLayer) getMain().getGameData().getLayer("business");
				// 物件ラベルを消去
				list = bizLayer.clearAllBiz();
			}

			// 事業マネージャの起動
			((TRJMain) getMain()).getGameData().getBusinessManager().startup();

			if (!getMain().isServerMode()) {
				// 物件ラベルを再表示
				TRJBusinessLayer bizLayer =
					(TRJBusinessLayer) getMain().getGameData().
					getLayer("business");
				// The regions cleared before startup and the regions drawn after it are repainted
				// together in one call.
				List tmpList = bizLayer.repaintAll();
				list.addAll(tmpList);
				getMain().getGameData().repaintRectangleList(list);

				getMain().getGameData().changeCurrentMode("DisplayMode");
			}
			
			List msgList = new ArrayList();
			String msg =
				String.format("マップ「%s」を開始します。",
					((TRJMain) getMain()).getGameData().getMapInfo().getTitle());
			msgList.add(msg);
			// In non-server mode FinishHandler is passed along with the start message; in server
			// mode nothing is displayed and the handler is run directly at the end of doRun.
			if (!getMain().isServerMode()) 
				((TRJMain) getMain()).getGameData().
					displayMessageList(msgList, new FinishHandler());

			((TRJMain) getMain()).getGameData().sendSystemMessage(msg);

			// The records are updated before the step changes to in-game and before the game-start
			// change data is queued.
			updateRecordData();

			((TRJMain) getMain()).getGameData().setStep(CGFGameData.STEP_IN_GAME);
			((TRJMain) getMain()).getGameData().addChangeDataGameStart();
			// 参加者は開始の反映で自分の初期配置を引くので、サーバーの仕事カードの状態で置き換えさせる
			((TRJMain) getMain()).getGameData().addChangeDataAllBiz();

			// In server mode, the turn manager starts only after the game-start and business
			// change data have been queued.
			if (getMain().isServerMode())
				(new FinishHandler()).run();
		}

		/**
		 * Counts one game for each distinct difficulty among players whose AI value is not "1",
		 * limited to the first getNinzu players. For example, human difficulties 2, 2 and 3 give
		 * the set {2, 3}, and each of those two records gets one more game. If there are no human
		 * players, no record is touched, no game number is set and nothing is saved.
		 */
		private void updateRecordData() {
			Set dfcSet = new HashSet();
			for (int i = 0; i < getMain().getGameData().getNinzu(); i++) {
				TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayerList().get(i);
				if (!"1".equals(player.getAi()))
					dfcSet.add(new Integer(player.getDifficulty()));
			}
			if (dfcSet.size() > 0) {
				TRJRecordManager.MapData mapData =
					(TRJRecordManager.MapData) ((TRJMain) getMain()).getRecordManager().getRecordMap().
					get(((TRJMain) getMain()).getGameData().getMapInfo().getNo());

				// 該当マップの記録が無い場合
				if (mapData == null) {
					// A map with no record yet gets one created from its map info, and the record
					// is then looked up again by map number.
					List mapInfoList = new ArrayList();
					mapInfoList.add(((TRJMain) getMain()).getGameData().getMapInfo());
					((TRJMain) getMain()).getRecordManager().createRecordData(mapInfoList);
					mapData =
						(TRJRecordManager.MapData)
							((TRJMain) getMain()).getRecordManager().getRecordMap().
							get(((TRJMain) getMain()).getGameData().getMapInfo().getNo());
				}
				Iterator ite = dfcSet.iterator();
				while (ite.hasNext()) {
					Integer dfc = (Integer) ite.next();
					// Record entries are indexed first by the level returned by getMcLevel and
					// then by difficulty.
					TRJRecordManager.RecordListData recordListData =
						mapData.getRecordListData()
							[((TRJMain) getMain()).getGameData().getVcManager().getMcLevel()][
								dfc.intValue()];
					recordListData.setGames(recordListData.getGames() + 1);
				}
				// The next game number is assigned to this game, and the record file is saved once
				// after all counts are updated.
				int gn = ((TRJMain) getMain()).getRecordManager().nextGameNumber();
				((TRJMain) getMain()).getGameData().setGameNumber(gn);
				((TRJMain) getMain()).getRecordManager().saveRecordFile();
			}
		}

		public String getPhaseName() {
			return "Game Start Phase";
		}
		public CGFMode getDefaultMode() {
			return (CGFMode) getMain().getGameData().getModeList().get("DisplayMode");
		}

		public class FinishHandler 
			implements Runnable {
			/**
			 * Ends the setup phase first, and then initialises the turn manager and starts the
			 * first turn.
			 */
			public void run() {
				finish();
				getMain().getGameData().getTurnManager().init();
				getMain().getGameData().getTurnManager().startTurn();
			}
		}

	}

}
