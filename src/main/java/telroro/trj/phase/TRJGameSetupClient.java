/*
 * Runs setup for a network client as three phases: entering client settings, connecting to a
 * server, and choosing a map. start resets the phase index to 0 and runs the first phase. The
 * connect phase starts the net client and queues a TRJReqConnect on it; if the client cannot
 * start, a failure message is shown and ConnectErrorHandler steps back a phase. The map phase
 * reads its maps from the mapList field set through setMapList rather than from disk, and
 * otherwise follows the same single-map or picker logic with the "setup1" dialog.
 */
package telroro.trj.phase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFGameSetup;
import telroro.cgf.CGFMode;
import telroro.cgf.CGFPhaseManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJMainFrame;
import telroro.trj.TRJMapInfo;
import telroro.trj.TRJRandomMapInfo;
import telroro.trj.action.TRJMapSelectDialogAction;
import telroro.trj.net.msg.TRJReqConnect;

public class TRJGameSetupClient extends CGFGameSetup {
	public TRJGameSetupClient(TRJMain main) {
		super(main);
	}

	/**
	 * Positions match the PHASE_NO_ constants: client setup 0, server connect 1, map select 2.
	 */
	public void buildPhaseList() {
		List list = getSetupPhaseList();
		list.clear();
		list.add(new ClientSetupPhase(this));
		list.add(new ServerConnectPhase(this));
		list.add(new MapSelectPhase(this));
	}

	public void start() {
		setPhaseList(getSetupPhaseList());
		// Resetting to phase 0 makes every start begin at client settings.
		setPhaseNo(0);
		getCurrentPhase().execute();
	}

	public static final int PHASE_NO_CLIENT_SETUP = 0;
	public static final int PHASE_NO_SERVER_CONNECT = 1;
	public static final int PHASE_NO_MAP_SELECT_CONNECT = 2;

	private class ClientSetupPhase extends CGFGamePhase {
		
		public ClientSetupPhase(CGFPhaseManager manager) {
			this.setPhaseManager(manager);
		}
		public CGFMode getDefaultMode() {
			return (CGFMode)getMain().getGameData().getModeList().get("DialogMode");
		}
		public String getPhaseName() {
			return "Client Setup Phase";
		}
		public void doRun() {
			((TRJMainFrame)getMain().getMainFrame()).dispOpening();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// The step is set to setup before the "clientsetup" dialog opens.
			getMain().getGameData().setStep(CGFGameData.STEP_SETUP);
			getDialogMode().dispDialog( getDialogMode().getAction("clientsetup") );
			getDialogMode().setMouseEnable(true);
		}
		public void cancel(){
			getMain().stopNetServer();
		}
	}
	private class ServerConnectPhase extends CGFGamePhase {
		public ServerConnectPhase(CGFPhaseManager manager) {
			this.setPhaseManager(manager);
		}
		public CGFMode getDefaultMode() {
			return (CGFMode)getMain().getGameData().getModeList().get("DialogMode");
		}
		public String getPhaseName() {
			return "Server Connect Phase";
		}
		
		/**
		 * Shows a connecting message with no handler and opens the console while the client
		 * starts.
		 */
		public void doRun() {
			List msgList = new ArrayList();
			msgList.add("接続中です");
			getMain().getGameData().displayMessageList(msgList,null,0,false);
			getMain().getConsole().setShow(true);
			// The request carries the client name and the "version" setting; its own handler is
			// attached before it is put on the client's message stack.
			if(getMain().startNetClient()){
				String version=(String)getMain().getSetting().getValueMap().get("version");
				TRJReqConnect reqMsg 
					= new TRJReqConnect(getMain(),getMain().getNetClient().getClientName(),version);
				reqMsg.setHandler(reqMsg.createHandler());
				getMain().getNetClient().getMsgStack().add( reqMsg );
			}else{
				// The same message list is cleared so only the failure line shows, and
				// ConnectErrorHandler runs after it.
				msgList.clear();
				msgList.add("接続に失敗しました");
				getMain().getGameData().displayMessageList(
						msgList,
						new ConnectErrorHandler(), 0, true);
			}
		}
		/**
		 * Undoes doRun: stops the net client and hides the console again.
		 */
		public void cancel() {
			getMain().stopNetClient();
			getMain().getConsole().setShow(false);
		}
	}
	private class ConnectErrorHandler implements Runnable {
		public void run() {
			// Steps back to the previous phase in the list.
			returnPrevPhase();
		}
	}

	private class MapSelectPhase extends CGFGamePhase {
		public MapSelectPhase(CGFPhaseManager manager) {
			this.setPhaseManager(manager);
		}
		public String getPhaseName() {
			return "Map Select Phase";
		}
		public CGFMode getDefaultMode() {
			return (CGFMode)getMain().getGameData().getModeList().get("DialogMode");
		}
		public void doRun() {
			try {
				((TRJMainFrame)getMain().getMainFrame()).dispOpening();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				getMain().getGameData().setStep(CGFGameData.STEP_SETUP);
				getMain().getGameData().changeCurrentMode("DialogMode");
				CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getCurrentMode();
				mode.closeDialog();
				// Maps come from the field set by setMapList, not from disk.
				List mapList=getMapList();
				if(mapList.size()==0){
					getMain().showMsgDialog("地図がありません");
					System.exit(1);
				}
				// Two or more maps: sorted, with a random-map entry first, shown in the
				// "mapselect" dialog; one map is loaded directly.
				if(mapList.size()>1){
					Collections.sort(mapList);
					List list = new ArrayList();
					TRJMapInfo randomInfo = new TRJRandomMapInfo(getMain());
					list.add(randomInfo);
					list.addAll(mapList);
					TRJMapSelectDialogAction action = (TRJMapSelectDialogAction)getDialogMode().getAction("mapselect");
					action.setMapInfoList(list);
					getDialogMode().dispDialog(action);
				}else{
					mode.setMouseEnable(false);
					getMain().getGameData().setMapInfo((TRJMapInfo)mapList.get(0));
					List msgList = new ArrayList();
					msgList.add("地図を読み込んでいます。");
					msgList.add("しばらくお待ちください。");
					getMain().getGameData().displayMessageList(msgList,null,0,false);
					getMain().setupGameData(getMain().getGameData().getMapInfo().getPath());
					getMain().getGameData().setCurrentMode(getDialogMode());
					// The one-map path opens "setup1" here.
					CGFDialogAction action = getDialogMode().getAction("setup1");
					getDialogMode().dispDialog(action);
					getDialogMode().setMouseEnable(true);
					getMain().getGameData().scrollToCenter();
				}
				getMain().getRecordManager().createRecordData(mapList);
			} catch (Exception e) {
				// Any exception during map handling shows its text and ends the program with
				// status 1.
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（"+e+")");
				System.exit(1);
			}
		}
		public void commit() {
		}
	}
	private CGFDialogMode getDialogMode() {
		return (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
	}
	/**
	 * Narrows the return type so the phases can call TRJMain methods without casting.
	 */
	public TRJMain getMain() {
		return (TRJMain)super.getMain();
	}

	/**
	 * Null until setMapList is called.
	 */
	private List mapList=null;
	/**
	 * mapList を設定します。
	 * @param mapList mapList
	 */
	public void setMapList(List mapList) {
		this.mapList = mapList;
	}
	/**
	 * mapList を取得します。
	 * @return mapList
	 */
	public List getMapList() {
		return mapList;
	}
}
