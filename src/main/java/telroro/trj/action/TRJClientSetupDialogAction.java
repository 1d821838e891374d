/*
 * Drives the client connection setup dialog. setup copies the saved user settings into the shared
 * network client and paints them onto the dialog parts. The handlers registered by
 * createHandlerMap change the client's fields on click, and updateData then reads the client back
 * into labels, colours and the checkbox image. Next saves the values through commit when the reuse
 * option is set, validates the host and name, and finishes the current setup phase. Prev returns
 * to the earlier setup step, and Setting opens the network dialog.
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
import telroro.trj.TRJMain;
import telroro.trj.net.TRJNetClient;

public class TRJClientSetupDialogAction extends CGFDialogAction {

    /**
     * updateData puts one of these images on the checkbox part, depending on whether the client
     * name follows the host name.
     */
    private static final String CHECK_ON_IMAGE_PATH = "resource/checkon.png";
    private static final String CHECK_OFF_IMAGE_PATH = "resource/checkoff.png";
    
    /**
     * Semi-transparent backgrounds (alpha 191 of 255) that mark an input as editable, or mark the
     * client name as locked while the host name is used.
     */
    private static final Color BG_COLOR_INPUT_ENABLE = new Color(127,159,127,191);
    private static final Color BG_COLOR_INPUT_DISABLE = new Color(63,63,63,191);

    /**
     * ダイアログ名
     */
    public static final String DIALOG_NAME = "clientsetup";

    /**
     * コンストラクタ
     * @param main メインクラス
     */
    public TRJClientSetupDialogAction(TRJMain main) {
        super.setMain(main);
    }

    /**
     * メインクラスを取得する
     * @return メインクラス
     */
    public TRJMain getMain() {
        // Narrows the stored main object, which the constructor set as a TRJMain.
        return (TRJMain) super.getMain();
    }

    /**
     * 前回の設定を使用する場合、接続設定を保存します。
     */
    public void commit() {
        CGFSetting userSetting = getMain().getUserSetting();
        // Settings are written back only when the stored flag is exactly "1"; any other value,
        // including a missing one, leaves the settings untouched.
        if("1".equals(userSetting.getStringValue("defaultprevius"))) {
            TRJNetClient netClient = getMain().getNetClient();
            userSetting.getValueMap().put("connectname",netClient.getClientNameString());
            userSetting.getValueMap().put("connectaddress",netClient.getHostNameString());
            // The port is stored as text (8080 becomes "8080") so that setup can read it back with
            // getIntegerValue.
            userSetting.getValueMap().put("connectport",String.valueOf(netClient.getPortNumber()));
            userSetting.getValueMap().put("defaultname",(netClient.isClientNameAsHostName()? "1":"0"));
            // A failed save is only printed, so the caller carries on as if it had succeeded.
            try {
                userSetting.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * ハンドラMapを生成する
     */
    public Map createHandlerMap() {
        // Each handler is keyed by its own name, the same key updateData uses to find the matching
        // part in the dialog's parts map; if two handlers shared a name, only the last would
        // remain.
        Map map = new HashMap();

        if(true) {
            CGFUIHandler handler = new DefaultClientHandler();
            map.put(handler.getName() , handler);
        }

        if(true) {
            CGFUIHandler handler = new ClientNameHandler();
            map.put(handler.getName() , handler);
        }

        if(true) {
            CGFUIHandler handler = new PortHandler();
            map.put(handler.getName() , handler);
        }

        if(true) {
            CGFUIHandler handler = new HostNameHandler();
            map.put(handler.getName() , handler);
        }

        if(true) {
            CGFUIHandler handler = new PrevHandler();
            map.put(handler.getName() , handler);
        }

        if(true) {
            CGFUIHandler handler = new NextHandler();
            map.put(handler.getName() , handler);
        }

        if(true) {
            CGFUIHandler handler = new SettingHandler();
            map.put(handler.getName() , handler);
        }

        return map;
    }

    /**
     * ダイアログ名を取得する
     * @return ダイアログ名
     */
    public String getDialogName() {
        return DIALOG_NAME;
    }

    /**
     * モード起動時に呼び出されます。
     */
    public void setup() {
        // The network client is refilled from the saved settings every time the mode starts, so
        // edits from an earlier visit that were not saved are replaced.
        CGFSetting userSetting = getMain().getUserSetting();
        TRJNetClient netClient = getMain().getNetClient();
        netClient.setClientNameString(userSetting.getStringValue("connectname"));
        netClient.setHostNameString(userSetting.getStringValue("connectaddress"));
        netClient.setPortNumber(userSetting.getIntegerValue("connectport"));
        netClient.setClientNameAsHostName("1".equals(userSetting.getStringValue("defaultname")));

        // Labels are refreshed after the fields are loaded; otherwise the parts would still show
        // the previous values.
        updateData();
    }

    /**
     * データ更新を表示部品に反映する
     */
    private void updateData() {
        TRJNetClient netClient = getMain().getNetClient();

        // Each part is fetched by handler name and cast to CGFUIImage, so the dialog must hold a
        // part of that type under every name used here.
        CGFUIImage part = (CGFUIImage)getDialog().getPartsMap().get(HostNameHandler.HANDLER_NAME);
        // An empty host shows a prompt instead of a blank label; the client name below follows the
        // same pattern.
        if(CGFUtil.isEmpty(netClient.getHostNameString())) {
            part.setLabel("IPまたはホスト名を入力してください");
        } else {
            part.setLabel(netClient.getHostNameString());
        }

        part = (CGFUIImage)getDialog().getPartsMap().get(PortHandler.HANDLER_NAME);
        // The port label comes from getPort, and the port input is always shown as editable.
        part.setLabel(String.valueOf(netClient.getPort()));
        part.setBgColor(BG_COLOR_INPUT_ENABLE);

        part = (CGFUIImage)getDialog().getPartsMap().get(ClientNameHandler.HANDLER_NAME);
        if(CGFUtil.isEmpty(netClient.getClientName())) {
            part.setLabel("接続名を入力してください");
        } else {
            part.setLabel(netClient.getClientName());
        }
        CGFUIImage checkPart = (CGFUIImage)getDialog().getPartsMap().get(DefaultClientHandler.HANDLER_NAME);
        // When the client name follows the host name, the name field is greyed and the checkbox
        // shows the on image; otherwise the name is editable and the box shows off.
        if(netClient.isClientNameAsHostName()) {
            part.setBgColor(BG_COLOR_INPUT_DISABLE);
            checkPart.setImagePath(CHECK_ON_IMAGE_PATH);
        } else {
            part.setBgColor(BG_COLOR_INPUT_ENABLE);
            checkPart.setImagePath(CHECK_OFF_IMAGE_PATH);
        }
    }

    /**
     * デフォルト接続名使用バントラ：デフォルト接続名使用ハンドラ
     */
    public class DefaultClientHandler implements CGFUIHandler {

        /**
         * ハンドラ名
         */
        public static final String HANDLER_NAME = "clientsetup.defaultclient";

        /**
         * ハンドラ名を取得する
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時に呼び出されます。
         */
        public void onClick() {
            // Flips the flag, then refreshes the parts before repainting so that the new checkbox
            // image and name colour appear together.
            getMain().getNetClient().setClientNameAsHostName(!getMain().getNetClient().isClientNameAsHostName());
            updateData();
            getDialogMode().repaintDialog();
        }

        /**
         * 右クリック時に呼び出されます。
         */
        public void onRightClick() {
        }

        /**
         * mouseムーブ時に呼び出されます
         */
        public void onMove() {
        }
    }

    /**
     * ポートバントラ：ポートハンドラ
     */
    public class PortHandler implements CGFUIHandler {

        /**
         * ハンドラ名
         */
        public static final String HANDLER_NAME = "clientsetup.port";

        /**
         * ハンドラ名を取得する
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時に呼び出されます。
         */
        public void onClick() {
            // Keeps asking until a port in range is entered or the prompt is cancelled; the
            // current port is offered as the initial text.
            while(true) {
                String str =
                    JOptionPane.showInputDialog(
                            "接続先のポート番号を入力してください",
                            getMain().getNetClient().getPortNumber());
                // Cancel returns null and leaves the port unchanged.
                if(str == null) {
                    return;
                }

                try {
                    int portNo = Integer.parseInt(str);
                    // Range check: "70000" parses but is rejected and the user is prompted again,
                    // while "8080" is stored and ends the loop.
                    if(portNo < 1 || 65535 < portNo) {
                        getMain().showMsgDialog(
                                "ポート番号には1から65535までの数字を入力してください",
                                "入力エラー",
                                JOptionPane.ERROR_MESSAGE );
                    } else {
                        getMain().getNetClient().setPortNumber(portNo);
                        updateData();
                        getDialogMode().repaintDialog();
                        break;
                    }
                } catch (NumberFormatException e) {
                    // Text that is not a plain integer, such as "abc" or " 80" with a leading
                    // space, fails parseInt and also leads to a new prompt.
                    getMain().showMsgDialog(
                            "ポート番号には1から65535までの数字を入力してください",
                            "入力エラー",
                            JOptionPane.ERROR_MESSAGE );
                }
            }
        }

        /**
         * 右クリック時に呼び出されます。
         */
        public void onRightClick() {
        }

        /**
         * mouseムーブ時に呼び出されます
         */
        public void onMove() {
        }
    }

    /**
     * データ確認
     * @return データ確認
     */
    private boolean checkData() {

        // Both checks run even when the first one fails, so a single dialog lists every missing
        // field, each followed by CGFUtil.BR.
        StringBuffer errBuf = new StringBuffer(100);
        boolean checkOk = true;
        TRJNetClient netClient = getMain().getNetClient();

        if (CGFUtil.isEmpty(netClient.getHostNameString())) {
            errBuf.append("接続先を入力してください");
            errBuf.append(CGFUtil.BR);
            checkOk = false;
        }

        if (CGFUtil.isEmpty(netClient.getClientName())) {
            errBuf.append("接続名を入力してください");
            errBuf.append(CGFUtil.BR);
            checkOk = false;
        }

        if (!checkOk) {
            getMain().showMsgDialog(
                    errBuf.toString(),
                    "入力エラー",
                    JOptionPane.ERROR_MESSAGE);
        }
        return checkOk;
    }

    /**
     * 接続名バントラ：接続名ハンドラ
     */
    public class ClientNameHandler implements CGFUIHandler {

        /**
         * ハンドラ名
         */
        public static final String HANDLER_NAME = "clientsetup.clientname";

        /**
         * ハンドラ名を取得する
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時に呼び出されます。
         */
        public void onClick() {
            // While the name follows the host name the field is locked, so clicks on it are
            // ignored.
            if(getMain().getNetClient().isClientNameAsHostName()) {
                return;
            }
            String str =
                JOptionPane.showInputDialog(
                        "接続に使用するクライアント名を入力してください",
                        getMain().getNetClient().getClientNameString());
            // Only cancel is rejected; an empty string is stored and is caught later by checkData
            // when Next is pressed.
            if(str == null) {
                return;
            } else {
                getMain().getNetClient().setClientNameString(str);
                updateData();
                getDialogMode().repaintDialog();
            }
        }

        /**
         * 右クリック時に呼び出されます。
         */
        public void onRightClick() {
        }
        
        /**
         * mouseムーブ時に呼び出されます
         */
        public void onMove() {
        }
    }

    /**
     * IPアドレスバントラ：IPアドレス入力ハンドラ
     */
    public class HostNameHandler implements CGFUIHandler {

        /**
         * ハンドラ名
         */
        public static final String HANDLER_NAME = "clientsetup.hostname";

        /**
         * ハンドラ名を取得する
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時に呼び出されます。
         */
        public void onClick() {
            String str =
                JOptionPane.showInputDialog(
                        "接続先のホスト名またはIPアドレスを入力してください",
                        getMain().getNetClient().getHostNameString());
            if(str == null) {
                return;
            } else {
                // Any text is stored as entered, since emptiness is checked only by checkData.
                getMain().getNetClient().setHostNameString(str);
                updateData();
                getDialogMode().repaintDialog();
            }
        }

        /**
         * 右クリック時に呼び出されます。
         */
        public void onRightClick() {
        }
        
        /**
         * mouseムーブ時に呼び出されます
         */
        public void onMove() {
        }
    }

    /**
     * 戻るバントラ：戻るハンドラ
     */
    public class PrevHandler implements CGFUIHandler {

        /**
         * ハンドラ名
         */
        public static final String HANDLER_NAME = "clientsetup.prev";

        /**
         * ハンドラ名を取得する
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時に呼び出されます。
         */
        public void onClick() {
            // Closes this dialog, then creates and starts the previous setup step through the main
            // object.
            getDialogMode().closeDialog();
            getMain().startSetup();
            getMain().getSetup().start();
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    /**
     * 次へバントラ：次へバントラ
     */
    public class NextHandler implements CGFUIHandler {

        /**
         * ハンドラ名
         */
        public static final String HANDLER_NAME = "clientsetup.next";

        /**
         * ハンドラ名を取得する
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時に呼び出されます。
         */
        public void onClick() {
            // Saves before validating, so the values are written (when the reuse flag is set) even
            // if checkData then rejects them.
            commit();

            // The dialog mode is looked up under the key "DialogMode" in the game data's mode
            // list.
            CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
            // Mouse input is blocked during the check and the phase finish, and is given back only
            // if the check fails; on success it stays off for whatever the finished phase does
            // next.
            mode.setMouseEnable(false);
            if(checkData()) {
                getMain().getSetupClient().getCurrentPhase().finish();
            } else {
                mode.setMouseEnable(true);
            }
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    /**
     * 設定バントラ：設定ハンドラ
     */
    public class SettingHandler implements CGFUIHandler {

        /**
         * ハンドラ名
         */
        public static final String HANDLER_NAME = "clientsetup.setting";

        /**
         * ハンドラ名を取得する
         * @return ハンドラ名
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * クリック時に呼び出されます。
         */
        public void onClick() {
            TRJNetworkDialogAction action = (TRJNetworkDialogAction) getDialogMode().getAction("network");
            // Tells the network dialog which dialog to show again when it closes, using this
            // dialog's name.
            action.setReturnDialogName(DIALOG_NAME);
            getDialogMode().dispDialog(action);
        }

        public void onMove() {
        }

        public void onRightClick() {
        }
    }
}
