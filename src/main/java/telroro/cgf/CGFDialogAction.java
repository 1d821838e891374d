/*
 * Abstract base for dialog behaviour. Subclasses supply setup, commit, the dialog name and the
 * handler map. The base reads the dialog and menu currently shown by the "dialogLayer" layer and
 * the "DialogMode" mode from the game data. Its handler closes the dialog on right click only when
 * closeEnable is set. main is not set by the constructor, so setMain must be called before any
 * getter or closeDialog.
 */
package telroro.cgf;

import java.util.Map;

import telroro.cgf.layer.CGFDialogLayer;

public abstract class CGFDialogAction {

    /**
     * Starts false, so right click is ignored until a subclass enables it.
     */
    private boolean closeEnable = false;

    private CGFMain main;

    public CGFDialogAction() {
        super();
    }

    /**
     * 対話を表示する前処理
     */
    public abstract void setup();

    /**
     * 対話を確定する処理
     */
    public abstract void commit();

    /**
     * 対話時ハンドラの名前
     * 
     * @return
     */
    public abstract String getDialogName();

    /**
     * ダイアログ用ハンドラのMapを生成して戻す
     * 
     * @return ダイアログ用ハンドラのMap
     */
    public abstract Map createHandlerMap();

    public CGFMain getMain() {
        return main;
    }

    public void setMain(CGFMain main) {
        this.main = main;
    }

    public CGFDialog getDialog() {
        // Casts the layer registered as "dialogLayer" to CGFDialogLayer; any other layer type
        // there throws ClassCastException.
        return ((CGFDialogLayer) this.getMain().getGameData().getLayer("dialogLayer")).getCurrentDispDialog();
    }

    public CGFMenuSet getMenu() {
        return ((CGFDialogLayer) this.getMain().getGameData().getLayer("dialogLayer")).getCurrentDispMenu();
    }

    public CGFDialogMode getDialogMode() {
        return (CGFDialogMode) this.getMain().getGameData().getModeList().get("DialogMode");
    }

    /**
     * 右クリックでクローズできるかどうかを設定する
     * 
     * @param closeEnable
     *            右クリックでクローズできるかどうか
     */
    public void setCloseEnable(boolean closeEnable) {
        this.closeEnable = closeEnable;

    }

    /**
     * 右クリックでクローズできるかどうかを取得する
     * 
     * @return
     */
    public boolean isCloseEnable() {
        return closeEnable;
    }

    /**
     * ダイアログを閉じる
     */
    public synchronized void closeDialog() {
        // Runs while holding this action's lock and leaves the closing itself to the game data.
        this.getMain().getGameData().closeDialog();
    }

    /**
     * Dialog用ハンドラを作成する
     * 
     * @return Dialog用ハンドラ
     */
    public CGFUIHandler createDialogHandler() {
        return new DialogHandler();
    }

    /**
     * ダイアログ用ハンドラクラス
     *
     */
    public class DialogHandler implements CGFUIHandler {

        public String getName() {
            // Reads the name on each call, so the handler follows whatever getDialogName returns
            // at that moment.
            return CGFDialogAction.this.getDialogName();
        }

        /**
         * Left clicks and moves are deliberately ignored by the base handler.
         */
        public void onClick() {
        }

        public void onRightClick() {
            if (CGFDialogAction.this.isCloseEnable()) {
                CGFDialogAction.this.closeDialog();
            }
        }

        public void onMove() {
        }

    }

}
