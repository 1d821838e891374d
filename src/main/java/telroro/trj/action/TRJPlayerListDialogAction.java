/*
 * Builds and controls a player list dialog that shows up to nine rows of player statistics.
 * createHandlerMap registers close, return and stop handlers plus one click handler per name row,
 * and keeps the map in handlerMap. setup fills every row each time it runs. It first pads the
 * player list up to the configured head count, then blanks and disables rows beyond that count.
 * The isFinal flag switches the dialog between an in-game view and an end-of-game view. That flag
 * decides which buttons are enabled, what the close button shows and does, and whether return and
 * stop act. Right-click and move events are ignored by every handler.
 */
package telroro.trj.action;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.layer.TRJPlayerInfoLayer;
import telroro.trj.net.msg.TRJReqStop;

/**
 * TRJPlayerListDialogAction.java
 * 
 * TRJPlayerListDialog
 * 
 * プレイヤ一覧ダイアログコントロールクラス
 * 
 */
public class TRJPlayerListDialogAction extends CGFDialogAction {
    public static final String DIALOG_NAME = "playerlist";

    /** 無効色 */
    public static final Color DISABLE_COLOR = new Color(255, 255, 255, 0);

    /** チェックボックス（オン）画像パス */
    private static final String CHECK_ON_IMAGE_PATH = "resource/checkon.png";

    /** チェックボックス（オフ）画像パス */
    private static final String CHECK_OFF_IMAGE_PATH = "resource/checkoff.png";

    /**
     * When true, the dialog is in end-of-game mode: return is enabled, stop may be enabled, the
     * close button starts the next game or the setup screen, and isCloseEnable reports false.
     */
    private boolean isFinal = false;

    /**
     * Holds the same map object that createHandlerMap returns, so handlers put into it after a
     * setHandlerMap call are still visible through getHandlerMap.
     */
    private Map handlerMap = null;

    /**
     * Dialog that ReturnHandler shows in end-of-game mode; it must be set through setReturnAction
     * before the return button is clicked.
     */
    private CGFDialogAction returnAction;

    /**
     * コンストラクタ
     * 
     * @param main
     *            Mainクラス
     */
    public TRJPlayerListDialogAction(TRJMain main) {
        this.setMain(main);
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFDialogAction#commit()
     */
    public void commit() {
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFDialogAction#createHandlerMap()
     */
    public Map createHandlerMap() {
        Map map = new HashMap();
        CGFUIHandler handler = null;
        // 閉じるボタン
        handler = new CloseHandler();
        map.put(handler.getName(), handler);

        // 戻るボタン
        handler = new ReturnHandler();
        map.put(handler.getName(), handler);

        // 停止ボタン
        handler = new StopHandler();
        map.put(handler.getName(), handler);

        // Stores the map reference once before the row handlers are added and again on each loop
        // pass; every call stores the same object, which ends up with 12 entries (3 buttons plus 9
        // rows).
        setHandlerMap(map);

        // 名前画像
        for (int i = 0; i < 9; i++) {
            // Row handlers are named playerlist.name1 to playerlist.name9 but carry indexes 0 to
            // 8, so a part name's number is the player list index plus one.
            handler = new LineHandler(
                    "playerlist.name" + String.valueOf(i + 1), i);
            map.put(handler.getName(), handler);

            setHandlerMap(map);
        }

        return map;
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFDialogAction#getDialogName()
     */
    public String getDialogName() {
        return DIALOG_NAME;
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFDialogAction#getMain()
     */
    public TRJMain getMain() {
        return (TRJMain) super.getMain();
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFDialogAction#setup()
     */
    public void setup() {

        // ターン表示
        CGFUIImage part = null;
        part = (CGFUIImage) this.getDialog().getPartsMap().get(
                "playerlist.turn");
        // The turn is right-aligned to a width of 3; for example, turn 7 becomes two spaces
        // followed by "7".
        String label = this.formatMoney(getMain().getGameData()
                .getTurnManager().getTurn(), 3);
        part.setLabel(label);

        // 人数に満たないプレイヤを補う
        List playerList = this.getMain().getGameData().getPlayerList();
        // Missing players are added up to getNinzu and numbered from size+1. With 2 players and a
        // head count of 4, players "3" and "4" are added to the list that getPlayerList returns.
        // On later calls the loop adds nothing once the size has reached the count.
        for (int playerIx = playerList.size(); playerIx < this.getMain()
                .getGameData().getNinzu(); playerIx++) {

            TRJPlayer player = new TRJPlayer(this.getMain(), String
                    .valueOf((playerIx + 1)));

            playerList.add(player);
        }

        this.getMain().getGameData();

        // 最大9行分ループ
        for (int ix = 0; ix < 9; ix++) {

            // プレイヤ（範囲外は先頭のプレイヤで代用）
            TRJPlayer player = null;
            // Rows past the list end borrow the first player only to have values to pass;
            // putPartLabel blanks any row at or beyond the head count. The list therefore needs at
            // least one entry whenever it is shorter than nine.
            if (ix < playerList.size()) {
                player = (TRJPlayer) playerList.get(ix);
            } else {
                player = (TRJPlayer) playerList.get(0);
            }

            // NO
            putPartLabel(ix, player.getColor(), player.getNo(),
                    "playerlist.no");

            // 社名
            putPartLabel(ix, player.getColor(), player.getTitleName(),
                    "playerlist.name");

            // チェックボックス
            part = (CGFUIImage) this.getDialog().getPartsMap().get(
                    "playerlist.ai" + String.valueOf((ix + 1)));
            CGFUIImage namePart = (CGFUIImage) this.getDialog().getPartsMap()
                    .get("playerlist.name" + String.valueOf((ix + 1)));
            // ninzuの範囲外は無効化
            if (ix < this.getMain().getGameData().getNinzu()) {
                if ("1".equals(player.getAi())) {
                    part.setImagePath(CHECK_ON_IMAGE_PATH);
                } else {
                    part.setImagePath(CHECK_OFF_IMAGE_PATH);
                }
                part.setEnable(true);
                namePart.setEnable(true);
            } else {
                part.setEnable(false);
                namePart.setEnable(false);
            }

            // キャラ
            if ("1".equals(player.getAi())) {
                // AI players (ai equal to "1") show their character name; other players show their
                // host name in parentheses, or a fixed label when the host name is empty.
                putPartLabel(ix, player.getColor(), player.getCharaName(),
                        "playerlist.chara");
            } else {
                // This fixed label is used when the player has no host name.
                String tmp = "\u4eba\u9593";
                if (!CGFUtil.isEmpty(player.getHostName())) {
                    tmp = player.getHostName();
                }
                putPartLabel(ix, player.getColor(), "(" + tmp + ")",
                        "playerlist.chara");
            }

            // trj.train
            putPartLabel(ix,
                    player.getColor(),
                    String.valueOf(player.getTrain().getSpeed()) + "-"
                            + String.valueOf(player.getTrain().getCapacity()),
                    "playerlist.train");

            //trjloc
            putPartLabel(ix,
                    player.getColor(),
                    player.getTrainLoc() == null ? "-" : player.getTrainLoc()
                            .toString(), "playerlist.loc");

            //trj.load
            putPartLabel(ix, player.getColor(), player.getLoadBizList() == null
                    ? "0"
                    : String.valueOf(player.getLoadBizList().size()),
                    "playerlist.load");
            // trj.money
            putPartLabel(ix, player.getColor(), this.formatMoney(player
                    .getMoney(), 3), "playerlist.money");
            //trj.loan
            putPartLabel(ix, player.getColor(), this.formatMoney(player
                    .getLoan(), 3), "playerlist.loan");

            //trj.connect
            putPartLabel(ix, player.getColor(), String.valueOf(player
                    .getConnection()), "playerlist.connect");

            //trj.city
            putPartLabel(ix, player.getColor(), String.valueOf(player
                    .countConnectCity()), "playerlist.city");

            // trj.rail
            putPartLabel(ix, player.getColor(), this.formatMoney(player
                    .countRailLength(), 3), "playerlist.rail");

            // 業績
            putPartLabel(ix, player.getColor(), this.formatMoney(player.getSales(), 4),
                    "playerlist.sales");

            // 到着
            putPartLabel(ix, player.getColor(), this.formatMoney(player.getArrival(), 3),
                    "playerlist.arrival");

            // 移動
            putPartLabel(ix, player.getColor(), this.formatMoney(player.getTotalMove(), 4),
                    "playerlist.move");

            // 難易度
            putPartLabel(ix, player.getColor(), player.getDifficultyText(),
                    "playerlist.dfc");
        }

        // 停止ボタン
        part = (CGFUIImage) this.getDialog().getPartsMap().get(
                "playerlist.stop");
        // Stop starts disabled on every setup; the only place that enables it again is the
        // end-of-game network case below.
        part.setEnable(false);

        // ゲーム終了後の処理（最終成績表示）
        if (this.isFinal()) {
            // 戻るボタン
            part = (CGFUIImage) this.getDialog().getPartsMap().get(
                    "playerlist.return");
            part.setEnable(true);

            // 閉じるボタン
            part = (CGFUIImage) this.getDialog().getPartsMap().get(
                    "playerlist.close");
            // The close label depends on whether campaign data exists, and it matches the two
            // branches in CloseHandler.onClick: no campaign data restarts the setup, otherwise the
            // next campaign game starts.
            if (this.getMain().getGameData().getCmpData() == null) {
                part.setLabel("\u30c8\u30c3\u30d7\u30e1\u30cb\u30e5\u30fc");

            } else {
                part.setLabel("\u6b21\u3078");

            }

            // 停止ボタン
            part = (CGFUIImage) this.getDialog().getPartsMap().get(
                    "playerlist.stop");
            // Stop is enabled only when the net mode is 2 and this client's name equals the admin
            // user's name.
            if (this.getMain().getGameData().getNetMode() == 2
                    && this.getMain().getNetClient().getClientName().equals(
                            this.getMain().getAdminUser())) {
                part.setEnable(true);
            }
        } else {

            // 戻るボタン
            part = (CGFUIImage) this.getDialog().getPartsMap().get(
                    "playerlist.return");
            // In-game mode disables return, so ReturnHandler never receives a click while isFinal
            // is false.
            part.setEnable(false);

            // 閉じるボタン
            part = (CGFUIImage) this.getDialog().getPartsMap().get(
                    "playerlist.close");
            // The close button gets its in-game fixed label back, since end-of-game mode may have
            // changed it.
            part.setLabel("\u9589\u3058\u308b");
            part.setEnable(true);
        }
    }

    /**
     * 数値を指定桁数で右詰めした文字列にする。
     * 
     * @param money
     *            金額
     * @param keta
     *            桁数
     * @return 右詰めした文字列
     */
    public String formatMoney(int money, int keta) {
        // The buffer holds 20 spaces, so keta minus the digit count must not exceed 20. Example:
        // 42 at width 3 gives one space followed by "42". A value as long as keta or longer is
        // returned unchanged, so 12345 at width 4 stays "12345". A minus sign counts as a digit,
        // so -5 at width 3 becomes one space followed by "-5".
        StringBuffer sb = new StringBuffer("                    ");
        String buf = String.valueOf(money);
        if (buf.length() < keta) {
            buf = sb.substring(0, keta - buf.length()) + buf;
        }
        return buf;
    }

    /**
     * 指定行の部品にラベルと背景色を設定する。人数の範囲外は空欄にする。
     * 
     * @param ix
     *            行番号
     * @param color
     *            背景色
     * @param label
     *            ラベル
     * @param itemName
     *            部品名（行番号を除く）
     */
    private void putPartLabel(int ix, Color color, String label,
            String itemName) {

        CGFUIImage part = null;
        part = (CGFUIImage) this.getDialog().getPartsMap().get(
                itemName + String.valueOf(ix + 1));
        // Rows at or beyond the head count get an empty label and DISABLE_COLOR, which has alpha 0
        // and so makes the background fully transparent.
        if (ix < this.getMain().getGameData().getNinzu()) {
            part.setLabel(label);
            part.setBgColor(color);

        } else {
            part.setLabel("");
            part.setBgColor(DISABLE_COLOR);
        }
    }

    /**
     * 閉じるボタン
     */
    public class CloseHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "playerlist.close";

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // In end-of-game mode the click moves on to a new game or campaign step. In-game it
            // closes the dialog and returns to normal play.
            if (TRJPlayerListDialogAction.this.isFinal()) {

                if (TRJPlayerListDialogAction.this.getMain().getGameData()
                        .getCmpData() == null) {
                    TRJPlayerListDialogAction.this.getMain().getSetup().start();

                } else {
                    TRJPlayerListDialogAction.this.getMain().getGameData()
                            .nextCampaignGame();
                }
            } else {
                // ダイアログとメニューを閉じ、プレイヤ情報を再描画する
                ((CGFDialogMode) TRJPlayerListDialogAction.this.getMain()
                        .getGameData().getModeList().get("DialogMode"))
                        .closeDialog();
                ((CGFDialogMode) TRJPlayerListDialogAction.this.getMain()
                        .getGameData().getModeList().get("DialogMode"))
                        .closeMenu();
                // Default mode is restored after the dialog and menu close. The player info board
                // is then drawn again without a player argument, and only the rectangles that
                // drawBoard returns are repainted.
                TRJPlayerListDialogAction.this.getMain().getGameData()
                        .changeDefaultMode();

                TRJPlayerInfoLayer layer = (TRJPlayerInfoLayer) TRJPlayerListDialogAction.this
                        .getMain().getGameData().getLayer("PlayerInfoLayer");
                List rList = layer.drawBoard();
                TRJPlayerListDialogAction.this.getMain().getGameData()
                        .repaintRectangleList(rList);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }
    }

    /**
     * 戻るボタン
     */
    public class ReturnHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "playerlist.return";

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // Only end-of-game mode acts; it replaces this dialog with returnAction through the
            // DialogMode entry of the mode list.
            if (TRJPlayerListDialogAction.this.isFinal()) {
                CGFDialogMode dialogMode = (CGFDialogMode) TRJPlayerListDialogAction.this
                        .getMain().getGameData().getModeList().get("DialogMode");
                dialogMode.dispDialog(TRJPlayerListDialogAction.this
                        .getReturnAction());
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }
    }

    /**
     * isFinalを設定する。
     * 
     * @param isFinal
     *            isFinal
     */
    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    /**
     * isFinalを取得する。
     * 
     * @return isFinal
     */
    public boolean isFinal() {
        return isFinal;
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFDialogAction#isCloseEnable()
     */
    public boolean isCloseEnable() {
        // Reports that the dialog cannot be closed while in end-of-game mode, and can be closed
        // otherwise.
        return !this.isFinal;
    }

    /**
     * handlerMapを設定する。
     * 
     * @param handlerMap
     *            handlerMap
     */
    public void setHandlerMap(Map handlerMap) {
        this.handlerMap = handlerMap;
    }

    /**
     * handlerMapを取得する。
     * 
     * @return handlerMap
     */
    public Map getHandlerMap() {
        return handlerMap;
    }

    /**
     * returnActionを設定する。
     * 
     * @param returnAction
     *            returnAction
     */
    public void setReturnAction(CGFDialogAction returnAction) {
        this.returnAction = returnAction;
    }

    /**
     * returnActionを取得する。
     * 
     * @return returnAction
     */
    public CGFDialogAction getReturnAction() {
        return returnAction;
    }

    /**
     * Handles a click on a player's name row by drawing that player's details on the player info
     * layer.
     */
    public class LineHandler implements CGFUIHandler {
        private String handlerName = "";

        private int index;

        /**
         * コンストラクタ
         * 
         * @param name
         *            名称
         * @param index
         *            index
         */
        public LineHandler(String name, int index) {
            this.setHandlerName(name);
            this.setIndex(index);
        }

        /**
         * indexを設定する。
         * 
         * @param index
         *            index
         */
        private void setIndex(int index) {
            this.index = index;
        }

        /**
         * indexを取得する。
         * 
         * @return index
         */
        public int getIndex() {
            return index;
        }

        /**
         * ハンドラ名称を設定する。
         * 
         * @param handlerName
         *            ハンドラ名称
         */
        private void setHandlerName(String handlerName) {
            this.handlerName = handlerName;
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return handlerName;
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // index matches the player list position, which lines up with the rows because setup
            // padded the list up to the head count.
            TRJPlayer player = (TRJPlayer) TRJPlayerListDialogAction.this
                    .getMain().getGameData().getPlayerList().get(index);
            TRJPlayerInfoLayer layer = (TRJPlayerInfoLayer) TRJPlayerListDialogAction.this
                    .getMain().getGameData().getLayer("PlayerInfoLayer");
            List rList = layer.drawBoard(player);
            TRJPlayerListDialogAction.this.getMain().getGameData()
                    .repaintRectangleList(rList);
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }
    }

    /**
     * 停止ボタン
     */
    public class StopHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "playerlist.stop";

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // Only end-of-game mode acts; in-game clicks do nothing, and the button is also
            // disabled there.
            if (TRJPlayerListDialogAction.this.isFinal()) {

                // 確認ダイアログを表示する。
                int rtn = JOptionPane.showConfirmDialog(null, "\u30b2\u30fc\u30e0\u3092\u4e2d\u65ad\u3057\u3066\u3001"
                        + "\u65b0\u3057\u3044\u30b2\u30fc\u30e0\u3092\u9078\u629e\u3057\u307e\u3059\u3002" + CGFUtil.BR + "\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f",
                        "\u78ba\u8a8d", JOptionPane.OK_CANCEL_OPTION);
                // Cancel or closing the confirmation returns here without queuing anything.
                if (rtn != JOptionPane.OK_OPTION) {
                    return;
                }

                // サーバに停止リクエストを送信する。
                TRJReqStop msg = new TRJReqStop(TRJPlayerListDialogAction.this
                        .getMain());
                // The stop request is only added to the net client's message stack here; sending
                // it is left to whatever reads that stack.
                TRJPlayerListDialogAction.this.getMain().getNetClient()
                        .getMsgStack().add(msg);

            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }
    }
}
