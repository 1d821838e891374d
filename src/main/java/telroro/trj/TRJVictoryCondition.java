/*
 * Holds the end-of-game condition for one player count, read from a vc element. A player has won
 * when net assets reach the base asset threshold scaled by the manager's game-length rate and
 * every city condition is met. Each city condition lists city numbers and needs a minimum count of
 * them in the player's connection set. The text methods build display lines, and the per-player
 * variants add achieved marks. Players, cities and the kana setting are all reached through
 * vcManager.getMain().getGameData(), so game data must be loaded before any check or text method
 * runs.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;

/*******************************************************
 *列車ゲーム：ゲーム終了条件クラス
 ******************************************************/
public class TRJVictoryCondition{
	private TRJVictoryConditionManager vcManager;  //終了条件マネージャ
	/**
	 * The player count this condition applies to; the manager uses it as the map key.
	 */
	private int ninzu = 0;       //人数
	private int assetsCond = 0;  //資産条件額
	/**
	 * Holds CityCondition objects in XML order; all must hold for the city part to be achieved.
	 */
	private List cityCondList = new ArrayList(); //都市条件のリスト
	/*****************************************************
	 *コンストラクタ
	 *****************************************************/
	public TRJVictoryCondition(TRJVictoryConditionManager vcManager,Node vcNode){
		setVcManager(vcManager);
		readNode(vcNode);
	}
	/*****************************************************
	 *Nodeから条件を読み出し
	 *****************************************************/
	private void readNode(Node vcNode){
		//資産条件の読み出し
		getCityCondList().clear();
		// ninzu and assetscond come from attributes on the vc element itself, citycond elements
		// from its children.
		setNinzu(CGFXMLUtil.getAttributeIntegerByName(vcNode,"ninzu"));
		setAssetsCond(CGFXMLUtil.getAttributeIntegerByName(vcNode,"assetscond"));

		List list = CGFXMLUtil.getChildNodeList(vcNode,"citycond");
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			Node cityCondNode = (Node)ite.next();
			getCityCondList().add(new CityCondition(cityCondNode));
		}
	}
	/*****************************************************
	 *ninzuの取得
	 *****************************************************/
	public int getNinzu(){ return ninzu; }
	/*****************************************************
	 *ninzu setter
	 *****************************************************/
	public void setNinzu(int ninzu){
		this.ninzu = ninzu;
	}
	/*****************************************************
	 *資産条件の設定
	 *****************************************************/
	public void setAssetsCond(int assetsCond){ this.assetsCond = assetsCond; }
	/*****************************************************
	 *資産条件の取得
	 *****************************************************/
	public int getAssetsCond(){
		return assetsCond;
	}
	/*****************************************************
	 *実際の資産条件金額の取得
	 *****************************************************/
	public int calAssetsCond(){
		// Multiplies the base by the current rate and truncates through the int cast, e.g. base
		// 10000 at rate 0.6 gives 6000, and base 333 at 1.5 gives 499.5, cut to 499. The rate is
		// read on each call, so changing the level later changes the result.
		return (int)((getAssetsCond() * getVcManager().getMcLevelRate()));
	}
	/*****************************************************
	 *接続条件の取得
	 *****************************************************/
	public List getCityCondList(){ return cityCondList; }
	/*****************************************************
	 *テキスト情報を取得
	 *****************************************************/
	public List getTextList(){
		List list = new ArrayList();
		list.add("【ゲームの長さ】");
		list.add("    " + getVcManager().getMcLevelName());
		list.add("【資産条件】");
		// Shows the computed threshold, then the base and the rate to one decimal, e.g.
		// "6000(10000×0.6)".
		list.add(String.format("    所有資産（資金-負債)が%d(%d×%01.01f)以上",
			calAssetsCond(),getAssetsCond(),getVcManager().getMcLevelRate()));
		list.add("【接続条件】");
		List condList = getCityCondList();
		Iterator ite = condList.iterator();
		while(ite.hasNext()){
			CityCondition cityCond = (CityCondition)ite.next();
			list.add("    " + cityCond.getText());
		}
		return list;
	}
	/*****************************************************
	 *プレイヤーの達成状況付きのテキスト情報を取得
	 *****************************************************/
	public List getTextList(String pno){
		List list = new ArrayList();
		list.add("【ゲームの長さ】");
		list.add("    " + getVcManager().getMcLevelName());
		// The headings carry achieved or not-achieved marks from the same checks isAcheve uses;
		// the asset line below it is the same as in the plain version.
		if(isAcheveAssetsCondition(pno)){
			list.add("【資産条件】(達成済)");
		}else{
			list.add("【資産条件】(未達成)");
		}
		list.add(String.format("    所有資産（資金-負債)が%d(%d×%01.01f)以上",
			calAssetsCond(),getAssetsCond(),getVcManager().getMcLevelRate()));
		if(isAcheveCityCondition(pno)){
			list.add("【接続条件】(達成済)");
		}else{
			list.add("【接続条件】(未達成)");
		}
		List condList = getCityCondList();
		Iterator ite = condList.iterator();
		while(ite.hasNext()){
			CityCondition cityCond = (CityCondition)ite.next();
			// Uses the per-player text, which marks each city and appends a count of connected
			// cities.
			list.add("    " + cityCond.getText(pno));
		}
		return list;
	}
	/*****************************************************
	 *短いテキスト情報を取得
	 *****************************************************/
	public List getShortTextList(){
		List list = new ArrayList();
		// Yields exactly two entries: the asset sentence, and one sentence joining every city
		// condition.
		list.add("【資産条件】" + String.format(" 所有資産（資金-負債)が%d(%d×%01.01f)以上。",
			calAssetsCond(),getAssetsCond(),getVcManager().getMcLevelRate()));
		List condList = getCityCondList();
		Iterator ite = condList.iterator();
		int i=0;
		StringBuffer strbuf = new StringBuffer(1000);
		strbuf.append("【路線条件】 ");
		while(ite.hasNext()){
			CityCondition cityCond = (CityCondition)ite.next();
			// The "かつ、" separator goes only before the second and later conditions.
			if(i>0){ strbuf.append("かつ、"); }
			strbuf.append(cityCond.getText() + "。");
			i++;
		}
		// Added even when there are no city conditions, in which case only the heading appears.
		list.add(strbuf.toString());
		return list;
	}
	/***************************************************
	 *都市の条件
	 ***************************************************/
	public class CityCondition{
		private List cityList = new ArrayList();  //都市リスト
		private int needs = 0;                    //最小必要数
		/*************************************************
		 *コンストラクタ
		 *************************************************/
		public CityCondition(Node node){
			getCityList().clear();
			List list = CGFXMLUtil.getChildNodeList(node,"city");
			Iterator ite = list.iterator();
			while(ite.hasNext()){
				Node cityNode = (Node)ite.next();
				// City numbers stay strings; they must match keys of the game data city map and
				// entries of a player's connection set.
				String cityNo = CGFXMLUtil.getAttributeByName(cityNode,"no");
				getCityList().add(cityNo);
			}
			// needs comes from the citycond element's own attribute.
			setNeeds(CGFXMLUtil.getAttributeIntegerByName(node,"needs"));
		}
		/************************************************
		 *テキストを取得
		 ************************************************/
		public String getText(){
			StringBuffer buf = new StringBuffer(100);
			List list = getCityList();
			Iterator ite = list.iterator();
			while(ite.hasNext()){
				if(buf.length()>0){ buf.append(","); }
				String cityNo = (String)ite.next();
				// Each number is resolved to a city and shown by kana or by name, depending on the
				// game data's kana setting.
				TRJCity city = (TRJCity)getVcManager().getMain().getGameData().getCityMap().get(cityNo);
				if(getVcManager().getMain().getGameData().isKanaDisp()){
					buf.append(city.getKana());
				}else{
					buf.append(city.getName());
				}
			}
			// If needs equals the list size, the text says all cities; otherwise it names the
			// count, e.g. three cities with needs 2 give "A,B,Cの中から2都市".
			if(getNeeds() == list.size()){
				buf.append("の全都市");
			}else{
				buf.append("の中から");
				buf.append(getNeeds());
				buf.append("都市");
			}
			return buf.toString();
		}
		/*****************************************************
		 *テキスト取得
		 *****************************************************/
		public String getText(String pno){
			TRJPlayer player = (TRJPlayer)getVcManager().getMain().getGameData().getPlayer(pno);
			Set conSet = player.getConnectionCitySet();
			StringBuffer buf = new StringBuffer(100);
			List list = getCityList();
			int count = 0;
			Iterator ite = list.iterator();
			while(ite.hasNext()){
				if(buf.length()>0){ buf.append(","); }
				String cityNo = (String)ite.next();
				TRJCity city = (TRJCity)getVcManager().getMain().getGameData().getCityMap().get(cityNo);
				if(getVcManager().getMain().getGameData().isKanaDisp()){
					buf.append(city.getKana());
				}else{
					buf.append(city.getName());
				}
				// Each city is marked ◎ if it is in the player's connection set, or × otherwise;
				// only ◎ cities are counted.
				if(conSet.contains(cityNo)){
					buf.append("◎"); 
					count ++;
				}else{
					buf.append("×");
				}
			}
			if(getNeeds() == list.size()){
				buf.append("の全都市");
			}else{
				buf.append("の中から");
				buf.append(getNeeds());
				buf.append("都市");
			}
			// The suffix reports connected cities against the list size, not against needs, e.g.
			// two of three connected gives "(2都市達成)" even if needs is 2.
			if(list.size() == count){
				buf.append("(全都市達成)");
			}else{
				buf.append("(" + count + "都市達成)");
			}
			return buf.toString();
		}
		/*************************************************
		 *都市のリストを取得
		 *************************************************/
		public List getCityList(){ return cityList; }
		/*************************************************
		 *必要数
		 *************************************************/
		public void setNeeds(int needs){ this.needs = needs; }
		public int getNeeds(){ return needs; }
		/***************************************************
		 *達成したかどうか？
		 ***************************************************/
		public boolean isAcheve(Set connectionCitySet){
			// Counts listed cities in the set and passes when the count reaches needs. needs 0 or
			// an empty list always passes, and a city number listed twice counts twice.
			int counter = 0;
			Iterator ite = getCityList().iterator();
			while(ite.hasNext()){
				String no = (String)ite.next();
				if(connectionCitySet.contains(no)) counter ++;
			}
			if(counter >= getNeeds()){
				return true;
			}else{
				return false;
			}
		}
	}
	/*****************************************************
	 *指定されたプレイヤーが目標を達成したかどうかを確認
	 *****************************************************/
	public boolean isAcheve(String no){
		// The asset check runs first; the city check only runs if it passes.
		if(!isAcheveAssetsCondition(no)) return false;

		return isAcheveCityCondition(no);
	}
	/*****************************************************
	 *資産条件を達成しているかどうかを確認
	 *****************************************************/
	public boolean isAcheveAssetsCondition(String no){
		TRJPlayer player = (TRJPlayer)getVcManager().getMain().getGameData().getPlayer(no);
		// Net assets are money minus loan, and equality passes, e.g. threshold 6000 with money
		// 8000 and loan 2000 gives 6000, so the condition is met.
		if(calAssetsCond() > player.getMoney() - player.getLoan()){
			return false;
		}
		return true;
	}
	/*****************************************************
	 *都市条件を達成しているかどうかを確認
	 *****************************************************/
	public boolean isAcheveCityCondition(String no){
		TRJPlayer player = (TRJPlayer)getVcManager().getMain().getGameData().getPlayer(no);

		List list = getCityCondList();
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			CityCondition cond = (CityCondition)ite.next();
			// The first unmet condition fails the whole check; an empty condition list passes.
			if(!cond.isAcheve(player.getConnectionCitySet())){ return false; }
		}
		return true;
	}
	/*****************************************************
	 *vcManagerの設定
	 *****************************************************/
	public void setVcManager(TRJVictoryConditionManager vcManager){
		this.vcManager = vcManager;
	}
	/*****************************************************
	 *vcManagerの取得
	 *****************************************************/
	public TRJVictoryConditionManager getVcManager(){ return vcManager; }
}
