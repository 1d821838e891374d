/*
 * Builds and reads an ANM reply that carries a batch of message records. On the sending side the
 * constructor stores a message number, and formatting asks the network server for the message list
 * matching that number, then appends each record's node to the root. On the receiving side,
 * parsing turns every message child of the root into a TRJMessageData and stores the result as the
 * message data list.
 */
package telroro.trj.net.msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.net.TRJMessageData;

/**
 * 次のメッセージを取得する.
 */
public class TRJAnsNextMessage extends CGFNetMsg {

	public static final String MSG_TYPE = "ANM";
	private int msgno;
	/**
	 * Filled only by parseDocumentNonCommon; it stays null on an object built from a message
	 * number.
	 */
	private List msgDataList;

	public TRJAnsNextMessage(TRJMain main, int msgno) {
		setMain(main);
		setMsgno(msgno);
	}

	public TRJAnsNextMessage(TRJMain main, Document xml, String clientName) {
		setMain(main);
		parseDocument(xml);
	}

	public void formatDocumentNonCommon(Document xml) {
		Element root = xml.getDocumentElement();
		List list=((TRJMain)getMain()).getNetServer()
				.getNextMessageList(getMsgno());
		// A null list from the server leaves the root without message children, so the reply
		// carries no records.
		if (list==null) return;
		
		Iterator ite=list.iterator();
		while(ite.hasNext()) {
			TRJMessageData msgData=(TRJMessageData)ite.next();
			Node node=msgData.createNode(xml);
			root.appendChild(node);
		}
	}

	public String getMsgType() {
		return MSG_TYPE;
	}

	public void parseDocumentNonCommon(Document xml) {
		List list=CGFXMLUtil.getChildNodeList(
				xml.getDocumentElement(), "message"); 

		// A fresh list is built on each parse, so parsing again replaces the earlier records
		// instead of appending to them.
		List msgDataList=new ArrayList();
		Iterator ite=list.iterator();
		while(ite.hasNext()) {
			Node node=(Node)ite.next();
			TRJMessageData msgData=new TRJMessageData(node);
			msgDataList.add(msgData);
		}
		setMsgDataList(msgDataList);
	}

	public void setMsgno(int msgno) {
		this.msgno = msgno;
	}

	public int getMsgno() {
		return msgno;
	}

	public void setMsgDataList(List msgDataList) {
		this.msgDataList = msgDataList;
	}

	public List getMsgDataList() {
		return msgDataList;
	}
}
