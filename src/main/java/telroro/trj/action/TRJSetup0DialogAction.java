/*
 * Backs the "setup0" dialog by registering one handler per control in createHandlerMap, keyed by
 * each handler's own name, so clicks are routed to the matching onClick. Handlers reach shared
 * state through getMain(), mostly the TRJGameData it holds. Some hand off to another phase or
 * dialog (setup phase, campaign, sound, record table, replay). Others do file work picked through
 * a JFileChooser, appending a default extension when the chooser's filter rejects the chosen file.
 * Net mode is set to 0 for local and campaign play, 1 for the server path and 2 for the client
 * path before the matching setup starts.
 */
package telroro.trj.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;

import org.w3c.dom.Document;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFFileFilter;
import telroro.cgf.CGFMode;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJMapDocument;
import telroro.trj.TRJTakeover;

/** セットアップ画面 */
public class TRJSetup0DialogAction extends CGFDialogAction {
	/**
	 * Returned by getDialogName; the sound dialog is told to return to this name, and
	 * VersionUpHandler reopens the dialog by it after a migration.
	 */
	public static final String DIALOG_NAME = "setup0";

	/**
	 * Inner handlers cast getMain() back to TRJMain, so the object stored here has to be a
	 * TRJMain.
	 */
	public TRJSetup0DialogAction(TRJMain main) {
		setMain(main);
	}

	@Override
	public String getDialogName() {
		return DIALOG_NAME;
	}

	/**
	 * Does nothing, so the commit() calls made by NewGameHandler and CampaignHandler have no
	 * effect in this dialog.
	 */
	@Override
	public void commit() {
	}

	@Override
	public Map createHandlerMap() {
		// Keys are the getName() values, all prefixed "setup0."; HashMap.put overwrites, so two
		// handlers sharing a name would leave only the later one registered.
		Map map = new HashMap();
		CGFUIHandler handler = null;
		handler = new NewGameHandler();
		map.put(handler.getName(), handler);
		handler = new LoadHandler();
		map.put(handler.getName(), handler);
		handler = new ReplayHandler();
		map.put(handler.getName(), handler);
		handler = new AppendMapHandler();
		map.put(handler.getName(), handler);
		handler = new SoundHandler();
		map.put(handler.getName(), handler);
		handler = new VersionUpHandler();
		map.put(handler.getName(), handler);
		handler = new TopPageHandler();
		map.put(handler.getName(), handler);
		handler = new APPageHandler();
		map.put(handler.getName(), handler);
		handler = new StatPageHandler();
		map.put(handler.getName(), handler);
		handler = new RecordHandler();
		map.put(handler.getName(), handler);
		handler = new NewServerHandler();
		map.put(handler.getName(), handler);
		handler = new NewClientHandler();
		map.put(handler.getName(), handler);
		handler = new CampaignHandler();
		map.put(handler.getName(), handler);
		return map;
	}

	@Override
	public void setup() {
	}

	/** 新しくゲームを始める */
	public class NewGameHandler implements CGFUIHandler {
		/**
		 * Key under which createHandlerMap registers this handler; the same pattern holds for
		 * every HANDLER_NAME below.
		 */
		public static final String HANDLER_NAME = "setup0.newgame";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			((TRJMain) getMain()).getGameData().setNetMode(0);
			commit();
			getMain().getMainFrame().clearLabelList();

			((TRJMain) getMain()).getSetup().finishPhase();
		}

		public void onRightClick() {
		}

		@Override
		public void onMove() {
		}
	}

	/** ゲームをロードする */
	public class LoadHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.loadgame";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * Opens the save-file chooser in the directory createSaveDir returns; nothing happens on
		 * cancel. On approval, mouse input on the current mode (if any) is turned off before
		 * restartGame is handed the path.
		 */
		@Override
		public void onClick() {

			JFileChooser chooser = getMain().getSaveFileChooser();
			chooser.setCurrentDirectory(((TRJMain) getMain()).getGameData().createSaveDir());
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// ファイルを取得した場合
				CGFMode mode = getMain().getGameData().getCurrentMode();
				if (mode != null) {
					mode.setMouseEnable(false);
				}
				
				File file = chooser.getSelectedFile();
				String path = file.getAbsolutePath();
				// 拡張子補正
				if (chooser.accept(file) == false) {
					path += ".tsz";
				}

				((TRJGameData) getMain().getGameData()).restartGame(path);
			}
		}

		public void onRightClick() {
		}

		@Override
		public void onMove() {
		}
	}
	
	/** リプレイモードに入る */
	public class ReplayHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.replay";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * Accepts null so the error path can call it when the ZipFile constructor itself threw; a
		 * failing close is only printed.
		 */
		private void closeZip(ZipFile zipFile) {
			if (zipFile == null) {
				return;
			}
			try {
				zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick() {

			JFileChooser chooser = ((TRJMain)getMain()).getSaveZipFileChooser();
			chooser.setCurrentDirectory(((TRJMain)getMain()).getGameData().createSaveDir());
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// ファイルを取得した場合
				CGFMode mode = getMain().getGameData().getCurrentMode();
				if (mode != null) {
					mode.setMouseEnable(false);
				}
				
				File file = chooser.getSelectedFile();
				String path = file.getAbsolutePath();
				// 拡張子補正
				if (chooser.accept(file) == false) {
					path += ".tsz";
				}

				// Rebuilt from the corrected path so canRead checks the file that will actually be
				// opened, not the chooser's selection.
				file = new File(path);
				if (! file.canRead()) {
					// 読めない
					getMain().showMsgDialog("ファイルが読み込めません");
					// Each early exit turns mouse input back on so the setup screen still reacts
					// to clicks.
					if (mode != null) {
						mode.setMouseEnable(true);
					}
					return;
				}

				Document doc = null;
				ZipFile zipFile = null;
				// The ZipFile stays open past this block because getChangeData reads from it again
				// further down.
				try {
					zipFile = new ZipFile(path);
					doc = TRJMapDocument.readDocumentFromZip(zipFile);
				} catch (Exception e) {
					e.printStackTrace();
					closeZip(zipFile);
					getMain().showMsgDialog("ファイルが読み込めません");
					if (mode != null) {
						mode.setMouseEnable(true);
					}
					return;
				}
				
				// リプレイに入る
				List<String> msgList = new ArrayList<String>();
				msgList.add("データを読み込んでいます。");
				msgList.add("しばらくお待ちください。");
				TRJGameData data = ((TRJMain)getMain()).getGameData();
				// Shown before the potentially slow setupGameData call, and shown again after the
				// board is resized and repainted.
				data.displayMessageList(msgList, null, 0, false);
				try {
					((TRJMain)getMain()).setupGameData(doc);
					getMain().getMainFrame().autoFitSize();
					data.repaintBoard();						
					data.displayMessageList(msgList, null, 0, false);
				} catch (Exception e) {
					e.printStackTrace();
					getMain().showMsgDialog("ファイルが読み込めません");
					// A failure while building game data from the document ends the process with
					// status 1 instead of returning to setup.
					System.exit(1);
					return;
				}
				
				// Change records come from the same open archive, which is closed only after this
				// read.
				List changeDataList = data.getMapDocument().getChangeData(zipFile);
				closeZip(zipFile);
				data.getChangeDataList().clear();
				data.getChangeDataList().addAll(changeDataList);
				// The replay index starts at the record count, e.g. 40 records give an index of
				// 40.
				data.setReplayIx(changeDataList.size());
				data.setInReplay(true);
				data.setCmpData(null);
				
				data.displayDialog("replay");
				// Mouse input is enabled on the dialog mode that now shows the replay dialog.
				CGFDialogMode mode2 = (CGFDialogMode)data.getModeList().get("DialogMode");
				mode2.setMouseEnable(true);
			}
		}

		
		public void onRightClick() {
		}

		@Override
		public void onMove() {
		}
	}

	/** マップを追加する */
	public class AppendMapHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.appendmap";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		/**
		 * Opens the map chooser in USER_DIR; on approval a rejected file gets ".map" appended,
		 * e.g. "castle" becomes "castle.map", and installFile receives the absolute path.
		 */
		@Override
		public void onClick() {

			JFileChooser chooser = ((TRJMain)getMain()).getMapFileChooser();
			chooser.setCurrentDirectory(TRJGameData.USER_DIR);
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// ファイルを取得した場合
				File file = chooser.getSelectedFile();
				String path = file.getAbsolutePath();
				// 拡張子補正
				if (chooser.accept(file) == false) {
					path += ".map";
				}

				((TRJMain) getMain()).installFile(path);
			}
		}

		public void onRightClick() {
		}

		@Override
		public void onMove() {
		}
	}

	/** 音声設定画面に飛ぶ */
	public class SoundHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.sound";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// The dialog mode is looked up by the key "DialogMode"; the sound dialog is given this
			// dialog's name so it knows which dialog to return to.
			CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode");
			TRJSoundDialogAction action = (TRJSoundDialogAction) mode.getAction("sound");
			action.setReturnDialogName(getDialogName());
			mode.dispDialog(action);
		}

		@Override
		public void onMove() {
		}

		@Override
		public void onRightClick() {
		}
	}
	
	/** データ移行 */
	public class VersionUpHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.versionup";
		
		/**
		 * Created once per handler instance, so the folder last chosen stays selected for later
		 * clicks.
		 */
		public JFileChooser chooser = new JFileChooser();
		
		/**
		 * Configures the chooser to select directories only, start in HOME_DIR and describe its
		 * filter as folders.
		 */
		public VersionUpHandler() {
			getChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			getChooser().setCurrentDirectory(TRJGameData.HOME_DIR);
			CGFFileFilter filter = new CGFFileFilter();
			filter.setDescription("フォルダー");
			getChooser().setFileFilter(filter);
		}
		
		private JFileChooser getChooser() {
			return chooser;
		}
		
		
		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// 1. ソースフォルダを選択してもらう
			String msg = "移行元のプログラムフォルダ内にある「resource」フォルダを指定してください。"
				+ CGFUtil.BR
				+ "Mac OS Xの場合にはアプリケーションファイルを指定してください。";
			// The instruction message comes first and the chooser opens only after it; cancelling
			// the chooser returns without further action.
			getMain().showMsgDialog(msg);
			int rtn = getChooser().showOpenDialog(null);
			if (rtn != JFileChooser.APPROVE_OPTION) {
				return;
			}
			
			// 2. 処理実行
			TRJTakeover takeover = new TRJTakeover((TRJMain)getMain(), getChooser().getSelectedFile());
			// A null source directory means TRJTakeover cannot use the selection, so the user is
			// told and the dialog stays open.
			if (takeover.getSourceDir() == null) {
				getMain().showMsgDialog("選択されたフォルダーは移行できません。");
				return;
			}
			
			CGFDialogMode mode = (CGFDialogMode)((TRJMain)getMain()).getGameData().getModeList().get("DialogMode");
			// The dialog is closed before run() starts and reopened by name once the result
			// message has been shown.
			mode.closeDialog();
			
			takeover.run();
			// 3. 結果表示
			if (takeover.getErrorList().size() > 0) {
				StringBuffer buf = new StringBuffer(1000);
				buf.append("データ移行を実施しましたが、" + CGFUtil.BR + 
						"以下のファイルの移行でエラーが発生しました" + CGFUtil.BR);
				
				// Each failed entry is quoted and followed by a space, e.g. entries a and b append
				// "\"a\" \"b\" ".
				Iterator ite = takeover.getErrorList().iterator();
				while (ite.hasNext()) {
					buf.append("\"" + ite.next() + "\" ");
				}
				getMain().showMsgDialog(buf.toString());
			} else {
				getMain().showMsgDialog("データ移行は正常に完了しました");
			}
			
			((TRJMain)getMain()).getGameData().displayDialog(TRJSetup0DialogAction.DIALOG_NAME);
		}

		@Override
		public void onMove() {
		}

		@Override
		public void onRightClick() {
		}		
	}
	

	/** トップページを開く */
	public class TopPageHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.toppage";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// The browser command is chosen by CGFUtil.osType(): 1 uses "windowscmd", 2 uses
			// "osxcmd", anything else "linuxcmd".
			String url = getMain().getSetting().getStringValue("url");
			try {
				String cmd = null;
				int osType = CGFUtil.osType();
				if (osType == 1) {
					cmd = getMain().getSetting().getStringValue("windowscmd");
				} else if (osType == 2) {
					cmd = getMain().getSetting().getStringValue("osxcmd");
				} else {
					cmd = getMain().getSetting().getStringValue("linuxcmd");
				}
				// Runtime.exec splits this single string on whitespace, so the command and the URL
				// become separate arguments.
				Runtime.getRuntime().exec(cmd + " " + url);
			} catch (IOException e) {
				// If launching fails, the URL is shown in the message so the user can open it by
				// hand.
				e.printStackTrace();
				getMain().showMsgDialog("ブラウザの起動に失敗しました。"
						+ CGFUtil.BR
						+ "ブラウザを起動して以下のURLにアクセスしてください。"
						+ CGFUtil.BR
						+ url);
			}
		}

		@Override
		public void onMove() {
		}

		@Override
		public void onRightClick() {
		}
	}

	/** APページを開く */
	public class APPageHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.appage";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// Same launch steps as TopPageHandler, but reads the "apurl" setting.
			String url = getMain().getSetting().getStringValue("apurl");
			try {
				String cmd = null;
				int osType = CGFUtil.osType();
				if (osType == 1) {
					cmd = getMain().getSetting().getStringValue("windowscmd");
				} else if (osType == 2) {
					cmd = getMain().getSetting().getStringValue("osxcmd");
				} else {
					cmd = getMain().getSetting().getStringValue("linuxcmd");
				}
				Runtime.getRuntime().exec(cmd + " " + url);
			} catch (IOException e) {
				e.printStackTrace();
				getMain().showMsgDialog("ブラウザの起動に失敗しました。"
						+ CGFUtil.BR
						+ "ブラウザを起動して以下のURLにアクセスしてください。"
						+ CGFUtil.BR
						+ url);
			}
		}

		@Override
		public void onMove() {
		}

		@Override
		public void onRightClick() {
		}
	}

	/** 統計ページを開く */
	public class StatPageHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.statpage";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// Same launch steps as TopPageHandler, but reads the "staturl" setting.
			String url = getMain().getSetting().getStringValue("staturl");
			try {
				String cmd = null;
				int osType = CGFUtil.osType();
				if (osType == 1) {
					cmd = getMain().getSetting().getStringValue("windowscmd");
				} else if (osType == 2) {
					cmd = getMain().getSetting().getStringValue("osxcmd");
				} else {
					cmd = getMain().getSetting().getStringValue("linuxcmd");
				}
				Runtime.getRuntime().exec(cmd + " " + url);
			} catch (IOException e) {
				e.printStackTrace();
				getMain().showMsgDialog("ブラウザの起動に失敗しました。"
						+ CGFUtil.BR
						+ "ブラウザを起動して以下のURLにアクセスしてください。"
						+ CGFUtil.BR
						+ url);
			}
		}

		@Override
		public void onMove() {
		}

		@Override
		public void onRightClick() {
		}
	}

	/** 戦績表を見る */
	public class RecordHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.record";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// Shows the "recordtable" dialog; unlike SoundHandler, no return dialog name is set.
			CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode");
			TRJRecordTableDialogAction action = (TRJRecordTableDialogAction) mode.getAction("recordtable");
			mode.dispDialog(action);
		}

		@Override
		public void onMove() {
		}

		@Override
		public void onRightClick() {
		}
	}

	/** 新しくサーバとして接続を待つ */
	public class NewServerHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.newserver";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// Net mode 1 marks the server side. startSetupServer runs first, then start() is
			// called on the object getSetupServer returns.
			getMain().getMainFrame().clearLabelList();
			((TRJMain) getMain()).getGameData().setNetMode(1);
			((TRJMain) getMain()).startSetupServer();
			((TRJMain) getMain()).getSetupServer().start();
		}

		public void onRightClick() {
		}

		@Override
		public void onMove() {
		}
	}
	
	/** 新しくクライアントとして接続する */
	public class NewClientHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.newclient";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// Net mode 2 marks the client side. startSetupClient runs first, then start() is
			// called on the object getSetupClient returns.
			getMain().getMainFrame().clearLabelList();
			((TRJMain) getMain()).getGameData().setNetMode(2);
			((TRJMain) getMain()).startSetupClient();
			((TRJMain) getMain()).getSetupClient().start();
		}

		public void onRightClick() {
		}

		@Override
		public void onMove() {
		}
	}


	/** キャンペーンを始める */
	public class CampaignHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup0.campaign";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// Net mode 0 marks a local game, and the "campaign" dialog takes over from this setup
			// screen.
			commit();
			((TRJMain) getMain()).getGameData().setNetMode(0);
			((TRJMain) getMain()).getGameData().displayDialog("campaign");
		}

		public void onRightClick() {
		}

		@Override
		public void onMove() {
		}
	}
	
}
