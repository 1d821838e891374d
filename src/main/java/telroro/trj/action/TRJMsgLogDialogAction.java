/*
 * Shows the game's message log as a dialog of fifteen rows, newest at the top, with six buttons
 * that scroll toward newer or older entries and rows that open the entry they show. The offset
 * field counts how many of the newest entries are skipped. changeOffset clamps it, setup re-reads
 * the log and sets each button's enabled state and each row's label and colour, and then the
 * dialog is repainted. createHandlerMap gives every button and row a handler under the same name
 * setup uses to find its part. Clicking a business row switches to route mode showing that
 * business, and clicking an event row opens the event dialog for viewing only.
 */
package telroro.trj.action;

import java.awt.Color;
import java.awt.Point;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventCounter;
import telroro.trj.TRJMain;
import telroro.trj.mode.TRJRouteMode;

/**
 * Every inner handler reads and changes the enclosing instance's offset and main, so all rows and
 * buttons of one dialog share a single scroll position.
 */
public class TRJMsgLogDialogAction extends CGFDialogAction {
    public static final String DIALOG_NAME = "msglog";

    /**
     * The number of visible rows; setup expects parts named msglog.line1 through msglog.line15 to
     * exist in the dialog.
     */
    public static final int LINE_SIZE = 15;
    /**
     * Background for rows holding an entry that is neither a business nor an event counter; alpha
     * 191 of 255 makes it partly transparent.
     */
    public static final Color LINE_DEFAULT_COLOR =
        new Color(127, 159, 127, 191);

    // メッセージログ選択ダイアログの表示変数
    private int offset;

    public void setup() {
        setCloseEnable(true);

        // The log is fetched anew on each call, so entries added since the last scroll appear; its
        // last element is the newest and fills the top row at offset 0.
        List list = getMain().getGameData().getMsgLogBizStack();

        // 上に移動可
        if (getOffset() > 0) {
            // An offset above zero means newer entries are hidden, so the three buttons that move
            // toward the newest are enabled.
            CGFUIImage part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.last");
            part.setEnable(true);
            part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.up2");
            part.setEnable(true);
            part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.up");
            part.setEnable(true);
        } else {
            CGFUIImage part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.last");
            part.setEnable(false);
            part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.up2");
            part.setEnable(false);
            part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.up");
            part.setEnable(false);
        }
        
        // 下に移動可
        if (getOffset() + LINE_SIZE < list.size()) {
            // For example, with 20 entries at offset 5 the rows already reach index 0, and since 5
            // + 15 is not below 20 these buttons are disabled.
            CGFUIImage part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.first");
            part.setEnable(true);
            part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.down2");
            part.setEnable(true);
            part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.down");
            part.setEnable(true);
        } else {
            CGFUIImage part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.first");
            part.setEnable(false);
            part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.down2");
            part.setEnable(false);
            part =
                (CGFUIImage)getDialog().getPartsMap().
                get("msglog.down");
            part.setEnable(false);
        }

        // Row i, counted from 0, shows index size - offset - i - 1; with 20 entries at offset 2
        // the top row shows 17 and the bottom row shows 3.
        for (int i = 0; i < LINE_SIZE; i++) {
            int ix = list.size() - getOffset() - i - 1;
            CGFUIImage part =
                (CGFUIImage)getDialog().getPartsMap().
                get(LineHandler.HANDLER_BASE_NAME + (i + 1));

            // When the log holds fewer entries than the rows below the offset, the lower rows get
            // negative indexes and are disabled.
            if (ix >= 0) {
                // アイテムが存在すれば有効とし表示を行う
                part.setEnable(true);

                Object o = list.get(ix);
                // Businesses and event counters share one colour map, looked up by each entry's
                // type.
                if (o instanceof TRJBusiness) {
                    part.setLabel("仕事発生：" +
                                  ((TRJBusiness)o).toTextString());
                    // 仕事の種類に応じた背景色
                    Color color = (Color)getMain().getGameData().
                        getBusinessManager().getColorMap().
                        get(((TRJBusiness)o).getType());
                    part.setBgColor(color);
                } else if (o instanceof TRJEventCounter) {
                    part.setLabel("イベント発生：" +
                                  ((TRJEventCounter)o).toTextString());
                    Color color = (Color)getMain().getGameData().
                        getBusinessManager().getColorMap().
                        get(((TRJEventCounter)o).getType());
                    part.setBgColor(color);
                } else {
                    // Any other entry is labelled with its toString text.
                    part.setLabel(o.toString());
                    part.setBgColor(LINE_DEFAULT_COLOR);
                }
            } else {
                // アイテムがなければ無効とし表示を行わない
                part.setEnable(false);
            }
        }
    }
    
    /**
     * The dialog only views the log, so there is nothing to apply on commit.
     */
    public void commit() {}

    public TRJMsgLogDialogAction(TRJMain main) {
        super();
        setMain(main);
    }

    /**
     * Row handlers are numbered from 1, giving msglog.line1 to msglog.line15, which matches the i
     * + 1 naming setup uses.
     */
    public Map createHandlerMap() {
        Map map = new HashMap();
        map.put(CloseHandler.HANDLER_NAME,
                new CloseHandler());
        for (int i = 1; i <= LINE_SIZE; i++) {
            LineHandler hand = new LineHandler(i);
            map.put(hand.getName(),
                    hand);
        }
        map.put(LastHandler.HANDLER_NAME,
                new LastHandler());
        map.put(Up2Handler.HANDLER_NAME,
                new Up2Handler());
        map.put(UpHandler.HANDLER_NAME,
                new UpHandler());
        map.put(DownHandler.HANDLER_NAME,
                new DownHandler());
        map.put(Down2Handler.HANDLER_NAME,
                new Down2Handler());
        map.put(FirstHandler.HANDLER_NAME,
                new FirstHandler());
        return map;
    }

    public String getDialogName() {
        return DIALOG_NAME;
    }

    /**
     * The cast holds because the constructor stores a TRJMain.
     */
    public TRJMain getMain() {
        return (TRJMain)super.getMain();
    }

    // 変数アクセッサ

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }


    //
    // メソッド
    //

    // オフセット値の変更
    public void changeOffset(int offset) {
        // 項目の数が足りない場合
        int maxOffset = getMain().getGameData().getMsgLogBizStack().size() -
            LINE_SIZE;
        // With fewer entries than rows the difference is negative; for example, 10 entries give
        // -5, which is raised to 0.
        if (maxOffset < 0) { maxOffset = 0; }

        // Example: with 20 entries maxOffset is 5, so a request of 7 becomes 5 and a request of -2
        // becomes 0.
        if (offset < 0) {
            setOffset(0);
        } else if (maxOffset < offset) {
            setOffset(maxOffset);
        } else {
            setOffset(offset);
        }
        // setup must run before the repaint so that the buttons and rows reflect the new offset.
        setup();
        getDialogMode().repaintDialog();
    }


    //
    // ハンドラ定義
    //

    //
    // 閉じるボタン
    //
    public class CloseHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "msglog.close";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            closeDialog();
        }

        public void onRightClick() {
            // nop
        }
        
        public void onMove() {
            // nop
        }
    }

    //
    // 各ライン
    //
    public class LineHandler implements CGFUIHandler {
        public static final String HANDLER_BASE_NAME = "msglog.line";

        /**
         * A 1-based row number, fixed at construction.
         */
        private int ix;

        public LineHandler(int ix) {
            super();
            setIx(ix);
        }

        public String getName() {
            return HANDLER_BASE_NAME + ix;
        }

        public void setIx(int ix) {
            this.ix = ix;
        }

        public int getIx() {
            return ix;
        }

        // クリックしたイベントの情報に移動する
        public void onClick() {
            List list =
                getMain().getGameData().getMsgLogBizStack();

            // This equals setup's formula with i = ix - 1; at offset 0, row 1 gives size - 1, the
            // newest entry.
            int index = list.size() - getIx() - getOffset();
            // A row past the end of the log gives a negative index and the click is ignored;
            // entries of other types also do nothing.
            if (index < 0) { return; }
            Object o = list.get(index);
            if (o instanceof TRJBusiness) {
                TRJBusiness biz = (TRJBusiness)o;

                // まずダイアログを閉じる
                getMain().getGameData().closeDialog();

                // Route mode is fetched by the same name that is later passed to
                // changeCurrentMode.
                TRJRouteMode mode = (TRJRouteMode)getMain().getGameData().
                    getModeList().get("routeMode");

                // 移動ルートをルートにセット
                mode.drawBizRoute(biz);
                // 仕事情報表示後の遷移元モードを戻すために、埋め込んでおく
                mode.setReturnDialogAction(TRJMsgLogDialogAction.this);
                
                // マウスの仕事項目（始点位置）にあわせ、地図を移動する
                Point point = getMain().getGameData().getLocationPoint(biz.fromLoc());
                getMain().getGameData().scrollToLocation(biz.fromLoc());

                // マウスをポイントし、描画を更新
                mode.moveMouse(point);
                // The board is repainted after the route is drawn and the mouse is moved, and only
                // then is the mode switched.
                getMain().getGameData().repaintBoard();

                // ルートに移動
                getMain().getGameData().changeCurrentMode("routeMode");

            } else if (o instanceof TRJEventCounter) {
                TRJEventCounter eventCounter = (TRJEventCounter)o;
                // The event is rebuilt from the stored counter just for display.
                TRJEvent event = new TRJEvent(getMain(), eventCounter, 0, 0);
                // イベントダイアログの表示
                CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().
                    getModeList().get("DialogMode");
                // The event dialog lives in the same dialog mode, under the name event.
                TRJEventDialogAction action = (TRJEventDialogAction)
                    mode.getAction("event");
                // This lets the event dialog come back to this log once it is closed.
                action.setReturnDialogAction(TRJMsgLogDialogAction.this);
                action.setDisplayMode(true);
                // タイムアウトイベントは処理せず、表示するだけ
                action.setTimeout(false);
                action.setTargetEvent(event);
                // Unlike the business branch, this dialog is not closed first; the event dialog is
                // shown through the dialog mode.
                mode.dispDialog(action);
            }
        }
            
        public void onRightClick() {
            // nop
        }
        
        public void onMove() {
            // nop
        }
    }

    //
    // 最新ボタン
    //
    public class LastHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "msglog.last";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        public void onClick() {
            // 一番先頭へ戻る
            changeOffset(0);
        }
        
        public void onRightClick() {
            // nop
        }
        
        public void onMove() {
            // nop
        }
    }
    
    //
    // 5行上ボタン
    //
    public class Up2Handler implements CGFUIHandler {
        public static final String HANDLER_NAME = "msglog.up2";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        public void onClick() {
            // Moves five rows toward the newest; changeOffset stops at 0, so from offset 3 this
            // lands on 0.
            changeOffset(getOffset() - 5);
        }

        public void onRightClick() {
            // nop
        }
        
        public void onMove() {
            // nop
        }
    }

    //
    // 上ボタン
    //
    public class UpHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "msglog.up";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        public void onClick() {
            // Moves one row toward the newest, with changeOffset clamping at 0.
            changeOffset(getOffset() - 1);
        }
        
        public void onRightClick() {
            // nop
        }
        
        public void onMove() {
            // nop
        }
    }
    

    //
    // 下ボタン
    //
    public class DownHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "msglog.down";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        public void onClick() {
            // Moves one row toward older entries, with changeOffset clamping at the maximum
            // offset.
            changeOffset(getOffset() + 1);
        }

        public void onRightClick() {
            // nop
        }
        
        public void onMove() {
            // nop
        }
    }

    //
    // 5行下ボタン
    //
    public class Down2Handler implements CGFUIHandler {
        public static final String HANDLER_NAME = "msglog.down2";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        public void onClick() {
            // Moves five rows toward older entries; with 20 entries, offset 2 plus 5 is clamped to
            // 5.
            changeOffset(getOffset() + 5);
        }

        public void onRightClick() {
            // nop
        }
        
        public void onMove() {
            // nop
        }
    }
    
    //
    // 最古ボタン
    //
    public class FirstHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "msglog.first";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        public void onClick() {
            // 一番後ろへ飛ぶ
            changeOffset(getMain().getGameData().getMsgLogBizStack().size() -
                         LINE_SIZE);
        }

        public void onRightClick() {
            // nop
        }

        public void onMove() {
            // nop
        }
    }
}
