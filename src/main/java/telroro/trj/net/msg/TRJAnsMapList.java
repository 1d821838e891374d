/*
 * Carries the list of maps a server offers. When formatted it reads the list from the main and
 * writes one mapinfo node per map under a maplist element. When parsed it rebuilds TRJMapInfo
 * objects from those nodes. The request handler sends it to the admin client while no map document
 * is loaded.
 */
package telroro.trj.net.msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.TRJMapInfo;

/**
 * マップリスト取得要求に対する結果として
 * 使用可能なマップの一覧を表す情報のインスタンス。
 */
public class TRJAnsMapList extends CGFNetMsg{
	/**
	 * 種類を表す文字列
	 */
	public static final String MSG_TYPE="AML";
	/**
	 * マップのリスト
	 */
	private List mapList;

	/**
	 * デフォルトのコンストラクタ。
	 */
	public TRJAnsMapList(TRJMain main){
		super.setMain(main);
	}
	/**
	 * コンストラクタ
	 * @param xml 元となるXMLデータ
	 * @param clientName 送信者の名前
	 */
	public TRJAnsMapList(TRJMain main,Document xml,String clientName){
		setMain(main);
		parseDocument(xml);
	}
	/**
	 * ゲームデータを返す。
	 * @return ゲームデータ
	 */
	public TRJMain getMain(){
		return (TRJMain)super.getMain();
	}
	/**
	 * mapinfoノードのリストを作成し、表す情報のXMLデータに追加する。<br>
	 * ゲームデータのreadMapList()メソッドで、マップのリストを取得し、
	 * その要素であるTRJMapInfoのcreateNode()で
	 * mapinfoノードを取得し、mapinfoノードを子として、
	 * maplistノードを作成し、表す情報のXMLデータに追加する。
	 * setMapList()メソッドで、取得したマップのリストの値を設定する。
	 * @param xml XMLデータ
	 */
	public void formatDocumentNonCommon(Document xml){
		try{
			// The list is read fresh on every format, and the maplist element is appended only
			// after the read succeeds. A failing read leaves no maplist and only prints the
			// exception, while a failure inside the loop keeps the mapinfo nodes added so far.
			List list = getMain().readMapList();
			setMapList(list);
			Element elm = xml.createElement("maplist");
			Element root = xml.getDocumentElement();
			root.appendChild(elm);
			Iterator ite = list.iterator();
			while(ite.hasNext()){
				TRJMapInfo mapInfo = (TRJMapInfo) ite.next();
				Node node = mapInfo.createNode(xml);
				elm.appendChild(node);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 種類を返す。
	 * @return 種類を表す固定の文字列
	 */
	public String getMsgType(){
		return MSG_TYPE;
	}
	/**
	 * maplistノードを読み込み、この中にある全てのmapinfoノードを読み込み、
	 * TRJMapInfoのインスタンスとしてリストを作成し、
	 * メンバ変数に設定する。
	 * @param xml XMLデータ
	 */
	public void parseDocumentNonCommon(Document xml){
		Node elm = CGFXMLUtil.getChildNode(xml.getDocumentElement(),"maplist");
		// Without a maplist element the list is never set, so getMapList stays null for an
		// instance built from XML.
		if(elm==null)return;
		List nodeList = CGFXMLUtil.getChildNodeList(elm,"mapinfo");
		setMapList(new ArrayList());
		Iterator ite = nodeList.iterator();
		while(ite.hasNext()){
			Node node = (Node) ite.next();
			// Each mapinfo node becomes one TRJMapInfo bound to this main and added to the fresh
			// list.
			getMapList().add(new TRJMapInfo(getMain(), node));
		}
	}
	/**
	 * マップのリストの値を設定する。
	 * @param mapList マップのリスト
	 */
	public void setMapList(List mapList){
		this.mapList=mapList;
	}
	/**
	 * マップのリストの値を返す。
	 * @return マップのリスト
	 */
	public List getMapList(){
		return mapList;
	}
}
