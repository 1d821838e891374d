/*
 * Builds and holds one CGFMenuSet for each menuset child of an XML document's root, keyed by the
 * set's name, so callers can find a set by name with getMenuSet. The constructor stores the main
 * object first because createMenuSetMap reads its font manager while building each set.
 */
package telroro.cgf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CGFMenuDocument {

	private CGFMain main;

	// メニューセットのMap
	private Map menuSetMap;

	public CGFMenuDocument(CGFMain main, Document doc,
			Map handlerMap) {
		setMain(main);

		createMenuSetMap(doc, handlerMap);
	}

	public void createMenuSetMap(Document doc,
			Map handlerMap) {
		// A fresh map is filled and swapped in at the end, so calling this again replaces all
		// earlier sets; two menusets with the same name leave only the later one.
		Map menuSetMap = new HashMap();

		Element root = doc.getDocumentElement();
		List list = CGFXMLUtil.getChildNodeList(root, "menuset");
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			Node elm = (Node) ite.next();
			CGFMenuSet menuSet = new CGFMenuSet(elm, handlerMap, getMain()
					.getFontManager());

			menuSetMap.put(menuSet.getName(), menuSet);
		}

		setMenuSetMap(menuSetMap);
	}

	public CGFMain getMain() {
		return main;
	}

	public void setMain(CGFMain main) {
		this.main = main;
	}

	public Map getMenuSetMap() {
		return menuSetMap;
	}

	public void setMenuSetMap(Map menuSetMap) {
		this.menuSetMap = menuSetMap;
	}

	/**
	 * The argument is matched against the menuset names, and the map gives null when no set has
	 * that name.
	 */
	public CGFMenuSet getMenuSet(String dialogName) {
		return (CGFMenuSet) getMenuSetMap().get(dialogName);
	}

}
