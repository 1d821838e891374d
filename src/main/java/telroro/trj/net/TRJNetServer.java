/*
 * Serves a numbered message log that clients poll, and watches client connections. appendMessage
 * numbers entries from 1 by stack size, and getNextMessageList returns the entries after a given
 * number from a copied snapshot. checkConnections tracks a per-player disconnect time, and
 * lastCheckTime records the last check that saw a live connection. A player missing for
 * NO_CONNECT_WAIT_TIME (three minutes) is handed to the computer, and the game is stopped when no
 * one stays connected. stopGame waits for phases, closes every socket, clears game data and the
 * log, and drops the admin user.
 */
package telroro.trj.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import telroro.cgf.CGFGameData;
import telroro.cgf.CGFSetting;
import telroro.cgf.CGFUtil;
import telroro.cgf.net.CGFNetServer;
import telroro.cgf.net.CGFRecieveThread;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.phase.TRJPhaseManager;

/**
 * サーバー用 送受信スレッドクラス
 */
public class TRJNetServer extends CGFNetServer {

	/** メッセージスタック */
	private List messageStack = new ArrayList();
	/** 最終接続チェック時間 */
	private long lastCheckTime = 0;
	/**
	 * 接続切れを確認してから、コンピュータが代行をするまでの時間。
	 */
	private static final long NO_CONNECT_WAIT_TIME = 1000 * 60 * 3;

	/**
	 * コンストラクタ
	 * @param main main用オブジェクト
	 * @param reqHandler reqHandler
	 */
	public TRJNetServer(TRJMain main, TRJRequestHandler reqHandler) {
		super(main, reqHandler);
		// The listening port comes from the user setting "hostport".
		setPort(main.getUserSetting().getIntegerValue("hostport"));
	}

	/**
	 * 切断を表示する。<br>
	 * サーバー用。
	 */
	@Override
	public void dispCloseMessage(String client) {
		// The disconnect notice is posted through the game data as a system message.
		String msg = client + "との接続が切れました";
		((TRJGameData)getMain().getGameData()).sendSystemMessage(msg);
	}

	protected List getMessageStack() {
		return messageStack;
	}
	
	/**
	 * Synchronized on the server, like appendMessage and the clear in stopGame, so the copy is a
	 * consistent snapshot.
	 */
	public synchronized List copyMessageStack() {
		return new ArrayList(getMessageStack());
	}

	/**
	 * メッセージを登録します。
	 * @param msg メッセージ内容
	 * @param type タイプ
	 * @param client 送信元クライアント
	 */
	public synchronized void appendMessage(String msg, int type, String client) {
		// The number is size+1, so entry n sits at index n-1. This holds because entries are only
		// appended or cleared all at once; after a clear, numbering restarts at 1.
		int msgno = getMessageStack().size() + 1;
		TRJMessageData msgData = new TRJMessageData(msgno, msg, type, client);
		getMessageStack().add(msgData);
	}

	/**
	 * 次のメッセージをリストで取得する。
	 * @param msgno
	 * @return
	 */
	public List getNextMessageList(int msgno) {
		List ret;
		List copyMessageStack = copyMessageStack();
		// msgno is the number the client last saw. With 5 entries: msgno 2 gives subList(2,5),
		// which is entries 3 to 5; msgno 5 gives null; msgno 7, ahead of the log (e.g. after a
		// clear), gives all 5. A negative msgno makes subList throw.
		if (msgno > copyMessageStack.size()) {
			// The sublist is a view over the copy, so later appends to the stack don't affect it.
			ret = copyMessageStack.subList(0, copyMessageStack.size());
		} else if (msgno == copyMessageStack.size()) {
			ret = null;
		} else {
			ret = copyMessageStack.subList(msgno, copyMessageStack.size());
		}
		return ret;
	}
	
	/**
	 * 接続名取得。<br>
	 * 設定によって、コンピュータ名か設定値を使用する。
	 * @return 接続名
	 */
	public String getHostName() {
		CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
		// "1" selects the machine name cut at the first dot, e.g. "abc.def" becomes "abc"; if the
		// local host lookup fails, null is returned.
		if ("1".equals(userSetting.getStringValue("defaultname"))) {
			try {
				String ret = InetAddress.getLocalHost().getHostName();
				int ind = ret.indexOf('.');
				// The test is 0 < ind, so a name starting with a dot is kept whole.
				if (0 < ind) ret = ret.substring(0, ind);
				return ret;
			} catch (UnknownHostException e) {e.printStackTrace();}
			return null;
		} else {
			return userSetting.getStringValue("connectname");
		}
	}
	
	@Override
	public int getMaxConnection() {
		CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
		return userSetting.getIntegerValue("maxconnect");
	}
	
	/**
	 * コンピュータで代行する必要があるかチェックする。
	 */
	@Override
	public void checkConnections() {
		if (getMain().isServerMode()) {
			int connectCount = countEnebleConnect();
			if (0 < connectCount) {
				// Refreshed on each check that finds a live connection, so the no-connection
				// branch measures from the last time someone was connected.
				setLastCheckTime(System.currentTimeMillis());
				// Players are only handed over for steps from 3 up to, but not including, game
				// over.
				if (3 <= getMain().getGameData().getStep() && getMain().getGameData().getStep() < CGFGameData.STEP_GAME_OVER) {
					// 切断してから一定時間経過したら代行者をコンピュータになる。
					Set connectNameSet = new HashSet();
					// Names are collected from every receive thread, including threads that are no
					// longer alive.
					Iterator it = getRecieveThreadList().iterator();
					while (it.hasNext()) {
						CGFRecieveThread thread = (CGFRecieveThread) it.next();
						connectNameSet.add(thread.getClientName());
					}
					for (int i = 0; i < getMain().getGameData().getNinzu(); i++) {
						TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayerList().get(i);
						// Players already set to AI "1" are skipped.
						if (! "1".equals(player.getAi())) {
							// コンピュータでなければチェックする
							if (connectNameSet.contains(player.getHostName())) {
								// 再接続した時
								player.setDisconnectTime(0);
							} else if (player.getDisconnectTime() == 0) {
								// The first missed check records the time, and a later reconnect
								// resets it to 0. Missed at t, the player is handed over on the
								// first check at or after t+180000 ms.
								player.setDisconnectTime(getLastCheckTime());
							} else if (NO_CONNECT_WAIT_TIME <= getLastCheckTime() - player.getDisconnectTime()) {
								((TRJGameData)getMain().getGameData()).sendSystemMessage(player.getHostName() + "さんの接続が切れたのでコンピュータが代行します");
								// After this the player's AI is "1", so later checks skip it.
								assignToComputer(player);
							}
						} 
					}
				}
			} else {
				// 接続できる人がいなくなったとき
				boolean stopFlg = false;
				// In setup, a timer starts only when an admin user exists, and the game stops once
				// more than three minutes have passed. At game over it stops at once. In other
				// steps it stops after three minutes since the last connected check, which is
				// immediate if lastCheckTime is still 0.
				if (((TRJMain)getMain()).getGameData().getStep() == CGFGameData.STEP_SETUP) {
					if (getMain().getAdminUser() != null) {
						if (getLastCheckTime() == 0) {
							setLastCheckTime(System.currentTimeMillis());
						} else if (NO_CONNECT_WAIT_TIME < System.currentTimeMillis() - getLastCheckTime()) {
							stopFlg = true;
						}
					}
				} else if (((TRJMain)getMain()).getGameData().getStep() == CGFGameData.STEP_GAME_OVER) {
					stopFlg = true;
				} else if (NO_CONNECT_WAIT_TIME < System.currentTimeMillis() - getLastCheckTime()) {
					stopFlg = true;
				}
				if (stopFlg) {
					((TRJGameData)getMain().getGameData()).sendSystemMessage("接続がなくなったのでゲームを終了します");
					
					stopGame();
					// Reset to 0 so that the setup branch starts a new timer next time.
					setLastCheckTime(0);
				}
			}
		}
	}
	
	public int countEnebleConnect() {
		int connectCount = 0;
		Iterator it = getRecieveThreadList().iterator();
		while (it.hasNext()) {
			CGFRecieveThread thread = (CGFRecieveThread) it.next();
			// Only threads that are alive and carry a non-empty client name are counted.
			if (thread.isAlive() && ! CGFUtil.isEmpty(thread.getClientName())) {
				// 切断されていないかつクライアントが存在する場合
				connectCount++;
			}
		}
		return connectCount;
	}
	
	public void stopGame() {
		// Phases are waited on before the sockets are closed and the data is cleared.
		if (getMain().getGameData().getPhaseManager() != null) {
			((TRJPhaseManager)getMain().getGameData().getPhaseManager()).waitAllStop();
		}
		allConnectionClose();
		((TRJMain)getMain()).getGameData().setMapDocument(null);
		((TRJMain)getMain()).getGameData().clearData();
		// Cleared under the same lock as appendMessage, so numbering restarts at 1.
		synchronized (this) { getMessageStack().clear(); }
		((TRJGameData)getMain().getGameData()).sendSystemMessage("ゲームを中断しました");
		getMain().setAdminUser(null);
	}
	
	/**
	 * すべての接続を切断。
	 */
	public void allConnectionClose() {
		Iterator it = getRecieveThreadList().iterator();
		while (it.hasNext()) {
			CGFRecieveThread thread = (CGFRecieveThread) it.next();
			// Close errors are ignored so that every socket still gets a close attempt.
			try {thread.getSocket().close();} catch (IOException e) {}
		}
		// The thread list is cleared under the server lock.
		synchronized (this) { getRecieveThreadList().clear(); }
	}
	
	private void assignToComputer(TRJPlayer player) {
		// ターンプレイヤーを代行するかチェック
		boolean isTurnPlayer = false;
		TRJPlayer turnPlayer = (TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();
		// Players are matched to the turn player by getNo() with equals.
		if (turnPlayer.getNo().equals(player.getNo())) {
			// ターンプレイヤーと番号が一致している場合
			if (getMain().getGameData().getStep() == CGFGameData.STEP_WAIT_OPERATION) {
				isTurnPlayer = true;
			} else if (turnPlayer.getConnectNetMode() == 1 && 
					getMain().getGameData().getStep() == CGFGameData.STEP_IN_GAME) {
				isTurnPlayer = true;
			}
		}
		
		// Clearing the connection fields and setting AI "1" turns the player into a computer
		// player; the default AI difficulty is applied only before STEP_IN_GAME.
		player.setConnectNetMode(0);
		player.setConnect(0);
		player.setHostName(null);
		player.setAi("1");
		if (getMain().getGameData().getStep() < CGFGameData.STEP_IN_GAME) {
			player.setDifficulty(((TRJMain)getMain()).getGameData().getDefaultAiDfc());			
		}
		if (isTurnPlayer) {
			// The current phase is restarted so that it runs again with this player now set to AI.
			getMain().getGameData().getPhaseManager().getCurrentPhase().restart();
		}
	}
	
	public void setLastCheckTime(long lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}
	public long getLastCheckTime() {
		return lastCheckTime;
	}
}
