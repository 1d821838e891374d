/*
 * Scores candidate train routes and deliveries for one computer player, so callers can rank them
 * by a single integer. Weights start from the field defaults, and init overrides them from this
 * character's entry in the AI document. totalConstPoint walks a route list and fills the instance
 * counters (cost, move cost, new-city counts by size, rail and build length), then combines them
 * with the weights. totalRoutePoint and totalBizPoint add reward, distance to other AI trains and
 * hint points. Several helpers call clear first, so the counters only describe the most recent
 * call and must be read straight after it.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telroro.cgf.CGFLocation;

/**
 * Each evaluation writes instance fields, so two evaluations running at once on one instance would
 * overwrite each other's counters.
 */
public class TRJAIPointCalculator implements TRJPointCalculator {
    
    /**
     * Gives access to game data, the AI document and the construct route planner; every scoring
     * method reads through it.
     */
    private TRJMain main;
    
    /** このキャラ人間というか、データのセットに使うやつ */
    private String charaNo;
	
	// 現在ターンの経路とその評価を保持するやつら
	/** 経路のコスト */
	private int cost;
	/** 線路使用ターン数 */
	private int moveCost;

	/** 経由するGC数 */
	private int gigaCity;
	/** 経由するLC数 */
	private int largeCity;
	/** 経由するMC数 */
	private int middleCity;
	/** 経由するSC数 */
	private int smallCity;
	/** 経路の長さ */
	private int railLength;
	/** 建設する路線の長さ */
	private int buildLength;
	
	// 各種係数
	/** コスト単位点 */
	private int costCEF = -20;
	/** 建設マス単位点 */
	private int buildCEF = 1;
	/** GC単位点 */
	private int gigaCityCEF = 500;
	/** LC単位点 */
	private int largeCityCEF = 250;
	/** MC単位点 */
	private int middleCityCEF = 50;
	/** SC単位点 */
	private int smallCityCEF = 20;
	/** 経路マス単位点 */
	private int railLengthCEF = 0;
	/** 物資単価*/
	private int rewardCEF = 20;
	/** マップ上物資単価 */
	private int onMapBizCEF = 3;
	/** 他プレイヤーとの距離1あたりに点数 */
	private int otherTrainDistanceCEF = 1;
	
	/** 移動コスト(利用線路ターン数単位点) */
	private int moveCostCEF = -5;

	// 前回の最高点
    private int lastMaxPoint = 0;
	
	/** 移動コストの上限範囲 */
	private int overMoveLimit = 50;
	
	/** 建設だけする場合 */
	private boolean buildOnly = false;
	
    /** 他人の線路の利用レベル */
    private int otherRailUseLevel = 1;
	
    /** 建設線路レベル */
    private double buildRailLevel = 1.0;
    
	/** ルーティング方針 */
	private int routingType = ROUTING_COURCE;
	/** 建設した道と最短コースを同一視 */
	public final static int ROUTING_COURCE = 1;
	/** 建設した道の重心を同一視 */
	public final static int ROUTING_BARYCENTER = 2;
	
	/** 容量の上昇量 */
	private int upgradeCapacity = 25;
	/** 機関車Lvの上昇量 */
	private double upgradeSpeed = 6.0d;
    /** 積載業務レベル */
    private int loadBizLevel = 1;
	
	/**
	 * init reads both main and charaNo, so it must run after both setters.
	 */
	TRJAIPointCalculator(TRJMain main, String charaNo){
	    setMain(main);
	    setCharaNo(charaNo);
	    init();
	}
	
	public void init(){
	    // The entry must exist and be a Map, or the get below throws NullPointerException. A
	    // non-numeric value makes parseInt throw, which leaves the keys before it applied and
	    // skips the rest.
	    Map charaDataMap = (Map)getMain().getAiDocument().getCharaMap().get(getCharaNo());
	    // Each key that is absent leaves the field default in place; for example "reward" set to
	    // "30" makes each reward unit worth 30 instead of 20.
	    String value = (String)charaDataMap.get("reward");
	    if(value != null){
	    	setRewardCEF(Integer.parseInt(value));
	    }
	    value = (String)charaDataMap.get("cost");
	    if(value != null){
	    	setCostCEF(Integer.parseInt(value));
	    }
	    value = (String)charaDataMap.get("gigaCity");
	    if(value != null){
	    	setGigaCityCEF(Integer.parseInt(value));
	    }
	    value = (String)charaDataMap.get("largeCity");
	    if(value != null){
	    	setLargeCityCEF(Integer.parseInt(value));
	    }
	    value = (String)charaDataMap.get("middleCity");
	    if(value != null){
	    	setMiddleCityCEF(Integer.parseInt(value));
	    }
	    value = (String)charaDataMap.get("smallCity");
	    if(value != null){
	    	setSmallCityCEF(Integer.parseInt(value));
	    }
	    value = (String)charaDataMap.get("moveCost");
        if(value != null){
        	setMoveCostCEF(Integer.parseInt(value));
        }
	    value = (String)charaDataMap.get("overMoveLimit");
        if(value != null){
        	setOverMoveLimit(Integer.parseInt(value));
        }
	    value = (String)charaDataMap.get("build");
        if(value != null){
        	setBuildCEF(Integer.parseInt(value));
        }
	    // buildRailLevel and speed below are parsed as doubles; the other keys must be integers.
	    value = (String)charaDataMap.get("buildRailLevel");
        if(value != null){
        	setBuildRailLevel(Double.parseDouble(value));
        }
	    value = (String)charaDataMap.get("otherRailUseLevel");
        if(value != null){
            setOtherRailUseLevel(Integer.parseInt(value));
        }
	    // Any integer is stored as given, so a value other than ROUTING_COURCE (1) or
	    // ROUTING_BARYCENTER (2) is not rejected here.
	    value = (String)charaDataMap.get("routing");
        if(value != null){
            setRoutingType(Integer.parseInt(value));
        }
	    value = (String)charaDataMap.get("speed");
        if(value != null){
            setUpgradeSpeed(Double.parseDouble(value));
        }
	    value = (String)charaDataMap.get("capacity");
        if(value != null){
            setUpgradeCapacity(Integer.parseInt(value));
        }
	    value = (String)charaDataMap.get("loadBizLevel");
        if(value != null){
            setLoadBizLevel(Integer.parseInt(value));
        }
	}
	
	/**
	 * 評価値をリセットする
	 */
	public void clear(){
	    // Resets only the per-route counters and lastMaxPoint; the weights loaded by init are
	    // kept.
	    setCost(0);
	    setMoveCost(0);
	    setGigaCity(0);
	    setLargeCity(0);
	    setMiddleCity(0);
	    setSmallCity(0);
	    setRailLength(0);
	    setBuildLength(0);
	    setLastMaxPoint(0);
	}
	
    /**
     * 経路上の都市にある業務の点数
     */
	private int totalOnMapBizPoint(String no, TRJBusiness loadBiz, List routeList) {
        // Gathers the first leg's start plus every leg's end, so consecutive legs give one chain
        // of stops. Each city is visited once through cityNoSet, and the business being scored is
        // left out by number. Example: two other businesses with rewards 10 and 5 give (10 + 5) *
        // 3 = 45.
        int point = 0;
        Set bizSet = new HashSet();
        Set cityNoSet = new HashSet();
        List locList = new ArrayList();
		// 評価値をリセット
		clear();
		// A null route leaves locList empty, so the result is 0.
		if(routeList != null){
			Iterator routeIte = routeList.iterator();
			while(routeIte.hasNext()){
				TRJRoute route = (TRJRoute)routeIte.next();
				if(locList.size() == 0){
					locList.add(route.getFromLoc());
				}
			    locList.add(route.getToLoc());
			}
		}
        Iterator locIte = locList.iterator();
        while(locIte.hasNext()){
            CGFLocation loc = (CGFLocation)locIte.next(); 
            TRJCell cell = (TRJCell)getMain().getGameData().getCell(loc);
            if(cell.getCityNo() != null && !cityNoSet.contains(cell.getCityNo())){
                cityNoSet.add(cell.getCityNo());
                // Asks the business manager for the businesses of this city as seen for player no.
                List bizList = getMain().getGameData().getBusinessManager().getBizListOnCity(no, cell.getCityNo());
                Iterator bizListIte = bizList.iterator();
                while(bizListIte.hasNext()){
                    TRJBusiness biz = (TRJBusiness)bizListIte.next();
                    // Matching by number removes loadBiz itself, so only the other businesses on
                    // the route add points.
                    if(!loadBiz.getNo().equals(biz.getNo())){
                        bizSet.add(biz);
                    }
                }
            }
        }
        Iterator bizSetIte = bizSet.iterator();
        while(bizSetIte.hasNext()){
            TRJBusiness biz = (TRJBusiness)bizSetIte.next();
            point += biz.getReward() * getOnMapBizCEF();
        }
        return point;
    }

	/**
	 * 経路の点数を測る(ここは経路の建設するマスとその駅数を計測する)
	 */
	public int totalConstPoint(String pno, 
                                      List tmpRouteList, 
                                      CGFLocation loc, 
                                      Map connectMap,
                                      List vcList
                                      ){

		// A null or empty route becomes one leg from loc to loc, so the dead-end scoring below
		// still runs. If loc is null as well, there is nothing to score and -999 is returned.
		if(tmpRouteList == null || tmpRouteList.size() == 0){
			tmpRouteList = new ArrayList();
			if(loc == null){
				return -999;
			}
			tmpRouteList.add(new TRJRoute(loc, loc, 0, 0, null));
		}
		
		// 評価値をリセット
		clear();
	    // Cities already connected for pno under connectMap; only cities outside this set count as
	    // newly reached.
	    Set citySet = getMain().getGameData().getRailManager().getCitySet(pno, connectMap);
	    Set newCitySet = new HashSet();
        // 現ターンの最終到着駅
        CGFLocation lastLoc = null;
        // 今ターンに接続した他社
        Set colorSet = new HashSet();
        // 今ターンの移動コスト
        int moveCostInTurn = 0;
        // 最後に繋がった線路
        int lastCost = 0;
        
		TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayer(pno);
		
		// Cap on the final cost; 99999 leaves it effectively uncapped unless the victory-condition
		// check below lowers it.
		int maxConstCost = 99999;
		// Applies only when victory-condition locations and loc are both given. If the nearest of
		// them is closer to loc than the route's total length, the cost is capped at a route
		// planned from there. Example: route length 8, nearest distance 5, planned cost 12 and
		// route cost 20 give a final cost of 12. A null plan sets the cap to 0.
		if(vcList != null && vcList.size() > 0){
	        if(loc != null){
	            CGFLocation nearestLoc = TRJRoute.getNearestLoc(vcList, loc);
	            if(nearestLoc.distance(loc) < TRJRoute.totalLength(tmpRouteList)){
	                List vcNearestRoute = getMain().getConstructRoutePlanner().planBetween2Point(player.getNo(), nearestLoc, loc, 0, this, connectMap, connectMap, true, false);
	                if(vcNearestRoute == null){
	                    maxConstCost = 0;
	                }else{
	                    maxConstCost = TRJRoute.totalCost(vcNearestRoute);
	                }
	            }
	        }
        }
		
		// 経路を順に評価
        Iterator ite = tmpRouteList.iterator();
        while(ite.hasNext()){
			TRJRoute route = (TRJRoute)ite.next();
			
			// 経路途中が他社の線路なら、10点のペナルティ
			// ただし、同路線を再度利用する場合は、ペナルティなし。同ターン内で複数なし
			// 移動ターンを経る場合は、再度スタートする
			TRJRail rail = getMain().getGameData().getRailManager().getRail(route.getFromLoc(), route.getToLoc());
			// moveCostInTurn tracks movement inside one train turn, limited by the player's train
			// speed. A leg that would pass the speed starts a new turn holding only that leg and
			// forgets the owners already penalised. Example: speed 9, 7 used and a leg of 3 gives
			// 10 > 9, so the count becomes 3.
			if(moveCostInTurn + route.getMoveCost() > player.getTrainSpeed()){
			    // 機関車のスピードを超える場合
			    colorSet.clear();
			    moveCostInTurn = route.getMoveCost();
			}else{
			    moveCostInTurn += route.getMoveCost();
			}
			// Using another player's rail adds 10 to cost once per owner per turn. Two legs on the
			// same owner's rail in one turn add 10 only once, which is -200 at the default cost
			// weight.
			if(rail != null){
			    if(!rail.getPlayerNo().equals(pno)){
			        if(!colorSet.contains(rail.getPlayerNo())){
			            setCost(getCost() + 10);
			            colorSet.add(rail.getPlayerNo());
			        }
			    }
			}
			// Landing exactly on the speed ends the turn, so the next leg starts from 0 with no
			// owners penalised.
			if(moveCostInTurn == player.getTrainSpeed()){
			    // 移動最大ターンに達した場合
			    colorSet.clear(); 
			    moveCostInTurn = 0;
			}
				
		    // 新たに到着した都市か
		    TRJCell cell = (TRJCell)getMain().getGameData().getCell(route.getFromLoc());
		    if(cell != null && cell.getCityNo() != null && !citySet.contains(cell.getCityNo())){
		        newCitySet.add(cell.getCityNo());
		    }
            cell = (TRJCell)getMain().getGameData().getCell(route.getToLoc());
            if(cell != null &&  cell.getCityNo() != null && !citySet.contains(cell.getCityNo())){
                newCitySet.add(cell.getCityNo());
            }
				
			
			// The leg's own cost is added on top of any rail penalty from above.
			setCost(getCost() + route.getCost());

            setMoveCost(getMoveCost() + route.getMoveCost());

			// 最後に繋がった線路のコスト
			lastCost = route.getCost();
			
			// Rail length counts every leg, but build length only counts legs with a positive
			// cost.
			int length = route.getFromLoc().distance(route.getToLoc());
			setRailLength(getRailLength() + length);
			if(route.getCost() > 0){
				setBuildLength(getBuildLength() + length);
			}
			// After the loop this holds the last leg's end, the point the dead-end distance is
			// measured from.
			lastLoc = route.getToLoc();
		}

		// 行き止まり地点～が指定されていれば、加える
		if(loc != null && lastLoc != null){
			// The gap from the last stop to loc adds its full distance to cost when the last leg
			// had a cost, and half when it did not (integer division, so 5 adds 5 or 2). Move cost
			// and rail length always get the full distance.
			if(lastCost != 0){
				setCost(getCost() + lastLoc.distance(loc));
			}else{
				setCost(getCost() + lastLoc.distance(loc) / 2);
			}
			
            setMoveCost(getMoveCost() + lastLoc.distance(loc));

			setRailLength(getRailLength() + lastLoc.distance(loc));
		}

		// VC都市からの建設コストを上限とする
		if(getCost() > maxConstCost){
		    // The cap applies after the dead-end distance has been added, so it bounds the whole
		    // cost.
		    setCost(maxConstCost);
		}
        // Each newly reached city is sorted into a size bucket by countupCity.
        Iterator cityIte = newCitySet.iterator();
        while(cityIte.hasNext()){
		    String cityNo = (String)cityIte.next();
		    TRJCity city = (TRJCity)getMain().getGameData().getCityMap().get(cityNo);
		    countupCity(city);
		}		
		// calCityPoint also includes build length times buildCEF, so both are halved together
		// below.
		int point = 0;
		// 都市単位点のみ条件が違う
		point += calCityPoint();
		
        TRJVictoryCondition vc = getMain().getGameData().getVcManager().getVictoryCondition();
        // VC接続してるなら、都市点のみ半分
        if(vc.isAcheveCityCondition(pno)){
            // Example: two large cities (500) plus 6 built cells (6) give 506, which becomes 253
            // once the player's city condition is met.
            point = (int)(point * 0.5);
        }

		// 経路長単位点
		point += getRailLength() * getRailLengthCEF();
		// Example with the default weights: cost 30 gives -600 and move cost 10 gives -50, so a
		// route must reach new cities to score above zero.
		point += getCost() * getCostCEF();
		point += getMoveCost() * getMoveCostCEF();
		return point;
	}
	
	/**
	 * 都市単位点
	 * @return point
	 */
	private int calCityPoint() {
        // Only meaningful after the counters have been filled by totalConstPoint or countupCity,
        // since it reads them without resetting them.
        int point = 0;
		point += getGigaCity() * getGigaCityCEF();
		point += getLargeCity() * getLargeCityCEF();
		point += getMiddleCity() * getMiddleCityCEF();
		point += getSmallCity() * getSmallCityCEF();
		point += getBuildLength() * getBuildCEF();		
		return point;
	}
	
    /**
     * 都市を種別カウントする
     * @param city
     */
	private void countupCity(TRJCity city) {
        // Terrain code of the city's cell picks the bucket. GC, TC and TK count as giga; LC counts
        // as large; MC, MP and NM count as middle; SC, SM, CM and NC count as small. Any other
        // code adds nothing.
        TRJCell cell = (TRJCell)getMain().getGameData().getCell(city.getLocation());
        if("GC".equals(cell.getTerrain().getTerrain())){
            setGigaCity(getGigaCity() + 1);
        }else if("TC".equals(cell.getTerrain().getTerrain())){
            setGigaCity(getGigaCity() + 1);
        }else if("TK".equals(cell.getTerrain().getTerrain())){
            setGigaCity(getGigaCity() + 1);
        }else if("LC".equals(cell.getTerrain().getTerrain())){
            setLargeCity(getLargeCity() + 1);
        }else if("MC".equals(cell.getTerrain().getTerrain())){
            setMiddleCity(getMiddleCity() + 1);
        }else if("MP".equals(cell.getTerrain().getTerrain())){
            setMiddleCity(getMiddleCity() + 1);
        }else if("SC".equals(cell.getTerrain().getTerrain())){
            setSmallCity(getSmallCity() + 1);
        }else if("SM".equals(cell.getTerrain().getTerrain())){
            setSmallCity(getSmallCity() + 1);
        }else if("CM".equals(cell.getTerrain().getTerrain())){
            setSmallCity(getSmallCity() + 1);
        }else if("NC".equals(cell.getTerrain().getTerrain())){
            setSmallCity(getSmallCity() + 1);
        }else if("NM".equals(cell.getTerrain().getTerrain())){
            setMiddleCity(getMiddleCity() + 1);
        }
	}

	/**
	 * 経路と業務リストの点数を計算する
	 */
	public int totalRoutePoint(String pno, 
                                   List tmpRouteList, 
                                   CGFLocation loc, 
                                   Map connectMap, 
                                   List bizList,
                                   List vcList){
		
		// 建設部分の点を計算
		int point = totalConstPoint(pno, tmpRouteList, loc, connectMap, vcList);
		
		// bizList must not be null, but null entries are skipped. getOtherTrainDistance calls
		// clear, so once a business has been scored the route counters no longer hold this route's
		// values.
		Iterator ite = bizList.iterator();
		while(ite.hasNext()){
			TRJBusiness biz = (TRJBusiness)ite.next();
			
			if(biz == null){
			    continue;
			}
			// Each business adds reward times rewardCEF, distance to the nearest other AI train,
			// and the hint point at its destination.
			point += biz.getReward() * getRewardCEF();
		
			// 他の列車との最短距離
			int locPoint = getOtherTrainDistance(pno, biz);
			point += locPoint * getOtherTrainDistanceCEF();
            
            point += getBizHintPoint(biz, connectMap);
            
		}
		
		return point;
	}
	
	/**
	 * Formats as "point:route" for logging.
	 */
	public String debugString(List routeList, int point){
		String str = point	+
		             ":" + 
		             TRJRoute.getRouteString(routeList);
		return str;
	}
	
	public void setCost(int cost) {
		this.cost = cost;
	}
	public int getCost() {
		return cost;
	}
	public void setMoveCost(int moveCost) {
		this.moveCost = moveCost;
	}
	public int getMoveCost() {
		return moveCost;
	}
	public void setGigaCity(int gigaCity) {
		this.gigaCity = gigaCity;
	}
	public int getGigaCity() {
		return gigaCity;
	}
	public void setLargeCity(int largeCity) {
		this.largeCity = largeCity;
	}
	public int getLargeCity() {
		return largeCity;
	}
	public void setMiddleCity(int middleCity) {
		this.middleCity = middleCity;
	}
	public int getMiddleCity() {
		return middleCity;
	}
	public void setSmallCity(int smallCity) {
		this.smallCity = smallCity;
	}
	public int getSmallCity() {
		return smallCity;
	}
	public void setRailLength(int railLength) {
		this.railLength = railLength;
	}
	public int getRailLength() {
		return railLength;
	}
	public int getCostCEF() {
		return costCEF;
	}
	public int getGigaCityCEF() {
		return gigaCityCEF;
	}
	public int getLargeCityCEF() {
		return largeCityCEF;
	}
	public int getMiddleCityCEF() {
		return middleCityCEF;	
	}
	public int getSmallCityCEF() {
		return smallCityCEF;
	}
	public int getRailLengthCEF() {
		return railLengthCEF;
	}
	public int getLastMaxPoint() {
		return lastMaxPoint;
	}
	
	public void setLastMaxPoint(int point){
		this.lastMaxPoint = point; 
	}
	public void setBuildOnly(boolean buildOnly) {
		this.buildOnly = buildOnly;
	}
	public boolean isBuildOnly() {
		return buildOnly;
	}

	public int getRewardCEF() {
		return rewardCEF;
	}
	public void setBuildLength(int buildLength) {
		this.buildLength = buildLength;
	}
	public int getBuildLength() {
		return buildLength;
	}
	public int getBuildCEF() {
		return buildCEF;
	}

    public int getOnMapBizCEF() {
        return onMapBizCEF;
    }

    public int totalBizPoint(String no, 
                                    CGFLocation fromLoc,
                                    TRJBusiness biz, 
                                    List route, 
                                    Map connectMap, 
                                    List loadList,
                                    List vcList){
    	int point = 0;
        // With no route, the business destination under connectMap is scored as a dead-end target.
        // With a route, loc is null, so there is no dead-end extension and the victory-condition
        // cap is skipped, because that check needs loc.
        if(route == null || route.size() == 0){
            point = totalConstPoint(no, route, biz.toLoc(connectMap), connectMap, vcList);
        }else{
            point = totalConstPoint(no, route, null, connectMap, vcList);
        }
        point += biz.getReward() * getRewardCEF();
        
        // Adds the rewards of the other businesses in the cities on the route; this call resets
        // the counters filled above.
        int onMapPoint = totalOnMapBizPoint(no, biz, route);
        point += onMapPoint;
	
		// 他の列車との最短距離
		int locPoint = getOtherTrainDistance(no, biz);
		point += locPoint * getOtherTrainDistanceCEF();
        
        point += getBizHintPoint(biz, connectMap);
        
		// ロード中の業務で同じ目的地なら、一緒に乗せる
        if(loadList != null){
    		Iterator ite = loadList.iterator();
    		while(ite.hasNext()){
    		    TRJBusiness loadedBiz = (TRJBusiness)ite.next();
    		    if(loadedBiz.getToNo().equals(biz.getToNo())){
    		        point += biz.getReward() * getRewardCEF();
    		    }
    		}	
    		
    		return point;
        }else{
            return point;
        }
	}

    public int getOtherTrainDistance(String no, TRJBusiness biz){
        int result = 0;
        // Clears the counters as a side effect, even though only the distance is returned.
        clear();
        Map connectMap = getMain().getGameData().getRailManager().createAllConnectionMap(false);
        TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayer(no);
        CGFLocation trainLoc = player.getTrainLoc();
        CGFLocation bizLoc = null;
        // Without a placed train, the destination is taken without a connection map; otherwise it
        // is taken using all current connections.
        if(trainLoc == null){
        	bizLoc = biz.toLoc();
        }else{
        	bizLoc = biz.toLoc(connectMap);
        }
        result = getOtherTrainDistance(no, bizLoc);
        return result;
    }

    public int getOtherTrainDistance(String no, CGFLocation bizLoc){
        int result = 0;
        // Only players other than no whose ai flag is "1" and whose train is placed are compared.
        // The result is the smallest distance, or 0 when none qualify. Example: AI trains at
        // distances 4 and 7 give 4.
        int minD = 9999;
        // Looks at the first getNinzu() entries of the player list.
        for(int i=0; i < getMain().getGameData().getNinzu(); i++){
            TRJPlayer anotherPlayer = (TRJPlayer)getMain().getGameData().getPlayerList().get(i);
            // 他の人で、コンピュータなやつ
            if(!no.equals(anotherPlayer.getNo()) && "1".equals(anotherPlayer.getAi())){
                // 列車の位置
                CGFLocation otherLoc = anotherPlayer.getTrainLoc();
                if(otherLoc != null){
                    int d = bizLoc.distance(otherLoc);
                    if(d < minD){
                        minD = d;
                        result = d;
                    }
                }
            }           
        }
        return result;
    }

    public int getCityPoint(String no, TRJCity city) {
        // After clear, build length is 0, so calCityPoint gives only this city's size weight.
        // Example: a large city at distance 3 from the nearest AI train scores 250 + 3 plus its
        // hint point.
        clear();
        CGFLocation loc = city.getLocation();
        countupCity(city);
        int point = calCityPoint();
        int locPoint = getOtherTrainDistance(no, loc);
        point += locPoint * getOtherTrainDistanceCEF();
        
        //ヒント
        point += getMain().getGameData().calHintPoint(loc);
        
        return point;
    }
    public int getOtherTrainDistanceCEF() {
        return otherTrainDistanceCEF;
    }
    public int getMoveCostCEF() {
        return moveCostCEF;
    }
    public int getOverMoveLimit() {
        return overMoveLimit;
    }
    public int getOtherRailUseLevel() {
        return otherRailUseLevel;
    }
    public double getBuildRailLevel() {
        return buildRailLevel;
    }
    public int getRoutingType() {
        return routingType;
    }
    public void setMain(TRJMain main) {
        this.main = main;
    }
    public TRJMain getMain() {
        return main;
    }

    /**
     * 係数群のセットとかなぁ
     */
    
    public void setCostCEF(int costCEF) {
        this.costCEF = costCEF;
    }
    public void setBuildCEF(int buildCEF) {
        this.buildCEF = buildCEF;
    }
    public void setGigaCityCEF(int gigaCityCEF) {
        this.gigaCityCEF = gigaCityCEF;
    }
    public void setLargeCityCEF(int largeCityCEF) {
        this.largeCityCEF = largeCityCEF;
    }
    public void setMiddleCityCEF(int middleCityCEF) {
        this.middleCityCEF = middleCityCEF;
    }
    public void setSmallCityCEF(int smallCityCEF) {
        this.smallCityCEF = smallCityCEF;
    }
    public void setRailLengthCEF(int railLengthCEF) {
        this.railLengthCEF = railLengthCEF;
    }
    public void setRewardCEF(int rewardCEF) {
        this.rewardCEF = rewardCEF;
    }
    public void setOnMapBizCEF(int onMapBizCEF) {
        this.onMapBizCEF = onMapBizCEF;
    }
    public void setOtherTrainDistanceCEF(int otherTrainDistanceCEF) {
        this.otherTrainDistanceCEF = otherTrainDistanceCEF;
    }
    public void setMoveCostCEF(int moveCostCEF) {
        this.moveCostCEF = moveCostCEF;
    }
    public void setOverMoveLimit(int overMoveLimit) {
        this.overMoveLimit = overMoveLimit;
    }
    public void setOtherRailUseLevel(int otherRailUseLevel) {
        this.otherRailUseLevel = otherRailUseLevel;
    }
    public void setBuildRailLevel(double buildRailLevel) {
        this.buildRailLevel = buildRailLevel;
    }
    public void setRoutingType(int routingType) {
        this.routingType = routingType;
    }
    public void setCharaNo(String charaNo) {
        this.charaNo = charaNo;
    }
    public String getCharaNo() {
        return charaNo;
    }
    public void setUpgradeCapacity(int upgradeCapacity) {
        this.upgradeCapacity = upgradeCapacity;
    }
    public int getUpgradeCapacity() {
        return upgradeCapacity;
    }
    
    public void setUpgradeSpeed(double upgradeSpeed) {
        this.upgradeSpeed = upgradeSpeed;
    }
    public double getUpgradeSpeed() {
        return upgradeSpeed;
    }
    public void setLoadBizLevel(int loadBizLevel) {
        this.loadBizLevel = loadBizLevel;
    }
    public int getLoadBizLevel() {
        return loadBizLevel;
    }
    
    public int getBizHintPoint(TRJBusiness biz, Map connectMap){
        // Hint point at the business destination, resolved under connectMap.
        CGFLocation toLoc = biz.toLoc(connectMap);
        return getMain().getGameData().calHintPoint(toLoc);
    }
}
