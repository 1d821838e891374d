/*
 * Shows the train loads of one player taken from the event manager's loss list, and lets that
 * player choose one business to give up. setup picks the first loss player, fills the name and
 * five slots, and then runs the event manager's loss handling for that player at once. Clicking a
 * filled slot takes that business off the train and into the used stack, sends requests in network
 * mode 2, and closes the dialog. closeDialog takes the player off the loss list and shows the
 * dialog again while another loss player remains. Once none remain, it clears the list and,
 * outside network mode 2, finishes the placement phase.
 */
package telroro.trj.action;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJEventManager;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJTrain;
import telroro.trj.layer.TRJPlayerInfoLayer;
import telroro.trj.net.msg.TRJReqLoadLoss;
import telroro.trj.net.msg.TRJReqUpdateData;
import telroro.trj.phase.TRJBusinessPlacementPhase;

public class TRJLossDialogAction extends CGFDialogAction {
	private Color CLEAR_COLOR = new Color(255, 255, 255, 0);
	private Color EMPTY_COLOR = new Color(255, 255, 255, 127);
	private int MAX_LABEL_LENGTH = 34;
	private int FONT_SIZE_NORMAL = 10;
	private int FONT_SIZE_SMALL = 8;

	public final static String DIALOG_NAME = "losslist";

	/**
	 * When true, slot clicks are ignored; setup sets it for network mode 1 when the loss player's
	 * connect mode is 2.
	 */
	private boolean isDisplayOnly = false;
	
	/**
	 * Player being shown; reset by each setup call, so closeDialog and the handler act on whoever
	 * setup chose last.
	 */
	private TRJPlayer player;

	public TRJLossDialogAction(TRJMain main) {
		setMain(main);
	}

	public void commit() {
	}

	public Map createHandlerMap() {
		Map map = new HashMap();
		CGFUIHandler handler;
		// Five handlers, ".biz11" to ".biz15", matching the five slots filled by
		// setupOnTrainBizList.
		for (int i = 0; i < 5; i++) {
			handler = new UnloadHandler(i);
			map.put(handler.getName(), handler);
		}
		return map;
	}

	public String getDialogName() {
		return DIALOG_NAME;
	}

	public void setup() {
		setPlayer(((TRJMain) getMain()).getGameData().getEventManager().getFirstLossPlayer());

		CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(DIALOG_NAME + ".name");
		part.setBgColor(getPlayer().getColor());
		part.setLabel(getPlayer().getName());
		
		setupOnTrainBizList();
		
		// The flag is reset on each setup call, so a previous player's display-only state does not
		// carry over.
		setDisplayOnly(false);
		//対応する損失処理を即座に実行
		((TRJMain)getMain()).getGameData().getEventManager().doLossPlayer(getPlayer());

		//ただし、送信はだめ
		if ((((TRJMain) getMain()).getGameData().getNetMode() == 1)
				&& (player.getConnectNetMode() == 2)) {
			setDisplayOnly(true);
		}
	}

	
	private void setupOnTrainBizList() {
		TRJBusiness biz;
		List bizList;
		TRJBusinessManager bizManager;
		Color color;
		bizManager = ((TRJMain) getMain()).getGameData().getBusinessManager();
		bizList = getPlayer().getLoadBizList();
		// Slots at or past the loss player's own train capacity are cleared and disabled; those
		// past the loaded count stay enabled but blank.
		for (int i = 0; i < 5; i++) {
			CGFUIImage parts = (CGFUIImage) getDialog().getPartsMap().get(
					DIALOG_NAME + ".biz1" + String.valueOf(i + 1));
			if (i >= (getPlayer().getTrain().getCapacity())) {
				parts.setLabel("");
				parts.setBgColor(CLEAR_COLOR);
				parts.setShadow(false);
				parts.setEnable(false);
			} else if (i >= bizList.size()) {
				parts.setLabel("");
				parts.setBgColor(EMPTY_COLOR);
				parts.setShadow(false);
				parts.setEnable(true);
			} else {
				biz = (TRJBusiness) (bizList.get(i));
				parts.setLabel(biz.toTextString());
				try {
					if (parts.getLabel().getBytes("MS932").length > MAX_LABEL_LENGTH) {
						parts.setFontSize(FONT_SIZE_SMALL);
					} else {
						parts.setFontSize(FONT_SIZE_NORMAL);
					}
				} catch (UnsupportedEncodingException e) {
				}
				color = (Color) bizManager.getColorMap()
						.get(biz.getType());
				color = new Color(color.getRed(), color.getGreen(), color
						.getBlue(), 191);
				parts.setBgColor(color);
				parts.setShadow(true);
				parts.setEnable(true);
			}
		}
	}

	/**
	 * Returns the train of the player whose turn it is, not of the loss player shown.
	 */
	public TRJTrain getTrain() {
		return ((TRJPlayer) getMain().getGameData().getTurnManager()
				.getTurnPlayer()).getTrain();
	}

	public TRJPlayer getPlayer() {
		return player;
	}

	public TRJBusinessManager getBizManager() {
		return ((TRJMain) getMain()).getGameData().getBusinessManager();
	}

	/**
	 * Takes the business off the player, removes it from the manager's on-board collection and
	 * stores it in the used stack under its number.
	 */
	public void unloadBiz(TRJBusiness biz) {
		getPlayer().unloadBiz(biz);
		getBizManager().getOnBoard().remove(biz);
		getBizManager().getUsedStack().put(biz.getNo(),biz);
	}

	public void setDisplayOnly(boolean isDisplayOnly) {
		this.isDisplayOnly = isDisplayOnly;
	}

	public boolean isDisplayOnly() {
		return isDisplayOnly;
	}

	/**
	 * Passes the player's number to remove on the loss list, then redraws the player info board.
	 */
	public synchronized void closeDialog() {
		super.closeDialog();
		CGFPlayer player = getPlayer();
		TRJEventManager eventMgr = ((TRJMain)getMain()).getGameData().getEventManager();
		eventMgr.getLossPlayerList().remove(player.getNo());
		TRJPlayerInfoLayer layer = (TRJPlayerInfoLayer) getMain().getGameData().getLayer("PlayerInfoLayer");
		List list = layer.drawBoard();
		getMain().getGameData().repaintRectangleList(list);
		//次のプレイヤーがあるか確認
		CGFPlayer nextPlayer = eventMgr.getNextLossPlayer();
		// Redisplaying this action runs setup again, which picks the next entry from
		// getFirstLossPlayer.
		if(nextPlayer!=null) {
			getDialogMode().dispDialog(this);
			return;
		}
		eventMgr.getLossPlayerList().clear();
		int netMode = ((TRJGameData) getMain().getGameData()).getNetMode();
		if (netMode != 2) {
			// Entry 3 of the phase list is cast to the business placement phase; finish runs only
			// when the net mode is not 2.
			TRJBusinessPlacementPhase phase =
				(TRJBusinessPlacementPhase) getMain().getGameData().getPhaseManager().getPhaseList().get(3);
			phase.finish();
		}
	}
	
	public void setPlayer(TRJPlayer player) {
		this.player = player;
	}

	public class UnloadHandler implements CGFUIHandler {
		public static final String HANDLER_NAME_BASE = DIALOG_NAME + ".biz1";

		public int no = 0;

		public UnloadHandler(int no) {
			setNo(no);
		}

		public String getName() {
			return HANDLER_NAME_BASE + String.valueOf(getNo() + 1);
		}

		public int getNo() {
			return no;
		}

		public void setNo(int no) {
			this.no = no;
		}

		public void onClick() {
			if(isDisplayOnly())return;
			
			// A click on an empty or disabled slot does nothing and leaves the dialog open.
			if (getNo() < getPlayer().getLoadBizList().size()) {
				TRJBusiness biz = (TRJBusiness) (getPlayer().getLoadBizList()
						.get(getNo()));
				
				TRJPlayer player = getPlayer();
				unloadBiz(biz);
				// In network mode 2, a "sending" message is shown and a load-loss request is
				// queued, followed by an update-data request with its on-play handler, on the net
				// client's message stack.
				if(((TRJMain)getMain()).getGameData().getNetMode() == 2){
					List msg = new ArrayList();
					msg.add("送信中です");
					((TRJMain)getMain()).getGameData().displayMessageList(msg,null,0,false);
					
					TRJReqLoadLoss req = new TRJReqLoadLoss((TRJMain)getMain(), player, biz);
					((TRJMain)getMain()).getNetClient().getMsgStack().add(req);
					TRJReqUpdateData reqUpdate = new TRJReqUpdateData(((TRJMain)getMain()));
					reqUpdate.setHandler(reqUpdate.createOnPlayHandler());
					((TRJMain)getMain()).getNetClient().getMsgStack().add(reqUpdate);
				}
				// This closeDialog runs the override above, so the loss list advances after one
				// business is given up.
				closeDialog();
			}
		}

		public void onRightClick() {
		}

		public void onMove() {
		}
	}
}
