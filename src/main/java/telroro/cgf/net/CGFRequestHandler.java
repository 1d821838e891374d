/*
 * Answers requests on the server side: execute reads the message type, and for a connect request
 * it builds the request object and returns a full-data answer document; any other type gives null.
 * CGFRecieveThread calls it once for each received message.
 */
package telroro.cgf.net;

import org.w3c.dom.Document;

import telroro.cgf.CGFMain;
import telroro.cgf.net.msg.CGFAnsAllData;
import telroro.cgf.net.msg.CGFAnsPlayerList;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.cgf.net.msg.CGFReqConnect;

public class CGFRequestHandler {
	private CGFMain main;

	public CGFRequestHandler(CGFMain main) {
		this.setMain(main);
	}

	public Document execute(Document xml, CGFRecieveThread reciever) {
		String msgType = CGFNetMsg.readMsgType(xml);
		if ("RCN".equals(msgType)) { // 接続要求
			CGFNetMsg reqMsg = createReqConnectMsg(xml);
			CGFNetMsg ansMsg = createAnsAllData(reqMsg);
			return ansMsg.formatDocument();
		}
		return null;
	}

	/**
	 * The answer is built from main alone, so every connect request receives the same full data.
	 */
	public CGFNetMsg createAnsAllData(CGFNetMsg reqMsg) {
		return new CGFAnsAllData(getMain());
	}

	public CGFNetMsg createAnsPlayerList() {
		// The player list is read from main's game data at the moment of the call.
		return new CGFAnsPlayerList(getMain(), getMain().getGameData().getPlayerList());
	}

	public CGFReqConnect createReqConnectMsg(Document xml) {
		return new CGFReqConnect(getMain(), xml);
	}

	public void setMain(CGFMain main) {
		this.main = main;
	}

	public CGFMain getMain() {
		return main;
	}
}
