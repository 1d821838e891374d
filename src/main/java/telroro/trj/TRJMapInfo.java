/*
 * Holds the summary of one map and moves it between two XML shapes. The path constructor loads a
 * full map document from a file, and the TRJMapDocument constructor takes one already parsed. Both
 * go through init, which reads the root attributes plus the playerlist, trainlist and info
 * children. The Node constructor and createNode mirror each other for a flat mapinfo element that
 * keeps every field as an attribute, with desc children, so a summary can be stored and rebuilt
 * without reopening the map file. Instances sort by their no string, and checkVersion compares the
 * map version with the application setting.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;

/**
 * すごろくマップ情報
 *
 */
public class TRJMapInfo implements Comparable {

	/** メインロジック */
	private TRJMain main;
	/** マップフルパス */
	private String path;
	/** 番号 */
	private String no;
	/** タイトル */
	private String title;
	/** 地方 */
	private String region;
	/** プレイ人数 */
	private String players;
	/** バージョン */
	private String version;
	/** 最大人数 */
	private String maxPlayer;
	/** 参加人数 */
	private int ninzu;
	/** アップデート画像へのパス */
	private String upgradePicPath;

	/** 作者名 */
	private String author;
	/** 作成日 */
	private String createDate;
	/** 更新日 */
	private String lastUpdate;
	/** MAPバージョン情報 */
	private String mapVersion;

	/** マップ説明のリスト */
	private List descList;

	/**
	 * コンストラクタ
	 *
	 * @param main
	 * @param path
	 * @throws Exception
	 */
	public TRJMapInfo(TRJMain main, String path) throws Exception {
		// init never sets path, so this constructor stores it before loading; the TRJMapDocument
		// constructor leaves it null.
		setMain(main);
		setPath(path);

		// A failure in CGFXMLUtil.loadXML propagates out of the constructor through the throws
		// clause, so no partly filled instance reaches the caller.
		Document doc = CGFXMLUtil.loadXML(getPath());
		init(doc);
	}

	/**
	 * XML文書をもとにマップ情報を作成
	 *
	 * @param main
	 * @param doc
	 */
	public TRJMapInfo(TRJMain main, TRJMapDocument doc) {
		setMain(main);

		// Reads the same fields as the path constructor, but path stays null here unless a caller
		// sets it later.
		init(doc.getDocument());
	}

	/**
	 * ノードをもとにマップ情報を作成
	 *
	 * @param main
	 * @param node
	 */
	public TRJMapInfo(TRJMain main, Node node) {
		setMain(main);

		// Reads every field as a flat attribute, with the same names createNode writes, so a node
		// produced by createNode rebuilds the same values; unlike init, ninzu is taken as it is,
		// with no cap by maxplayer.
		setNo(CGFXMLUtil.getAttributeByName(node, "no"));
		setTitle(CGFXMLUtil.getAttributeByName(node, "title"));
		setRegion(CGFXMLUtil.getAttributeByName(node, "region"));
		setPlayers(CGFXMLUtil.getAttributeByName(node, "players"));
		setVersion(CGFXMLUtil.getAttributeByName(node, "version"));
		setMaxPlayer(CGFXMLUtil.getAttributeByName(node, "maxplayer"));
		setNinzu(CGFXMLUtil.getAttributeIntegerByName(node, "ninzu"));
		setPath(CGFXMLUtil.getAttributeByName(node, "path"));
		setAuthor(CGFXMLUtil.getAttributeByName(node, "author"));
		setCreateDate(CGFXMLUtil.getAttributeByName(node, "createdate"));
		setLastUpdate(CGFXMLUtil.getAttributeByName(node, "lastupdate"));
		setMapVersion(CGFXMLUtil.getAttributeByName(node, "mapversion"));
		setUpgradePicPath(CGFXMLUtil.getAttributeByName(node, "upgradepicpath"));

		List descNodeList = CGFXMLUtil.getChildNodeList(node, "desc");
		// descList is always a fresh list here, filled with the text of each desc child in the
		// order getChildNodeList returns them.
		setDescList(new ArrayList());

		Iterator ite = descNodeList.iterator();
		while (ite.hasNext()) {
			Node descNode = (Node)ite.next();
			getDescList().add(descNode.getTextContent());
		}
	}

	/**
	 * ドキュメント上にマップ情報を作る
	 *
	 * @param doc
	 * @return
	 */
	public Node createNode(Document doc) {
		// Writes each field as an attribute of a new mapinfo element created on doc; the element
		// is returned unattached, so the caller must append it. ninzu is written as its decimal
		// string, e.g. 3 becomes "3".
		Element elm = doc.createElement("mapinfo");
		elm.setAttribute("no", getNo());
		elm.setAttribute("title", getTitle());
		elm.setAttribute("region", getRegion());
		elm.setAttribute("players", getPlayers());
		elm.setAttribute("version", getVersion());
		elm.setAttribute("maxplayer", getMaxPlayer());
		elm.setAttribute("ninzu", String.valueOf(getNinzu()));
		elm.setAttribute("path", getPath());
		elm.setAttribute("author", getAuthor());
		elm.setAttribute("createdate", getCreateDate());
		elm.setAttribute("lastupdate", getLastUpdate());
		elm.setAttribute("mapversion", getMapVersion());
		elm.setAttribute("upgradepicpath", getUpgradePicPath());

		// descList is null when init found no info element, and in that case no desc children are
		// written.
		if (getDescList() != null) {
			Iterator ite = getDescList().iterator();
			while (ite.hasNext()) {
				String desc = (String)ite.next();
				Node descNode = doc.createElement("desc");
				descNode.setTextContent(desc);
				elm.appendChild(descNode);
			}
		}
		return elm;
	}

	/**
	 * 未初期化。
	 *
	 * @param main
	 */
	protected TRJMapInfo(TRJMain main) {
		// Leaves every field except main at its default null or 0, so the setters must fill them
		// before use; compareTo, for one, dereferences no.
		setMain(main);
	}

	/**
	 * 初期化
	 *
	 * @param doc
	 */
	private void init(Document doc) {
		// A full map document keeps its fields in other places than a mapinfo node: no, title,
		// region, players, version and maxplayer are on the root, the player count is on
		// playerlist and the picture path is the guide attribute of trainlist.
		Node node = doc.getDocumentElement();

		setNo(CGFXMLUtil.getAttributeByName(node, "no"));
		setTitle(CGFXMLUtil.getAttributeByName(node, "title"));
		setRegion(CGFXMLUtil.getAttributeByName(node, "region"));
		setPlayers(CGFXMLUtil.getAttributeByName(node, "players"));
		setVersion(CGFXMLUtil.getAttributeByName(node, "version"));
		setMaxPlayer(CGFXMLUtil.getAttributeByName(node, "maxplayer"));

		// ninzu is capped at maxplayer, e.g. a playerlist count of 6 with maxplayer "4" stores 4;
		// maxplayer must parse as an int, or Integer.parseInt throws NumberFormatException.
		int ninzu = CGFXMLUtil.getAttributeIntegerByName(CGFXMLUtil.getChildNode(node, "playerlist"), "count");
		if (ninzu > Integer.parseInt(getMaxPlayer())) {
			ninzu = Integer.parseInt(getMaxPlayer());
		}
		setNinzu(ninzu);
		setUpgradePicPath(CGFXMLUtil.getAttributeByName(CGFXMLUtil.getChildNode(node, "trainlist"), "guide"));

		Node infoNode = CGFXMLUtil.getChildNode(node, "info");
		// Without an info child, author, both dates, mapVersion and descList are all reset to
		// null.
		if (infoNode == null) {
			setAuthor(null);
			setCreateDate(null);
			setLastUpdate(null);
			setMapVersion(null);
			setDescList(null);
		} else {
			setAuthor(CGFXMLUtil.getAttributeByName(infoNode, "author"));
			setCreateDate(CGFXMLUtil.getAttributeByName(infoNode, "createdate"));
			setLastUpdate(CGFXMLUtil.getAttributeByName(infoNode, "lastupdate"));
			setMapVersion(CGFXMLUtil.getAttributeByName(infoNode, "mapversion"));

			List nodeList = CGFXMLUtil.getChildNodeList(infoNode, "desc");
			// A null result from getChildNodeList also leaves descList null; otherwise the text of
			// each desc node is copied into a new list.
			if (nodeList != null) {
				List list = new ArrayList();
				Iterator ite = nodeList.iterator();
				while (ite.hasNext()) {
					Node descNode = (Node)ite.next();
					list.add(descNode.getTextContent());
				}
				setDescList(list);
			} else {
				setDescList(null);
			}
		}
	}

	/**
	 * @return Returns the main.
	 */
	public TRJMain getMain() {
		return main;
	}
	/**
	 * @param main The main to set.
	 */
	public void setMain(TRJMain main) {
		this.main = main;
	}
	/**
	 * @return Returns the path.
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path The path to set.
	 */
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * @return Returns the title.
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title The title to set.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return Returns the region.
	 */
	public String getRegion() {
		return region;
	}
	/**
	 * @param region The region to set.
	 */
	public void setRegion(String region) {
		this.region = region;
	}
	/**
	 * @return Returns the players.
	 */
	public String getPlayers() {
		return players;
	}
	/**
	 * @param players The players to set.
	 */
	public void setPlayers(String players) {
		this.players = players;
	}
	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * テキスト表示
	 *
	 * @return
	 */
	public String getTextString() {
		// Left-aligns title, region and players in columns of 24, 6 and 10 characters;
		// String.format pads shorter values but does not cut longer ones, and a null value prints
		// as "null".
		return String.format("%-24s%-6s%-10s", getTitle(), getRegion(), getPlayers());
	}

	/**
	 * @param no 番号
	 */
	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * @return 番号
	 */
	public String getNo() {
		return no;
	}
	/**
	 * (非 Javadoc)
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Orders maps by comparing the no strings lexicographically, so "10" sorts before "9"; a
		// null no on either side throws NullPointerException, and a non-TRJMapInfo argument throws
		// ClassCastException.
		return getNo().compareTo(((TRJMapInfo)o).getNo());
	}
	/**
	 * @param maxPlayer 最大人数
	 */
	public void setMaxPlayer(String maxPlayer) {
		this.maxPlayer = maxPlayer;
	}
	/**
	 * @return 最大人数
	 */
	public String getMaxPlayer() {
		return maxPlayer;
	}

	/**
	 * 対応バージョンチェック。アプリ側のバージョンより、MAPバージョンが同じか小さいか
	 *
	 * @return
	 */
	public boolean checkVersion() {
		// Both versions are cut with CGFUtil.substring from 0 to 4 and parsed as doubles, and the
		// map is accepted when the application value is greater or equal. For example, map "1.05"
		// and application "1.10" give 1.10 >= 1.05 and true. A cut that is not a number makes
		// Double.parseDouble throw NumberFormatException.
		double mapVersion = Double.parseDouble(CGFUtil.substring(getVersion(), 0, 4));
		// The application version comes from the "version" entry of the setting value map held by
		// main, so main must be set and that entry present.
		double appVersion = Double.parseDouble(CGFUtil.substring((String)getMain().getSetting().getValueMap().get("version"), 0, 4));

		if (appVersion >= mapVersion) {
			return true;
		}
		return false;
	}

	/**
	 * @param author 作者名を設定
	 */
	public void setAuthor(String author) {
		this.author = author;
	}
	/**
	 * @return 作者名
	 */
	public String getAuthor() {
		return author;
	}
	/**
	 * @param createDate 作成日を設定。
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	/**
	 * @return 作成日
	 */
	public String getCreateDate() {
		return createDate;
	}
	/**
	 * @param lastUpdate
	 */
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	/**
	 * @return
	 */
	public String getLastUpdate() {
		return lastUpdate;
	}
	/**
	 * @param mapVersion
	 */
	public void setMapVersion(String mapVersion) {
		this.mapVersion = mapVersion;
	}
	/**
	 * @return
	 */
	public String getMapVersion() {
		return mapVersion;
	}
	/**
	 * @param descList
	 */
	public void setDescList(List descList) {
		this.descList = descList;
	}
	/**
	 * @return
	 */
	public List getDescList() {
		return descList;
	}
	/**
	 * @return ninzu を戻します。
	 */
	public int getNinzu() {
		return ninzu;
	}
	/**
	 * @param ninzu ninzu を設定。
	 */
	public void setNinzu(int ninzu) {
		this.ninzu = ninzu;
	}
	/**
	 * @param upgradePicPath
	 */
	public void setUpgradePicPath(String upgradePicPath) {
		this.upgradePicPath = upgradePicPath;
	}
	/**
	 * @return
	 */
	public String getUpgradePicPath() {
		return upgradePicPath;
	}
}
