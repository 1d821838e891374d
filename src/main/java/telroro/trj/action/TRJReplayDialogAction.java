/*
 * Controls replay of a recorded game through a dialog with next, play, stop, restart, jump-to-end
 * and back-to-top buttons. Most handlers close the dialog, advance or reset the replay through the
 * shared game data, then reopen this dialog. They open the "prize" dialog instead when game-end
 * data exists and the replay has finished. Continuous play runs a ReplayRunner on its own thread;
 * the replayRunner field is non-null while it runs, and the runner clears it when its loop ends.
 * setup relabels the title button depending on whether game-end data exists.
 */
package telroro.trj.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJMapDocument;
import telroro.trj.phase.TRJPhaseManager;
import telroro.trj.phase.TRJTurnManager;

/**
 * リプレイダイアログハンドラ
 *
 */
public class TRJReplayDialogAction extends CGFDialogAction {

    /**
     * Reused by the handlers and the runner when they reopen this dialog.
     */
    public static final String DIALOG_NAME = "replay";

    public TRJReplayDialogAction(TRJMain main) {        
        setMain(main);
    }

    
    /**
     * リプレイスレッド
     */
    private ReplayRunner replayRunner;

    /**
     * Set by StartHandler before the thread starts and set back to null in the runner's finally
     * block; StartHandler uses a non-null value to refuse a second runner.
     */
    public void setReplayRunner(ReplayRunner replayRunner) { this.replayRunner = replayRunner; }
    public ReplayRunner getReplayRunner() { return replayRunner; }



    
    @Override
    public Map createHandlerMap() {

        // Six button handlers keyed by name, each name matching a dialog part.
        Map handlerMap = new HashMap();

        //[次へ]ボタン
        CGFUIHandler handler = new NextHandler();
        handlerMap.put(handler.getName(), handler);

        //[再生]ボタン
        handler = new StartHandler();
        handlerMap.put(handler.getName(), handler);

        //[停止]ボタン
        handler = new StopHandler();
        handlerMap.put(handler.getName(), handler);

        //[最初から]ボタン
        handler = new InitHandler();
        handlerMap.put(handler.getName(), handler);
        
        //[最後へ移動]/[各賞の表示]ボタン
        handler = new TitleHandler();
        handlerMap.put(handler.getName(), handler);

        //[トップへ]ボタン
        handler = new TopHandler();
        handlerMap.put(handler.getName(), handler);
        
        
        return handlerMap;
    }

    
    
    
    
    @Override
    public void setup() {
    
        CGFUIImage part;
        
      //タイトルラベル
        part = (CGFUIImage) getDialog().getPartsMap().get("replay.title");

        //ゲーム終了データあり
        if (((TRJMain) getMain()).getGameData().hasGameEndChangeData()) {
            // With game-end data the title button leads to the prize dialog; otherwise it jumps to
            // the last change.
            part.setLabel("各賞の表示");
        }
        //それ以外
        else {
            part.setLabel("最後へ移動");
        }
    }



    @Override
    public void commit() {
    
    }



    @Override
    public String getDialogName() {
        return DIALOG_NAME;
    }

    
    
    /**
     * [次へ]ボタンのハンドラ
     *
     */
    public class NextHandler implements CGFUIHandler {
        
        public static final String HANDLER_NAME  = "replay.next";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        public void onClick() {

            //リプレイ終了済みなら最初からやり直す
            if (((TRJMain) getMain()).getGameData().hasReplayFinished()) {
                ((TRJMain) getMain()).getGameData().startReplay();
            }

            //リプレイダイアログを閉じる
            ((TRJMain) getMain()).getGameData().closeDialog();

            //リプレイを進める
            ((TRJMain) getMain()).getGameData().replayOnPlay();

            
            // Opens the prize dialog only when game-end data exists and this step reached the end;
            // otherwise the replay dialog comes back for the next step.
            if (((TRJMain) getMain()).getGameData().hasGameEndChangeData() && ((TRJMain) getMain()).getGameData().hasReplayFinished()) {
                //賞タイトルダイアログを表示する
                ((TRJMain) getMain()).getGameData().displayDialog("prize");
            }
            else {
                //リプレイダイアログ（で再設定）表示させる
                ((TRJMain) getMain()).getGameData().displayDialog(DIALOG_NAME);
            }
            
            return;
        }
        
        public void onMove() {
            
        }
        
        public void onRightClick() {
            
        }
    };


    
    
    
    /**
     * [再生]ボタンのハンドラ
     *
     */
    public class StartHandler implements CGFUIHandler {
        
        public static final String HANDLER_NAME  = "replay.start";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        public void onClick() {

            //リプレイ中なら無視
            if (getReplayRunner() != null) {
                // A runner already exists, so a second thread would replay the same data in
                // parallel.
                return;
            }
            
            //リプレイ終了済みなら最初からやり直す
            if (((TRJMain) getMain()).getGameData().hasReplayFinished()) {
                ((TRJMain) getMain()).getGameData().startReplay();
            }

            //リプレイダイアログを閉じる
            ((TRJMain) getMain()).getGameData().closeDialog();

            //リプレイを開始する
            setReplayRunner(new ReplayRunner());
            // The runner loops on this new thread; this handler returns at once with the dialog
            // closed.
            new Thread(getReplayRunner()).start();

            return;
        }
        
        public void onMove() {
            
        }
        
        public void onRightClick() {
            
        }
    };

    
    
    /**
     * [停止]ボタンのハンドラ
     *
     */
    public class StopHandler implements CGFUIHandler {
        
        public static final String HANDLER_NAME  = "replay.stop";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * Leaves the dialog and switches the current mode to "ReplayMode".
         */
        public void onClick() {
            
            //リプレイダイアログを閉じる
            ((TRJMain) getMain()).getGameData().closeDialog();

            //リプレイモードに切り替える
            ((TRJMain) getMain()).getGameData().changeCurrentMode("ReplayMode");
            
            return;
        }
        
        public void onMove() {
            
        }
        
        public void onRightClick() {
            
        }
    };

    
    
    
    /**
     * [最初から]ボタンのハンドラ
     *
     */
    public class InitHandler implements CGFUIHandler {
        
        public static final String HANDLER_NAME  = "replay.init";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * Resets the replay to its start and shows the dialog again so the user can step or play
         * from there.
         */
        public void onClick() {
            
            //リプレイを最初からやり直す
            ((TRJMain) getMain()).getGameData().startReplay();
            
            //リプレイダイアログを再表示させる
            ((TRJMain) getMain()).getGameData().displayDialog(DIALOG_NAME);

            
            return;
        }
        
        public void onMove() {
            
        }
        
        public void onRightClick() {
            
        }
    };

    
    
    
    
    /**
     * [最後へ移動]/[各賞の表示]ボタンのハンドラ
     *
     */
    public class TitleHandler implements CGFUIHandler {
        
        public static final String HANDLER_NAME  = "replay.title";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * Rebuilds the game from its map document and then plays only the last recorded change,
         * instead of replaying every step.
         */
        public void onClick() {

            //ゲームデータを参照
            TRJGameData gameData = ((TRJMain) getMain()).getGameData();
            
            //このダイアログを閉じる
            gameData.closeDialog();

            //変更情報を保存
            List changeDataList = new ArrayList(gameData.getChangeDataList());

            //ゲームを初期化
            TRJMapDocument mapDocument = gameData.getMapDocument();
            Document document = mapDocument.getDocument();
            // Rebuilds the game state and board from the document; the change list was copied just
            // before this, so the recorded changes can be put back afterwards.
            gameData.loadGameData(document);
            gameData.createBoard();
            
            //フェーズマネージャの作成
            TRJPhaseManager phaseManager = new TRJPhaseManager((TRJMain) getMain());
            // The phase manager is made first because the turn manager's constructor takes it; the
            // phase manager then receives the turn manager, so each refers to the other.
            gameData.setPhaseManager(phaseManager);

            //ターンマネージャの作成
            TRJTurnManager turnManager = new TRJTurnManager((TRJMain) getMain(), phaseManager);
            gameData.setTurnManager(turnManager);
            phaseManager.setTurnManager(gameData.getTurnManager());

            // Reads the turn, player and phase from the map document into the new turn manager.
            gameData.getTurnManager().readTurnPlayerPhase(mapDocument);
            gameData.repaintBoard();

            //変更情報を復旧
            gameData.getChangeDataList().clear();
            // Replaces whatever the live list holds after the reload with the copy taken before
            // it.
            gameData.getChangeDataList().addAll(changeDataList);

            //最後の手前に移動する
            gameData.setReplayIx( gameData.getChangeDataList().size() - 2 );
            gameData .setMsgid(0); // メッセージカウンター・リセット            
            // The replay index was set to the list size minus 2 (8 for 10 changes) and the message
            // counter reset before this single step.
            gameData.replayOnPlay(); //最後の変更を再生

            gameData.setCmpData(null);

            
            // Same choice as NextHandler: the prize dialog only when game-end data exists and the
            // replay has finished.
            if (gameData.hasGameEndChangeData() && gameData.hasReplayFinished()) {
                //賞タイトルダイアログを表示する
                gameData.displayDialog("prize");
            }
            else {
                //リプレイダイアログを表示させる
                gameData.displayDialog(DIALOG_NAME);
            }
            
            return;
        }
        
        public void onMove() {
            
        }
        
        public void onRightClick() {
            
        }
    };

    
    
    /**
     * [トップへ]ボタンのハンドラ
     *
     */
    public class TopHandler implements CGFUIHandler {
        
        public static final String HANDLER_NAME  = "replay.top";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * Starts the setup screen.
         */
        public void onClick() {
            
            //セットアップ画面に戻る
            ((TRJMain) getMain()).getSetup().start();
            
            return;
        }
        
        public void onMove() {
            
        }
        
        public void onRightClick() {
            
        }
    };

    
    
    /**
     * リプレイスレッド
     *
     */
    public class ReplayRunner implements Runnable {

        /**
         * The loop checks this flag before each step; the finally block sets it to true once the
         * loop ends.
         */
        private boolean isStop = false;

        public void setStop(boolean isStop) { this.isStop = isStop; }

        public boolean isStop() {
            return isStop;
        }
        
        public void run() {

            final TRJGameData gameData = ((TRJMain) getMain()).getGameData(); 
            
            try {
                
                
                // One replayOnPlay call per iteration, until the flag is set or the replay reports
                // it has finished.
                while (!isStop() && !gameData.hasReplayFinished()) {

                    gameData.replayOnPlay();
                }
            }
            finally {

                // Runs even if a step throws, so the field is cleared and StartHandler can start a
                // new runner. A dialog is then reopened from this worker thread.
                setStop(true);
                setReplayRunner(null);

                if (gameData.hasGameEndChangeData() && gameData.hasReplayFinished()) {
                    //賞タイトルダイアログを表示する
                    gameData.displayDialog("prize");
                }
                else {
                    //リプレイダイアログを表示させる
                    gameData.displayDialog(DIALOG_NAME);
                }

            }
        }
    };

    
    
    
    

}
