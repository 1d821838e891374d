/*
 * Builds and reads the "RRK" request, which asks for ranking records for a map number with dfc and
 * mcLevel values, and routes the answer into the record-rank dialog. One constructor fills the
 * fields from its arguments. The other rebuilds them from a received document through the
 * inherited parseDocument. formatDocumentNonCommon and parseDocumentNonCommon write and read the
 * same three attributes on a "getrank" element, so their names must stay in step. createHandler
 * returns an AnsHandler, which turns an "ARK" answer into a displayed "recordrank" dialog.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.handler.CGFNetMsgHandler;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.action.TRJRecordRankDialogAction;

public class TRJReqRank extends CGFNetMsg{
	public static final String MSG_TYPE="RRK";

	private String mapNo;

	private int dfc;

	private int mcLevel;

	/**
	 * Client-side constructor; it reads the client name from main's net client, so that client
	 * must exist before a request is built.
	 */
	public TRJReqRank(final TRJMain main,final String _mapNo,final int _dfc,final int _mcLevel) {
		setClientName(main.getNetClient().getClientName());
		setMain(main);
		setMapNo(_mapNo);
		setDfc(_dfc);
		setMcLevel(_mcLevel);
	}
	
	/**
	 * Receiving-side constructor: no client name is set here, and the fields come only from the
	 * document.
	 */
	public TRJReqRank(final TRJMain main,final Document xml) {
		setMain(main);
		parseDocument(xml);
	}
	public String getMsgType() {
		return MSG_TYPE;
	}
	/**
	 * Appends a "getrank" element under the existing root, with the ints written as decimal
	 * strings; for example, dfc 2 and mcLevel 5 give dfc="2" mclevel="5".
	 */
	public void formatDocumentNonCommon(final Document xml) {
		Element root=xml.getDocumentElement();
		Element elm=xml.createElement("getrank");
		elm.setAttribute("mapno",getMapNo());
		elm.setAttribute("dfc",String.valueOf(getDfc()));
		elm.setAttribute("mclevel",String.valueOf(getMcLevel()));
		root.appendChild(elm);
	}

	/**
	 * Mirror of formatDocumentNonCommon: it finds the "getrank" child of the root and reads back
	 * mapno as text and dfc and mclevel as integers.
	 */
	public void parseDocumentNonCommon(final Document xml) {
		Element root=xml.getDocumentElement();
		Node node=CGFXMLUtil.getChildNode(root,"getrank");
		setMapNo(CGFXMLUtil.getAttributeByName(node,"mapno"));
		setDfc(CGFXMLUtil.getAttributeIntegerByName(node,"dfc"));
		setMcLevel(CGFXMLUtil.getAttributeIntegerByName(node,"mclevel"));
	}
	public void setMapNo(final String _mapNo) {
		mapNo=_mapNo;
	}
	public String getMapNo() {
		return mapNo;
	}
	public void setDfc(final int _dfc) {
		dfc=_dfc;
	}
	public int getDfc() {
		return dfc;
	}
	public void setMcLevel(final int _mcLevel) {
		mcLevel=_mcLevel;
	}
	public int getMcLevel() {
		return mcLevel;
	}
	/**
	 * Narrows the base class's main to TRJMain; both constructors pass a TRJMain to setMain.
	 */
	public TRJMain getMain() {
		return (TRJMain)super.getMain();
	}
	public CGFNetMsgHandler createHandler(final CGFDialogAction dialogAction) {
		return new AnsHandler(dialogAction);
	}
	/**
	 * Inner class, so run can read the enclosing request's mapNo, dfc and mcLevel; setAnsMsg must
	 * be called with the reply before run.
	 */
	public class AnsHandler implements CGFNetMsgHandler{
		private CGFDialogAction dialogAction;
		private CGFNetMsg ansMsg;
		public AnsHandler(final CGFDialogAction _dialogAction) {
			setDialogAction(_dialogAction);
		}
		public void setAnsMsg(final CGFNetMsg _ansMsg) {
			ansMsg=_ansMsg;
		}
		public CGFNetMsg getAnsMsg() {
			return ansMsg;
		}
		/**
		 * Does nothing when no answer is set or its type is not "ARK"; only then is the cast to
		 * TRJAnsRank made.
		 */
		public void run() {
			if(getAnsMsg()==null) {
				return;
			}
			if("ARK".equals(getAnsMsg().getMsgType())) {
				TRJAnsRank ansMsg=(TRJAnsRank)getAnsMsg();
				// The mode is looked up under "DialogMode" and the action under "recordrank"; the
				// dialog action given to createHandler is passed on as the return action.
				CGFDialogMode mode=(CGFDialogMode)TRJReqRank.this.getMain().getGameData().getModeList().get("DialogMode");
				TRJRecordRankDialogAction action=(TRJRecordRankDialogAction)mode.getAction("recordrank");
				action.setReturnDialogAction(getDialogAction());
				action.setDfc(TRJReqRank.this.getDfc());
				action.setMcLevel(TRJReqRank.this.getMcLevel());
				action.setMapNo(TRJReqRank.this.getMapNo());
				// The current rank is taken from game data, not from the answer; only the record
				// list comes from the reply.
				action.setCurrentRank(TRJReqRank.this.getMain().getGameData().getRank());
				action.setRecordListData(ansMsg.getRecordData());
				mode.dispDialog(action);
			}
		}
		public void setDialogAction(final CGFDialogAction _dialogAction) {
			dialogAction=_dialogAction;
		}
		public CGFDialogAction getDialogAction() {
			return dialogAction;
		}
	}

}
