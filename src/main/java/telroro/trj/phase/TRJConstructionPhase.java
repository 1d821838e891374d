/*
 * Runs the turn player's rail construction phase. doRun clears the route planner and resets cost
 * unless restarting. It finishes at once when the event manager bars the player from building or
 * skips the turn. For an AI it plans rails through TRJAI, executes the command list, may upgrade
 * the train, commits and finishes; for a human it only sets the step and enables the mouse,
 * leaving finish for later. finish commits the commands, applies the loan and recalculates the
 * connected city set. Under net mode 2 it queues command, player and update requests on the net
 * client instead of calling super.finish.
 */
package telroro.trj.phase;

import java.util.ArrayList;
import java.util.List;

import telroro.cgf.CGFGameData;
import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFMode;
import telroro.trj.TRJAI;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJRailManager;
import telroro.trj.layer.TRJPlayerInfoLayer;
import telroro.trj.mode.TRJConstructionMode;
import telroro.trj.mode.TRJDialogMode;
import telroro.trj.net.msg.TRJReqCommand;
import telroro.trj.net.msg.TRJReqPlayerData;
import telroro.trj.net.msg.TRJReqUpdateData;

/**
 * 建設フェイズ
 */
public class TRJConstructionPhase extends CGFGamePhase {

	/** フェイズNO */
	public static final int PHASE_NO = 4;

	/** フェイズ名 */
	public static final String PHASE_NAME = "建設フェイズ";

	/** main */
	private TRJMain main;

	/** phaseManager */
	private TRJPhaseManager phaseManager;
	
	/**
	 * コンストラクタ
	 * @param main TRJMain
	 */
	public TRJConstructionPhase(TRJMain main, TRJPhaseManager phaseManager) {
		setMain(main);
		setPhaseManager(phaseManager);
	}
	
	/**
	 * フェイズ名取得
	 * @return フェイズ名
	 */
	public String getPhaseName() {
		return PHASE_NAME;
	}
	
	/**
	 * Chooses between immediate finish, an AI-driven turn and a human turn for the current turn
	 * player.
	 */
	public void doRun() {
		//移動経路の初期化
		getMain().getMoveRoutePlanner().clear();

		// playerLayer stays null in server mode, and each use of it sits behind the same
		// server-mode check.
		TRJPlayerInfoLayer playerLayer = null;
		if (!getMain().isServerMode()) {
			//プレイヤー情報表示パネル
			playerLayer = (TRJPlayerInfoLayer) getMain().getGameData().getLayer("PlayerInfoLayer");
		}
		
		// On a restart, the cost accumulated so far is kept instead of being reset to zero.
		if (!isRestart()) {
			//コストセット
			getTurnPlayer().setCost(0);
		}

		// プレイヤー情報描画
		if (!getMain().isServerMode()) {
			List updateList = playerLayer.drawBoard();
			//再描画
			getMain().getGameData().repaintRectangleList(updateList);
		}
		
		// 建設不可状態チェック
		if (getMain().getGameData().getEventManager().containsNoConstPlayer(getTurnPlayer().getNo())) {
			// A player barred from building skips construction; finish goes through the current
			// phase, so its duplicate check applies.
			getMain().getGameData().getPhaseManager().getCurrentPhase().finish();
			return;
		}

		// ターン休止状態チェック
		if (getMain().getGameData().getEventManager().containsNoTurnPlayer(getTurnPlayer().getNo())) {
			// A player whose turn is paused also ends the phase before construction mode is
			// entered.
			getMain().getGameData().getPhaseManager().getCurrentPhase().finish();
			return;
		}
		
		//建設モード
		if (!getMain().isServerMode()) {
			getMain().getGameData().changeCurrentMode("ConstructionMode");
		}
		
		if (getMain().getGameData().isAI(getTurnPlayer().getNo())) {
			//AIのとき
			// ステップ＝３
			getMain().getGameData().setStep(CGFGameData.STEP_IN_GAME);
			
			//AI取得
			TRJAI ai = getMain().getGameData().getAI(getTurnPlayer().getNo());
			
			try {
				if (!getMain().isServerMode()) {
					// Copies the stacked placement messages and appends a thinking notice, so
					// earlier messages stay visible while the AI plans.
					List msg = new ArrayList(getMain().getGameData().getStackMsgList());
					msg.add("建設ルートの思考中です");
					getMain().getGameData().displayMessageList(msg, null, 0, false);
				}

				//建設ルートの思考
				ai.constructRail(getTurnPlayer().getNo());
			} catch (Exception e) {
				e.printStackTrace();
				//エラーログ保存
				getMain().getGameData().copyErrorFile();
			} finally {
				// The finally block runs even if constructRail threw, so the dialog is closed and
				// any commands queued so far are still executed.
				if (!getMain().isServerMode()) {
					//メッセージリストの表示を消す
					getMain().getGameData().closeDialog();
				}
				//コマンドリスト取得
				List cmdList = getMain().getGameData().getCommandManager().getCommandList();
				//コマンド実行
				getMain().getGameData().getRailManager().executeCmdList(cmdList);
			}
			
			//design done. get the total cost
			int cost = getMain().getGameData().getCommandManager().getTotalCost();

			// Here cost is 0, so the test is money minus loan: money 50 and loan 25 gives 25,
			// which allows an upgrade; loan 35 gives 15, which does not.
			if (cost == 0 &&
				(getTurnPlayer().getMoney() - getTurnPlayer().getLoan() - cost) >= 20) {
				// AI upgrades the train if money left
				ai.updateTrain(getTurnPlayer().getNo());
			}
			
			//コマンドリストのコミット
			commit();
			
			//フェイズ終了
			getMain().getGameData().getPhaseManager().getCurrentPhase().finish();
		} else {
			//プレイヤーのとき

			TRJPlayer player = (TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();
			
			// A player in connect net mode 2 gets the wait-operation step, and the change data
			// lists only this player so other clients update its operation state.
			if (player.getConnectNetMode() == 2) {
				// ステップ＝４
				getMain().getGameData().setStep(CGFGameData.STEP_WAIT_OPERATION);
				//接続プレイヤーのとき、他プレイヤーの操作状態を変更
				List list = new ArrayList();
				list.add(player);
				getMain().getGameData().addChangeDataOperationConst(list);
			} else {
				// ステップ＝３
				getMain().getGameData().setStep(CGFGameData.STEP_IN_GAME);
			}
			
			// On a human turn the phase stays open; finish is left to the construction mode's
			// input.
			if (!getMain().isServerMode()) {
				//マウスを有効にする
				getDefaultMode().setMouseEnable(true);
			}
		}
	}

	/**
	 * フェイズ終了時処理
	 */
	public void commit() {
		// Only resets client-side construction state and buttons; in server mode it does nothing.
		if (!getMain().isServerMode()) {
			//建設モード
			TRJConstructionMode mode = (TRJConstructionMode) getMain().getGameData().getModeList().get("ConstructionMode");
			
			//建設フラグを落とす
			mode.setOnConstruction(false);
	
			// ボード再描画
			getMain().getGameData().repaintBoard();
			
			//ダイアログモード
			TRJDialogMode dialogMode = (TRJDialogMode) getMain().getGameData().getModeList().get("DialogMode");
			
			//ボタンの制御
			dialogMode.setTrainUpgradeEnable(false);
			
			//　さきほどまでの建設を無効とする
			mode.setStartLoc(null);
		}
	}

	/**
	 * mainを取得します。
	 * @return main
	 */
	public TRJMain getMain() {
		return main;
	}

	/**
	 * mainを設定します。
	 * @param main main
	 */
	public void setMain(TRJMain main) {
		this.main = main;
	}

	/**
	 * phaseManagerを取得します。
	 * @return phaseManager
	 */
	public TRJPhaseManager getPhaseManager() {
		return phaseManager;
	}

	/**
	 * phaseManagerを設定します。
	 * @param phaseManager phaseManager
	 */
	public void setPhaseManager(TRJPhaseManager phaseManager) {
		this.phaseManager = phaseManager;
	}

	/**
	 * 実装クラスのフェイズ開始時のデフォルトモードを取得します。
	 * @return デフォルトモード
	 */
	public CGFMode getDefaultMode() {
		// doRun enables mouse input through this mode on a human turn.
		return (CGFMode) getMain().getGameData().getModeList().get("ConstructionMode");
	}

	/**
	 * フェイズ終了処理
	 */
	public void finish() {
		// Duplication check
		if (!getPhaseName().equals(
			getMain().getGameData().getPhaseManager().getCurrentPhase().getPhaseName())
			) {
			// Returns when the current phase is a different one, so a call made after the phase
			// manager has moved on does nothing.
			return;
		}

			//処理後のコマンドリスト
			List saveCommandList =
				new ArrayList(getMain().getGameData().getCommandManager().getCommandList());
			
			//コマンドリストのコミット
			getMain().getGameData().getCommandManager().commitAll();
			
			//ローンの実行
			getTurnPlayer().doLoan();
			
			//コストセット
			getTurnPlayer().setCost(0);
			
			// The connected city set is recalculated after commitAll, so it includes the rails
			// just built.
			TRJRailManager railManager = getMain().getGameData().getRailManager();

			//接続都市セットの設定
			getTurnPlayer().setConnectionCitySet(railManager.getConnectionMGCitySet(getTurnPlayer().getNo(), false));

			if (!getMain().isServerMode()) {
				//プレイヤー情報表示パネル
				TRJPlayerInfoLayer playerLayer = (TRJPlayerInfoLayer) getMain().getGameData().getLayer("PlayerInfoLayer");
				//プレイヤー情報表示パネル更新
				playerLayer.drawBoard();
		
				//건설 레이어 청소
				getMain().getGameData().getLayer("constructionLayer").clearAll();
		
				// ボード再描画
				getMain().getGameData().repaintBoard();
			}
			
			// In net mode 2 the client sends its results instead of calling super.finish here.
			if (getMain().getGameData().getNetMode() == 2) {

				// メッセージ表示
				List msg = new ArrayList();
				msg.add("送信中です");
				getMain().getGameData().displayMessageList(msg, null, 0, false);

				//ネットコマンドの送信
				TRJReqCommand req = new TRJReqCommand(getMain(), 5, saveCommandList);
				// saveCommandList was copied before commitAll, so it still holds this turn's
				// commands when sent or recorded.
				getMain().getNetClient().getMsgStack().add(req);
				
				//プレイヤー情報の送信
				TRJPlayer player = (TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();
				
				TRJReqPlayerData reqPlayer = new TRJReqPlayerData(getMain(), player);
				getMain().getNetClient().getMsgStack().add(reqPlayer);

				//最新のゲーム情報を受取る
				TRJReqUpdateData reqUpdate = new TRJReqUpdateData(getMain());
				// The update request carries the on-play handler that is used when the reply
				// arrives.
				reqUpdate.setHandler(reqUpdate.createOnPlayHandler());
				getMain().getNetClient().getMsgStack().add(reqUpdate);

				//建設モードのマウス無効化
				TRJConstructionMode mode = (TRJConstructionMode) getMain().getGameData().getModeList().get("ConstructionMode");
				// Mouse input is disabled so no further building happens while the requests are
				// pending.
				mode.setMouseEnable(false);
				
				commit();
			} else {
				// 変更データの通知(建設)
				getMain().getGameData().addChangeDataConst(saveCommandList);
				// Without net mode 2, the saved commands are recorded as construction change data
				// before the base finish runs.
				super.finish();
			}
	}

	/**
	 * プレイヤー取得
	 * @return プレイヤー
	 */
	private TRJPlayer getTurnPlayer() {
		// Reads the current turn player on every call and casts it to TRJPlayer.
		TRJPlayer player = (TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();
		return player;
	}
	
}
