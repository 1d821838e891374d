/*
 * Polls the peer for chat messages in a loop, starting from a given message number. Each answer's
 * ConsoleHandler writes the new messages to the console and records the last number seen. It then
 * pushes a fresh request from that number onto the net client's message stack. The request sends
 * msgno in a "message" element, and the receiver reads msgid from the root attribute.
 */
package telroro.trj.net.msg;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.handler.CGFNetMsgHandler;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.net.TRJMessageData;

public class TRJReqNextMessage extends CGFNetMsg {

	public static final String MSG_TYPE = "RNM";
	
	private int msgid;
	private int msgno;
	
	/**
	 * msgno is sent as given, and the handler below passes the console's last msgno.
	 */
	public TRJReqNextMessage(TRJMain main, int msgno) {
		this.setMain(main);
		this.setMsgid(this.getMain().getGameData().getMsgid());
		this.setClientName(main.getNetClient().getClientName());
		this.setMsgno(msgno);
	}

	public TRJReqNextMessage(TRJMain main, Document xml) {
		this.setMain(main);
		Element root = xml.getDocumentElement();
		this.setMsgid(CGFXMLUtil.getAttributeIntegerByName(root, "msgid"));
		this.parseDocument(xml);
	}

	@Override
	public void formatDocumentNonCommon(Document xml) {
		Element root = xml.getDocumentElement();
		Element elm = xml.createElement("message");
		elm.setAttribute("msgno", String.valueOf(this.getMsgno()));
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
		this.setMsgno(CGFXMLUtil.getAttributeIntegerByName(elm, "msgno"));
	}
	
	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
	
	public int getMsgid() {
		return this.msgid;
	}
		
	public void setMsgno(int msgno) {
		this.msgno = msgno;
	}
	
	public int getMsgno() {
		return this.msgno;
	}
	
	public class ConsoleHandler implements CGFNetMsgHandler {

		private CGFNetMsg ansMsg;

		public void setAnsMsg(CGFNetMsg ans) {
			this.ansMsg = ans;
		}
		
		public CGFNetMsg getAnsMsg() {
			return this.ansMsg;
		}
		
		@Override
		public void run() {
			// Returning here is the only path that queues no follow-up request, which ends the
			// polling.
			if (this.getAnsMsg() == null) {
				return;
			}
			
			TRJMain main = (TRJMain)getMain();

			if (this.getAnsMsg() instanceof TRJAnsNextMessage) {
				TRJAnsNextMessage ansNextMessage = (TRJAnsNextMessage)this.getAnsMsg();
				
				Iterator ite = ansNextMessage.getMsgDataList().iterator();
				while (ite.hasNext()) {
					TRJMessageData messageData = (TRJMessageData)ite.next();
					// Type 1 is kept as received. Any other type becomes 2 when the sender equals
					// this client's name, or 3 otherwise.
					if (messageData.getType() != 1) {
						if (main.getNetClient().getClientName().equals(messageData.getClient()))
						{
							messageData.setType(2);
						} else {
							messageData.setType(3); 
						}
					}
					
					// This runs after the type check, where a null client compares unequal and so
					// gets type 3.
					if (messageData.getClient() == null) {
						messageData.setClient("Comp.");
					}
					
					main.getConsole().appendText(messageData.getClient(), messageData.getMsg(), messageData.getType());
					// This is set for each message, so after the loop it holds the msgno of the
					// last entry in list order.
					main.getConsole().setLastMsgno(messageData.getMsgno());
				}
				
				// wait a little before polling again when nothing new arrived
				if (ansNextMessage.getMsgDataList().size() == 0) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
			
			// The successor request is queued even when the answer was not a TRJAnsNextMessage,
			// and it gets a new ConsoleHandler of its own.
			TRJReqNextMessage req = new TRJReqNextMessage(main, main.getConsole().getLastMsgno());
			req.setHandler(req.createConsoleHandler());
			((TRJMain)getMain()).getNetClient().getMsgStack().add(req);
		}
	}
	
	public CGFNetMsgHandler createConsoleHandler() {
		return new ConsoleHandler();
	}

}
