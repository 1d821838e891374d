/*
 * Keeps string settings read from the setting elements of XML files in a name-to-value map and
 * writes them back. The constructor loads the default file first and then the user file into the
 * same map, so a name found in both ends up with the user value. The document from the latest
 * successful load is kept. save reuses that document, rewrites its setting elements from the map
 * and saves it to the user path.
 */
package telroro.cgf;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*******************************************************************************
 * 設定データを保持するクラス
 * 
 * 設定値は基本的に文字列に統一。呼び出し側でintegerに変換することが可能。
 */
public class CGFSetting {

	private Document document = null;

	// XML <setting name="hogefuga" value="value" /> 
	// を Map.put(hogefuga,value)で保持
	private Map valueMap = new HashMap();

	// ファイルパス
	private String filePath;

	// デフォルト設定値ファイルパス
	private String defaultFilePath;

	/*****************************************************************************
	 * コンストラクタ
	 */
	public CGFSetting(String filePath, String defaultFilePath) {
		super();

		this.setFilePath(filePath);
		this.setDefaultFilePath(defaultFilePath);

		// If either path is null or its file is unreadable, that file is skipped; if both are
		// skipped, no document is kept.
		if (this.getDefaultFilePath() != null) {
			File file = new File(this.getDefaultFilePath());

			if (file.canRead()) {
				loadFile(file);
			}
		}

		if (this.getFilePath() != null) {
			File file = new File(this.getFilePath());
			if (file.canRead()) {
				loadFile(file);
			}
		}
	}

	/*******************************************************************************
	 * ファイルを読み込み、setting要素の値をvalueMapに登録する
	 */
	private void loadFile(File file) {
		try {
			// A load failure is printed and swallowed; the null check below then stops when no
			// document has been loaded yet.
			this.setDocument(CGFXMLUtil.loadXML(file.getPath()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.getDocument() == null) {
			return;
		}

		List elmList = CGFXMLUtil.getChildNodeList(this.getDocument()
				.getDocumentElement(), "setting");
		Iterator ite = elmList.iterator();
		while (ite.hasNext()) {
			Node elm = (Node) ite.next();

			String name = null;
			String value = null;

			name = CGFXMLUtil.getAttributeByName(elm, "name");
			value = CGFXMLUtil.getAttributeByName(elm, "value");

			// A later file overwrites the values of names it shares with earlier files, and names
			// missing from this file keep their earlier values.
			this.getValueMap().put(name, value);
		}
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return this.document;
	}

	/*******************************************************************************
	 * valueMapアクセッサ
	 */
	public Map getValueMap() {
		return this.valueMap;
	}

	/*******************************************************************************
	 * valueMapアクセッサ
	 */
	public String getStringValue(String name) {
		return (String) this.getValueMap().get(name);
	}

	/*******************************************************************************
	 * valueMapアクセッサ
	 */
	public int getIntegerValue(String name) {
		// Missing and non-numeric values both give 0: "12" gives 12 and "abc" gives 0, so a stored
		// 0 cannot be told apart from an absent setting.
		int value = 0;
		try {
			String stringValue = getStringValue(name);

			// 値が設定されていない(null)の場合もあるので
			if (stringValue != null)
				value = Integer.parseInt(stringValue);
		} catch (NumberFormatException e) {
		}

		return value;
	}

	/***************************************************************************************************
	 * ファイルパスアクセッサ
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return this.filePath;
	}

	/***************************************************************************************************
	 * デフォルトファイルパスアクセッサ
	 */
	public void setDefaultFilePath(String filePath) {
		this.defaultFilePath = filePath;
	}

	public String getDefaultFilePath() {
		return this.defaultFilePath;
	}

	/*******************************************************************************
	 * 自身のデータを保存する
	 */
	public void save() throws Exception {
		// A loaded document is required; with none, getDocumentElement is called on null and
		// throws NullPointerException.
		Element root = this.getDocument().getDocumentElement();

		// Old setting elements are removed first so each name appears once; the new ones follow
		// the map's iteration order.
		CGFXMLUtil.clearChild(root, "setting");

		Iterator ite = this.getValueMap().keySet().iterator();
		while (ite.hasNext()) {
			String name = (String) ite.next();
			String value = (String) this.getValueMap().get(name);

			// A null key is skipped because it cannot become a name attribute.
			if (name == null) {
				continue;
			}

			Element elm = this.getDocument().createElement("setting");

			try {
				elm.setAttribute("name", name);
				elm.setAttribute("value", value);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			root.appendChild(elm);
		}

		// The document is always saved to the user file path, even when it was read from the
		// default file.
		CGFXMLUtil.saveXML(this.getDocument(), this.getFilePath());
	}

	/*******************************************************************************
	 * デフォルト設定値ファイルを読み込む
	 */
	public void loadDefault() throws Exception {
		// Default values overwrite entries of the same name, but names found only in the user file
		// stay in the map. The default document also becomes the one that save writes.
		loadFile(new File(this.getDefaultFilePath()));
	}

}
