/*
 * Defines the "RUP" polling request, whose only data is a msgid attribute on the root element; a
 * new request takes msgid from game data. Two handlers process the "AUD" answer. During setup,
 * PlayerListHandler applies every change, refreshes the "setup3" dialog and queues the next
 * request after 500 ms, handing off to OnPlayHandler once the answer's step reaches in-game.
 * OnPlayHandler queues changes on the net client's change list and shows them one at a time; each
 * CloseHandler shows the next change or, once the list is empty, sends the next request.
 */
package telroro.trj.net.msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.handler.CGFNetMsgHandler;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.action.TRJSetup3DialogAction;
import telroro.trj.layer.TRJPlayerInfoLayer;
import telroro.trj.net.TRJChangeData;

public class TRJReqUpdateData extends CGFNetMsg{
	public static final String MSG_TYPE="RUP";
	private int msgid;
	public TRJReqUpdateData(final TRJMain main) {
		setMain(main);
		// The msgid comes from game data; displayChangeDataList updates that value when it
		// discards queued changes, so the next request starts from the last received msgid.
		setMsgid(getMain().getGameData().getMsgid());
		setClientName(main.getNetClient().getClientName());
	}
	/**
	 * Reads msgid straight from the root and does not call parseDocument.
	 */
	public TRJReqUpdateData(final TRJMain main,final Document xml) {
		setMain(main);
		Element root=xml.getDocumentElement();
		setMsgid(CGFXMLUtil.getAttributeIntegerByName(root,"msgid"));
	}
	public void formatDocumentNonCommon(final Document xml) {
		Element elm=xml.getDocumentElement();
		elm.setAttribute("msgid",String.valueOf(getMsgid()));
	}
	public String getMsgType() {
		return MSG_TYPE;
	}
	public void parseDocumentNonCommon(final Document xml) {
		Element elm=xml.getDocumentElement();
		setMsgid(CGFXMLUtil.getAttributeIntegerByName(elm,"msgid"));
	}
	public void setMsgid(final int _msgid) {
		msgid=_msgid;
	}
	public int getMsgid() {
		return msgid;
	}
	public PlayerListHandler createPlayerListHandler() {
		return new PlayerListHandler();
	}
	public TRJMain getMain() {
		return (TRJMain)super.getMain();
	}
	public class PlayerListHandler implements CGFNetMsgHandler{
		private CGFNetMsg ansMsg;
		public void setAnsMsg(final CGFNetMsg _ansMsg) {
			ansMsg=_ansMsg;
		}
		public CGFNetMsg getAnsMsg() {
			return ansMsg;
		}
		public void run() {
			if(getAnsMsg()==null) {
				return;
			}
			// An answer that is not "AUD" applies no changes, but the dialog is still refreshed
			// and another request is queued.
			if(getAnsMsg().getMsgType().equals("AUD")) {
				TRJAnsUpdateData msg=(TRJAnsUpdateData)getAnsMsg();
				List list=msg.getUpdateDataList();
				if(list!=null&&list.size()>0) {
					Iterator ite=list.iterator();
					while(ite.hasNext()) {
						TRJChangeData cData=(TRJChangeData)ite.next();
						cData.reflect(TRJReqUpdateData.this.getMain().getGameData());
					}
				}
			}
			// Without a "DialogMode" this returns before the try block, so no further request is
			// queued and the mouse is not re-enabled.
			CGFDialogMode mode=(CGFDialogMode)TRJReqUpdateData.this.getMain().getGameData().getModeList().get("DialogMode");
			if(mode==null) {
				return;
			}
			try {
				TRJSetup3DialogAction action=(TRJSetup3DialogAction)mode.getAction("setup3");
				if(getAnsMsg().getMsgType().equals("AUD")) {
					TRJAnsUpdateData msg=(TRJAnsUpdateData)getAnsMsg();
					// Once the step is in-game, the setup dialog is closed and the same answer
					// runs synchronously through a new OnPlayHandler. The return skips the setup
					// requeue, because OnPlayHandler sends its own requests from then on.
					if(msg.getStep()>=CGFGameData.STEP_IN_GAME) {
						action.closeDialog();
						TRJReqUpdateData.OnPlayHandler onPlayHandler=new TRJReqUpdateData.OnPlayHandler();
						onPlayHandler.setAnsMsg(msg);
						onPlayHandler.run();
						return;
					}
				}
				// After the refresh, the 500 ms pause keeps setup polling to at most one request
				// per half second plus the round trip.
				action.updateParts();
				mode.repaintDialog();
				try {
					Thread.sleep(500);
				} catch(InterruptedException e) {
				}
				// Each poll is a fresh request with a new PlayerListHandler, so its msgid reflects
				// the changes just applied.
				TRJReqUpdateData msg=new TRJReqUpdateData(TRJReqUpdateData.this.getMain());
				msg.setHandler(msg.createPlayerListHandler());
				TRJReqUpdateData.this.getMain().getNetClient().getMsgStack().add(msg);
			} finally {
				// Re-enables the mouse on every path past the null check, including the in-game
				// hand-off and any exception thrown in the block.
				mode.setMouseEnable(true);
			}
		}
	}
	public OnPlayHandler createOnPlayHandler() {
		return new OnPlayHandler();
		
	}
	public class OnPlayHandler implements CGFNetMsgHandler{
		private CGFNetMsg ansMsg;
		public void setAnsMsg(final CGFNetMsg _ansMsg) {
			ansMsg=_ansMsg;
		}
		public CGFNetMsg getAnsMsg() {
			return ansMsg;
		}
		public void run() {
			// A non-"AUD" answer leaves this handler idle, and no next request is queued from it.
			if(getAnsMsg().getMsgType().equals("AUD")) {
				TRJAnsUpdateData msg=(TRJAnsUpdateData)getAnsMsg();
				List list=msg.getUpdateDataList();
				if(list!=null&&list.size()>0) {
					Iterator ite=list.iterator();
					while(ite.hasNext()) {
						TRJChangeData cData=(TRJChangeData)ite.next();
						addMsgChangeData(cData);
					}
				} else {
					// For an empty answer, the 500 ms pause throttles polling before
					// displayChangeDataList sends the next request.
					try {
						Thread.sleep(500);
					} catch(InterruptedException e) {
					}
				}
				displayChangeDataList();
			}
		}
		private void sendNextRequest() {
			TRJReqUpdateData req=new TRJReqUpdateData(TRJReqUpdateData.this.getMain());
			req.setHandler(req.createOnPlayHandler());
			TRJReqUpdateData.this.getMain().getNetClient().getMsgStack().add(req);
			
		}
		private void addMsgChangeData(final TRJChangeData cData) {
			// Every type from 1 to 18 is queued; any other type is dropped. Type 6 alone is split:
			// an entry list of three yields three TRJChangeData objects, each holding one entry
			// with the same msgid and type.
			if(cData.getCdType()==1||cData.getCdType()==17) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==2) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==3) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==4) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==5) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==6) {
				// split into one change data per entry
				Iterator ite=cData.getChangeList().iterator();
				while(ite.hasNext()) {
					List list2=new ArrayList();
					list2.add(ite.next());
					TRJChangeData cData2=new TRJChangeData(cData.getMain(),cData.getMsgid(),cData.getCdType(),list2);
					TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData2);
				}
			} else if(cData.getCdType()==7) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==9) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==10) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==11) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==12) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==13) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==8) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==14) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==15) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==16) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			} else if(cData.getCdType()==18) {
				TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().add(cData);
			}
		}
		private void displayChangeDataList() {
			// Outside replay, only the head of the list is shown. It is removed before being
			// reflected, so CloseHandler sees the remaining count.
			if(!TRJReqUpdateData.this.getMain().getGameData().isInReplay()&&TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().size()>0) {
				TRJChangeData cData=(TRJChangeData)TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().get(0);
       			TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().remove(0);
				cData.reflect(TRJReqUpdateData.this.getMain().getGameData());
				Runnable closeHandler=new CloseHandler();
				cData.displayChangeData(closeHandler);
				TRJPlayerInfoLayer playerLayer=(TRJPlayerInfoLayer)TRJReqUpdateData.this.getMain().getGameData().getLayer("PlayerInfoLayer");
				// drawBoard returns the rectangles it changed, and only those rectangles are
				// repainted.
				List list=playerLayer.drawBoard();
				TRJReqUpdateData.this.getMain().getGameData().repaintRectangleList(list);
			} else if(TRJReqUpdateData.this.getMain().getGameData().getStep()!=CGFGameData.STEP_GAME_OVER) {
				if(TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().size()>0) {
					TRJChangeData cData=(TRJChangeData)TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().get(TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().size()-1);
					// 발생했던 데이터는 낡은 데이터 이므로 폐기하고 새로 받음
					TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().clear();
					// Stores the msgid of the last queued change, so the next request continues
					// past the discarded entries.
					TRJReqUpdateData.this.getMain().getGameData().setMsgid(cData.getMsgid());
				}
				sendNextRequest();
			}
		}
		/**
		 * Passed to displayChangeData. When run, it either shows the next queued change or, if
		 * none remain, sends the next request, so only one request is outstanding at a time.
		 */
		public class CloseHandler implements Runnable{
			public void run() {
				if(TRJReqUpdateData.this.getMain().getNetClient().getMsgChangeDataList().size()==0) {
					sendNextRequest();
				} else {
					displayChangeDataList();
				}
			}
		}
	}
}
