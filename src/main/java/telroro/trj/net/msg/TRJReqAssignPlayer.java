/*
 * Requests, as type RAP, that a player slot identified by its number string be assigned to the
 * sending client. The client builds the request with its own client name and the slot number, and
 * formatting writes the number as the no attribute of an assignplayer element; the receiver reads
 * it back by XPath. execute assigns the player to the receiving thread's client and, outside
 * server mode, refreshes the setup3 dialog if it is showing. AnsHandler handles the reply on the
 * client by storing any returned player list and redrawing the same dialog.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.CGFRecieveThread;
import telroro.cgf.net.handler.CGFNetMsgHandler;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.action.TRJSetup3DialogAction;

/**
 * 機能概略：プレイヤー選択メッセージ.
 */
public class TRJReqAssignPlayer extends CGFNetMsg {
	
	public static final String MSG_TYPE="RAP";
	/**
	 * Holds the text of the no attribute unchanged, and execute uses it as the key for getPlayer.
	 */
	private String pno;

	public TRJReqAssignPlayer(TRJMain main, String no) {
		setMain(main);
		setClientName(main.getNetClient().getClientName());
		setPno(no);
	}
	
	public TRJReqAssignPlayer(TRJMain main, Document xml){
		setMain(main);
		parseDocument(xml);
	}
	
	public void formatDocumentNonCommon(Document xml) {
		Node root=xml.getDocumentElement();
		Element elm=xml.createElement("assignplayer");
		elm.setAttribute("no", getPno());
		root.appendChild(elm);
	}

	public String getMsgType() {
		return MSG_TYPE;
	}

	public void parseDocumentNonCommon(Document xml) {
		// Expects a root element named msg that has an assignplayer child.
		Node node=CGFXMLUtil.readNodeByXPath(xml, "/msg/assignplayer");
		setPno(CGFXMLUtil.getAttributeByName(node, "no"));
	}

	public CGFNetMsgHandler createHandler() {
		return new AnsHandler();
	}
	
	public class AnsHandler implements CGFNetMsgHandler {
		
		private CGFNetMsg ansMsg;
		

		/**
		 * Does nothing when there is no reply. Otherwise the finally block turns the mouse back
		 * on, even if the cast or the dialog update throws.
		 */
		public void run() {
			if (getAnsMsg() == null)
				return;
			
			CGFDialogMode mode =
				(CGFDialogMode)getMain().getGameData().
				getModeList().get("DialogMode");
			
			try {
				// Only an APL reply replaces the game's player list; a reply of any other type
				// still refreshes the dialog.
				if ("APL".equals(
						getAnsMsg().getMsgType())) {
					TRJAnsPlayerList ansPlayerList=
						(TRJAnsPlayerList)getAnsMsg();
					
					((TRJMain)getMain()).getGameData().setPlayerList(
							ansPlayerList.getPlayerList());
				}

				TRJSetup3DialogAction action=
					(TRJSetup3DialogAction)mode.getAction("setup3");
			
				action.updateParts();
				mode.repaintDialog();

			} finally {
				mode.setMouseEnable(true);
			}
		}

		/**
		 * @return the ansMsg
		 */
		public CGFNetMsg getAnsMsg() {
			return ansMsg;
		}

		/**
		 * @param ansMsg the ansMsg to set
		 */
		public void setAnsMsg(CGFNetMsg ansMsg) {
			this.ansMsg = ansMsg;
		}
	}

	/**
	 * @param pno The pno to set.
	 */
	public void setPno(String pno) {
		this.pno = pno;
	}

	/**
	 * @return Returns the pno.
	 */
	public String getPno() {
		return pno;
	}
	
	public void execute(CGFRecieveThread reciever){
		TRJPlayer player=
			(TRJPlayer)getMain().getGameData().getPlayer(getPno());
		// The number must match an existing player, because the result of getPlayer is used
		// without a null check.
		player.assign(2, reciever.getClientName());
		// The server stops after the assignment; only a non-server instance goes on to refresh its
		// dialog.
		if (getMain().isServerMode()) {
			return;
		}
		CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().
							getModeList().get("DialogMode");
		// Refreshes only when the dialog mode is current and the dialog shown is setup3, so other
		// screens are left untouched.
		if ("DialogMode".equals(getMain().getGameData().
				getCurrentMode().getModeName())
				&& "setup3".equals(mode.getDialogName())) {
			TRJSetup3DialogAction action =
				(TRJSetup3DialogAction)mode.getAction("setup3");
			action.updateParts();
			mode.repaintDialog();
		}
	}

}
