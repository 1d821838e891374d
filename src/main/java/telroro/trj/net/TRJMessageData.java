/*
 * Holds one message (number, text, sender type and sending client) and converts it to and from a
 * DOM "message" element. The element's text is the message, and its attributes are "client",
 * "type" and "msgno". The type takes one of the four MSG_TYPE constants, and createNode writes the
 * same attribute names that the Node constructor reads.
 */
package telroro.trj.net;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;

/**
 * メッセージ一件分の情報。
 */
public class TRJMessageData {
	/** コンピュータからのローカルメッセージ */
	public static final int MSG_TYPE_LOCAL_COMP = 0;
	/** ホストのコンピュータからのメッセージ */
	public static final int MSG_TYPE_HOST_COMP = 1;
	/** 自分自身のメッセージ */
	public static final int MSG_TYPE_SELF = 2;
	/** 他のプレイヤーのメッセージ */
	public static final int MSG_TYPE_OTHER = 3;

	private String client;
	private int type;
	private String msg;
	private int msgno;

	public TRJMessageData(int msgno, String msg, int type, String client) {
		setMsgno(msgno);
		setMsg(msg);
		setType(type);
		setClient(client);
	}
	
	/**
	 * Takes the text content as the message and reads the three attributes through CGFXMLUtil,
	 * using the names that createNode writes.
	 */
	public TRJMessageData(Node node) {
		setMsg(node.getTextContent());
		setClient(CGFXMLUtil.getAttributeByName(node, "client"));
		setType(CGFXMLUtil.getAttributeIntegerByName(node, "type"));
		setMsgno(CGFXMLUtil.getAttributeIntegerByName(node, "msgno"));
	}
	
	public Node createNode(Document doc) {
		Element elm = doc.createElement("message");
		elm.setTextContent(getMsg());
		// The client attribute is left out when the client is null, so a message without a sender
		// carries only type and msgno.
		if (getClient() != null) {
			elm.setAttribute("client", getClient());
		}
		elm.setAttribute("type", String.valueOf(getType()));
		elm.setAttribute("msgno", String.valueOf(getMsgno()));
		return elm;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}
	public void setClient(String client) {
		this.client = client;
	}
	public String getClient() {
		return client;
	}
	public void setMsgno(int msgno) {
		this.msgno = msgno;
	}
	public int getMsgno() {
		return msgno;
	}
}
