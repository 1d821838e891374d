/*
 * Chat message carrying text, the sender's client name and the current message id. The receiving
 * constructor reads msgid from the root element's "msgid" attribute before parseDocument fills in
 * the text. execute shows the message in the console on clients and, in both modes, appends it to
 * the net server's message list with type 3.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.CGFRecieveThread;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

public class TRJReqMessage extends CGFNetMsg {

	public static final String MSG_TYPE = "RMG";
	
	private int msgid;
	private String msg;
	
	public TRJReqMessage(TRJMain main, String msg) {
		this.setMain(main);
		this.setMsgid(this.getMain().getGameData().getMsgid());
		this.setMsg(msg);
		// Without a net client the sender name falls back to "None".
		if (main.getNetClient() != null) {
			this.setClientName(main.getNetClient().getClientName());
		} else {
			this.setClientName("None");
		}
	}

	public TRJReqMessage(TRJMain main, Document xml) {
		this.setMain(main);
		Element root = xml.getDocumentElement();
		this.setMsgid(CGFXMLUtil.getAttributeIntegerByName(root, "msgid"));
		this.parseDocument(xml);
	}

	@Override
	public void formatDocumentNonCommon(Document xml) {
		Element root = xml.getDocumentElement();
		Element elm = xml.createElement("message");
		// The text is stored as element content, so markup inside it is escaped by the DOM instead
		// of parsed.
		elm.setTextContent(this.getMsg());
		root.appendChild(elm);
	}

	@Override
	public String getMsgType() {
		return MSG_TYPE;
	}

	@Override
	public void parseDocumentNonCommon(Document xml) {
		Element root = xml.getDocumentElement();
		Node elm = CGFXMLUtil.getChildNode(root, "message");
		this.setMsg(elm.getTextContent());
	}
	
	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
	
	public int getMsgid() {
		return this.msgid;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public String getMsg() {
		return this.msg;
	}
	
	public void execute(CGFRecieveThread reciever) {
		// A server skips the console, and the appendMessage call that follows runs in both modes.
		if (!this.getMain().isServerMode()) {
			((TRJMain)this.getMain()).getConsole().appendText(this.getClientName(), this.getMsg(), 3);
		}
		((TRJMain)this.getMain()).getNetServer().appendMessage(this.getMsg(), 3, this.getClientName());
	}

}
