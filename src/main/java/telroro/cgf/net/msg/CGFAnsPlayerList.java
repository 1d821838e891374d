/*
 * Message of type APL carrying a list of players. The server constructor takes a list plus the
 * current step, and formatting writes one playerlist element with a ninzu count attribute and one
 * node per player from createNode. The client constructor parses a received document back into
 * CGFPlayer objects.
 */
package telroro.cgf.net.msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFMain;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFXMLUtil;

public class CGFAnsPlayerList extends CGFNetMsg {

    public static final String MSG_TYPE = "APL";
    
    private List playerList = new ArrayList();

    //  クライアントパース
    public CGFAnsPlayerList(CGFMain main, Document xml, String clientName) {
        setMain(main);
        parseDocument(xml);
    }

    //  　プレイヤーリストを作る
    public CGFAnsPlayerList(CGFMain main, List list) {
        setMain(main);
        setStep(getMain().getGameData().getStep());

        // Copies the caller's elements into this message's own list, so later changes to the
        // caller's list do not alter the message.
        getPlayerList().clear();
        getPlayerList().addAll(list);
    }

    public void formatDocumentNonCommon(Document doc) {
        Element listNode = doc.createElement("playerlist");
        listNode.setAttribute("ninzu", String.valueOf(getPlayerList().size()));
        Iterator ite = getPlayerList().iterator();
        while (ite.hasNext()) {
            CGFPlayer p = (CGFPlayer) ite.next();
            Node node = p.createNode(doc);
            listNode.appendChild(node);
        }
        
        doc.getDocumentElement().appendChild(listNode);
    }

    public String getMsgType() {
        return MSG_TYPE;
    }

    public void parseDocumentNonCommon(Document xml) {
        // Clearing first makes a repeated parse replace the list rather than append to it.
        getPlayerList().clear();
        
        // Builds one CGFPlayer from each direct child of the msg root that is named playerlist.
        List list = CGFXMLUtil.getChildNodeList(xml.getDocumentElement(),
                "playerlist");
        Iterator ite = list.iterator();
        while (ite.hasNext()) {
            Node node = (Node) ite.next();
            CGFPlayer p = new CGFPlayer(getMain(), node);
            getPlayerList().add(p);
        }
    }

    public List getPlayerList() {
        return playerList;
    }

}
