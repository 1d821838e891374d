/*
 * Fills the end-of-game prize dialog and wires its five buttons (next, image, rank, replay,
 * tweet). setup copies the prize list, a sequence of (title, player) pairs held in game data, into
 * ten fixed title/player slots. It also decides whether the ranking button is usable and shows a
 * hall-of-fame message from the stored rank. Most buttons hand control to another dialog through
 * the "DialogMode" mode and pass this dialog as the place to come back to. In network mode 2, the
 * ranking and replay buttons queue requests on the network client's message stack instead of
 * reading local data.
 */
package telroro.trj.action;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.net.TRJChangeData;
import telroro.trj.net.msg.TRJReqRank;
import telroro.trj.net.msg.TRJReqUpdateData;

/**
 * 獎勵對話方塊
 *
 * @see telroro.cgf.CGFDialogAction
 */
public class TRJPrizeDialogAction extends CGFDialogAction {

    public static final String DIALOG_NAME = "prize"; // 對話框名字

    /**
     * Every later (TRJMain) cast of getMain() relies on the instance stored here.
     */
    public TRJPrizeDialogAction(TRJMain main) {
        super();
        setMain(main);
    }

    public void commit() {
    }

    /**
     * Each handler is keyed by its own getName(), so the map keys are exactly the HANDLER_NAME
     * constants. Because the five names differ, the map always holds five entries.
     */
    public Map createHandlerMap() {
        Map map = new HashMap();
        CGFUIHandler handler;
        handler = new NextHandler();
        map.put(handler.getName(), handler);
        handler = new ImageHandler();
        map.put(handler.getName(), handler);
        handler = new RankHandler();
        map.put(handler.getName(), handler);
        handler = new ReplayHandler();
        map.put(handler.getName(), handler);
        handler = new TweetHandler();
        map.put(handler.getName(), handler);

        return map;
    }

    public String getDialogName() {
        return DIALOG_NAME;
    }

    public void setup() {
        // With no prize list, setup returns before touching any part, so all slots keep their
        // previous state.
        if (getPrizeList() == null) {
            return;
        }
        // Starting from the empty string means the first row shows its own title, since an empty
        // title would produce an empty label either way.
        String preTitle = "";
        // There are ten slot pairs named with a 1-based suffix, prize.title1..10 and
        // prize.player1..10. List entries past the tenth are not shown, and slots beyond the list
        // size are disabled.
        for (int i = 0; i < 10; i++) {
            CGFUIImage partTitle = (CGFUIImage) getDialog().getPartsMap().get("prize.title" + String.valueOf(i + 1));
            CGFUIImage partPlayer = (CGFUIImage) getDialog().getPartsMap().get("prize.player" + String.valueOf(i + 1));
            if (i < getPrizeList().size()) {
                // Each entry is an Object[] with the title String at index 0 and the CGFPlayer at
                // index 1.
                Object[] line = (Object[]) getPrizeList().get(i);
                String title = (String) line[0];
                CGFPlayer player = (CGFPlayer) line[1];
                // Only a title equal to the row directly above it is blanked. For example, titles
                // A, A, B give labels A, "", B, while A, B, A shows all three.
                if (preTitle.equals(title)) {
                    partTitle.setLabel("");
                } else {
                    partTitle.setLabel(title);
                }
                preTitle = title;
                partPlayer.setBgColor(player.getColor());
                partPlayer.setLabel(player.getName() + "さん");
                partTitle.setEnable(true);
                partPlayer.setEnable(true);
            } else {
                partTitle.setEnable(false);
                partPlayer.setEnable(false);
            }
            CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get("prize.rank");
            // In network mode 2 the ranking button is enabled only when this client's name equals
            // the admin user. In every other mode it is enabled.
            if (((TRJMain) getMain()).getGameData().getNetMode() == 2) {
                if (((TRJMain) getMain()).getNetClient().getClientName().equals(getMain().getAdminUser())) {
                    // サーバー、かつクライアント用
                    part.setEnable(true);
                } else {
                    // クライアント用
                    part.setEnable(false);
                }
            } else {
                // スタンドアローン、もしくはサーバー用
                part.setEnable(true);
            }
        }

        CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get("prize.rankmsg");
        // The rank is zero-based. A rank of 0 gets the new-record message, and a positive rank n
        // is shown as place n+1, so 2 reads as 3位. A negative rank hides the message.
        if (((TRJGameData) getMain().getGameData()).getRank() == 0) {
            part.setEnable(true);
            part.setLabel("新記録を樹立し、殿堂入りしました！");
        } else if (((TRJGameData) getMain().getGameData()).getRank() > 0) {
            part.setEnable(true);
            part.setLabel(String.format("%d位にランクインし、殿堂入りしました！", ((TRJGameData) getMain().getGameData()).getRank() + 1));
        } else {
            part.setEnable(false);
        }
    }

    public List getPrizeList() {
        // This reads the live list from game data on every call rather than keeping a copy.
        return ((TRJMain) getMain()).getGameData().getPrizeList();
    }

    /**
     * 進むボタンが押された場合の動作を担うハンドラ
     */
    public class NextHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "prize.next"; // ハンドラ名

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            // Opens the player list in its final form, with this dialog as its return action.
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode"); // ダイアログモード取得
            TRJPlayerListDialogAction action = (TRJPlayerListDialogAction) mode.getAction("playerlist");
            action.setFinal(true);
            action.setReturnAction(TRJPrizeDialogAction.this);
            mode.dispDialog(action); // ダイアログ表示
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    /**
     * 画像ボタンが押された場合の動作を担うハンドラ
     */
    public class ImageHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "prize.image"; // ハンドラ名

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            JFileChooser chooser = ((TRJMain) getMain()).getImageFileChooser();
            // The chooser opens in the directory returned by createSaveDir.
            chooser.setCurrentDirectory(((TRJMain) getMain()).getGameData().createSaveDir());
            int returnVal = chooser.showSaveDialog(null);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                String path = file.getAbsolutePath();
                // When the chooser's filter rejects the chosen file, ".png" is appended. For
                // example, a file named "result" is saved as "result.png".
                if (!chooser.accept(file)) {
                    path += ".png";
                }
                ((TRJMain) getMain()).getGameData().saveImage(path);
            }
            // This dialog is shown again whether the save was approved or cancelled.
            getDialogMode().dispDialog(TRJPrizeDialogAction.this);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    /**
     * ランキングボタンが押された場合の動作を担うハンドラ
     */
    public class RankHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "prize.rank"; // ハンドラ名

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            // The ranking is requested for the difficulty of the current turn player.
            int dfc = ((TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer()).getDifficulty();
            if (((TRJMain) getMain()).getGameData().getNetMode() == 2) {
                // The request carries the map number, the difficulty and the mcLevel. Its handler
                // is created with this dialog so the reply can lead back here, and the request is
                // only queued on the client's message stack.
                TRJReqRank req = new TRJReqRank((TRJMain) getMain(),
                        ((TRJMain) getMain()).getGameData().getMapInfo().getNo(), dfc, ((TRJMain) getMain()).getGameData().getVcManager().getMcLevel()); // ランキング要求作成
                req.setHandler(req.createHandler(TRJPrizeDialogAction.this)); // ハンドラ設定
                ((TRJMain) getMain()).getNetClient().getMsgStack().add(req); // 要求をスタック
            } else {
                CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode"); // ダイアログモード取得
                // All parameters, including the current rank used for highlighting, are set on the
                // ranking dialog before dispDialog is called.
                TRJRecordRankDialogAction action = (TRJRecordRankDialogAction) mode.getAction(TRJRecordRankDialogAction.DIALOG_NAME); // ランキングダイアログ取得
                action.setReturnDialogAction(TRJPrizeDialogAction.this);
                action.setDfc(dfc);
                action.setMcLevel(((TRJMain) getMain()).getGameData().getVcManager().getMcLevel());
                action.setMapNo(((TRJMain) getMain()).getGameData().getMapInfo().getNo());
                action.setCurrentRank((((TRJGameData) getMain().getGameData()).getRank()));
                mode.dispDialog(action);
            }
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    /**
     * ツイートボタンが押された場合の動作を担うハンドラ
     */
    public class TweetHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "prize.tweet"; // ハンドラ名

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode"); // ダイアログモード取得
            TRJTwitterDialogAction action = (TRJTwitterDialogAction) mode.getAction("twitter"); // ツイートダイアログ取得
            // initForGameEnd is called before the return action is set and the dialog is shown.
            action.initForGameEnd();
            action.setReturnDialogAction(TRJPrizeDialogAction.this);
            mode.dispDialog(action);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    /**
     * リプレイボタンが押された場合の動作を担うハンドラ
     */
    public class ReplayHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "prize.replay"; // ハンドラ名

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            TRJGameData gameData = ((TRJMain) getMain()).getGameData();
            // Local replay is possible only when a non-empty change list exists and its first
            // entry has msgid 1 or less.
            if (gameData.getChangeDataList() != null
                    && gameData.getChangeDataList().size() != 0
                    && ((TRJChangeData) gameData.getChangeDataList().get(0)).getMsgid() <= 1) {
                // リプレイ開始
                gameData.closeDialog();
                // The replay index is moved to the end of the list only when no replay is running,
                // so a replay in progress keeps its position.
                if (!gameData.isInReplay()) {
                    gameData.setReplayIx(gameData.getChangeDataList().size());
                    gameData.setInReplay(true);
                }
                gameData.displayDialog("replay");
            } else if (gameData.getNetMode() == 2) {
                List msgList = new ArrayList();
                msgList.add("データ受信中です。しばらくお待ちください。");
                gameData.displayMessageList(msgList, null, 0, false);
                // リプレイ前の状態に戻すための現在値の退避
                int msgid = gameData.getMsgid();
                // リプレイデータの受信
                gameData.setInReplay(true);
                // The msgid is reset and the change list cleared, so the update request rebuilds
                // the change list from msgid 0.
                gameData.setMsgid(0);
                if (gameData.getChangeDataList() != null) {
                    gameData.getChangeDataList().clear();
                }
                // The step is set to in-game while the data is received and restored to game-over
                // once the wait ends.
                gameData.setStep(CGFGameData.STEP_IN_GAME);
                TRJReqUpdateData msg = new TRJReqUpdateData((TRJMain) getMain());
                msg.setHandler(msg.createOnPlayHandler());
                ((TRJMain) getMain()).getNetClient().getMsgStack().add(msg);
                // リプレイデータ受信まで待つ
                while (gameData.getMsgid() < msgid) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                    }
                }
                gameData.setStep(CGFGameData.STEP_GAME_OVER);
                // リプレイ開始
                gameData.closeDialog();
                // Replay starts from the end of the rebuilt change list.
                gameData.setReplayIx(gameData.getChangeDataList().size());
                gameData.displayDialog("replay");
            } else {
                // Reached outside network mode 2 when there is no usable local change list.
                getMain().showMsgDialog("リプレイデータが保存されていません");
            }
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }
}
