/*
 * Keeps every rail in one map keyed by its endpoint key, so each pair of cells holds at most one
 * rail, whatever its owner or direction. Rails enter through addRail, constructRail and readNode,
 * and leave through clear, clearOnConstructionRailList and removePlayerRail; createNode writes
 * them back to XML. createConnectionMap turns the rails of one player, or of all players, into an
 * adjacency map from a location to the set of locations linked to it, optionally extended by
 * ferries and the player's train position. getCitySet and getConnectionMGCitySet then walk that
 * map to find the cities it reaches. Cells, ferries and players are all looked up through
 * getMain().getGameData().
 */
package telroro.trj;

import java.util.ArrayList;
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
import telroro.cgf.CGFXMLUtil;
import telroro.trj.cmd.TRJConstRailCommand;
import telroro.trj.mode.TRJConstructionMode;

/**
 * 線路管理クラス.
 */
public class TRJRailManager {

	/** 線路キーと線路のマップ. */
	private Map railMap = new HashMap();

	/** ゲーム参照. */
	private TRJMain main;

	/**
	 * コンストラクタ.
	 * @param main ゲーム参照
	 */
	public TRJRailManager(TRJMain main) {
		setMain(main);
		clear();
	}
	/**
	 * ノードの追加.
	 * @param doc ドキュメント
	 * @return ノード
	 */
	public Node createNode(Document doc) {
		Element node = doc.createElement("raillist");

		// Iterates over a copy of the map's values, so rails are written in the HashMap's
		// iteration order, not the order they were added.
		for (Iterator ite = getAllRailList().iterator(); ite.hasNext();) {
			TRJRail rail = (TRJRail) ite.next();
			Node railNode = rail.createNode(doc);
			node.appendChild(railNode);
		}
		return node;
	}
	/**
	 * 線路の登録.
	 * @param rail 登録線路
	 */
	public void addRail(TRJRail rail) {
		// The key puts the smaller location first, so a segment in either direction maps to one
		// entry; adding a rail on a segment already in use replaces the old rail, whatever its
		// owner.
		getRailMap().put(rail.getRailKey(), rail);
	}
	/**
	 * 線路の作成.
	 * @param fromLoc 始点
	 * @param toLoc 終点
	 * @param pno プレイヤー番号
	 * @param onConstruction　建築中フラグ
	 * @return 線路
	 */
	public TRJRail createRail(CGFLocation fromLoc, CGFLocation toLoc, String pno, boolean onConstruction) {
		// The rail constructor orders the endpoints so that fromLoc is never greater than toLoc;
		// the construction flag is set afterwards because the constructor leaves it false.
		TRJRail rail = new TRJRail(getMain(), fromLoc, toLoc, pno);
		rail.setOnConstruction(onConstruction);
		return rail;
	}
	/**
	 * 線路の取得.
	 * @param fromLoc　始点
	 * @param toLoc 終点
	 * @return 線路
	 */
	public TRJRail getRail(CGFLocation fromLoc, CGFLocation toLoc) {
		// createRailKey orders the two locations itself, so getRail(a, b) and getRail(b, a) return
		// the same rail; null means no rail lies on that segment.
		String key = TRJRail.createRailKey(fromLoc, toLoc);
		return (TRJRail) getRailMap().get(key);

	}
	/**
	 * 建築中の線路のリスト.
	 * @return　線路リスト
	 */
	public List getOnConstructionRailList() {
		List result = new ArrayList();
		for (Iterator ite = getRailMap().values().iterator(); ite.hasNext();) {
			TRJRail rail = (TRJRail) ite.next();
			if (rail.isOnConstruction()) {
				result.add(rail);
			}
		}
		return result;
	}
	/**
	 * プレイヤーの所有線路のリスト.
	 * @param pno　プレイヤーNo
	 * @return　線路リスト
	 */
	public List getPlayersRailList(String pno) {
		List result = new ArrayList();
		for (Iterator ite = getRailMap().values().iterator(); ite.hasNext();) {
			TRJRail rail = (TRJRail) ite.next();
			// pno is the receiver of equals, so a null pno throws, while a rail with a null owner
			// just doesn't match.
			if (pno.equals(rail.getPlayerNo())) {
				result.add(rail);
			}
		}
		return result;
	}
	/**
	 * 全線路のリスト.
	 * @return　線路リスト
	 */
	public List getAllRailList() {
		return new ArrayList(getRailMap().values());
	}
	/**
	 * 建築中の線路リストのクリア.
	 * @return 線路リスト
	 */
	public List clearOnConstructionRailList() {
		// Collects the rails first and removes them afterwards, so the map is never changed while
		// its values are being iterated; the removed rails are returned.
		List result = getOnConstructionRailList();
		for (Iterator ite = result.iterator(); ite.hasNext();) {
			TRJRail rail = (TRJRail) ite.next();
			String key = rail.getRailKey();
			getRailMap().remove(key);
		}
		return result;
	}
	/**
	 * 線路リストマップの取得.
	 * @return 線路リストマップ
	 */
	private Map getRailMap() {
		return railMap;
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
	 * 線路リストクリア.
	 */
	public void clear() {
		getRailMap().clear();
	}
	/**
	 * 線路の存在判定.
	 * @param rail 判定対象線路
	 * @return　存在判定
	 */
	public boolean isExistRail(TRJRail rail) {
		// Matches by segment key only, so a rail of another owner or construction state on the
		// same two cells counts as existing.
		if (railMap.get(rail.getRailKey()) != null) {
			return true;
		}
		return false;
	}
	/**
	 * 線路の接続判定.
	 * @param rail 判定対象線路
	 * @return　接続判定
	 */
	public boolean isConnectRail(TRJRail rail) {
		// Only rails of the same owner count; if this rail is already registered, it matches
		// itself because its endpoints are equal.
		for (Iterator ite = getPlayersRailList(rail.getPlayerNo()).iterator(); ite.hasNext();) {
			TRJRail anotherRail = (TRJRail) ite.next();
			if (rail.isConnect(anotherRail)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 線路の接続判定.
	 * @param pno　プレイヤー番号
	 * @param loc　判定座標
	 * @return　接続判定
	 */
	public boolean isConnectRail(String pno, CGFLocation loc) {
		for (Iterator ite = getPlayersRailList(pno).iterator(); ite.hasNext();) {
			TRJRail anotherRail = (TRJRail) ite.next();
			if (anotherRail.isConnect(loc)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * プレイヤーの連結した大規模都市の状態のセットの取得.
	 * @param pno プレイヤー番号
	 * @param ferryPenalty フェリーのペナルティ扱い
	 * @return セット
	 */
	public Set getConnectionMGCitySet(String pno, boolean ferryPenalty) {
		// connect Map作成(大規模都市を含む）
		Map connectMap = createConnectionMap(pno, ferryPenalty);
		Set mgCitySet = getConnectionMGCitySet( connectMap);
		return mgCitySet;
	}
	/**
	 * 連結した大規模都市の状態のセットの取得.
	 * @param connectMap 連結状態のマップ
	 * @return セット
	 */
	public Set getConnectionMGCitySet(Map connectMap) {
		// Each pass removes one connected component from restPointSet, so the loop ends once every
		// key has been visited.
		Set restPointSet = new HashSet(connectMap.keySet());
		int maxCityConnect = 0;
		Set mgCitySet = new HashSet();
		while (restPointSet.size() > 0) {
			Set workMgCitySet = new HashSet();
			CGFLocation loc = (CGFLocation) restPointSet.iterator().next();
			// 連結都市を指定
			removeConnection(restPointSet, connectMap, workMgCitySet, loc);
			// 最大連結都市サイズの比較
			if (maxCityConnect < workMgCitySet.size()) {
				maxCityConnect = workMgCitySet.size();
				mgCitySet = workMgCitySet;
			}
		}
		return mgCitySet;
	}
	/**
	 * 連結した都市のセットの取得.
	 * @param pno プレイヤー番号
	 * @return セット
	 */
	public Set getCitySet(String pno) {
		return getCitySet(pno, null);
	}
	/**
	 * 連結した都市のセットの取得.
	 * @param pno プレイヤー番号
	 * @param connectMap 連結状態のマップ
	 * @return セット
	 */
	public Set getCitySet(String pno, Map connectMap) {
		// A null map is built with ferryPenalty false, so ferry links are included.
		if (connectMap == null) {
			connectMap = createConnectionMap(pno, false);
		}
		Set citySet = new HashSet();
		for (Iterator ite = connectMap.keySet().iterator(); ite.hasNext();) {
			CGFLocation loc = (CGFLocation) ite.next();
			TRJCell cell = (TRJCell) getMain().getGameData().getCell(loc);
			// Cells without a city number are skipped, and a city reached from several cells is
			// counted once because citySet is a set.
			if (cell.getCityNo() != null) {
				citySet.add(cell.getCityNo());
			}
		}
		return citySet;
	}
	/**
	 * 大規模セル連結の探索（途中用）.
	 * @param restPointSet 探索対象のセル座標
	 * @param connectMap 連結マップ
	 * @param mgCitySet 連結している大規模都市セット
	 * @param loc 対象セル座標
	 */
	private void removeConnection(Set restPointSet, Map connectMap, Set mgCitySet, CGFLocation loc) {
		// Depth-first flood fill: loc is removed from restPointSet before its neighbours are
		// visited, so cycles don't recurse again, and every neighbour visited is a key of
		// connectMap, so its connectSet is present.
		Set connectSet = (Set) connectMap.get(loc);
		TRJCell cell = (TRJCell) getMain().getGameData().getCell(loc);
		// Only cells whose terrain city type is "2" add their city number to this component's set.
		if ( cell != null && "2".equals(cell.getTerrain().getCitytype())) {
			mgCitySet.add(cell.getCityNo());
		}
		restPointSet.remove(loc);
		for (Iterator ite = connectSet.iterator(); ite.hasNext();) {
			CGFLocation cLoc = (CGFLocation) ite.next();
			if (restPointSet.contains(cLoc)) {
				removeConnection(restPointSet, connectMap, mgCitySet, cLoc);
			}
		}
	}
	/**
	 * プレイヤーの線路連結マップの作成.
	 * @param pno　プレイヤー番号
	 * @param ferryPenalty フェリーペナルティ扱い
	 * @return　連結マップ
	 */
	public Map createConnectionMap(String pno, boolean ferryPenalty) {
		Map connectMap = new HashMap();
		/*
		 * 線路マップ作成
		 */
		List playersRailList;
		// With a null pno every owner's rails are merged and the train-position step below is
		// skipped.
		if (pno != null) {
			playersRailList = getPlayersRailList(pno);
		} else {
			playersRailList = getAllRailList();
		}
		for (Iterator ite = playersRailList.iterator(); ite.hasNext();) {
			TRJRail rail = (TRJRail) ite.next();
			// addConnect links one direction only, so each rail is added both ways to keep the
			// graph symmetric.
			addConnect(connectMap, rail.getFromLoc(), rail.getToLoc());
			addConnect(connectMap, rail.getToLoc(), rail.getFromLoc());
		}
		// フェリーの連結
		if (!ferryPenalty) {
			// With ferryPenalty true, ferries are left out of the map entirely.
			addFerryConnectToConnectionMap(connectMap);
		}
		// 列車の連結（大規模都市
		if ( pno != null ) {
			addTrainLocConnection( pno, connectMap);
		}
		return connectMap;
	}
	/**
	 * プレイヤーの列車位置の線路へ連結.
	 * @param pno プレイヤー番号
	 * @param connectMap 連結マップ
	 */
	private void addTrainLocConnection(String pno, Map connectMap) {
		TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayer(pno);
		CGFLocation loc = player.getTrainLoc();
		if ( loc == null ) {
			return;
		}
		TRJCell cell = (TRJCell) getMain().getGameData().getCell( loc);
		// A train standing on a cell flagged "1" is linked to every adjacent flagged cell, so
		// those cells count as reached even without rails.
		if ( "1".equals( cell.getMagerCity())) {
			// 列車位置が大規模都市だった場合、自規模都市に隣接した大規模都市に連結する
			List aList = getMain().getGameData().createAjustList( loc);
			Iterator ite = aList.iterator();
			while ( ite.hasNext()) {
				CGFLocation aLoc = ( CGFLocation)ite.next();
				TRJCell aCell = ( TRJCell)getMain().getGameData().getCell( aLoc);
				if ( "1".equals( aCell.getMagerCity()) ) {
					// 連結
					addConnect( connectMap, loc, aLoc);
				}
			}
		}
		// フェリーで連結された都市に現在列車位置から接続
		addConnectedFerry( loc, connectMap, new HashSet());
	}
	/**
	 * 連結したフェリーの接続
	 * @param loc 始点のセル座標
	 * @param connectMap 連結マップ
	 * @param checkedLoc チェックしたセル座標のセット
	 * @return　連結状態
	 */
	public boolean addConnectedFerry(CGFLocation loc, Map connectMap, Set checkedLoc) {
		// Marks loc before following its ferries, so a ring of ferries can't recurse forever.
		checkedLoc.add( loc);
		// フェリーリスト
		List ferryList = getMain().getGameData().getFerryListAtLocation( loc);

		boolean connected = false;
		if ( ferryList != null) {
			for ( Iterator ite = ferryList.iterator(); ite.hasNext();) {
				TRJFerry ferry = ( TRJFerry) ite.next();
				CGFLocation otherLoc;
				// The ferry is listed at loc, so whichever port is not loc is the far end.
				if ( loc.equals( ferry.getPortLoc1())) {
					otherLoc = ferry.getPortLoc2();
				} else {
					otherLoc = ferry.getPortLoc1();
				}
				// チェック済みのセル
				if ( checkedLoc.contains( otherLoc)) {
					continue;
				}
				TRJCell cell = ( TRJCell)getMain().getGameData().getCell( otherLoc);
				// １セル先が大規模都市だった場合、大規模都市は無条件に連結
				if ( "1".equals( cell.getMagerCity())) {
					addConnect( connectMap, loc, otherLoc);
					connected = true;
				} else if ( connectMap.containsKey( otherLoc) ) {
					// 1セル先に線路が完成している
					addConnect( connectMap, loc, otherLoc);
					connected = true;
				} else {
					// 大規模都市以外でまだ未接続の場合、その先のフェリーを再帰的にチェック
					boolean ferryConnected = addConnectedFerry( otherLoc, connectMap, checkedLoc);
					if ( ferryConnected) {
						addConnect( connectMap, loc, otherLoc);
						connected = true;
					}
				}
			}
			return connected;
		}
		// True when at least one ferry from loc was linked.
		return connected;
	}
	/**
	 * AIプレイヤーの線路連結マップの作成.
	 * @param ferryPenalty フェリーペナルティ扱い
	 * @return 連結マップ
	 */
	public Map createAIConnectionMap(boolean ferryPenalty) {
		List playersRailList = getAllRailList();
		Map connectMap = new HashMap();
		for (Iterator ite = playersRailList.iterator(); ite.hasNext();) {
			TRJRail rail = (TRJRail) ite.next();
			String pno = rail.getPlayerNo();
			// AIがらみのつながりのみ抽出
			if (getMain().getGameData().isAI(pno)) {
				addConnect(connectMap, rail.getFromLoc(), rail.getToLoc());
				addConnect(connectMap, rail.getToLoc(), rail.getFromLoc());
			}
		}
		// フェリーの連結
		if (!ferryPenalty) {
			addFerryConnectToConnectionMap(connectMap);
		}
		return connectMap;
	}
	/**
	 * フェリー連結を連結マップに加える.
	 * @param connectMap 連結マップ
	 */
	public void addFerryConnectToConnectionMap(Map connectMap) {
		// A single pass in list order: a ferry is linked only when one of its ports is already a
		// key, and ports become keys as ferries are linked, so an earlier ferry can enable a later
		// one but not the reverse.
		for (Iterator ite = getMain().getGameData().getFerryList().iterator(); ite.hasNext();) {
			TRJFerry ferry = (TRJFerry) ite.next();
			Set set = (Set) connectMap.get(ferry.getPortLoc1());
			if (set != null) {
				addConnect(connectMap, ferry.getPortLoc1(), ferry.getPortLoc2());
				addConnect(connectMap, ferry.getPortLoc2(), ferry.getPortLoc1());
			} else {
				set = (Set) connectMap.get(ferry.getPortLoc2());
				if (set != null) {
					addConnect(connectMap, ferry.getPortLoc1(), ferry.getPortLoc2());
					addConnect(connectMap, ferry.getPortLoc2(), ferry.getPortLoc1());
				}
			}
		}
	}
	/**
	 * 都市の建築開始可能セルのセットを戻します。
	 * @param pno プレイヤー番号
	 * @param ferryPenalty フェリーペナルティ扱い
	 * @return セル座標のセット
	 */
	public Set createConstStartSet(String pno, boolean ferryPenalty) {
		Set result = new HashSet();
		Map connectionMap = createConnectionMap(pno, ferryPenalty);
		// Every location in the player's connection map can start construction.
		result.addAll(connectionMap.keySet());
		// 線路に関係なく始点になることのできる大規模都市も追加する
		result.addAll((Set) getMain().getGameData().getMagerCityLocMap().get( null));
		return result;
	}
	/**
	 * 全体の連結マップの作成.
	 * @param ferryPenalty フェリーペナルティ扱い
	 * @return 連結マップ
	 */
	public Map createAllConnectionMap(boolean ferryPenalty) {
		return createConnectionMap( null, ferryPenalty);
	}
	/**
	 * 連結マップへセル接続を登録.
	 * @param connectMap 連結マップ
	 * @param loc1 登録対象セル座標
	 * @param loc2 登録対象セル座標
	 */
	private void addConnect(Map connectMap, CGFLocation loc1, CGFLocation loc2) {
		Set set = (Set) connectMap.get(loc1);
		// The set for loc1 is created on first use; the early return on an existing link also
		// stops the recursion below.
		if (set == null) {
			set = new HashSet();
			connectMap.put(loc1, set);
		}
		if (set.contains(loc2)) {
			return;
		}
		set.add(loc2);
		// 大規模都市の場合、隣接都市を追加
		TRJCell cell = (TRJCell) getMain().getGameData().getCell(loc2);
		// When loc2 is flagged "1", the recursion spreads through the whole block of adjacent
		// flagged cells; for example, flagged cells X, Y and Z in a row, with X linked, give X→Y,
		// Y→X, Y→Z and Z→Y.
		if (!"1".equals(cell.getMagerCity())) {
			return;
		}
		List list = cell.getAjustCellList();
		for (Iterator ite = list.iterator(); ite.hasNext();) {
			TRJCell aCell = (TRJCell) ite.next();
			if ("1".equals(aCell.getMagerCity())) {
				addConnect(connectMap, cell.getLocation(), aCell.getLocation());
			}
		}
	}
	/**
	 * ノードの読み込み.
	 * @param doc　地図ドキュメント
	 */
	public void readNode(TRJMapDocument doc) {
		// Existing rails are dropped before loading; if the XML holds the same segment twice, the
		// last rail read is kept.
		getRailMap().clear();

		Node node = CGFXMLUtil.getChildNode(doc.getDocument().getDocumentElement(), "raillist");
		List railList = CGFXMLUtil.getChildNodeList(node, "rail");

		for (Iterator ite = railList.iterator(); ite.hasNext();) {
			node = (Node) ite.next();
			TRJRail rail = new TRJRail(getMain(), node);
			addRail(rail);
		}
	}
	/**
	 * サーチされた経路の線路移動のコスト追加.
	 * @param pno プレイヤー番号
	 * @param routeList 経路リスト
	 * @return　移動コスト
	 */
	public int calMoveRailCost(String pno, List routeList) {
		// 他プレイヤーの線路は所有者ごとに ＋ 10　のペナルティ
		Set playerNoSet = new HashSet();
		for (Iterator ite = routeList.iterator(); ite.hasNext();) {
			TRJRoute route = (TRJRoute) ite.next();
			// Skips route segments with no rail, segments on the caller's own rails, and owners
			// already charged.
			TRJRail rail = getRail(route.getFromLoc(), route.getToLoc());
			if (rail == null) {
				continue;
			}
			if (pno.equals(rail.getPlayerNo())) {
				continue;
			}
			if (playerNoSet.contains(rail.getPlayerNo())) {
				continue;
			}
			playerNoSet.add(rail.getPlayerNo());
			// Only the first segment met on each other owner's rails gets the cost 10; for
			// example, segments that are own, P2, P2 and P3 give the set {P2, P3}, cost 10 on the
			// second and fourth, and a return of 20.
			route.setCost(10);
		}
		return playerNoSet.size() * 10;
	}
	/**
	 * コマンドの実行.
	 * @param cmdList　コマンドリスト
	 */
	public void executeCmdList(List cmdList) {
		/*
		 * 建築 実行、paintRectangle作成
		 */
		TRJConstructionMode mode = null;
		// In server mode the mode lookup, sound and painting are skipped; mode stays null there
		// and is only used under the same check.
		if (!getMain().isServerMode()) {
			mode = (TRJConstructionMode) getMain().getGameData().getModeList().get("ConstructionMode");
			if (cmdList.size() > 0) {
				// One sound per batch, played only when there is at least one command.
				getMain().getSoundManager().playEffect(getMain().getSoundSetting().getEffectSound("constrail"));
			}
		}
		for (Iterator ite = cmdList.iterator(); ite.hasNext();) {
			TRJConstRailCommand cmd = (TRJConstRailCommand) ite.next();
			List list = constructRail(cmd.getRail());
			if (!getMain().isServerMode()) {
				// For each command, the changed areas plus the start marker are repainted, then
				// the loop pauses for the mode's wait time so segments appear one at a time; an
				// interrupt is ignored and the loop goes on.
				list.addAll(mode.getCursolLayer().drawStartLoc());
				getMain().getGameData().repaintRectangleList(list);
				try {
					Thread.sleep(mode.getWaitTime());
				} catch (InterruptedException e) {
				}
			}
		}
	}
	/**
	 * 線路の構築.
	 * @param rail　構築線路
	 * @return render領域リスト
	 */
	public List constructRail(TRJRail rail) {
		// The rail is registered in both modes; in server mode null is returned, so callers use
		// the list only when not in server mode.
		addRail(rail);
		// 構築マップの更新
		if (!getMain().isServerMode()) {
			TRJConstructionMode mode = (TRJConstructionMode) getMain().getGameData().getModeList().get("ConstructionMode");
			List list = mode.getConstructionLayer().drawRail(rail);
			list.addAll(mode.getCursolLayer().clearStartLoc());
			return list;
		}
		return null;
	}
	/**
	 * プレイヤー所有線路クリア.
	 * @param no プレイヤー番号
	 */
	public void removePlayerRail(String no) {
		// Iterates over a copy of the values, so entries can be removed from the map inside the
		// loop.
		List list = new ArrayList(getRailMap().values());
		for (Iterator ite = list.iterator(); ite.hasNext();) {
			TRJRail rail = (TRJRail) ite.next();
			if (no.equals(rail.getPlayerNo())) {
				getRailMap().remove(rail.getRailKey());
			}
		}
	}
}
