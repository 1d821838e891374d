/*
 * Carries an AUD reply that lists game changes. When built for sending, it copies the current game
 * step, and formatting writes each queued TRJChangeData under an updatedatalist element. When
 * built from a document, parsing keeps only the change entries whose msgid is newer than the local
 * game data's msgid. It adds each kept entry both to this reply's list and to the game data's
 * change list, in document order.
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
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.net.TRJChangeData;

/**
 * データ更新応答メッセージ.
 */
public class TRJAnsUpdateData extends CGFNetMsg {
	
	public static final String MSG_TYPE="AUD";
	private List updateDataList=new ArrayList();
	
	public TRJAnsUpdateData(TRJMain main) {
		setMain(main);
		// During a replay the reply reports STEP_GAME_OVER instead of the live step.
		if (((TRJMain)getMain()).getGameData().isInReplay()) {
			setStep(CGFGameData.STEP_GAME_OVER);
		} else {
			setStep(getMain().getGameData().getStep());
		}
	}
	
	public TRJAnsUpdateData(TRJMain main, Document xml, String clientName){
		setMain(main);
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

	public String getMsgType() {
		return MSG_TYPE;
	}

	public void parseDocumentNonCommon(Document xml) {
		getUpdateDataList().clear();
		Element root=xml.getDocumentElement();
		List listElm=CGFXMLUtil.getChildNodeList(CGFXMLUtil.getChildNode(root, "updatedatalist"),"updatedata");
		Iterator ite=listElm.iterator();
		while(ite.hasNext()) {
			Node node=(Node)ite.next();
			TRJChangeData changeData=new TRJChangeData((TRJMain)getMain(),node);
			
			// msgidチェック
			if (changeData.getMsgid()
					> getMain().getGameData().getMsgid()) {
				// Only entries whose msgid is greater than the local msgid get here. With a local
				// msgid of 10, an entry of 10 is skipped and an entry of 11 is kept.
				getUpdateDataList().add(changeData);
				
				((TRJMain)getMain()).getGameData().
					getChangeDataList().add(changeData);
			}
		}
	}

	public List getUpdateDataList() {
		return updateDataList;
	}

}
