/*
 * Adds reply handling to the inherited connect request. AnsHandler reads the server's reply and
 * moves the client to the screen that matches the game's state. An AAD reply is routed by its step
 * to the setup3 dialog, the play display or the prize dialog. An AML reply hands the map list to
 * the setup client and starts that client's second phase. The handled branches re-enable the
 * mouse, and an exception is printed and also re-enables it.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.net.handler.CGFNetMsgHandler;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.cgf.net.msg.CGFReqConnect;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.action.TRJPrizeDialogAction;

/**
 * 接続リクエストメッセージ
 */
public class TRJReqConnect extends CGFReqConnect {

	public TRJReqConnect(TRJMain main, Document doc){
		super(main, doc);
	}
	
	public TRJReqConnect(TRJMain main,String clientName, String version) {
		super(main, clientName, version);
	}

	public CGFNetMsgHandler createHandler() {
		return new AnsHandler();
	}
	
	public class AnsHandler implements CGFNetMsgHandler {
		private CGFNetMsg ansMsg;
		public void setAnsMsg(CGFNetMsg ans) {
			this.ansMsg=ans;
		}
		public CGFNetMsg getAnsMsg() {
			return ansMsg;
		}

		public void run() {
			if (getAnsMsg() == null)
				return;
			CGFDialogMode mode=(CGFDialogMode)getMain().getGameData().getModeList()
					.get("DialogMode");
			try{
				if (getAnsMsg() == null)
					return;
				if ("AAD".equals(
						getAnsMsg().getMsgType())) {
					// Waiting to connect and waiting to start both lead to setup3. The player list
					// is then filled at once from this same reply through TRJReqUpdateData's
					// player list handler, without sending a new request.
					if (getAnsMsg().getStep()==CGFGameData.STEP_WAIT_CONNECT
							|| getAnsMsg().getStep()==CGFGameData.STEP_WAIT_START) {
						getMain().getGameData().changeCurrentMode("DialogMode");
						mode.dispDialog(mode.getAction("setup3"));
						mode.setMouseEnable(true);
						
						//プレイヤー一覧更新
						TRJReqUpdateData msg=new TRJReqUpdateData((TRJMain)getMain());
						TRJReqUpdateData.PlayerListHandler handler=msg.createPlayerListHandler();
						handler.setAnsMsg(getAnsMsg());
						handler.run();
					} else if (getAnsMsg().getStep()==CGFGameData.STEP_IN_GAME
								|| getAnsMsg().getStep()==CGFGameData.STEP_WAIT_OPERATION) {
						getMain().getGameData().changeCurrentMode("DisplayMode");
						
						//DisplayModeの更新.
						TRJReqUpdateData msg=new TRJReqUpdateData((TRJMain)getMain());
						// For a game in progress, a TRJReqUpdateData carrying the on-play handler
						// is queued on the client's message stack instead of being handled here.
						msg.setHandler(msg.createOnPlayHandler());
						((TRJMain)getMain()).getNetClient().getMsgStack().add(msg);

						//音声を再生する.
						String strSound=((TRJMain)getMain()).getSoundSetting().getStageSound(
								((TRJMain)getMain()).getGameData().getStageManager().getStageNo());

						// Plays the sound that the sound settings give for the current stage
						// number.
						getMain().getSoundManager().playSound(strSound);
						
						// Only when the game is waiting for an operation is the current phase run
						// again. The view then scrolls to the turn player's train, unless the
						// train has no location.
						if (getAnsMsg().getStep()==CGFGameData.STEP_WAIT_OPERATION) {
							getMain().getGameData().getPhaseManager().getCurrentPhase().execute();
							TRJPlayer player=(TRJPlayer)
									getMain().getGameData().getTurnManager().getTurnPlayer();
							if (player.getTrainLoc()!=null)
								getMain().getGameData().
									scrollToLocation(player.getTrainLoc());
						}	
						
						
						mode.setMouseEnable(true);
					} else if (getAnsMsg().getStep()==CGFGameData.STEP_GAME_OVER) {
						// A finished game plays the end effect and the ending music, then shows
						// the prize dialog.
						getMain().getSoundManager().playEffect(getMain().getSoundSetting().getEffectSound("gameend"));
						getMain().getSoundManager().playSound(getMain().getSoundSetting().getEndingSound());
						
						TRJPrizeDialogAction action=
							(TRJPrizeDialogAction)mode.getAction("prize");
						getMain().getGameData().changeCurrentMode("DialogMode");
						mode.dispDialog(action);
						
						mode.setMouseEnable(true);
					}
				} else 	if ("AML".equals(
						getAnsMsg().getMsgType())) {
					// An AML reply stores the map list in the setup client, switches it to phase 2
					// and runs that phase.
					TRJAnsMapList ansMapList=(TRJAnsMapList)getAnsMsg();
					((TRJMain)getMain()).getSetupClient().setMapList(ansMapList.getMapList());
					((TRJMain)getMain()).getSetupClient().setPhaseNo(2);
					((TRJMain)getMain()).getSetupClient().getCurrentPhase().execute();
					mode.setMouseEnable(true);
					String sound=getMain().getSoundSetting().getOpeningSound();
					// The opening sound starts only when it is set and is not the file already
					// playing, so a track that is already playing continues uninterrupted.
					if (sound != null
							&& !sound.equals(
									getMain().getSoundManager().getCurrentSoundFile()))
						getMain().getSoundManager().playSound(sound);
				}
			}catch(Exception ex) {
				// Errors are printed rather than rethrown, and the mouse is re-enabled so that
				// input is not left switched off.
				ex.printStackTrace();
				mode.setMouseEnable(true);
			}
		}
	}


}
