/*
 * Builds and drives the first in-game menu. createHandlerMap registers one click handler per menu
 * part, keyed by names such as menu1.save; setup reads the parts under the same keys. setup
 * enables or disables parts from the net mode, whether a game is in operation, the phase number
 * and, in net play, whether this client is the admin user. Each handler's onClick saves or loads
 * game data, ends or cancels the phase, toggles board displays, or opens another dialog or menu
 * through the current CGFDialogMode. Many handlers finish with exitMenu, which closes the
 * dialog-mode menu and returns to the default mode.
 */
package telroro.trj.action;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFTurnManager;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJCampaignData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.layer.TRJCityNameLayer;
import telroro.trj.layer.TRJPlayerInfoLayer;
import telroro.trj.net.msg.TRJReqStop;
import telroro.trj.phase.TRJPhaseManager;

/**
 * メニュー1（セーブ、ロード、フェイズ終了、表示切替など）を担当する。
 */
public class TRJMenu1Action extends CGFDialogAction {

    /**
     * Dialog name returned by getDialogName. Every handler name here is this value plus a dot and
     * a suffix, matching the part keys looked up in getMenu().getPartsMap().
     */
    public static final String MENU_NAME = "menu1";

    /**
     * Stores the main object through the base class, and getMain casts it back to TRJMain. The
     * argument therefore fixes the type every handler relies on.
     */
    public TRJMenu1Action(TRJMain main) {
        setMain(main);
    }

    public TRJMain getMain() {
        // Narrows the stored main to TRJMain so handlers can reach game data, file choosers and
        // the net client directly.
        return (TRJMain) super.getMain();
    }

    public String getDialogName() {
        return MENU_NAME;
    }

    /**
     * Returns a raw map from handler name to handler. Each put uses the handler's own getName, so
     * a part is wired only if its key equals that name, and a repeated name would replace the
     * earlier entry.
     */
    public Map createHandlerMap() {
        Map map = new HashMap();
        CGFUIHandler handler;

        // セーブ
        handler = new SaveHandler();
        map.put(handler.getName(), handler);

        // ロード
        handler = new LoadHandler();
        map.put(handler.getName(), handler);

        //キャンセル
        handler = new CancelHandler();
        map.put(handler.getName(), handler);

        // フェイズ終了
        handler = new FinishPhaseHandler();
        map.put(handler.getName(), handler);

        // 閉じる
        handler = new ExitHandler();
        map.put(handler.getName(), handler );

        // 列車改良
        handler = new UpgradeHandler();
        map.put(handler.getName(), handler );

        // 借金返済
        handler = new PayLoanHandler();
        map.put(handler.getName(), handler );

        // メニュー２（インフォメーション）
        handler = new InfoHandler();
        map.put(handler.getName(), handler);

        // 都市名表示
        handler = new CityNameHandler();
        map.put(handler.getName(), handler);

        // ファイル画像出力
        handler = new ImageHandler();
        map.put(handler.getName(), handler);

        // よみ表示
        handler = new KanaHandler();
        map.put(handler.getName(), handler);

        // サウンド
        handler = new SoundHandler();
        map.put(handler.getName(), handler);
        
        // 路線
        handler = new RouteHandler();
        map.put(handler.getName(), handler);

        // トップメニューに戻る
        handler = new TopHandler();
        map.put(handler.getName(), handler);

        // 他のゲームを選択
        handler = new StopHandler();
        map.put(handler.getName(), handler);

        // メッセージログ
        handler = new MsgLogHandler();
        map.put(handler.getName(), handler);

        // スケール（ズーム、グリッド、ヘックス）
        handler = new ScaleHandler();
        map.put(handler.getName(), handler);

        return map;
    }

    public void setup() {
        // Net mode is read once here. Values 0 and 1 allow saving and loading, and any other value
        // disables both; mode 2 is also tested below for the stop part.
        int netMode = getMain().getGameData().getNetMode();
        CGFUIImage savePart = (CGFUIImage)getMenu().getPartsMap().get("menu1.save");
        CGFUIImage loadPart = (CGFUIImage)getMenu().getPartsMap().get("menu1.load");
        CGFUIImage upgradePart = (CGFUIImage)getMenu().getPartsMap().get("menu1.upgrade");
        CGFUIImage payLoanPart = (CGFUIImage)getMenu().getPartsMap().get("menu1.payloan");
        CGFUIImage finishPart = (CGFUIImage)getMenu().getPartsMap().get("menu1.finishphase");
        CGFUIImage cancelPart = (CGFUIImage)getMenu().getPartsMap().get("menu1.cancel");
        // Each lookup is cast and used without a null check, so every one of these keys must exist
        // in the menu's parts map for setup to complete.
        CGFUIImage stopPart = (CGFUIImage)getMenu().getPartsMap().get("menu1.stop");

        // ネットモードが0、1以外の場合はセーブロードは不可
        if ((netMode == 1) || (netMode == 0)) {
            savePart.setEnable(true);
            loadPart.setEnable(true);
        }
        else {
            savePart.setEnable(false);
            loadPart.setEnable(false);
        }

        // フェイズの初期化がまだ終わっていない場合を用意
        if (getMain().getGameData().inOperation()) {
            // Only phases 1 and 4 allow finishing from the menu, the same test FinishPhaseHandler
            // makes before calling finish. For example, phase 2 disables the part.
            int phaseNo = getMain().getGameData().getPhaseManager().getPhaseNo();
            if (phaseNo == 1 || phaseNo == 4) {
                finishPart.setEnable(true);
            }
            else {
                finishPart.setEnable(false);
            }

            // Upgrade and pay-loan are looked up again and set enabled only if already enabled, so
            // in this branch they keep the state they had. Only the not-in-operation branch
            // changes them.
            CGFUIImage part = (CGFUIImage)getMenu().getPartsMap().get("menu1.upgrade");
            if (part.isEnable()) {
                upgradePart.setEnable(true);
            }

            part = (CGFUIImage)getMenu().getPartsMap().get("menu1.payloan");
            if (part.isEnable()) {
                payLoanPart.setEnable(true);
            }

            cancelPart.setEnable(true);

            // Stopping the game is offered only in net mode 2, and only when this client's name
            // equals the admin user name. In every other mode it is disabled.
            if (getMain().getGameData().getNetMode() == 2) {
                // ネット対戦時は管理人のみ選択可
                if (getMain().getNetClient().getClientName().equals(getMain().getAdminUser())) {
                    stopPart.setEnable(true);
                }
                else {
                    stopPart.setEnable(false);
                }
            }
            else {
                stopPart.setEnable(false);
            }


        }
        else {
            // Before the game is in operation, e.g. while phase setup is still running, every
            // phase-dependent part is disabled. Save and load keep the net-mode result from above.
            finishPart.setEnable(false);
            upgradePart.setEnable(false);
            payLoanPart.setEnable(false);
            cancelPart.setEnable(false);
            stopPart.setEnable(false);
        }

    }

    /**
     * Empty: nothing is applied when the menu is committed, because each handler acts directly on
     * click.
     */
    public void commit() {
    }

    /**
     * Shared closing step. It closes the menu held by the DialogMode entry of the mode list, then
     * switches back to the default mode. Handlers that open another dialog call closeMenu
     * themselves instead.
     */
    public void exitMenu() {
        ((CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode")).closeMenu();
        // デフォルトモードに戻す
        getMain().getGameData().changeDefaultMode();
     }

    /**
     * Asks for a target file with the ZIP save chooser and writes the whole game data there.
     */
    public class SaveHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = "menu1.save";
        
        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            JFileChooser fd = getMain().getSaveZipFileChooser();
            // The dialog starts in the directory returned by createSaveDir, the same start used by
            // load and image export.
            fd.setCurrentDirectory(getMain().getGameData().createSaveDir());
            int returnVal = fd.showSaveDialog(null); 

            // ファイル名を取得
            if (returnVal == JFileChooser.APPROVE_OPTION)  {
                File file = fd.getSelectedFile();
                String filePath = file.getAbsolutePath();

                // 拡張子が.tszでない場合は付け加える
                if (!(fd.accept(file))) {
                    // The suffix is added only when the chooser's filter rejects the chosen file,
                    // so /saves/game becomes /saves/game.tsz. A name the filter accepts is kept as
                    // is.
                    filePath =  filePath +".tsz";
                } 

                try {
                    // データを保存
                    getMain().getGameData().saveGameData(filePath);
                }
                catch (Exception ex) {
                    // On failure the error is printed and shown, and the method returns before the
                    // success message.
                    ex.printStackTrace();
                    getMain().showMsgDialog("エラーが発生しました（" + ex + ")");
                    return;
                }

                // 画面にメッセージ
                List stringList = new ArrayList();
                stringList.add("データをセーブしました");
                getMain().getGameData().displayMessageList(stringList, null );

            } 

        }

        /**
         * Right-click and mouse-move events are ignored by every handler here.
         */
        public void onRightClick() {}

        public void onMove() {}
    }
        
    public class LoadHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = "menu1.load";
        
        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {

            // Load uses getSaveFileChooser, not the ZIP chooser used for saving, but applies the
            // same .tsz suffix rule.
            JFileChooser fd = getMain().getSaveFileChooser();
            fd.setCurrentDirectory(getMain().getGameData().createSaveDir());
            int returnVal = fd.showOpenDialog(null); 

            // ファイル名を取得
            if (returnVal == JFileChooser.APPROVE_OPTION)  {
                File file = fd.getSelectedFile();
                String filePath = file.getAbsolutePath();
                if (!(fd.accept(file))) {
                    filePath =  filePath +".tsz";
                } 
                // The file is rebuilt from the possibly suffixed path, so canRead checks the file
                // that will actually be loaded. An unreadable path stops here with a message.
                file = new File(filePath);

                if (!file.canRead()) {
                    getMain().showMsgDialog("ファイルは読み取れません");
                    return;
                }

                // 画面にメッセージ
                List stringList = new ArrayList();
                stringList.add("データをロードしています" );
                getMain().getGameData().displayMessageList(stringList, null, 0, false );

                // setupGameData loads the game from the file. On an exception the load stops after
                // a message and nothing below runs.
                try {
                    // ゲームデータのセットアップ
                    getMain().setupGameData(filePath);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    getMain().showMsgDialog("エラーが発生しました（" + ex + ")");
                    return;
                }

                // 各プレイヤーの接続状態を計算しなおし
                for (int i =0; i < getMain().getGameData().getNinzu() ;i++) {
                    TRJPlayer p = (TRJPlayer)getMain().getGameData().getPlayerList().get(i);
                    p.setConnectionCitySet(getMain().getGameData().getRailManager().getConnectionMGCitySet(p.getNo(), false));
                }

                // 描画の更新
                getMain().getGameData().repaintBoard();

                // 立ち上げ
                CGFTurnManager turnManager = getMain().getGameData().getTurnManager();

                // A fresh list is made here for the turn message shown at the end.
                stringList = new ArrayList();

                // 全員AIの場合は記録を確認しない
                if (getMain().getGameData().isAllAi() == false) {
                    // Record checks run only when not every player is AI. A game number unknown to
                    // the record manager triggers a warning that results won't be recorded and
                    // drops any campaign data, so the campaign check below then finds null.
                    if (getMain().getRecordManager().isGameNumberEnable(getMain().getGameData().getGameNumber()) == false) {
                        // 現在のゲーム番号にレコードマネージャーのinstanceがない場合
                        String msg =
                               "古いバージョンでセーブされたデータか、既に１度完了したデータをロードしました。"  + CGFUtil.BR + 
                               "本ゲームの記録は保存されません。";
                        getMain().showMsgDialog(msg);
                        if (getMain().getGameData().getCmpData() != null) {
                            getMain().getGameData().setCmpData(null);
                        }
                    }
    
                    TRJCampaignData cmpData = getMain().getGameData().getCmpData();
                    if (cmpData != null) {
                        // Campaign data holding a different game number, e.g. 5 while the loaded
                        // game is 6, is dropped after a warning so this load does not feed the
                        // campaign.
                        if (cmpData.getGameNumber() != getMain().getGameData().getGameNumber()) {
                            String msg =
                                "セーブされたデータはキャンペーンシナリオの途中のものですが、"  + CGFUtil.BR + 
                                "最新の保存データではないため、キャンペーンシナリオには反映されません。";
            
                            getMain().showMsgDialog(msg);
                            getMain().getGameData().setCmpData(null);
                        }
                    }
                }

                // 終了したゲーム------------
                if (turnManager.getPhaseManager().getCurrentPhase().getPhaseName().equals("プレイヤーターン終了フェイズ")) {
                    // A save taken in the player-turn end phase is finished at once instead of
                    // restarted, and no turn message is shown.
                    turnManager.getPhaseManager().getCurrentPhase().finish();
                    return;
                }

                stringList.add(turnManager.getTurnPlayer().getName() + "さんの手番です");
                getMain().getGameData().displayMessageList(stringList, null );                	
                // Otherwise the turn player's message is shown and the current phase restarts from
                // the loaded state.
                getMain().getGameData().getPhaseManager().getCurrentPhase().restart();
            } 

        }

        public void onRightClick() {}

        public void onMove() {}
    }

    public class FinishPhaseHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = "menu1.finishphase";
        
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * Closes the menu and commits the current phase's default mode, then switches to
         * DisplayMode. The phase itself finishes only in phases 1 or 4, matching the enable test
         * in setup; in other phases only the commit and the mode change happen.
         */
        public void onClick() {
            // メニューを閉じる
            ((CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode")).closeMenu();

            // デフォルトモードをコミットして、表示モードに変更
            getMain().getGameData().getPhaseManager().getCurrentPhase().getDefaultMode().commit();
            getMain().getGameData().changeCurrentMode("DisplayMode");
            
            // フェイズ終了
            if (getMain().getGameData().getPhaseManager().getPhaseNo() == 1 || getMain().getGameData().getPhaseManager().getPhaseNo() == 4) {
                getMain().getGameData().getPhaseManager().getCurrentPhase().finish();
            }
        }

        public void onRightClick() {}

        public void onMove() {}

    }

    public class CancelHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = "menu1.cancel";
        
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * Closes the menu and cancels the default mode of the current phase. It then calls
         * exitMenu, which closes the menu again and returns to the default mode.
         */
        public void onClick() {

            // メニューを閉じる
            ((CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode")).closeMenu();
            // フェイズのモードによってキャンセル
            getMain().getGameData().getPhaseManager().getCurrentPhase().getDefaultMode().cancel();

            // メニューを閉じる。
            exitMenu();
        }



        public void onRightClick() {}

        public void onMove() {}
    }

    public class ExitHandler implements CGFUIHandler {

        public static final String HANDLER_NAME = "menu1.exit";
        
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * Leaves the menu without touching phase state.
         */
        public void onClick() {
            exitMenu();
        }


        public void onRightClick() {}

        public void onMove() {}
    }

    public class UpgradeHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.upgrade";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            // The current mode is cast to CGFDialogMode, so this handler, like the others that do
            // so, expects the dialog mode to be current. The menu is closed before the
            // train-upgrade dialog is shown.
            CGFDialogMode dm = (CGFDialogMode)getMain().getGameData().getCurrentMode();
            dm.closeMenu();

            CGFDialogAction action = dm.getAction("trainupgrade");
            dm.dispDialog(action);

        }
 
        public void onRightClick() {}

        public void onMove() {}
    }

    public class PayLoanHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.payloan";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            // Loan repayment is applied to the player whose turn it is, as returned by the turn
            // manager.
            TRJPlayer player = (TRJPlayer)getMain().getGameData().getTurnManager().getTurnPlayer();

            // 返済処理
            player.payLoan();

            // 再表示
            TRJPlayerInfoLayer layer =  (TRJPlayerInfoLayer)getMain().getGameData().getLayer("PlayerInfoLayer");
            // drawBoard returns the rectangles it redrew, and only those are repainted instead of
            // the whole board.
            List rectList = layer.drawBoard();

            getMain().getGameData().repaintRectangleList(rectList);

            exitMenu();
            
        }


        public void onMove() {}

        public void onRightClick() {}
    }

    public class InfoHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.info";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {

            // Switches to the menu2 action with dispMenu without calling closeMenu first, unlike
            // the handlers that open dialogs.
            CGFDialogMode dm = (CGFDialogMode)getMain().getGameData().getCurrentMode();
            dm.dispMenu(dm.getAction("menu2")) ;
         
        }

        public void onRightClick() {}

        public void onMove() {}
    }

    public class CityNameHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.cityname";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            TRJCityNameLayer cityNameLayer = (TRJCityNameLayer)getMain().getGameData().getLayer("cityName");
            // Toggles the city-name layer's display flag from its current value.
            boolean b = cityNameLayer.isDisp();
            cityNameLayer.setDisp(!b);

            CGFUIImage parts = (CGFUIImage)getMenu().getPartsMap().get(getName()) ;
            // The check-mark label is chosen from isVisible after the toggle, rather than from the
            // flag just set.
            if (cityNameLayer.isVisible()) {
                parts.setLabel("✓ 都市名");
            }
            else {
                parts.setLabel("  都市名");
            }

            // Layers are updated before the board is repainted, so the repaint shows the new
            // state.
            getMain().getGameData().getCurrentMode().updateLayers();
            getMain().getGameData().repaintBoard();

            exitMenu();
        }

        public void onMove() {}

        public void onRightClick() {}
    }

    public class ScaleHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.scale";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            CGFDialogMode dm = (CGFDialogMode)getMain().getGameData().getCurrentMode();
            // Opens menu3 in place of this menu, in the same way the info handler opens menu2.
            dm.dispMenu(dm.getAction("menu3")) ;
        }

        public void onRightClick() {}

        public void onMove() {}
    }

    public class ImageHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.image";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {

            JFileChooser fc = getMain().getImageFileChooser();
            fc.setCurrentDirectory(getMain().getGameData().createSaveDir());

            int returnVal = fc.showSaveDialog(null);
            if (returnVal == JFileChooser.APPROVE_OPTION)  {
                File file = fc.getSelectedFile();
                String filePath = file.getAbsolutePath();
                if (!(fc.accept(file))) {
                    // .png is appended when the image chooser's filter rejects the name, so map
                    // becomes map.png. exitMenu runs only after an approved save, so cancelling
                    // the chooser leaves the menu open.
                    filePath =  filePath +".png";
                } 

                getMain().getGameData().saveImage(filePath);

                exitMenu();
            }
        }

        public void onRightClick() {}

        public void onMove() {}
    }

    public class KanaHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.kana";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            // The reading display flag is kept in game data. The label is set from the new value,
            // e.g. turning the flag on gives the checked label.
            boolean b = getMain().getGameData().isKanaDisp();
            b = !b;
            getMain().getGameData().setKanaDisp(b);

            CGFUIImage parts = (CGFUIImage)getMenu().getPartsMap().get(getName()) ;
            if (b) {
                parts.setLabel("✓よみ表示");
            }
            else {
                parts.setLabel(" よみ表示");
            }

            TRJCityNameLayer layer = (TRJCityNameLayer)getMain().getGameData().getLayer("cityName");
            // The city-name layer is cleared before updateLayers and the repaint, so its names are
            // drawn again under the new setting.
            layer.clearAll();
            getMain().getGameData().getCurrentMode().updateLayers();
            getMain().getGameData().repaintBoard();
            exitMenu();

        }

        public void onMove() {}

        public void onRightClick() {}
    }

    public class SoundHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.sound";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            CGFDialogMode dm = (CGFDialogMode)getMain().getGameData().getCurrentMode();
            dm.closeMenu();
            // The sound action is cast to TRJSoundDialogAction and its return dialog name is set
            // to null before display, so the sound key must map to that type.
            CGFDialogAction action = dm.getAction("sound");
            ((TRJSoundDialogAction)action).setReturnDialogName(null);
            dm.dispDialog(action) ;
         
        }

        public void onRightClick() {}

        public void onMove() {}
    }

    public class RouteHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.route";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            CGFDialogMode dm = (CGFDialogMode)getMain().getGameData().getCurrentMode();
            dm.closeMenu();

            TRJRouteDialogAction action = (TRJRouteDialogAction)dm.getAction("route");
            // The mode changes to routeMode before dispRoute is called, so the route display runs
            // in that mode.
            getMain().getGameData().changeCurrentMode("routeMode");

            action.dispRoute();
         
        }

        public void onRightClick() {}

        public void onMove() {}
    }

    public class TopHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.top";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {

            //確認メッセージ
            int rtn = JOptionPane.showConfirmDialog(null, "ゲームを中断して、トップメニューに戻ります。" + CGFUtil.BR +  "よろしいですか？", "確認", JOptionPane.OK_CANCEL_OPTION);
            // Any answer but OK, including closing the confirm box, cancels.
            if (rtn != JOptionPane.OK_OPTION) {
                return;
            }

            // キャンペーンシナリオの時
            TRJCampaignData cmpData = getMain().getGameData().getCmpData();
            // For a campaign game, the current state is saved to the campaign's own file path. A
            // save error is reported, but the return still proceeds.
            if (cmpData != null) {
                try {
                    getMain().getGameData().saveGameData(cmpData.createGameDataFilePath());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    getMain().showMsgDialog("エラーが発生しました（" + ex + ")");
                }
            }

            ((TRJPhaseManager)getMain().getGameData().getPhaseManager()).waitAllStop();

            // waitAllStop on the phase manager runs before getSetup().start() is called.
            getMain().getSetup().start();
         
        }

        public void onRightClick() {}

        public void onMove() {}
    }


    public class StopHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.stop";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {

            //確認メッセージ
            int rtn = JOptionPane.showConfirmDialog(null, "ゲームを中断して、新しいゲームを選択します。" + CGFUtil.BR +  "よろしいですか？", "確認", JOptionPane.OK_CANCEL_OPTION);
            if (rtn != JOptionPane.OK_OPTION) {
                return;
            }

            // After confirmation, a stop request is queued on the net client's message stack only
            // in net mode 2. In other modes confirming does nothing further, and setup keeps the
            // part disabled there.
            if (getMain().getGameData().getNetMode() == 2) {
                TRJReqStop reqMsg = new TRJReqStop(getMain());
                getMain().getNetClient().getMsgStack().add(reqMsg);
            }
        }
        
        public void onRightClick() {}

        public void onMove() {}
    }

    public class MsgLogHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu1.msglog";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            // Closes this menu and shows the msglog dialog from the current dialog mode.
            CGFDialogMode dm = (CGFDialogMode)getMain().getGameData().getCurrentMode();
            dm.closeMenu();
            dm.dispDialog(dm.getAction("msglog"));
        }

        public void onRightClick() {}

        public void onMove() {}
    }


}
