/*
 * Sends one player's full state as the node from createNode. On receipt, execute copies it onto
 * the receiver's player with the same number. Before copying, it finishes the current phase when
 * the phase manager reports phase 1 or 4. After copying, a client showing the setup3 dialog
 * refreshes and repaints it, and the game data records a player change.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.CGFRecieveThread;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.action.TRJSetup3DialogAction;

public class TRJReqPlayerData extends CGFNetMsg {

	public static final String MSG_TYPE = "RPD";

	private TRJPlayer player;
	
	public TRJReqPlayerData(TRJMain main, TRJPlayer player) {
		this.setMain(main);
		this.setClientName(main.getNetClient().getClientName());
		this.setPlayer(player);
	}

	public TRJReqPlayerData(TRJMain main, Document xml) {
		this.setMain(main);
		this.parseDocument(xml);
	}

	@Override
	public void formatDocumentNonCommon(Document xml) {
		Node root = xml.getDocumentElement();
		Node elm = this.getPlayer().createNode(xml);
		root.appendChild(elm);
	}

	@Override
	public String getMsgType() {
		return MSG_TYPE;
	}

	@Override
	public TRJMain getMain() {
		return (TRJMain)super.getMain();
	}
	
	@Override
	public void parseDocumentNonCommon(Document xml) {
		Node node = CGFXMLUtil.readNodeByXPath(xml, "/msg/player");
		// A new TRJPlayer is built from the node, and execute copies it onto the local player
		// rather than keeping it.
		TRJPlayer player = new TRJPlayer(this.getMain(), node);
		this.setPlayer(player);
	}
	
	
	public void execute(CGFRecieveThread reciever) {
		// The null check guards the phase-number test, and the phase finished is read through the
		// turn manager's phase manager.
		if (this.getMain().getGameData().getPhaseManager() != null 
				&& (this.getMain().getGameData().getPhaseManager().getPhaseNo() == 1
				|| this.getMain().getGameData().getPhaseManager().getPhaseNo() == 4))
		{
			CGFGamePhase phase = this.getMain().getGameData().getTurnManager().getPhaseManager().getCurrentPhase();
			phase.finish();
		}
		
		TRJPlayer orgPlayer = (TRJPlayer)this.getMain().getGameData().getPlayer(this.getPlayer().getNo());
		// copyTo writes into the existing object, so other references to it see the new data.
		this.getPlayer().copyTo(orgPlayer);
		if (! this.getMain().isServerMode()) {
			CGFDialogMode mode = (CGFDialogMode)this.getMain().getGameData().getModeList().get("DialogMode");
			// Both the current mode and the dialog name are checked, so a setup3 name left over
			// while another mode is active causes no refresh.
			if ("DialogMode".equals(this.getMain().getGameData().getCurrentMode().getModeName())
					&& "setup3".equals(mode.getDialogName())) 
			{
				TRJSetup3DialogAction action = (TRJSetup3DialogAction)mode.getAction("setup3");
				action.updateParts();
				mode.repaintDialog();		
			}			
			
		}
		this.getMain().getGameData().addChangeDataPlayer();
	}
	
	public void setPlayer(TRJPlayer player) {
		this.player = player;
	}
	
	public TRJPlayer getPlayer() {
		return this.player;
	}
	
}
