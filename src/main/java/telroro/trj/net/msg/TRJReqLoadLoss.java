/*
 * Tells the peer that a player gives up one business, naming both the player and the business by
 * number. The receiver looks both numbers up in its own game data. execute then moves the business
 * off the player and the board into the used stack. After that a client closes the loss dialog and
 * returns to the in-game step. A server drops the player from the pending loss list and either
 * runs doLossEvent again or finishes a phase.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.CGFRecieveThread;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.action.TRJLossDialogAction;
import telroro.trj.phase.TRJBusinessPlacementPhase;

public class TRJReqLoadLoss extends CGFNetMsg {

	public static final String MSG_TYPE = "RLL";
	
	private TRJPlayer player;
	private TRJBusiness biz;
	
	public TRJReqLoadLoss(TRJMain main, TRJPlayer player, TRJBusiness biz) {
		this.setMain(main);
		this.setClientName(main.getNetClient().getClientName());
		this.setPlayer(player);
		this.setBiz(biz);
	}

	public TRJReqLoadLoss(TRJMain main, Document xml) {
		this.setMain(main);
		this.parseDocument(xml);
	}

	@Override
	public void formatDocumentNonCommon(Document xml) {
		Node root = xml.getDocumentElement();
		Element elm = xml.createElement("lossload");
		// Only numbers are sent, so both sides must hold the same players and businesses under the
		// same numbers.
		elm.setAttribute("playerno", this.getPlayer().getNo());
		elm.setAttribute("bizno", this.getBiz().getNo());
		root.appendChild(elm);
	}

	@Override
	public String getMsgType() {
		return MSG_TYPE;
	}

	@Override
	public void parseDocumentNonCommon(Document xml) {
		Node node = CGFXMLUtil.readNodeByXPath(xml, "/msg/lossload");
		String pno = CGFXMLUtil.getAttributeByName(node, "playerno");
		// The lookups resolve to the receiver's own objects, so execute changes local game state
		// directly.
		this.setPlayer((TRJPlayer)this.getMain().getGameData().getPlayer(pno));
		String bizNo = CGFXMLUtil.getAttributeByName(node, "bizno");
		this.setBiz((TRJBusiness)((TRJMain)this.getMain()).getGameData().getBusinessManager().getAllMap().get(bizNo));
	}
	
	public void execute(CGFRecieveThread reciever) {
		// The business is unloaded, removed from the board, then stored in the used stack under
		// its number, so a repeat for the same business overwrites that entry.
		this.getPlayer().unloadBiz(this.getBiz());
		((TRJGameData)this.getMain().getGameData()).getBusinessManager().getOnBoard().remove(this.getBiz());
		((TRJGameData)this.getMain().getGameData()).getBusinessManager().getUsedStack().put(this.getBiz().getNo(), this.getBiz());
		CGFDialogMode mode = (CGFDialogMode)this.getMain().getGameData().getModeList().get("DialogMode");
		if (! this.getMain().isServerMode()) {
			// The losslist dialog is closed only when it is the one currently shown, but the step
			// is reset to in-game in both cases.
			if ("losslist".equals(mode.getDialogName())) {
				TRJLossDialogAction action = (TRJLossDialogAction)mode.getAction("losslist");
				action.setPlayer(this.getPlayer());
				action.closeDialog();
			}
			((TRJMain)this.getMain()).getGameData().setStep(CGFGameData.STEP_IN_GAME);
		} else {
			((TRJMain)this.getMain()).getGameData().getEventManager().getLossPlayerList().remove(this.getPlayer().getNo());		
			// When doLossEvent returns false, the display list is cleared and the phase at index 3
			// of the phase list, cast to TRJBusinessPlacementPhase, is finished.
			if (! ((TRJMain)this.getMain()).getGameData().getEventManager().doLossEvent()) {
				((TRJMain)this.getMain()).getGameData().getEventManager().getDispList().clear();
				TRJBusinessPlacementPhase phase = (TRJBusinessPlacementPhase)this.getMain().getGameData().getPhaseManager().getPhaseList().get(3);
				phase.finish();
			}
		}
	}
	
	public void setPlayer(TRJPlayer player) {
		this.player = player;
	}
	
	public TRJPlayer getPlayer() {
		return this.player;
	}
	
	public void setBiz(TRJBusiness biz) {
		this.biz = biz;
	}
	
	public TRJBusiness getBiz() {
		return this.biz;
	}
	


}
