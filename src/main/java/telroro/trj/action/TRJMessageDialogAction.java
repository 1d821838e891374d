/*
 * Shows the game's message list in a four-line dialog and can close itself after a timeout. setup
 * splits each message into lines of width 33, places them into the parts message.line1 to
 * message.line4, and enables the close part from isCloseEnable. When timeout is positive, setup
 * also schedules a TimeoutHandler on a daemon Timer. The dialog closes through closeDialog, called
 * by the close button or, when closing is allowed, by a click or right click on the dialog body,
 * or through the timer task. timerEnable and the identity of timeoutTask together decide whether a
 * fired task still closes the dialog.
 */
package telroro.trj.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJMain;

public class TRJMessageDialogAction extends CGFDialogAction {
    public static final String DIALOG_NAME = "message";

    /**
     * Holds the TRJMain passed to the constructor. The constructor's setMain call runs the setMain
     * below, which stores it here, and getMain returns it typed as TRJMain.
     */
    private TRJMain main;

    /**
     * 自動で消えるまでの時間
     */
    private int timeout = 0;

    /**
     * ダイアログ閉じるタイマー有効／無効
     */
    private boolean timerEnable = false;

    /**
     * Created on the first setup with a positive timeout and reused afterwards. The true argument
     * makes its thread a daemon, so it does not keep the JVM running.
     */
    private Timer timer;

    /**
     * The most recently scheduled task. A TimeoutHandler closes the dialog only while it is still
     * this task, so a superseded task does nothing.
     */
    private TimerTask timeoutTask;

    public TRJMessageDialogAction(TRJMain main) {
        setMain(main);
    }

    public void commit() {

    }

    public Map createHandlerMap() {
        Map map = new HashMap();
        CGFUIHandler handler;
        handler = new CloseHandler();
        map.put(handler.getName(), handler);

        return map;
    }

    public String getDialogName() {
        return DIALOG_NAME;
    }

    public void setup() {
        List l = new ArrayList();

        // メッセージを表示幅ごとの行に分割
        final int MSG_LENGTH = 33;
        Iterator ite = getMain().getGameData().getMessageList().iterator();
        while (ite.hasNext()) {
            String s = (String) ite.next();
            if (s == null)
                continue;
            // Null messages were skipped above, and each remaining message may produce several
            // lines.
            List list = CGFUtil.divideStringByWidth(s, MSG_LENGTH);
            l.addAll(list);
        }

        // Only the first four lines are used and any beyond them are dropped. Example: a single
        // line goes to line2 with the other three blank; three lines fill line1 to line3 and leave
        // line4 blank; six lines show only the first four.
        for (int i = 0; i < 4; i++) {
            String s = "";
            if (l.size() == 1) {
                // 特別扱い、たった1行の場合は２行目の位置に中央配置
                if (i == 1)
                    s = (String) l.get(0);
            } else {
                if (i < l.size())
                    s = (String) l.get(i);
            }
            String partName = DIALOG_NAME + ".line" + (i + 1);
            CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(partName);
            // A missing line part is skipped and its text is lost.
            if (part != null) {
                part.setLabel(s);
            }
        }
        CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(DIALOG_NAME + ".close");
        part.setEnable(this.isCloseEnable());

        // The timeout is in milliseconds, and 0 or less means no timer is set. One daemon Timer
        // is shared by every setup. Setup runs while the game data is locked (displayDialog).
        if (getTimeout() > 0) {
            if (timer == null)
                timer = new Timer(true);
            // The earlier task is cancelled before the new one replaces it, so a setup repeated
            // within the timeout restarts the countdown instead of adding a second close.
            if (timeoutTask != null)
                timeoutTask.cancel();
            timeoutTask = new TimeoutHandler();
            timer.schedule(timeoutTask, getTimeout());
            setTimerEnable(true);
        }

    }

    public TRJMain getMain() {
        return main;
    }

    public void setMain(TRJMain main) {
        this.main = main;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimerEnable(boolean timerEnable) {
        this.timerEnable = timerEnable;
    }

    public boolean isTimerEnable() {
        return timerEnable;
    }

    /**
     * Clears the flag before cancelling the task, so a task that has already started sees
     * timerEnable false and does not close the dialog a second time.
     */
    public synchronized void closeDialog() {
        setTimerEnable(false);
        if (timeoutTask != null)
            timeoutTask.cancel();
        getMain().getGameData().closeDialog(getDialogName());
    }

    public class TimeoutHandler extends TimerTask {
        public void run() {
            // cancel() stops only this task, and the flag and current-task check decide whether
            // the close still happens. The check holds the game data's lock, as setup does, and
            // not this action's, which closeDialog takes before the game data's.
            cancel();

            synchronized (getMain().getGameData()) {
                // Example: setup schedules task A, then a second setup replaces it with task B. If
                // A still runs, timeoutTask is B, so A does nothing. The dialog is closed before
                // the flag is cleared.
                if (isTimerEnable() && timeoutTask == this) {
                    getMain().getGameData().closeDialog(getDialogName());
                    setTimerEnable(false);
                }
            }
        }
    }

    /**
     * ダイアログ全体ハンドラを生成する。 このダイアログは簡易表示ダイアログなので、
     * 閉じることが許可されていればクリックまたは右クリックで閉じるハンドラをダイアログに設定する。
     */
    public CGFUIHandler createDialogHandler() {
        return new DialogHandler();
    }

    /**
     * Named after the dialog itself ("message"). Both click kinds close only when isCloseEnable()
     * is true.
     */
    public class DialogHandler implements CGFUIHandler {
        public String getName() {
            return getDialogName();
        }

        public void onClick() {
            if (isCloseEnable())
                closeDialog();
        }

        public void onMove() {
        }

        public void onRightClick() {
            if (isCloseEnable())
                closeDialog();
        }

    }

    public class CloseHandler implements CGFUIHandler {
        /**
         * Evaluates to "message.close", the same part name that setup enables or disables.
         */
        public static final String HANDLER_NAME = DIALOG_NAME + ".close";

        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * Unlike DialogHandler, this does not check isCloseEnable() itself; it relies on setup
         * having set the close part's enabled state from that value.
         */
        public void onClick() {
            closeDialog();
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }
}
