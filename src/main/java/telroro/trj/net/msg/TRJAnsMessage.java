/*
 * Defines a reply message of type ACN whose type-specific body is empty, so both its format hook
 * and its parse hook do nothing.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;

import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

/**
 * 応答メッセージ.
 */
public class TRJAnsMessage extends CGFNetMsg {

	public static final String MSG_TYPE="ACN";

	public TRJAnsMessage(TRJMain main) {
		setMain(main);
	}

	/**
	 * The clientName argument is ignored; only main and whatever parseDocument reads from the
	 * document are kept.
	 */
	public TRJAnsMessage(TRJMain main, Document xml, String clientName){
		setMain(main);
		parseDocument(xml);
	}

	public void formatDocumentNonCommon(Document xml) {
	}

	public String getMsgType() {
		return MSG_TYPE;
	}

	public void parseDocumentNonCommon(Document xml) {
		//なにもしない
	}

}
