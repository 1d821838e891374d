/*
 * Drives the first setup dialog. setup() reads the shared user settings and paints each dialog
 * part from them: the connect-name label and its background, the checkbox images, and the port and
 * max-connection labels. The click handlers registered in createHandlerMap write new values into
 * that same settings map, then call setup() and repaintDialog() so the screen shows the change.
 * The Next handler validates, calls commit() to push the multi-join flags and per-player
 * difficulty into game data, and then moves on according to the net mode. Flags are stored as the
 * strings "1" and "0", and any value other than exactly "1" counts as off.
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
import telroro.trj.TRJPlayer;

/**
 * 初期設定ダイアログのアクション
 */
public class TRJSetup1DialogAction extends CGFDialogAction {

	// ダイアログ名
	public static final String DIALOG_NAME = "setup1";

	// チェックON図ファイルパス
	private static final String CHECK_ON_IMAGE_PATH = "resource/checkon.png";

	// チェックOFF図ファイルパス
	private static final String CHECK_OFF_IMAGE_PATH = "resource/checkoff.png";

	// 入力有効時背景色
	private static final Color BG_COLOR_INPUT_ENABLE = new Color(127, 159, 127, 191);

	// 入力無効時背景色
	private static final Color BG_COLOR_INPUT_DISABLE = new Color(63, 63, 63, 191);

	/**
	 * コンストラクタ。
	 * 
	 * @param main メインクラス
	 */
	public TRJSetup1DialogAction(TRJMain main) {
		// Every later getMain() result is cast to TRJMain, so the main object stored here must
		// stay a TRJMain.
		setMain(main);
	}


	/**
	 * ダイアログ名を返す。
	 * 
	 * @return ダイアログ名
	 */
	public String getDialogName() {
		// The same name prefixes the handler names below, and the Setting handler passes it to the
		// network dialog as the dialog to return to.
		return DIALOG_NAME;
	}

	/**
	 * セットアップ。
	 * ユーザー設定に応じてダイアログの状態を変更する。
	 */
	public void setup() {
		// ユーザー設定を取得
		CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();

		// 接続名
		CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get("setup1.connectname");
		// The stored name is read before the branch but is shown only when the default-name flag
		// is off.
		String value = userSetting.getStringValue("connectname");
		// With the default-name flag on, the stored connectname is neither shown nor changed; only
		// the label and the background change.
		if ("1".equals(userSetting.getStringValue("defaultname"))) {
			part.setBgColor(BG_COLOR_INPUT_DISABLE);

			// 接続名を編集不可にして、ホスト名の最初の1区切りを接続名として表示
			try {
				String clientHostName = InetAddress.getLocalHost().getHostName();
				// For example, "host1.local" has its dot at index 5 and is cut to "host1". A name
				// with no dot (-1) or a leading dot (0) is kept whole.
				int index = clientHostName.indexOf('.');
				if (index > 0) {
					clientHostName = clientHostName.substring(0, index);
				}
				part.setLabel(clientHostName);
			} catch (UnknownHostException e) {
				// If the lookup fails, the background has already been set to the disabled colour,
				// but the label keeps whatever text it had before.
				e.printStackTrace();
			}
		}
		else {
			part.setBgColor(BG_COLOR_INPUT_ENABLE);

			// 接続名を編集可能にして、入力された内容を表示
			if (CGFUtil.isEmpty(value)) {
				// The prompt becomes only the label text, and the setting itself stays empty.
				part.setLabel("名前を入力してください");
			}
			else {
				part.setLabel(value);
			}
		}

		// デフォルトの接続名使用
		part = (CGFUIImage) getDialog().getPartsMap().get("setup1.defaultname");
		if ("1".equals(userSetting.getStringValue("defaultname"))) {
			part.setImagePath(CHECK_ON_IMAGE_PATH);
		}
		else {
			part.setImagePath(CHECK_OFF_IMAGE_PATH);
		}

		// ポート番号
		part = (CGFUIImage) getDialog().getPartsMap().get("setup1.defaultport");
		// The stored string is shown as is; the 1 to 65535 range is enforced only when
		// DefaultPortHandler writes the value.
		part.setLabel(userSetting.getStringValue("hostport"));

		// 最大接続数
		part = (CGFUIImage) getDialog().getPartsMap().get("setup1.maxconnect");
		part.setLabel(userSetting.getStringValue("maxconnect"));

		// ServerでClientの多重接続
		part = (CGFUIImage) getDialog().getPartsMap().get("setup1.servermulti");
		// A missing or null setting fails the "1".equals test, so the box is drawn unchecked.
		if ("1".equals(userSetting.getStringValue("servermulti"))) {
			part.setImagePath(CHECK_ON_IMAGE_PATH);
		}
		else {
			part.setImagePath(CHECK_OFF_IMAGE_PATH);
		}

		// ClientでClientの多重接続
		part = (CGFUIImage) getDialog().getPartsMap().get("setup1.clientmulti");
		if ("1".equals(userSetting.getStringValue("clientmulti"))) {
			part.setImagePath(CHECK_ON_IMAGE_PATH);
		}
		else {
			part.setImagePath(CHECK_OFF_IMAGE_PATH);
		}
	}

	/**
	 * データの確定。
	 */
	public void commit() {
		// ユーザー設定を取得
		CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();

		// 複数接続許可設定
		((TRJMain)getMain()).getGameData().setServerDuplicateJoin("1".equals(userSetting.getStringValue("servermulti")));
		((TRJMain)getMain()).getGameData().setClientDuplicateJoin("1".equals(userSetting.getStringValue("clientmulti")));

		// A NumberFormatException anywhere in the loop stops processing the remaining players and
		// skips addChangeDataPlayer, with no message shown.
		try {
			// 各プレイヤー
			for (int i = 0; i < getMain().getGameData().getNinzu(); i++) {
				// The player list is indexed from 0 to getNinzu()-1, so it must hold at least that
				// many entries, each a TRJPlayer.
				TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayerList().get(i);

				// Clientの場合
				if (((TRJMain)getMain()).getGameData().getNetMode() == 1) {
					// 誰もコネクトしていない状態にする
					player.setConnect(0);
					// In net mode 1 every player is disconnected and marked AI, so the difficulty
					// branch below always picks the AI default for them.
					player.setHostName(null);

					// Serverにて指定されるので、全員AIとしておく
					player.setAi("1");
				}

				// 強さ
				if ("1".equals(player.getAi())) {
					// Only an AI flag of exactly "1" selects the AI default; any other value gets
					// the human default.
					player.setDifficulty(((TRJMain)getMain()).getGameData().getDefaultAiDfc());
				}
				else {
					player.setDifficulty(((TRJMain)getMain()).getGameData().getDefaultHumanDfc());
				}
			}

			// プレイヤーデータに変更があったとして、告知する
			((TRJMain)getMain()).getGameData().addChangeDataPlayer();
		}
		catch (NumberFormatException e) {
			// なにもしない
		}
	}


	/**
	 * UIハンドラマップを生成。
	 * 
	 * @return UIハンドラマップ
	 */
	public Map createHandlerMap() {
		// Handlers are keyed by getName(), so two handlers with the same name would leave only the
		// one put last. The nine names here are distinct.
		Map map = new HashMap();
		CGFUIHandler handler;
		handler = new NextHandler();
		map.put(handler.getName(), handler);
		handler = new SettingHandler();
		map.put(handler.getName(), handler);
		handler = new PrevHandler();
		map.put(handler.getName(), handler);
		handler = new ConnectNameHandler();
		map.put(handler.getName(), handler);
		handler = new DefaultNameHandler();
		map.put(handler.getName(), handler);
		handler = new DefaultPortHandler();
		map.put(handler.getName(), handler);
		handler = new MaxConnectHandler();
		map.put(handler.getName(), handler);
		handler = new ServerMultiHandler();
		map.put(handler.getName(), handler);
		handler = new ClientMultiHandler();
		map.put(handler.getName(), handler);
		return map;
	}


	/**
	 * [次へ]ハンドラ
	 */
	public class NextHandler implements CGFUIHandler {

		// ハンドラ名
		public static final String HANDLER_NAME = "setup1.next";

		/**
		 * ハンドラ名を返す。
		 * 
		 * @return ハンドラ名
		 */
		public String getName() {
			// The name must match the dialog part id; the other handlers build the same "setup1."
			// prefix from DIALOG_NAME.
			return HANDLER_NAME;
		}

		/**
		 * クリック時処理。
		 */
		public void onClick() {
			// 入力チェック
			if (!validate()) {
				// On failure nothing is committed and the dialog stays open.
				return;
			}

			// データの確定
			commit();

			// ネットモードが0の場合
			if (((TRJMain)getMain()).getGameData().getNetMode() == 0) {
				// 初期設定ダイアログ2を表示
				CGFDialogAction action = getDialogMode().getAction("setup2");
				((CGFDialogMode)getMain().getGameData().getCurrentMode()).dispDialog(action);
			}
			// それ以外の場合
			else {
				((TRJMain)getMain()).getSetupServer().setPhaseNo(1);
				((TRJMain)getMain()).getSetupServer().getCurrentPhase().finish();
			}
		}

		/**
		 * 入力チェック。
		 * 
		 * @return true(OK) / false(NG)
		 */
		private boolean validate() {
			// The check uses the net server's host name, not the connectname value that this
			// dialog edits.
			if (CGFUtil.isEmpty(((TRJMain)getMain()).getNetServer().getHostName())) {
				getMain().showMsgDialog(
						"サーバーの接続名を入力してください",
						"入力エラー",
						0);
				return false;
			}
			return true;
		}

		/**
		 * 右クリック時処理。
		 */
		public void onRightClick() {
			// 何もしない
		}

		/**
		 * マウス移動時処理。
		 */
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * [戻る]ハンドラ
	 */
	public class PrevHandler implements CGFUIHandler {

		// ハンドラ名
		public static final String HANDLER_NAME = "setup1.prev";

		/**
		 * ハンドラ名を返す。
		 * 
		 * @return ハンドラ名
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * クリック時処理。
		 */
		public void onClick() {
			// Clientの場合
			if (((TRJMain)getMain()).getGameData().getNetMode() == 1) {
				((TRJMain)getMain()).getSetupServer().setPhaseNo(1);
				((TRJMain)getMain()).getSetupServer().returnPrevPhase();
			}
			// それ以外の場合
			else {
				((TRJMain)getMain()).getSetup().getCurrentPhase().execute();
			}
		}

		/**
		 * 右クリック時処理。
		 */
		public void onRightClick() {
			// 何もしない
		}

		/**
		 * マウス移動時処理。
		 */
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * [設定]ハンドラ
	 */
	public class SettingHandler implements CGFUIHandler {

		// ハンドラ名
		public static final String HANDLER_NAME = "setup1.setting";

		/**
		 * ハンドラ名を返す。
		 * 
		 * @return ハンドラ名
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * クリック時処理。
		 */
		public void onClick() {
			// ネットワーク設定ダイアログを表示
			TRJNetworkDialogAction action = (TRJNetworkDialogAction)getDialogMode().getAction("network");
			// The return name is set before the dialog is shown, so the network dialog can come
			// back to this one.
			action.setReturnDialogName(DIALOG_NAME);
			getDialogMode().dispDialog(action);
		}

		/**
		 * 右クリック時処理。
		 */
		public void onRightClick() {
			// 何もしない
		}

		/**
		 * マウス移動時処理。
		 */
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * [名前]ハンドラ
	 */
	public class ConnectNameHandler implements CGFUIHandler {

		// ハンドラ名
		public static final String HANDLER_NAME = DIALOG_NAME + ".connectname";

		/**
		 * ハンドラ名を返す。
		 * 
		 * @return ハンドラ名
		 */
		public String getName() {
			// The result, "setup1.connectname", is also the part key that setup() looks up.
			return HANDLER_NAME;
		}

		/**
		 * クリック時処理。
		 */
		public void onClick() {
			// ユーザー設定を取得
			CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();

			// デフォルト設定の場合
			if ("1".equals(userSetting.getStringValue("defaultname"))) {
				// 接続名は編集不可
				return;
			}

			// 入力ダイアログを表示
			String value = JOptionPane.showInputDialog("接続名を入力してください", userSetting.getStringValue("connectname"));

			// キャンセルされた場合
			if (value == null) {
				// 何もしない
				return;
			}

			// 入力値の前後の空白を除去
			value = value.trim();

			// 値を設定
			userSetting.getValueMap().put("connectname", value);

			// ダイアログの更新
			setup();
			// setup() re-reads the settings into the parts, and the repaint then draws the new
			// label.
			getDialogMode().repaintDialog();
		}

		/**
		 * 右クリック時処理。
		 */
		public void onRightClick() {
			// 何もしない
		}

		/**
		 * マウス移動時処理。
		 */
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * [デフォルト名]ハンドラ
	 */
	public class DefaultNameHandler implements CGFUIHandler {

		// ハンドラ名
		public static final String HANDLER_NAME = DIALOG_NAME + ".defaultname";

		/**
		 * ハンドラ名を返す。
		 * 
		 * @return ハンドラ名
		 */
		public String getName() {
			// Clicking this part toggles the flag that decides whether the connect-name part is
			// editable.
			return HANDLER_NAME;
		}

		/**
		 * クリック時処理。
		 */
		public void onClick() {
			// ユーザー設定を取得
			CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();

			// デフォルトの名前使用チェック入りの場合
			if ("1".equals(userSetting.getStringValue("defaultname"))) {
				// チェックを外す
				userSetting.getValueMap().put("defaultname", "0");
			}
			else {
				// チェックを入れる
				userSetting.getValueMap().put("defaultname", "1");
			}

			// ダイアログの更新
			setup();
			// Running setup() again switches the connect-name label and background as well as the
			// checkbox image.
			getDialogMode().repaintDialog();
		}

		/**
		 * 右クリック時処理。
		 */
		public void onRightClick() {
			// 何もしない
		}

		/**
		 * マウス移動時処理。
		 */
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * [ポート]ハンドラ
	 */
	public class DefaultPortHandler implements CGFUIHandler {

		// ハンドラ名
		public static final String HANDLER_NAME = DIALOG_NAME + ".defaultport";

		/**
		 * ハンドラ名を返す。
		 * 
		 * @return ハンドラ名
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * クリック時処理。
		 */
		public void onClick() {
			// ユーザー設定を取得
			CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();

			// The loop repeats until the user enters a valid port or cancels. For example, " 0080
			// " is trimmed and parsed to 80, then stored as "80". "0" or "70000" fails the range
			// check, and "abc" throws NumberFormatException; both show the error and prompt again.
			for (;;) {
				// 入力ダイアログを表示
				String value = JOptionPane.showInputDialog("ポート番号を入力してください", userSetting.getStringValue("hostport"));

				// キャンセルされた場合
				if (value == null) {
					// 何もしない
					return;
				}

				// 入力値の前後の空白を除去
				value = value.trim();

				try {
					// 数値に変換
					int numericValue = Integer.parseInt(value);

					// 1以上65535以下の値ではない場合
					if (numericValue < 1 || 65535 < numericValue) {
						getMain().showMsgDialog(
								"ポート番号には1から65535までの数字を入力してください",
								"入力エラー",
								0);
						// The next prompt is pre-filled with the stored value, not with the
						// rejected input.
						continue;
					}

					// 値を設定
					userSetting.getValueMap().put("hostport", String.valueOf(numericValue));
					// Only a valid value reaches the refresh below; cancel returns without calling
					// setup().
					break;
				}
				catch (NumberFormatException e) {
					// 数値ではない場合

					getMain().showMsgDialog(
							"ポート番号には1から65535までの数字を入力してください",
							"入力エラー",
							0);
					continue;
				}
			}

			// ダイアログの更新
			setup();
			getDialogMode().repaintDialog();
		}

		/**
		 * 右クリック時処理。
		 */
		public void onRightClick() {
			// 何もしない
		}

		/**
		 * マウス移動時処理。
		 */
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * [最大接続数]ハンドラ
	 */
	public class MaxConnectHandler implements CGFUIHandler {

		// ハンドラ名
		public static final String HANDLER_NAME = DIALOG_NAME + ".maxconnect";

		/**
		 * ハンドラ名を返す。
		 * 
		 * @return ハンドラ名
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * クリック時処理。
		 */
		public void onClick() {
			// ユーザー設定を取得
			CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();

			// This works like the port loop, but accepts 1 to 255; for example "300" or "-1" shows
			// the error and prompts again, and "007" is stored as "7".
			for (;;) {
				// 入力ダイアログを表示
				String value = JOptionPane.showInputDialog("最大接続数(1〜255)を入力してください", userSetting.getStringValue("maxconnect"));

				// キャンセルされた場合
				if (value == null) {
					// 何もしない
					return;
				}

				// 入力値の前後の空白を除去
				value = value.trim();

				try {
					// 数値に変換
					int numericValue = Integer.parseInt(value);

					// 1以上255以下の値ではない場合
					if (numericValue < 1 || 255 < numericValue) {
						getMain().showMsgDialog(
								"最大接続数には1から255までの数字を入力してください",
								"入力エラー",
								0);
						continue;
					}

					// 値を設定
					userSetting.getValueMap().put("maxconnect", String.valueOf(numericValue));
					// The value is normalised through String.valueOf, so leading zeros and a
					// leading plus sign are dropped before saving.
					break;
				}
				catch (NumberFormatException e) {
					// 数値ではない場合

					getMain().showMsgDialog(
							"最大接続数には1から255までの数字を入力してください",
							"入力エラー",
							0);
					continue;
				}
			}

			// ダイアログの更新
			setup();
			getDialogMode().repaintDialog();
		}

		/**
		 * 右クリック時処理。
		 */
		public void onRightClick() {
			// 何もしない
		}

		/**
		 * マウス移動時処理。
		 */
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * [ServerでのClientの多重接続]ハンドラ
	 */
	public class ServerMultiHandler implements CGFUIHandler {

		// ハンドラ名
		public static final String HANDLER_NAME = DIALOG_NAME + ".servermulti";

		/**
		 * ハンドラ名を返す。
		 * 
		 * @return ハンドラ名
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * クリック時処理。
		 */
		public void onClick() {
			// ユーザー設定を取得
			CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();

			// チェック入りの場合
			if ("1".equals(userSetting.getStringValue("servermulti"))) {
				// チェックを外す
				userSetting.getValueMap().put("servermulti", "0");
			}
			else {
				// チェックを入れる
				userSetting.getValueMap().put("servermulti", "1");
			}

			// ダイアログの更新
			setup();
			// The flag saved here reaches game data only when commit() runs from the Next handler.
			getDialogMode().repaintDialog();
		}

		/**
		 * 右クリック時処理。
		 */
		public void onRightClick() {
			// 何もしない
		}

		/**
		 * マウス移動時処理。
		 */
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * [ClientでのClientの多重接続]ハンドラ
	 */
	public class ClientMultiHandler implements CGFUIHandler {

		// ハンドラ名
		public static final String HANDLER_NAME = DIALOG_NAME + ".clientmulti";

		/**
		 * ハンドラ名を返す。
		 * 
		 * @return ハンドラ名
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * クリック時処理。
		 */
		public void onClick() {
			// ユーザー設定を取得
			CGFSetting userSetting = ((TRJMain)getMain()).getUserSetting();

			// チェック入りの場合
			if ("1".equals(userSetting.getStringValue("clientmulti"))) {
				// チェックを外す
				userSetting.getValueMap().put("clientmulti", "0");
			}
			else {
				// チェックを入れる
				userSetting.getValueMap().put("clientmulti", "1");
			}

			// ダイアログの更新
			setup();
			// As with the server flag, the client flag is copied into game data as
			// setClientDuplicateJoin only during commit().
			getDialogMode().repaintDialog();
		}

		/**
		 * 右クリック時処理。
		 */
		public void onRightClick() {
			// 何もしない
		}

		/**
		 * マウス移動時処理。
		 */
		public void onMove() {
			// 何もしない
		}
	}
}
