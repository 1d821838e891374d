/*
 * Shows and edits network settings in a dialog, backed by the shared user setting object from
 * TRJMain. createHandlerMap registers one click handler per UI part, keyed by the handler's name.
 * setup looks up the same names in the dialog's parts map and copies the current setting values
 * into labels and checkbox images. Editing handlers change only the in-memory value map, then call
 * setup and repaint so the screen follows the data. Values reach disk only when the return or
 * navigation handlers call save() before leaving; each of those passes returnDialogName along so
 * the final close goes back to the same place.
 */
package telroro.trj.action;

import java.awt.Color;
import java.net.InetAddress;
import java.net.UnknownHostException;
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

/**
 * 設定のダイアログ
 */
public class TRJNetworkDialogAction extends CGFDialogAction {
  // ダイアログ名
  public static final String DIALOG_NAME = "network";
  // イメージ
  private static final String CHECK_ON_IMAGE_PATH = "resource/checkon.png";
  private static final String CHECK_OFF_IMAGE_PATH = "resource/checkoff.png";
  /**
   * RGBA colours with alpha 191 of 255, so the connect-name field is partly transparent; the first
   * marks the name as editable, the second as locked to the machine's host name.
   */
  private static final Color BG_COLOR_INPUT_ENABLE = new Color(127,159,127,191);
  private static final Color BG_COLOR_INPUT_DISABLE = new Color(63,63,63,191);
  
  // 戻り先のダイアログ
  private String returnDialogName = null;
  
  /**
   * コンストラクタ
   */
  public TRJNetworkDialogAction(TRJMain main) {
    super();
    // Stores the main object; every inner handler reaches the user setting, dialog mode and
    // message dialogs through getMain().
    super.setMain(main);
  }

  /**
   * ハンドラマップ生成
   */
  public Map createHandlerMap() {
    // Keys are each handler's getName() value, the same strings setup() uses to find parts, so a
    // handler's name must match a part name in the dialog; a second handler with the same name
    // would replace the first in the map.
    Map map = new HashMap();
    CGFUIHandler handler;
    
    // 戻る
    handler = new ReturnHandler();
    map.put(handler.getName(),handler);
    
    // 音関係
    handler = new NaviSoundHandler();
    map.put(handler.getName(),handler);
    
    // 画像関係
    handler = new NaviThemaHandler();
    map.put(handler.getName(),handler);
    
    // 列車関係
    handler = new NaviTrainHandler();
    map.put(handler.getName(),handler);
    
    // その他関係
    handler = new NaviOtherHandler();
    map.put(handler.getName(),handler);
    
    // 接続名
    handler = new ConnectNameHandler();
    map.put(handler.getName(),handler);
    
    // デフォルト名
    handler = new DefaultNameHandler();
    map.put(handler.getName(),handler);
    
    // デフォルトポート
    handler = new DefaultPortHandler();
    map.put(handler.getName(),handler);
    
    // 最大接続数
    handler = new MaxConnectHandler();
    map.put(handler.getName(),handler);
    
    // サーバ多重化
    handler = new ServerMultiHandler();
    map.put(handler.getName(),handler);
    
    // クライアント多重化
    handler = new ClientMultiHandler();
    map.put(handler.getName(),handler);
    
    // 接続先ホスト名
    handler = new HostNameHandler();
    map.put(handler.getName(),handler);
    
    // 接続先ホストポート
    handler = new HostPortHandler();
    map.put(handler.getName(),handler);
    
    // defaultprevius 設定
    handler = new DefaultPreviusHandler();
    map.put(handler.getName(),handler);
    
    // 初期化
    handler = new DefaultHandler();
    map.put(handler.getName(),handler);
    
    // The caller gets a new map on each call, so handlers are fresh instances bound to this dialog
    // action.
    return map;
  }

  /**
   * ダイアログの初期化
   */
  public void setup() {
    CGFUIImage part;
    // Runs again after every edit by the handlers below, so it must rebuild every part from the
    // setting values rather than from earlier UI state.
    CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
    String connectName = userSetting.getStringValue("connectname");
    
    // Each lookup assumes the dialog has a part under that handler name and that it is a
    // CGFUIImage; a missing part would fail with a NullPointerException on the next call.
    part = (CGFUIImage)getDialog().getPartsMap().get(ConnectNameHandler.HANDLER_NAME);
    // Comparing with the literal "1" first treats a missing (null) value as "off" without an
    // exception.
    if("1".equals(userSetting.getStringValue("defaultname"))) {
      // デフォルト名が有り
      
      // 入力不可の背景色を設定
      part.setBgColor(BG_COLOR_INPUT_DISABLE);
      
      // クライアント名の取得
      try{
        // When the default name is on, the label shows the local host name instead of the stored
        // connectname, which stays untouched in the settings.
        String hostName = InetAddress.getLocalHost().getHostName();
        int ix = hostName.indexOf('.');  // domainつきのホスト名の場合、ドメインの削除
        // Keeps only the text before the first dot, so "alpha.local" becomes "alpha"; ix > 0
        // leaves a name that starts with a dot, or has none, unchanged.
        if(ix > 0) {
          hostName = hostName.substring(0,ix);
        }

        // クライアント名を設定
        part.setLabel(hostName);
      }
      catch(UnknownHostException e) {
        // On lookup failure the label keeps whatever text it had before, while the background
        // still switches to the locked colour.
        e.printStackTrace();
      }
    }
    else {
      // 入力可の背景色を設定
      part.setBgColor(BG_COLOR_INPUT_ENABLE);
      
      // An empty or missing name shows a prompt as the label; the stored value itself stays empty.
      if(CGFUtil.isEmpty(connectName)) {
        part.setLabel("名前を入力してください");
      }
      else {
        part.setLabel(connectName);
      }
    }
    
    // デフォルト名
    part = (CGFUIImage)getDialog().getPartsMap().get(DefaultNameHandler.HANDLER_NAME);
    // Checkbox state is shown only by swapping the image between the on and off files.
    if("1".equals(userSetting.getStringValue("defaultname"))) {
      part.setImagePath(CHECK_ON_IMAGE_PATH);
    }
    else {
      part.setImagePath(CHECK_OFF_IMAGE_PATH);
    }
    
    // デフォルトポート
    part = (CGFUIImage)getDialog().getPartsMap().get(DefaultPortHandler.HANDLER_NAME);
    // The default-port part displays the "hostport" key, which is the key DefaultPortHandler
    // writes.
    part.setLabel(userSetting.getStringValue("hostport"));
    
    // 最大接続数
    part = (CGFUIImage)getDialog().getPartsMap().get(MaxConnectHandler.HANDLER_NAME);
    part.setLabel(userSetting.getStringValue("maxconnect"));
    
    // サーバ多重化
    part = (CGFUIImage)getDialog().getPartsMap().get(ServerMultiHandler.HANDLER_NAME);
    // Same "1"-means-on rule as the default-name checkbox.
    if("1".equals(userSetting.getStringValue("servermulti"))) {
      part.setImagePath(CHECK_ON_IMAGE_PATH);
    }
    else {
      part.setImagePath(CHECK_OFF_IMAGE_PATH);
    }
    
    // クライアント多重化
    part = (CGFUIImage)getDialog().getPartsMap().get(ClientMultiHandler.HANDLER_NAME);
    if("1".equals(userSetting.getStringValue("clientmulti"))) {
      part.setImagePath(CHECK_ON_IMAGE_PATH);
    }
    else {
      part.setImagePath(CHECK_OFF_IMAGE_PATH);
    }
    
    // 接続先ホスト名
    part = (CGFUIImage)getDialog().getPartsMap().get(HostNameHandler.HANDLER_NAME);
    // The connect-address and connect-port values are shown as stored, without validation here.
    part.setLabel(userSetting.getStringValue("connectaddress"));
    
    // 接続先ホストポート
    part = (CGFUIImage)getDialog().getPartsMap().get(HostPortHandler.HANDLER_NAME);
    part.setLabel(userSetting.getStringValue("connectport"));
    
    // defaultprevius 設定
    part = (CGFUIImage)getDialog().getPartsMap().get(DefaultPreviusHandler.HANDLER_NAME);
    // Same checkbox rule for the defaultprevius key.
    if("1".equals(userSetting.getStringValue("defaultprevius"))) {
      part.setImagePath(CHECK_ON_IMAGE_PATH);
    }
    else {
      part.setImagePath(CHECK_OFF_IMAGE_PATH);
    }
  }

  /**
   * コミット
   */
  public void commit() {
  }

  /**
   * ダイアログ名の取得
   * @return ダイアログ名
   */
  public String getDialogName() {
    // Also used as the key for this dialog, matching how other dialogs are fetched by name from
    // the dialog mode.
    return DIALOG_NAME;
  }

  /**
   * 戻り先ダイアログの指定
   */
  public void setReturnDialogName(String returnDialogName) {
    // null means the return handler ends in the default mode; any other name must be a dialog
    // registered in the dialog mode.
    this.returnDialogName = returnDialogName;
  }
  public String getReturnDialogName() {
    return  returnDialogName;
  }

  /**
   * 閉じるボタンのハンドラ
   */
  public class ReturnHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.return";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      // Settings are written before leaving; if saving throws, an error message is shown and the
      // dialog stays open, so unsaved edits remain on screen.
      try {
        ((TRJMain)getMain()).getUserSetting().save();
      }
      catch(Exception e) {
        e.printStackTrace();
        getMain().showMsgDialog("エラーが発生しました（" + e + ")");
        return;
      }

      // The dialog is closed first, then the current mode is set to DialogMode so a following
      // dispDialog has an active dialog mode to draw in.
      getDialogMode().closeDialog();
      // ダイアログモードに変更
      getMain().getGameData().changeCurrentMode("DialogMode");
      // The mode list lookup must return a CGFDialogMode under "DialogMode", or the cast fails.
      CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
      // With no return target the dialog mode that was just selected is replaced by the default
      // mode.
      if (getReturnDialogName() == null) {
        // ディフォルト画面に変更
        getMain().getGameData().changeDefaultMode();
      } else {
        // The return name is resolved through the dialog mode; an unknown name gives whatever
        // getAction returns for it, which is then displayed.
        CGFDialogAction action = dialogMode.getAction(getReturnDialogName());
        // ダイアログを表示
        dialogMode.dispDialog(action);
      }
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }

  /**
   * 音関係のボタンのハンドラ
   */
  public class NaviSoundHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.navisound";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      // Same save-then-leave pattern as ReturnHandler: a failed save aborts the switch.
      try {
        ((TRJMain)getMain()).getUserSetting().save();
      } catch(Exception e) {
        e.printStackTrace();
        getMain().showMsgDialog("エラーが発生しました（" + e + ")");
        return;
      }

      // The action registered as "sound" must be a TRJSoundDialogAction for this cast.
      TRJSoundDialogAction action = (TRJSoundDialogAction)getDialogMode().getAction("sound");
      // Passing on this dialog's return target, not this dialog's own name, lets the sound dialog
      // close back to where the network dialog would have gone.
      action.setReturnDialogName(getReturnDialogName());

      // ダイアログを表示
      getDialogMode().dispDialog(action);
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }

  /**
   * 画像関係のボタンのハンドラ
   */
  public class NaviThemaHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.navithema";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      // Same save, hand over return target, then display sequence as the sound navigation.
      try {
        ((TRJMain)getMain()).getUserSetting().save();
      } catch(Exception e) {
        e.printStackTrace();
        getMain().showMsgDialog("エラーが発生しました（" + e + ")");
        return;
      }

      // The "thema" action must be a TRJThemaDialogAction.
      TRJThemaDialogAction action = (TRJThemaDialogAction)getDialogMode().getAction("thema");
      action.setReturnDialogName(getReturnDialogName());

      // ダイアログを表示
      getDialogMode().dispDialog(action);
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * 列車関係のボタンのハンドラ
   */
  public class NaviTrainHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.navitrain";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      // Save failure stops the switch, as in the other navigation handlers.
      try {
        ((TRJMain)getMain()).getUserSetting().save();
      } catch(Exception e) {
        e.printStackTrace();
        getMain().showMsgDialog("エラーが発生しました（" + e + ")");
        return;
      }

      // ダイアログを表示
      TRJTrainImageDialogAction action = (TRJTrainImageDialogAction)getDialogMode().getAction(
        "trainimage");
      // The "trainimage" action receives the same return target before it is shown.
      action.setReturnDialogName(getReturnDialogName());
      getDialogMode().dispDialog(action);
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * その他関係のボタンのハンドラ
   */
  public class NaviOtherHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.naviother";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      // Same pattern for the "other" dialog.
      try {
        ((TRJMain)getMain()).getUserSetting().save();
      } catch(Exception e) {
        e.printStackTrace();
        getMain().showMsgDialog("エラーが発生しました（" + e + ")");
        return;
      }

      // The "other" action must be a TRJOtherDialogAction.
      TRJOtherDialogAction action = (TRJOtherDialogAction)getDialogMode().getAction("other");
      action.setReturnDialogName(getReturnDialogName());

      // ダイアログを表示
      getDialogMode().dispDialog(action);
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * 接続名の変更
   */
  public class ConnectNameHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.connectname";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
      
      // While the default name is on the field is read-only, matching the locked colour set in
      // setup().
      if("1".equals(userSetting.getStringValue("defaultname"))) {
        // デフォルト名が有りの時は変更不可
        return;
      }
      
      // The current value is offered as the initial text; showInputDialog returns null when the
      // user cancels or closes the prompt.
      String connectName = JOptionPane.showInputDialog(
        "接続名を入力してください", userSetting.getStringValue("connectname"));
      if (connectName == null) {
        // キャンセル
        return;
      }
      // Only surrounding blanks are removed, so an all-blank entry is stored as "" and setup()
      // then shows the prompt label.
      connectName = connectName.trim();  // 前後の空白の削除
      
      // 接続名の登録
      userSetting.getValueMap().put("connectname", connectName);
      
      // 画面の再読み込み
      setup();
      // setup() rewrites the part labels first, then repaint makes the change visible; the order
      // matters because repaint draws the parts as they are.
      getDialogMode().repaintDialog();
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * デフォルト名の使用
   */
  public class DefaultNameHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.defaultname";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
      // Flips the flag: "1" becomes "0", and any other value, including a missing one, becomes
      // "1".
      if("1".equals(userSetting.getStringValue("defaultname"))) {
        // デフォルト名を使用しない
        userSetting.getValueMap().put("defaultname", "0");
      }
      else {
        userSetting.getValueMap().put("defaultname", "1");
      }

      // 画面の再読み込み
      setup();
      // Redrawing updates both the checkbox image and the connect-name field's colour and label,
      // since both depend on this flag.
      getDialogMode().repaintDialog();
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * デフォルトポートの変更
   */
  public class DefaultPortHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.defaultport";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
      int hostPort;
      // Repeats the prompt until a valid port is entered or the user cancels; each new prompt
      // starts from the stored value, not the rejected text.
      while(true) {
        String hostPortStr = JOptionPane.showInputDialog(
          "ポート番号を入力してください", userSetting.getStringValue("hostport"));
        if (hostPortStr == null) {
          // キャンセル
          return;
        }
        hostPortStr = hostPortStr.trim();  // 前後の空白の削除
        try {
          // " 8080 " is trimmed and parsed as 8080; "abc" or "" throws NumberFormatException and
          // shows the error.
          hostPort = Integer.parseInt(hostPortStr);
        }
        catch(NumberFormatException e) {
          getMain().showMsgDialog("ポート番号には1から65535までの数字を入力してください", "入力エラー", JOptionPane.ERROR_MESSAGE);
          continue;
        }
        // Accepts 1 to 65535 inclusive, the range of TCP/UDP port numbers; 0 or 70000 are rejected
        // and the prompt reopens.
        if(hostPort < 1 || 65535 < hostPort) {
          getMain().showMsgDialog("ポート番号には1から65535までの数字を入力してください", "入力エラー", JOptionPane.ERROR_MESSAGE);
          continue;
        }
        break;
      }
      
      // ポート番号の登録
      userSetting.getValueMap().put("hostport", String.valueOf(hostPort));
      
      // 画面の再読み込み
      setup();
      // The value is stored back as a normalized decimal string, so "08080" is saved as "8080".
      getDialogMode().repaintDialog();
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * 最大接続数
   */
  public class MaxConnectHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.maxconnect";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
      int maxConnect;
      while(true) {
        // Same loop and cancel rules as the port prompt, with a 1 to 255 range.
        String maxConnectStr = JOptionPane.showInputDialog(
          "最大接続数(1〜255)を入力してください", userSetting.getStringValue("maxconnect"));
        if (maxConnectStr == null) {
          // キャンセル
          return;
        }
        maxConnectStr = maxConnectStr.trim();  // 前後の空白の削除
        try {
          maxConnect = Integer.parseInt(maxConnectStr);
        }
        catch(NumberFormatException e) {
          getMain().showMsgDialog("最大接続数には1から255までの数字を入力してください", "入力エラー", JOptionPane.ERROR_MESSAGE);
          continue;
        }
        // For example 0 or 256 is rejected, while 255 is accepted.
        if(maxConnect < 1 || 255 < maxConnect) {
          getMain().showMsgDialog("最大接続数には1から255までの数字を入力してください", "入力エラー", JOptionPane.ERROR_MESSAGE);
          continue;
        }
        break;
      }
      
      // 最大接続数値の登録
      userSetting.getValueMap().put("maxconnect", String.valueOf(maxConnect));
      
      // 画面の再読み込み
      setup();
      // The stored string is the parsed integer, so leading zeros and spaces are dropped.
      getDialogMode().repaintDialog();
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * サーバ多重化
   */
  public class ServerMultiHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.servermulti";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
      // Toggle with the same rule as the default-name flag: only an exact "1" turns it off.
      if("1".equals(userSetting.getStringValue("servermulti"))) {
        // サーバ多重化しない
        userSetting.getValueMap().put("servermulti", "0");
      }
      else {
        userSetting.getValueMap().put("servermulti", "1");
      }
      
      // 画面の再読み込み
      setup();
      // setup() swaps the checkbox image to the new state.
      getDialogMode().repaintDialog();
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * クライアント多重化
   */
  public class ClientMultiHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.clientmulti";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
      // Same toggle rule for the client flag.
      if("1".equals(userSetting.getStringValue("clientmulti"))) {
        // クライアント多重化しない
        userSetting.getValueMap().put("clientmulti", "0");
      }
      else {
        userSetting.getValueMap().put("clientmulti", "1");
      }
      
      // 画面の再読み込み
      setup();
      // Redraw so the client checkbox image follows the new value.
      getDialogMode().repaintDialog();
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * 接続先のアドレスの指定
   */
  public class HostNameHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.hostname";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
      
      // Any trimmed text is accepted, including an empty string; no address or name resolution is
      // done here.
      String hostName = JOptionPane.showInputDialog(
        "接続先のIPアドレスまたはホスト名を入力してください", userSetting.getStringValue("connectaddress"));
      if (hostName == null) {
        // キャンセル
        return;
      }
      hostName = hostName.trim();  // 前後の空白の削除
      
      // 接続先のアドレスの登録
      userSetting.getValueMap().put("connectaddress", hostName);
      
      // 画面の再読み込み
      setup();
      // The new address appears as the part's label after setup().
      getDialogMode().repaintDialog();
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * 接続先のホストポートの変更
   */
  public class HostPortHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.hostport";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
      int hostPort;
      while(true) {
        // Same validation loop as DefaultPortHandler, but it reads and writes the "connectport"
        // key.
        String hostPortStr = JOptionPane.showInputDialog(
          "ポート番号を入力してください", userSetting.getStringValue("connectport"));
        if (hostPortStr == null) {
          // キャンセル
          return;
        }
        hostPortStr = hostPortStr.trim();  // 前後の空白の削除
        try {
          hostPort = Integer.parseInt(hostPortStr);
        }
        catch(NumberFormatException e) {
          getMain().showMsgDialog("ポート番号には1から65535までの数字を入力してください", "入力エラー", JOptionPane.ERROR_MESSAGE);
          continue;
        }
        // Out-of-range values such as 0 or 65536 reopen the prompt after the error message.
        if(hostPort < 1 || 65535 < hostPort) {
          getMain().showMsgDialog("ポート番号には1から65535までの数字を入力してください", "入力エラー", JOptionPane.ERROR_MESSAGE);
          continue;
        }
        break;
      }
      
      // ポート番号の登録
      userSetting.getValueMap().put("connectport", String.valueOf(hostPort));
      
      // 画面の再読み込み
      setup();
      // The stored port string is what setup() shows on the host-port part.
      getDialogMode().repaintDialog();
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * defaultprevius 設定の切り替え
   */
  public class DefaultPreviusHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.defaultprevius";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();
      // Same toggle rule as the other checkboxes.
      if("1".equals(userSetting.getStringValue("defaultprevius"))) {
        userSetting.getValueMap().put("defaultprevius", "0");
      }
      else {
        userSetting.getValueMap().put("defaultprevius", "1");
      }
      
      // 画面の再読み込み
      setup();
      // Redraw so the defaultprevius checkbox image matches the stored value.
      getDialogMode().repaintDialog();
    }
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
  /**
   * デフォルト値の使用
   */
  public class DefaultHandler implements CGFUIHandler {
    public static final String HANDLER_NAME = "network.default";
    public String getName() {
      return HANDLER_NAME;
    }
    public void onClick() {
      // 確認ダイヤログの表示
      int rtn = JOptionPane.showConfirmDialog(null, "現在の設定を破棄して、初期値に戻します。" +
        CGFUtil.BR + "よろしいですか？", "確認", JOptionPane.OK_CANCEL_OPTION);
      // Only an explicit OK continues; Cancel or closing the window returns without changes.
      if(rtn != JOptionPane.OK_OPTION) {
        return;
      }
      
      try {
        // Defaults are read from the user setting's default file each time; any exception here,
        // including a failed load, is reported and nothing further is copied.
        CGFSetting defaultSetting = new CGFSetting(
          null, ((TRJMain)getMain()).getUserSetting().getDefaultFilePath());
        
        // 各設定をデフォルトの値に変更
        ((TRJMain)getMain()).getUserSetting().getValueMap().put("connectaddress", defaultSetting.getStringValue("connectaddress"));
        ((TRJMain)getMain()).getUserSetting().getValueMap().put("hostport", defaultSetting.getStringValue("hostport"));
        ((TRJMain)getMain()).getUserSetting().getValueMap().put("defaultprevius", defaultSetting.getStringValue("defaultprevius"));
        // 接続先設定
        ((TRJMain)getMain()).getUserSetting().getValueMap().put("connectport", defaultSetting.getStringValue("connectport"));
        ((TRJMain)getMain()).getUserSetting().getValueMap().put("defaultport", defaultSetting.getStringValue("defaultport"));
        ((TRJMain)getMain()).getUserSetting().getValueMap().put("connectname", defaultSetting.getStringValue("connectname"));
        ((TRJMain)getMain()).getUserSetting().getValueMap().put("defaultname", defaultSetting.getStringValue("defaultname"));
        
        ((TRJMain)getMain()).getUserSetting().getValueMap().put("maxconnect", defaultSetting.getStringValue("maxconnect"));
        ((TRJMain)getMain()).getUserSetting().getValueMap().put("servermulti", defaultSetting.getStringValue("servermulti"));
        ((TRJMain)getMain()).getUserSetting().getValueMap().put("clientmulti", defaultSetting.getStringValue("clientmulti"));
        
        // 画面の再読み込み
        setup();
        // Defaults are written only to the in-memory map; they reach disk when a return or
        // navigation handler saves.
        getDialogMode().repaintDialog();
      }
      catch(Exception e) {
        e.printStackTrace();
        getMain().showMsgDialog("エラーが発生しました（" + e + ")");
      }
    }
    /**
     * Right-click and move events are ignored by every handler in this dialog.
     */
    public void onRightClick() {
    }
    public void onMove() {
    }
  }
  
}
