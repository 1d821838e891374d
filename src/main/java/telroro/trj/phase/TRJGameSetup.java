/*
 * Runs game setup as three phases in a fixed order: choosing a game, choosing a map, and starting
 * play. buildPhaseList fills the inherited setup list, and start makes it the active list and runs
 * the current phase. The phases share state only through the main object's game data: its mode
 * list, the dialog mode, the map info, the record manager and the business layer. GameStartPhase
 * hands control onward through FinishHandler, which finishes the phase and starts the turn manager
 * once the start message has been shown.
 */
package telroro.trj.phase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFGameSetup;
import telroro.cgf.CGFMode;
import telroro.cgf.CGFPhaseManager;
import telroro.trj.TRJCampaignData;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJMainFrame;
import telroro.trj.TRJMapInfo;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJRandomMapInfo;
import telroro.trj.TRJRecordManager;
import telroro.trj.action.TRJMapSelectDialogAction;
import telroro.trj.layer.TRJBusinessLayer;

public class TRJGameSetup extends CGFGameSetup {
	public TRJGameSetup(TRJMain main) {
		super(main);
	}

	/**
	 * Positions in the list match the PHASE_NO_ constants below: game select 0, map select 1, game
	 * start 2.
	 */
	public void buildPhaseList() {
		List list = getSetupPhaseList();
		list.clear();
		list.add(new GameSelectPhase(this));
		list.add(new MapSelectPhase(this));
		list.add(new GameStartPhase(this));
	}

	/**
	 * Runs whichever phase the inherited phase index points at; the index is not reset here.
	 */
	public void start() {
		setPhaseList(getSetupPhaseList() );
		getCurrentPhase().execute();
	}

	/**
	 * Indices into the list built by buildPhaseList.
	 */
	public static final int PHASE_NO_GAME_SELECT = 0;
	public static final int PHASE_NO_MAP_SELECT = 1;
	public static final int PHASE_NO_GAME_START = 2;

	private class GameSelectPhase extends CGFGamePhase {
		public GameSelectPhase(CGFPhaseManager manager) {
			this.setPhaseManager(manager);
		}
		public String getPhaseName() {
			return "Game Start Phase";
		}
		public CGFMode getDefaultMode() {
			return (CGFMode)getMain().getGameData().getModeList().get("DialogMode");
		}

		/**
		 * Resets everything before a new game: closes the menu, clears game data, rebuilds the
		 * board image, stops the net client and server, then shows the opening screen and the
		 * "setup0" dialog.
		 */
		public void doRun() {
			CGFDialogMode mode = (CGFDialogMode)((TRJMain)getMain()).getGameData().getModeList().get("DialogMode");
			mode.closeMenu();
			((TRJMain)getMain()).getGameData().clearData();
			((TRJMain)getMain()).getGameData().buildBoardImage();
			((TRJMain)getMain()).stopNetClient();
			((TRJMain)getMain()).stopNetServer();
			// The console is shown only when the "dispconsole" setting is exactly "1"; any other
			// value, or a missing one, hides it.
			if("1".equals(getMain().getSetting().getStringValue("dispconsole")) ) {
				((TRJMain)getMain()).getConsole().setShow(true);
			}else{
				((TRJMain)getMain()).getConsole().setShow(false);
			}
			System.gc();
			((TRJMainFrame)getMain().getMainFrame()).dispOpening();
			
			// Short pause after the opening screen; an interrupt just ends the wait early.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			String sound = getMain().getSoundSetting().getOpeningSound();
			if( sound != null ) {
				// The opening sound is started only when it is not already the current sound, so
				// re-entering this phase does not restart it.
				if( !sound.equals(getMain().getSoundManager().getCurrentSoundFile()) ){
					getMain().getSoundManager().playSound(sound);
				}
			}

			
			if(((TRJMain)getMain()).getNetServer()!=null){
				((TRJMain)getMain()).getNetServer().setStop(true);
			}

			// Dialog mode is made current first because the next lines cast the current mode to
			// CGFDialogMode.
			getMain().getGameData().changeCurrentMode("DialogMode");
			CGFDialogAction action = mode.getAction("setup0");
			((CGFDialogMode)getMain().getGameData().getCurrentMode()).dispDialog(action);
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
			// Any exception while reading or loading maps shows the exception text and ends the
			// program with status 1.
			try {
				((TRJMainFrame)getMain().getMainFrame()).dispOpening();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				getMain().getGameData().changeCurrentMode("DialogMode");
				CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getCurrentMode();
				mode.closeDialog();
				List mapList = ((TRJMain)getMain()).readMapList();
				// With no maps at all, a message is shown and the program exits with status 1.
				if(mapList.size()==0){
					getMain().showMsgDialog("地図ファイルが見つかりません");
					System.exit(1);
				}
				// With two or more maps the list is sorted and a random-map entry is put first, so
				// maps A and B become [random, A, B] in the "mapselect" dialog; with exactly one
				// map it is loaded directly.
				if(mapList.size()>1){
					Collections.sort(mapList);
					List list = new ArrayList();
					list.add(new TRJRandomMapInfo((TRJMain)getMain()));
					list.addAll(mapList);
					TRJMapSelectDialogAction action = (TRJMapSelectDialogAction)getDialogMode().getAction("mapselect");
					action.setMapInfoList(list);
					getDialogMode().dispDialog(action);
				}else{
					// The mouse stays off while the map loads and is turned back on once the
					// "setup2" dialog is up.
					mode.setMouseEnable(false);
					((TRJMain)getMain()).getGameData().setMapInfo((TRJMapInfo)mapList.get(0));
					// The loading message has no handler, so it only informs while setupGameData
					// loads the map from the map info path.
					List msgList = new ArrayList();
					msgList.add("地図を読み込んでいます。");
					msgList.add("しばらくお待ちください。");
					((TRJMain)getMain()).getGameData().displayMessageList(msgList,null,0,false);

					((TRJMain)getMain()).setupGameData(((TRJMain)getMain()).getGameData().getMapInfo().getPath());
					getMain().getGameData().setCurrentMode(getDialogMode());
					CGFDialogAction action = getDialogMode().getAction("setup2");
					getDialogMode().dispDialog(action);
					getDialogMode().setMouseEnable(true);
					((TRJGameData)getMain().getGameData()).scrollToCenter();
				}
				((TRJMain)getMain()).getRecordManager().createRecordData(mapList);
			} catch (Exception e) {
				e.printStackTrace();
				getMain().showMsgDialog("エラーが発生しました（"+e+")");
				System.exit(1);
			}
		}
		public void commit() {
		}
	}
	
	/**
	 * dialogMode を取得します。
	 * @return dialogMode
	 */
	private CGFDialogMode getDialogMode() {
		// Looks up the same "DialogMode" instance by name each time it is called.
		return (CGFDialogMode)((TRJMain)getMain()).getGameData().getModeList().get("DialogMode");
	}

	private class GameStartPhase extends CGFGamePhase {
		public GameStartPhase(CGFPhaseManager manager) {
			this.setPhaseManager(manager);
		}
		/**
		 * Builds the player list, closes the dialog and restarts the business manager, then
		 * repaints the rectangles both from clearing and from repainting the business layer so old
		 * and new areas are redrawn.
		 */
		public void doRun() {
			((TRJMain)getMain()).getGameData().setupPlayerList();
			((CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode")).closeDialog();
			List list = ((TRJBusinessLayer)getMain().getGameData().getLayer("business")).clearAllBiz();
			((TRJMain)getMain()).getGameData().getBusinessManager().startup();
			List list2 = ((TRJBusinessLayer)getMain().getGameData().getLayer("business")).repaintAll();
			list.addAll(list2);
			getMain().getGameData().repaintRectangleList(list);
			getMain().getGameData().changeCurrentMode("DisplayMode");
			//system message
			List msgList = new ArrayList();
			String msg = "ゲームを開始します";
			msgList.add(msg);
			((TRJMain)getMain()).getGameData().displayMessageList(msgList, new FinishHandler());
			((TRJMain)getMain()).getGameData().sendSystemMessage(msg);
			// Runs after the start message is queued; the turn itself begins only when
			// FinishHandler runs.
			updateRecordData();
			//キャンペーンのカウントアップ
			TRJCampaignData cmpData = ((TRJMain)getMain()).getGameData().getCmpData();
			// Only when campaign data is present; it stores the game number that updateRecordData
			// may just have advanced, bumps the play count and saves.
			if( cmpData != null ){
				cmpData.setGameNumber(((TRJMain)getMain()).getGameData().getGameNumber());
				cmpData.countupPlayCount();
				cmpData.saveData();
			}
		}
		/**
		 * Collects the distinct difficulties of players whose AI value is not "1"; the set means
		 * two such players at difficulty 2 add one game, not two. With none, no record changes and
		 * the game number is not advanced.
		 */
		private void updateRecordData() {
			Set dfcSet = new HashSet();
			for( int i=0 ; i<getMain().getGameData().getNinzu() ; i++ ){
				TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayerList().get(i);
				if(!"1".equals(player.getAi())){
					dfcSet.add(new Integer(player.getDifficulty()));
				}
			}
			if(dfcSet.size()>0){
				TRJRecordManager.MapData mapData = (TRJRecordManager.MapData)((TRJMain)getMain()).getRecordManager().getRecordMap().get(((TRJMain)getMain()).getGameData().getMapInfo().getNo());
				// If the record map has no entry for this map number, one is created for this map
				// alone and looked up again.
				if(mapData==null){
					List mapInfoList = new ArrayList();
					mapInfoList.add(((TRJMain)getMain()).getGameData().getMapInfo());
					((TRJMain)getMain()).getRecordManager().createRecordData(mapInfoList);
					mapData = (TRJRecordManager.MapData)((TRJMain)getMain()).getRecordManager().getRecordMap().get(((TRJMain)getMain()).getGameData().getMapInfo().getNo());
				}
				Iterator ite = dfcSet.iterator();
				while(ite.hasNext()){
					Integer dfc = (Integer)ite.next();
					// Record cells are indexed first by the turn manager's McLevel, then by
					// difficulty.
					TRJRecordManager.RecordListData recordListData 
						= mapData.getRecordListData()[((TRJMain)getMain()).getGameData().getVcManager().getMcLevel()][dfc.intValue()];
					recordListData.setGames(recordListData.getGames()+1);
				}
				// The next game number is taken after the counts are raised, and the record file
				// is saved afterwards.
				int gn = ((TRJMain)getMain()).getRecordManager().nextGameNumber();
				((TRJMain)getMain()).getGameData().setGameNumber(gn);
				((TRJMain)getMain()).getRecordManager().saveRecordFile();
			}
		}
		public String getPhaseName() {
			return "Game Start Phase";
		}
		public CGFMode getDefaultMode() {
			return (CGFMode)getMain().getGameData().getModeList().get("DisplayMode");
		}
		
		/**
		 * Runs once the start message finishes: the phase is finished before the turn manager is
		 * initialised and its first turn started.
		 */
		public class FinishHandler implements Runnable {
			public void run() {
				GameStartPhase.this.finish();
				getMain().getGameData().getTurnManager().init();
				getMain().getGameData().getTurnManager().startTurn();
			}
		}
	}
}
