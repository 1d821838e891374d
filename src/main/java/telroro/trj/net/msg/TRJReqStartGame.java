/*
 * Defines the "RSG" message, which has no body of its own, so its non-common format and parse
 * steps do nothing. When executed with a receive thread, it moves the setup server to phase 2 and
 * finishes whatever phase the server then reports as current.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;

import telroro.cgf.net.CGFRecieveThread;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

public class TRJReqStartGame extends CGFNetMsg{
	public static final String MSG_TYPE="RSG";

	public TRJReqStartGame(final TRJMain main) {
		setMain(main);
		setClientName(main.getNetClient().getClientName());
	}
	
	public TRJReqStartGame(final TRJMain main,final Document xml) {
		setMain(main);
		parseDocument(xml);
	}
	public void formatDocumentNonCommon(final Document xml) {
	}
	public String getMsgType() {
		return MSG_TYPE;
	}
	public void parseDocumentNonCommon(final Document xml) {
	}
	public TRJMain getMain() {
		return (TRJMain)super.getMain();
	}
	public void execute(final CGFRecieveThread reciever) {
		// setPhaseNo runs first, so getCurrentPhase is read only after the phase number is 2.
		getMain().getSetupServer().setPhaseNo(2);
		getMain().getSetupServer().getCurrentPhase().finish();
	}

}
