/*
 * Message of type AER with no body of its own; only the common header travels, chiefly the status
 * code given by the server constructor.
 */
package telroro.cgf.net.msg;

import org.w3c.dom.Document;

import telroro.cgf.CGFMain;

public class CGFAnsError extends CGFNetMsg {

    public static final String MSG_TYPE = "AER";

//  　サーバクリエイト
    public CGFAnsError(CGFMain main, int status) {
        setMain(main);
        setStatus(status);
    }
    
//  クライアントパース
    public CGFAnsError(CGFMain main, Document xml, String clientName) {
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

}
