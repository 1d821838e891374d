/*
 * Turns a parsed reply from the server into a typed answer message: createAnsMsg reads the message
 * type and client name once, then passes both, with the shared main object, to the constructor
 * that matches the type. CGFNetClient calls it once for each reply it receives.
 */
package telroro.cgf.net;

import org.w3c.dom.Document;

import telroro.cgf.CGFMain;
import telroro.cgf.net.msg.CGFAnsAllData;
import telroro.cgf.net.msg.CGFAnsError;
import telroro.cgf.net.msg.CGFAnsPlayerList;
import telroro.cgf.net.msg.CGFNetMsg;

public class CGFAnswerHandler {
	private CGFMain main;

	public CGFAnswerHandler(CGFMain main) {
		this.setMain(main);
	}

	public void setMain(CGFMain main) {
		this.main = main;
	}

	public CGFMain getMain() {
		return main;
	}

	public CGFNetMsg createAnsMsg(Document xml) {
		String msgType = CGFNetMsg.readMsgType(xml);
		String clientName = CGFNetMsg.readClientName(xml);

		// A null or unknown type matches none of these branches and falls through to null, which
		// CGFNetClient treats as an error reply.
		if ("APL".equals(msgType)) { // プレイヤーリスト応答
			return createAnsPlayerList(xml, clientName);
		} else if ("AAD".equals(msgType)) { // 全初期データ応答
			return createAnsAllData(xml, clientName);
		} else if ("AER".equals(msgType)) { // エラー応答
			return createAnsError(xml, clientName);
		}
		return null;
	}

	private CGFNetMsg createAnsError(Document xml, String clientName) {
		return new CGFAnsError(getMain(), xml, clientName);
	}

	public CGFAnsAllData createAnsAllData(Document xml, String clientName) {
		return new CGFAnsAllData(getMain(), xml, clientName);
	}

	public CGFAnsPlayerList createAnsPlayerList(Document xml, String clientName) {
		return new CGFAnsPlayerList(getMain(), xml, clientName);
	}

}
