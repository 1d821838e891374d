/*
 * Asks the peer for its info and passes the answer to a server checker for printing. The request
 * carries nothing beyond the common message fields. createHandler binds the checker, and the
 * answer arrives through setAnsMsg before run.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;

import telroro.cgf.net.handler.CGFNetMsgHandler;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.TRJServerCheckerMain;

public class TRJReqInfo extends CGFNetMsg {

	public static final String MSG_TYPE = "RIF";

	public TRJReqInfo(TRJMain main) {
		this.setMain(main);
	}

	public TRJReqInfo(TRJMain main, Document xml) {
		this.setMain(main);
		this.parseDocument(xml);
	}

	@Override
	public void formatDocumentNonCommon(Document xml) {
	}

	@Override
	public String getMsgType() {
		return MSG_TYPE;
	}

	@Override
	public void parseDocumentNonCommon(Document xml) {
	}
	
	public CGFNetMsgHandler createHandler(TRJServerCheckerMain checker) {
		return new AnsHandler(checker);
	}
	
	public class AnsHandler implements CGFNetMsgHandler {
		
		private TRJServerCheckerMain checker;
		private TRJAnsInfo ansMsg;
		
		
		public AnsHandler(TRJServerCheckerMain checker) {
			this.setChecker(checker);
		}

		public void setAnsMsg(CGFNetMsg ans) {
			// Because of this cast, an answer that is not a TRJAnsInfo fails here with
			// ClassCastException rather than in run.
			this.ansMsg = (TRJAnsInfo)ans;
		}
		
		public TRJAnsInfo getAnsMsg() {
			return this.ansMsg;
		}
		
		@Override
		public void run() {
			// A null answer is passed to printOutput as is.
			this.getChecker().printOutput(this.getAnsMsg());
		}

		public void setChecker(TRJServerCheckerMain checker) {
			this.checker = checker;
		}
		
		public TRJServerCheckerMain getChecker() {
			return this.checker;
		}
		
	}

}
