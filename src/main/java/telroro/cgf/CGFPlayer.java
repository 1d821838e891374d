/*
 * Holds one player's number, name, AI flag, color, connection state and host name, and converts it
 * to and from a player XML element. A player is built either with defaults from a number or from
 * an element. In the element case the defaults are set first and then replaced by attribute
 * values. createNode writes the fields back under the same attribute names.
 */
package telroro.cgf;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*******************************************************************************
 * プレイヤークラス
 */
public class CGFPlayer {
	// /////////////////////////////////
	// プロパティ
	// 外部フォーマットと対応
	public static final String AI_YES = "1";
	/**
	 * AI_YES and AI_NO are the string values stored in the ai attribute; init defaults new players
	 * to AI_YES.
	 */
	public static final String AI_NO = "0";

	/**
	 * These values index the labels in getConnectString, so only 0, 1 and 2 are valid connect
	 * values.
	 */
	public static final int CONNECT_NEVER = 0;
	public static final int CONNECT_ON = 1;
	public static final int CONNECT_CLOSED = 2;

	private CGFMain main;

	private String no;
	private String name;
	private String ai;
	private String disable;
	private Color color;

	// 通信先との接続状態 0:接続前 1接続中 2切断
	private int connect = CONNECT_NEVER;
	// 接続先のホスト名
	private String hostName;

	protected boolean isActive = true;

	/*******************************************************************************
	 * コンストラクタ
	 */
	public CGFPlayer() {
		super();
	}

	/*******************************************************************************
	 * コンストラクタ
	 */
	public CGFPlayer(CGFMain main, String no) {
		super();
		init(main, no);
	}

	/*******************************************************************************
	 * コンストラクタ
	 */
	public CGFPlayer(CGFMain main, Node elm) {
		super();
		// init runs first, so the grey default color remains whenever the color lookup below does
		// not apply.
		String no = CGFXMLUtil.getAttributeByName(elm, "no");
		init(main, no);
		setName(CGFXMLUtil.getAttributeByName(elm, "name"));
		setAi(CGFXMLUtil.getAttributeByName(elm, "ai"));

		// ゲームデータのカラーリストに登録されている色を使う
		try {
			// Player numbers are one-based, so player "1" takes the first color in the game data's
			// color list. A non-numeric number is caught and ignored, and a number past the end of
			// the list skips the lookup; both keep the grey from init.
			int ix = Integer.parseInt(no) - 1;
			if (ix < getMain().getGameData().getColorList().size()) {
				Color color = (Color) getMain().getGameData().getColorList()
						.get(ix);
				setColor(color);
			}
		} catch (java.lang.NumberFormatException e) {
		}

		// The disable attribute is not read, so every player loaded from an element starts with
		// "0".
		setDisable("0");

		setConnect(CGFXMLUtil.getAttributeIntegerByName(elm, "connect"));
		setHostName(CGFXMLUtil.getAttributeByName(elm, "hostname"));
		// Only the exact value "0" makes a player inactive; a missing active attribute or any
		// other value leaves the player active.
		setActive(!"0".equals(CGFXMLUtil.getAttributeByName(elm, "active")));
	}

	// ////////////////////////////////////
	// 初期化メソッド
	// ////////////////////////////////////

	public void init(CGFMain main, String no) {
		setMain(main);

		setNo(no); // 番号
		// The default name is "player " followed by the number, so number 3 gives "player 3".
		setName("player " + no); // プレイヤー名
		setAi(CGFPlayer.AI_YES); // AIフラグ
		setColor(new Color(127, 127, 127, 0xff));
	}

	// ////////////////////////////////////
	// XML出力メソッド
	// ////////////////////////////////////
	public Node createNode(Document doc) {
		Element newElm = doc.createElement("player");
		newElm.setAttribute("no", getNo());
		newElm.setAttribute("name", getName());
		newElm.setAttribute("ai", getAi());
		// The color is written through CGFUtil.colorToString. The element constructor does not
		// read this attribute back; it takes the color from the color list instead.
		newElm.setAttribute("color", CGFUtil.colorToString(getColor()));
		newElm.setAttribute("disable", getDisable());
		newElm.setAttribute("connect", String.valueOf(connect));
		newElm.setAttribute("hostname", getHostName());
		// active is written as 1 or 0, the values the element constructor tests against.
		newElm.setAttribute("active", isActive ? "1" : "0");
		return newElm;
	}

	// ////////////////////////////////////
	// プロパティマネージャ
	// ////////////////////////////////////

	public CGFMain getMain() {
		return main;
	}

	public void setMain(CGFMain main) {
		this.main = main;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAi() {
		return ai;
	}

	public void setAi(String ai) {
		this.ai = ai;
	}

	public Color getColor() {
		return this.color;
	}

	public void setColor(Color _color) {
		this.color = _color;
	}

	public String getDisable() {
		return disable;
	}

	public void setDisable(String disable) {
		this.disable = disable;
	}

	/*******************************************************************************
	 * コネクトアクセッサ
	 */
	public void setConnect(int connect) {
		this.connect = connect;
	}

	/*******************************************************************************
	 * コネクトアクセッサ
	 */
	public int getConnect() {
		return this.connect;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostName() {
		return this.hostName;
	}

	/*******************************************************************************
	 * 接続状態文字列
	 */
	public String getConnectString() {
		final String[] CONNECT_STR_ARRAY = { "未接続", "接続中", "切断" };
		// Maps 0, 1 and 2 to the labels for not connected, connected and disconnected; any other
		// value throws ArrayIndexOutOfBoundsException.
		return CONNECT_STR_ARRAY[getConnect()];
	}

	/**
	 * @param isActive
	 *            isActive を設定。
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * @return isActive
	 */
	public boolean isActive() {
		return isActive;
	}

};
