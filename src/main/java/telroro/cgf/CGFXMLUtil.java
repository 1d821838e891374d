/*
 * Static helpers for reading, querying and writing DOM documents. Attribute and child readers
 * return null or 0 instead of throwing, and the XPath helpers print failures and return null or an
 * empty list. All parsing goes through createBuilder, which turns off external entities and
 * external DTD loading. Every write first strips whitespace-only text nodes from the given
 * document in place with removeBlankText, then uses createTransformer for UTF-8 output indented by
 * 2 spaces.
 */
package telroro.cgf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML(DOM)を扱うユーティリティクラスです。
 */
public class CGFXMLUtil {

	/**
	 * 属性値を取得します。
	 * 
	 * @return 属性値。ノードがnullか属性が無い場合はnull
	 */
	public static String getAttributeByName(Node node, String name) {
		// getAttributes() is null for nodes that are not elements, such as text or document nodes,
		// so those also yield null.
		if (node == null || node.getAttributes() == null) {
			return null;
		}
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? null : attr.getNodeValue();
	}

	/**
	 * 属性値を整数で取得します。属性が無いか整数でない場合は0を返します。
	 */
	public static int getAttributeIntegerByName(Node node, String name) {
		try {
			// A missing attribute passes null to parseInt, which throws NumberFormatException, so
			// it also ends as 0. Examples: "12" gives 12, while "1.5" or "" gives 0.
			return Integer.parseInt(getAttributeByName(node, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 属性値を実数で取得します。属性が無いか実数でない場合は0を返します。
	 */
	public static double getAtributeDoubleByName(Node node, String name) {
		try {
			// Double.parseDouble(null) throws NullPointerException rather than
			// NumberFormatException, so both are caught. Examples: "1.5" gives 1.5, and a missing
			// attribute gives 0.
			return Double.parseDouble(getAttributeByName(node, name));
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/**
	 * 指定した名前の直下の子要素の一覧を取得します。
	 * 
	 * @return 子要素のリスト(新しいリスト)。親がnullの場合はnull
	 */
	public static List getChildNodeList(Node parent, String name) {
		// A null parent gives null, but a parent with no match gives an empty list, so callers
		// must tell the two apart.
		if (parent == null) {
			return null;
		}
		List list = new ArrayList();
		// Only direct children are scanned, in document order. Nested elements of the same name,
		// and text or comment nodes, are not collected.
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
				list.add(child);
			}
		}
		return list;
	}

	/**
	 * 指定した名前の最初の直下の子要素を取得します。無い場合はnullを返します。
	 */
	public static Node getChildNode(Node parent, String name) {
		List list = getChildNodeList(parent, name);
		// Both a null parent and a parent without such a child end as null.
		return list == null || list.isEmpty() ? null : (Node) list.get(0);
	}

	/**
	 * XPathに一致する最初のノードを取得します。無い場合はnullを返します。
	 */
	public static Node readNodeByXPath(Node context, String xpath) {
		if (context == null) {
			return null;
		}
		try {
			// A new XPath object is made for each call. Any failure, such as a malformed
			// expression, is printed and returned as null, so null does not prove the node is
			// missing.
			return (Node) createXPath().evaluate(xpath, context, XPathConstants.NODE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * XPathに一致する最初のノードの文字列値を取得します。無い場合はnullを返します。
	 */
	public static String readByXPath(Node context, String xpath) {
		Node node = readNodeByXPath(context, xpath);
		// getTextContent joins the text of all descendants, so an element with child elements
		// returns their text run together. An attribute node returns its value.
		return node == null ? null : node.getTextContent();
	}

	/**
	 * XPathに一致するノードの一覧を取得します。
	 */
	public static List readListByXPath(Node context, String xpath) {
		// There is no null check on context, unlike readNodeByXPath. Any exception from evaluate
		// is printed and leaves the returned list empty.
		List list = new ArrayList();
		try {
			NodeList nodes = (NodeList) createXPath().evaluate(xpath, context, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				list.add(nodes.item(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * XMLファイルを読み込みます。
	 */
	public static Document loadXML(String path) throws Exception {
		// Missing files and parse errors are thrown to the caller, unlike parseXMLString, which
		// returns null.
		return createBuilder().parse(new File(path));
	}

	/**
	 * ストリームからXMLを読み込みます。
	 */
	public static Document loadXML(InputStream in) throws Exception {
		return createBuilder().parse(in);
	}

	/**
	 * XMLファイルをUTF-8で保存します。
	 */
	public static void saveXML(Document doc, String path) throws Exception {
		// removeBlankText changes doc itself before writing, so the caller's document loses its
		// whitespace-only text nodes.
		createTransformer().transform(new DOMSource(removeBlankText(doc)), new StreamResult(new File(path)));
	}

	/**
	 * XMLをUTF-8でストリームへ書き出します。ストリームは閉じません。
	 */
	public static void saveXML(Document doc, OutputStream out) throws Exception {
		createTransformer().transform(new DOMSource(removeBlankText(doc)), new StreamResult(out));
	}

	/**
	 * 空の文書を生成します。
	 */
	public static Document createNewDocument() {
		try {
			// Nothing is parsed here, so the entity settings of createBuilder would have no
			// effect. Configuration errors become an unchecked IllegalStateException.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 指定した名前の直下の子要素を全て削除します。
	 */
	public static void clearChild(Node parent, String name) {
		// Matches are collected first and removed afterwards, so removal does not disturb the
		// sibling walk. A null parent gives a null list, and nothing is removed.
		List list = getChildNodeList(parent, name);
		for (int i = 0; list != null && i < list.size(); i++) {
			parent.removeChild((Node) list.get(i));
		}
	}

	/**
	 * 文書を字下げ付きの文字列にします。<br>
	 * 通信では msg 要素の開始と終了が行頭に来る必要があります。
	 */
	public static String formatXMLString(Document doc) {
		// On a transform failure the error is printed and whatever was already written, possibly
		// an empty string, is returned.
		StringWriter writer = new StringWriter();
		try {
			Result result = new StreamResult(writer);
			createTransformer().transform(new DOMSource(removeBlankText(doc)), result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * 文字列からXMLを読み込みます。読み込めない場合はnullを返します。
	 */
	public static Document parseXMLString(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			// The InputSource reads characters from the string, so an encoding named in the XML
			// declaration is not used to decode them.
			return createBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static DocumentBuilder createBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External general and parameter entities and loading of external DTDs are turned off, so
		// parsing does not read files or URLs the document refers to. setFeature throws if the
		// parser does not know a feature name.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}

	private static XPath createXPath() {
		return XPathFactory.newInstance().newXPath();
	}

	/**
	 * 他のノードと並ぶ空白だけのテキストを削除します(書き出す字下げが読み込んだ空白に重ならないように)。<br>
	 * nullはそのまま返します(空の文書として書き出されます)。
	 */
	private static Node removeBlankText(Node node) {
		// next is read before the child may be removed, because a removed node no longer has a
		// next sibling.
		for (Node child = node == null ? null : node.getFirstChild(); child != null;) {
			Node next = child.getNextSibling();
			// A blank text node is removed only when it has a sibling. In <a> <b/> </a> both blank
			// texts go, since the first is followed by b and the last then follows b, while <c>
			// </c> keeps its space.
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().isBlank()
					&& (next != null || child.getPreviousSibling() != null)) {
				node.removeChild(child);
			} else {
				// Recursing into every kept child cleans the whole tree. For text nodes the call
				// does nothing, because they have no children.
				removeBlankText(child);
			}
			child = next;
		}
		// Returning the node lets callers pass the result straight into a DOMSource.
		return node;
	}

	private static Transformer createTransformer() throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Output is UTF-8 with indenting on and 2 spaces per level, set through the indent-amount
		// property in the Apache XSLT namespace.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		return transformer;
	}
}
