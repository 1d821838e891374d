/*
 * Message of type AAD that carries a whole XML document alongside the common msg header.
 * Formatting appends a deep copy of the held document's root under msg. Parsing copies the
 * /msg/mapdata element found by readNodeByXPath into a new standalone document and keeps that
 * document.
 */
package telroro.cgf.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import telroro.cgf.CGFMain;
import telroro.cgf.CGFXMLUtil;

public class CGFAnsAllData extends CGFNetMsg {
    
    public static final String MSG_TYPE = "AAD";
    
    private Document doc = null;
    
    public CGFAnsAllData(CGFMain main) {
        setMain(main);
        // On the server side, the step comes from the current game data, so the receiver's header
        // carries it.
        setStep(getMain().getGameData().getStep());
    }
    
//  クライアントパース
    public CGFAnsAllData(CGFMain main, Document xml, String clientName) {
        setMain(main);
        parseDocument(xml);
    }
    
    public void formatDocumentNonCommon(Document xml) {
        // With no document held, only the common header is written.
        if (getDoc() == null) {
            return;
        }
        Node root = xml.importNode(getDoc().getDocumentElement(), true);
        xml.getDocumentElement().appendChild(root);
    }

    public String getMsgType() {
        return MSG_TYPE;
    }

    public void parseDocumentNonCommon(Document xml) {
        Node elm = CGFXMLUtil.readNodeByXPath(xml, "/msg/mapdata");
        if (elm != null) {
            Document doc = CGFXMLUtil.createNewDocument();
            elm = doc.importNode(elm, true);
            doc.appendChild(elm);
            // If no mapdata element is found, the previously held document, if any, is kept.
            setDoc(doc);
        }
    }

    public void setDoc(Document doc) {
        this.doc = doc;
    }

    public Document getDoc() {
        return doc;
    }

}
