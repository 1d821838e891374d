/*
 * Carries a client's map choice and game settings to the peer: map path, game length, player count
 * and two difficulty values. Parsing on the receiver has side effects. After reading the
 * attributes it loads the map and applies the settings. It then enters the wait-connect step in
 * net mode, sets up net players, advances the message id and announces the choice. On the sender,
 * AnsHandler reacts to an "AAD" answer by opening the setup3 dialog and refreshing the player
 * list.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.handler.CGFNetMsgHandler;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

public class TRJReqMapChoice extends CGFNetMsg {

	public static final String MSG_TYPE = "RMC";

	private String mapPath;
	private int gameLength;
	private int ninzu;
	private int humanDfc;
	private int aiDfc;
	
	public TRJReqMapChoice(TRJMain main, String mapPath, int gameLength, int ninzu, int humanDfc, int aiDfc) {
		this.setMain(main);
		this.setClientName(main.getNetClient().getClientName());
		this.setMapPath(mapPath);
		this.setGameLength(gameLength);
		this.setNinzu(ninzu);
		this.setHumanDfc(humanDfc);
		this.setAiDfc(aiDfc);
	}

	public TRJReqMapChoice(TRJMain main, Document xml) {
		this.setMain(main);
		this.parseDocument(xml);
	}

	/**
	 * Narrowing the return type lets the TRJMain-specific game data calls below work without
	 * casts.
	 */
	@Override
	public TRJMain getMain() {
		return (TRJMain)super.getMain();
	}
	
	@Override
	public void formatDocumentNonCommon(Document xml) {
		Node root = xml.getDocumentElement();
		Element elm = xml.createElement("mapchoice");
		// The numbers are written as decimal strings and read back with getAttributeIntegerByName.
		elm.setAttribute("mappath", this.getMapPath());
		elm.setAttribute("gamelength", String.valueOf(this.getGameLength()));
		elm.setAttribute("ninzu", String.valueOf(this.getNinzu()));
		elm.setAttribute("humandfc", String.valueOf(this.getHumanDfc()));
		elm.setAttribute("aidfc", String.valueOf(this.getAiDfc()));
		root.appendChild(elm);
	}

	@Override
	public String getMsgType() {
		return MSG_TYPE;
	}

	@Override
	public void parseDocumentNonCommon(Document xml) {
		Node root = xml.getDocumentElement();
		Node node = CGFXMLUtil.getChildNode(root, "mapchoice");
		this.setMapPath(CGFXMLUtil.getAttributeByName(node, "mappath"));
		this.setGameLength(CGFXMLUtil.getAttributeIntegerByName(node, "gamelength"));
		this.setNinzu(CGFXMLUtil.getAttributeIntegerByName(node, "ninzu"));
		this.setHumanDfc(CGFXMLUtil.getAttributeIntegerByName(node, "humandfc"));
		this.setAiDfc(CGFXMLUtil.getAttributeIntegerByName(node, "aidfc"));
				
		// If loading the map throws, the trace is printed and all later setup and the announcement
		// are skipped, while the parsed fields stay set.
		try {
			this.getMain().setupGameData(this.getMapPath());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		this.getMain().getGameData().getMapInfo().setNinzu(this.getNinzu());
		this.getMain().getGameData().setNinzu(this.getNinzu());
		this.getMain().getGameData().setDefaultAiDfc(this.getAiDfc());
		this.getMain().getGameData().setDefaultHumanDfc(this.getHumanDfc());
		// The game length becomes the McLevel of the game data's VcManager.
		this.getMain().getGameData().getVcManager().setMcLevel(this.getGameLength());
		this.getMain().getGameData().setStep(CGFGameData.STEP_WAIT_CONNECT);
		this.getMain().getGameData().setNetMode(1);
		this.getMain().getGameData().setupNetPlayers();
		// nextMsgid runs before the announcement below is sent.
		this.getMain().getGameData().nextMsgid();
		
		// The announcement names the choosing client and the loaded map's title, so it must come
		// after setupGameData.
		String msg = String.format("%sさんがマップ「%s」を選択しました。参加者の受付を開始します。", this.getClientName(), this.getMain().getGameData().getMapInfo().getTitle());
		this.getMain().getGameData().sendSystemMessage(msg);
	}
	
	public class AnsHandler implements CGFNetMsgHandler {
		
		private CGFNetMsg ansMsg;

		public void setAnsMsg(CGFNetMsg ans) {
			this.ansMsg = ans;
		}
		
		public CGFNetMsg getAnsMsg() {
			return this.ansMsg;
		}
		
		@Override
		public void run() {
			if (this.getAnsMsg() == null) {
				return;
			}
			
			// The dialog mode is fetched outside the try so the catch can still re-enable the
			// mouse.
			CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
			try {
	
				if (this.getAnsMsg() == null) {
					return;
				}
	
				if ("AAD".equals(this.getAnsMsg().getMsgType())) {
					// Only an AAD answer whose step is wait-connect or wait-start switches to the
					// setup3 dialog, and the client adopts that step.
					if (this.getAnsMsg().getStep() == CGFGameData.STEP_WAIT_CONNECT || this.getAnsMsg().getStep() == CGFGameData.STEP_WAIT_START) {
						getMain().getGameData().changeCurrentMode("DialogMode");
						getMain().getGameData().setStep(this.getAnsMsg().getStep());
						mode.dispDialog(mode.getAction("setup3"));
						mode.setMouseEnable(true);
						
						// プレイヤーリストを更新
						TRJReqUpdateData msg = new TRJReqUpdateData(getMain());
						// The player list is refreshed by running TRJReqUpdateData's player-list
						// handler in place on this same answer.
						TRJReqUpdateData.PlayerListHandler handler = msg.createPlayerListHandler();
						handler.setAnsMsg(this.getAnsMsg());
						handler.run();
					}
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				// Re-enabling the mouse keeps the dialog usable when the switch fails part way.
				mode.setMouseEnable(true);
			}
		}
	}

	public CGFNetMsgHandler createHandler() {
		return new AnsHandler();
	}

	public void setMapPath(String mapPath) {
		this.mapPath = mapPath;
	}
	
	public String getMapPath() {
		return this.mapPath;
	}
	
	public void setGameLength(int gameLength) {
		this.gameLength = gameLength;
	}
	
	public int getGameLength() {
		return this.gameLength;
	}
		
	public void setNinzu(int ninzu) {
		this.ninzu = ninzu;
	}

	public int getNinzu() {
		return this.ninzu;
	}
	
	public void setHumanDfc(int humanDfc) {
		this.humanDfc = humanDfc;
	}
	
	public int getHumanDfc() {
		return this.humanDfc;
	}
	
	public void setAiDfc(int aiDfc) {
		this.aiDfc = aiDfc;
	}
	
	public int getAiDfc() {
		return this.aiDfc;
	}

}
