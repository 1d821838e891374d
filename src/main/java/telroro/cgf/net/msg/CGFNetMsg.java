/*
 * Base for XML network messages, where each message is a msg root element whose attributes form a
 * common header: type, client name, status, step and admin user. formatDocument writes the header
 * and then calls the subclass hook to add content. parseDocument checks the type, reads the header
 * fields and then calls the subclass parse hook. A main reference must be set before either runs,
 * since the admin user is read from and written to it.
 */
package telroro.cgf.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import telroro.cgf.CGFMain;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.handler.CGFNetMsgHandler;

/**
 * ネットメッセージの抽象クラス
 */
public abstract class CGFNetMsg {
    
    /**
     * Status codes carried in the header; getErrorStatusMsg maps each one to user-facing text.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_OVER_MAX_CONNECTION = 100;
    public static final int STATUS_DUPLICATION = 200;
    public static final int STATUS_VERSION_ERROR = 300;
    public static final int STATUS_MAP_SELECT_WAIT = 400;
    

    private CGFNetMsgHandler handler;
    
    private CGFMain main;
    private String clientName;
    private int status = STATUS_OK; 
    private int step  = 0; 
    
    public CGFNetMsg() {
    }
    
    public abstract String getMsgType();
    public abstract void formatDocumentNonCommon(Document xml);

    public Document formatDocument() {
        Document xml = CGFXMLUtil.createNewDocument();
        Element node = xml.createElement("msg");
        node.setAttribute("type", getMsgType());
        node.setAttribute("clientname", getClientName());
        node.setAttribute("status", String.valueOf(getStatus()));
        node.setAttribute("step", String.valueOf(getStep()));
        node.setAttribute("adminuser", String.valueOf(getAdminUser()));
        // The root is attached before the hook runs, so subclasses can reach it through
        // getDocumentElement.
        xml.appendChild(node);
        formatDocumentNonCommon(xml);
        return xml;
    }
    
    public abstract void parseDocumentNonCommon(Document xml);

    public void parseDocument(Document xml) {
        String msgType = readMsgType(xml);
        // When the type attribute names a different message, nothing is read and all fields keep
        // their current values.
        if (!msgType.equals(getMsgType())) {
            //  XXX エラー
            return;
        }
        String clientName = readClientName(xml);
        setClientName(clientName);
        setStatus(readStatus(xml));
        setStep(readStep(xml));
        setAdminUser(readAdminUser(xml));
        parseDocumentNonCommon(xml);
    }

    public static String readClientName(Document xml) {
        String cn = CGFXMLUtil.readByXPath(xml, "/msg/@clientname");
        return cn;
        
    }
    
    public void setHandler(CGFNetMsgHandler handler) {
        this.handler = handler;
    }

    public CGFNetMsgHandler getHandler() {
        return handler;
    }

    public static String readMsgType(Document xml) {
        String mt = CGFXMLUtil.readByXPath(xml, "/msg/@type");
        return mt;
    }
    
    public static int readStatus(Document xml) {
        String sts = CGFXMLUtil.readByXPath(xml, "/msg/@status");
        // A missing or non-numeric attribute leaves 0, which equals STATUS_OK; for example,
        // status="abc" reads as 0.
        int status = 0;
        try {
            if (sts != null) {
                status = Integer.parseInt(sts);
            }
        } catch (NumberFormatException e) {
            // ignore!
        }
        return status;
    }
    
    public static int readStep(Document xml) {
        String sts = CGFXMLUtil.readByXPath(xml, "/msg/@step");
        // Uses the same fallback as readStatus, so an absent or malformed step reads as 0.
        int step = 0;
        try {
            if (sts != null) {
                step = Integer.parseInt(sts);
            }
        } catch (NumberFormatException e) {
            // ignore!
        }
        return step;
    }
    
    public static String readAdminUser(Document xml) {
        Element node = xml.getDocumentElement();
        return CGFXMLUtil.getAttributeByName(node, "adminuser");
    }
    
    public void setMain(CGFMain main) {
        this.main = main;
    }

    public CGFMain getMain() {
        return main;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    public static String getErrorStatusMsg(int sts) {
        // Unknown codes keep this default text; for example, 500 yields the unknown-error message
        // ending in (500). The map-select-wait text is the only one without the code.
        String msg = "未知のエラーが発生しました(" + sts + ")";
        if (sts == STATUS_OK) {
            msg = "正常です(" + sts + ")";
        } else if (sts == STATUS_OVER_MAX_CONNECTION) {
            msg = "最大接続数を越えました(" + sts + ")";
        } else if (sts == STATUS_DUPLICATION) {
            msg = "同じ接続名が既に使われています(" + sts + ")";
        } else if (sts == STATUS_VERSION_ERROR) {
            msg = "クライアントのバージョン番号が古いです(" + sts + ")";
        } else if (sts == STATUS_MAP_SELECT_WAIT) {
            msg = "他のユーザーがマップ選択中です。しばらくお待ちください。";
        }
        
        return msg;
    }
    
    public void setAdminUser(String adminUser) {
        // Only a client stores the received admin user in main; on the server the header value is
        // ignored and main keeps its own.
        if (!getMain().isServerMode()) {
            getMain().setAdminUser(adminUser);
        }
    }

    /**
     * The value is read from main rather than stored here, so every message formatted from the
     * same main reports the same admin user.
     */
    public String getAdminUser() {
        return getMain().getAdminUser();
    }
    
}
