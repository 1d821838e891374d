/*
 * Shows the victory-condition text for the player whose turn it is and closes the dialog when its
 * close button is clicked. setup fetches that player's condition lines from the victory-condition
 * manager and splits each into pieces no wider than 72. It then writes those pieces, in order,
 * into the labels "vc.line1" to "vc.line10". createHandlerMap registers a single CloseHandler
 * under its own name. That handler closes the dialog and menu of the "DialogMode" mode, then
 * returns the game to its default mode.
 */
package telroro.trj.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJMain;
import telroro.trj.TRJVictoryCondition;
import telroro.trj.TRJVictoryConditionManager;

public class TRJVictoryConditionDialogAction extends CGFDialogAction {
	public static final String DIALOG_NAME = "vc";
	
	private TRJMain main;
	
	public TRJVictoryConditionDialogAction(TRJMain main) {
		this.setMain(main);
		this.setCloseEnable(true);
	}

	public void commit() {
	}

	public Map createHandlerMap() {
		Map map = new HashMap();
		CGFUIHandler handler = new CloseHandler();
		map.put(handler.getName(), handler);
		return map;
	}
	
	public String getDialogName() {
		return DIALOG_NAME;
	}

	public void setup() {
		// Maximum width of one label line, as passed to CGFUtil.divideStringByWidth.
		final int MAX_LABEL_SIZE = 72;		//1行の最大文字数
		TRJVictoryConditionManager vcManager = getMain().getGameData().getVcManager();
		TRJVictoryCondition vc = vcManager.getVictoryCondition();
		List list = new ArrayList();
		String pno = getMain().getGameData().getTurnManager().getTurnPlayer().getNo();
		Iterator ite = vc.getTextList(pno).iterator();
		while(ite.hasNext()) {
			String str = (String)ite.next();
			list.addAll(CGFUtil.divideStringByWidth(str, MAX_LABEL_SIZE));
		}
		// Exactly ten label parts are filled. Pieces past the tenth are not shown. Labels past the
		// end of the list are set to "" so no text from an earlier call remains.
		for(int i=1; i<=10; i++) {
			CGFUIImage part = (CGFUIImage)this.getDialog().getPartsMap().get("vc.line" + String.valueOf(i));
			if(i > list.size()) {
				part.setLabel("");
			}
			else {
				part.setLabel((String)list.get(i-1));
			}
		}
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}
	
	public TRJMain getMain() {
		return main;
	}

	/**
	 * 終了ボタンのハンドラ
	 */
	public class CloseHandler implements CGFUIHandler {
		public final static String HANDLER_NAME = "vc.close";
		public String getName() {
			return HANDLER_NAME;
		}
		
		/**
		 * The dialog is closed before the menu, and only then is the default mode restored, so
		 * control goes back to normal play.
		 */
		public void onClick() {
			((CGFDialogMode)TRJVictoryConditionDialogAction.this.getMain().getGameData().getModeList().get("DialogMode"))
			.closeDialog();
			((CGFDialogMode)TRJVictoryConditionDialogAction.this.getMain().getGameData().getModeList().get("DialogMode"))
			.closeMenu();
			TRJVictoryConditionDialogAction.this.getMain().getGameData().changeDefaultMode();
		}

		public void onRightClick() {
		}

		public void onMove() {
		}
	}
}
