/*
 * Sends a player's command as type RCM. The client wraps the command list in a single
 * TRJChangeData tagged with its current msgid and the change type, and formatting writes it under
 * updatedatalist. The receiver reads msgid from a root attribute and rebuilds the change entries.
 * execute applies them to the game data only when the game is waiting for an operation and the
 * sender is the host of the turn player; the first entry's cdType can then reset the phase.
 */
package telroro.trj.net.msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFGameData;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.CGFRecieveThread;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.net.TRJChangeData;

/**
 * コマンド送信リクエストメッセージ.
 */
public class TRJReqCommand extends CGFNetMsg {
	
	public static final String MSG_TYPE="RCM";

	/**
	 * Taken from the game data at construction on the sender, and from the root msgid attribute on
	 * the receiver.
	 */
	private int msgid;
	/**
	 * Both constructors create this list first, because parseDocument, called at the end of the
	 * document constructor, clears it and fills it.
	 */
	private List updateDataList;

	public TRJReqCommand(TRJMain main, int cdType, List commandList) {
		updateDataList=new ArrayList();
		setMain(main);
		setClientName(main.getNetClient().getClientName());
		// Reads msgid through getMain, so setMain must come before this line.
		setMsgid(getMain().getGameData().getMsgid());
		TRJChangeData changeData=
			new TRJChangeData(main, getMsgid(), cdType, commandList);
		getUpdateDataList().add(changeData);
	}
	
	public TRJReqCommand(TRJMain main, Document xml){
		updateDataList=new ArrayList();
		setMain(main);
		Element root=xml.getDocumentElement();
		// The msgid is read from the root attribute before parseDocument fills the change list.
		setMsgid(CGFXMLUtil.getAttributeIntegerByName(root, "msgid"));
		parseDocument(xml);
	}
	
	public void formatDocumentNonCommon(Document xml) {
		Element root=xml.getDocumentElement();
		Element listElm=xml.createElement("updatedatalist");
		root.appendChild(listElm);
		Iterator ite=getUpdateDataList().iterator();
		while(ite.hasNext()) {
			TRJChangeData changeData=(TRJChangeData)ite.next();
			Node node=changeData.getNode(xml);
			listElm.appendChild(node);
		}
	}

	public void parseDocumentNonCommon(Document xml) {
		getUpdateDataList().clear();
		Element root=xml.getDocumentElement();
		List listElm=CGFXMLUtil.getChildNodeList(CGFXMLUtil.getChildNode(root, "updatedatalist"),"updatedata");
		Iterator ite=listElm.iterator();
		while(ite.hasNext()) {
			Node node=(Node)ite.next();
			TRJChangeData changeData=new TRJChangeData((TRJMain)getMain(),node);
			getUpdateDataList().add(changeData);
		}
	}

	public String getMsgType() {
		return MSG_TYPE;
	}

	/**
	 * @param msgid The msgid to set.
	 */
	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	/**
	 * @return Returns the msgid.
	 */
	public int getMsgid() {
		return msgid;
	}

	/**
	 * @return the updateDataList
	 */
	public List getUpdateDataList() {
		return updateDataList;
	}
	
	public void execute(CGFRecieveThread reciever) {
		
		// A missing or empty list is ignored, which also guarantees that the get(0) below has an
		// element.
		if (getUpdateDataList()==null)
			return;
		if (getUpdateDataList().size()==0) 
			return; 
		//ターンで無ければ処理しない.
		if (getMain().getGameData().getStep()!=CGFGameData.STEP_WAIT_OPERATION)
			return;
		//動かしているプレイヤーでなければ処理しない.
		if (!reciever.getClientName().equals(getMain().getGameData().
				getTurnManager().getTurnPlayer().getHostName()))
			return;
		//コマンドを反映
		TRJChangeData.reflectCommandList(((TRJMain)getMain()).getGameData(), getUpdateDataList());
		// Only the first entry's type is checked. cdType 4 sets phase 1 and cdType 5 sets phase 4,
		// and both put the step back to STEP_IN_GAME. Any other type leaves the step and phase as
		// the applied commands left them.
		TRJChangeData changeData=(TRJChangeData)getUpdateDataList().get(0);
		if (changeData.getCdType()==4) {
			getMain().getGameData().setStep(CGFGameData.STEP_IN_GAME);
			getMain().getGameData().getPhaseManager().setPhaseNo(1);
		} else if (changeData.getCdType()==5) {
			getMain().getGameData().setStep(CGFGameData.STEP_IN_GAME);
			getMain().getGameData().getPhaseManager().setPhaseNo(4);
		}
	}

}
