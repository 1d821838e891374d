/*
 * Plans train moves over the board as lists of TRJRoute legs and turns them into move commands.
 * The rail manager builds connection maps, keyed by location with a set of neighbour locations as
 * value. This class caches them in pairs by the ferry flag: the player maps per requesting player
 * number, the AI and all-rail maps shared by all players. clear drops every cached map so the next
 * request rebuilds it. planBetween2Point tries createShortestRoute on several maps, falls back to
 * the construction route planner, then prices legs on rivals' rails; planToCity and planToSelfRail
 * choose a destination and then rely on planBetween2Point.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telroro.cgf.CGFLocation;
import telroro.trj.cmd.TRJMoveCommand;

/**
 * 経路を計画するクラス
 *
 */
public class TRJMoveRoutePlanner {

	/** メインロジック */
	private TRJMain main;

	/** この距離以上離れている場合はマゲ都市経由の経路を検討する */
	private static final int DISTANCE_LIMIT = 80;

	/** プレイヤー向け接続情報。(フェリーペナルティあり) */
	private Map connectMap = null;
	/** プレイヤー(AI)　向け接続情報。(フェリーペナルティあり) */
	private Map aiConnectMap = null;
	/** 線路ペナルティを無視した接続情報。(フェリーペナルティあり) */
	private Map allConnectMap = null;
	/** プレイヤー向け接続情報。(フェリーペナルティなし) */
	private Map connectMapWithoutFerry = null;
	/** connectMap を作成したプレイヤー */
	private String connectMapPno = null;
	/** connectMapWithoutFerry を作成したプレイヤー */
	private String connectMapWithoutFerryPno = null;
	/** プレイヤー(AI)　向け接続情報。(フェリーペナルティなし) */
	private Map aiConnectMapWithoutFerry = null;
	/** 線路ペナルティを無視した接続情報。(フェリーペナルティなし) */
	private Map allConnectMapWithoutFerry = null;

	/**
	 * コンストラクタ
	 *
	 */
	public TRJMoveRoutePlanner(TRJMain main) {
		setMain(main);
	}

	/**
	 * データクリア。ステージが新しくなるタイミングなど線路を削除したときに呼ぶ
	 *
	 */
	public void clear() {
		// Only the map caches are reset; connectMapPno and connectMapWithoutFerryPno are kept, and
		// getConnectMap still rebuilds because its map is null.
		connectMap = null;
		aiConnectMap = null;
		allConnectMap = null;
		connectMapWithoutFerry = null;
		aiConnectMapWithoutFerry = null;
		allConnectMapWithoutFerry = null;
	}

	/**
	 * loc1からloc2までの経路をrouteListとして返す。
	 *
	 * @param loc1
	 * @param loc2
	 * @return
	 */
	public List planBetween2Point(String pno, CGFLocation loc1, CGFLocation loc2) {
		// Defaults to no ferry penalty and to allowing other players' rails.
		return planBetween2Point(pno, loc1, loc2, false, true);
	}

	/**
	 * loc1からloc2までの経路をrouteListとして返す。
	 *
	 * @param loc1
	 * @param loc2
	 * @param ferryPenalty フェリーペナルティありか？
	 * @param otherRailUse (他者路線が使えるか？HL時trueとすること)
	 * @return
	 */
	public List planBetween2Point(String pno, CGFLocation loc1, CGFLocation loc2, boolean ferryPenalty, boolean otherRailUse) {
		// connectionMap and allConnectionMap follow the caller's ferryPenalty. When it is false,
		// connectionMapNoFerry and allConnectionMapNoFerry are filled from the caches built with
		// ferryPenalty true. When it is true, both stay null.
		Map connectionMap = getConnectMap(pno, ferryPenalty);
		Map allConnectionMap = getAllConnectMap(ferryPenalty);
		Map connectionMapNoFerry = null;
		Map allConnectionMapNoFerry = null;

		if (!ferryPenalty) {
			connectionMapNoFerry = getConnectMap(pno, true);
			// allConnectionMapNoFerry is used only by the other-rail fallback, so it is fetched
			// only when otherRailUse is true.
			if (otherRailUse)
				allConnectionMapNoFerry = getAllConnectMap(true);
		}

		TRJCell cell1 = (TRJCell)getMain().getGameData().getCell(loc1);
		TRJCell cell2 = (TRJCell)getMain().getGameData().getCell(loc2);

		// A location with no cell makes the whole plan null.
		if (cell1 == null) {
			return null;
		}

		if (cell2 == null) {
			return null;
		}

		// マゲ同士とか、マゲ->路線,路線->マゲな経路はいい
		if (!"1".equals(cell1.getMagerCity()) &&
		    !"1".equals(cell2.getMagerCity())) {

			// When neither end is a mager city ("1") and neither location is a key of the all-rail
			// map, no rail touches either end, so no search is run; a mager city or a railed
			// location at either end lets the search go on.
			if (allConnectionMap.get(loc1) == null &&
			    allConnectionMap.get(loc2) == null)
				// 両方独立路線ならどっちにしろつながらない
				return null;
		}

		List routeList = null;

		// When ferryPenalty is false the attempts run in this order: shortest route on the
		// penalty-true player map; then, if other rails are allowed, the construction planner on
		// the penalty-true all-rail map; then the shortest route on the caller's map. When
		// ferryPenalty is true, only the last step and the final fallback run.
		if (!ferryPenalty) {
			// 鉄道のみルート
			routeList = createShortestRoute(pno, loc1, loc2, connectionMapNoFerry);
			if (otherRailUse && routeList == null) {
				// GLルート
				routeList = getMain().getConstructRoutePlanner().createLowestRoute(pno, loc1, loc2, 0, allConnectionMapNoFerry, connectionMapNoFerry, otherRailUse);
			}
		}

		// 通常ルート
		if (routeList == null)
			routeList = createShortestRoute(pno, loc1, loc2, connectionMap);

		// 他路線含む
		if (otherRailUse && routeList == null) {
			// The final fallback uses the all-rail map for the caller's ferryPenalty;
			// connectionMapNoFerry is null here whenever ferryPenalty is true.
			routeList = getMain().getConstructRoutePlanner().createLowestRoute(pno, loc1, loc2, 0, allConnectionMap, connectionMapNoFerry, otherRailUse);
		}

		if (routeList != null) {
			// Only a found route is priced, and setRouteCost changes the legs' costs in place on
			// the returned list.
			setRouteCost(pno, routeList);
			return routeList;
		}
		return null;
	}

	/**
	 * 他人の所有物を使う場合はコスト設定。所有者ごとに最初の経由地をコスト10とする。
	 *
	 * @param pno
	 * @param routeList
	 */
	private void setRouteCost(String pno, List routeList) {
		// Walks the legs in order and gives cost 10 to the first leg on each other player's rail;
		// legs with no rail or on pno's own rail keep their cost. For example, for pno 1 with legs
		// on rails of players 2, 2, 3, 2, the first and third legs get cost 10.
		Set ownerSet = new HashSet();

		Iterator ite = routeList.iterator();
		while (ite.hasNext()) {
			TRJRoute route = (TRJRoute)ite.next();
			TRJRail rail = getMain().getGameData().getRailManager().getRail(route.getFromLoc(), route.getToLoc());

			if (rail == null) continue;
			if (pno.equals(rail.getPlayerNo())) continue;
			if (ownerSet.contains(rail.getPlayerNo())) continue;

			route.setCost(10);
			ownerSet.add(rail.getPlayerNo());
		}
	}

	/**
	 * 最短のルートリストを作成する。目的地までたどり着けない場合はnullを返す。
	 *
	 * @param loc1 自駅
	 * @param loc2 目的地のマス
	 * @param connectionMap
	 * @return 距離で評価したベストパスが作成されれば返す。失敗した場合はnullを返す。
	 */
	private List createShortestRoute(String pno, CGFLocation loc1, CGFLocation loc2, Map connectionMap) {
		// Delegates to createNearestRoute and accepts its result only when the route ends at loc2;
		// a partial route toward the nearest reachable point becomes null.
		List list = createNearestRoute(pno, loc1, loc2, connectionMap);

		if (list == null) {
			return null;
		}

		CGFLocation lastLoc = TRJRoute.getLastLoc(list);

		if (lastLoc == null) {
			return null;
		}

		if (!lastLoc.equals(loc2)) {
			return null;
		}

		return list;
	}

	/**
	 * 最短ルート作成メソッド。
	 * 目的地にたどり着けない場合は一番近くまで行ったルートを返す
	 *
	 * @param loc1
	 * @param loc2
	 * @param connectionMap ここで渡すmapはGLが許可されているmapを渡すこと
	 * @return
	 */
	public List createNearestRoute(String pno, CGFLocation loc1, CGFLocation loc2, Map connectionMap) {
		// nullチェックはメソッド外で行う
		List nearestRoute = null;
		// nearestDistance starts at 999, so if loc2 is never reached and every settled location is
		// 999 or more away from it, the method returns null.
		int nearestDistance = 999;

		// Routes whose total move cost reaches twice the straight distance plus 50 are dropped,
		// e.g. a distance of 20 gives a limit of 90.
		int maxLength = loc1.distance(loc2) * 2 + 50;

		// c:コスト、割り当て済みルート
		Map costMap = new HashMap();
		// 移動起点
		CGFLocation startLoc = loc1;
		// c1に入れたセット
		Set selectedSet = new HashSet();

		TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayer(pno);

		// A Dijkstra-style search. costMap keeps the best known route to each unsettled location,
		// and selectedSet holds the settled ones. Each pass settles startLoc, relaxes its
		// neighbours, then picks the unsettled entry with the lowest total move cost as the next
		// startLoc; the loop ends when none is left.
		while (startLoc != null) {
			selectedSet.add(startLoc);

			// cからbest移動コストの移動済みルートを取り出す
			List routeList = (List)costMap.get(startLoc);
			// Only loc1 has no entry in costMap, so the search starts with an empty route; when
			// loc1 equals loc2 that empty list is returned at once.
			if (routeList == null) {
				routeList = new ArrayList();
			}

			// とりあえずcから削除
			costMap.remove(startLoc);

			if (startLoc.equals(loc2)) {
				// 移動完了
				return routeList;
			} else {
				// ターゲットへの距離を測って一番愚直に近づいてるルートをとっておく
				int distance = startLoc.distance(loc2);

				// Remembers the route whose end is closest to loc2 in straight distance, which is
				// returned when loc2 cannot be reached.
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearestRoute = routeList;
				}
			}

			// 接続先リスト
			Set connectSet = (Set)connectionMap.get(startLoc);

			if (connectSet != null) {
				connect_each:
				for (Iterator ite = connectSet.iterator(); ite.hasNext(); ) {
					// 行き先
					CGFLocation toLoc = (CGFLocation)ite.next();

					// Settled locations are never revisited, so a leg back to any of them is
					// skipped.
					if (selectedSet.contains(toLoc)) {
						// すでに選択された行き先は省略
						continue connect_each;
					}

					// そこに到達しているコストを取り出す(ない場合もある)
					List tmpRouteList = (List)costMap.get(toLoc);

					// 来たルートに、行き先を加える。
					List newRouteList = new ArrayList(routeList);
					// Each candidate copies the route so far before appending one leg, so the
					// route already stored for startLoc and other entries of costMap are not
					// changed.
					int ferryCost = getMain().getGameData().getFerryCost(startLoc, toLoc);

					TRJRail rail = getMain().getGameData().getRailManager().getRail(startLoc, toLoc);
					String railNo = rail == null ? null : rail.getPlayerNo();

					TRJRoute route = new TRJRoute(startLoc, toLoc, 0, ferryCost, railNo);
					newRouteList.add(route);

					// A ferry leg with no rail on it costs the player's train speed to move; a
					// ferry leg that has a rail keeps the move cost the TRJRoute was built with.
					if (getMain().getGameData().isFerryRoute(route)) {
						// フェリーなら路線がない
						if (getMain().getGameData().getRailManager().getRail(startLoc, toLoc) == null) {
							// フェリーの移動コストは列車の速度分とする
							route.setMoveCost(player.getTrain().getSpeed());
						}
					}

					// The prune checks the extended route, so a leg that pushes the total to
					// maxLength or beyond is never stored.
					if (maxLength <= TRJRoute.totalMoveCost(newRouteList)) {
						// 相手までの距離よりも2倍+50以上離れた遠回りは見切り。
						continue connect_each;
					}

					if (tmpRouteList == null) {
						// 未整理な場合は新しい経路をセットす
						costMap.put(toLoc, newRouteList);
					} else {
						// そうでないなら比較して小さい方を
						int tmpMoveCost = totalMoveCost(tmpRouteList);
						int newMoveCost = totalMoveCost(newRouteList);

						// A strictly cheaper move cost replaces the stored route. On a tie, the
						// route with the lower calMoveRailCost for pno wins, and a full tie keeps
						// the older route.
						if (tmpMoveCost > newMoveCost) {
							// 新しい経路のほうが移動コストが小さいのでセット
							costMap.put(toLoc, newRouteList);
						} else if (tmpMoveCost == newMoveCost) {
							// 移動コストが等しい場合は、GLコストの小さい方を優先する
							int tmpCost = getMain().getGameData().getRailManager().calMoveRailCost(pno, tmpRouteList);
							int newCost = getMain().getGameData().getRailManager().calMoveRailCost(pno, newRouteList);

							if (tmpCost > newCost) {
								costMap.put(toLoc, newRouteList);
							}
						}
					}
				}
			}

			// あとこの時点の最小コストのマスを取り出す
			startLoc = null;
			// min starts at 9999, so an unsettled route costing 9999 or more is never picked, and
			// the search stops as if that location were unreachable.
			int min = 9999;

			for (Iterator ite = costMap.keySet().iterator(); ite.hasNext(); ) {
				CGFLocation loc = (CGFLocation)ite.next();

				if (selectedSet.contains(loc)) {
					// すでに選択された行き先は省略
					continue;
				}

				List tmpRouteList = (List)costMap.get(loc);
				int moveCost = totalMoveCost(tmpRouteList);

				if (moveCost < min) {
					min = moveCost;
					startLoc = loc;
				}
			}
		}

		// 目的地にたどり着けなかった場合は、一番近くまで行ったルートを返す
		return nearestRoute;
	}

	/**
	 * 移動経路リストを、コマンドリストに変換する
	 *
	 * @param routeList
	 * @return
	 */
	public List routeListToCmdList(List routeList) {
		List cmdList = new ArrayList();
		// Commands are built for the current turn player, whatever player the route was planned
		// for.
		TRJPlayer player = (TRJPlayer)getMain().getGameData().getTurnManager().getTurnPlayer();

		// Each command's move cost is taken from the remaining moves. The loop stops at the first
		// command that overdraws them or cannot execute, so the result is a prefix of the route;
		// e.g. 5 moves left with costs 2, 2, 2 keeps two commands.
		int moveRest = player.getMoveRest();
		Iterator ite = routeList.iterator();
		while (ite.hasNext()) {
			TRJRoute route = (TRJRoute)ite.next();

			TRJMoveCommand cmd = getMain().getGameData().getCommandManager().createMoveCommand(route.getFromLoc(), route.getToLoc(), player.getNo());
			moveRest -= cmd.getMoveCost();

			if (moveRest >= 0) {
				if (cmd.canExecute()) {
					cmdList.add(cmd);
				} else {
					// 実行できないものは投げる
					break;
				}
			} else {
				// これ以上動けない
				break;
			}
		}

		return cmdList;
	}

	/**
	 * @param main メインロジック
	 */
	public void setMain(TRJMain main) {
		this.main = main;
	}

	/**
	 * @return メインロジック
	 */
	public TRJMain getMain() {
		return main;
	}

	/**
	 * @param routeList 行き先リスト
	 * @return 合計移動コスト
	 */
	public int totalMoveCost(List routeList) {
		// An empty list gives 0.
		int result = 0;

		Iterator ite = routeList.iterator();
		while (ite.hasNext()) {
			TRJRoute route = (TRJRoute)ite.next();
			result += route.getMoveCost();
		}

		return result;
	}
	/**
	 * 指定したプレイヤーで、AI用接続情報を使ってマップ上のある街に到達するまでの移動リストを作る
	 *
	 * @param no
	 * @param fromLoc
	 * @param city
	 * @return
	 */
	public List planToCity(String no, CGFLocation fromLoc, boolean ferryPenalty, TRJCity city) {
		// Uses the shared AI map and always allows other players' rails.
		Map aiConnectMap = getAiConnectMap(ferryPenalty);
		List result = planToCity(no, fromLoc, ferryPenalty, city, aiConnectMap, true);

		return result;
	}

	/**
	 * 指定したプレイヤーで、マップ上のある街に到達するまでの移動リストを作る
	 *
	 * @param no
	 * @param fromLoc
	 * @param ferryPenalty
	 * @param city
	 * @param connectMap
	 * @param otherRailUse
	 * @return
	 */
	public List planToCity(String no, CGFLocation fromLoc, boolean ferryPenalty, TRJCity city, Map connectMap, boolean otherRailUse) {
		List list = null;

		// 駅への最短距離を求める
		CGFLocation cityLoc = city.nearestCityLoc(connectMap);

		// cityLoc is the city location nearest on connectMap, and the straight distance to it
		// decides whether a detour through a mager city is tried.
		int distance = fromLoc.distance(cityLoc);

		// From DISTANCE_LIMIT (80) on, the nearest mager city is looked up. When its location is
		// closer to the city than fromLoc is, the route is planned to that mager city by recursion
		// and one direct leg to cityLoc is appended. For example, with fromLoc 120 away and a
		// mager city 30 away from the city, the plan goes to the mager city, then one leg covers
		// the last 30.
		if (distance >= DISTANCE_LIMIT) {
			// 所在地からある程度離れている場合はマゲ時点からの距離で再度チェックを行って小さければマゲからの距離とする
			String mgCityNo = getMain().getGameData().getNearestMGCity(cityLoc, fromLoc, DISTANCE_LIMIT);
			TRJCity mgCity = (TRJCity)getMain().getGameData().getCityMap().get(mgCityNo);

			if (mgCity != null) {
				CGFLocation mgCityLoc = mgCity.nearestCityLoc(connectMap);
				int dd = mgCityLoc.distance(city.nearestCityLoc(connectMap));

				if (dd < distance) {
					// A mager city that is the target itself is not planned again; list stays null
					// and the code falls back to planBetween2Point.
					if (!mgCityNo.equals(city.getNo())) {
						// マゲ時点からの距離の方が近い
						list = planToCity(no, fromLoc, ferryPenalty, mgCity, connectMap, otherRailUse);
					}

					if (list != null) {
						CGFLocation lastLoc = TRJRoute.getLastLoc(list);

						if (lastLoc != null) {
							int ferryCost = getMain().getGameData().getFerryCost(lastLoc, cityLoc);
							int moveCost = lastLoc.distance(cityLoc);
							// The appended leg moves by straight distance, or by the player's
							// train speed when it has a ferry cost; its ferry cost is taken from
							// the TRJFerry between the two points when one exists.
							if (ferryCost > 0) {
								TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayer(no);
								moveCost = player.getTrain().getSpeed();
							}

							TRJRoute route = new TRJRoute(lastLoc, cityLoc, lastLoc.distance(cityLoc), moveCost, ferryCost, null);
							TRJFerry ferry = getMain().getGameData().getFerry(route.getFromLoc(), route.getToLoc());

							if (ferry != null) {
								route.setFerryCost(ferry.getCost());
							}

							list.add(route);
						}
					}
				}
			}
		}

		// Short trips, a missing mager city and a failed detour all end here with a direct plan.
		if (list == null) {
			list = planBetween2Point(no, fromLoc, cityLoc, ferryPenalty, otherRailUse);
		}

		if (list == null) {
			// 都市にたどりつけなかった
			return null;
		}

		List result = new ArrayList();

		// Truncates the route after the first leg that lands on any cell of the target city,
		// because a route to cityLoc can pass other cells of the same city first.
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			TRJRoute route = (TRJRoute)ite.next();
			result.add(route);

			TRJCell cell = (TRJCell)getMain().getGameData().getCell(route.getToLoc());
			if (city.getNo().equals(cell.getCityNo())) {
				break;
			}
		}

		return result;
	}

	/**
	 * 最短ルートで自軍路線上のマスを見つける。
	 *
	 * @param no プレイヤー
	 * @param targetLoc 起点となるマス
	 * @param ferryPenalty
	 * @param connectMap
	 * @return targetLocから到達できる最短の移動経路。見つからない場合はnull
	 */
	public List planToSelfRail(String no, CGFLocation targetLoc, boolean ferryPenalty, Map connectMap) {
		// Looks for the shortest route from targetLoc to a location of the given connect map,
		// trying the straight-closest key first and scanning all keys if that fails.
		if (targetLoc == null) {
			return null;
		}

		CGFLocation minLoc = null;
		int min = 999;

		// With a null or empty connect map, the goal becomes the nearest mager city location
		// instead.
		if (connectMap == null) {
			minLoc = nearestMgCity(targetLoc);
		} else if (connectMap.size() == 0) {
			minLoc = nearestMgCity(targetLoc);
		} else {
			for (Iterator it = connectMap.keySet().iterator(); it.hasNext(); ) {
				CGFLocation loc = (CGFLocation)it.next();
				int d = loc.distance(targetLoc);

				if (d < min) {
					min = d;
					minLoc = loc;
				}
			}
		}

		if (minLoc == null) {
			return null;
		}

		// A non-empty route to the straight-closest goal is returned at once; a null or empty
		// result leads on to the full scan.
		List route = planBetween2Point(no, targetLoc, minLoc, ferryPenalty, true);
		if (route != null) {
			if (route.size() > 0) {
				return route;
			}
		}

		// A null map leaves nothing to scan, so the null or empty result for the mager city is
		// returned.
		if (connectMap == null) {
			return route;
		}

		// min is reused for the scan. A key is tried only when its straight distance is below the
		// fewest legs found so far, and a found route becomes the best when it has fewer legs.
		// E.g. after a 5-leg route, keys 5 or more away are skipped.
		min = 999;
		minLoc = null;
		for (Iterator it = connectMap.keySet().iterator(); it.hasNext(); ) {
			CGFLocation loc = (CGFLocation)it.next();

			int d = loc.distance(targetLoc);

			if (d >= min) {
				continue;
			}

			List tmpRoute = planBetween2Point(no, targetLoc, loc, ferryPenalty, true);
			if (tmpRoute == null) {
				continue;
			}

			d = tmpRoute.size();

			if (d < min) {
				min = d;
				minLoc = loc;
				route = tmpRoute;
			}
		}

		// If no key gives a route, route still holds the null or empty result of the first
		// attempt.
		return route;
	}

	/**
	 * ある場所から一番近いMG街を探す
	 *
	 * @param loc
	 * @return
	 */
	private CGFLocation nearestMgCity(CGFLocation loc) {
		// Each value of the mager city map is a set of locations; every location is checked and
		// the closest is returned. The result is null when the map is empty or every location is
		// 999 or more away.
		int minDistance = 999;
		CGFLocation minLoc = null;

		Map mgCityLocMap = getMain().getGameData().getMagerCityLocMap();

		// ループ
		for (Iterator ite1 = mgCityLocMap.values().iterator(); ite1.hasNext(); ) {
			Set cityLocSet = (Set)ite1.next();

			for (Iterator ite2 = cityLocSet.iterator(); ite2.hasNext(); ) {
				CGFLocation loc2 = (CGFLocation)ite2.next();
				int d = loc2.distance(loc);

				if (d < minDistance) {
					minDistance = d;
					minLoc = loc2;
				}
			}
		}

		return minLoc;
	}

	/**
	 * 人間用の接続情報を返す
	 *
	 * @return [key=CGFLocation(loc) / value=CGFLocation(connect)]
	 */
	public Map getConnectMap(String pno, boolean ferryPenalty) {
		// The cache is chosen by ferryPenalty and rebuilt when a different pno asks for it.
		if (ferryPenalty) {
			// A null pno reuses only a cache built for a null pno, and a non-null pno only one
			// built for the same number; either mismatch rebuilds the map.
			if (connectMap == null || (pno == null ? connectMapPno != null : !pno.equals(connectMapPno))) {
				connectMap = getMain().getGameData().getRailManager().createConnectionMap(pno, ferryPenalty);
				connectMapPno = pno;
			}
			return connectMap;
	    } else {
	    	if (connectMapWithoutFerry == null || (pno == null ? connectMapWithoutFerryPno != null : !pno.equals(connectMapWithoutFerryPno))) {
				connectMapWithoutFerry = getMain().getGameData().getRailManager().createConnectionMap(pno, ferryPenalty);
				connectMapWithoutFerryPno = pno;
	    	}
			return connectMapWithoutFerry;
	    }
	}

	/**
	 * （Loc, Map = Loc, Set Locに変換）そのplayerの線路に接続しているマスはそのplayerの線路にマップする
	 *
	 * @return [key=CGFLocation(loc) / value=CGFLocation(connect)]
	 */
	public Map getAiConnectMap(boolean ferryPenalty) {
		if (ferryPenalty) {
			// The AI maps are not tied to a player and are rebuilt only after clear() has dropped
			// them.
			if (aiConnectMap == null) {
				aiConnectMap = getMain().getGameData().getRailManager().createAIConnectionMap(ferryPenalty);
			}
	    	return aiConnectMap;
	    } else {
			if (aiConnectMapWithoutFerry == null) {
				aiConnectMapWithoutFerry = getMain().getGameData().getRailManager().createAIConnectionMap(ferryPenalty);
			}
	    	return aiConnectMapWithoutFerry;
	    }
	}

	/**
	 * 全プレイヤーデータ
	 *
	 * @param ferryPenalty
	 * @return 全プレイヤーデータ。[key=CGFLocation(loc) / value=CGFLocation(connect)]
	 */
	public Map getAllConnectMap(boolean ferryPenalty) {
		if (ferryPenalty) {
			// Like the AI maps, the all-rail maps are kept until clear() and shared by every
			// player.
			if (allConnectMap == null) {
				allConnectMap = getMain().getGameData().getRailManager().createAllConnectionMap(ferryPenalty);
			}
			return allConnectMap;
	    } else {
	    	if (allConnectMapWithoutFerry == null) {
				allConnectMapWithoutFerry = getMain().getGameData().getRailManager().createAllConnectionMap(ferryPenalty);
	    	}
			return allConnectMapWithoutFerry;
	    }
	}
}
