package telroro.trj.phase;

import telroro.cgf.CGFTurnManager;
import telroro.trj.TRJMain;

/**
 * ターン管理
 */
public class TRJTurnManager extends CGFTurnManager {
	
	/**
	 * コンストラクタ
	 * @param main
	 * @param phaseManager
	 */
	public TRJTurnManager(TRJMain main, TRJPhaseManager phaseManager) {
		super(main, phaseManager);
	}
	
	/**
	 * 勝利を表示する
	 * @param no プレイヤーNo
	 */
	public void dispVictory(String no) {
		// The name comes from the current turn player, not from no. victoryEnd moves the turn to
		// the winner first.
		String msg = getTurnPlayer().getName() + "さんの勝利です。おめでとうございます！";
		
		// メッセージを送信して表示する
		((TRJMain)getMain()).getGameData().sendSystemMessage(msg);
		getMain().showMsgDialog(msg);
	}
}
