/*
 * Lets the user tick which AI characters may be used, then deals the ticked ones out at random to
 * every player. The shared state is a list of Booleans with one entry per character number in the
 * AI document. The row toggle, select-all and clear handlers flip these entries, and updateDialog
 * redraws them as check images. On close, the ticked characters are shuffled and assigned first to
 * players whose AI flag is "1", then to the rest. After that the dialog either returns to the
 * caller dialog or closes.
 */
package telroro.trj.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.net.msg.TRJReqPlayerData;

public class TRJSelCharaDialogAction extends CGFDialogAction {

	public static final String DIALOG_NAME = "selchara";

	private static final String CHECK_ON_IMAGE_PATH = "resource/checkon.png";
	private static final String CHECK_OFF_IMAGE_PATH = "resource/checkoff.png";

	private CGFDialogAction returnAction;
	/**
	 * Index i matches index i of the AI character-number list. The list stays null until the first
	 * setup, then persists for the life of this action.
	 */
	private List selectList = null;

	public TRJSelCharaDialogAction(TRJMain main) {
		setMain(main);
	}

	public Map createHandlerMap() {
		Map map = new HashMap();
		CGFUIHandler handler = new CancelHandler();
		map.put(handler.getName(), handler);
		handler = new AllHandler();
		map.put(handler.getName(), handler);
		handler = new ClearHandler();
		map.put(handler.getName(), handler);
		handler = new CloseHandler();
		map.put(handler.getName(), handler);
		// Eighteen fixed rows, named selchara.sel0 to selchara.sel17. updateDialog looks up the
		// check-image parts by these same names, so the row count here and there must agree.
		for (int i = 0; i < 18; i++) {
			handler = new SelHandler(i);
			map.put(handler.getName(), handler);
		}
		return map;
	}

	public void setup() {
		// The list is built only once, with every character ticked by default, so later displays
		// keep the user's earlier choices.
		if (getSelectList() == null) {
			List list = new ArrayList();
			List charaList = getMain().getAiDocument().getAiCharaNoList();
			for (int i = 0; i < charaList.size(); i++) {
				Boolean b = new Boolean(true);
				list.add(b);
			}
			setSelectList(list);
		}
		updateDialog();
	}

	private void updateDialog() {
		List charaList = getMain().getAiDocument().getAiCharaNoList();
		// Rows beyond the character count are disabled. For example, with 5 characters, rows 0 to
		// 4 show a check image and the character's name (looked up through the name map by
		// character number), while rows 5 to 17 are switched off.
		for (int i = 0; i < 18; i++) {
			if (i < charaList.size()) {
				CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(SelHandler.HANDLER_NAME + i);
				boolean b = ((Boolean) getSelectList().get(i)).booleanValue();
				if (b) {
					part.setImagePath(CHECK_ON_IMAGE_PATH);
				} else {
					part.setImagePath(CHECK_OFF_IMAGE_PATH);
				}
				part.setEnable(true);
				part = (CGFUIImage) getDialog().getPartsMap().get("selchara.chara" + i);
				String charaNo = (String) charaList.get(i);
				part.setLabel((String) getMain().getAiDocument().getNameMap().get(charaNo));
				part.setEnable(true);
			} else {
				CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(SelHandler.HANDLER_NAME + i);
				part.setEnable(false);
				part = (CGFUIImage) getDialog().getPartsMap().get("selchara.chara" + i);
				part.setEnable(false);
			}
		}
	}

	public void commit() {

	}

	public String getDialogName() {
		return DIALOG_NAME;
	}

	public TRJMain getMain() {
		return (TRJMain) super.getMain();
	}

	public void setReturnAction(CGFDialogAction returnAction) {
		this.returnAction = returnAction;
	}

	public CGFDialogAction getReturnAction() {
		return returnAction;
	}

	public void setSelectList(List selectList) {
		this.selectList = selectList;
	}

	public List getSelectList() {
		return selectList;
	}

	//----------------------------------------------------------------
	// handler class
	//----------------------------------------------------------------
	public class SelHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "selchara.sel";

		private int ix;

		public SelHandler(int ix) {
			setIx(ix);
		}

		public String getName() {
			return HANDLER_NAME + getIx();
		}

		public void setIx(int ix) {
			this.ix = ix;
		}

		public int getIx() {
			return ix;
		}

		public void onClick() {
			// Clicks on rows with no selection entry are ignored, since those rows have no
			// character.
			if (getIx() < getSelectList().size()) {
				Boolean b = (Boolean) getSelectList().get(getIx());
				getSelectList().set(getIx(), new Boolean(!b.booleanValue()));
				updateDialog();
				getDialogMode().repaintDialog();
			}
		}

		public void onRightClick() {

		}

		public void onMove() {

		}
	}

	public class AllHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "selchara.all";

		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			// Select-all ticks every entry, then redraws and repaints the dialog immediately.
			for (int i = 0; i < getSelectList().size(); i++) {
				getSelectList().set(i, new Boolean(true));
			}
			updateDialog();
			getDialogMode().repaintDialog();
		}

		public void onRightClick() {

		}

		public void onMove() {

		}
	}

	public class ClearHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "selchara.clear";

		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			// Clear unticks every entry. The close button then refuses to proceed until at least
			// one is ticked again.
			for (int i = 0; i < getSelectList().size(); i++) {
				getSelectList().set(i, new Boolean(false));
			}
			updateDialog();
			getDialogMode().repaintDialog();
		}

		public void onRightClick() {

		}

		public void onMove() {

		}
	}

	public class CancelHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "selchara.cancel";

		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			// Toggles are written straight into the select list, so cancelling keeps them for the
			// next display. Only the character reassignment is skipped.
			if (getReturnAction() != null) {
				CGFDialogMode mode = getDialogMode();
				mode.dispDialog(getReturnAction());
			} else {
				getMain().getGameData().closeDialog();
			}
		}

		public void onRightClick() {

		}

		public void onMove() {

		}
	}

	public class CloseHandler implements CGFUIHandler {

		public static final String HANDLER_NAME = "selchara.close";

		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {

			List charaList = getMain().getAiDocument().getAiCharaNoList();

			List selectedList = new ArrayList();
			for (int i = 0; i < getSelectList().size(); i++) {
				Boolean b = (Boolean) getSelectList().get(i);
				if (b) {
					selectedList.add(charaList.get(i));
				}
			}
			// With nothing ticked, an error message is shown and the dialog stays open, which also
			// keeps the modulo below from dividing by zero.
			if(selectedList.size()==0) {
				getMain().showMsgDialog("最低一つは選択してください","ERROR",JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The shuffle randomises which player gets which character on each close.
			List list = CGFUtil.shuffleList(selectedList, selectedList.size());
			// ix runs on across both loops and wraps with modulo, so characters repeat when there
			// are more players than ticked entries. For example, with 3 ticked and 5 players of
			// whom 2 are AI, the AI players get entries 0 and 1, and the others get 2, 0 and 1.
			int ix = 0;

			// move pc
			for (int i = 0; i < getMain().getGameData().getNinzu(); i++) {
				TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayerList().get(i);
				if ("1".equals(player.getAi())) {
					String charaNo = (String) list.get(ix % list.size());
					player.changeChara(charaNo);
					ix++;
				}
			}
			for (int i = 0; i < getMain().getGameData().getNinzu(); i++) {
				TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayerList().get(i);
				if (!"1".equals(player.getAi())) {
					String charaNo = (String) list.get(ix % list.size());
					player.changeChara(charaNo);
					ix++;
				}
			}
			// The AI map is rebuilt only after every player has changed character.
			getMain().getGameData().createAiMap();

			// move all client data
			if (getMain().getGameData().getNetMode() == 2) {
				// In net mode 2, one player-data request per player is queued on the net client's
				// message stack to carry the new characters.
				for (int i = 0; i < getMain().getGameData().getNinzu(); i++) {
					TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayerList().get(i);
					TRJReqPlayerData req = new TRJReqPlayerData(getMain(), player);
					getMain().getNetClient().getMsgStack().add(req);
				}
			}

			// Closing ends the same way as cancel, returning to the caller dialog when one was
			// set.
			if (getReturnAction() != null) {
				CGFDialogMode mode = getDialogMode();
				mode.dispDialog(getReturnAction());
			} else {
				getMain().getGameData().closeDialog();
			}
		}

		public void onRightClick() {

		}

		public void onMove() {

		}
	}
}
