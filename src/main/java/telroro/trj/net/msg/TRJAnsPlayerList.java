/*
 * Supplies the game-specific body of the inherited player list reply. Formatting wraps every
 * player's node in a playerlist element whose ninzu attribute holds the player count. Parsing
 * rebuilds the list as TRJPlayer objects read from the player children of that element.
 */
package telroro.trj.net.msg;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.msg.CGFAnsPlayerList;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;

/**
 * プレイヤーリスト応答メッセージ
 */
public class TRJAnsPlayerList extends CGFAnsPlayerList{

	public TRJAnsPlayerList(TRJMain main, Document xml, String clientName) {
		super(main, xml, clientName);
	}

	public TRJAnsPlayerList(TRJMain main, List list) {
		super(main, list);
	}

	public void formatDocumentNonCommon(Document doc){
		Element listNode=doc.createElement("playerlist");

		// The count is the list size at format time, so three players give ninzu="3"; parsing does
		// not read it back and counts the player nodes instead.
		listNode.setAttribute("ninzu", String.valueOf(getPlayerList().size()));
		Iterator ite=getPlayerList().iterator();
		while(ite.hasNext()) {
			CGFPlayer player=(CGFPlayer)ite.next();
			Node node=player.createNode(doc);
			listNode.appendChild(node);
		}

		doc.getDocumentElement().appendChild(listNode);
	}

	public void parseDocumentNonCommon(Document xml) {
		// Clearing first keeps a repeated parse from duplicating players.
		getPlayerList().clear();
		List list=CGFXMLUtil.getChildNodeList(
				CGFXMLUtil.getChildNode(
						xml.getDocumentElement(), "playerlist"), "player");
		Iterator ite=list.iterator();
		while(ite.hasNext()) {
			Node node=(Node)ite.next();
			CGFPlayer player=new TRJPlayer((TRJMain)getMain(),node);
			getPlayerList().add(player);
		}
	}

}
