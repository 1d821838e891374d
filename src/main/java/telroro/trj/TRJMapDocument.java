/*
 * Converts between a game-data DOM document and the game's domain objects. Readers walk the
 * `gamedata` root's children (map cells, ferries, businesslist, setup, trainlist, personlist,
 * hintlist, prizedatalist) and build cities, ferries, businesses, trains, persons, hints and prize
 * entries. Writers copy the current state from the game data reached through `getMain()` back into
 * the same document, and `saveGameData()` calls them all in one fixed sequence. The path overload
 * then writes a ZIP holding the five-digit change-data entries followed by the savedata entry,
 * which `readDocumentFromZip` and `getChangeData` read back by entry name.
 */
package telroro.trj;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFArea;
import telroro.cgf.CGFCellSide;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFMapDocument;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;
import telroro.trj.net.TRJChangeData;

/**
 * CGFMapDocumentを継承したＴＲＪマップドキュメント。
 * 鉄道ものに特化された各種処理を行う。
 */
public class TRJMapDocument extends CGFMapDocument
{
	/** 圧縮されていないセーブファイルの拡張子 */
	public static final String SAVE_FILE_EXT = "trs";
	/** 圧縮されたセーブファイルの拡張子 */
	public static final String SAVE_ZIP_FILE_EXT = "tsz";
	
	/** 圧縮されていないマップファイルの拡張子 */
	public static final String MAP_FILE_EXT = "map";
	/** 圧縮されたマップファイルの拡張子 */
	public static final String MAP_ZIP_FILE_EXT = "tmz";
	
	/** 画像ファイルの拡張子 */
	public static final String IMAGE_FILE_EXT = "png";
	
	/** 圧縮されたセーブファイルの中にあるゲームデータファイル名 */
	public static final String SAVEDATA_FILE = "savedata." + SAVE_FILE_EXT;



	/**
	 * コンストラクタ。
	 * @param main	ゲームマスタ。
	 * @param doc	マップ作成済みのＤＯＭドキュメント。
	 */
	public TRJMapDocument(TRJMain main, Document doc)
	{
		super(main, doc);
	}
	
	/**
	 * ドキュメントを空にする。
	 */
	@Override
	public void clear()
	{
		super.clear();
	}
	
	/**
	 * ドキュメントを設定する。
	 */
	@Override
	public void setDocument(Document doc)
	{
		super.setDocument(doc);
	}
	
	/**
	 * テレインオブジェクトを生成する。
	 * @param node	テレインのノード。
	 * @return	生成したテレイン。
	 */
	@Override
	public TRJTerrain createTerrainInstance(Node node)
	{
		// Overriding this factory hook makes the superclass's map building produce TRJ terrain
		// objects in place of generic ones.
		TRJTerrain terrain = 
			TRJTerrain.create((TRJMain)getMain(), node);
		return terrain;
	}
	
	/**
	 * 都市マップを取得する。
	 * 名前のある都市のみを都市番号をキーとして登録する。
	 * @return	都市マップ。
	 */
	public Map getCityMap()
	{
		Map cityMap = new HashMap();
		
		// The XPath is absolute, so it matches only when the root element is named gamedata, and
		// it collects the city child of every cell.
		String xpath = "/gamedata/map/celllist/cell/city";
		List list = 
			CGFXMLUtil.readListByXPath(
				this.getDocument(), xpath);
		
		//都市マップ生成
		Iterator ite = list.iterator();
		
		while(ite.hasNext())
		{
			Node node = (Node)ite.next();
			//都市を生成
			TRJCity city = 
				new TRJCity((TRJMain)getMain(), node);
			// Unnamed cities are dropped, and because the map is keyed by city number, a later
			// city with the same number replaces an earlier one.
			if(CGFUtil.isEmpty(city.getName())) continue;
			
			cityMap.put(city.getNo(), city);
		}
		
		return cityMap;
	}
	
	/**
	 * マップ上の大都市マス目のリストを取得する。
	 * 都市番号ごとの位置セットと、nullキーに全位置のセットを持つ。
	 * @return	都市マス目のリスト。
	 */
	public Map getMagerCityLocMap()
	{
		Map magerCityLocMap = new HashMap();
		
		Node celllistNode = 
			CGFXMLUtil.getChildNode(
				CGFXMLUtil.getChildNode(
					getDocument().getDocumentElement(), "map"),
				"celllist");
		List list = 
			CGFXMLUtil.getChildNodeList(celllistNode, "cell");
		
		//都市マップ生成
		Iterator ite = list.iterator();
		
		while(ite.hasNext())
		{
			Node node = (Node)ite.next();
			// Only cells whose magercity attribute is exactly "1" count; a missing attribute or
			// any other value skips the cell.
			if(!"1".equals(CGFXMLUtil.getAttributeByName(node, "magercity"))) continue;
			String locString = CGFXMLUtil.getAttributeByName(node, "id");
			CGFLocation loc = new CGFLocation(locString);
			
			Node cityNode = CGFXMLUtil.getChildNode(node, "city");
			String cityNo = CGFXMLUtil.getAttributeByName(cityNode, "no");
			
			//都市番号で登録
			Set set = (Set)magerCityLocMap.get(cityNo);
			if(set == null){
				set = new HashSet();
				magerCityLocMap.put(cityNo, set);
			}
			set.add(loc);
			
			//nullで登録
			set = (Set)magerCityLocMap.get(null);
			if(set == null){
				set = new HashSet();
				magerCityLocMap.put(null, set);
			}
			set.add(loc);
		}
		
		// With no qualifying cells the map is empty and get(null) returns null rather than an
		// empty set.
		return magerCityLocMap;
	}

	/**
	 * マップ上の都市マス目のリストを取得する。
	 * 都市番号ごとの位置セットと、nullキーに全位置のセットを持つ。
	 * @return	都市マス目のリスト。
	 */
	public Map getCityLocMap()
	{
		Map cityLocMap = new HashMap();
		
		Node parent =
			CGFXMLUtil.getChildNode(
				CGFXMLUtil.getChildNode(
					getDocument().getDocumentElement(), "map"),
				"celllist");
		List list = 
			CGFXMLUtil.getChildNodeList(parent, "cell");
		
		//都市マップ生成
		Iterator ite = list.iterator();
		
		while(ite.hasNext())
		{
			Node node = (Node)ite.next();
			String locString = CGFXMLUtil.getAttributeByName(node, "id");
			CGFLocation loc = new CGFLocation(locString);
			
			Node cityNode = CGFXMLUtil.getChildNode(node, "city");
			// Unlike getMagerCityLocMap, every cell with a city child counts whatever its
			// magercity attribute, and cells without a city child are skipped.
			if(cityNode == null) continue;
			String cityNo = CGFXMLUtil.getAttributeByName(cityNode, "no");
			
			//都市番号で登録
			Set set = (Set)cityLocMap.get(cityNo);
			if(set == null){
				set = new HashSet();
				cityLocMap.put(cityNo, set);
			}
			set.add(loc);
			
			//nullで登録
			set = (Set)cityLocMap.get(null);
			if(set == null){
				set = new HashSet();
				cityLocMap.put(null, set);
			}
			set.add(loc);
		}
		
		return cityLocMap;
	}
	
	/**
	 * フェリーリストを取得する。
	 * @return	フェリーリスト
	 */
	public List getFerryList()
	{
		List result = new ArrayList();
		Node parent =
			CGFXMLUtil.getChildNode(
				CGFXMLUtil.getChildNode(
					getDocument().getDocumentElement(), "map"),
				"ferrylist");
		List list = 
			CGFXMLUtil.getChildNodeList(parent, "ferry");
		
		//フェリー生成
		Iterator ite = list.iterator();
		
		while(ite.hasNext())
		{
			Node node = (Node)ite.next();
			//フェリーを生成
			result.add(
				((TRJFactory)getMain().getFactory()).createFerry(node));
		}
		
		return result;
	}
	
	/**
	 * 業務マップを取得する。
	 * @return マップ上のすべての業務のマップ。
	 */
	public Map getBusinessMap()
	{
		Map result = new HashMap();
		// businesslist sits directly under the root, not under map.
		Node parent = 
			CGFXMLUtil.getChildNode(
				this.getDocument().getDocumentElement(), "businesslist");
		List list = 
			CGFXMLUtil.getChildNodeList(parent, "business");
		
		Iterator ite = list.iterator();
		
		while(ite.hasNext())
		{
			Node node = (Node)ite.next();
			//業務を生成
			TRJBusiness bus = 
				((TRJFactory)getMain().getFactory())
				.createBusiness(node);
			// Businesses are keyed by number, so duplicate numbers keep only the last one read.
			result.put(bus.getNo(), bus);
		}
		
		return result;
	}
	

	/**
	 * イベントカウンタマップを取得する。
	 * @return	イベントカウンタのマップ。
	 */
	public Map getEventCounterMap(){
		Map result = new HashMap();
		Node rootNode = getDocument().getDocumentElement();
		
		Node bizListNode =
			CGFXMLUtil.getChildNode(rootNode, "businesslist");
		
		// Event counters come from event children of the same businesslist element that holds the
		// business entries.
		List list = CGFXMLUtil.getChildNodeList(bizListNode, "event");
		Iterator ite = list.iterator();
		
		while(ite.hasNext())
		{
			Node node = (Node)ite.next();
			//イベントカウンタを生成
			TRJEventCounter bus = 
				((TRJFactory)getMain().getFactory()).createEventCounter(node);
			result.put(bus.getNo(), bus);
		}
		
		return result;
		
	}
	
	
	public List getEnableAreaList()
	{
		List result = new ArrayList();
		
		Node parent =
			CGFXMLUtil.getChildNode(
				CGFXMLUtil.getChildNode(
					getDocument().getDocumentElement(), "map"),
				"enablearealist");
		// A map without an enablearealist element yields an empty list; each enablearea becomes an
		// area anchored at startloc with the given width and height.
		if(parent != null)
		{
			List list =
				CGFXMLUtil.getChildNodeList(
					parent,"enablearea");
			
			Iterator ite = list.iterator();
			
			while(ite.hasNext())
			{
				Node node = (Node)ite.next();
				
				String locString = CGFXMLUtil.getAttributeByName(node, "startloc");
				int width = CGFXMLUtil.getAttributeIntegerByName(node, "width");
				int height = CGFXMLUtil.getAttributeIntegerByName(node, "height");
				CGFLocation loc = new CGFLocation(locString);
				CGFArea area = new CGFArea(loc, new CGFSize(width, height));
				result.add(area);
			}
			return result;
		}
		else
		{
			return result;
		}
		
	}
	
	/**
	 * セーブデータをＺＩＰファイルに保存する。
	 * @param path	保存先ファイルパス。
	 */
	public void saveGameData(String path) throws Exception
	{
		// The document is rebuilt from the current game state first, so the savedata entry written
		// below reflects it.
		saveGameData();
		
		FileOutputStream fout = new FileOutputStream(path);
		ZipOutputStream zout = new ZipOutputStream(fout);
		try{
		
		// Change-data entries go into the ZIP before the savedata entry; both readers locate
		// entries by name, so they do not depend on this order.
		setChangeData(zout);

		ZipEntry entry = new ZipEntry(SAVEDATA_FILE);
		
		zout.putNextEntry(entry);
		
		CGFXMLUtil.saveXML(getDocument(), zout);
		
		zout.closeEntry();
		
		zout.flush();
		}finally{
			// The nested finally still closes the file stream if closing the ZIP stream throws.
			try{
				zout.close();
			}finally{
				fout.close();
			}
		}
	}
	
	/**
	 * セーブデータを一括保存する。
	 * ＸＭＬ文書を同期的に生成する。
	 * @return	ＸＭＬ文書。
	 */
	public synchronized Document saveGameData() throws Exception
	{
		// Each setter overwrites one part of the shared document from game data, and synchronized
		// keeps two saves from interleaving those edits. Setters that remove and re-append a child
		// element leave it at the end of the root in this call order.
		setPlayerList();
		setBusinessList();
		setEventList();
		setTurnPlayerNo();
		setStageNo();
		setRailList();
		setCommandList();
		setMcLevel();
		setGameNumber();
		setStep();
		setMsgid();
		setNetMode();
		setPrizeDataList();
		// This no-arg call resolves to the private overload, which passes the game data's hint
		// map.
		setHintMap();
		setCmpData();
		setNetworkData();
		
		return getDocument();
	}
	
	/**
	 * ネットモードを保存する。
	 */
	public void setNetMode()
	{
		// The value is stored as a decimal string, which getNetMode parses back.
		int netMode = ((TRJMain)getMain()).getGameData().getNetMode();
		this.getDocument().getDocumentElement()
			.setAttribute("netmode", String.valueOf(netMode));
	}
	
	/**
	 * ステップ情報を保存する。
	 */
	public void setStep()
	{
		int step = ((TRJMain)getMain()).getGameData().getStep();
		// During replay the saved attribute is forced to 5 while the game data's own step is left
		// unchanged.
		if(((TRJMain)getMain()).getGameData().isInReplay()){
			//リプレー再生中はステップ5として保存
			step = 5;
		}
		this.getDocument().getDocumentElement()
			.setAttribute("step", String.valueOf(step));
	}
	
	/**
	 * ゲームナンバーを保存する。
	 */
	private void setGameNumber()
	{
		int gameNumber = ((TRJMain)getMain()).getGameData().getGameNumber();
		this.getDocument().getDocumentElement()
			.setAttribute("gamenumber", String.valueOf(gameNumber));
	}
	
	/**
	 * メッセージＩＤを保存する。
	 */
	private void setMsgid()
	{
		int msgid = ((TRJMain)getMain()).getGameData().getMsgid();
		this.getDocument().getDocumentElement()
			.setAttribute("msgid", String.valueOf(msgid));
	}
	
	/**
	 * レベルを保存する。
	 */
	private void setMcLevel(){
		int mcLevel = ((TRJMain)getMain()).getGameData().getVcManager().getMcLevel();
		// The level is written through the victory-condition manager's static helper rather than
		// directly on this document.
		TRJVictoryConditionManager.setMcLevelToDoc(this, mcLevel);
	}
	
	/**
	 * 手番させているプレイヤー番号を設定する。
	 */
	private void setTurnPlayerNo()
	{
		// The turn manager writes its own phase data into this document.
		getMain().getGameData().getTurnManager().setTurnPlayerPhase(this);
	}
	
	/**
	 * 現在のステージ数を設定する。
	 */
	private void setStageNo()
	{
		((TRJMain)getMain()).getGameData().getStageManager().setStageNode(this);
	}
	
	/**
	 * セーブデータからゲームを読み込む。
	 * @param path	アクセスファイルパス。
	 */
	public void loadGameData(String path) throws Exception
	{
		// Reads a plain XML file; compressed saves are opened through readDocumentFromZip instead.
		Document doc = CGFXMLUtil.loadXML(path);
		
		setDocument(doc);
	}
	
	public void setPlayerList()
	{
		List playerList = ((TRJMain)getMain()).getGameData().getPlayerList();
		
		Node gameDataNode = getDocument().getDocumentElement();
		Node oldPlayerListNode = 
			CGFXMLUtil.getChildNode(
				gameDataNode, "playerlist");
		
		// A fresh playerlist element is filled completely before it replaces the old one, so the
		// document never holds a partial list.
		Element playerListNode = 
			getDocument().createElement("playerlist");
		
		//プレイヤーのステータスを設定
		Iterator ite = playerList.iterator();
		
		while(ite.hasNext())
		{
			CGFPlayer player = (CGFPlayer)ite.next();
			
			Node node = player.createNode(getDocument());
			
			playerListNode.appendChild(node);
		}
		
		//プレイヤー数を設定
		playerListNode.setAttribute(
			"count", 
			String.valueOf(((TRJMain)getMain()).getGameData().getNinzu()));
		
		// The old element is removed before the new one is appended, leaving exactly one
		// playerlist at the end of the root.
		gameDataNode.removeChild(oldPlayerListNode);
		gameDataNode.appendChild(playerListNode);
	}
	
	/**
	 * 業務リストを実際のＸＭＬに反映する。
	 */
	public void setBusinessList()
	{
		((TRJMain)getMain()).getGameData().getBusinessManager().createNode(this.getDocument());
	}
	
	/**
	 * イベントリストを設定する。
	 */
	public void setEventList()
	{
		((TRJMain)getMain()).getGameData().getEventManager().createNode(this.getDocument());
	}
	
	public void setRailList()
	{
		Element root = this.getDocument().getDocumentElement();
		// Clearing before appending keeps a single raillist element across repeated saves.
		CGFXMLUtil.clearChild(root, "raillist");
		
		Node node = ((TRJMain)getMain()).getGameData().getRailManager().createNode(this.getDocument());
		root.appendChild(node);
	}
	
	/**
	 * コマンドリストを設定する。
	 */
	public void setCommandList()
	{
		((TRJMain)getMain()).getGameData().getCommandManager().saveCommandNode(this.getDocument());
	}
	
	public void setPrizeDataList()
	{
		Element root = this.getDocument().getDocumentElement();
		// Clearing and re-appending keeps a single prizedatalist element across repeated saves.
		CGFXMLUtil.clearChild(root, "prizedatalist");
		Node prizeElm = this.createPrizeDataListNode(this.getDocument());
		root.appendChild(prizeElm);
	}
	
	public Node createPrizeDataListNode(Document doc)
	{
		Element prizeElm = doc.createElement("prizedatalist");
		TRJGameData gameData = ((TRJMain)getMain()).getGameData();
		
		// rank is kept as an attribute of the list element and read back by getRank.
		prizeElm.setAttribute("rank", String.valueOf(gameData.getRank()));
		
		Iterator ite = gameData.getPrizeList().iterator();
		
		while(ite.hasNext())
		{
			// Each prize entry is an Object[] of {title String, CGFPlayer}; readPrizeDataList
			// rebuilds this same shape.
			Object[] data = (Object[])ite.next();
			CGFPlayer player = (CGFPlayer)data[1];
		
			Element dataElm = doc.createElement("prizedata");
			dataElm.setAttribute("title", (String)data[0]);
			// Players are stored by number and resolved through gameData.getPlayer when read, so
			// players must already be loaded in game data before prize data is read.
			dataElm.setAttribute("playerno", player.getNo());
			prizeElm.appendChild(dataElm);
		}
		
		return prizeElm;
	}
	
	public List getPrizeDataList()
	{
		Element root = this.getDocument().getDocumentElement();
		Node prizeNode = CGFXMLUtil.getChildNode(root, "prizedatalist");
		List resultList = this.readPrizeDataList(prizeNode);
		return resultList;
	}
	
	/**
	 * ＮＯＤＥを元にして表彰データリストを生成する。
	 */
	public List readPrizeDataList(Node prizeNode)
	{
		// A missing prizedatalist element gives an empty list instead of null.
		if(prizeNode == null) return new ArrayList();
		
		TRJGameData gameData = ((TRJMain)getMain()).getGameData();
		List nodeList = CGFXMLUtil.getChildNodeList(prizeNode, "prizedata");
		List resultList = new ArrayList();
		
		Iterator ite = nodeList.iterator();
		
		while(ite.hasNext())
		{
			Node node = (Node)ite.next();
			String title = CGFXMLUtil.getAttributeByName(node, "title");
			String pno = CGFXMLUtil.getAttributeByName(node, "playerno");
			CGFPlayer player = gameData.getPlayer(pno);
			
			Object[] data = new Object[]{title, player};
			resultList.add(data);
		}
		
		return resultList;
	}
	
	public int getRank()
	{
		Element root = this.getDocument().getDocumentElement();
		Node prizeNode = CGFXMLUtil.getChildNode(root, "prizedatalist");
		// -1 marks a document without prize data, keeping it apart from a stored rank such as 0.
		if(prizeNode == null) return -1;
		return CGFXMLUtil.getAttributeIntegerByName(prizeNode, "rank");
	}
	
	/**
	 * Each setup getter falls back to a default when the attribute is absent (0 here), while a
	 * non-numeric value makes Integer.parseInt throw.
	 */
	public int getSetupMoney()
	{
		int result = 0;
		String str = 
			CGFXMLUtil.getAttributeByName(
				CGFXMLUtil.getChildNode(getDocument().getDocumentElement(), "setup"),
				"money");
		
		if(str != null)
		{
			result = Integer.parseInt(str);
		}
		
		return result;
	}
	
	public String getSetupTrainType()
	{
		String result = 
			CGFXMLUtil.getAttributeByName(
				CGFXMLUtil.getChildNode(getDocument().getDocumentElement(), "setup"),
				"train");
		
		// Returns the raw attribute value without conversion or default.
		return result;
	}


	public int getSetupBizMG()
	{
		String str = 
			CGFXMLUtil.getAttributeByName(
				CGFXMLUtil.getChildNode(getDocument().getDocumentElement(), "setup"),
				"bizmg");
		int result = 0;
		if(str != null)
		{
			result = Integer.parseInt(str);
		}
		
		return result;
	}

	public int getSetupBizMN()
	{
		String str = 
			CGFXMLUtil.getAttributeByName(
				CGFXMLUtil.getChildNode(getDocument().getDocumentElement(), "setup"),
				"bizmn");
		int result = 0;
		if(str != null)
		{
			result = Integer.parseInt(str);
		}
		
		return result;
	}
	
	public int getSetupConstPerTurn()
	{
		String str = 
			CGFXMLUtil.getAttributeByName(
				CGFXMLUtil.getChildNode(getDocument().getDocumentElement(), "setup"),
				"constperturn");
		// The default cost per turn is 50 when the setup attribute is absent.
		int result = 50;
		if(str != null)
		{
			result = Integer.parseInt(str);
		}
		
		return result;
	}	
	
	public int getSetupBankrupt()
	{
		String str = 
			CGFXMLUtil.getAttributeByName(
				CGFXMLUtil.getChildNode(getDocument().getDocumentElement(), "setup"),
				"bankrupt");
		// The default bankruptcy threshold is -9999 when the setup attribute is absent.
		int result = -9999;
		if(str != null)
		{
			result = Integer.parseInt(str);
		}
		
		return result;
	}
	
	
	/**
	 * 列車リストを取得する。
	 * 列車種別をキーとしたマップで返す。
	 * @return すべての列車種別リスト。
	 */
	public LinkedHashMap getTrainList()
	{
		LinkedHashMap map = new LinkedHashMap();
		List list = 
			CGFXMLUtil.getChildNodeList(
				CGFXMLUtil.getChildNode(
					getDocument().getDocumentElement(), "trainlist"),
				"train");
		
		Iterator ite = list.iterator();
		
		while(ite.hasNext())
		{
			Node node = (Node)ite.next();
			TRJTrain train = new TRJTrain((TRJMain)getMain(), node);
			// LinkedHashMap keeps the trainlist order; a repeated type replaces the value but
			// keeps the position of its first insertion.
			map.put(train.getType(), train);
		}
		
		return map;
	}

	/**
	 * 境界テレインを生成する。
	 */
	@Override
	public TRJBorderTerrain createBorderTerrainInstance(Node node)
	{
		TRJBorderTerrain borderTerrain =
			new TRJBorderTerrain((TRJMain)getMain(), node);
		
		return borderTerrain;
	}
	
	/**
	 * セルサイド（セルの境界）を生成する。
	 */
	@Override
	protected CGFCellSide createCellSide(Node node)
	{
		return new TRJCellSide((TRJMain)getMain(), node);
	}
	
	/**
	 * 人物リストを取得する。
	 * @return	人物リスト。
	 */
	public List getPersonList()
	{
		List result = new ArrayList();
		
		List list = 
			CGFXMLUtil.getChildNodeList( 
				CGFXMLUtil.getChildNode(
					getDocument().getDocumentElement(), "personlist"),
				"person");
		
		// Returns an empty list if the list helper yields null.
		if(list == null) return result;
		
		Iterator ite = list.iterator();
		
		while(ite.hasNext())
		{
			Node node = (Node)ite.next();
			
			result.add(new TRJPerson((TRJMain)getMain(), node));
		}
		
		return result;
	}
	
	public TRJStageManager getStageManager()
	{
		// A new manager is built over the current document on every call, not cached.
		return new TRJStageManager((TRJMain)getMain(), getDocument());
	}
	
	/**
	 * ドキュメントから最大プレイヤー数を取得する。
	 * @return	最大プレイヤー数。
	 */
	public String getMaxPlayer()
	{
		// Returned as the raw attribute string without parsing.
		return CGFXMLUtil.getAttributeByName(getDocument().getDocumentElement(), "maxplayer");
	}
	
	/**
	 * ドキュメントからゲームナンバーを取得する。
	 * @return ゲームナンバー。
	 */
	public int getGameNumber()
	{
		return CGFXMLUtil.getAttributeIntegerByName(getDocument().getDocumentElement(), "gamenumber");
	}
	
	/**
	 * ドキュメントからステップナンバーを取得する。
	 * @return ステップナンバー。
	 */
	public int getStep()
	{
		// A missing or non-numeric step falls back to 0 instead of throwing.
		String str = CGFXMLUtil.getAttributeByName(getDocument().getDocumentElement(), "step");
		int result = 0;
		if(str != null)
		{
			try{
				result = Integer.parseInt(str);
			}catch(NumberFormatException e){}
		}
		
		return result;
	}
	
	/**
	 * ドキュメントからネットモード情報を取得する。
	 * @return ネットモード情報。
	 */
	public int getNetMode()
	{
		// A missing or non-numeric netmode falls back to 0 instead of throwing.
		String str = CGFXMLUtil.getAttributeByName(getDocument().getDocumentElement(), "netmode");
		int result = 0;
		if(str != null)
		{
			try{
				result = Integer.parseInt(str);
			}catch(NumberFormatException e){}
		}
		
		return result;
	}
	
	/**
	 * ヒントマップを取得する。
	 * @return	ヒントマップ（位置→ポイントのマップ）。
	 */
	public Map getHintMap(){
		Map result = new HashMap();
		
		List list = 
			CGFXMLUtil.getChildNodeList( 
				CGFXMLUtil.getChildNode(
					getDocument().getDocumentElement(), "hintlist"),
				"hint");
		
		Iterator ite = list.iterator();
		
		while(ite.hasNext()){
			Node node = (Node)ite.next();
			String locStr = CGFXMLUtil.getAttributeByName(node, "loc");
			CGFLocation loc = new CGFLocation(locStr);
			int point = CGFXMLUtil.getAttributeIntegerByName(node, "point");
			// Hints are keyed by parsed location, so a repeated loc keeps only the last point.
			result.put(loc, new Integer(point));
		}
		
		return result;
	}

	/**
	 * ヒントマップを設定する。
	 * @param hintMap	ヒントマップ（位置→ポイントのマップ）。
	 */
	public void setHintMap(Map hintMap){
		Element root = getDocument().getDocumentElement();
		// The old hintlist is cleared and an empty one appended first, so an empty map still
		// writes an empty hintlist element.
		CGFXMLUtil.clearChild(root, "hintlist");
		Node hintListNode = getDocument().createElement("hintlist");
		root.appendChild(hintListNode);
		
		Iterator ite = hintMap.keySet().iterator();
		
		// Entries are written in the key order of the supplied map.
		while(ite.hasNext()){
			CGFLocation loc = (CGFLocation)ite.next();
			Integer point = (Integer)hintMap.get(loc);
			
			Element elm = getDocument().createElement("hint");
			elm.setAttribute("loc", loc.toString());
			elm.setAttribute("point", point.toString());
			hintListNode.appendChild(elm);
		}
	}

	/**
	 * ヒントマップを設定する。
	 */
	private void setHintMap(){
		setHintMap(((TRJGameData)getMain().getGameData()).getHintMap());
	}
	
	/**
	 * ＺＩＰファイルから変更データを取得する。
	 * 5桁の番号名のＸＭＬエントリを名前順に読み込む。
	 * @param zipFile	ＺＩＰファイル。
	 * @return			変更データのリスト。
	 */
	public List getChangeData(ZipFile zipFile){
		List result = new ArrayList();
		
		// A null ZIP file gives an empty list, for example when no archive is available.
		if(zipFile == null) return result;
		
		// TreeMap sorts names lexicographically, which matches numeric order because the names are
		// zero-padded to five digits: "00009.xml" comes before "00010.xml".
		Map entryMap = new TreeMap();
		
		Enumeration en = zipFile.entries();
		while(en.hasMoreElements()){
			ZipEntry entry = (ZipEntry)en.nextElement();
			if(entry.getName().matches("[0-9][0-9][0-9][0-9][0-9].xml")){
				entryMap.put(entry.getName(), entry);
			}
		}
		
		Iterator ite = entryMap.keySet().iterator();
		
		while(ite.hasNext()){
			String name = (String)ite.next();
			try{
				ZipEntry entry = (ZipEntry)entryMap.get(name);
				InputStream in = zipFile.getInputStream(entry);
				Document doc;
				try{
					doc = CGFXMLUtil.loadXML(in);
				}finally{
					in.close();
				}
				
				TRJChangeData changeData = new TRJChangeData((TRJMain)getMain(), doc.getDocumentElement());
				result.add(changeData);
			}catch(Exception e){
				e.printStackTrace();
				System.err.println("err xml = " + name);
			}
		}
		
		return result;
	}
	
	/**
	 * ＺＩＰストリームに、変更データをメッセージＩＤ名のエントリとして追加する。
	 * @param out		ＺＩＰストリーム。
	 */
	public void setChangeData(ZipOutputStream out){
		if(out == null) return;
		List list = ((TRJMain)getMain()).getGameData().copyChangeDataList();
		
		Iterator ite = list.iterator();
		
		while(ite.hasNext()){
			TRJChangeData changeData = (TRJChangeData)ite.next();
			// Zero-padding the message id (42 becomes "00042.xml") produces names that
			// getChangeData's pattern selects and sorts in numeric order.
			String fileName = String.format("%05d.xml", changeData.getMsgid());
			ZipEntry zipEntry = new ZipEntry(fileName);
			try{
				out.putNextEntry(zipEntry);
				CGFUtil.saveToStream(changeData.getDocText(), out);
				out.closeEntry();
			}catch(Exception e){
				e.printStackTrace();
				// Any write failure is rethrown unchecked, which aborts the save; the caller's
				// finally blocks still close the streams.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * 更新データリストをクリアする。
	 */
	public void clearChangeData(){
		Element root = getDocument().getDocumentElement();
		// Only the updatedatalist element is removed; change-data entries already written to a ZIP
		// are not affected.
		CGFXMLUtil.clearChild(root, "updatedatalist");
	}
	
	/**
	 * ＺＩＰファイルからドキュメントを読み込む。
	 * @param zipFile ＺＩＰファイル。
	 * @return ＺＩＰファイルからドキュメントを読み込んだもの。
	 */
	public static Document readDocumentFromZip(ZipFile zipFile){
		Enumeration en = zipFile.entries();
		while(en.hasMoreElements()){
			ZipEntry entry = (ZipEntry)en.nextElement();
			
			// Only the savedata entry is read; null is returned when it is absent or when loading
			// it fails.
			if(entry.getName().equals(SAVEDATA_FILE)){
				try{
					InputStream in = zipFile.getInputStream(entry);	
					try{
						return CGFXMLUtil.loadXML(in);	
					}finally{
						in.close();
					}
				}catch(Exception e){
					e.printStackTrace();
					return null;
				}		
			}
		}
		
		return null;
	}
	
	public TRJCampaignData getCmpData()
	{
		Element root = this.getDocument().getDocumentElement();
		String cmpno = root.getAttribute("cmpno");
		int cmpdfc = CGFXMLUtil.getAttributeIntegerByName(root, "cmpdfc");
		
		TRJCampaignData cmpData = null;
		
		// A campaign is loaded only when cmpno holds a value; otherwise the result is null.
		if(!CGFUtil.isEmpty(cmpno))
		{
			cmpData = 
				TRJCampaignData.loadData(((TRJMain)this.getMain()), cmpno, cmpdfc);
		}
		
		return cmpData;
	}
	
	public void setCmpData()
	{
		Element root = this.getDocument().getDocumentElement();
		
		TRJCampaignData cmpData = ((TRJMain)getMain()).getGameData().getCmpData();
		
		// All three campaign attributes are removed when there is no campaign, so values from an
		// earlier campaign do not survive in a reused document.
		if(cmpData == null)
		{
			root.removeAttribute("cmpno");
			root.removeAttribute("cmpdfc");
			root.removeAttribute("cmpgame");
		}
		else
		{
			root.setAttribute("cmpno", cmpData.getNo());
			root.setAttribute("cmpdfc", String.valueOf(cmpData.getDfc()));
			root.setAttribute("cmpgame", String.valueOf(cmpData.getGameIx()));
		}
	}
	
	/**
	 * ネットワークデータを保存する。
	 */
	public void setNetworkData()
	{
		Element root = this.getDocument().getDocumentElement();
		TRJGameData gameData = ((TRJMain)getMain()).getGameData();
		
		// In net modes 1 and 2 the duplicate-join attributes are left untouched, so any existing
		// values stay in the document.
		if(gameData.getNetMode() != 1 && gameData.getNetMode() != 2)
		{
			//ネットモード1・2以外の場合のみ保存
			root.setAttribute("serverduplicate", gameData.canServerDuplicateJoin() ? "1":"0");
			root.setAttribute("clientduplicate", gameData.canClientDuplicateJoin() ? "1":"0");
		}
	}
	
	/**
	 * ネットワークデータを読み込む。
	 */
	public void getNetworkData(TRJGameData gameData)
	{
		Element root = this.getDocument().getDocumentElement();
		// A missing attribute or any value other than "1" reads as false.
		gameData.setServerDuplicateJoin("1".equals(CGFXMLUtil.getAttributeByName(root, "serverduplicate")));
		gameData.setClientDuplicateJoin("1".equals(CGFXMLUtil.getAttributeByName(root, "clientduplicate")));
	}
}
