/*
 * Keeps the game's business counters and event counters in maps keyed by counter number, which act
 * as stacks. There are two off-board draw stacks split by type "MG" or "MN", an on-board map, a
 * used stack, and placeMap, which groups on-board businesses by the CGFLocation of their origin
 * city. init or clearOnMap refill the draw stacks from allMap and allEventMap, and startup then
 * draws the configured counts through placeOnePeaceBiz, which sends businesses to placeOnMap and
 * events to the event manager. setupNode and readNode save and restore each stack as an XML list
 * of "no" attributes, after which createPlaceMap rebuilds the location index, so allMap and
 * allEventMap must be filled before loading.
 */
package telroro.trj;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;

/**
 * 仕事タイルの管理
 */
public class TRJBusinessManager {

	/**
	 * Gives access to the shared game data: the city map, the players, the event and stage
	 * managers, the map document, and the change and message logs.
	 */
	private TRJMain main;

	/** 全仕事カードのマップ */
	private Map allMap = new HashMap();
	/** 未配置のMG仕事カウンターを格納するスタック */
	private Map offBoardMGStack = new HashMap();
	/** 未配置のMN仕事カウンターを格納するスタック */
	private Map offBoardMNStack = new HashMap();
	/** 配置済みの仕事カウンターを格納するリスト */
	private Map onBoard = new HashMap();
	/** 使用済スタック */
	private Map usedStack = new HashMap();

	/** 配置エリアの配置情報を持つマップ */
	private Map placeMap = new HashMap();

	/** ルートで使用する背景色 */
	private Map colorMap = new HashMap();

	/** 仕事最大数 */
	private Map bizMaxMap = new HashMap();

	/** イベントカード格納スタック */
	private Map allEventMap = new HashMap();

	/** 作業中のイベントマップ */
	private Map workingEventMap = new HashMap();

	/**
	 * コンストラクタ
	 * 
	 * @param main
	 */
	public TRJBusinessManager(TRJMain main) {
		// Only main is stored, and allMap and allEventMap start empty, so init and startup place
		// nothing until those master maps are filled through their getters or setters.
		setMain(main);
	}

	/**
	 * 仕事カード等を全てクリア
	 */
	public void clear() {
		// Clears the master maps allMap and allEventMap along with every stack, but leaves
		// colorMap and bizMaxMap as they are.
		getAllMap().clear();
		getOffBoardMGStack().clear();
		getOffBoardMNStack().clear();
		getOnBoard().clear();
		getUsedStack().clear();
		getPlaceMap().clear();
		getAllEventMap().clear();
		getWorkingEventMap().clear();
	}

	/**
	 * 配置情報をクリアし、全てのカードをスタックに戻す
	 */
	public void clearOnMap() {
		// Unlike init, this also empties workingEventMap. The master maps are kept so the loops
		// below can refill the draw stacks from them.
		getOffBoardMGStack().clear();
		getOffBoardMNStack().clear();
		getOnBoard().clear();
		getUsedStack().clear();
		getPlaceMap().clear();
		getWorkingEventMap().clear();

		Iterator ite = getAllMap().values().iterator();
		while (ite.hasNext()) {
			// すべてのビジネスカードをループして、それぞれのスタックに入れる
			TRJBusiness bus = (TRJBusiness) ite.next();
			// タイプが「MG」の場合、MGの包み隠しスタック
			if ("MG".equals(bus.getType())) {
				// Keys are counter numbers, so two cards with the same number keep only the later
				// one, and a business whose type is neither "MG" nor "MN" goes into no stack at
				// all.
				getOffBoardMGStack().put(bus.getNo(), bus);
			} else if ("MN".equals(bus.getType())) {
				// タイプが「MN」の場合
				getOffBoardMNStack().put(bus.getNo(), bus);
			}
		}

		// Every event counter goes into the MG draw stack, so drawing "MG" can turn up an event,
		// while drawing "MN" never can.
		Iterator ite1 = getAllEventMap().values().iterator();
		while (ite1.hasNext()) {
			// すべてのイベントカードをループ
			TRJEventCounter evc = (TRJEventCounter) ite1.next();
			// 包み隠しスタックへ、
			getOffBoardMGStack().put(evc.getNo(), evc);
		}
	}

	/**
	 * 全てのカードをスタックに入れる
	 */
	public void init() {
		// Same refill as clearOnMap except that workingEventMap is left untouched, so events
		// already running survive a re-initialisation.
		getOffBoardMGStack().clear();
		getOffBoardMNStack().clear();
		getOnBoard().clear();
		getUsedStack().clear();
		getPlaceMap().clear();

		Iterator ite = getAllMap().values().iterator();
		while (ite.hasNext()) {
			// すべてのビジネスカードをループして、それぞれのスタックに入れる
			TRJBusiness bus = (TRJBusiness) ite.next();
			// タイプが「MG」の場合、MGの包み隠しスタック
			if ("MG".equals(bus.getType())) {
				getOffBoardMGStack().put(bus.getNo(), bus);
			} else if ("MN".equals(bus.getType())) {
				// タイプが「MN」の場合
				getOffBoardMNStack().put(bus.getNo(), bus);
			}
		}

		Iterator ite1 = getAllEventMap().values().iterator();
		while (ite1.hasNext()) {
			// すべてのイベントカードをループ
			TRJEventCounter evc = (TRJEventCounter) ite1.next();
			// 包み隠しスタックへ、
			getOffBoardMGStack().put(evc.getNo(), evc);
		}
	}

	/**
	 * 初期配置
	 */
	public void startup() {

		// 初期化
		init();

		// MGをn枚おく
		TRJMapDocument mapDocument = getMain().getGameData().getMapDocument();

		// Both counts come from the map document. A count of zero or less skips its loop entirely.
		int mgMax = mapDocument.getSetupBizMG();
		int mnMax = mapDocument.getSetupBizMN();

		// MGをnO枚おく。
		for (int i = 0; i < mgMax; i++) {
			// Events are disabled during setup, so only businesses are placed. Once a stack has no
			// business left, each further call returns null and fewer cards than configured end up
			// on the board.
			placeOnePeaceBiz("MG", true);
		}

		// MNをnO枚おく
		for (int i = 0; i < mnMax; i++) {
			placeOnePeaceBiz("MN", true);
		}

		// 毎ターン発生する建設費（初期値）
		getMain().getGameData().setMaxConstCost(mapDocument.getSetupConstPerTurn());
		// 破産する残金
		getMain().getGameData().setBankrupt(mapDocument.getSetupBankrupt());
	}

	/**
	 * 一枚カードを展開する
	 * 
	 * @param type
	 *            展開するカードのタイプ(MG or MN)
	 * @param isEventNG
	 *            イベント発生無効
	 * @return 展開したカード
	 */
	public TRJCounter placeOnePeaceBiz(String type, boolean isEventNG) {
		// Any type other than "MG", including null, draws from the MN stack.
		Map stack = null;
		if ("MG".equals(type)) {
			stack = getOffBoardMGStack();
		} else {
			stack = getOffBoardMNStack();
		}

		// The loop ends in one of three ways: a business is placed, an event is started, or there
		// is nothing usable left to draw.
		boolean placeOk = false;
		TRJCounter c = null;
		// placeOKするまで繰り返す
		while (!placeOk) {
			// ランダムでmapから1つpullで取り出す
			c = (TRJCounter) CGFUtil.pullRandomFromMap(stack);
			// cが空、breakしループを抜ける
			if (c == null) {
				// An empty stack returns null without logging anything.
				break;
			}

			// cがTRJBusinessのインスタンスか
			if (c instanceof TRJBusiness) {
				// マップに配置：マップの用意の出現場所に、cのカラーのマップを作成して、cのカードを追加する
				placeOnMap((TRJBusiness) c);
				// 配置成功
				placeOk = true;

				// The newly placed card is reported to the change data as a one-element list.
				List list = new ArrayList();
				// リストにカードを入れる
				list.add(c);
				// 更新情報について、業務マップがセットされた情報を、アペンドする
				getMain().getGameData().addChangeDataBiz(list);
			}
			// When events are disabled, the drawn event card goes back into the same stack under
			// its own number and the loop draws again; with only event cards left it returns null,
			// as for an empty stack. An enabled event counts as placed, and the method returns the
			// event card instead of a business.
			if (c instanceof TRJEventCounter) {
				// 拾ったカードがイベントカードでイベントを発生させるかどうかがNGの場合
				if (isEventNG) {
					// これはもう一度ランダムにカードを取る。、元地に戻して。
					stack.put(c.getNo(), c);
					// 残りがイベントカードだけなら、取れる仕事は無い
					if (!stack.values().stream().anyMatch(TRJBusiness.class::isInstance)) {
						// For example, with one event and no business left, the event is put back,
						// this check finds no business, and null is returned. Without the check,
						// the loop would redraw the same event forever.
						c = null;
						break;
					}
				} else {
					// イベント開始、作業中のイベントマップに、イベント状態を保存する
					eventStart((TRJEventCounter) c);

					// イベント側で再Placeするのでtrueにしておく。
					placeOk = true;
				}
			}
			// カードが置かれた場合、それに関しての名前をメッセージログに格納する
			if (placeOk) {
				// Only a placed business or a started event is logged, so a null result never
				// reaches the message log.
				getMain().getGameData().addMsgLogBizStack(c);
			}
		}

		// カードを返す
		return c;
	}

	/**
	 * イベント発動開始
	 * 
	 * @param c
	 */
	public void eventStart(TRJEventCounter c) {
		// The event is recorded in workingEventMap before the event manager starts it, so it is
		// already tracked when the event's own handling begins.
		getWorkingEventMap().put(c.getNo(), c);
		getMain().getGameData().getEventManager().startEvent(c);
	}

	/*
	 * プレイマップ　・・・出現場所ごとのマップ
	 */
	public void createPlaceMap() {
		// まず既存のものをクリアーする。
		getPlaceMap().clear();

		// 配置されたビジネスカードをループ
		Iterator ite = getOnBoard().values().iterator();
		// Rebuilds the index from onBoard alone. placeOnMap puts each business back into onBoard
		// under its existing key, which replaces the value without adding entries, and it also
		// resets the ferry flag.
		while (ite.hasNext()) {
			// ひとつのビジネスカード
			TRJBusiness biz = (TRJBusiness) ite.next();
			// プレイマップのUPDATEを行う
			placeOnMap(biz);
		}
	}

	/**
	 * プレイマップに配置するときの処理
	 * 
	 * 
	 * @param bus
	 */
	public void placeOnMap(TRJBusiness bus) {

		// The ferry flag is reset on every placement, including the rebuild done after loading.
		bus.setFerryUsed(false);
		// マップに格納する 、オンボードに対しての、カードの処理
		getOnBoard().put(bus.getNo(), bus);
		// カードの出発地点をもとに、ScLocationを取得
		TRJCity fromCity = (TRJCity) getMain().getGameData().getCityMap().get(bus.getFromNo());
		// The origin city is looked up by the business's fromNo, so that city must be present in
		// the game data's city map.
		CGFLocation fromLoc = fromCity.getLocation();

		// placeMap maps a location to an inner map from counter number to business. The inner map
		// is created the first time a location receives a card.
		Map map = (Map) getPlaceMap().get(fromLoc);
		if (map == null) {
			// placeMapに出現場所ごとのマップがない場合、
			map = new HashMap();
			// 出現場所ごとのマップを、placeMapに格納
			getPlaceMap().put(fromLoc, map);
		}
		// その場所に出現するカードを配置マップに入れる
		map.put(bus.getNo(), bus);
	}

	/**
	 * プレイマップから撤去するときの処理
	 * 
	 * @param bus
	 */
	public void removeOnMap(TRJBusiness bus) {
		// マップから削除する
		getOnBoard().remove(bus.getNo());
		// 出発地点をもとに、ScLocationを取得
		TRJCity fromCity = (TRJCity) getMain().getGameData().getCityMap().get(bus.getFromNo());
		// Removal uses the same origin-city location as placement, so a business is found in the
		// inner map it was put into.
		CGFLocation fromLoc = fromCity.getLocation();
		// 出現場所ごとのマップ
		Map map = (Map) getPlaceMap().get(fromLoc);
		// A location that never had a placement has no inner map. Emptied inner maps are kept
		// rather than removed.
		if (map != null) {
			// そのマップから仕事カードを廃棄
			map.remove(bus.getNo());
		}
	}

	/**
	 * 保存用のノードを作成する
	 * 
	 * parentノードしていすることで、s子供供のノード追加することができる。
	 */
	public Node createNode(Document doc) {
		// The existing /gamedata/businesslist node is found by XPath and its children are
		// rewritten in place, so the document must already contain that path.
		Node node = CGFXMLUtil.readNodeByXPath(doc, "/gamedata/businesslist");
		// The same node that was filled is returned, so callers get the updated subtree of doc.
		setupNode(doc, node);
		return node;
	}

	/**
	 * 仕事カードのノードをセットアップする。
	 * 
	 * @param node
	 */
	public void setupNode(Document doc, Node node) {

		// OffBoardScスタック
		createBuzStackNode(doc, node, getOffBoardMGStack().values(), "mgstacklist", "mgstack");
		// Each of the four lists replaces any previous child with the same tag. Event counters
		// held in the MG stack are written by number like businesses, while workingEventMap is not
		// written at all.
		createBuzStackNode(doc, node, getOffBoardMNStack().values(), "mnstacklist", "mnstack");

		// 使用済スタック
		createBuzStackNode(doc, node, getUsedStack().values(), "usedstacklist", "usedstack");
		// 配置済をつくる
		createBuzStackNode(doc, node, getOnBoard().values(), "onboardlist", "onboard");
	}

	/**
	 * xmlのnodeを読み込んでbuzzの状態

	 * 
	 * @param doc
	 */
	public void readNode(Document doc) {
		// Stacks are read from businesslist, while the limits come from the bizmaxlist child of
		// the document root.
		Node node = CGFXMLUtil.readNodeByXPath(doc, "/gamedata/businesslist");
		// Nodeから構築する
		readNode(node);
		// その他の情報はもう一方からよむ

		List list = CGFXMLUtil.getChildNodeList(CGFXMLUtil.getChildNode(doc.getDocumentElement(), "bizmaxlist"), "bizmax");
		// 最大値の情報
		createBizMaxMap(list);
	}

	/**
	 * 仕事カードノードをよみだして、マップに生成する。
	 * 
	 * @param node
	 */
	public void readNode(Node node) {
		// Each stack is replaced with a freshly built map. Every saved number must exist in allMap
		// or allEventMap for the lookup in createBuzStackMap to resolve it.
		setOffBoardMGStack(createBuzStackMap(node, "mgstacklist", "mgstack"));
		setOffBoardMNStack(createBuzStackMap(node, "mnstacklist", "mnstack"));

		setUsedStack(createBuzStackMap(node, "usedstacklist", "usedstack"));

		// onBoard must be restored before createPlaceMap, because the location index is rebuilt
		// only from onBoard.
		setOnBoard(createBuzStackMap(node, "onboardlist", "onboard"));

		// プレイマップをつくりなおす。配置されたビジネスカードから読み込む
		createPlaceMap();
	}

	/**
	 * 仕事の数
	 * 
	 * @param list
	 */
	private void createBizMaxMap(List list) {
		// Entries are keyed by type, so a later bizmax node with the same type replaces an earlier
		// one.
		getBizMaxMap().clear();
		// ループ
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			// ビジネスの数のノード
			Node bizmaxNode = (Node) ite.next();
			// ビジネスの数
			BizMax bizMax = new BizMax(bizmaxNode);
			// マップに格納
			getBizMaxMap().put(bizMax.getType(), bizMax);
		}
	}

	/**
	 * Xmlからよみだして、マップに設定する
	 * 
	 * @param doc
	 */
	public void readBizTypeListNode(Document doc) {
		// colorMap is replaced by a new map on each call, keyed by the "type" attribute, with the
		// "bgcolor" text parsed by CGFUtil.stringToColor.
		Map map = new HashMap();
		List list = CGFXMLUtil.getChildNodeList(CGFXMLUtil.getChildNode(doc.getDocumentElement(), "biztypelist"),
				"biztype");
		Iterator ite = list.iterator();

		while (ite.hasNext()) {
			Node node = (Node) ite.next();
			String btype = CGFXMLUtil.getAttributeByName(node, "type");
			Color color = CGFUtil.stringToColor(CGFXMLUtil.getAttributeByName(node, "bgcolor"));
			map.put(btype, color);
		}
		setColorMap(map);
	}

	/**
	 * 仕事カードスタックのノードをつくる。
	 * 
	 * @param parent
	 * @param values
	 * @param listTag
	 * @param bizTag
	 */
	private void createBuzStackNode(Document doc, Node parent, Collection values, String listTag, String bizTag) {
		// リストタグのノード
		Element list = (Element) CGFXMLUtil.readNodeByXPath(parent, listTag);
		// リストタグのノードが存在する場合
		if (list != null) {
			// ツリーノード(親)からSCカードマネージャノードをリストを削除する
			parent.removeChild(list);
		}

		// ecfileに、doc.createElementを呼び出す、createElementはメソッドから呼べるタグ。MGSTACKを生成。
		list = doc.createElement(listTag);

		// イテレータをつくり、カオペに対してすべての配置された、販売カードを読み込む
		Iterator ite = values.iterator();
		// One element is created per counter, and it carries only the counter's "no" attribute.
		// The full data is recovered on load from the master maps.
		while (ite.hasNext()) {
			Element elm = doc.createElement(bizTag);
			// 配置されたカウンターに対して、
			TRJCounter buz = (TRJCounter) ite.next();
			// 要素に、凝ったいカウンターの値を設定する
			elm.setAttribute("no", buz.getNo());
			// 最初に作ったMGSTACKのノードに、新しい要素をアペンドする。
			list.appendChild(elm);
		}

		// The rebuilt list is appended after the parent's other children, so saving repeatedly
		// does not pile up duplicate lists.
		parent.appendChild(list);
	}

	/**
	 * 仕事カードスタックのnodeからマップを作成する。
	 * 
	 * @param parent
	 * @param listTag
	 * @param bizTag
	 * @return
	 */
	private Map createBuzStackMap(Node parent, String listTag, String bizTag) {
		// まずマップを作る
		Map map = new HashMap();
		// listTagのないのリスト
		Node node = CGFXMLUtil.getChildNode(parent, listTag);
		// A missing list tag yields an empty map, so that stack is emptied instead of the load
		// failing.
		if (node == null) {
			return map;
		}

		List list = CGFXMLUtil.getChildNodeList(node, bizTag);
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			// ってのビジネスカードのノード
			Node bizNode = (Node) ite.next();
			// ノードから番号を取得
			String no = CGFXMLUtil.getAttributeByName(bizNode, "no");
			// 番号にしたがって取得
			TRJCounter biz = (TRJBusiness) getAllMap().get(no);
			// A number is looked up in allMap first and then in allEventMap, so a number present
			// in both resolves to the allMap entry.
			if (biz == null) {
				biz = (TRJCounter) getAllEventMap().get(no);
			}

			// 番号をキーにしてマップに格納する
			map.put(biz.getNo(), biz);
		}

		// The returned map is keyed by the counter's own number rather than the attribute text.
		return map;
	}

	/**
	 * @return main
	 */
	public TRJMain getMain() {
		return main;
	}

	/**
	 * @param main
	 *            設定する main
	 */
	public void setMain(TRJMain main) {
		this.main = main;
	}

	/**
	 * @return allMap
	 */
	public Map getAllMap() {
		return allMap;
	}

	/**
	 * @param allMap
	 *            設定する allMap
	 */
	public void setAllMap(Map allMap) {
		this.allMap = allMap;
	}

	/**
	 * @return offBoardMGStack
	 */
	public Map getOffBoardMGStack() {
		return offBoardMGStack;
	}

	/**
	 * @param offBoardMGStack
	 *            設定する offBoardMGStack
	 */
	public void setOffBoardMGStack(Map offBoardMGStack) {
		this.offBoardMGStack = offBoardMGStack;
	}

	/**
	 * @return offBoardMNStack
	 */
	public Map getOffBoardMNStack() {
		return offBoardMNStack;
	}

	/**
	 * @param offBoardMNStack
	 *            設定する offBoardMNStack
	 */
	public void setOffBoardMNStack(Map offBoardMNStack) {
		this.offBoardMNStack = offBoardMNStack;
	}

	/**
	 * @return onBoard
	 */
	public Map getOnBoard() {
		return onBoard;
	}

	/**
	 * @param pno
	 * 
	 * @return onBoard
	 */
	public Map getOnBoardWithPlayerNo(String pno) {
		// Returns a new map of on-board businesses whose needspeed is at most the player's train
		// speed. For example, with speed 3, needspeed 3 is kept and needspeed 4 is dropped.
		// Changing the result does not touch onBoard.
		TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayer(pno);
		int speed = player.getTrainSpecSpeed();

		Map result = new HashMap();

		Iterator ite = getOnBoard().values().iterator();
		while (ite.hasNext()) {
			TRJBusiness biz = (TRJBusiness) ite.next();
			// ビジネス
			if (biz.getNeedspeed() <= speed) {
				result.put(biz.getNo(), biz);
			}
		}

		return result;
	}

	/**
	 * @param onBoard
	 *            設定する onBoard
	 */
	public void setOnBoard(Map onBoard) {
		this.onBoard = onBoard;
	}

	/**
	 * @return usedStack
	 */
	public Map getUsedStack() {
		return usedStack;
	}

	/**
	 * @param usedStack
	 *            設定する usedStack
	 */
	public void setUsedStack(Map usedStack) {
		this.usedStack = usedStack;
	}

	/**
	 * @return placeMap
	 */
	public Map getPlaceMap() {
		return placeMap;
	}

	/**
	 * @param placeMap
	 *            設定する placeMap
	 */
	public void setPlaceMap(Map placeMap) {
		this.placeMap = placeMap;
	}

	/**
	 * @return colorMap
	 */
	public Map getColorMap() {
		return colorMap;
	}

	/**
	 * @param colorMap
	 *            設定する colorMap
	 */
	public void setColorMap(Map colorMap) {
		this.colorMap = colorMap;
	}

	/**
	 * 仕事カウンターの数
	 * 
	 *
	 */
	public class BizMax {
		private String type;
		private double defaultMax;
		private double nopRate;
		private double connectionRate;

		/**
		 * コンストラクタ
		 * 
		 * @param node
		 */
		public BizMax(Node node) {
			// Reads the attributes "type", "default", "noprate" and "connectionrate" from the
			// bizmax node.
			setType(CGFXMLUtil.getAttributeByName(node, "type"));
			setDefaultMax(CGFXMLUtil.getAtributeDoubleByName(node, "default"));
			setNopRate(CGFXMLUtil.getAtributeDoubleByName(node, "noprate"));
			setConnectionRate(CGFXMLUtil.getAtributeDoubleByName(node, "connectionrate"));
		}

		public int calcRate(int numberOfPlayer, int connection) {
			// The two parts are truncated separately. For example, default 5, nopRate 1.5 with 3
			// players gives (int)9.5 = 9, and connectionRate 0.5 with 4 connections gives (int)2.0
			// = 2, for 11 in total.
			return (int) (getDefaultMax() + (numberOfPlayer * getNopRate()))
					+ (int) (connection * getConnectionRate());
		}

		/**
		 * @return type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @param type
		 *            設定する type
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * @return d
		 */
		public double getDefaultMax() {
			return defaultMax;
		}

		/**
		 * @param d
		 *            設定する d
		 */
		public void setDefaultMax(double d) {
			this.defaultMax = d;
		}

		/**
		 * @return nopRate
		 */
		public double getNopRate() {
			return nopRate;
		}

		/**
		 * @param nopRate
		 *            設定する nopRate
		 */
		public void setNopRate(double nopRate) {
			this.nopRate = nopRate;
		}

		/**
		 * @return connectionRate
		 */
		public double getConnectionRate() {
			return connectionRate;
		}

		/**
		 * @param connectionRate
		 *            設定する connectionRate
		 */
		public void setConnectionRate(double connectionRate) {
			this.connectionRate = connectionRate;
		}

	}

	/**
	 * @return bizMaxMap
	 */
	public Map getBizMaxMap() {
		return bizMaxMap;
	}

	/**
	 * @param bizMaxMap
	 *            設定する bizMaxMap
	 */
	public void setBizMaxMap(Map bizMaxMap) {
		this.bizMaxMap = bizMaxMap;
	}

	/**
	 * typeでScMaxをとる
	 * 
	 * @param type
	 * @return
	 */
	public BizMax getBizMax(String type) {

		// Returns null for a type that has no bizmax entry.
		BizMax result = (BizMax) getBizMaxMap().get(type);
		return result;
	}

	/**
	 * Biz種別に対してオンボード数返す
	 * 
	 * @param type
	 * @return
	 */
	public int countOnBoard(String type) {
		// Counts on-board businesses whose type equals the argument. The argument must be
		// non-null, since equals is called on it.
		int result = 0;
		Iterator ite = getOnBoard().values().iterator();
		while (ite.hasNext()) {
			TRJBusiness biz = (TRJBusiness) ite.next();
			if (type.equals(biz.getType())) {
				result++;
			}
		}
		return result;
	}

	/**
	 * @param pno
	 * @param cityNo
	 * @return
	 */
	public List getBizListOnCity(String pno, String cityNo) {
		// Starts from the businesses this player's speed allows and keeps those whose origin city
		// number matches cityNo.
		List result = new ArrayList();

		Iterator ite = getOnBoardWithPlayerNo(pno).values().iterator();

		while (ite.hasNext()) {
			TRJBusiness biz = (TRJBusiness) ite.next();

			if (cityNo.equals(biz.getFromNo())) {
				result.add(biz);
			}
		}
		return result;
	}

	/**
	 * @return allEventMap
	 */
	public Map getAllEventMap() {
		return allEventMap;
	}

	/**
	 * @param allEventMap
	 *            設定する allEventMap
	 */
	public void setAllEventMap(Map allEventMap) {
		this.allEventMap = allEventMap;
	}

	/**
	 * @return workingEventMap
	 */
	public Map getWorkingEventMap() {
		return workingEventMap;
	}

	/**
	 * @param season
	 */
	public void placeSeasonCounters(String season) {

		// 現在ロード中のものをリストに格納
		List onBoadList = new ArrayList();
		// Walks players at index 0 to getNinzu() minus one and collects the numbers of businesses
		// they currently carry, so seasonal placement skips those counters.
		for (int i = 0; i < getMain().getGameData().getNinzu(); i++) {
			TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayerList().get(i);

			// ロード中ビジネスカウンターをonBoadListに追加します。
			Iterator ite = player.getLoadBizMap().values().iterator();
			while (ite.hasNext()) {
				TRJBusiness biz = (TRJBusiness) ite.next();
				onBoadList.add(biz.getNo());
			}
		}
		List list = new ArrayList();
		// シーズンセンターを表示するために、カウンターを
		Iterator ite = getAllMap().values().iterator();
		while (ite.hasNext()) {
			// カウンターを処理
			TRJCounter counter = (TRJCounter) ite.next();
			// ビジネスカウンターじゃなければ、次の処理に返す
			if (!(counter instanceof TRJBusiness)) {
				// Event counters share the counter type, so anything that is not a business is
				// skipped.
				continue;
			}

			// ビジネスカウンターにキャストする。
			TRJBusiness biz = (TRJBusiness) counter;
			// ビジネスのシーズンが設定されていない、ロードされていない、そのシーズンの設定、
			if (biz.getSeason() == null) {
				continue;
			}

			if (onBoadList.contains(biz.getNo())) {
				continue;
			}

			// A matching seasonal business is placed on the map directly. It is not taken out of
			// any draw or used stack here.
			if (season.equals(biz.getSeason())) {
				// プレイマップに配置。
				placeOnMap(biz);

				// 当たらしく配置されたセントリストに格納
				list.add(biz);
			}
		}

		// The change data is updated only when at least one counter was placed.
		if (list.size() > 0) {
			getMain().getGameData().addChangeDataBiz(list);
		}
	}

	/**
	 * シーズンカウンター(渡航者)を撤去する。
	 * 
	 * @param season
	 */
	public void removeSeasonCounters(String season) {
		// 当たらしくプレイマップから撤収するリスト
		List list = new ArrayList();
		// Matches are collected first and removed afterwards, because removing from onBoard while
		// iterating its values would break the iterator.
		Iterator ite = getOnBoard().values().iterator();
		while (ite.hasNext()) {
			TRJBusiness biz = (TRJBusiness) ite.next();
			if (season.equals(biz.getSeason())) {
				list.add(biz);
			}
		}
		// 変更に伴い、変更情報に追加する。
		getMain().getGameData().addChangeDataRemoveBiz(list);

		// 変更情報に従ってリストを解析する。
		Iterator ite1 = list.iterator();
		while (ite1.hasNext()) {
			TRJBusiness biz = (TRJBusiness) ite1.next();
			// プレイマップから削除
			removeOnMap(biz);
			// 使用済みスタックにカウンターを移動させる。
			getMain().getGameData().getBusinessManager().getUsedStack().put(biz.getNo(), biz);
		}
	}

	/**
	 * タイプに応じて仕事をもう一度トロング
	 * 
	 * @param type
	 */
	public void reshuffleBiz(String type) {

		// Sorts the used stack into two groups: "MG" and "EV" types and TRJEvent instances go to
		// mgMap, and "MN" goes to mnMap. Only the group matching the requested type is moved.
		Map mgMap = new HashMap();
		Map mnMap = new HashMap();

		// 未表示スタックに
		Iterator ite = getUsedStack().values().iterator();
		while (ite.hasNext()) {
			TRJCounter c = (TRJCounter) ite.next();
			// A counter that is both a TRJEvent and typed "MG" is put twice under the same key, so
			// it appears only once.
			if (c instanceof TRJEvent) {
				mgMap.put(c.getNo(), c);
			}

			if ("MG".equals(c.getType())) {
				mgMap.put(c.getNo(), c);
			} else if ("EV".equals(c.getType())) {
				// イベントは地戸同じ、ＭＧ
				mgMap.put(c.getNo(), c);
			} else if ("MN".equals(c.getType())) {
				mnMap.put(c.getNo(), c);
			}
		}

		// The other group stays in the used stack. Any other type string moves nothing, but still
		// triggers the full change update below.
		if ("MG".equals(type)) {
			getOffBoardMGStack().putAll(mgMap);
			Iterator ite1 = mgMap.keySet().iterator();
			while (ite1.hasNext()) {
				getUsedStack().remove(ite1.next());
			}
		} else if ("MN".equals(type)) {
			getOffBoardMNStack().putAll(mnMap);
			Iterator ite1 = mnMap.keySet().iterator();
			while (ite1.hasNext()) {
				getUsedStack().remove(ite1.next());
			}
		}

		// Reports the whole business set as changed, whichever type was reshuffled.
		getMain().getGameData().addChangeDataAllBiz();
	}

	/**
	 * 清算済みのカレント仕事カードリストを取得する。
	 * 
	 * @return comp Stackのリスト
	 */
	public List getCompBizList() {

		// Completed work is the used stack minus event counters.
		List list = new ArrayList();

		Iterator ite = getUsedStack().values().iterator();
		while (ite.hasNext()) {
			TRJCounter counter = (TRJCounter) ite.next();
			if (counter instanceof TRJEventCounter) {
				// イベントカウンターは除外
			} else {
				list.add(counter);
			}
		}
		return list;
	}

	/**
	 * 残りの仕事カードの全体
	 * 
	 * @return
	 */
	public List getRestBizList() {
		// Gathers non-event counters from both draw stacks, plus seasonal businesses whose season
		// is still to come.
		List list = new ArrayList();

		// シーズンイベントの情報
		Set restSeasonSet = new HashSet();

		Iterator ite = getOffBoardMGStack().values().iterator();
		while (ite.hasNext()) {
			TRJCounter counter = (TRJCounter) ite.next();
			// A seasonal event still waiting in the MG stack marks its season as pending, while
			// the event itself is left out of the list.
			if (counter instanceof TRJEventCounter) {
				TRJEventCounter eCounter = (TRJEventCounter) counter;
				if (eCounter.getSeason() != null) {
					restSeasonSet.add(eCounter.getSeason());
				}
			} else {
				list.add(counter);
			}
		}

		// フェーズの情報から、着荷済みのシーズン情報を取得します
		TRJStage currentStage = getMain().getGameData().getStageManager().getCurrentStage();
		// With no current stage, only seasons from waiting events count as pending.
		if (currentStage != null) {
			Iterator ite1 = getMain().getGameData().getStageManager().getStageMap().values().iterator();

			while (ite1.hasNext()) {
				// ステージ
				TRJStage stage = (TRJStage) ite1.next();
				// A stage counts as later when the current stage's number compares below its own.
				// Every entry in that stage's placeBizList is treated as a pending season.
				if (currentStage.getNo().compareTo(stage.getNo()) < 0) {
					Iterator ite2 = stage.getPlaceBizList().iterator();
					while (ite2.hasNext()) {
						restSeasonSet.add(ite2.next());
					}
				}
			}
		}

		Iterator ite1 = getOffBoardMNStack().values().iterator();
		while (ite1.hasNext()) {
			TRJCounter counter = (TRJCounter) ite1.next();
			if (counter instanceof TRJEventCounter) {
				// イベントの場合
			} else {
				list.add(counter);
			}
		}

		// Adds every seasonal business in allMap whose season is pending, whether or not it sits
		// in a stack.
		Iterator ite2 = getAllMap().values().iterator();
		while (ite2.hasNext()) {
			TRJCounter counter = (TRJCounter) ite2.next();
			if (!(counter instanceof TRJBusiness)) {
				continue;
			}
			TRJBusiness biz = (TRJBusiness) counter;
			if (biz.getSeason() == null) {
				continue;
			}

			if (restSeasonSet.contains(biz.getSeason())) {
				list.add(counter);
			}
		}

		return list;
	}

	/**
	 * @param player
	 * @param city
	 * @return
	 */
	public List getOnCityBizList(CGFPlayer player, TRJCity city) {

		List bizList = null;
		// A null city returns null rather than an empty list, so callers must check for it.
		if (city != null) {
			bizList = getBizListOnCity(player.getNo(), city.getNo());
		}

		return bizList;
	}

}
