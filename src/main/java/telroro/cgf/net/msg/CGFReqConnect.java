/*
 * Message of type RCN that a client sends to connect, carrying its name and a clientversion
 * attribute on the msg root. The server constructor parses both back out of a received document.
 */
package telroro.cgf.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import telroro.cgf.CGFMain;
import telroro.cgf.CGFXMLUtil;

/**
 * 接続リクエストのメッセージクラス
 */
public class CGFReqConnect extends CGFNetMsg {

    public static final String MSG_TYPE = "RCN";

    private String clientVersion;

    //  　　サーバクリエイト
    public CGFReqConnect(CGFMain main, Document xml) {
        setMain(main);
        parseDocument(xml);
    }

    //  　　クライアントクリエイト
    public CGFReqConnect(CGFMain main, String clientName, String clientVersion) {
        setMain(main);
        setClientName(clientName);
        setClientVersion(clientVersion);
    }

    public void formatDocumentNonCommon(Document xml) {
        Element root = xml.getDocumentElement();
        root.setAttribute("clientversion", getClientVersion());
    }
    
    public String getMsgType() {
        return MSG_TYPE;
    }
    
    public void parseDocumentNonCommon(Document xml) {
        // Both values are read from attributes of the msg root element.
        setClientName(readClientName(xml));
        setClientVersion(readClientVersion(xml));
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public static String readClientVersion(Document xml) {
        Element root = xml.getDocumentElement();
        return CGFXMLUtil.getAttributeByName(root, "clientversion");
    }
    
}
