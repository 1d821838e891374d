/*
 * Keeps the victory conditions from game data, keyed by player count, and a game-length level that
 * scales every asset threshold. The constructor reads each vc element under gamedata/vclist into a
 * TRJVictoryCondition that refers back to this manager, then sets the level. The level indexes
 * parallel tables of display names and rates, and conditions read the rate when they compute.
 * Static helpers read and write the mclevel attribute of the /gamedata element.
 * getVictoryCondition chooses the condition for the number of active players.
 */
package telroro.trj;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;

/*****************************************************
 *エンディング条件マネージャ
 ****************************************************/
public class TRJVictoryConditionManager{
	//ゲームの長さを定数に
	public static final int MC_LEVEL_SHORT   = 0; //短期決戦
	/**
	 * The level values double as indices into MC_LEVEL_NAME_TABLE and MC_LEVEL_RATE_TABLE, so 0 to
	 * 4 are the usable levels and both tables must stay aligned with them.
	 */
	public static final int MC_LEVEL_NORMAL  = 1; //標準
	public static final int MC_LEVEL_LONG    = 2; //熱闘
	public static final int MC_LEVEL_LONGER  = 3; //激闘
	public static final int MC_LEVEL_LONGEST = 4; //死闘

	private TRJMain main;              //メインクラス
	/**
	 * Keys are Integer player counts taken from each condition's ninzu.
	 */
	private Map vcMap = new HashMap(); //エンディング条件マップ
	private int mcLevel = MC_LEVEL_NORMAL; //ゲームの長さ

	//ゲームの長さの名前テーブル
	public static final String[] MC_LEVEL_NAME_TABLE = new String[]{
		"短期決戦（資産条件×0.6）",
		"標準（資産条件×1.0）",
		"熱闘（資産条件×1.5）",
		"激闘（資産条件×2.0）",
		"死闘（資産条件×4.0）"
	};
	//ゲームの長さごとの資産条件の倍率テーブル
	private static final double[] MC_LEVEL_RATE_TABLE = new double[]{0.6,1.0,1.5,2,4};

	/***************************************************
	 *コンストラクタ
	 ***************************************************/
	public TRJVictoryConditionManager(TRJMain main,Node node,int mcLevel){
		// Conditions are built before the level is set; this is harmless because they read the
		// rate only when asked.
		setMain(main);
		readNode(node);
		setMcLevel(mcLevel);
	}
	/***************************************************
	 *設定からゲームの長さを読み出し
	 ***************************************************/
	public static int getMcLevelFromDoc(Document doc){
		// Missing or non-numeric mclevel yields NORMAL; a numeric value is returned without a
		// range check.
		int rtn = MC_LEVEL_NORMAL;
		Element node = (Element)CGFXMLUtil.readNodeByXPath(doc,"/gamedata");
		String str = CGFXMLUtil.getAttributeByName(node,"mclevel");
		if(str != null){
			try{
				rtn = Integer.parseInt(str);
			}catch(NumberFormatException e){}
		}
		return rtn;
	}
	/***************************************************
	 *設定に書き込む
	 ***************************************************/
	public static void setMcLevelToDoc(TRJMapDocument doc,int mcLevel){
		// Only changes the in-memory document; saving it is left to the caller.
		Element node = (Element)CGFXMLUtil.readNodeByXPath(doc.getDocument(),"/gamedata");
		node.setAttribute("mclevel",String.valueOf(mcLevel));
	}
	/***************************************************
	 *Nodeを読み出し
	 ***************************************************/
	private void readNode(Node node){
		// The given node must be the parent of the gamedata element, such as the document itself,
		// since the path walks gamedata, then vclist, then vc.
		List list = CGFXMLUtil.getChildNodeList(CGFXMLUtil.getChildNode(CGFXMLUtil.getChildNode(node,"gamedata"),"vclist"),"vc");
		
		getVcMap().clear();

		Iterator ite = list.iterator();
		while(ite.hasNext()){
			Node vcNode = (Node)ite.next();
			TRJVictoryCondition vc = new TRJVictoryCondition(this,vcNode);
			// A second vc with the same ninzu replaces the first.
			getVcMap().put(new Integer(vc.getNinzu()),vc);
		}
	}
	/***************************************************
	 *プレイヤーの数からエンディング条件を取得
	 ***************************************************/
	public TRJVictoryCondition getVictoryCondition(){
		// With one or no active players left, the two-player condition is used.
		int activeNinzu = getMain().getGameData().getActivePlayerList().size();
		if(activeNinzu <= 1){
			return getVictoryCondition(2);
		}else{
			return getVictoryCondition(activeNinzu);
		}
	}
	/***************************************************
	 *人数からエンディング条件を取得
	 * @param ninzu プレイヤーの人数
	 ***************************************************/
	public TRJVictoryCondition getVictoryCondition(int ninzu){
		// HashMap.get returns null when no condition was read for this count.
		return (TRJVictoryCondition)getVcMap().get(new Integer(ninzu));
	}
	/*****************************************************
	 *メインクラスを取得
	 *****************************************************/
	public TRJMain getMain(){ return main; }
	/*****************************************************
	 *メインクラスの設定
	 *****************************************************/
	public void setMain(TRJMain main){
		this.main = main;
	}
	/*****************************************************
	 *vcMapの取得
	 *****************************************************/
	public Map getVcMap(){ return vcMap; }
	/*****************************************************
	 *勝利条件を達成したかどうかを確認
	 *****************************************************/
	public boolean isAchiveVC(String no){
		TRJVictoryCondition vc = getVictoryCondition();
		return vc.isAcheve(no);
	}
	/*****************************************************
	 *ゲームの長さの設定
	 *****************************************************/
	public void setMcLevel(int mcLevel){
		this.mcLevel = mcLevel;
	}
	/*****************************************************
	 *ゲームの長さの取得
	 *****************************************************/
	public int getMcLevel(){ return mcLevel; }
	/*****************************************************
	 *ゲームの長さの名前を取得
	 *****************************************************/
	public String getMcLevelName(){
		return getMcLevelName(getMcLevel());
	}
	/*****************************************************
	 *ゲームの長さの名前を取得（static）
	 *****************************************************/
	public static String getMacLevelName(int mcLevel){
		// Returns the same table entry as getMcLevelName(int).
		return MC_LEVEL_NAME_TABLE[mcLevel];
	}
	/*****************************************************
	 *ゲームの長さからレートを取得
	 *****************************************************/
	public double getMcLevelRate(){
		// Looks up the current level, e.g. LONG (2) gives 1.5 and SHORT (0) gives 0.6.
		return getMcLevelRate(getMcLevel());
	}
	/*****************************************************
	 *ゲームの長さの名前を取得（static）
	 *****************************************************/
	public static String getMcLevelName(int mcLevel){
		return MC_LEVEL_NAME_TABLE[mcLevel];
	}
	/*****************************************************
	 *ゲームの長さからレートを取得（static）
	 *****************************************************/
	public static double getMcLevelRate(int mcLevel){
		// A level outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return MC_LEVEL_RATE_TABLE[mcLevel];
	}
}
