/*
 * Starts each player's turn. doRun scrolls to the turn player's train, applies any pending stage
 * change, then hands control to CloseDialogHandler. CloseDialogHandler either calls finish at once
 * or shows a turn message whose FinishHandler calls finish. In screen mode with a stage change,
 * CloseDialogHandler runs only when the stage dialog finishes; otherwise it runs inside doRun,
 * before the turn-start network data is queued. In network mode, an active non-CPU turn player
 * also gets player data queued and a message naming the host.
 */
package telroro.trj.phase;

import java.util.ArrayList;
import java.util.List;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFMode;
import telroro.cgf.CGFTurnManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJStage;
import telroro.trj.action.TRJStageDialogAction;

/**
 * ターン開始フェイズ
 * 
 * プレイヤーそれぞれに新しいターンを開始する
 * ターン開始時の場所へスクロールを行う
 * 
 */
public class TRJTurnStartPhase extends CGFGamePhase {
	/**
	 * フェイズ名称
	 */
	public static final String PHASE_NAME = "プレイヤーターン開始フェイズ";
	
	/**
	 * フェイズ順番
	 */
	public static final int PHASE_NO = 0;
	
	/**
	 * ゲームを管理するクラス
	 * TRJMainクラスのインスタンス
	 */
	private TRJMain main;
	
	/**
	 * フェイズを管理するクラス
	 */
	private TRJPhaseManager phaseManager;
	
	/**
	 * コンストラクタ
	 * @param main TRJMainのインスタンス
	 * @param phaseManager TRJPhaseManagerのインスタンス
	 */
	public TRJTurnStartPhase(TRJMain main, TRJPhaseManager phaseManager) {
		setMain(main);
		setPhaseManager(phaseManager);
	}
	
	/**
	 * 現在のフェイズ名を取得
	 */
	public String getPhaseName() {
		return PHASE_NAME;
	}
	
	/**
	 * 初期化
	 */
	public void doRun() {
		System.gc();
		
		// 次ステージが設定されている場合は
		// ステージの変更（ルールの変更など）を行う
		TRJStage nextStage = getMain().getGameData().getStageManager().getNextStage();
		
		CGFTurnManager turnManager = getPhaseManager().getTurnManager();

		// 画面上スクロール
		CGFLocation trainLoc = ((TRJPlayer)turnManager.getTurnPlayer()).getTrainLoc();
		// Scrolling happens only in screen mode and only when the player has a train location.
		if (!getMain().isServerMode() && trainLoc != null) {
			getMain().getGameData().scrollToLocation(trainLoc);
		}

		// ダイアログを閉じた後の動作
		CloseDialogHandler closeHandler = new CloseDialogHandler();
		
		if (nextStage != null) {
			// ステージの変更を行う
			getMain().getGameData().getStageManager().changeStage(nextStage);
	
			// ステージの変更をネットワーク対戦時に送信する
			getMain().getGameData().addChangeDataStage();
	
			if (!getMain().isServerMode()) {
				// サーバーモードではない場合は画面モードの処理
	
				// ダイアログを表示する
				getMain().getGameData().changeCurrentMode("DialogMode");
				// The current mode is read after switching to DialogMode, so the cast targets the
				// dialog mode.
				CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getCurrentMode();
				TRJStageDialogAction action = (TRJStageDialogAction)dialogMode.getAction("stage");
				// The handler is attached before the dialog is shown, so closing the stage dialog
				// continues to the turn message or to finish.
				action.setFinishHandler(closeHandler);
				dialogMode.dispDialog(action);
			} else {
				// 次の処理（finish処理）へすぐに移る
				closeHandler.run();
			}
		} else {
			// 次の処理（finish処理）へすぐに移る
			closeHandler.run();
		}

		// ターン開始情報をネットワーク対戦時に送信する
		getMain().getGameData().addChangeDataTurnStart();
		
		// ネットワーク対戦時で、CPUではない場合で
		// ターンプレイヤーがアクティブな場合は
		// メッセージを送信する
		if (getMain().getGameData().getNetMode() == 1 &&
				!"1".equals(turnManager.getTurnPlayer().getAi()) && turnManager.getTurnPlayer().isActive()) {
			// プレイヤー変更をネットワーク対戦時に送信する
			getMain().getGameData().addChangeDataPlayer();
			
			String msg = turnManager.getTurnPlayer().getHostName() + "の手番です";
			getMain().getGameData().sendSystemMessage(msg);
		}
	}
	
	/**
	 * ゲームTRJMainを取得
	 */
	public TRJMain getMain() {
		return main;
	}
	
	/**
	 * ゲームTRJMainを設定
	 */
	public void setMain(TRJMain main) {
		this.main = main;
	}
	
	/**
	 * フェイズ管理managerを取得
	 */
	public TRJPhaseManager getPhaseManager() {
		return phaseManager;
	}
	
	/**
	 * フェイズ管理managerを設定
	 */
	public void setPhaseManager(TRJPhaseManager phaseManager) {
		this.phaseManager = phaseManager;
	}
	
	/**
	 * デフォルトの表示モードを取得
	 */
	public CGFMode getDefaultMode() {
		return (CGFMode)getMain().getGameData().getModeList().get("DisplayMode");
	}
	
	/**
	 * メッセージを閉じた後にフェイズを終了する
	 */
	public class FinishHandler implements Runnable {
		public void run() {
			finish();
		}
	}

	/**
	 * 画面モード時のダイアログ終了後の動作
	 */
	public class CloseDialogHandler implements Runnable {
		public void run() {
			CGFTurnManager turnManager = getPhaseManager().getTurnManager();
			List msgList = new ArrayList();
			String msg = turnManager.getTurnPlayer().getName() + "さんの手番です";
			msgList.add(msg);
			
			// finish runs at once for a CPU player, or in network mode 1 when the player's connect
			// mode is not 1. Other players see the turn message in screen mode, and closing it
			// calls finish through FinishHandler.
			if ("1".equals(turnManager.getTurnPlayer().getAi()) || 
					(getMain().getGameData().getNetMode() == 1 &&
							((TRJPlayer)turnManager.getTurnPlayer()).getConnectNetMode() != 1)) {
				// CPUまたは他の接続先のプレイヤーの場合は次の処理（finish処理）へすぐに移る
				finish();
			} else {
				if (!getMain().isServerMode()) {
					// The turn sound effect starts right after the message list is queued, not
					// after it closes.
					getMain().getGameData().displayMessageList(msgList, new FinishHandler());
					getMain().getSoundManager().playEffect(getMain().getSoundSetting().getEffectSound("teban"));
				} else {
					// 次の処理（finish処理）へすぐに移る
					finish();
				}
			}
		}
	}	
}
