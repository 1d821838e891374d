/*
 * Ends the turn player's turn. doRun calls finish at once. finish first checks the victory
 * condition, then bankruptcy, which applies when money minus loan is at or below the game's
 * threshold. Otherwise it autosaves and moves to the next player, or to a new turn when
 * nextPlayerTurn returns null. victoryEnd is reached from a met victory condition, from a lone
 * surviving active player, or from an asset comparison once no active human remains. It updates
 * records through updateRecordData, which stores the record-list position in the rank field, then
 * copies that rank to game data, saves, and in screen mode shows the prize dialog.
 */
package telroro.trj.phase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFMode;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJCampaignData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJRecordManager;
import telroro.trj.action.TRJPrizeDialogAction;

/**
 * ターン終了フェイズ
 * 
 * プレイヤーの勝利判定を行う
 * 　・勝利条件が達成されたか
 * 　・破産していないか
 * ゲームデータを保存する
 * 
 */
public class TRJTurnEndPhase extends CGFGamePhase {
	/**
	 * フェイズ名称
	 */
	public static final String PHASE_NAME = "プレイヤーターン終了フェイズ";
	
	/**
	 * フェイズ順番
	 */
	public static final int PHASE_NO = 5;
	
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
	 * プレイヤーの順位（最終結果）
	 */
	private int rank = -1;
	
	/**
	 * コンストラクタ
	 * @param main TRJMainのインスタンス
	 * @param phaseManager TRJPhaseManagerのインスタンス
	 */
	public TRJTurnEndPhase(TRJMain main, TRJPhaseManager phaseManager) {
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
		// すぐに終了する
		finish();
	}
	
	/**
	 * フェイズ終了時の処理、勝利・破産の判定と自動セーブを行い次のプレイヤーへ進む
	 */
	public void finish() {
		// セーブディレクトリを確認作成
		File saveDir = getMain().getGameData().createSaveDir();
		
		// ターンプレイヤーを取得
		TRJPlayer turnPlayer = (TRJPlayer)getMain().getGameData().getTurnManager().getTurnPlayer();
		
		// 勝利条件が達成されたかを調べる
		if (getMain().getGameData().getVcManager().isAchiveVC(turnPlayer.getNo())) {
			// ターンプレイヤーが勝利条件を達成していた場合
			// 勝利処理に進む
			victoryEnd(turnPlayer);
			// Returning here skips the bankruptcy check, the autosave and the turn advance,
			// because victoryEnd does its own saving.
			return;
		}
		
		// ターンプレイヤーの資産状況が破産条件の金額
		// 以下になっていないかを調べる
		if ((turnPlayer.getMoney() - turnPlayer.getLoan()) <= getMain().getGameData().getBankrupt()) {
			// 破産処理を行う
			turnPlayer.doBankrupt();
			
			// 画面モードの場合はメッセージを表示
			if (!getMain().isServerMode()) {
				// The board is repainted before the message so the bankrupt state is visible while
				// the player reads it.
				getMain().getGameData().repaintBoard();
				List msg = new ArrayList();
				msg.add(turnPlayer.getName() + "は破産して、ゲームから脱落しました。");
				CloseHandler closeHandler = new CloseHandler();
				getMain().getGameData().displayMessageList(msg, closeHandler);
				// This blocks the calling thread, polling every 500 ms, until the message list
				// invokes CloseHandler.run on dismissal, so the game does not advance before the
				// message is closed. An interruption is only printed, and the loop keeps waiting.
				while (true) {
					if (closeHandler.isClosed()) {
						break;
					} else {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();				
						}
					}
				}
			}
			
			// ネットワーク対戦時は全員にメッセージを送信
			if (getMain().getGameData().getNetMode() == 1) {
				String msg = turnPlayer.getName() + "は破産して、ゲームから脱落しました。";
				getMain().getGameData().sendSystemMessage(msg);
			}
			
			// 破産したプレイヤーを変更データに追加する
			List list = new ArrayList();
			list.add(turnPlayer);
			getMain().getGameData().addChangeDataBankrupt(list);
			
			// 残り1人になってはいないかを調べる
			List activeList = getMain().getGameData().getActivePlayerList();
			// If exactly one active player remains, that player wins and no autosave or turn
			// advance happens.
			if (activeList.size() == 1) {
				// アクティブなプレイヤーは1人になった場合
				// 勝利処理に進む
				victoryEnd((TRJPlayer)activeList.get(0));
				return;
			} else if (
					// すべてAIモードではなく
					!getMain().getGameData().isAllAi() &&
					// CPUプレイヤーではなく
					!"1".equals(turnPlayer.getAi()) &&
					// アクティブな人間プレイヤーがいなくなった場合
					( (getMain().getGameData().getActiveHumanPlayerList().size() == 0) )
				) {
				// This path applies when a human player has just gone bankrupt in a game that is
				// not all-AI and no active human is left. The remaining active players are then
				// ranked by money minus loan.
				TRJPlayer winner = choiceWinnerByAssets(activeList);
				
				// 勝利処理に進む
				victoryEnd(winner);
				return;
			}
		}

		// 自動セーブを行う
		File saveFile = new File(saveDir, "autosave_lastplayer.tsz");
		// A failed save is shown in a dialog, but the turn still advances below.
		try {
			getMain().getGameData().saveGameData(saveFile.getAbsolutePath());
			
			// キャンペーンモード時は自動セーブファイルをコピー
			if (getMain().getGameData().getCmpData() != null) {
				// The campaign copy is made only when the record manager accepts the current game
				// number.
				int gn = getMain().getGameData().getGameNumber();
				if (getMain().getRecordManager().isGameNumberEnable(gn)) {
					String cmpGameDataPath = getMain().getGameData().getCmpData().createGameDataFilePath();
					CGFUtil.fileCopy(saveFile, new File(cmpGameDataPath));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			getMain().showMsgDialog("エラーが発生しました（" + e + ")");
		}
		
		// 次のプレイヤーのターンを開始する
		CGFPlayer player = getPhaseManager().getTurnManager().nextPlayerTurn();
		// A null return means every player has had a turn this round, so a separate end-of-turn
		// save is written before nextTurn starts the next round.
		if (player == null) {
			// ターンがひとまわりした場合
			// ターンセーブを行う
			saveFile = new File(saveDir, "autosave_lastturn.tsz");
			try {
				getMain().getGameData().saveGameData(saveFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（" + e + ")");
			}

			// 後始末処理（ガベージコレクション)
			CGFUtil.gcCheck();
			
			// 次のターンを開始する
			getPhaseManager().getTurnManager().nextTurn();
		}
	}
	
	/**
	 * アクティブなプレイヤーから資産状況で勝者を選択
	 * @param activeList アクティブなプレイヤーのリスト
	 * @return 勝者
	 */
	private TRJPlayer choiceWinnerByAssets(List activeList) {
		// The first player seeds the winner. Each later player replaces the winner when their
		// assets are greater or equal, so ties go to the player later in the list. For example,
		// assets 300, 500, 500 give the third player. An empty list returns null.
		TRJPlayer winner = null;
		Iterator ite = activeList.iterator();
		while (ite.hasNext()) {
			TRJPlayer player = (TRJPlayer)ite.next();
			if (winner == null) {
				// 1人目は勝者に選ばれる
				winner = player;
			} else {
				// 現在の資産状況で勝者を選択
				int winnersAssets = winner.getMoney() - winner.getLoan();
				int playersAssets = player.getMoney() - player.getLoan();
				if (playersAssets >= winnersAssets) {
					winner = player;
				}
			}
		}
		
		return winner;
	}
	
	/**
	 * 勝利時の終了処理
	 * @param turnPlayer 勝利したプレイヤー
	 */
	public void victoryEnd(TRJPlayer turnPlayer) {
		// セーブディレクトリを確認作成
		File saveDir = getMain().getGameData().createSaveDir();

		// ターンを該当プレイヤーの番に設定する
		getMain().getGameData().getTurnManager().setPlayerNo(turnPlayer.getNo());

		// 各種対戦記録の更新を行う
		updateRecordData();
		
		// 勝利画面表示のために
		// プレイヤーの順位情報をゲームデータへ退避する
		getMain().getGameData().setRank(getRank());
		
		// 景品情報を構築する
		getMain().getGameData().createPrizeList();
		
		// When the game is already over, a repeated call skips the state change, the network end
		// data and the save. The record update, rank copy and prize list above still run on every
		// call.
		if (getMain().getGameData().getStep() != CGFGameData.STEP_GAME_OVER) {
			// ゲーム状態を終了状態にする
			getMain().getGameData().setStep(CGFGameData.STEP_GAME_OVER);
			
			// ゲーム終了情報をネットワーク対戦時に送信する
			getMain().getGameData().addChangeDataGameEnd();
			
			// 勝利時のゲームデータを保存
			File saveFile = new File(saveDir, getMain().getGameData().getSaveGameFilePath());
			// The save file name from game data is resolved under the save directory.
			try {
				getMain().getGameData().saveGameData(saveFile.getAbsolutePath());
				
				// キャンペーンモード時はゲームデータファイルをコピー
				if (getMain().getGameData().getCmpData() != null) {
					int gn = getMain().getGameData().getGameNumber();
					if (getMain().getRecordManager().isGameNumberEnable(gn)) {
						String cmpGameDataPath = getMain().getGameData().getCmpData().createGameDataFilePath();
						CGFUtil.fileCopy(saveFile, new File(cmpGameDataPath));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（" + e + ")");
			}
		}
		
		// ネットワーク対戦時は全員にメッセージを送信
		if (getMain().getGameData().getNetMode() == 1) {
			String msg = turnPlayer.getName() + "さんの勝利です。" + CGFUtil.BR + 
							"おめでとうございます！";
			// A CPU winner produces a message naming only the map title. Otherwise the host name
			// is read through the turn manager, which the setPlayerNo call above pointed at the
			// winner's number.
			if ("1".equals(turnPlayer.getAi())) {
				msg = String.format("「%s」はコンピュータの勝利で終了しました。", getMain().getGameData().getMapInfo().getTitle());
			} else {
				msg = String.format("「%s」は%sさんの勝利で終了しました。", getMain().getGameData().getMapInfo().getTitle(), getMain().getGameData().getTurnManager().getTurnPlayer().getHostName());
			}
			getMain().getGameData().sendSystemMessage(msg);
		}
		
		// ゲーム画面モード時はエンディング画面を表示
		if (!getMain().isServerMode()) {
			// The game-end effect plays first, then the ending music.
			getMain().getSoundManager().playEffect(getMain().getSoundSetting().getEffectSound("gameend"));
			getMain().getSoundManager().playSound(getMain().getSoundSetting().getEndingSound());
			
			// 勝利情報を表示する
			getPhaseManager().getTurnManager().dispVictory(turnPlayer.getNo());

			// CGFDialogModeのインスタンスを取得し、
			// 勝利ダイアログを表示
			CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
			// The prize action is fetched from the dialog mode and displayed before the current
			// mode switches to DialogMode. Mouse input is enabled last.
			TRJPrizeDialogAction action = (TRJPrizeDialogAction)mode.getAction("prize");
			mode.dispDialog(action);
			getMain().getGameData().changeCurrentMode("DialogMode");

			// ダイアログのマウス動作を可能とする
			mode.setMouseEnable(true);
		}
	}
	
	/**
	 * 勝利情報の更新処理
	 */
	private void updateRecordData() {
		// すべてAI同士のデモプレイなどの場合は処理を行わない
		if (getMain().getGameData().isAllAi()) {
			// When this returns early, rank keeps its previous value, which starts at -1, and
			// victoryEnd copies that value to game data.
			return;
		}
		
		// ゲームナンバーがイレギュラーな場合は処理を行わない
		int gn = getMain().getGameData().getGameNumber();
		// With an unaccepted game number, nothing is recorded: no finished game number, no
		// campaign change and no record file save.
		if (!getMain().getRecordManager().isGameNumberEnable(gn)) {
			return;
		}
		
		// 完了ゲームナンバーを記録する
		getMain().getRecordManager().getFinishedGNSet().add(gn);
		
		// キャンペーンモードにおいてのキャンペーンデータ
		TRJCampaignData cmpData = getMain().getGameData().getCmpData();

		// victoryEnd has already set the turn to the winner, so this is the winning player.
		TRJPlayer player = ((TRJPlayer)getPhaseManager().getTurnManager().getTurnPlayer());
		// コンピュータプレイヤーではない場合のみ
		if (!"1".equals(player.getAi())) {

			// 現在のターン数
			int turn = getMain().getGameData().getTurnManager().getTurn();
			
			// コンピュータレベル
			int mcLevel = getMain().getGameData().getVcManager().getMcLevel();
			
			// プレイヤーの難易度
			int dfc = player.getDifficulty();
			
			// 現在のマップの情報を取得
			TRJRecordManager.MapData mapData = (TRJRecordManager.MapData) getMain().getRecordManager().getRecordMap().get(getMain().getGameData().getMapInfo().getNo());
			// A map without records gets its record data created, then it is looked up again by
			// the same map number.
			if (mapData == null) {
				// まだ記録が作られていない場合は新規作成をする
				List mapInfoList = new ArrayList();
				mapInfoList.add(getMain().getGameData().getMapInfo());
				getMain().getRecordManager().createRecordData(mapInfoList);
				mapData = (TRJRecordManager.MapData) getMain().getRecordManager().getRecordMap().get(getMain().getGameData().getMapInfo().getNo());
			}
			// Records are indexed by computer level first, then by the player's difficulty.
			TRJRecordManager.RecordListData recordListData = mapData.getRecordListData()[mcLevel][dfc];
			recordListData.setVictory(recordListData.getVictory() + 1);
			
			// 記録内の順位
			int rank = -1;
			
			// プレイヤー名
			String name = player.getName();
			// With connect mode 2, the host name is appended to the recorded name.
			if (player.getConnectNetMode() == 2) {
				name = player.getName() + "(" + player.getHostName() + ")";
			}
			TRJRecordManager.RecordData newRecordData = getMain().getRecordManager().createNewRecordData(name, getMain().getGameData().getNinzu(), turn, player.getMoney() - player.getLoan());
			// The list is ordered by fewer turns first, then by higher money minus loan. The new
			// record goes before the first entry it beats, and an equal entry stays ahead. For
			// example, turns 20, 25 with a new 22 insert at index 1, giving rank 1.
			for (int i = 0; i < recordListData.getRecordList().size(); i++) {
				TRJRecordManager.RecordData recordData = (TRJRecordManager.RecordData)recordListData.getRecordList().get(i);
				if (newRecordData.getTurn() < recordData.getTurn() ||
						(newRecordData.getTurn() == recordData.getTurn() && 
							newRecordData.getMoney() > recordData.getMoney())) {
					rank = i;
					recordListData.getRecordList().add(i, newRecordData);
					break;
				}
			}
			// A record that beats no entry is appended only while the list has fewer than 10
			// entries; otherwise rank stays -1.
			if (rank == -1) {
				// リストの最後尾とする（ランクインしている場合のみランクインを行う
				if (recordListData.getRecordList().size() < 10) {
					rank = recordListData.getRecordList().size();
					recordListData.getRecordList().add(newRecordData);
				}
			}

			// Rank 0 is the best record for this level and difficulty, so the fastest player and
			// turn are updated.
			if (rank == 0) {
				recordListData.setMinPlayer(name);
				recordListData.setMinTurn(turn);
			}
			
			// An insertion into a full list leaves 11 entries, so the last one is dropped to keep
			// 10.
			if (recordListData.getRecordList().size() > 10) {
				recordListData.getRecordList().remove(recordListData.getRecordList().size() - 1);
			}

			// プレイヤー順位を設定
			setRank(rank);
			
			// キャンペーンモードの場合は対戦成績を記録する
			if (cmpData != null) {
				// 現在のキャンペーン情報を取得する
				TRJCampaignData.MapData cmpMapData = (TRJCampaignData.MapData) cmpData.getMapList().get(cmpData.getGameIx());
				// 今日の日付を クリア日 として更新して記録する
				String clearDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				// The clear date is today's date in yyyy-MM-dd form. The game index then advances
				// and the game number resets to -1 before the campaign file is saved.
				cmpMapData.setClearDate(clearDate);
				
				// ゲーム実行インデックスを加算して記録する
				cmpData.setGameIx(cmpData.getGameIx() + 1);
				// ゲームナンバーはリセットする
				cmpData.setGameNumber(-1);
				
				// キャンペーンファイルを保存する
				cmpData.saveData();
			}
		} else {
			// コンピュータがプレイヤーの場合
			// キャンペーンモードの場合は対戦データをクリアする
			if (cmpData != null && cmpData.getGameNumber() == gn) {
				// ゲームナンバーをリセットする
				cmpData.setGameNumber(-1);
				
				// キャンペーンファイルを保存する
				cmpData.saveData();
			}
		}

		// 対戦記録をファイルに保存する
		getMain().getRecordManager().saveRecordFile();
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
		// This returns the mode registered under "DisplayMode" in the game data's mode list.
		return (CGFMode)getMain().getGameData().getModeList().get("DisplayMode");
	}

	
	/**
	 * プレイヤーの順位（最終結果）を設定
	 * @param rank プレイヤーの順位（最終結果）
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * プレイヤーの順位（最終結果）を取得
	 * @return プレイヤーの順位（最終結果）
	 */
	public int getRank() {
		return rank;
	}
	
	
	/**
	 * ダイアログクローズ処理用
	 *
	 */
	protected class CloseHandler implements Runnable {
		/**
		 * The flag is volatile so the polling loop in finish sees the write made when the dialog
		 * calls run.
		 */
		private volatile boolean closed = false;
		public void run() {
			setClosed(true);
		}
		public void setClosed(boolean closed) {
			this.closed = closed;
		}
		
		public boolean isClosed() {
			return closed;
		}
	}
	
}
