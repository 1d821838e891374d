/*
 * Lets the player choose which of three route kinds to show, then displays them on the board. The
 * three flags live in the TRJRouteMode stored under "routeMode" in the game data's mode list.
 * setup paints each checkbox from its flag, and each check handler flips one flag, calls setup and
 * repaints the dialog. The execute button closes the dialog and registers this action as the
 * mode's return target. It then draws the routes, repaints the board and switches to route mode.
 */
package telroro.trj.action;

import java.util.HashMap;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJMain;
import telroro.trj.mode.TRJRouteMode;

public class TRJRouteDialogAction extends CGFDialogAction {

    public static final String DIALOG_NAME = "route";

    /**
     * Checkbox images for the on and off states, chosen in setup from each flag.
     */
    private static final String CHECK_ON_IMAGE_PATH    = "resource/checkon.png";
    private static final String CHECK_OFF_IMAGE_PATH   = "resource/checkoff.png";

    public TRJRouteDialogAction(TRJMain main) {

        setMain(main);
    }

    @Override
    public void commit() {

    }



    @Override
    public Map createHandlerMap() {
        Map map = new HashMap();

        // 実行ボタン
        CGFUIHandler handler = new ExecuteHandler();
        map.put(handler.getName(), handler);

        // 閉じるボタン
        handler = new CloseHandler();
        map.put(handler.getName(), handler);

        // チェックボタン1
        handler = new Check1Handler();
        map.put(handler.getName(), handler);

        // チェックボタン2
        handler = new Check2Handler();
        map.put(handler.getName(), handler);

        // チェックボタン3
        handler = new Check3Handler();
        map.put(handler.getName(), handler);


        return map;
    }

    @Override
    public String getDialogName() {

        return DIALOG_NAME;
    }


    @Override
    public void setup() {

        //閉じる可能スイッチをONにする
        super.setCloseEnable(true);

        //ルートモードを参照
        TRJRouteMode mode = (TRJRouteMode) getMain().getGameData().getModeList().get("routeMode");

        //自社線ルート のチェックボックス
        CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get("route.check1");
        // The own-line route checkbox shows the checked image only while isMyBizRouteOn is true;
        // the other two checkboxes follow their own flags the same way.
        if (mode.isMyBizRouteOn()) {
            part.setImagePath(CHECK_ON_IMAGE_PATH);
        }
        else {
            part.setImagePath(CHECK_OFF_IMAGE_PATH);
        }

        //他社線ルート のチェックボックス
        part = (CGFUIImage) getDialog().getPartsMap().get("route.check2");
        if (mode.isOtherBizRouteOn()) {
            part.setImagePath(CHECK_ON_IMAGE_PATH);
        }
        else {
            part.setImagePath(CHECK_OFF_IMAGE_PATH);
        }

        //オンボードルート のチェックボックス
        part = (CGFUIImage) getDialog().getPartsMap().get("route.check3");
        if (mode.isOnBoadRouteOn()) {
            part.setImagePath(CHECK_ON_IMAGE_PATH);
        }
        else {
            part.setImagePath(CHECK_OFF_IMAGE_PATH);
        }

    }


    /**
     * ダイアログを閉じる
     * 
     * @see telroro.cgf.CGFDialogAction#closeDialog()
     */
    @Override
    public synchronized void closeDialog() {


        // ダイアログ消して終了
        getMain().getGameData().closeDialog();
    }

    
    
    /**
     * Closes the dialog before drawing, then registers this action as the return target so route
     * mode can reopen it. The routes are drawn and the board repainted before the mode switch.
     */
    public void dispRoute() {

        //ダイアログを消す
        getMain().getGameData().closeDialog();

        //ルートモードを参照
        TRJRouteMode mode = (TRJRouteMode) getMain().getGameData().getModeList().get("routeMode");

        //戻り先を設定
        mode.setReturnDialogAction(this);

        //ルートを表示
        mode.drawRoute();

        //再描画
        getMain().getGameData().repaintBoard();

        //ルートモードに変更
        getMain().getGameData().changeCurrentMode("routeMode");
    }
    


    
    
    /**
     * [実行]ボタンのハンドラ
     *
     */
    public class ExecuteHandler implements CGFUIHandler {

        public static final String HANDLER_NAME  = "route.execute";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {

          //ルート表示を実行
          dispRoute();

        }

        public void onRightClick() {
        }

        public void onMove() {

        }
    };

    
    

    /**
     * [閉じる]ボタンのハンドラ
     *
     */
    public class CloseHandler implements CGFUIHandler {

        public static final String HANDLER_NAME  = "route.close";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {

          // Only removes the dialog; the route flags keep their values for the next time it opens.
          closeDialog();

        }

        public void onRightClick() {
        }

        public void onMove() {

        }
    };

    
    

    
    /**
     * 自社線ルート チェックボックスミニイメ
     *
     */
    public class Check1Handler  implements CGFUIHandler {

        public static final String HANDLER_NAME  = "route.check1";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {

            //ルートモードを参照
            TRJRouteMode mode = (TRJRouteMode) getMain().getGameData().getModeList().get("routeMode");

            // Toggles only this flag; setup then repaints all three checkboxes from the mode's
            // current flags.
            mode.setMyBizRouteOn( !mode.isMyBizRouteOn() );

            //画像切り替え
            setup();

            //再描画
            getDialogMode().repaintDialog();

        }

        public void onMove() {

        }

        public void onRightClick() {

        }

    };

    
    

    /**
     * 他社線ルート チェックボックスミニイメ
     *
     */
    public class Check2Handler  implements CGFUIHandler {

        public static final String HANDLER_NAME  = "route.check2";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {

            //ルートモードを参照
            TRJRouteMode mode = (TRJRouteMode) getMain().getGameData().getModeList().get("routeMode");

            // Toggles the other-line route flag; the flags are only read when the execute button
            // draws the routes.
            mode.setOtherBizRouteOn( !mode.isOtherBizRouteOn() );

            //画像切り替え
            setup();

            //再描画
            getDialogMode().repaintDialog();

        }

        public void onMove() {

        }

        public void onRightClick() {

        }

    };

    
    
    /**
     * オンボードルート チェックボックスミニイメ
     *
     */
    public class Check3Handler  implements CGFUIHandler {

        public static final String HANDLER_NAME  = "route.check3";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {

            //ルートモードを参照
            TRJRouteMode mode = (TRJRouteMode) getMain().getGameData().getModeList().get("routeMode");

            // Toggles the on-board route flag, then setup and the repaint update its checkbox
            // image.
            mode.setOnBoadRouteOn( !mode.isOnBoadRouteOn() );

            //画像切り替え
            setup();

            //再描画
            getDialogMode().repaintDialog();

        }

        public void onMove() {

        }

        public void onRightClick() {

        }

    };


}
