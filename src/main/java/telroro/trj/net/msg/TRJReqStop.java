/*
 * Defines the "RST" message, which carries no body of its own; execute tells main's net server to
 * stop the game. The client constructor also sets the client name, while the document constructor
 * sets only main.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;

import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

public class TRJReqStop extends CGFNetMsg{
	public static final String MSG_TYPE="RST";

	public TRJReqStop(final TRJMain main) {
		setMain(main);
		setClientName(main.getNetClient().getClientName());
	}
	public TRJReqStop(final TRJMain main,final Document xml) {
		setMain(main);
	}
	public String getMsgType() {
		return MSG_TYPE;
	}
	public void formatDocumentNonCommon(final Document xml) {
	}
	public void parseDocumentNonCommon(final Document xml) {
	}
	public void execute() {
		((TRJMain)getMain()).getNetServer().stopGame();
	}
}
