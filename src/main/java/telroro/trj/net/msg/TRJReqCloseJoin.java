/*
 * Asks, as type RCJ with no body, to close entry to the game. On receipt, execute moves the game
 * to the wait-start step and shuffles the player list using the ninzu count. It then records the
 * wait-start change and posts a system message announcing that entry has closed.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;

import telroro.cgf.CGFGameData;
import telroro.cgf.CGFUtil;
import telroro.cgf.net.CGFRecieveThread;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

/**
 * 参加終了メッセージ.
 */
public class TRJReqCloseJoin extends CGFNetMsg {
	
	public final static String MSG_TYPE="RCJ";

	public TRJReqCloseJoin(TRJMain main) {
		setMain(main);
		setClientName(main.getNetClient().getClientName());
	}
	public TRJReqCloseJoin(TRJMain main, Document xml) {
		setMain(main);
		parseDocument(xml);
	}
	public void formatDocumentNonCommon(Document xml) {
		
	}

	public String getMsgType() {
		return MSG_TYPE;
	}

	public void parseDocumentNonCommon(Document xml) {
		
	}
	
	/**
	 * Narrows the inherited main to TRJMain so that execute can reach game-specific data without
	 * casts.
	 */
	public TRJMain getMain() {
		return (TRJMain)super.getMain();
	}
	
	public void execute(CGFRecieveThread reciever){
		getMain().getGameData().setStep(CGFGameData.STEP_WAIT_START);
		
		//参加者のシャッフル
		CGFUtil.shuffleList(getMain().getGameData().getPlayerList(),
				getMain().getGameData().getNinzu());
		
		getMain().getGameData().addChangeDataWaitStart();

		getMain().getGameData().sendSystemMessage(
			"参加者の受付を締めきりました");
	}
}
