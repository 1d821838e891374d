/*
 * Runs the movement step of the current player's turn. doRun clears the route planner and sets the
 * remaining move to the train speed unless the turn is being resumed. It then either finishes at
 * once for a player whose turn is skipped, lets the AI place or move the train and runs the
 * resulting commands, or opens mouse input for a human player. finish commits the commands,
 * processes the loan and hides the move display. In network mode 2 it then sends the commands, the
 * player data and an update request to the server; otherwise it records the move as change data
 * and calls the base finish.
 */
package telroro.trj.phase;

import java.util.ArrayList;
import java.util.List;

import telroro.cgf.CGFGameData;
import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFMode;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJAI;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.layer.TRJBusinessLayer;
import telroro.trj.layer.TRJPlayerInfoLayer;
import telroro.trj.mode.TRJMovementMode;
import telroro.trj.net.msg.TRJReqCommand;
import telroro.trj.net.msg.TRJReqPlayerData;
import telroro.trj.net.msg.TRJReqUpdateData;

/**
 * 移動フェイズ
 */
public class TRJMovementPhase
	extends CGFGamePhase {

	public static final String PHASE_NAME = "移動フェイズ";
	public static final int PHASE_NO = 1;
	
	/**
	 * getMain returns this typed field, so the phase can call TRJMain methods without casts.
	 */
	private TRJMain main;
	private TRJPhaseManager phaseManager;

	/**
	 * コンストラクタ
	 */
	public TRJMovementPhase(TRJMain main, TRJPhaseManager pm) {
		setMain(main);
		setPhaseManager(pm);
	}

	public String getPhaseName() {
		return PHASE_NAME;
	}

	/**
	 * 移動フェイズの処理
	 */
	public void doRun() {

		// Route planning starts empty each time movement begins.
		getMain().getMoveRoutePlanner().clear();

		if (!getMain().isServerMode()) {
			// 移動モードに遷移する
			getMain().getGameData().changeCurrentMode(
				getDefaultMode().getModeName());
		}
		
		TRJPlayer player =
			(TRJPlayer) getMain().getGameData().
				getTurnManager().getTurnPlayer();

		// 移動距離を補む（ターン途中復帰の場合、すでに設定済みなのでセットしない）
		if (!isRestart())
			player.setMoveRest(player.getTrainSpeed());

		// 移動距離の画面表示設定
		if (!getMain().isServerMode()) {
			// Both move-rest parts are enabled here and disabled again in finish, so the remaining
			// distance is shown only during movement.
			TRJPlayerInfoLayer playerLayer =
				(TRJPlayerInfoLayer)
					getMain().getGameData().getLayer(
						"PlayerInfoLayer");
			CGFUIImage part =
				(CGFUIImage)
					playerLayer.getPlayerInfoDialog().getPartsMap().get(
						"playerinfo.moverestlabel");
			part.setEnable(true);
			part =
				(CGFUIImage)
					playerLayer.getPlayerInfoDialog().getPartsMap().get(
						"playerinfo.moverest");
			part.setEnable(true);
			List updateList = playerLayer.drawBoard();
			getMain().getGameData().repaintRectangleList(updateList);
		}

		// 停止中のプレイヤーの場合は、なにもしないで終わる。
		if (getMain().getGameData().getEventManager().
			containsNoTurnPlayer(player.getNo())) {
			// 終了
			getMain().getGameData().getPhaseManager().
				getCurrentPhase().finish();
			// Returning right after finish means no AI move or mouse input is set up for a player
			// whose turn is skipped.
			return;
		}

		// AIプレイヤーの場合								
		if (getMain().getGameData().isAI(player.getNo())) {				
			getMain().getGameData().setStep(CGFGameData.STEP_IN_GAME);

			if (!getMain().isServerMode()) {
				// メッセージ送信
				List msg = new ArrayList();
				msg.add(
					getMain().getGameData().getTurnManager().
						getTurnPlayer().getName() +
						"さんの手番です");
				msg.add("移動ルートの思考中です");
				getMain().getGameData().displayMessageList(msg, null, 0, false);
			}

			// AI処理
			TRJAI ai = getMain().getGameData().getAI(player.getNo());
			try {
				// A player with no train location yet gets an initial placement; otherwise the
				// train is moved.
				if (player.getTrainLoc() == null)
					ai.placeTrain(player.getNo());
				else 
					ai.moveTrain(player.getNo());
			}
			catch (Exception e) {
				// A failed AI run is only logged and the error file copied; the finally block
				// still runs the queued commands and finishes the phase, so the turn goes on.
				e.printStackTrace();
				getMain().getGameData().copyErrorFile();
			}
			finally {

				// メッセージ消して次の画面へ
				getMain().getGameData().closeDialog();

				// コマンドを実行
				List cmdList =
					getMain().getGameData().getCommandManager().
						getCommandList();
				player.executeCmdList(cmdList);

				if (!getMain().isServerMode()) {
					// 現在地をスクロール表示する
					if (player.getTrainLoc() != null)
						getMain().getGameData().scrollToLocation(
							player.getTrainLoc());
				}
					
				// 終了
				getMain().getGameData().getPhaseManager().
					getCurrentPhase().finish();
			}
		}
		else {										
			// A player in connect mode 2 puts the game in the wait-operation step, and the player
			// is queued as operation change data; any other human player proceeds in the in-game
			// step.
			if (player.getConnectNetMode() == 2) {
				// 通信対戦操作中のプレイヤの場合						
				getMain().getGameData().setStep(CGFGameData.STEP_WAIT_OPERATION);	

				// データ送信
				List list = new ArrayList();
				list.add(player);
				getMain().getGameData().addChangeDataOperationMove(list);
			}
			else
				getMain().getGameData().setStep(CGFGameData.STEP_IN_GAME);
	
			if (!getMain().isServerMode()) {
				// マウス操作可能にする
				getDefaultMode().setMouseEnable(true);
			}
		}
	}

	public TRJMain getMain() {
		return main;
	}
	public void setMain(TRJMain main) {
		this.main = main;
	}
	public TRJPhaseManager getPhaseManager() {
		return phaseManager;
	}
	public void setPhaseManager(
		TRJPhaseManager phaseManager) {
		this.phaseManager = phaseManager;
	}

	/**
	 * このフェイズのデフォルトモードを取得する
	 */
	public CGFMode getDefaultMode() {
		return (CGFMode) getMain().getGameData().getModeList().get("MovementMode");
	}

	/**
	 * 終了処理
	 */
	public void finish() {

		// The check compares phase names, not objects, so any current phase with the same name
		// counts as this one.
		if (!this.getPhaseName().equals(
			getMain().getGameData().getPhaseManager().getCurrentPhase().getPhaseName())) {
				
			// すでに次のフェイズに遷移している場合
			// 重複して処理しないように終わる
			return;
		}

		// 実行済みコマンドの保存
		List saveCommandList = new ArrayList(
			getMain().getGameData().getCommandManager().getCommandList());

		// コマンドの実行
		getMain().getGameData().getCommandManager().commitAll();

		TRJPlayer player =
			(TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();

		// 融資を処理
		player.doLoan();

		// 移動距離の画面表示設定
		if (!getMain().isServerMode()) {
			TRJPlayerInfoLayer playerLayer =
				(TRJPlayerInfoLayer)
					getMain().getGameData().getLayer(
						"PlayerInfoLayer");
			CGFUIImage part =
				(CGFUIImage)
					playerLayer.getPlayerInfoDialog().getPartsMap().get(
						"playerinfo.moverestlabel");
			part.setEnable(false);
			part =
				(CGFUIImage)
					playerLayer.getPlayerInfoDialog().getPartsMap().get(
						"playerinfo.moverest");
			part.setEnable(false);
			List list = playerLayer.drawBoard();

			// キャッシュ画像等を更新	
			TRJBusinessLayer bizLayer =
				(TRJBusinessLayer)
					getMain().getGameData().getLayer("business");
			list.addAll(bizLayer.repaintAll());
			
			getMain().getGameData().repaintRectangleList(list);
		}

		// The command list copied before commitAll is what gets sent to the server or recorded as
		// move change data.
		if (getMain().getGameData().getNetMode() == 2) {
			// 通信対戦時
					
			//メッセージ送信
			List msg = new ArrayList();
			msg.add("送信中です");
			getMain().getGameData().displayMessageList(msg, null, 0, false);

			// 通信メッセージを送信する										
			TRJReqCommand req =
				new TRJReqCommand(getMain(),
					4, saveCommandList);
			getMain().getNetClient().getMsgStack().add(req);

			// プレイヤ情報を送信
			player = (TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();
			player.setCost(0);	// サーバ側で更新
			TRJReqPlayerData reqPlayer =
				new TRJReqPlayerData(getMain(), player);
			getMain().getNetClient().getMsgStack().add(reqPlayer);

			// 更新データを要求する
			TRJReqUpdateData reqUpdate = new TRJReqUpdateData(getMain());
			// The update request is given the handler made by createOnPlayHandler.
			reqUpdate.setHandler(reqUpdate.createOnPlayHandler());
			getMain().getNetClient().getMsgStack().add(reqUpdate);

			// マウス操作を不可にする
			TRJMovementMode mode = (TRJMovementMode) getMain().getGameData().getModeList().get("MovementMode");
			// On this path, finish does not call super.finish; mouse input is only turned off.
			mode.setMouseEnable(false);
		}
		else {
			// In local or server play the move is recorded as change data, and the base finish
			// then ends the phase.
			getMain().getGameData().addChangeDataMove(saveCommandList);

			super.finish();
		}
	}

}
