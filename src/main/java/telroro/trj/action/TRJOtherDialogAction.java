/*
 * Runs the miscellaneous settings dialog. A set of named click handlers edits keys in the user
 * setting map, and setup() redraws every check box, value label and arrow button from that map.
 * Each handler changes a value and then calls setup() and repaintDialog(), so the display follows
 * the stored strings. Scroll changes are also pushed to the main frame's mouse listener, and scale
 * changes resize the frame. Settings reach disk only when the user leaves through the return
 * button or a navigation button, and these pass returnDialogName on to the next dialog.
 */
package telroro.trj.action;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFSetting;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJMainFrame;

/**
 * その他設定ダイアログアクション
 *
 */
public class TRJOtherDialogAction extends CGFDialogAction {
    /** ダイアログ名 */
    public static final String DIALOG_NAME = "other";

    /** チェックボックスON画像ファイルパス */
    private static final String CHECK_ON_IMAGE_PATH = "resource/checkon.png";

    /** チェックボックスOFF画像ファイルパス */
    private static final String CHECK_OFF_IMAGE_PATH = "resource/checkoff.png";

    /** 入力項目背景色（有効） */
    private static final Color BG_COLOR_INPUT_ENABLE = new Color(127, 159, 127, 191);

    /** 入力項目背景色（無効） */
    private static final Color BG_COLOR_INPUT_DISABLE = new Color(63, 63, 63, 191);

    /** 復帰先ダイアログ */
    private String returnDialogName = null;

    /**
     * コンストラクタ
     * @param main メイン
     */
    public TRJOtherDialogAction(TRJMain main) {
        // Stores the main object in the base class; getMain() narrows it back to TRJMain, which
        // the parameter type guarantees.
        setMain(main);
    }

    /**
     * メイン取得
     * @return メイン
     *
     * @see telroro.cgf.CGFDialogAction#getMain()
     */
    @Override
    public TRJMain getMain() {
        return (TRJMain) super.getMain();
    }

    /**
     * ハンドラーマップ作成
     * @return ハンドラーマップ
     */
    @Override
    public Map createHandlerMap() {
        // Maps each handler's name to the handler; the sixteen names are all distinct, so no entry
        // replaces another.
        Map map = new HashMap();
        CGFUIHandler handler = new ReturnHandler();
        map.put(handler.getName(), handler);
        handler = new NaviSoundHandler();
        map.put(handler.getName(), handler);
        handler = new NaviNetworkHandler();
        map.put(handler.getName(), handler);
        handler = new NaviThemaHandler();
        map.put(handler.getName(), handler);
        handler = new NaviTrainHandler();
        map.put(handler.getName(), handler);
        handler = new DefaultHandler();
        map.put(handler.getName(), handler);
        handler = new RailDragHandler();
        map.put(handler.getName(), handler);
        handler = new MenuRightOnlyHandler();
        map.put(handler.getName(), handler);
        handler = new ScrollReverseHandler();
        map.put(handler.getName(), handler);
        handler = new ScrollRateHandler();
        map.put(handler.getName(), handler);
        handler = new UpHandler();
        map.put(handler.getName(), handler);
        handler = new DownHandler();
        map.put(handler.getName(), handler);
        handler = new AutoScaleHandler();
        map.put(handler.getName(), handler);
        handler = new ScaleHandler();
        map.put(handler.getName(), handler);
        handler = new ScaleLargeHandler();
        map.put(handler.getName(), handler);
        handler = new ScaleLittleHandler();
        map.put(handler.getName(), handler);
        return map;
    }

    /**
     * セットアップ処理
     *
     * @see telroro.cgf.CGFDialogAction#setup()
     */
    @Override
    public void setup() {
        // Rebuilds every part from the current setting strings, so it must run after any change to
        // the map and before the repaint. Each part is cast to CGFUIImage, so the dialog must
        // define a part of that type under each handler name used here.
        CGFSetting userSetting = getMain().getUserSetting();
        CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(RailDragHandler.HANDLER_NAME);
        // A toggle shows as on only for the exact string "1"; a missing or other value shows the
        // off image.
        if ("1".equals(userSetting.getStringValue("raildrag"))) {
            part.setImagePath(CHECK_ON_IMAGE_PATH);
        } else {
            part.setImagePath(CHECK_OFF_IMAGE_PATH);
        }
        part = (CGFUIImage) getDialog().getPartsMap().get(MenuRightOnlyHandler.HANDLER_NAME);
        if ("1".equals(userSetting.getStringValue("menurightonly"))) {
            part.setImagePath(CHECK_ON_IMAGE_PATH);
        } else {
            part.setImagePath(CHECK_OFF_IMAGE_PATH);
        }
        part = (CGFUIImage) getDialog().getPartsMap().get(ScrollReverseHandler.HANDLER_NAME);
        if ("1".equals(userSetting.getStringValue("scrollreverse"))) {
            part.setImagePath(CHECK_ON_IMAGE_PATH);
        } else {
            part.setImagePath(CHECK_OFF_IMAGE_PATH);
        }
        part = (CGFUIImage) getDialog().getPartsMap().get(ScrollRateHandler.HANDLER_NAME);
        // The label shows the stored string as it is, while the arrow states below use its integer
        // form.
        part.setLabel(getMain().getUserSetting().getStringValue("scrollrate"));
        int rate = getMain().getUserSetting().getIntegerValue("scrollrate");
        // Up stays enabled below 100 and Down above 10, the same bounds changeScrollRate clamps
        // to; at 100 only Down is active, and at 10 only Up.
        part = (CGFUIImage) getDialog().getPartsMap().get(UpHandler.HANDLER_NAME);
        part.setEnable(rate < 100);
        part = (CGFUIImage) getDialog().getPartsMap().get(DownHandler.HANDLER_NAME);
        part.setEnable(10 < rate);
        part = (CGFUIImage) getDialog().getPartsMap().get(AutoScaleHandler.HANDLER_NAME);
        if (isAutoScale()) {
            part.setImagePath(CHECK_ON_IMAGE_PATH);
        } else {
            part.setImagePath(CHECK_OFF_IMAGE_PATH);
        }
        // A stored initial scale of 0 is shown as 100, and that 100 also drives the arrow bounds
        // below.
        int scale = getMain().getUserSetting().getIntegerValue("initialscale");
        if (scale == 0) {
            scale = 100;
        }
        part = (CGFUIImage) getDialog().getPartsMap().get(ScaleHandler.HANDLER_NAME);
        part.setLabel(String.valueOf(scale));
        // While auto scale is on, the value part is greyed and both scale arrows are disabled,
        // whatever the value.
        if (isAutoScale()) {
            part.setBgColor(BG_COLOR_INPUT_DISABLE);
        } else {
            part.setBgColor(BG_COLOR_INPUT_ENABLE);
        }
        part = (CGFUIImage) getDialog().getPartsMap().get(ScaleLargeHandler.HANDLER_NAME);
        if (isAutoScale()) {
            part.setEnable(false);
        } else {
            // Outside auto scale the arrows follow the 10 to 200 range of changeScale; for
            // example, 200 disables the larger arrow and 10 disables the smaller one.
            part.setEnable(scale < 200);
        }
        part = (CGFUIImage) getDialog().getPartsMap().get(ScaleLittleHandler.HANDLER_NAME);
        if (isAutoScale()) {
            part.setEnable(false);
        } else {
            part.setEnable(10 < scale);
        }
    }

    /**
     * 自動スケールか
     */
    private boolean isAutoScale() {
        // Anything other than the exact string "0", including a missing value, counts as auto
        // scale.
        CGFSetting userSetting = getMain().getUserSetting();
        return !"0".equals(userSetting.getStringValue("autoscale"));
    }

    /**
     * コミット処理
     *
     * @see CGFDialogAction#commit()
     */
    @Override
    public void commit() { }

    /**
     * ダイアログ名取得
     * @return ダイアログ名
     */
    @Override
    public String getDialogName() {
        return DIALOG_NAME;
    }

    /**
     * 復帰先ダイアログ設定
     * @param returnDialogName 復帰先ダイアログ
     */
    public void setReturnDialogName(String returnDialogName) {
        this.returnDialogName = returnDialogName;
    }

    /**
     * 復帰先ダイアログ取得
     * @return 復帰先ダイアログ
     */
    public String getReturnDialogName() {
        return returnDialogName;
    }

    /**
     * スクロール速度を変更します。
     * @param changeValue 変更値
     */
    public void changeScrollRate(int changeValue) {
        // Adds the step to the stored rate and clamps the sum to 10..100; for example, 95 + 10 =
        // 105 becomes 100, and 15 - 10 = 5 becomes 10.
        int newValue = getMain().getUserSetting().getIntegerValue("scrollrate") + changeValue;
        if (newValue > 100) {
            newValue = 100;
        }
        else if (newValue < 10) {
            newValue = 10;
        }
        // Stores the result as a string, then passes the main object's getScrollRate() to the
        // mouse listener so scrolling changes at once. The caller must still run setup() to
        // refresh the label.
        getMain().getUserSetting().getValueMap().put("scrollrate", String.valueOf(newValue));
        getMain().getMainFrame().getMouseListener().setScrollRate(getMain().getScrollRate());
    }

    /**
     * 初期スケールを変更します。
     * @param changeValue 変更値
     */
    public void changeScale(int changeValue) {
        // Turns the game data's initial scale into a percentage (initial scale times 100 times the
        // base scale), adds the step, and clamps the result to 10..200.
        int newValue = (int) (getMain().getGameData().getInitialScale() * 100 * TRJGameData.getBaseScale()) + changeValue;
        if (newValue > 200) {
            newValue = 200;
        }
        else if (newValue < 10) {
            newValue = 10;
        }
        // Rounds to the nearest multiple of ten by integer division: 124 becomes 120 and 125
        // becomes 130. Clamping runs first, so the result stays within 10..200.
        newValue = (newValue + 5) / 10 * 10;
        getMain().getUserSetting().getValueMap().put("initialscale", String.valueOf(newValue));
        // Once the new value is stored, the game data's initial scale is applied as its current
        // scale.
        getMain().getGameData().setScale(getMain().getGameData().getInitialScale());
        // When there is no phase manager, the opening screen is redrawn both before and after the
        // frame is fitted to its new size.
        if (getMain().getGameData().getPhaseManager() == null) {
            ((TRJMainFrame) getMain().getMainFrame()).dispOpening();
        }
        getMain().getMainFrame().autoFitSize();
        if (getMain().getGameData().getPhaseManager() == null) {
            ((TRJMainFrame) getMain().getMainFrame()).dispOpening();
        }
        // Unlike changeScrollRate, this method refreshes and repaints the dialog itself.
        setup();
        getDialogMode().repaintDialog();
    }

    /**
     * 戻る
     */
    public class ReturnHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".return";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            // Saving comes first. If it fails, the error is shown and the method returns, so the
            // dialog stays open and the mode does not change.
            try {
                getMain().getUserSetting().save();
            } catch (Exception e) {
                e.printStackTrace();
                getMain().showMsgDialog("エラーが発生しました（" + e + ")");
                return;
            }
            getDialogMode().closeDialog();
            // Switches to the dialog mode and takes its CGFDialogMode instance, which is used to
            // look up and show the return dialog.
            getMain().getGameData().changeCurrentMode("DialogMode");
            CGFDialogMode mode = ((CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode"));
            // Without a return dialog the game falls back to its default mode; otherwise the named
            // dialog is looked up in the dialog mode and shown.
            if (getReturnDialogName() == null) {
                getMain().getGameData().changeDefaultMode();
            }
            else {
                CGFDialogAction action = mode.getAction(getReturnDialogName());
                mode.dispDialog(action);
            }
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * 詳細音設定
     */
    public class NaviSoundHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".navisound";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            try {
                // Saves the user settings before switching to the sound dialog; if saving fails,
                // the error is reported and the switch is cancelled.
                getMain().getUserSetting().save();
            } catch (Exception e) {
                e.printStackTrace();
                getMain().showMsgDialog("エラーが発生しました（" + e + ")");
                return;
            }
            // Passes on this dialog's own return target, not this dialog's name, before showing
            // the sound dialog.
            TRJSoundDialogAction action = (TRJSoundDialogAction) getDialogMode().getAction("sound");
            action.setReturnDialogName(getReturnDialogName());
            getDialogMode().dispDialog(action);
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * 詳細列車画像設定
     */
    public class NaviTrainHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".navitrain";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            try {
                // The user settings are saved before the train image dialog opens. If saving fails,
                // the error is shown and this dialog stays open.
                getMain().getUserSetting().save();
            } catch (Exception e) {
                e.printStackTrace();
                getMain().showMsgDialog("エラーが発生しました（" + e + ")");
                return;
            }
            // As with the other navigation buttons, the original return target is forwarded
            // instead of this dialog's name.
            TRJTrainImageDialogAction action = (TRJTrainImageDialogAction) getDialogMode().getAction("trainimage");
            action.setReturnDialogName(getReturnDialogName());
            getDialogMode().dispDialog(action);
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * 詳細通信設定
     */
    public class NaviNetworkHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".navinetwork";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            try {
                // The user settings are saved before the network dialog opens. If saving fails, the
                // error is shown and this dialog stays open.
                getMain().getUserSetting().save();
            } catch (Exception e) {
                e.printStackTrace();
                getMain().showMsgDialog("エラーが発生しました（" + e + ")");
                return;
            }
            // The original return target is forwarded here too, so every navigation button hands
            // on the same value.
            TRJNetworkDialogAction action = (TRJNetworkDialogAction) getDialogMode().getAction("network");
            action.setReturnDialogName(getReturnDialogName());
            getDialogMode().dispDialog(action);
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * 詳細テーマ設定
     */
    public class NaviThemaHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".navithema";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            try {
                // Saves the user settings before switching to the theme dialog; if saving fails,
                // the error is reported and the switch is cancelled.
                getMain().getUserSetting().save();
            } catch (Exception e) {
                e.printStackTrace();
                getMain().showMsgDialog("エラーが発生しました（" + e + ")");
                return;
            }
            TRJThemaDialogAction action = (TRJThemaDialogAction) getDialogMode().getAction("thema");
            action.setReturnDialogName(getReturnDialogName());
            getDialogMode().dispDialog(action);
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * 初期設定復元
     */
    public class DefaultHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".default";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            // Only an explicit OK continues; Cancel or closing the confirmation returns with
            // nothing changed.
            int rtn = JOptionPane.showConfirmDialog(null, "現在の設定を破棄して、初期値に戻します。" + CGFUtil.BR + "よろしいですか？", "確認", JOptionPane.OK_CANCEL_OPTION);
            if (rtn != JOptionPane.OK_OPTION) {
                return;
            }
            try {
                // Reads a fresh setting from the user setting's default file and copies only four
                // keys: the three toggles and the scroll rate. Auto scale and the initial scale
                // keep their current values.
                CGFSetting defaultSetting = new CGFSetting(null, getMain().getUserSetting().getDefaultFilePath());
                getMain().getUserSetting().getValueMap().put("raildrag", defaultSetting.getStringValue("raildrag"));
                getMain().getUserSetting().getValueMap().put("menurightonly", defaultSetting.getStringValue("menurightonly"));
                getMain().getUserSetting().getValueMap().put("scrollreverse", defaultSetting.getStringValue("scrollreverse"));
                getMain().getUserSetting().getValueMap().put("scrollrate", defaultSetting.getStringValue("scrollrate"));
                // The mouse listener takes the restored direction and rate at once. Nothing is
                // saved here; the values are written when the user leaves through a button that
                // saves.
                getMain().getMainFrame().getMouseListener().setReverse(getMain().isScrollReverse());
                getMain().getMainFrame().getMouseListener().setScrollRate(getMain().getScrollRate());
                setup();
                getDialogMode().repaintDialog();
            } catch (Exception e) {
                // If loading or copying fails, any keys already copied keep their new values, and
                // only the error message is shown.
                e.printStackTrace();
                getMain().showMsgDialog("エラーが発生しました（" + e + ")");
            }
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * レールドラッグ設定
     */
    public class RailDragHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".raildrag";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            // Switches between "1" and "0"; any value other than "1", including a missing one,
            // becomes "1". Only the in-memory map changes until a later save.
            CGFSetting userSetting = getMain().getUserSetting();
            if ("1".equals(userSetting.getStringValue("raildrag"))) {
                userSetting.getValueMap().put("raildrag", "0");
            } else {
                userSetting.getValueMap().put("raildrag", "1");
            }
            setup();
            getDialogMode().repaintDialog();
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * メニューを右クリックのみとする設定
     */
    public class MenuRightOnlyHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".menurightonly";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            CGFSetting userSetting = getMain().getUserSetting();
            // Uses the same toggle rule as the rail drag setting: "1" becomes "0", and any other
            // value becomes "1".
            if ("1".equals(userSetting.getStringValue("menurightonly"))) {
                userSetting.getValueMap().put("menurightonly", "0");
            } else {
                userSetting.getValueMap().put("menurightonly", "1");
            }
            setup();
            getDialogMode().repaintDialog();
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * スクロールの上下を入れ替えるようにする
     */
    public class ScrollReverseHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".scrollreverse";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            CGFSetting userSetting = getMain().getUserSetting();
            if ("1".equals(userSetting.getStringValue("scrollreverse"))) {
                userSetting.getValueMap().put("scrollreverse", "0");
            } else {
                userSetting.getValueMap().put("scrollreverse", "1");
            }
            // Unlike the other two toggles, this one also pushes the new direction to the live
            // mouse listener immediately.
            getMain().getMainFrame().getMouseListener().setReverse(getMain().isScrollReverse());
            setup();
            getDialogMode().repaintDialog();
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * スクロール速度
     */
    public class ScrollRateHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".scrollrate";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            // A left click raises the rate by 10 and a right click lowers it by 10; both steps are
            // clamped by changeScrollRate.
            changeScrollRate(10);
            setup();
            getDialogMode().repaintDialog();
        }

        /**
         * 右クリック時の処理を行います。
         */
        public void onRightClick() {
            changeScrollRate(-10);
            setup();
            getDialogMode().repaintDialog();
        }

        public void onMove() { }
    }

    /**
     * スクロール速度を上げる
     */
    public class UpHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".up";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            // Takes the same step as a left click on the rate value.
            changeScrollRate(10);
            setup();
            getDialogMode().repaintDialog();
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * スクロール速度を下げる
     */
    public class DownHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".down";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            // Takes the same step as a right click on the rate value.
            changeScrollRate(-10);
            setup();
            getDialogMode().repaintDialog();
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * 初期スケールの自動適用を切り替える
     */
    public class AutoScaleHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".autoscale";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            CGFSetting userSetting = getMain().getUserSetting();
            // Turning auto scale on sets the scale from TRJGameData.calInitialScale(); turning it
            // off restores the game data's initial scale. A missing value counts as on, so the
            // first click switches it off, matching isAutoScale().
            if ("0".equals(userSetting.getStringValue("autoscale"))) {
                userSetting.getValueMap().put("autoscale", "1");
                getMain().getGameData().setScale(TRJGameData.calInitialScale());
            }
            else {
                userSetting.getValueMap().put("autoscale", "0");
                getMain().getGameData().setScale(getMain().getGameData().getInitialScale());
            }
            // Follows the same redraw and resize order as changeScale, so the frame shows the new
            // scale.
            if (getMain().getGameData().getPhaseManager() == null) {
                ((TRJMainFrame) getMain().getMainFrame()).dispOpening();
            }
            getMain().getMainFrame().autoFitSize();
            if (getMain().getGameData().getPhaseManager() == null) {
                ((TRJMainFrame) getMain().getMainFrame()).dispOpening();
            }
            setup();
            getDialogMode().repaintDialog();
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * 初期スケール
     */
    public class ScaleHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".scale";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            // Clicks are ignored while auto scale is on, matching the greyed look that setup()
            // gives this part.
            if (isAutoScale()) {
                return;
            }
            // A left click adds 10 before clamping and rounding; for example, 95 + 10 = 105, which
            // rounds to 110.
            changeScale(10);
            setup();
            getDialogMode().repaintDialog();
        }

        /**
         * 右クリック時の処理を行います。
         */
        public void onRightClick() {
            if (isAutoScale()) {
                return;
            }
            // A right click subtracts 10; for example, 10 - 10 = 0, which clamps back to 10.
            changeScale(-10);
            setup();
            getDialogMode().repaintDialog();
        }

        public void onMove() { }
    }

    /**
     * 初期スケールを小さくする
     */
    public class ScaleLittleHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".scalelittle";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            // Steps the initial scale down by 10 through the same clamping and rounding as the
            // value part; for example, 20 - 10 = 10 disables this arrow in setup().
            changeScale(-10);
            setup();
            getDialogMode().repaintDialog();
        }

        public void onMove() { }

        public void onRightClick() { }
    }

    /**
     * 初期スケールを大きくする
     */
    public class ScaleLargeHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = DIALOG_NAME + ".scalelarge";

        /**
         * ハンドラ名を取得します。
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時の処理を行います。
         */
        public void onClick() {
            // Steps the initial scale up by 10; for example, 195 + 10 = 205, which clamps to 200
            // and disables this arrow in setup().
            changeScale(10);
            setup();
            getDialogMode().repaintDialog();
        }

        public void onMove() { }

        public void onRightClick() { }
    }
}
