package telroro.trj;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFXMLUtil;

/**
 * 線路クラス.
 */
public class TRJRail {

	/** メインGUI. */
	private TRJMain main;

	/** 始点座標. */
	private CGFLocation fromLoc;

	/** 終点座標. */
	private CGFLocation toLoc;

	/** プレイヤー番号. */
	private String playerNo;

	/** 建築中フラグ. */
	private boolean onConstruction;

	/**
	 * コンストラクタ.
	 * @param main メインGUI
	 * @param fromLoc　開始点
	 * @param toLoc 終点
	 * @param pno 所有プレイヤー番号
	 */
	public TRJRail(TRJMain main, CGFLocation fromLoc, CGFLocation toLoc, String pno) {
		init(main, fromLoc, toLoc, pno);
	}

	/**
	 * 初期化.
	 * @param main メインGUI
	 * @param fromLoc 始点
	 * @param toLoc 終点
	 * @param pno 所有プレイヤー番号
	 */
	private void init(TRJMain main, CGFLocation fromLoc, CGFLocation toLoc, String pno) {
		setMain(main);
		setPlayerNo(pno);
		// Endpoints are stored in ascending compareTo order, so a rail given as (A, B) or (B, A)
		// ends up with the same from/to and the same key as createRailKey. Equal points keep the
		// given order.
		if (fromLoc.compareTo(toLoc) <= 0) {
			setFromLoc(fromLoc);
			setToLoc(toLoc);
		} else {
			setFromLoc(toLoc);
			setToLoc(fromLoc);
		}
	}
	/**
	 * コンストラクタ.
	 * @param main　メインGUI
	 * @param node XMLノード
	 */
	public TRJRail(TRJMain main, Node node) {
		// Attributes "pno", "from" and "to" are read first and passed through init, so endpoints
		// loaded from XML are reordered the same way as new rails.
		String pno = CGFXMLUtil.getAttributeByName(node, "pno");
		String loc = CGFXMLUtil.getAttributeByName(node, "from");
		CGFLocation fromLoc = new CGFLocation(loc);
		loc = CGFXMLUtil.getAttributeByName(node, "to");
		CGFLocation toLoc = new CGFLocation(loc);
		init(main, fromLoc, toLoc, pno);
		String str = CGFXMLUtil.getAttributeByName(node, "onconstruction");
		// Only the exact string "1" sets the flag. A missing attribute or any other value gives
		// false, matching what createNode writes.
		this.setOnConstruction(("1".equals(str)));
	}
	/**
	 * ノードの作成.
	 * @param doc ドキュメント
	 * @return 線路ノード
	 */
	public Node createNode(Document doc) {
		Element node = doc.createElement("rail");
		node.setAttribute("pno", getPlayerNo());
		node.setAttribute("from", getFromLoc().toString());
		node.setAttribute("to", getToLoc().toString());
		// A rail not under construction is written with an empty attribute rather than without
		// one. The reader treats anything but "1" as false.
		String value = "";
		if (isOnConstruction()) {
			value = "1";
		}
		node.setAttribute("onconstruction", value);
		return node;
	}
	/**
	 * @return fromLocを戻します。
	 */
	public CGFLocation getFromLoc() {
		return fromLoc;
	}
	/**
	 * @param fromLoc fromLocを設定。
	 */
	public void setFromLoc(CGFLocation fromLoc) {
		this.fromLoc = fromLoc;
	}
	/**
	 * @return toLocを戻します。
	 */
	public CGFLocation getToLoc() {
		return toLoc;
	}
	/**
	 * @param toLoc toLocを設定。
	 */
	public void setToLoc(CGFLocation toLoc) {
		this.toLoc = toLoc;
	}
	/**
	 * @return playerNoを戻します。
	 */
	public String getPlayerNo() {
		return playerNo;
	}
	/**
	 * @param playerNo playerNoを設定。
	 */
	public void setPlayerNo(String playerNo) {
		this.playerNo = playerNo;
	}
	/**
	 * @return onConstructionを戻します。
	 */
	public boolean isOnConstruction() {
		return onConstruction;
	}
	/**
	 * @param onConstruction onConstructionを設定。
	 */
	public void setOnConstruction(boolean onConstruction) {
		this.onConstruction = onConstruction;
	}
	/**
	 * @return mainを戻します。
	 */
	public TRJMain getMain() {
		return main;
	}
	/**
	 * @param main mainを設定。
	 */
	public void setMain(TRJMain main) {
		this.main = main;
	}
	/**
	 * 線路のコネクションスの判定.
	 * @param anotherRail 比較対象の線路
	 * @return　接続状態
	 */
	public boolean isConnect(TRJRail anotherRail) {
		// Two rails connect when they share any endpoint. All four pairings are checked because
		// either end may meet either end.
		if (getFromLoc().equals(anotherRail.getFromLoc())) {
			return true;
		}
		if (getFromLoc().equals(anotherRail.getToLoc())) {
			return true;
		}
		if (getToLoc().equals(anotherRail.getFromLoc())) {
			return true;
		}
		if (getToLoc().equals(anotherRail.getToLoc())) {
			return true;
		}
		return false;
	}
	/**
	 * 線路のコネクションスの判定.
	 * @param loc 比較対象の座標
	 * @return 接続状態
	 */
	public boolean isConnect(CGFLocation loc) {

		if (getFromLoc().equals(loc)) {
			return true;
		}
		if (getToLoc().equals(loc)) {
			return true;
		}
		return false;
	}
	/**
	 * @return 線路キー.
	 */
	public String getRailKey() {
		return createRailKey(getFromLoc(), getToLoc());
	}
	/**
	 * 線路キーの作成（座標の小さい方が先）.
	 * @param loc1 座標
	 * @param loc2 座標
	 * @return 線路キー
	 */
	public static String createRailKey(CGFLocation loc1, CGFLocation loc2) {
		// The key does not depend on argument order. For A before B, both (A, B) and (B, A) give
		// "A-B", built with each location's toString.
		if (loc1.compareTo(loc2) <= 0) {
			return loc1.toString() + "-" + loc2.toString();
		} else {
			return loc2.toString() + "-" + loc1.toString();
		}
	}

}
