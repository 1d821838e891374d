/*
 * Plans rail-construction routes between map locations for a player and turns them into
 * construction commands. The public planners (planBetween2Point, planToCity, createLowestRoute)
 * prepare connection maps and call createMaxPointRoute. That method is a best-first search: it
 * keeps a bounded frontier of locations sorted by the score from a TRJPointCalculator, together
 * with the route list that reached each location. updateRouteListCost spreads ferry charges over a
 * route list after each change, and routeListToCmdList converts a finished list into commands
 * within the construction budget, recording where they end in lastLocation. The two inner
 * calculators keep a lastMaxPoint between calls, so a calculator's state depends on the searches
 * it has already served.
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
import telroro.cgf.CGFPlayer;
import telroro.trj.cmd.TRJConstRailCommand;

/**
 * 建設ルート自動検索ロジック
 *
 */
public class TRJConstructRoutePlanner {
	/**
	 * Every method reaches game data, settings and the move planner through this object, so it
	 * must be set before any planning call.
	 */
	private TRJMain main;
	/**
	 * Written only by routeListToCmdList: reset to null at its start, then set to the end of each
	 * accepted command, so it stays null when no command is accepted.
	 */
	private CGFLocation lastLocation;

	/** デフォルトの計算ロジック */
	private ConstCostCalculator costCalc = new ConstCostCalculator(true);

	/**
	 * コンストラクタ。
	 * @param main 
	 */
	public TRJConstructRoutePlanner(TRJMain main) {
		setMain(main);
	}

	/**
	 * loc1、loc2を繋ぐルートを返却する。
	 * 
	 * @param pno
	 * @param loc1
	 * @param loc2
	 * @return
	 */
	public List planBetween2Point(String pno, CGFLocation loc1, CGFLocation loc2) {
		// No ferry penalty, the shared build-only calculator and null maps, so the full overload
		// builds the connection map itself.
		return this.planBetween2Point(pno, loc1, loc2, 0, this.getCostCalc());
	}


	/**
	 * loc1、loc2を繋ぐルートを返却する。
	 * 
	 * @param pno
	 * @param loc1
	 * @param loc2
	 * @param ferryPenalty フェリーの足し額。
	 * @param calculator
	 * @return
	 */
	public List planBetween2Point(String pno, CGFLocation loc1, CGFLocation loc2, int ferryPenalty, TRJPointCalculator calculator) {
		// Null maps make the full overload build them from the rail manager; both search flags are
		// false.
		return this.planBetween2Point(pno, loc1, loc2, ferryPenalty, calculator, null, null, false, false);
	}
	
	/**
	 * loc1、loc2を繋ぐルートを返却する。
	 * 
	 * @param pno
	 * @param loc1
	 * @param loc2
	 * @param ferryPenalty フェリーの足し額。
	 * @param calculator  ルートを算出する為のロジック
	 * @param connectMap	建設済みのルートのリスト。
	 * @param myConnectMap	自己の開通可能ルートのリスト。
	 * @return
	 */
	public List planBetween2Point(
		String pno,
		CGFLocation loc1,
		CGFLocation loc2,
		int ferryPenalty,
		TRJPointCalculator calculator,
		Map connectMap,
		Map myConnectMap) {
			return this.planBetween2Point(pno, loc1, loc2, ferryPenalty, calculator, connectMap, myConnectMap, false, false);
		}
		
	/**
	 * loc1、loc2を繋ぐルートを返却する。
	 * 
	 * @param pno
	 * @param loc1
	 * @param loc2
	 * @param ferryPenalty フェリーの足し額。
	 * @param calculator  ルートを算出する為のロジック
	 * @param connectMap	建設済みのルートのリスト。
	 * @param myConnectMap	自己の開通可能ルートのリスト。
	 * @return
	 */
	public List planBetween2Point(
		String pno,
		CGFLocation loc1,
		CGFLocation loc2,
		int ferryPenalty,
		TRJPointCalculator calculator,
		Map connectMap,
		Map myConnectMap,
		boolean thinkOverMoveRest,
		boolean useOtherRail) {

			// A caller-supplied map is used as is; otherwise it is built for pno, with a non-zero
			// ferryPenalty passed on as the boolean flag.
			Map connectionMap = connectMap;
		if(connectionMap == null){
			connectionMap = this.getMain().getGameData().getRailManager().createConnectionMap(pno, ferryPenalty != 0);			
		}

		// Without a separate map, the player's own connectable routes are taken to be the same as
		// the connection map.
		if(myConnectMap == null){
			myConnectMap = connectionMap;
		}

		TRJCell cell1 = (TRJCell)this.getMain().getGameData().getCell(loc1);
		TRJCell cell2 = (TRJCell)this.getMain().getGameData().getCell(loc2);
		
		// 存在しない地点が指定される事がある
		if(cell1 == null || cell2 == null){
			return null;
		}
		
		// In build-only mode, two points that are not major cities ("1") and not keys of the
		// connection map are rejected unless other players' rail may be used.
		if(calculator.isBuildOnly()){
			if(!"1".equals(cell1.getMagerCity()) && !"1".equals(cell2.getMagerCity())){
				if(connectionMap.get(loc1) == null && connectionMap.get(loc2) == null){
					//建設のみの場合で、都市じゃない、なおかつ建設可能の地点が二つとも無い地点はルートとして、くくれない。
					if(!useOtherRail){
						return null;
					}
				}
			}
		}

		boolean isReverse = false;
		CGFPlayer player = this.getMain().getGameData().getPlayer(pno);

		// A negative initial construction cost at loc1 means building cannot begin there; if loc2
		// can begin, the search runs from loc2 and the result is reversed back, so callers still
		// get a loc1-to-loc2 list.
		if(this.getMain().getGameData().calcInitialConstCost(player, loc1) < 0){
			if(this.getMain().getGameData().calcInitialConstCost(player, loc2) >= 0){
				//loc2は建設可能 loc1は建設不可能 
				//のときだけルートをひっくり返す。
				TRJCell tmpCell = cell1;
				cell1 = cell2;
				cell2 = tmpCell;
				isReverse = true;
			}
		}
		
		// Returns the route to the last location the search expanded, which is not always cell2.
		List routeList1 = this.createMaxPointRoute(pno, cell1.getLocation(), cell2.getLocation(), ferryPenalty, calculator, connectionMap, myConnectMap, thinkOverMoveRest, useOtherRail);

		if(isReverse){
			//TRJRouteは逆順にしておく
			routeList1 = TRJRoute.reverseRouteList(routeList1);
		}

		// Ferry costs are assigned after the reversal, so they attach in the loc1-to-loc2
		// direction.
		if(routeList1 != null){

			//フェリー代は、フェリーに乗ったルートに負担させる。
			this.updateRouteListCost(routeList1, pno, ferryPenalty, connectionMap);

			CGFLocation lastLoc =  TRJRoute.getLastLoc(routeList1);

			// Only a route that actually ends at loc2 counts; a search that stopped elsewhere
			// yields null.
			if(loc2.equals(lastLoc)){
				return routeList1;
				
			}
		}

		return null;
	}

	/**
	 * RouteのFerryCostを更新する。
	 * 
	 * @param routeList
	 * @param pno
	 * @param ferryPenalty
	 * @param connectMap
	 * @return フェリーのコスト
	 */
	public int updateRouteListCost(List routeList, String pno, int ferryPenalty, Map connectMap){
		// Returns the total ferry cost and, as a side effect, rewrites the ferryCost of every
		// route in the list.
		if(routeList == null){
			return 0;
		}
		
		if(routeList.size() == 0){
			return 0;
		}

		// ferryRoute marks an open ferry chain, ferryNextRoute is the route that will be charged
		// the pending cost, and curFerryCost accumulates that cost.
		int ferryCost=0;
		TRJRoute ferryRoute = null;
		TRJRoute ferryNextRoute = null;
		int curFerryCost = 0;
		
		//連結フェリーの場合は、フェリーのスタートは、直前のルートがフェリーではなくならないとスタートしないようにする。
		
		TRJRoute startRoute = (TRJRoute)routeList.get(0);
		// A start that is neither a major city nor on the player's rail can only be left by ferry,
		// so the cheapest ferry from it is charged to the first route.
		TRJCell startCell = (TRJCell)this.getMain().getGameData().getCell(startRoute.getFromLoc());
		
		if(!"1".equals(startCell.getMagerCity())){
			//最初に都市に居ない場合
			if(this.getMain().getGameData().getRailManager().isConnectRail(pno,startRoute.getFromLoc())){
				//線路の上にはフェリーで行けないルール(isFerryRoute)にのっとって処理
				
			}else{
				Set connectSet = (Set)connectMap.get(startRoute.getFromLoc());
				if(connectSet != null){
					Iterator ite = connectSet.iterator();
					while(ite.hasNext()){
						CGFLocation connectLoc = (CGFLocation)ite.next();
						TRJFerry ferry = this.getMain().getGameData().getFerry(startRoute.getFromLoc(), connectLoc);
						if(ferry != null){
							
							ferryNextRoute = startRoute;
							// A value of 0 means no ferry has been found yet, so the first ferry
							// found is always taken, then any cheaper one.
							if(curFerryCost == 0 || ferry.getCost() < curFerryCost){
								curFerryCost = ferry.getCost();
							}
						}
					}
				}
				
			}
		}
		
		Iterator ite = routeList.iterator();

		ite_loop:
		while(ite.hasNext()) {
			TRJRoute route = (TRJRoute) ite.next();
			// Each route is cleared before costs are reassigned, so calling this repeatedly on a
			// growing list, as the search does, does not add charges twice.
			route.setFerryCost(0);

			// A ferry leg first charges any pending cost to its waiting bearer, then starts or
			// extends the accumulation; consecutive ferry legs add up because ferryNextRoute stays
			// null between them.
			if(this.getMain().getGameData().isFerryRoute(route)){
				//フェリールート
				if(ferryNextRoute != null){
					ferryNextRoute.setFerryCost(curFerryCost);
					ferryCost += curFerryCost;
					curFerryCost = 0;
				}
				
				// The ferry is assumed to exist for a leg that isFerryRoute accepted; its cost is
				// read without a null check.
				TRJFerry ferry = this.getMain().getGameData().getFerry(route.getFromLoc(), route.getToLoc());
				
				curFerryCost += ferry.getCost();
				ferryRoute = route;
				ferryNextRoute = null;
			}else{
				// The first non-ferry route after a ferry chain bears the chain's cost. Example:
				// ferries costing 5 and 3, then land route C; C is marked to receive 8 unless the
				// chain closes first.
				if(ferryRoute != null  && ferryNextRoute == null){
					ferryNextRoute = route;
				}
			}
			// Routes outside an open ferry chain need no further checks.
			if(ferryRoute == null){
				continue;				
			}
			
			//フェリーメイン


			Set connectSet = (Set)connectMap.get(route.getToLoc());
			// The chain is checked at each route end; when it closes, the pending cost is cleared
			// without being charged.
			TRJCell cell = (TRJCell)this.getMain().getGameData().getCell(route.getToLoc()); 
			// Reaching a major city ends the ferry chain; the walk goes on with the routes after
			// it.
			if("1".equals(cell.getMagerCity())){
				ferryRoute = null;
				ferryNextRoute = null;
				curFerryCost = 0;
				continue ite_loop;
			}
			
			// Any connected location whose leg is not a ferry route closes the chain; with no
			// entry in the map, the chain stays open.
			if(connectSet != null){
				//接続されている街が無い時以外は、接続街のチェックをする。
				Iterator ite2 = connectSet.iterator();

				while(ite2.hasNext()){
					CGFLocation loc = (CGFLocation)ite2.next();
					//フェリーからどこかのルートに逢着した場合
					TRJRail rail = this.getMain().getGameData().getRailManager().getRail(route.getToLoc(), loc);
					
					String railNo = null;
					if(rail != null){
						railNo = rail.getPlayerNo();
					}
					
					// A zero-cost probe route, built only so that isFerryRoute can classify the
					// leg to loc, with the rail owner where a rail exists.
					TRJRoute route2 = new TRJRoute(route.getToLoc(), loc, 0, 0, railNo);
					//連結のルートがフェリーではない時
					if(!this.getMain().getGameData().isFerryRoute(route2)){
						//フェリーメインの終了
						ferryRoute = null;
						ferryNextRoute = null;
						curFerryCost = 0;
						//このループをぬける。
						break;
					}
				}

			}
		}
		// Cost from a chain still open at the end of the list goes to its bearer.
		if(ferryNextRoute != null){
			ferryNextRoute.setFerryCost(curFerryCost);				
			ferryCost += curFerryCost;
		}

		return ferryCost;
	}

	/**
	 * 都市結ぶルート
	 * @param pno
	 * @param loc1
	 * @param ferryPenalty
	 * @param city
	 * @param calculator
	 * @param connectionMap
	 * @param myConnectionMap
	 * @param useOtherRail
	 * @return
	 */
	public List planToCity(
		String pno,
		CGFLocation loc1,
		int ferryPenalty,
		TRJCity city,
		TRJPointCalculator calculator,
		Map connectionMap,
		Map myConnectionMap,
		boolean useOtherRail) {

			// Same as the full version with thinkOverMoveRest false.
			return this.planToCity(pno, loc1, ferryPenalty, city, calculator, connectionMap, myConnectionMap, false, useOtherRail);
		}		
	
	
	/**
	 * 都市結ぶルート
	 * @param pno
	 * @param loc1
	 * @param ferryPenalty
	 * @param city
	 * @param calculator
	 * @param connectionMap
	 * @param myConnectionMap
	 * @param thinkOverMoveRest
	 * @param useOtherRail
	 * @return
	 */
	public List planToCity(String pno, CGFLocation loc1, int ferryPenalty, TRJCity city, TRJPointCalculator calculator, Map connectionMap, Map myConnectionMap, boolean thinkOverMoveRest, boolean useOtherRail){
        
        // The result is never null; an empty list means no route was found.
        List result = new ArrayList();
        
        // The city's cells, looked up by city number; the target is the cell nearest loc1.
        Set locSet = (Set)this.getMain().getGameData().getCityLocMap().get(city.getNo());
        
        if(locSet == null){
        	return result;
        }
        
        // 999 acts as the starting distance: a cell at distance 999 or more is never chosen, and
        // if all are that far the result is empty.
        int minDistance = 999;
        CGFLocation minLoc = null;
        
        Iterator ite = locSet.iterator();
        
        while(ite.hasNext()){
        	CGFLocation loc = (CGFLocation)ite.next();
        	
        	int distance = loc.distance(loc1);
        	if(distance < minDistance){
        		minDistance = distance;
        		minLoc = loc;
        	}
        }
		if(minLoc ==null){
		    return result;
		}
		
		List list = null;
		int distance = loc1.distance(minLoc);
		
		// When the nearest city cell is at or beyond the construct_max_length setting, the route
		// first goes to a major city found by getNearestMGCity, and a direct leg to the target
		// cell is then appended.
		if(distance >= this.getConstructLimit()){
			//遠い場合は、途中の大都市を経由するルートを探す。
			String mgCityNo = this.getMain().getGameData().getNearestMGCity(city.nearestCityLoc(connectionMap), loc1, this.getConstructLimit());
			TRJCity mgCity = (TRJCity)this.getMain().getGameData().getCityMap().get(mgCityNo);
			
			if(mgCity != null){
				// Recursion is skipped when that major city is the target city itself, so the list
				// stays null and the direct search below is used.
				if(!mgCityNo.equals(city.getNo())){
					list = this.planToCity(pno, loc1, ferryPenalty, mgCity, calculator, connectionMap, myConnectionMap, thinkOverMoveRest, useOtherRail);
				}

				//一度TRJRouteの末端だけを取得して、S=>E
				if(list != null && list.size() > 0){
					CGFLocation lastLoc = TRJRoute.getLastLoc(list);

					if(lastLoc != null){
						
						// The appended leg has a build cost equal to its distance and no rail
						// owner. Its move cost is the distance, or the train speed when the leg is
						// a ferry.
						int ferryCost = this.getMain().getGameData().getFerryCost(lastLoc, minLoc);
						int moveCost = lastLoc.distance(minLoc);
						if(ferryCost > 0){
							
							TRJPlayer player = (TRJPlayer)this.getMain().getGameData().getPlayer(pno);
							//フェリーの場合は移動コストを変える
							moveCost = player.getTrain().getSpeed();
						}
						
						//末端から都市までのルートを追加する
						list.add( new TRJRoute(lastLoc, minLoc, lastLoc.distance(minLoc), moveCost, ferryCost, null));
					}
				}
			}
		}

		// Falls back to a direct search when the detour produced nothing.
		if(list == null || list.size() == 0){
		    list = this.planBetween2Point(pno, loc1, minLoc, ferryPenalty, calculator, connectionMap, myConnectionMap, thinkOverMoveRest, useOtherRail);			
		}

		if(list != null && list.size() != 0){
			
			ite = list.iterator();

			// Routes are copied up to and including the first one that ends on any cell of this
			// city; any legs after it are dropped.
			while(ite.hasNext()){
				TRJRoute route = (TRJRoute) ite.next();
				result.add(route);
				TRJCell cell =(TRJCell) this.getMain().getGameData().getCell(route.getToLoc());
				if(cell != null && city.getNo().equals(cell.getCityNo())){
					//都市に到着していたら、抜ける
					break;
				}
			}
			return result;
		}else{
		    //ルートが検出されなかった場合
		    return result;
		}
	}

	/**
	 * loc1からloc2までのルートのリストを返す。
	 * calculatorの計算方法による最高得点のルート。
	 * ただし、ネット上に都市だけ合ってなおかつ
	 * 開通コマンドが合法な点を結ぶリストに限る
	 * 
	 * 都市間のルートも返却する。
	 * 
	 * @param no
	 * @param loc1
	 * @param loc2
	 * @param ferryPenalty
	 * @param calculator
	 * @param connectionMap
	 * @param myConnectionMap
	 * @param thinkOverMoveRest
	 * @param useOtherRail
	 * @return
	 */
	private List createMaxPointRoute(String no,
		CGFLocation loc1,
		CGFLocation loc2,
		int ferryPenalty,
		TRJPointCalculator calculator,
		Map connectionMap,
		Map myConnectionMap,
		boolean thinkOverMoveRest,
		boolean useOtherRail) {


		// Set at the first leg with a positive cost; with thinkOverMoveRest, only that leg has the
		// remaining move added to its move cost.
		boolean constStarted = false;
			
		// The const_buffer_size setting bounds the frontier; when it is full, the lowest-scoring
		// entries drop off its end.
		int constRouteBufferSize = this.getMain().getSetting().getIntegerValue("const_buffer_size");
		// locArray and pointArray are parallel and sorted by descending point, and arrayCnt counts
		// filled slots. The tmp arrays are scratch space for shifting.
		CGFLocation[] locArray = new CGFLocation[constRouteBufferSize];
		CGFLocation[] tmpLocArray = new CGFLocation[locArray.length];

		int[] pointArray = new int[constRouteBufferSize];
		int[] tmpPointArray = new int[pointArray.length];

		int arrayCnt = 0;

		if(myConnectionMap == null){
			myConnectionMap = connectionMap;
		}

		// Candidates whose total move cost reaches this are discarded; for a straight distance of
		// 10 the limit is 70.
		int maxLength = loc1.distance(loc2)*2+50;
		// Player data and player numbers in the search come from the turn player.
		TRJPlayer player =
			(TRJPlayer) this.getMain().getGameData().getTurnManager().getTurnPlayer();

		CGFLocation startLoc = loc1;
		//あるポイントとそのポイントまでにたどってきたルートのリスト

		Map pointMap = new HashMap();

		// Locations already expanded; they are never expanded or re-entered again.
		Set selectedSet = new HashSet();

		// The remaining move feeds the ferry move cost and the optional first-build surcharge.
		int moveRest = player.getMoveRest();
		
		//建設のみでない場合は、現状地点~目的地点までの最短ルートを候補に入れる。
		List nearestRoute = null;
		// Outside build-only mode, the move planner's shortest route over myConnectionMap seeds
		// the search.
		if(!calculator.isBuildOnly()){
			nearestRoute = this.getMain().getMoveRoutePlanner().createNearestRoute(player.getNo(), loc1, loc2, myConnectionMap);
		}

		CGFLocation lastLoc = null;
		if(nearestRoute != null){
			lastLoc = TRJRoute.getLastLoc(nearestRoute);
			if(lastLoc == null){
				nearestRoute = null;
			}
		}
		

		// If the seed stops short of loc2, the search resumes from its end. The seed is used only
		// if its move cost plus the straight distance left is within twice loc1-loc2 plus the
		// calculator's margin; for a distance of 8 and margin 0, 12 + 3 = 15 fits under 16.
		if(nearestRoute != null){

			if(!lastLoc.equals(loc2)){
				startLoc = lastLoc;
			}
			

			//最寄のルートを引いて来られるかどうかを判定する
			
			//loc1~loc2の合計移動コスト
			int totalMoveCost = TRJRoute.totalMoveCost(nearestRoute) + loc2.distance(startLoc);
			
			if (totalMoveCost <= loc1.distance(loc2)*2 + calculator.getOverMoveLimit()) {
				ArrayList tmpList = new ArrayList();
				Iterator ite = nearestRoute.iterator();
				while (ite.hasNext()) {
					TRJRoute route = (TRJRoute) ite.next();
					// With a positive ferry penalty, ferry legs are left out of the seed prefixes.
					if (this.getMain().getGameData().isFerryRoute(route)
						&& ferryPenalty > 0) {
						continue;
					}
					tmpList.add(route);
					int tmpPoint = calculator.totalConstPoint(player.getNo(),tmpList,loc2,connectionMap,null);

					CGFLocation nextLoc = route.getToLoc();

					// Every prefix of the seed enters the frontier with its own score; the list is
					// copied because tmpList keeps growing.
					arrayCnt = this.putPointArray(arrayCnt, pointMap, nextLoc, locArray, new ArrayList(tmpList), pointArray, tmpPoint);
				}
			} else {
				nearestRoute = null;
				startLoc = loc1;
			}
		}
		
		List routeList = null;

		// Each pass expands startLoc, then picks the highest-scoring unexpanded frontier entry;
		// the loop ends once loc2 is taken or the frontier is empty.
		while (startLoc != null) {
			List tmpRouteList;
			selectedSet.add(startLoc);

			// The location is now expanded, so its frontier list is taken out of pointMap.
			routeList = (List) pointMap.get(startLoc);

			if (routeList == null) {
				routeList = new ArrayList();
			} else {
				pointMap.remove(startLoc);
			}

			//			 ルートが見つかった時点でこのループは終了
			if (!startLoc.equals(loc2)) {

				List ajustList = this.getMain().getGameData().createAjustList(startLoc);

				// The flag ends up false only when the location is neither in the connection map
				// nor a major city, and was reached over another player's rail; in that case no
				// costly leg may leave it.
				boolean canBuildLoc = connectionMap.containsKey(startLoc);
				if(!canBuildLoc){
					TRJCell cell = (TRJCell)this.getMain().getGameData().getCell(startLoc);
					canBuildLoc = "1".equals(cell.getMagerCity());
				}

				if(!canBuildLoc && routeList.size() > 0){
					TRJRoute lastRoute = (TRJRoute)routeList.get(routeList.size() - 1);
					if(lastRoute.getRailNo() == null){
						canBuildLoc = true;
					}else{
						canBuildLoc = player.getNo().equals(lastRoute.getRailNo());		
					}

				}else{
					canBuildLoc = true;
				}

				//フェリーによる移動の可能性もある。
				Iterator ite = ajustList.iterator();
				while (ite.hasNext()) {
					int point = 0;
					int cost = 0;

					CGFLocation toLoc = (CGFLocation) ite.next();
					
					boolean isFerry = this.getMain().getGameData().getFerry(startLoc, toLoc) != null;

					// Neighbours must lie on the map and must not have been expanded.
					if (toLoc.isEnable(this.getMain().getGameData().getMapSize()) && !selectedSet.contains(toLoc)) {
						
						//すでに開通済みの線路には0コストで競合しないようになっているが、連結の場合は相手せざるを得ない

						Set connectionSet = (Set)connectionMap.get(startLoc);
						// A leg already in the connection map costs nothing (plus the ferry
						// penalty for a ferry); build-only mode skips it because nothing needs to
						// be built.
						if( connectionSet != null && connectionSet.contains(toLoc)){
							cost = 0;
							//建設計算のみの時は、ひとっぽっとびはなし
							if(calculator.isBuildOnly()){
								continue;
							}else{
								if(isFerry){
									cost += ferryPenalty;
								}

							}
						}else{
							// -1 means the leg cannot be opened; in build-only mode, zero-cost
							// legs are skipped as well.
							cost = this.calConstCost(ferryPenalty, player.getNo(), startLoc, toLoc, calculator.isBuildOnly(), useOtherRail);
							if(cost == -1){
								//開通可能でない
								continue;
							}
							if(cost == 0 && calculator.isBuildOnly()){
								//建設のみチェックの時
								continue;
							}
						}
						
						//建設できない地点からは費用のかかるルートを伸ばさない
						if(!canBuildLoc && cost > 0){
							continue;
						}

						tmpRouteList = (List) pointMap.get(toLoc);
						
						// newRouteList becomes the path up to startLoc. If an earlier leg starts
						// at toLoc, isContains is set, no new leg is appended, and the prefix cut
						// there is what gets scored for toLoc.
						List newRouteList = new ArrayList();
						boolean isContains = false;
						Iterator ite2 = routeList.iterator();
						while(ite2.hasNext()){
							TRJRoute tmpRoute = (TRJRoute)ite2.next();
							if(tmpRoute.getFromLoc().equals(startLoc)){
								break;
							}
							newRouteList.add(tmpRoute);
							
							//StartLoc以前に同じ座標のRouteが存在するなら ループチェック用のフラグを立てる
							if(tmpRoute.getFromLoc().equals(toLoc)){
								isContains = true;
								break;
							}
							if(tmpRoute.getToLoc().equals(startLoc)){
								//自分にたどりつく前に、自分につながるケース
								break;
								
							}

						}
						
						
						
						//たどってきたルートを原型に、再計算をかける。
						if(!isContains){
							// A ferry leg's move cost is the remaining move plus half the train
							// speed, using integer division; a remaining move of 3 and speed 9
							// give 7.
							int ferryCost = this.getMain().getGameData().getFerryCost(startLoc, toLoc);
							int moveCost = startLoc.distance(toLoc);
							
							if(ferryCost > 0){
								//フェリーの場合は移動コストを変える
								moveCost = moveRest + player.getTrainSpeed() / 2;
							}

							//自らの開通可能ルート
							TRJRail rail = this.getMain().getGameData().getRailManager().getRail(startLoc, toLoc);

							// With no existing rail, the leg counts as the player's own.
							String railNo = rail == null ? player.getNo() : rail.getPlayerNo() ;

							//他プレイヤーの線路を使う場合
							if(railNo != null && !player.getNo().equals(railNo)){
								
								Set useRailSet = new HashSet();

								//移動コスト
								int totalMoveCost = 0;
								Iterator ite3 = routeList.iterator();
								while(ite3.hasNext()){
									TRJRoute route = (TRJRoute) ite3.next();
									
									totalMoveCost += route.getMoveCost();
									if(totalMoveCost > player.getTrainSpeed()){
										useRailSet.clear();
										totalMoveCost = route.getMoveCost();
									}
									
									if(route.getRailNo() != null){
										useRailSet.add(route.getRailNo());
									}
								}
								
								totalMoveCost += startLoc.distance(toLoc);
								if(totalMoveCost > player.getTrainSpeed()){
									//移動が列車の速度を超えるならば、他の線路は全て無効にする。
									useRailSet.clear();
								}
								
								if(!useRailSet.contains(railNo)){
									//他の線路を使うペナルティとして、コストを10にする
									cost = 10;
								}
							}
							
							TRJRoute route = new TRJRoute(startLoc, toLoc, cost, moveCost, ferryCost, railNo);

							if(!constStarted && cost > 0){
								constStarted = true;

								if(thinkOverMoveRest){
									route.setMoveCost(route.getMoveCost() + moveRest);
								}
							}
							
							newRouteList.add(route);

							// Ferry costs are recomputed on every candidate list before it is
							// scored.
							this.updateRouteListCost(newRouteList, player.getNo(), ferryPenalty, connectionMap);

							// Candidates at or above the move-cost limit are dropped.
							if(maxLength <= TRJRoute.totalMoveCost(newRouteList)){
								continue;
							}							
						}

						//最後がデフォルトではないときでも、最後までの評点を出す。
						point = calculator.totalConstPoint(player.getNo(), newRouteList, loc2, connectionMap, null);

						// A location new to the frontier is always added; a known one is replaced
						// only by a strictly better score.
						if (tmpRouteList == null) {

							arrayCnt = this.putPointArray(arrayCnt, pointMap, toLoc, locArray, newRouteList, pointArray, point);
						} else {
							if (calculator.totalConstPoint(player.getNo(),tmpRouteList, loc2, connectionMap, null) < point) {
								
								arrayCnt = this.putPointArray(arrayCnt, pointMap, toLoc, locArray, newRouteList, pointArray, point);
							}
						}
					}
				}

				// If no unexpanded entry remains, startLoc stays null and the search ends.
				startLoc = null;

				// The head is popped by shifting both arrays left by one. A location can sit in
				// the arrays several times, because inserts never remove older entries, so entries
				// already expanded are skipped.
				while (arrayCnt > 0) {

					CGFLocation loc = locArray[0];					
					int point = pointArray[0];
					
					//tmp配列の、自分までの部分を取得する
					System.arraycopy(pointArray, 1, tmpPointArray, 0, pointArray.length-1);
	
					//tmp配列の手前まで値を設定(全体－１)　を自分に設定
					System.arraycopy(tmpPointArray, 0, pointArray, 0, pointArray.length-1);
	
					//tmp配列を使って、自分部分の座標を取得する
					System.arraycopy(locArray, 1, tmpLocArray, 0, locArray.length-1);
	
					//tmp配列の手前まで値を設定(全体－１)　を自分に設定
					System.arraycopy(tmpLocArray, 0, locArray, 0, locArray.length-1);

					arrayCnt--;
					
					if (selectedSet.contains(loc)) {
						continue;
					}

					// Each popped score is written into the calculator, and createLowestRoute
					// later reads it back.
					calculator.setLastMaxPoint(point);					
					
					startLoc = loc;
					break;
				}
			} else {
				// When the start already equals loc2, a zero-length route is stored so that
				// getLastLoc returns loc2.
				if (routeList.size() == 0) {
					routeList.add(new TRJRoute(startLoc, startLoc, 0, 0, null));
				}
				startLoc = null;
			}
		}

		// If the frontier emptied before loc2, this is the path to the last expanded location.
		return routeList;
	}

	/**
	 * Inserts before the first entry with a lower point, so ties go after existing equal entries,
	 * and everything from there shifts right with the last slot lost. For points [9,5,2] in four
	 * slots, inserting 6 gives [9,6,5,2]. A full array with no lower entry stores nothing.
	 */
	private int putPointArray(int arrayCnt, Map pointMap, CGFLocation nextLoc, CGFLocation[] locArray, List tmpList, int[] pointArray, int tmpPoint){
		int i = 0;

		int[] tmpPointArray = new int[pointArray.length];
		CGFLocation[] tmpLocArray = new CGFLocation[locArray.length];
			
		for (i = 0; i < arrayCnt; i++) {
			if (pointArray[i] < tmpPoint) {
				//自分以降のコピーを取得
				System.arraycopy(pointArray, i, tmpPointArray, i +1 , pointArray.length-i-1);
				//自分のすぐ次のベースに設定
				System.arraycopy(tmpPointArray, i +1 , pointArray, i +1, pointArray.length-i-1);
				//自分以降のコピーを取得
				System.arraycopy(locArray, i,tmpLocArray, i +1 , locArray.length-i-1);
				//自分のすぐ次のベースに設定
				System.arraycopy(tmpLocArray, i +1 , locArray, i +1,	 locArray.length-i-1);

				break;
			}
		}
	    
		if (i < pointArray.length) {
			pointMap.put(nextLoc, new ArrayList(tmpList));
			
			int newArrayCnt = arrayCnt; 
			pointArray[i] = tmpPoint;
			locArray[i] = nextLoc;
			newArrayCnt++;
			// Caps the count at the array length when an insert into a full array pushed its last
			// entry out.
			if(newArrayCnt > pointArray.length){
				newArrayCnt = pointArray.length;
			}
			
			arrayCnt = newArrayCnt;
		}
		return arrayCnt;
	}
	
	/**
	 * Returns 0 for a free leg, a positive build cost, or -1 when the leg cannot be opened.
	 */
	private int calConstCost(int ferryPenalty, String pno, CGFLocation startLoc, CGFLocation toLoc, boolean isBuildOnly, boolean useOtherRail){
		
		CGFPlayer player = this.getMain().getGameData().getPlayer(pno);
		
		TRJRail rail = this.getMain().getGameData().getRailManager().getRail(startLoc, toLoc);

		int wcost = 0;

		// With build-only or no existing rail, the leg is priced as new construction. Two
		// major-city cells cost 0 outside build-only mode, a ferry costs the ferry penalty, and
		// anything else is priced by a trial rail and command.
		if(isBuildOnly || rail == null){
			//自分の開通可能ルートチェックのためRailオブジェクトを作る。

			TRJCell startCell = (TRJCell) this.getMain().getGameData().getCell(startLoc);
			TRJCell toCell = (TRJCell) this.getMain().getGameData().getCell(toLoc);
			TRJFerry ferry =this.getMain().getGameData().getFerry(startLoc, toLoc); 
			if(startCell == null || toCell == null){
				return -1;
			}
			if(!isBuildOnly && "1".equals(startCell.getMagerCity()) && "1".equals(toCell.getMagerCity())){
				//両方が大都市上だった場合
				wcost = 0;
			}else{
				if(ferry != null){
					wcost = ferryPenalty;	
				}else{
					rail = this.getMain().getGameData().getRailManager().createRail(startLoc, toLoc, player.getNo(), true);
					if(rail == null){
						//開通できない
						wcost = -1;
					}else{
						TRJConstRailCommand command =
							this.getMain().getGameData().getCommandManager().createConstRailCommand(rail, 0);
							
						if(!command.canNormalExecute()){
							wcost = -1;
						}else{
							wcost = command.getCost();
						}
					}
				}
			}
		}else{
			// An existing rail outside build-only mode is free if the player owns it; another
			// player's rail is free only when allowed, and the search adds its own penalty later.
			if(rail != null){
				if(rail.getPlayerNo().equals(player.getNo())) {
					wcost = 0;
				}else{
					if(useOtherRail && rail != null){
						//他のプレイヤーの線路の使用が許可されている時
						wcost = 0;
					}else{
						//他プレイヤ所有、かつ使用が許可されていない線路
						wcost = -1;
					}
				}
			}
		}
		
		return wcost;
	}
	
	/**
	 * コマンドのリストに変換する。
	 * @param routeList
	 * @return CmdList(TRJConstRailCommandのリスト)
	 */
	public List routeListToCmdList(List routeList){ 
		// Cleared first, so it reflects only this conversion.
		this.setLastLocation(null);
		List cmdList = new ArrayList();
		TRJPlayer player = (TRJPlayer)this.getMain().getGameData().getTurnManager().getTurnPlayer();
	
		// The running total starts from the player's current cost; the first command that pushes
		// it past getMaxConstCost stops the conversion.
		int cost = player.getCost();
		Iterator ite = routeList.iterator();

		while(ite.hasNext()){
			TRJRoute route = (TRJRoute) ite.next();

			// Ferry legs never become commands.
			if(this.getMain().getGameData().isFerryRoute(route)){
				//フェリーによるルートはcmdにならないことに注意

			}else{
				// Legs for which createRail returns null are skipped.
				TRJRail rail = this.getMain().getGameData().getRailManager().createRail(route.getFromLoc(), route.getToLoc(), player.getNo(), true);

				if(rail == null){
					continue;
				}
				
				// Each command carries its route's ferry cost.
				TRJConstRailCommand cmd = this.getMain().getGameData().getCommandManager().createConstRailCommand(rail, route.getFerryCost());
				
				// A command that cannot execute on its own is dropped. Conversion continues only
				// when the player already owns that rail or the route counts as connected, and
				// stops otherwise.
				if(cmd.canExecuteWithoutConnect()){
					cost += cmd.getCost();
					if(cost <= this.getMain().getGameData().getMaxConstCost()){
						this.setLastLocation(route.getToLoc());						
						
						cmdList.add(cmd);
					}else{
						break;
					}
				}else{
					TRJRail otherRail = this.getMain().getGameData().getRailManager().getRail(route.getFromLoc(), route.getToLoc());
					if(otherRail != null && otherRail.getPlayerNo().equals(player.getNo())){
					}else{
						
						if(this.getMain().getGameData().isConnectedRoute(route)){
							
						}else{
							break;
						}
					}
				}
			}
		}
		
		return cmdList;
	}
	

	
	/**
	 * @param main
	 */
	public void setMain(TRJMain main) {
		this.main = main;
	}
	/**
	 * @return
	 */
	public TRJMain getMain() {
		return main;
	}


	/**
	 * @param routeList
	 * @return
	 */
	public int totalConstCost(List routeList) {
		// Sums only each route's build cost; the separate ferryCost field is not included.
		int result = 0;
		Iterator ite = routeList.iterator();
		while(ite.hasNext()){
			TRJRoute route = (TRJRoute) ite.next();
			result += route.getCost();
		}
		return result;
	}

	/**
	 * @param lastLocation
	 */
	public void setLastLocation(CGFLocation lastLocation) {
		this.lastLocation = lastLocation;
	}

	/**
	 * @return
	 */
	public CGFLocation getLastLocation() {
		return lastLocation;
	}

	/**
	 * 建設可能距離のマージンを返す。
	 * ２都市間の値
	 * @return 
	 */
	public int getConstructLimit() {
		// Read from settings on every call.
		return this.getMain().getSetting().getIntegerValue("construct_max_length");
	}

	/**
	 * @return デフォルトの計算ロジック
	 */
	public ConstCostCalculator getCostCalc() {
		return costCalc;
	}
	
	/**
	 * Scores a route list as the negative of TRJRoute.totalCost, so cheaper lists rank higher.
	 * lastMaxPoint keeps the smallest score seen since the last set or clear, which starts at
	 * -999.
	 */
	public class ConstCostCalculator implements TRJPointCalculator{
		private boolean isBuildOnly = true;
		private int lastMaxPoint = -999;



		/**
		 * コンストラクタ。
		 * @param isBuildOnly 計算時に、建設の計算にとどめる場合はtrue
		 */
		public ConstCostCalculator(boolean isBuildOnly) {
			this.isBuildOnly = isBuildOnly;
		}
		/**
		 * @return
		 */
		public boolean isBuildOnly() {
			return isBuildOnly;
		}

		public int totalConstPoint(String pno, List tmpRouteList, CGFLocation loc2, Map connectMap, List vcList){

			int cost = -TRJRoute.totalCost(tmpRouteList);
			if(cost < this.lastMaxPoint){
				this.lastMaxPoint = cost;
			}
			
			return cost;
		}
		
		/**
		 * @return
		 */
		public int getLastMaxPoint() {
			return lastMaxPoint;
		}

		/**
		 * @param i
		 */
		public void setLastMaxPoint(int i) {
			lastMaxPoint = i;
		}

		/**
		 * 移動コストのマージン
		 *
		 * @return
		 */
		public int getOverMoveLimit() {
			// A margin of 0 limits a seed route to twice the straight distance.
			return 0;
		}

		/**
		 * @return
		 */
		public int getOtherRailUseLevel() {
			//0 :使用しない
			//1	:各駅コストの上乗せ有で、選択的使用
			
			return 1;
		}

		/**
		 * 
		 */
		public void clear() {
			this.setLastMaxPoint(-999);
		}
		/**
		 * 建設場所アップ容量のための評価
		 * @return
		 */
		public int getUpgradeCapacity() {
			return 0;
		}
		/**
		 * 速度向上のための評価
		 * @return
		 */
		public double getUpgradeSpeed() {
			return 0;
		}

	}

	/**
	 * loc1からloc2までの移動コストが最も低いルートのリストを返す。
	 * 自分の線路以外で建設が必要なルートは選ばない。
	 * 
	 * @param pno
	 * @param loc1
	 * @param loc2
	 * @param ferryPenalty
	 * @param connectionMap
	 * @param myConnectionMap
	 * @param useOtherRail
	 * @return
	 */
	public List createLowestRoute(String pno, CGFLocation loc1, CGFLocation loc2, int ferryPenalty, Map connectionMap, Map myConnectionMap, boolean useOtherRail){
		// A new calculator per call keeps lastMaxPoint from earlier searches out of this one;
		// thinkOverMoveRest is on.
		LowestCostMoveCalculator calc = new LowestCostMoveCalculator(pno);
		
		List result = this.createMaxPointRoute(pno, loc1, loc2, ferryPenalty, calc, connectionMap, myConnectionMap, true, useOtherRail);
		
		// A value still at -99999 means every scored list was rejected, so there is no usable
		// route.
		if(calc.getLastMaxPoint() == -99999){
			return null;
		}
		
		return result;
	}
	
	/**
	 * Scores by negative move cost. A leg on the player's own or unowned rail that needs building
	 * makes the whole list -99999. Another player's rail also subtracts its cost, plus 10 more
	 * when an AI pays a non-AI owner; own move 3 plus such a leg with move 2 and cost 10 gives
	 * -25.
	 */
	public class LowestCostMoveCalculator implements TRJPointCalculator{
		
		private int lastMaxPoint = -99999;
		private boolean isAi = false;
		
		/**
		 * コンストラクタ。
		 */
		public LowestCostMoveCalculator(String pno) {
			// Whether pno is AI is read once here and fixed for this calculator.
			this.setAi(TRJConstructRoutePlanner.this.getMain().getGameData().isAI(pno));
		}
		
		/**
		 * 建設コスト計算のみか否か
		 * @return
		 */
		public boolean isBuildOnly() {
			return false;
		}
		
		public int totalConstPoint(String pno, List tmpRouteList, CGFLocation loc2, Map connectMap, List vcList){
			
			int point = 0;

			Iterator ite = tmpRouteList.iterator();
			
			while(ite.hasNext()) {
				TRJRoute route = (TRJRoute) ite.next();
				if(route.getRailNo() == null || route.getRailNo().equals(pno)){
					
					if(route.getCost() > 0){
						return -99999;
					}
					point -= route.getMoveCost();								
					
				}else{
					
					point -= route.getMoveCost();
					point -= route.getCost();
					if(route.getCost() > 0 && this.isAi() && (!TRJConstructRoutePlanner.this.getMain().getGameData().isAI(route.getRailNo()))){
						//AIがAI以外のプレイヤーの線路に費用を払う場合はポイントを下げる。
						point = point - 10;
					}					
				}
			}
			// Unlike ConstCostCalculator, this keeps the highest score seen.
			if (this.getLastMaxPoint() < point) {
				this.setLastMaxPoint(point);
			}
			
			return point;
		}
		
		/**
		 * 記録した最大のポイントを返す。
		 * @return
		 */
		public int getLastMaxPoint() {
			return lastMaxPoint;
		}

		/**
		 * 最大のポイントを設定する。
		 * @param i
		 */
		public void setLastMaxPoint(int i) {
			lastMaxPoint = i;
		}

		/**
		 * 移動コストのマージン
		 *
		 * @return
		 */
		public int getOverMoveLimit() {
			return 0;
		}

		/**
		 * @return
		 */
		public int getOtherRailUseLevel() {
			//0 :使用しない
			//1	:各駅コストの上乗せ有で、選択的使用
			
			return 1;
		}

		/**
		 * 
		 */
		public void clear() {
			// Resets to -999 rather than the initial -99999.
			this.setLastMaxPoint(-999);
		}
		/**
		 * 建設場所アップ容量のための評価
		 * @return
		 */
		public int getUpgradeCapacity() {
			return 0;
		}
		/**
		 * 速度向上のための評価
		 * @return
		 */
		public double getUpgradeSpeed() {
			return 0;
		}
		/**
		 * AIプレイヤーとして評価するかどうかを設定する。
		 * @param isAi
		 */
		public void setAi(boolean isAi) {
			this.isAi = isAi;
		}
		public boolean isAi() {
			return isAi;
		}
	}
}
