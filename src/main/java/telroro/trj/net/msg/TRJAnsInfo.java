/*
 * Carries a snapshot of the server's game for a status request. The main-only constructor reads it
 * from the live main, formatDocumentNonCommon writes each value as an attribute of one info
 * element, and parseDocumentNonCommon reads the same attributes back into the fields. The
 * attribute names in those two methods must stay identical, since the reader looks each one up by
 * name. Step and admin user are held by the base class; the other values live in fields here.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.CGFNetServer;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

/**
 * サーバ上にあるゲームデータの情報を取得する要求に対する結果として返す
 * サーバ上にあるゲームデータの情報を表す情報のインスタンス。
 */
public class TRJAnsInfo extends CGFNetMsg{
	/**
	 * 種類を表す文字列
	 */
	public static final String MSG_TYPE="AIF";
	/**
	 * マップのタイトル
	 */
	private String mapTitle="";
	/**
	 * マップの定員数
	 */
	private int ninzu=0;
	/**
	 * 参加している人間の数
	 */
	private int humans=0;
	/**
	 * 観戦者の数
	 */
	private int viewers=0;
	/**
	 * ホストのアドレス
	 */
	private String address="";
	/**
	 * ホストのポート
	 */
	private int port=CGFNetServer.DEFAULT_PORT;
	/**
	 * 人間のデフォルト防御力
	 */
	private int humanDfc = 1;
	/**
	 * AIのデフォルト防御力
	 */
	private int aiDfc = 0;
	/**
	 * 部隊レベル
	 */
	private int mcLevel = 1;
	/**
	 * サーバーバージョン
	 */
	private String serverVersion = "";

	/**
	 * コンストラクタ。<br>
	 * サーバのアドレス、ポートを取得し、ゲームデータの情報を設定する。
	 * アドレスはTRJMain.getNetServer().getInetAddress().getHostAddress()より取得。
	 * ポートはTRJMain.getNetServer().getPort()より取得。
	 * @param main ゲームデータ
	 */
	public TRJAnsInfo(TRJMain main){
		setMain(main);
		// Without a network server the address stays empty, the port stays
		// CGFNetServer.DEFAULT_PORT, viewers stay 0 and no admin user is set. With one, viewers
		// are taken as the server's connection count.
		if(main.getNetServer()!=null){
			setAddress(main.getNetServer().getInetAddress().getHostAddress());
			setPort(main.getNetServer().getPort());
			setAdminUser(main.getAdminUser());
			setViewers(main.getNetServer().getConnectionCount());
		}
		// Uses the same "version" setting that the request handler compares client versions
		// against.
		setServerVersion((String) main.getSetting().getValueMap().get("version"));
		setStep(main.getGameData().getStep());
		// With no map info, the title stays empty, ninzu and humans stay 0, and the defence values
		// keep their defaults of 1 for humans and 0 for AI.
		if(main.getGameData().getMapInfo()!=null){
			setMapTitle(main.getGameData().getMapInfo().getTitle());
			setHumanDfc(main.getGameData().getDefaultHumanDfc());
			setAiDfc(main.getGameData().getDefaultAiDfc());
			setNinzu(main.getGameData().getNinzu());
			setHumans(main.getGameData().getHumanCount());
		}
		// Without a VC manager the level keeps its default of 1.
		if(main.getGameData().getVcManager()!=null){
			setMcLevel(main.getGameData().getVcManager().getMcLevel());
		}
	}
	/**
	 * コンストラクタ。
	 * @param main ゲームデータ
	 * @param xml XMLのデータ
	 */
	public TRJAnsInfo(TRJMain main,Document xml){
		// Builds the receiving-side copy, whose values come from the parsed info element and not
		// from this main's live state.
		setMain(main);
		parseDocument(xml);
	}
	/**
	 * このインスタンスの内容を表すXMLデータの取得処理。<br>
	 * 情報を表すinfoノードを追加し、
	 * メンバ変数の値を属性値として設定する。
	 * @param xml XMLデータ
	 */
	public void formatDocumentNonCommon(Document xml){
		// Numbers are written as decimal strings with String.valueOf, matching the integer reads
		// in parseDocumentNonCommon.
		Element root = xml.getDocumentElement();
		Element elm = xml.createElement("info");
		elm.setAttribute("address",getAddress());
		elm.setAttribute("port",String.valueOf(getPort()));
		elm.setAttribute("serverversion",getServerVersion());
		elm.setAttribute("step",String.valueOf(getStep()));
		elm.setAttribute("adminuser",getAdminUser());
		elm.setAttribute("maptitle",getMapTitle());
		elm.setAttribute("mclevel",String.valueOf(getMcLevel()));
		elm.setAttribute("humandfc",String.valueOf(getHumanDfc()));
		elm.setAttribute("aidfc",String.valueOf(getAiDfc()));
		elm.setAttribute("ninzu",String.valueOf(getNinzu()));
		elm.setAttribute("viewers",String.valueOf(getViewers()));
		elm.setAttribute("humans",String.valueOf(getHumans()));
		root.appendChild(elm);
	}
	/**
	 * 種類を返す。
	 * @return 種類を表す固定の文字列
	 */
	public String getMsgType(){
		return MSG_TYPE;
	}
	/**
	 * infoノードのを読み込み、
	 * 属性値を読み、メンバ変数に値を設定する。
	 * @param xml XMLデータ
	 */
	public void parseDocumentNonCommon(Document xml){
		// The info element is looked up as a direct child of the root, which is where
		// formatDocumentNonCommon appends it.
		Element root = xml.getDocumentElement();
		Node node = CGFXMLUtil.getChildNode(root,"info");
		setAddress(CGFXMLUtil.getAttributeByName(node,"address"));
		setPort(CGFXMLUtil.getAttributeIntegerByName(node,"port"));
		setServerVersion(CGFXMLUtil.getAttributeByName(node,"serverversion"));
		setStep(CGFXMLUtil.getAttributeIntegerByName(node,"step"));
		setAdminUser(CGFXMLUtil.getAttributeByName(node,"adminuser"));
		setMapTitle(CGFXMLUtil.getAttributeByName(node,"maptitle"));
		setMcLevel(CGFXMLUtil.getAttributeIntegerByName(node,"mclevel"));
		setHumanDfc(CGFXMLUtil.getAttributeIntegerByName(node,"humandfc"));
		setAiDfc(CGFXMLUtil.getAttributeIntegerByName(node,"aidfc"));
		setNinzu(CGFXMLUtil.getAttributeIntegerByName(node,"ninzu"));
		setViewers(CGFXMLUtil.getAttributeIntegerByName(node,"viewers"));
		setHumans(CGFXMLUtil.getAttributeIntegerByName(node,"humans"));
	}
	/**
	 * マップのタイトルの値を設定する。
	 * @param mapTitle マップのタイトル
	 */
	public void setMapTitle(String mapTitle){
		this.mapTitle=mapTitle;
	}
	/**
	 * マップのタイトルの値を返す。
	 * @return マップのタイトル
	 */
	public String getMapTitle(){
		return mapTitle;
	}
	/**
	 * マップの定員数の値を設定する。
	 * @param ninzu マップの定員数
	 */
	public void setNinzu(int ninzu){
		this.ninzu=ninzu;
	}
	/**
	 * マップの定員数の値を返す。
	 * @return マップの定員数
	 */
	public int getNinzu(){
		return ninzu;
	}
	/**
	 * 参加者数の値を設定する。
	 * @param humans 参加者数
	 */
	public void setHumans(int humans){
		this.humans=humans;
	}

	/**
	 * 参加者数の値を返す。
	 * @return 参加者数
	 */
	public int getHumans(){
		return humans;
	}
	/**
	 * 観戦者数の値を設定する。
	 * @param viewers 観戦者数
	 */
	public void setViewers(int viewers){
		this.viewers=viewers;
	}
	/**
	 * 観戦者数の値を返す。
	 * @return 観戦者数
	 */
	public int getViewers(){
		return viewers;
	}
	/**
	 * ホストのアドレスの値を設定する。
	 * @param address ホストのアドレス
	 */
	public void setAddress(String address){
		this.address=address;
	}
	/**
	 * ホストのアドレスの値を返す。
	 * @return ホストのアドレス
	 */
	public String getAddress(){
		return address;
	}
	/**
	 * ポートの値を設定する。
	 * @param port ポートの値
	 */
	public void setPort(int port){
		this.port=port;
	}
	/**
	 * ポートの値を返す。
	 * @return ポートの値
	 */
	public int getPort(){
		return port;
	}
	/**
	 * 人間のデフォルト防御力を設定する。
	 * @param humanDfc デフォルト防御力
	 */
	public void setHumanDfc(int humanDfc){
		this.humanDfc=humanDfc;
	}
	/**
	 * 人間のデフォルト防御力を返す。
	 * @return デフォルト防御力
	 */
	public int getHumanDfc(){
		return humanDfc;
	}
	/**
	 * AIのデフォルト防御力を設定する。
	 * @param aiDfc デフォルト防御力
	 */
	public void setAiDfc(int aiDfc){
		this.aiDfc=aiDfc;
	}
	/**
	 * AIのデフォルト防御力を返す。
	 * @return デフォルト防御力
	 */
	public int getAiDfc(){
		return aiDfc;
	}
	/**
	 * 部隊レベルを設定する。
	 * @param mcLevel 部隊レベル
	 */
	public void setMcLevel(int mcLevel){
		this.mcLevel=mcLevel;
	}
	/**
	 * 部隊レベルを返す。
	 * @return 部隊レベル
	 */
	public int getMcLevel(){
		return mcLevel;
	}
	/**
	 * サーバーバージョンを設定する。
	 * @param version サーバーバージョン
	 */
	public void setServerVersion(String version){
		this.serverVersion=version;
	}
	/**
	 * サーバーバージョンを返す。
	 * @return サーバーバージョン
	 */
	public String getServerVersion(){
		return serverVersion;
	}
}
