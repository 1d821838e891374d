/*
 * Requests a file from the peer by path and, when the answer arrives, writes the returned data to
 * that same path locally. The XML constructor rebuilds a received request through parseDocument,
 * which reads the path back. The handler from createHandler gets the answer through setAnsMsg,
 * then run, and records the outcome in the shared isSuccess flag.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.handler.CGFNetMsgHandler;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

public class TRJReqGetFile extends CGFNetMsg {

	public static final String MSG_TYPE = "RGF";
	
	private String path;
	
	/**
	 * Success starts true and only the handler clears it, so callers read isSuccess after run.
	 */
	public TRJReqGetFile(TRJMain main, String path) {
		this.setMain(main);
		this.setClientName(main.getNetClient().getClientName());
		this.setPath(path);
		this.setSuccess(true);
	}

	public TRJReqGetFile(TRJMain main, Document xml) {
		this.setMain(main);
		this.parseDocument(xml);
		this.setSuccess(true);
	}

	@Override
	public void formatDocumentNonCommon(Document xml) {
		Node root = xml.getDocumentElement();
		// The path goes in the "path" attribute of a "filedata" child, which
		// parseDocumentNonCommon reads back.
		Element elm = xml.createElement("filedata");
		elm.setAttribute("path", this.getPath());
		root.appendChild(elm);
	}

	@Override
	public String getMsgType() {
		return MSG_TYPE;
	}

	@Override
	public void parseDocumentNonCommon(Document xml) {
		Node root = xml.getDocumentElement();
		Node node = CGFXMLUtil.getChildNode(root, "filedata");
		this.setPath(CGFXMLUtil.getAttributeByName(node, "path"));
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public CGFNetMsgHandler createHandler() {
		return new AnsHandler();
	}
	
	public class AnsHandler implements CGFNetMsgHandler {
		
		private CGFNetMsg ansMsg;

		public void setAnsMsg(CGFNetMsg ans) {
			this.ansMsg = ans;
		}
		
		public CGFNetMsg getAnsMsg() {
			return this.ansMsg;
		}
		
		@Override
		public void run() {
			// A missing answer counts as failure.
			if (this.getAnsMsg() == null) {
				setSuccess(false);
				return;
			}
			// An answer of any other type leaves isSuccess unchanged.
			if ("AGF".equals(this.getAnsMsg().getMsgType())) 
			{
				TRJAnsGetFile ansMsg = (TRJAnsGetFile)this.getAnsMsg();
				if (ansMsg.getPath() == null) {
					setSuccess(false);
				} else {
					// The data is saved under the requested path, not under the path in the
					// answer.
					CGFUtil.saveFileData(getPath(), ansMsg.getData());
				}
			}
		}
		
	}

	/**
	 * Being volatile, a write made on the handler's thread is seen by readers on other threads.
	 */
	private volatile boolean isSuccess = true;
	
	public void setSuccess(boolean isSuccess) {
		this.isSuccess  = isSuccess;
	}
	
	public boolean isSuccess() {
		return this.isSuccess;
	}
	
}
