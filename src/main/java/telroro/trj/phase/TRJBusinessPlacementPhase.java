/*
 * Runs the phase that draws one new counter each for types "MG" and "MN" onto the board and
 * reports what was drawn. doRun clears the shared stack message list and msgList, then calls
 * placeBiz once per type. It publishes the placed counters as change data and, outside server
 * mode, fills the info board and gathers repaint rectangles. When the event manager's display list
 * is non-empty, the client opens the event dialog, and the server clears the list and runs loss
 * events. Otherwise the phase repaints and finishes at once; placeBiz calls itself again while a
 * drawn event asks for more business.
 */
package telroro.trj.phase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFMode;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJCounter;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventCounter;
import telroro.trj.TRJMain;
import telroro.trj.action.TRJEventDialogAction;
import telroro.trj.layer.TRJBusinessLayer;
import telroro.trj.layer.TRJEventListLayer;

/**
 * 仕事駒配置フェイズ
 */
public class TRJBusinessPlacementPhase extends CGFGamePhase {

	/** フェイズNO */
	public static final int PHASE_NO = 3;

	/** フェイズ名 */
	public static final String PHASE_NAME = "仕事駒配置フェイズ";

	/** main */
	private TRJMain main;

	/** phaseManager */
	private TRJPhaseManager phaseManager;

	/** 配置された仕事リスト */
	private List msgList = new ArrayList();

	/**
	 * コンストラクタ
	 * @param main main
	 * @param phaseManager phaseManager
	 */
	public TRJBusinessPlacementPhase(TRJMain main, TRJPhaseManager phaseManager) {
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
	 * フェイズを実行します。
	 */
	public void doRun() {
		// Any exception is printed and the error file copied; this method then leaves the phase
		// unfinished.
		try {
			// メッセージスタッククリア
			getMain().getGameData().getStackMsgList().clear();

			// 配置された駒の情報
			getMsgList().clear();

			//  ターンが2ターン目までのときはイベント発生しない
			boolean isEventNG = (getMain().getGameData().getTurnManager().getTurn() <= 2);

			// 旅行会社
			placeBiz("MG", isEventNG);

			// 運送会社
			placeBiz("MN", isEventNG);

			// Collects repaint rectangles from the info board, event list and business layers so
			// they are repainted together in one call later.
			List list = new ArrayList();
			// メッセージリスト生成
			if (getMsgList().size() > 0) {
				getMain().getGameData().addChangeDataBizMsg(getMsgList());

				// サーバモードではない場合
				if (!getMain().isServerMode()) {
					// 情報パネル
					CGFInfoBoardLayer infoLayer = (CGFInfoBoardLayer) getMain().getGameData().getLayer("InfoBoardLayer");

					// メッセージ情報リスト
					List textList = new ArrayList();
					for (Iterator ite=getMsgList().iterator(); ite.hasNext(); ) {
						TRJCounter c = (TRJCounter) ite.next();
						// placeBiz only adds TRJBusiness or TRJEventCounter objects to msgList, so
						// every non-business entry here is labelled as an event.
						if (c instanceof TRJBusiness) {
							textList.add("仕事発生：" + c.toTextString());
						} else {
							textList.add("イベント発生：" + c.toTextString());
						}
					}
					//情報表示パネルレイヤ
					infoLayer.setMessageList(textList);

					// AIの場合
					if ("1".equals(getMain().getGameData().getTurnManager().getTurnPlayer().getAi())) {
						//  メッセージリストを共通ひかえにセット
						getMain().getGameData().getStackMsgList().addAll(textList);
					} else {
						// メッセージリスト表示
						getMain().getGameData().displayMessageList(textList, null, false);
						//pause
						try {
							// A human turn pauses three seconds so the message list stays visible;
							// an interruption is ignored and the phase carries on.
							Thread.sleep(3000);
						}
						catch (Exception e) {
							// ignore
						}
					}

					// 情報パネルの再描画範囲リスト
					list.addAll(infoLayer.drawBoard());

					//イベントリスト
					TRJEventListLayer eventListLayer = (TRJEventListLayer) getMain().getGameData().getLayer("eventListLayer");
					// 情報パネルの再描画範囲リスト
					list.addAll(eventListLayer.drawBoard());

				}
			}

				// サーバモードではない場合
				if (!getMain().isServerMode()) {
					// The business layer is repainted in client mode even when nothing was placed
					// this turn.
					TRJBusinessLayer bizLayer = (TRJBusinessLayer) getMain().getGameData().getLayer("business");
					list.addAll(bizLayer.repaintAll());
				}

				// 発生したイベントの表示情報リストが存在する場合

				if (getMain().getGameData().getEventManager().getDispList().size() > 0) {
					// 発生したイベントリスト
					List list2 = new ArrayList(getMain().getGameData().getEventManager().getDispList());
					// プレイヤー情報変更
					getMain().getGameData().addChangeDataPlayer();
					// イベント発生開始の変更
					getMain().getGameData().addChangeDataEventStart(list2);

					CGFDialogMode dialogMode;

					// サーバモードではない場合;
					if (!getMain().isServerMode()) {
						// ダイアログモード、初期表示の「イベント発生リスト」アクション
						getMain().getGameData().changeCurrentMode("DialogMode");
						// The client switches to DialogMode and shows its "event" action with
						// display mode false; this branch does not call finish.
						dialogMode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
						TRJEventDialogAction action = (TRJEventDialogAction) dialogMode.getAction("event");
						action.setDisplayMode(false);
						dialogMode.dispDialog(action);

						// 再描画範囲リスト
						getMain().getGameData().repaintRectangleList(list);

					} else { // サーバモードの場合
						//  イベント表示リストクリア
						getMain().getGameData().getEventManager().getDispList().clear();
						// 損失イベント処理
						if (!getMain().getGameData().getEventManager().doLossEvent()) {
							// The server finishes the phase only when doLossEvent returns false; a
							// true result leaves the phase open.
							finish();
						}
					}
				} else {
					// イベントが存在しない場合で
					// サーバモードではないとき
					if (!getMain().isServerMode()) {
						// 再描画範囲リスト
						getMain().getGameData().repaintRectangleList(list);
					}
					// フェイズ終了
					finish();
				}
		} catch (Exception e) {
			e.printStackTrace();
			// エラーログ保存
			getMain().getGameData().copyErrorFile();
		}
	}

	/**
	 * 仕事・イベントを一つ選択し、盤上に配置します。
	 * @param type 仕事種類
	 * @param isEventNG イベントNGか否か
	 */
	private void placeBiz(String type, boolean isEventNG) {
		// The player count and the maximum connection count feed calcRate, which gives the
		// per-type cap on counters.
		int nop = getMain().getGameData().getNinzu();
		int maxConnection = getMain().getGameData().getMaxConnection();

		// 仕事数の上限設定
		int max = getMain().getGameData().getBusinessManager().getBizMax(type).calcRate(nop, maxConnection) +
			getMain().getGameData().getEventManager().getBizModify(type);

		// Example: if calcRate gives 4 and getBizModify gives -1, max is 3, so a counter is drawn
		// only while fewer than 3 of this type are on the board.
		if (getMain().getGameData().getBusinessManager().countOnBoard(type) < max) { // 上限に達していないとき
			// 駒取得
			TRJCounter c = getMain().getGameData().getBusinessManager().placeOnePeaceBiz(type, isEventNG);

			// 駒が無い場合
			if (c == null) {
				// シャッフル
				getMain().getGameData().getBusinessManager().reshuffleBiz(type);

				// もう一度取得
				c = getMain().getGameData().getBusinessManager().placeOnePeaceBiz(type, isEventNG);
			}

			// If the draw is still null after the reshuffle, neither branch matches and nothing is
			// added.
			if (c instanceof TRJBusiness) {
				// 配置成功
				// メッセージリストに追加
				getMsgList().add(c);
			} else if (c instanceof TRJEventCounter) {

				// イベント発生の場合

				getMsgList().add(c);


				// The event lookup may return null; the sound is still requested with it, and the
				// follow-up check tests for null.
				TRJEvent event = getMain().getGameData().getEventManager().getEvent(((TRJEventCounter)c).getEno());
					if (!getMain().isServerMode()) {
						// サウンド再生
						getMain().getSoundManager().playSound(getMain().getSoundSetting().getEventSound((TRJEventCounter)c, event));
					}


				// An event whose executer reports isMoreBiz triggers another draw of the same type
				// with isEventNG set to true, and the cap check above still applies to that draw.
				if (event != null && event.getEventExecuter().isMoreBiz()) {
					placeBiz(type, true);
				}
			}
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
		// Display mode is this phase's default mode.
		return (CGFMode) getMain().getGameData().getModeList().get("DisplayMode");
	}

	/**
	 * 配置された仕事リストを取得します。
	 * @return 配置された仕事リスト
	 */
	public List getMsgList() {
		// Returns the live list that doRun clears and placeBiz fills, not a copy.
		return msgList;
	}

}
