/*
 * Builds the response message object for each XML document received. createAnsMsg first lets the
 * base handler try. Only when that returns null does it read the message type code and client name
 * from the XML and choose one of the private factories by code, returning null for any other code.
 * Each factory creates a TRJAns* message from the narrowed TRJMain, the XML and usually the client
 * name. createAnsAllData and createAnsPlayerList override base-class factories and are not reached
 * from the type chain here.
 */
package telroro.trj.net;

import org.w3c.dom.Document;

import telroro.cgf.net.CGFAnswerHandler;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.net.msg.TRJAnsAllData;
import telroro.trj.net.msg.TRJAnsCommand;
import telroro.trj.net.msg.TRJAnsConnect;
import telroro.trj.net.msg.TRJAnsGetFile;
import telroro.trj.net.msg.TRJAnsInfo;
import telroro.trj.net.msg.TRJAnsMapList;
import telroro.trj.net.msg.TRJAnsMessage;
import telroro.trj.net.msg.TRJAnsNextMessage;
import telroro.trj.net.msg.TRJAnsPlayerList;
import telroro.trj.net.msg.TRJAnsRank;
import telroro.trj.net.msg.TRJAnsUpdateData;

/**
 * 受信したXMLからレスポンスメッセージの生成を担当する。
 */
public class TRJAnswerHandler extends CGFAnswerHandler {

	/**
	 * コンストラクタ
	 * @param main
	 */
	public TRJAnswerHandler(TRJMain main) {
		super(main);
	}

	/**
	 * @see telroro.cgf.net.CGFAnswerHandler#createAnsMsg(org.w3c.dom.Document)
	 */
	@Override
	public CGFNetMsg createAnsMsg(Document xml) {
		// The base handler gets the first chance, and a non-null result from it wins, so a code it
		// already handles can't be taken over by the chain below.
		CGFNetMsg ans = super.createAnsMsg(xml);
		if (ans != null) return ans;
		String msgtype = CGFNetMsg.readMsgType(xml);
		String clientUniqueName = CGFNetMsg.readClientName(xml);
		// Each branch calls equals on the literal, so a null type code falls through every branch
		// to the final null instead of throwing.
		if ("AUD".equals(msgtype)) {
			return createAnsUpdateData(xml, clientUniqueName);
		} else if ("ACM".equals(msgtype)) {
			return createAnsCommand(xml, clientUniqueName);
		} else if ("ANM".equals(msgtype)) {
			return createAnsNextMessage(xml, clientUniqueName);
		} else if ("AML".equals(msgtype)) {
			return createAnsMapList(xml, clientUniqueName);
		} else if ("AGF".equals(msgtype)) {
			return createAnsGetFile(xml, clientUniqueName);
		} else if ("AMG".equals(msgtype)) {
			return createAnsConnect(xml, clientUniqueName);
		} else if ("AIF".equals(msgtype)) {
			return createAnsInfo(xml, clientUniqueName);
		} else if ("ARK".equals(msgtype)) {
			return createAnsRank(xml, clientUniqueName);
		} else if ("ACN".equals(msgtype)) {
			return createAnsMessage(xml, clientUniqueName);
		}
		// An unrecognised or missing type code yields null, and callers have to handle that.
		return null;
	}

	/**
	 * @see telroro.cgf.net.CGFAnswerHandler#getMain()
	 */
	@Override
	public TRJMain getMain() {
		// The constructor only accepts a TRJMain and passes it to the base, and this cast relies
		// on that.
		return (TRJMain) super.getMain();
	}

	private CGFNetMsg createAnsUpdateData(Document xml, String clientUniqueName) {
		return new TRJAnsUpdateData(getMain(), xml, clientUniqueName);
	}

	@Override
	public TRJAnsAllData createAnsAllData(Document xml, String clientUniqueName) {
		return new TRJAnsAllData(getMain(), xml, clientUniqueName);
	}

	@Override
	public TRJAnsPlayerList createAnsPlayerList(Document xml, String clientUniqueName) {
		return new TRJAnsPlayerList(getMain(), xml, clientUniqueName);
	}

	private CGFNetMsg createAnsCommand(Document xml, String clientUniqueName) {
		return new TRJAnsCommand(getMain(), xml, clientUniqueName);
	}

	private CGFNetMsg createAnsNextMessage(Document xml, String clientUniqueName) {
		return new TRJAnsNextMessage(getMain(), xml, clientUniqueName);
	}

	private CGFNetMsg createAnsMapList(Document xml, String clientUniqueName) {
		return new TRJAnsMapList(getMain(), xml, clientUniqueName);
	}

	private CGFNetMsg createAnsGetFile(Document xml, String clientUniqueName) {
		return new TRJAnsGetFile(getMain(), xml, clientUniqueName);
	}

	private CGFNetMsg createAnsConnect(Document xml, String clientUniqueName) {
		return new TRJAnsConnect(getMain(), xml, clientUniqueName);
	}

	/**
	 * The client name is accepted but not passed on; info and rank answers are built from main and
	 * the XML alone.
	 */
	private CGFNetMsg createAnsInfo(Document xml, String clientUniqueName) {
		return new TRJAnsInfo(getMain(), xml);
	}

	/**
	 * Like createAnsInfo, this ignores clientUniqueName.
	 */
	private CGFNetMsg createAnsRank(Document xml, String clientUniqueName) {
		return new TRJAnsRank(getMain(), xml);
	}

	private CGFNetMsg createAnsMessage(Document xml, String clientUniqueName) {
		return new TRJAnsMessage(getMain(), xml, clientUniqueName);
	}
}
