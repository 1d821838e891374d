/*
 * Fills the about dialog's labels with the configured version text, Java and OS properties, and
 * heap figures when setup runs, and registers two click handlers keyed by their names. One handler
 * closes the dialog through the game data. The other opens the configured top page with an
 * OS-specific command taken from settings, and shows the URL in a message dialog if that fails.
 */
package telroro.trj.action;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;

/**
 * About画面用アクション
 *
 */
public class TRJAboutDialogAction extends CGFDialogAction {
    /**
     * The label parts read in setup are looked up as this name plus ".line1", ".line3" and
     * ".line4".
     */
    public static final String DIALOG_NAME = "about";

    public TRJAboutDialogAction(TRJMain main) {
        super.setCloseEnable(true);
        setMain(main);
    }

    public class CloseHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "about.close";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
           ((TRJGameData)getMain().getGameData()).closeDialog();
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }
    
    public class TopPageHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "about.toppage";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
        	// The command line is the OS-specific launcher setting, a space, then this URL.
        	String url = getMain().getSetting().getStringValue("url");
        	
        	try {
        		String cmd = null;
        		int osId = CGFUtil.osType();

        		// 1:Windows, 2:OS X, それ以外:Linux
        		if (osId == 1) {
        			cmd = getMain().getSetting().getStringValue("windowscmd");
        		} else if (osId == 2) {
        			cmd = getMain().getSetting().getStringValue("osxcmd");
        		} else {
        			cmd = getMain().getSetting().getStringValue("linuxcmd");
        		}

				// Runtime.exec with one string splits it on whitespace, so the launcher setting
				// and URL arrive as separate arguments only if the URL has no spaces.
				Runtime.getRuntime().exec(cmd + " " + url);
			} catch (IOException e) {
				e.printStackTrace();
				
				getMain().showMsgDialog("ブラウザの起動に失敗しました。" + CGFUtil.BR + 
						"ブラウザを起動して以下のURLにアクセスしてください。" + CGFUtil.BR + url);
			}
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }
    

    public void commit() {
    }

    public Map createHandlerMap() {
        Map handlers = new HashMap();

        CGFUIHandler handler = new TRJAboutDialogAction.CloseHandler();
        handlers.put(handler.getName(), handler);
        handler = new TRJAboutDialogAction.TopPageHandler();
        handlers.put(handler.getName(), handler);

        return handlers;
    }
    
    public String getDialogName() {
        return DIALOG_NAME;
    }

    public void setup() {
       // バージョン情報
       CGFUIImage parts = (CGFUIImage)getDialog().getPartsMap().get(TRJAboutDialogAction.DIALOG_NAME + ".line1");
       String version = getMain().getSetting().getStringValue("version_detail");
       parts.setLabel(version);
       
       // システム情報
       parts = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".line3");
       String str = "Java Runtime:" + System.getProperty("java.version") + "(" + System.getProperty("java.vendor") + ")" + ", " +
               "OS:" + System.getProperty("os.name") + " " + System.getProperty("os.version") + "(" + System.getProperty("os.arch") + ")";
       parts.setLabel(str);
       
       // メモリー情報
       parts = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".line4");
       Runtime runtime = Runtime.getRuntime();
       // A double divisor keeps the fraction, e.g. 67108864 bytes / 1048576 = 64.0.
       double MB = 1024 * 1024; // 1MB
       // Collecting first makes the used and free figures count live data rather than uncollected
       // garbage, though the JVM may ignore the request.
       System.gc(); // ガーベージコレクタ起動
       
       // Used memory is total minus free, printed to one decimal, e.g. total 64.0MB with 20.5MB
       // free gives 43.5MB used.
       str = String.format("メモリ使用量 確保済:%3.01fMB 使用済:%3.01fMB 未使用:%3.01fMB 最大:%3.01fMB", 
          runtime.totalMemory() / MB,
          (runtime.totalMemory() - runtime.freeMemory()) / MB,
          runtime.freeMemory() / MB,
          runtime.maxMemory() / MB);

       parts.setLabel(str);
       
    }

}
