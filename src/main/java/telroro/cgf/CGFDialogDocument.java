/*
 * Reads a dialog XML document into a map from dialog name to CGFDialog. It builds one CGFDialog
 * for each "dialog" child of the root element. Every dialog gets the same handler map and main's
 * font manager. Lookups by name then go through getDialog.
 */
package telroro.cgf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ダイアログ用XMLをあらわすクラス
 *
 */
public class CGFDialogDocument {

    private CGFMain main;

    private Map dialogMap;

    /**
     * ダイアログ用XMLをセットして、クラスを生成する
     * 
     * @param main
     * @param document
     * @param handlerMap
     */
    public CGFDialogDocument(CGFMain main, Document document, Map handlerMap) {
        this.setMain(main);
        // main must be set first, because createDialogMap takes the font manager from it.
        this.createDialogMap(document, handlerMap);
    }

    /**
     * ダイアログMapを生成して、セットする
     * 
     * @param document
     *            XMLドキュメント
     * @param handlerMap
     *            ハンドラのMap
     */
    public void createDialogMap(Document document, Map handlerMap) {
        // A fresh map is filled and then swapped in whole, replacing any earlier one.
        Map map = new HashMap();
        // ルート要素を取得する
        Element root = document.getDocumentElement();
        List list = CGFXMLUtil.getChildNodeList(root, "dialog");
        Iterator ite = list.iterator();
        while (ite.hasNext()) {
            Node node = (Node) ite.next();
            CGFDialog dialog = new CGFDialog(node, handlerMap, this.getMain().getFontManager());
            // A later dialog with the same name overwrites an earlier one in the HashMap.
            map.put(dialog.getName(), dialog);
        }
        this.setDialogMap(map);
    }

    /**
     * 指定されたdialogNameの情報を戻す
     * 
     * @param dialogName
     */
    public CGFDialog getDialog(String dialogName) {
        // Returns null for a name that no dialog element declared.
        return (CGFDialog) this.getDialogMap().get(dialogName);

    }

    public CGFMain getMain() {
        return main;
    }

    public void setMain(CGFMain main) {
        this.main = main;
    }

    public Map getDialogMap() {
        return dialogMap;
    }

    public void setDialogMap(Map dialogMap) {
        this.dialogMap = dialogMap;
    }

}
