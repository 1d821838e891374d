/*
 * Client-side send and receive thread that wraps the base loop with reconnect handling. run calls
 * the base run repeatedly. Each time it ends in STATUS_ERROR, the game step decides whether to
 * offer a reconnect, queue a fresh connect request, or restart the setup client. A synchronized
 * list of message change data is kept for other threads, and a connect success line is written to
 * the console.
 */
package telroro.trj.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import telroro.cgf.CGFGameData;
import telroro.cgf.net.CGFNetClient;
import telroro.trj.TRJMain;
import telroro.trj.net.msg.TRJReqConnect;

/** クライアント用 送受信スレッドクラス。 */
public class TRJNetClient extends CGFNetClient {

	/**
	 * Collections.synchronizedList serialises single calls from several threads, but iterating
	 * over the list still needs a lock on the list itself.
	 */
	private List msgChangeDataList = Collections.synchronizedList(new ArrayList());
	
	/**
	 * コンストラクタ。
	 * @param main main用オブジェクト
	 * @param answerHandler answerHandler
	 */
	public TRJNetClient(TRJMain main, TRJAnswerHandler answerHandler) {
		super(main, answerHandler);
	}
	
	/**
	 * @see telroro.cgf.net.CGFNetClient#getMain()
	 */
	@Override
	public TRJMain getMain() {
		return (TRJMain) super.getMain();
	}
	
	/** 
	 * 送受信スレッド。
	 */
	@Override
	public void run() {
		boolean retry;
		
		// super.run() runs again only when the user chose OK in the reconnect dialog; every other
		// path ends the thread.
		do {
			retry = false;
			try {
				super.run();
			} finally {
				// The check sits in finally, so the decision is also made when super.run() exits
				// by exception; a status other than error ends the loop without further action.
				if (getStatus() == STATUS_ERROR) {
					if (getMain().getGameData() == null) {
						// ゲームデータがまだない場合は何もしない
						return;	
					} else if (0 < getMain().getGameData().getStep()) {
						// A positive step is treated as a match in progress; step 0 or below goes
						// to the setup restart in the last branch.
						getMain().getConsole().appendText("Comp.", "通信が切断されました", 0);

						// 対戦中に切断された場合
						int ret = JOptionPane.showConfirmDialog(null, "通信が切断されました。再接続しますか？", "通信エラー", JOptionPane.OK_CANCEL_OPTION);
						if (ret == JOptionPane.OK_OPTION) {
							retry = true;
							getMain().getGameData().closeDialog();
							// Pending messages are dropped before the connect request is queued,
							// so that request is the only queued message when super.run() starts
							// again.
							getMsgStack().clear();
							
							// 再接続
							String version = (String)getMain().getSetting().getValueMap().get("version");
							TRJReqConnect reqMsg = new TRJReqConnect(getMain(), getClientName(), version);
							// The request is given its own handler before it is queued.
							reqMsg.setHandler(reqMsg.createHandler());
							getMsgStack().add(reqMsg);
							List msgList = new ArrayList();
							msgList.add("再接続中です");
							getMain().getGameData().displayMessageList(msgList, null, 0, false);
							
						} else {
							// On cancel, the setup client is restarted only when the game is not
							// over and no replay is playing.
							if (getMain().getGameData().getStep() != CGFGameData.STEP_GAME_OVER &&
									! getMain().getGameData().isInReplay()) {
								// ゲームが終了しておらず、リプレイ再生中でない時のみ再開する
								getMain().getSetupClient().start();
							}
						}
					} else {
						// ゲーム開始前にエラーになった場合
						getMain().getSetupClient().start();
					}
				}
			}
		} while (retry);
	}
	
	public List getMsgChangeDataList() {
		return msgChangeDataList;
	}
	
	/**
	 * 接続成功メッセージを表示する。<br>
	 * クライアント用。
	 */
	@Override
	public void dispConnectMessage() {
		// With no console attached there is nowhere to show the message, so it returns.
		if (getMain().getConsole() == null) {
			return;
		}
		String msg = String.format("接続成功 %s:%d", getHostNameString(), getPort());
		getMain().getConsole().appendText("Comp.", msg, 0);
	}
}
