/*
 * Computer opponent that plans one player's turn: where to place the train, which rail to lay, and
 * which moves, loads and unloads to queue on the game's shared command list. constructRail and
 * moveTrain clear the cached connection maps and run thinkRoute. thinkRoute loops between picking
 * a business to load and a business to deliver, turns the choice into mainRoute, and walks it
 * through doConstRail or doMoveTrain until phaseStop is set. Planning state lives in instance
 * fields that these entry points reset. Candidates are scored on worker threads that are joined
 * before results are compared, and the route planners work on deep-copied connection maps.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFUtil;
import telroro.trj.cmd.TRJCommand;
import telroro.trj.cmd.TRJConstRailCommand;
import telroro.trj.cmd.TRJLoadCommand;
import telroro.trj.cmd.TRJMoveCommand;
import telroro.trj.cmd.TRJTrainPlaceCommand;
import telroro.trj.cmd.TRJTrainUpgradeCommand;
import telroro.trj.cmd.TRJUnloadCommand;

/**
 * AIとしてのキャラクターを表すクラス。<BR>
 */
public class TRJAICharacter implements TRJAI {

    private TRJMain main;
    /**
     * Source of scoring and tuning values: routing type, load and rail-use levels, and upgrade
     * weights. changeCharaNo rebuilds it. Worker threads create their own instances through
     * createPointCalculator for route planning, but many scoring calls still read this shared
     * instance.
     */
    private TRJAIPointCalculator pointCalculator;
    /**
     * Cost reported by the point calculator after the last planBizRoute. placeTrain reads it right
     * after calBizPoint to drop businesses whose route would exceed the build budget, so those two
     * calls must stay adjacent.
     */
    private int initialCost = 0;
    /**
     * Route the simulated train follows in thinkRoute. doMoveTrain or doConstRail consumes it, and
     * a null value ends the planning loop.
     */
    private List mainRoute = null;
    /**
     * Businesses treated as aboard during planning, in delivery order. thinkRoute starts it from
     * the player's load list, and the load, unload and delivery steps edit it in place.
     * hasFerryPenalty(String) and getMyConnectMap read it, so its contents also decide which
     * connection map is used.
     */
    private List sortedLoadList = new ArrayList();
    private List sortedLocList = null;
    private String sortedLocKey = "";
    /**
     * Most orders kept by createTopOrder. With five or more items, the n! permutations are cut to
     * the four shortest straight-line tours before any route planning starts.
     */
    private final int ORDER_LIMIT = 4;
    /**
     * Simulated train position during a phase. doMoveTrain and constructRouteList advance it, and
     * every new plan starts from it.
     */
    private CGFLocation currentThinkLoc = null;
    /**
     * Train position at the start of thinkRoute. constructRouteList compares it with
     * currentThinkLoc: while they are equal, a ferry crossing is given half the train speed as
     * move cost.
     */
    private CGFLocation initialLoc = null;
    /**
     * True during moveTrain and false during constructRail. It selects doMoveTrain or doConstRail
     * in thinkRoute and changes how load candidates are evaluated.
     */
    private boolean isMove = false;
    /**
     * Move cost spent so far in the phase, compared with train speed to cap how far a plan
     * reaches.
     */
    private int moveCost = 0;
    /**
     * Build cost and delivery reward accumulated in the phase. thinkRoute combines them with money
     * and loan to test the asset victory condition.
     */
    private int constCost = 0;
    private int reward = 0;
    /**
     * Business chosen to pick up next. thinkRouteLoadBiz sets it and clears nextTargetBiz at the
     * same time, and it is cleared once it has been loaded or passed over.
     */
    private TRJBusiness nextLoadBiz = null;
    /**
     * Loaded business chosen for delivery. It survives between phases, and thinkRoute keeps it
     * only if it is still in the load list.
     */
    private TRJBusiness nextTargetBiz = null;
    /**
     * Ends the thinkRoute loop. Any step that cannot proceed sets it: no route, a command that
     * cannot execute, or the budget or speed being reached.
     */
    private boolean phaseStop = false;
    /**
     * Lazily built maps of the player's network, cleared at the start of moveTrain and
     * constructRail. Segments planned during the phase are written into them, so later plans treat
     * those segments as already connected.
     */
    private Map myConnectMap = null;
    private Map myConnectMapWithoutFerry = null;
    /**
     * Businesses already accounted for this phase; candidate evaluation and loading at a city skip
     * them.
     */
    private List loadedBizList = new ArrayList();
    private String charaNo;
    /**
     * createOnBoardBizList keeps at most this many of the nearest candidates. The first
     * MIN_BIZ_LIST are kept regardless of distance, and the rest only within train speed plus 10.
     */
    public static final int MAX_BIZ_LIST = 7;
    public static final int MIN_BIZ_LIST = 3;
    /**
     * Segments toward the unmet city victory condition, produced by planConstRouteForWin. Every
     * scoring call receives it, and constructRail reuses it.
     */
    private List vcRoute = null;
    /**
     * Build commands for the new segments accepted by the last planConstRouteForWin, queued later
     * by constructRail.
     */
    private List vcCmdList = new ArrayList();
    /**
     * Cap on concurrently running ConstRoutePlanner threads. It is set to twice the processor
     * count, so 8 on a four-core machine.
     */
    private int maxThread;

    /**
     * コンストラクタ。
     * @param main メインシステム
     * @param charaNo キャラクタ
     */
    public TRJAICharacter(TRJMain main, String charaNo) {
        // setMain must run before changeCharaNo, because building the point calculator reads
        // getMain().
        this.setMain(main);
        this.changeCharaNo(charaNo);
        this.setMaxThread(Runtime.getRuntime().availableProcessors() * 2);
    }

    /**
     * キャラクタを変更する。
     * @param charaNo キャラクタ
     */
    public void changeCharaNo(String charaNo) {
        // The number is set first because createPointCalculator reads getCharaNo.
        this.setCharaNo(charaNo);
        this.setPointCalculator(this.createPointCalculator());
    }

    /**
     * 車両を配置する。<BR>
     * @param no プレイヤー番号
     */
    public void placeTrain(String no) {

        TRJPlayer player = (TRJPlayer) this.getMain().getGameData().getPlayer(no);
        // 駅配置は、どこにも前もって配置されていない荷物（登場済み）の中から
        // その荷物の出発点で、最もポイントが稼げる場所に配置する。
        int maxPoint = -999;
        TRJBusiness maxBiz = null;
        // Candidates are the businesses already on the board for this player. Each is scored from
        // its own origin, with no connection map and no loaded list.
        Map onBoardMap = this.getBusinessManager().getOnBoardWithPlayerNo(no);
        CGFLocation placeLoc = null;
        Map locPointMap = new HashMap();
        for (Iterator ite = onBoardMap.values().iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            // calBizPoint also sets initialCost through planBizRoute, and the next check reads
            // that value. A business whose route would cost more than the build budget is ignored.
            int point = this.calBizPoint(no, biz, biz.fromLoc(), null, false, null);
            if (this.getInitialCost() > this.getMaxConstCost()) {
                continue;
            }
            // Points of businesses sharing an origin are summed, so a location with several cargos
            // wins. If two businesses leave the same cell with 120 and 80 points, the second is
            // scored 200 and becomes maxBiz when 200 beats the best so far.
            Integer prePoint = (Integer) locPointMap.get(biz.fromLoc());
            if (prePoint != null) {
                point = point + prePoint.intValue();
            }
            locPointMap.put(biz.fromLoc(), new Integer(point));

            if (point > maxPoint) {
                maxBiz = biz;
                maxPoint = point;
            }

        }

        if (maxBiz != null) {
            // Same ferry penalty as calFerryPenalty, used to plan the cheapest build route from
            // the chosen origin to its destination.
            int ferryPenalty = player.calFerryUsePenalty();
            if (!maxBiz.isFerryUsed()) {
                ferryPenalty = ferryPenalty + maxBiz.getFerryPenalty();
            }
            List routeList = this.getMain().getConstructRoutePlanner().planBetween2Point(no, maxBiz.fromLoc(), maxBiz.toLoc(), ferryPenalty, this.getPointCalculator());
            if (routeList != null) {
                TRJCell cell = null;
                // The placement cell is the start of the last leading segment still inside the
                // origin city. The first segment's start is always taken, and the walk stops at
                // the first segment that leaves the city. With no route, placeLoc stays null and
                // the fallback below runs.
                for (Iterator ite = routeList.iterator(); ite.hasNext();) {
                    TRJRoute route = (TRJRoute) ite.next();
                    TRJCell newCell = (TRJCell) this.getMain().getGameData().getCell(route.getFromLoc());
                    if (cell == null) {
                        placeLoc = route.getFromLoc();
                        cell = newCell;
                    } else if (maxBiz.getFromNo().equals(newCell.getCityNo())) {
                        placeLoc = route.getFromLoc();
                        cell = newCell;
                    } else {
                        break;
                    }
                }
            }
        }
        // Fallback: the city with the highest city point. maxPoint is reset to 0, so a city is
        // picked only if it scores above zero; otherwise nothing is placed.
        if (placeLoc == null) {
            // 都市配置
            maxPoint = 0;
            for (Iterator ite = this.getMain().getGameData().getCityMap().values().iterator(); ite.hasNext();) {
                TRJCity city = (TRJCity) ite.next();
                int point = this.getPointCalculator().getCityPoint(no, city);
                if (point > maxPoint) {
                    placeLoc = city.getLocation();
                    maxPoint = point;
                }
            }
        }

        if (placeLoc != null) {
            // Commands are queued only when they can execute, and the placement sound plays only
            // outside server mode.
            TRJTrainPlaceCommand cmd = this.getCommandManager().createTrainPlaceCommand(placeLoc, player.getNo());
            if (cmd.canExecute()) {
                this.getCommandManager().getCommandList().add(cmd);
                if (!this.getMain().isServerMode()) {
                    this.getMain().getSoundManager().playEffect(this.getMain().getSoundSetting().getEffectSound("place"));
                }
            }

            if (maxBiz != null) {

                // After placing, a load of the chosen business is queued, then a load of each
                // business listed on the same city. Each one goes in only if its load command can
                // execute.
                TRJLoadCommand cmd2 = this.getCommandManager().createLoadCommand(placeLoc, maxBiz, no);
                if (cmd2.canExecute()) {
                    this.getCommandManager().getCommandList().add(cmd2);
                }
                TRJCell cell = (TRJCell) this.getMain().getGameData().getCell(placeLoc);
                if (cell.getCityNo() != null) {
                    List onCityBizList = this.getMain().getGameData().getBusinessManager().getBizListOnCity(no, cell.getCityNo());
                    if (onCityBizList != null) {
                        for (Iterator ite = onCityBizList.iterator(); ite.hasNext();) {
                            TRJBusiness biz = (TRJBusiness) ite.next();
                            TRJLoadCommand cmd3 = this.getCommandManager().createLoadCommand(placeLoc, biz, no);
                            if (cmd3.canExecute()) {
                                this.getCommandManager().getCommandList().add(cmd3);
                            }
                        }
                    }
                }

            }

        }

    }

    public TRJCommandManager getCommandManager() {
        return this.getMain().getGameData().getCommandManager();
    }

    /**
     * ビジネスポイントを計算する。
     * @param no プレイヤー番号
     * @param biz ビジネス
     * @param loc 開始地点
     * @param connectMap 接続マップ
     * @param ferryPenalty フェリーペナルティ
     * @param loadedList 積み込みリスト
     * @return ビジネスポイント
     */
    private int calBizPoint(String no, TRJBusiness biz, CGFLocation loc, Map connectMap, boolean ferryPenalty, List loadedList) {
        // -999 marks a business with no route or an empty route, so it loses to any reachable one.
        // planBizRoute also updates initialCost as a side effect.
        int result = -999;
        List route = this.planBizRoute(no, biz, loc, connectMap, ferryPenalty);
        if (route != null && route.size() > 0) {
            result = this.getPointCalculator().totalBizPoint(no, biz.fromLoc(connectMap), biz, route, connectMap, loadedList, this.getVcRoute());
        }
        return result;
    }

    /**
     * ビジネスのルートを計画する。<BR>
     * @param no
     * @param biz
     * @param startLoc
     * @param connectMap
     * @param ferryPenalty
     * @return
     */
    protected List planBizRoute(String no, TRJBusiness biz, CGFLocation startLoc, Map connectMap, boolean ferryPenalty) {
        // Builds a build route in up to three legs: from the nearest existing start point to
        // startLoc, from startLoc to the business origin, and from the nearest point of those legs
        // to the destination. initialCost is zeroed first and set from the calculator after the
        // first two legs. A failed second or third leg is simply left out.
        this.setInitialCost(0);

        Set startLocSet = this.getMain().getGameData().getRailManager().createConstStartSet(no, ferryPenalty);
        CGFLocation bizLoc = startLoc;
        if (biz != null) {
            bizLoc = biz.toLoc(connectMap);
        }
        // Start points come from the rail manager. Ties on distance to startLoc are broken by
        // distance to the destination, or to startLoc itself when biz is null.
        CGFLocation nearestLoc = this.getNearestLoc(startLoc, bizLoc, startLocSet);

        List route = null;
        // Already standing on a start point, so the first leg is empty.
        if (nearestLoc.equals(startLoc)) {
            route = new ArrayList();
        } else {
            route = this.getMain().getConstructRoutePlanner().planBetween2Point(no, nearestLoc, startLoc, this.calFerryPenalty(no, biz), this.getPointCalculator());
        }

        // Only a failed first leg makes the whole plan null.
        if (route == null) {
            return null;
        }

        if (biz != null) {
            List bizFromRoute = this.getMain().getConstructRoutePlanner().planBetween2Point(no, startLoc, biz.fromLoc(connectMap), this.calFerryPenalty(no, biz), this.getPointCalculator());
            if (bizFromRoute != null) {
                route.addAll(bizFromRoute);
            }
        }

        if (route != null) {
            this.setInitialCost(this.getPointCalculator().getCost());
        }

        // Both ends of every segment so far become candidate starts for the final leg.
        Set newStartLocSet = new HashSet();
        for (Iterator ite = route.iterator(); ite.hasNext();) {
            TRJRoute r = (TRJRoute) ite.next();
            newStartLocSet.add(r.getFromLoc());
            newStartLocSet.add(r.getToLoc());
        }

        // Without a business, only the leg to startLoc is returned; planConstRouteToTrainLoc
        // relies on this when the train carries nothing.
        if (biz == null) {
            return route;
        }

        // The final leg starts from the collected point nearest the destination, with ties going
        // to the point nearer the origin. startLoc is used when no point was collected.
        nearestLoc = this.getNearsetLocFromBiz(biz, newStartLocSet, false);
        if (nearestLoc == null) {
            nearestLoc = startLoc;
        }
        List route2 = this.getMain().getConstructRoutePlanner().planBetween2Point(no, nearestLoc, biz.toLoc(connectMap), this.calFerryPenalty(no, biz), this.getPointCalculator());
        if (route2 != null) {
            route.addAll(route2);
        }
        return route;
    }

    /**
     * フェリーペナルティを計算する。
     * @param no プレイヤー番号
     * @param biz ビジネス
     * @return フェリーペナルティ
     */
    public int calFerryPenalty(String no, TRJBusiness biz) {
        // Player's own ferry-use penalty, plus the business's penalty while that business has not
        // used a ferry. A null business adds nothing.
        int ferryPenalty = this.getPlayer(no).calFerryUsePenalty();

        if (biz != null) {
            if (!biz.isFerryUsed()) {
                ferryPenalty = ferryPenalty + biz.getFerryPenalty();
            }
        }
        return ferryPenalty;
    }

    /**
     * ビジネスから一番近い場所を取得する。
     * @param biz ビジネス
     * @param startLocSet 開始地点の集合
     * @param isFromAsTarget true:from-toで考える、false:to-fromで考える。
     * @return 一番近い場所
     */
    private CGFLocation getNearsetLocFromBiz(TRJBusiness biz, Set startLocSet, boolean isFromAsTarget) {
        // isFromAsTarget chooses which end of the business is the primary distance; the other end
        // breaks ties.
        CGFLocation loc1;
        CGFLocation loc2;
        if (isFromAsTarget) {
            loc1 = biz.fromLoc();
            loc2 = biz.toLoc();
        } else {
            loc1 = biz.toLoc();
            loc2 = biz.fromLoc();
        }
        return this.getNearestLoc(loc1, loc2, startLocSet);
    }

    /**
     * ２点への距離が一番近い場所を取得する。<BR>
     * @param loc1 最優先の距離
     * @param loc2 loc1同じの時の場所
     * @param startLocSet 開始地点の集合
     * @return 一番近い場所
     */
    private CGFLocation getNearestLoc(CGFLocation loc1, CGFLocation loc2, Set startLocSet) {
        // Linear scan that returns the location closest to loc1, with ties decided by loc2 and
        // then by the set's iteration order. An empty set returns null. Example: two candidates
        // both 3 from loc1, and 5 and 2 from loc2, give the second.
        CGFLocation nearestLoc = null;
        for (Iterator ite = startLocSet.iterator(); ite.hasNext();) {
            CGFLocation loc = (CGFLocation) ite.next();
            if (nearestLoc == null) {
                nearestLoc = loc;
                continue;
            }
            if (loc1.distance(loc) < loc1.distance(nearestLoc)) {
                nearestLoc = loc;
                continue;
            }
            if (loc1.distance(loc) == loc1.distance(nearestLoc)) {
                if (loc2.distance(loc) < loc2.distance(nearestLoc)) {
                    nearestLoc = loc;
                }
            }
        }
        return nearestLoc;
    }

    /**
     * ビジネスを荷降ろしする。
     * @param no プレイヤー番号
     * @param loadList 積み込みリスト
     * @param targetLoc 荷降ろし場所
     * @return 荷降ろしがあった場合、true
     */
    protected boolean unloadBiz(String no, List loadList, CGFLocation targetLoc) {
        // Queues unload commands for loaded businesses whose destination city is the city at
        // targetLoc, and adds each one's calculated reward to reward. loadList is rewritten in
        // place, so callers passing sortedLoadList see unloaded businesses removed. A non-city
        // cell leaves the list untouched and returns false.
        boolean continueFlg = false;
        if (((TRJCell) this.getMain().getGameData().getCell(targetLoc)).getCityNo() != null) {
            List newLoadList = new ArrayList();
            for (Iterator ite = loadList.iterator(); ite.hasNext();) {
                TRJBusiness biz = (TRJBusiness) ite.next();
                if (biz.getToNo().equals(((TRJCell) this.getMain().getGameData().getCell(targetLoc)).getCityNo())) {
                    TRJUnloadCommand cmd = this.getMain().getGameData().getCommandManager().createUnloadCommand(targetLoc, biz, no);
                    if (cmd.canExecute()) {
                        continueFlg = true;
                        this.getCommandList().add(cmd);
                        this.setReward(this.getReward() + biz.getCalcReward());
                    } else {
                        newLoadList.add(biz);
                        // An unload that cannot execute ends the phase.
                        this.setPhaseStop(true);
                        break;
                    }
                } else {
                    newLoadList.add(biz);
                }
            }
            loadList.clear();
            loadList.addAll(newLoadList);
        }
        return continueFlg;
    }

    /**
     * ビジネスから出発するビジネスを取得する。
     * @param no プレイヤー番号
     * @param loadList 積み込みリスト
     * @param targetLoc 現在の場所
     * @return 出発するビジネスのリスト
     */
    protected List unloadFromBiz(String no, List loadList, CGFLocation targetLoc) {
        // Returns, in list order, the loaded businesses whose origin city is the city at
        // targetLoc. The list is empty when the cell is not a city. unloadCurrentLocBiz uses this.
        List result = new ArrayList();
        if (((TRJCell) this.getMain().getGameData().getCell(targetLoc)).getCityNo() != null) {
            for (Iterator ite = loadList.iterator(); ite.hasNext();) {
                TRJBusiness biz = (TRJBusiness) ite.next();
                if (biz.getFromNo().equals(((TRJCell) this.getMain().getGameData().getCell(targetLoc)).getCityNo())) {
                    result.add(biz);
                }
            }
        }
        return result;
    }

    /**
     * ビジネス数を取得する。
     * @return
     */
    protected int getBizAcountCount() {
        // Size of the candidate arrays in createOnBoardBizList. It is larger than MAX_BIZ_LIST, so
        // those arrays never fill.
        return 10;
    }

    /**
     * ビジネスリストをソートする。<BR>
     * @param loadList 見込みリスト
     * @param pointCalList ポイント計算のリスト
     */
    private void sortBizList(List loadList, List pointCalList) {
        // Reorders loadList in place to follow the runners, which the caller has already sorted by
        // descending point.
        loadList.clear();
        for (Iterator ite = pointCalList.iterator(); ite.hasNext();) {
            PointCalRunner pc = (PointCalRunner) ite.next();
            loadList.add(pc.getBiz());
        }
    }

    /**
     * 計算用スレッドのリストを作成する。<BR>
     *
     * @param no プレイヤー番号
     * @param connectMap 接続マップ
     * @param loadList ロードリスト
     * @param targetLoc 次のターゲット場所
     * @return 計算用スレッドのリスト
     */
    protected List createPointCalRunnerList(String no, Map connectMap, List loadList, CGFLocation targetLoc) {
        // Scores each business on its own thread and returns the runners sorted best first,
        // reordering loadList the same way. Each runner gets a new HashMap of connectMap. That
        // copies only the top-level entries, so the connection sets themselves are shared between
        // runners.
        List pointCalList = new ArrayList();
        List threadList = new ArrayList();
        for (Iterator ite = loadList.iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            Map map = new HashMap(connectMap);
            PointCalRunner pc = new PointCalRunner(this, no, targetLoc, biz, map, loadList);
            pointCalList.add(pc);
            Thread thread = new Thread(pc);
            thread.setPriority(Thread.MIN_PRIORITY);
            threadList.add(thread);
            thread.start();
        }
        for (Iterator ite = threadList.iterator(); ite.hasNext();) {
            Thread thread = (Thread) ite.next();
            try {
                // All threads are joined before sorting, so the points are read after the runs
                // end.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // PointCalRunner.compareTo sorts in descending order: points 150, 300 and -999 come out as
        // 300, 150, -999.
        Collections.sort(pointCalList);

        this.sortBizList(loadList, pointCalList);
        return pointCalList;

    }

    /**
     * 移動コマンドを作成する。
     *
     * @param no プレイヤー番号
     * @param route ルート
     * @return 移動コマンド
     */
    protected TRJMoveCommand createMoveCommand(String no, TRJRoute route) {
        // A ferry move is used only when no rail joins the two points and a ferry connects them;
        // otherwise a normal move is created.
        TRJFerry routeFerry = this.getFerry(route);
        TRJMoveCommand cmd = null;
        TRJRail rail = this.getMain().getGameData().getRailManager().getRail(route.getFromLoc(), route.getToLoc());
        if (rail == null && routeFerry != null) {
            cmd = this.getMain().getGameData().getCommandManager().createMoveFerryCommand(route.getFromLoc(), route.getToLoc(), no);
        } else {
            cmd = this.getMain().getGameData().getCommandManager().createMoveCommand(route.getFromLoc(), route.getToLoc(), no);
        }
        return cmd;
    }

    /**
     * フェリーを取得する。
     *
     * @param route ルート
     * @return フェリー
     */
    private TRJFerry getFerry(TRJRoute route) {
        // Matches a ferry listed at the start point whose two ports are the route's ends, in
        // either direction. Returns null when there is none.
        TRJFerry routeFerry = null;
        List ferryList = this.getMain().getGameData().getFerryListAtLocation(route.getFromLoc());
        Iterator ite = ferryList.iterator();
        while (ite.hasNext()) {
            TRJFerry ferry = (TRJFerry) ite.next();
            if (ferry.getPortLoc1().equals(route.getFromLoc()) && ferry.getPortLoc2().equals(route.getToLoc())) {
                routeFerry = ferry;
                break;
            } else if (ferry.getPortLoc2().equals(route.getFromLoc()) && ferry.getPortLoc1().equals(route.getToLoc())) {
                routeFerry = ferry;
                break;
            }
        }
        return routeFerry;
    }

    /**
     * TRJMainを設定する。
     * @param main TRJMain
     */
    public void setMain(TRJMain main) {
        this.main = main;
    }

    /**
     * TRJMainを取得する。
     * @return TRJMain
     */
    public TRJMain getMain() {
        return main;
    }

    /**
     * ビジネスマネージャを取得する。
     * @return ビジネスマネージャ
     */
    public TRJBusinessManager getBusinessManager() {
        return this.getMain().getGameData().getBusinessManager();
    }

    /**
     * ポイント計算を行うクラスを取得する。
     * @return 戦略ポイント計算を行うクラス
     */
    public TRJAIPointCalculator getPointCalculator() {
        return pointCalculator;
    }

    /**
     * ポイント計算を行うクラスを設定する。
     * @param pointCalculator 戦略ポイント計算を行うクラス
     */
    public void setPointCalculator(TRJAIPointCalculator pointCalculator) {
        this.pointCalculator = pointCalculator;
    }

    /**
     * ポイント計算を行うクラスを作成する。
     * @return 戦略ポイント計算を行うクラス
     */
    public TRJAIPointCalculator createPointCalculator() {
        return new TRJAIPointCalculator(this.getMain(), this.getCharaNo());
    }

    /**
     * 開始計算コストを設定する。
     * @param initialCost 開始計算コスト
     */
    public void setInitialCost(int initialCost) {
        this.initialCost = initialCost;
    }

    /**
     * 開始計算コストを取得する。
     * @return 開始計算コスト
     */
    public int getInitialCost() {
        return this.initialCost;
    }

    /**
     * プレイヤーの車両をアップグレードが可能かを判定する。
     * @param no プレイヤー番号
     * @return アップグレード可能な場合、true
     */
    protected boolean canTrainUpgrade(String no) {
        // An upgrade is possible only while the player's connection value exceeds the train's
        // speed rank. Connection 3 with rank 2 gives true; 2 with 2 gives false.
        int speedRank = this.getPlayer(no).getTrain().getSpeedrank();
        if (this.getPlayer(no).getConnection() <= speedRank) {
            return false;
        }
        return true;
    }

    /**
     * 勝利条件の都市に接続するための敷設ルートを計画する。<BR>
     * @param no プレイヤー番号
     * @param connectMap 接続マップ
     * @return 登録されたルート
     */
    protected List planConstRouteForWin(String no, Map connectMap) {
        // Plans rail from the player's connected cities toward cities of unmet city victory
        // conditions. Returns the segments to use, already connected ones included, and refills
        // vcCmdList with build commands for new segments within the build budget. New segments are
        // written into connectMap; callers pass the cached network map, so later planning this
        // turn treats them as connected.
        List result = new ArrayList();
        TRJVictoryConditionManager vcManager = this.getMain().getGameData().getVcManager();
        TRJVictoryCondition vc = vcManager.getVictoryCondition();
        if (vc.isAcheve(no)) {
            return result;
        }
        List vcList = vc.getCityCondList();
        // Connected major cities. If there are none, the first city cell found among the map keys
        // seeds the set, in map iteration order.
        Set citySet = this.getMain().getGameData().getRailManager().getConnectionMGCitySet(connectMap);
        if (citySet.size() == 0) {
            for (Iterator ite = connectMap.keySet().iterator(); ite.hasNext();) {
                CGFLocation loc = (CGFLocation) ite.next();
                TRJCell cell = (TRJCell) this.getMain().getGameData().getCell(loc);
                if (cell != null && cell.getCityNo() != null) {
                    citySet.add(cell.getCityNo());
                    break;
                }
            }
        }

        // 未接続な都市をリストに追加する
        Set nonConnectCitySet = new HashSet();
        // Every city of each unmet condition that is not yet connected is collected.
        for (Iterator ite = vcList.iterator(); ite.hasNext();) {
            TRJVictoryCondition.CityCondition cityCond = (TRJVictoryCondition.CityCondition) ite.next();
            if (cityCond.isAcheve(citySet)) {
                continue;
            }
            for (Iterator ite2 = cityCond.getCityList().iterator(); ite2.hasNext();) {
                String cityNo = (String) ite2.next();
                if (!citySet.contains(cityNo)) {
                    nonConnectCitySet.add(cityNo);
                }
            }
        }
        if (nonConnectCitySet.size() == 0) {
            return result;
        }

        // 勝利を目指すためのルートの作成
        int minCost = 999;
        List minRoute = null;
        for (Iterator ite = nonConnectCitySet.iterator(); ite.hasNext();) {
            String cityNo1 = (String) ite.next();
            TRJCity city1 = (TRJCity) this.getMain().getGameData().getCityMap().get(cityNo1);
            int minDistance = 999;
            TRJCity minDCity = null;
            for (Iterator ite2 = citySet.iterator(); ite2.hasNext();) {
                String cityNo2 = (String) ite2.next();
                TRJCity city2 = (TRJCity) this.getMain().getGameData().getCityMap().get(cityNo2);
                int d = city2.getLocation().distance(city1.getLocation());
                if (d < minDistance) {
                    minDCity = city2;
                    minDistance = d;
                }
            }
            if (minDCity != null) {
                List routeList = this.getMain().getConstructRoutePlanner().planToCity(no, minDCity.getLocation(), 0, city1, this.getPointCalculator(), connectMap, connectMap, false);
                if (routeList == null || routeList.size() == 0) {
                    continue;
                }
                int totalCost = TRJRoute.totalCost(routeList);
                if (totalCost < minCost) {
                    minCost = totalCost;
                    minRoute = routeList;
                }
            }

        }
        if (minRoute == null || minRoute.size() == 0) {
            // With no route toward victory, the calculator's build-only flag is cleared before an
            // empty list is returned.
            this.getPointCalculator().setBuildOnly(false);
            return result;
        }

        int totalCost = 0;
        // Cleared here so vcCmdList holds only this plan's commands.
        this.getVcCmdList().clear();
        for (Iterator ite = minRoute.iterator(); ite.hasNext();) {
            TRJRoute route = (TRJRoute) ite.next();
            Set connectSet = (Set) connectMap.get(route.getFromLoc());
            if (connectSet != null && connectSet.contains(route.getToLoc())) {
                result.add(route);
                continue;
            } else if (this.getMain().getGameData().isFerryRoute(route)) {
                result.add(route);
                continue;
            } else {

                List tmpRoute = null;
                // Segments spanning a distance of 3 or less are used as they are. Longer ones are
                // replanned into shorter pieces, falling back to the segment itself when
                // replanning fails.
                if (route.getFromLoc().distance(route.getToLoc()) <= 3) {
                    tmpRoute = null;
                } else {
                    tmpRoute = this.getMain().getConstructRoutePlanner().planBetween2Point(no, route.getFromLoc(), route.getToLoc(), 0, this.getPointCalculator(), connectMap, connectMap);
                }
                if (tmpRoute == null) {
                    tmpRoute = new ArrayList();
                    tmpRoute.add(route);
                }

                for (Iterator ite2 = tmpRoute.iterator(); ite2.hasNext();) {
                    TRJRoute route2 = (TRJRoute) ite2.next();
                    connectSet = (Set) connectMap.get(route2.getFromLoc());
                    if (connectSet != null && connectSet.contains(route2.getToLoc())) {
                        result.add(route2);
                        continue;
                    } else if (this.getMain().getGameData().isFerryRoute(route2)) {
                        result.add(route2);
                        continue;
                    } else {

                        // Each new piece becomes a build command. Pieces are accepted while the
                        // running total stays within the build budget, and the first unaffordable
                        // one returns what has been collected. Example: budget 20 and costs 8, 7,
                        // 6 accept the first two (15) and stop at the third (21).
                        TRJRail rail = this.getRailManager().createRail(route2.getFromLoc(), route2.getToLoc(), no, true);
                        TRJConstRailCommand cmd = this.getCommandManager().createConstRailCommand(rail, route2.getFerryCost());
                        if (this.getMaxConstCost() >= totalCost + cmd.getCost()) {
                            route2.putToConnectionMap(connectMap);
                            result.add(route2);
                            this.getVcCmdList().add(cmd);
                            totalCost = totalCost + cmd.getCost();
                        } else {
                            return result;
                        }
                    }

                }
            }
        }

        return result;
    }

    /**
     * コマンドリストを取得する。
     * @return コマンドリスト
     */
    public List getCommandList() {
        return this.getMain().getGameData().getCommandManager().getCommandList();
    }

    /**
     * 最も近い場所を取得する。
     * @param no プレイヤー番号
     * @param targetList
     * @return 最も近い場所
     */
    protected CGFLocation getNearestBizLoc(String no, List targetList) {
        // Returns the first entry; an empty list throws IndexOutOfBoundsException.
        return (CGFLocation) targetList.get(0);
    }

    /**
     * 積み込みリストの初期マックスポイントを取得する。
     * @param loadList ビジネス
     * @return 初期マックスポイント
     */
    protected int startMaxPoint(List loadList) {
        // Starting best point: -999 for an empty list, 0 otherwise.
        int maxPoint = -999;
        if (loadList.size() > 0) {
            maxPoint = 0;
        }
        return maxPoint;
    }

    /**
     * ビジネスが移動範囲内かをチェックする。
     * @param no プレイヤー番号
     * @param biz ビジネス
     * @param city 到着都市
     * @return 移動範囲内の場合、true
     */
    protected boolean bizCheckMoveRange(String no, TRJBusiness biz, TRJCity city) {
        // True when another player's train is near the business origin (distance minus 2 no more
        // than its speed) and its planned move route to the city costs no more than its train
        // speed. Example: distance 9 and speed 7 give 7 ≤ 7, so the route is planned. The player's
        // own number is skipped.
        boolean inRange = false;
        Map connectMap = this.getMain().getGameData().getRailManager().createAllConnectionMap(false);
        for (int j = 0; j < this.getMain().getGameData().getNinzu(); j++) {
            TRJPlayer player = (TRJPlayer) this.getMain().getGameData().getPlayerList().get(j);
            if (!player.getNo().equals(no) && player.getTrainLoc() != null && player.getTrainLoc().distance(biz.fromLoc(connectMap)) - 2 <= player.getTrainSpeed()) {
                List moveRoute = this.getMain().getMoveRoutePlanner().planToCity(player.getNo(), player.getTrainLoc(), false, city);
                if (moveRoute == null || TRJRoute.totalMoveCost(moveRoute) > player.getTrain().getSpeed()) {
                    continue;
                }
                inRange = true;
                break;
            }
        }
        return inRange;
    }

    /**
     * ビジネスが移動範囲内かをチェックする。
     * @param no プレイヤー番号
     * @param bizLoc ビジネスの場所
     * @param city 到着都市
     * @return 移動範囲内の場合、true
     */
    protected boolean bizCheckMoveRange(String no, CGFLocation bizLoc, TRJCity city) {
        // Same test as the business version, using a given location in place of the business
        // origin and no connection map.
        boolean inRange = false;
        for (int j = 0; j < this.getMain().getGameData().getNinzu(); j++) {
            TRJPlayer player = (TRJPlayer) this.getMain().getGameData().getPlayerList().get(j);
            if (!player.getNo().equals(no) && player.getTrainLoc() != null && player.getTrainLoc().distance(bizLoc) - 2 <= player.getTrainSpeed()) {
                List moveRoute = this.getMain().getMoveRoutePlanner().planToCity(player.getNo(), player.getTrainLoc(), false, city);
                if (moveRoute == null || TRJRoute.totalMoveCost(moveRoute) > player.getTrain().getSpeed()) {
                    continue;
                }
                inRange = true;
                break;
            }
        }
        return inRange;
    }

    /**
     * ビジネスマネージャを取得する。
     * @return ビジネスマネージャ
     */
    protected TRJBusinessManager getBizManager() {
        return this.getMain().getGameData().getBusinessManager();
    }

    /**
     * プレイヤーを取得する。
     * @param no プレイヤー番号
     * @return プレイヤー
     */
    protected TRJPlayer getPlayer(String no) {
        return (TRJPlayer) this.getMain().getGameData().getPlayer(no);
    }

    /**
     * 鉄道マネージャを取得する。
     * @return 鉄道マネージャ
     */
    protected TRJRailManager getRailManager() {
        return this.getMain().getGameData().getRailManager();

    }

    /**
     * 異なる方向にあるかどうかを判定する。<BR>
     * @param targetLoc 現在の場所
     * @param loadTargetBiz 積み込み候補のビジネス
     * @param loadTargetBizPoint 積み込み候補のビジネスのポイント
     * @param biz 比較するビジネス
     * @param bizPoint 比較するビジネスのポイント
     * @param connectionMap 接続マップ
     * @return 異なる方向と判断した場合、true
     */
    protected boolean isOtherDirection(CGFLocation targetLoc, TRJBusiness loadTargetBiz, int loadTargetBizPoint, TRJBusiness biz, int bizPoint, Map connectionMap) {

        // Decides whether a candidate load leads away from the current target. A candidate scoring
        // below the target never counts, and a negative target point always counts. Otherwise the
        // two destinations are compared geometrically.
        if (loadTargetBizPoint < bizPoint) {
            return false;
        }

        if (bizPoint < 0) {
            return true;
        }

        CGFLocation loc1 = loadTargetBiz.toLoc(connectionMap);
        CGFLocation loc2 = biz.toLoc(connectionMap);

        int d01 = targetLoc.distance(loc1);
        int d02 = targetLoc.distance(loc2);
        int d12 = loc1.distance(loc2);
        // minD is the shorter path from here through one destination to the other. The result is
        // true only if that detour exceeds each direct distance by at least the build budget.
        // Example: d01 5, d02 8, d12 20 and budget 20 give minD 25; 25−5 = 20 passes, but 25−8 =
        // 17 does not, so the result is false.
        int minD = d01 + d12 < d02 + d12 ? d01 + d12 : d02 + d12;

        boolean b = (minD - d01 >= this.getMaxConstCost() && minD - d02 >= this.getMaxConstCost());
        return b;
    }

    /**
     * ビジネスリストを作成する。
     * @param no プレイヤー番号
     * @param connectMap 接続マップ
     * @param loadList 積み込みリスト
     * @param targetLoc 行き先の場所
     * @param targetList ターゲットリスト
     * @return ビジネスリスト
     */
    protected List createBizList(String no, Map connectMap, List loadList, CGFLocation targetLoc, List targetList) {
        // Orders the loaded businesses for delivery and appends target locations to targetList.
        // For one business, the target is its destination city's nearest location. For several,
        // they are scored, split into those within 200 points of the best and the rest, and each
        // group is ordered separately, better group first.
        if (loadList.size() == 1) {
            List result = new ArrayList(loadList);
            TRJBusiness biz = (TRJBusiness) loadList.get(0);
            TRJCity city = (TRJCity) this.getMain().getGameData().getCityMap().get(biz.getToNo());
            targetList.add(city.nearestCityLoc(connectMap));
            return result;
        }
        if (loadList.size() == 0) {
            return loadList;
        }

        List plusList = new ArrayList();
        List minusList = new ArrayList();
        List runnerList = this.createPointCalRunnerList(no, connectMap, loadList, targetLoc);
        final int RANGE_POINT = 200;
        // Runners are sorted best first, so the threshold is the best point minus 200, floored at
        // 0. Best 500 gives 300, so 320 joins the first group and 250 the second. Best 150 gives
        // 0, so only negative points fall into the second group.
        int rangeLine = ((PointCalRunner) runnerList.get(0)).getPoint() - RANGE_POINT;
        if (rangeLine < 0) {
            rangeLine = 0;
        }

        for (Iterator ite = runnerList.iterator(); ite.hasNext();) {
            PointCalRunner runner = (PointCalRunner) ite.next();
            if (runner.getPoint() >= rangeLine) {
                plusList.add(runner.getBiz());
            } else {
                minusList.add(runner.getBiz());
            }
        }

        List result = new ArrayList();
        result.addAll(this.createBizListLocal(no, connectMap, plusList, targetLoc, targetList));
        result.addAll(this.createBizListLocal(no, connectMap, minusList, targetLoc, targetList));
        return result;

    }

    /**
     * ビジネスリストを作成する。
     * @param no プレイヤー番号
     * @param connectMap 接続マップ
     * @param loadList 積み込みリスト
     * @param targetLoc 行き先の場所
     * @param targetList ターゲットリスト
     * @return ビジネスリスト
     */
    private List createBizListLocal(String no, Map connectMap, List loadList, CGFLocation targetLoc, List targetList) {
        // Same single and empty cases as createBizList. Otherwise the best planned order is
        // returned and its first visited location added to targetList. A copy of the input is
        // returned when no order could be planned.
        if (loadList.size() == 1) {
            List result = new ArrayList(loadList);
            TRJBusiness biz = (TRJBusiness) loadList.get(0);
            TRJCity city = (TRJCity) this.getMain().getGameData().getCityMap().get(biz.getToNo());
            targetList.add(city.nearestCityLoc(connectMap));
            return result;
        }
        if (loadList.size() == 0) {
            return new ArrayList(loadList);
        }

        List locationList = new ArrayList();
        ConstRoutePlanner planner = this.createBizOrder(no, targetLoc, loadList, locationList, connectMap);
        if (planner == null || planner.getBizList() == null || locationList.size() <= 0) {
            return new ArrayList(loadList);
        }

        targetList.add(locationList.get(0));
        return planner.getBizList();
    }

    /**
     * ビジネスリストをもとめられたロジックでソートする。
     *
     * @param pno プレイヤー番号
     * @param loadList ビジネスリスト
     * @return ソートされたビジネスリスト
     */
    public List sortTargetBizList(String pno, List loadList) {
        // Routing type 1 orders by planned course and 2 by distance to a reward-weighted centre.
        // Any other type returns the same list object unchanged.
        if (1 == this.getPointCalculator().getRoutingType()) {
            return this.sortTargetBizListByCource(pno, loadList);
        } else if (2 == this.getPointCalculator().getRoutingType()) {
            return this.sortTargetBizListByBarycenter(pno, loadList);
        } else {
            return loadList;
        }
    }

    /**
     * ターゲット場所リストをソートする。<BR>
     * @param pno
     * @param targetLoc ターゲット場所
     * @param targetList ターゲットリスト
     * @param connectMap 接続マップ
     * @param ferryPenalty フェリーペナルティ
     * @return ソートされたターゲットリスト
     */
    protected List sortTargetList(String pno, CGFLocation targetLoc, List targetList, Map connectMap, boolean ferryPenalty) {
        // Zero or one location needs no ordering. Otherwise the best planned order is returned, or
        // a copy in the given order when planning finds none.
        if (targetList.size() <= 1) {
            return targetList;
        }
        Map connectionMap = (Map) CGFUtil.deepCopy(connectMap);
        List result = this.createLocOrder(pno, targetLoc, targetList, connectionMap, ferryPenalty);
        if (result != null && result.size() > 0) {
            return result;
        }
        return new ArrayList(targetList);

    }

    /**
     * ビジネスリストの順序を作成し、順序を戻す。<BR>
     * @param pno プレイヤー番号
     * @param startLoc 開始地点
     * @param loadList 積み込みリスト
     * @param locationList 場所のリスト
     * @param connectMap 接続マップ
     * @return ビジネスリストの順序
     */
    private ConstRoutePlanner createBizOrder(String pno, CGFLocation startLoc, List loadList, List locationList, Map connectMap) {

        // Tries every order of the businesses, trimmed to four by createTopOrder, each on a
        // ConstRoutePlanner thread with its own deep-copied map and calculator. The winner has the
        // lowest total build cost, with ties going to lower move cost. Its visited locations are
        // copied into locationList, which is left empty when no planner found a route.
        ConstRoutePlanner resultPlanner = null;
        List allOrder = createAllOrder(loadList);
        allOrder = createTopOrder(startLoc, allOrder, connectMap);
        // The ferry penalty used for all orders is the sum over every business.
        int ferryPenalty = this.calTotalFerryPenalty(pno, loadList);
        int i = 0;
        List minLocationList = null;
        int minRouteMove = 9999;
        int minRouteCost = 9999;
        List runnerList = new ArrayList();
        while (i < allOrder.size()) {
            int cnt = 0;
            for (Iterator ite = runnerList.iterator(); ite.hasNext();) {
                ConstRoutePlanner planner = (ConstRoutePlanner) ite.next();
                if (!planner.isFinished()) {
                    cnt++;
                }
            }
            // Throttle: count the planners not yet finished and wait 10 ms when the cap is
            // reached, then start as many as there are free slots. The outer loop repeats until
            // every order has a planner.
            if (cnt == this.getMaxThread()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                }
            }
            for (; cnt < this.getMaxThread() && i < allOrder.size(); cnt++, i++) {
                List order = (List) allOrder.get(i);
                TRJAIPointCalculator calc = this.createPointCalculator();
                Map connectionMap = (Map) CGFUtil.deepCopy(connectMap);
                ConstRoutePlanner planner = new ConstRoutePlanner(pno, startLoc, order, null, connectionMap, calc, ferryPenalty);
                runnerList.add(planner);
                planner.start();
            }
        }
        // Each planner is joined, finished or not, before its result is read.
        for (Iterator ite = runnerList.iterator(); ite.hasNext();) {
            ConstRoutePlanner planner = (ConstRoutePlanner) ite.next();
            try {
                planner.join();
                if (planner.getResultRoute() == null) {
                    continue;
                }
                int routeMove = TRJRoute.totalMoveCost(planner.getResultRoute());
                int routeCost = TRJRoute.totalCost(planner.getResultRoute());

                if (routeCost < minRouteCost) {
                    resultPlanner = planner;
                    minLocationList = planner.getLocationList();
                    minRouteMove = routeMove;
                    minRouteCost = routeCost;
                } else if (routeCost == minRouteCost) {
                    if (routeMove < minRouteMove) {
                        resultPlanner = planner;
                        minLocationList = planner.getLocationList();
                        minRouteMove = routeMove;
                        minRouteCost = routeCost;
                    }
                }
            } catch (InterruptedException e) {
            }
        }

        locationList.clear();
        if (minLocationList != null) {
            locationList.addAll(minLocationList);
        }
        return resultPlanner;
    }

    /**
     * 上位オーダーを作成する。
     * @param startLoc 開始地点
     * @param orderList オーダーリスト
     * @param connectMap 接続マップ
     * @return 上位オーダー
     */
    private List createTopOrder(CGFLocation startLoc, List orderList, Map connectMap) {
        // Keeps the orders with the shortest straight-line tour from startLoc through each item's
        // destination, at most ORDER_LIMIT of them, shortest first.
        if (orderList.size() <= ORDER_LIMIT) {
            return orderList;
        }

        List[] orderAry = new List[ORDER_LIMIT];
        int[] distanceAry = new int[ORDER_LIMIT];
        int cnt = 0;
        for (Iterator ite = orderList.iterator(); ite.hasNext();) {
            List order = (List) ite.next();
            CGFLocation targetLoc = startLoc;
            List[] tmpOrderAry = new List[ORDER_LIMIT];
            int[] tmpDistanceAry = new int[ORDER_LIMIT];
            int totalMove = 0;
            for (Iterator ite2 = order.iterator(); ite2.hasNext();) {
                Object obj = ite2.next();
                CGFLocation nextLoc = null;

                // A business contributes its destination and a location contributes itself; any
                // other item ends the tour.
                if (obj instanceof TRJBusiness) {
                    TRJBusiness biz = (TRJBusiness) obj;
                    nextLoc = biz.toLoc(connectMap);
                } else if (obj instanceof CGFLocation) {
                    nextLoc = (CGFLocation) obj;
                }
                if (nextLoc == null) {
                    break;
                }
                totalMove = totalMove + targetLoc.distance(nextLoc);
                targetLoc = nextLoc;
            }
            if (cnt == 0) {
                orderAry[0] = order;
                distanceAry[0] = totalMove;
                cnt++;
            } else {
                // Insertion into the kept arrays: the order goes before the first kept order with
                // a strictly longer tour, shifting the rest right and dropping any fifth. Example:
                // kept 7 and 10, plus a new 8, gives 7, 8, 10. Equal tours stay behind earlier
                // ones.
                for (int i = 0; i < cnt; i++) {
                    if (totalMove < distanceAry[i]) {
                        if (i > 0) {
                            System.arraycopy(orderAry, 0, tmpOrderAry, 0, i);
                            System.arraycopy(distanceAry, 0, tmpDistanceAry, 0, i);
                        }
                        if (i < ORDER_LIMIT - 1 && cnt - i > 0) {
                            if (cnt == ORDER_LIMIT) {
                                cnt--;
                            }
                            System.arraycopy(orderAry, i, tmpOrderAry, i + 1, cnt - i);
                            System.arraycopy(distanceAry, i, tmpDistanceAry, i + 1, cnt - i);
                        }

                        tmpOrderAry[i] = order;
                        tmpDistanceAry[i] = totalMove;
                        cnt++;
                        if (cnt > ORDER_LIMIT) {
                            cnt = ORDER_LIMIT;
                        }
                        System.arraycopy(tmpOrderAry, 0, orderAry, 0, cnt);
                        System.arraycopy(tmpDistanceAry, 0, distanceAry, 0, cnt);
                        break;
                    }
                }
            }
        }
        List result = new ArrayList();
        for (int i = 0; i < cnt; i++) {
            result.add(orderAry[i]);
        }
        return result;
    }

    /**
     * 場所リストの順序を作成し、順序を戻す。<BR>
     *
     * @param startLoc 開始地点
     * @param locList 場所リスト
     * @param connectMap 接続マップ
     * @param ferryPenalty フェリーペナルティ
     * @return 場所リストの順序
     */
    public List createLocOrder(String pno, CGFLocation startLoc, List locList, Map connectMap, boolean ferryPenalty) {
        // Location version of createBizOrder. Each planner gets a fresh connection map from the
        // rail manager and a zero ferry penalty. Returns the winning planner's location order,
        // chosen by lowest build cost and then lowest move cost, or null when no planner found a
        // route.
        List resultOrder = null;
        List allOrderLoc = createAllOrder(locList);
        allOrderLoc = createTopOrder(startLoc, allOrderLoc, connectMap);
        int minRouteCost = 9999;
        int maxRouteMove = 9999;

        int i = 0;
        List runnerList = new ArrayList();
        while (i < allOrderLoc.size()) {
            int cnt = 0;
            for (Iterator ite = runnerList.iterator(); ite.hasNext();) {
                ConstRoutePlanner planner = (ConstRoutePlanner) ite.next();
                if (!planner.isFinished()) {
                    cnt++;
                }
            }

            if (cnt == this.getMaxThread()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                }
            }
            for (; cnt < this.getMaxThread() && i < allOrderLoc.size(); cnt++, i++) {
                List orderLoc = (List) allOrderLoc.get(i);
                TRJAIPointCalculator calc = this.createPointCalculator();
                Map connectionMap = this.getMain().getGameData().getRailManager().createConnectionMap(pno, ferryPenalty);
                ConstRoutePlanner planner = new ConstRoutePlanner(pno, startLoc, null, orderLoc, connectionMap, calc, 0);
                runnerList.add(planner);
                planner.start();
            }
        }
        for (Iterator ite = runnerList.iterator(); ite.hasNext();) {
            ConstRoutePlanner planner = (ConstRoutePlanner) ite.next();
            try {
                planner.join();
                if (planner.getResultRoute() == null) {
                    continue;
                }
                int cost = TRJRoute.totalCost(planner.getResultRoute());

                if (cost < minRouteCost) {
                    minRouteCost = cost;
                    resultOrder = planner.getLocList();
                    List allRoutes = planner.getLocationList();
                    maxRouteMove = TRJRoute.totalMoveCost(planner.getResultRoute());
                } else if (cost == minRouteCost) {
                    int routeMove = TRJRoute.totalMoveCost(planner.getResultRoute());
                    if (routeMove < maxRouteMove) {
                        minRouteCost = cost;
                        resultOrder = planner.getLocList();
                        List allRoutes = planner.getLocationList();
                        maxRouteMove = routeMove;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
        return resultOrder;
    }

    /**
     * オーダーを文字列に変換する。
     * @param resultOrder オーダー
     * @return オーダー文字列
     */
    protected String orderString(List resultOrder) {
        // Destination city names joined with '-', for display.
        StringBuffer buffer = new StringBuffer(100);
        for (Iterator ite = resultOrder.iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            if (buffer.length() > 0) {
                buffer.append("-");
            }
            TRJCity city = (TRJCity) this.getMain().getGameData().getCityMap().get(biz.getToNo());
            buffer.append(city.getName());
        }
        return buffer.toString();
    }

    /**
     * 場所オーダーを文字列に変換する。
     * @param resultOrder オーダー
     * @return オーダー文字列
     */
    protected String orderLocString(List resultOrder) {
        StringBuffer buffer = new StringBuffer(100);
        for (Iterator ite = resultOrder.iterator(); ite.hasNext();) {
            CGFLocation loc = (CGFLocation) ite.next();
            if (buffer.length() > 0) {
                buffer.append("-");
            }
            buffer.append(loc.toString());
        }
        return buffer.toString();
    }

    /**
     * フェリー料金を計算する。
     *
     * @param pno プレイヤー番号
     * @param loadList オーダーリスト
     * @return フェリー料金
     */
    private int calTotalFerryPenalty(String pno, List loadList) {
        // Sums calFerryPenalty over the list, so the player's own penalty is counted once per
        // business. With a player penalty of 2 and businesses adding 3 and 0, the total is 5 + 2 =
        // 7.
        int totalFerryPenalty = 0;
        for (Iterator ite = loadList.iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            totalFerryPenalty = totalFerryPenalty + this.calFerryPenalty(pno, biz);
        }
        return totalFerryPenalty;
    }

    /**
     * オーダーのルートを作成する。
     *
     * @param pno プレイヤー番号
     * @param startLoc 開始地点
     * @param bizList ビジネスリスト
     * @param connectionMap 接続マップ
     * @param calc ポイント計算クラス
     * @param ferryPenalty フェリーペナルティ
     * @param locationList 場所のリスト
     * @return ルート
     */
    public List createOrderRoute(String pno, CGFLocation startLoc, List bizList, Map connectionMap, TRJPointCalculator calc, int ferryPenalty, List locationList) {
        // Plans consecutive legs from startLoc through each item: a business leads to its
        // destination city, a location to itself. Each accepted leg is written into connectionMap
        // so later legs reuse it; its end goes into locationList and its segments into the result.
        // A failed leg is skipped without moving the start, and an item with no end stops the
        // walk.
        CGFLocation targetLoc = startLoc;
        TRJConstructRoutePlanner planner = this.getMain().getConstructRoutePlanner();
        List result = new ArrayList();
        for (Iterator ite = bizList.iterator(); ite.hasNext();) {
            Object obj = ite.next();
            List route = null;
            CGFLocation nextLoc = null;
            if (obj instanceof TRJBusiness) {
                TRJBusiness biz = (TRJBusiness) obj;
                TRJCell cell = (TRJCell) this.getMain().getGameData().getCell(targetLoc);
                // Already in the destination city, so there is nothing to plan for this business.
                if (cell.getCityNo() != null) {
                    if (cell.getCityNo().equals(biz.getToNo())) {
                        continue;
                    }
                }
                TRJCity toCity = (TRJCity) this.getMain().getGameData().getCityMap().get(biz.getToNo());
                // The last argument is true when the calculator's other-rail-use level is 3 or
                // more.
                route = planner.planToCity(pno, targetLoc, ferryPenalty, toCity, calc, connectionMap, connectionMap, this.getPointCalculator().getOtherRailUseLevel() >= 3);
                nextLoc = TRJRoute.getLastLoc(route);
            } else if (obj instanceof CGFLocation) {
                nextLoc = (CGFLocation) obj;
                if (targetLoc.equals(nextLoc)) {
                    continue;
                }
                route = planner.planBetween2Point(pno, targetLoc, nextLoc, ferryPenalty, calc, connectionMap, connectionMap);
            }

            if (nextLoc == null) {
                break;
            }
            if (route == null) {
                continue;
            }
            if (targetLoc.equals(nextLoc)) {
                continue;
            }
            TRJRoute.routeListPutToConnectionMap(route, connectionMap);
            locationList.add(nextLoc);
            result.addAll(route);
            targetLoc = nextLoc;
        }
        return result;
    }

    /**
     * オーダー順の場所のルートを作成する。
     *
     * @param pno プレイヤー番号
     * @param startLoc 開始地点
     * @param locList 場所のリスト
     * @param connectionMap 接続マップ
     * @param calc ポイント計算クラス
     * @param ferryPenalty FERRY料金
     * @param locationList 場所リスト
     * @return ルート
     */
    public List createOrderLocRoute(String pno, CGFLocation startLoc, List locList, Map connectionMap, TRJPointCalculator calc, int ferryPenalty, List locationList) {
        // The shared walk in createOrderRoute also handles CGFLocation items.
        return this.createOrderRoute(pno, startLoc, locList, connectionMap, calc, ferryPenalty, locationList);

    }

    /**
     * 順序を作成する。
     *
     * @param firstList 最初のリスト
     * @return 作成された順序
     */
    public static List createAllOrder(List firstList) {
        // Returns every permutation of firstList as a list, n! in all: [A, B, C] gives ABC, ACB,
        // BAC, BCA, CAB, CBA. An empty list gives no orders, and for two items the input list
        // itself is the first order. Seven items already produce 5040 lists before trimming.
        List result = new ArrayList();
        if (firstList.size() == 1) {
            result.add(new ArrayList(firstList));

        } else if (firstList.size() == 2) {
            result.add(firstList);
            List tmpAllList = new ArrayList();
            tmpAllList.add(firstList.get(1));
            tmpAllList.add(firstList.get(0));
            result.add(tmpAllList);
        } else {
            for (int i = 0; i < firstList.size(); i++) {
                List divList = new ArrayList();
                for (int j = 0; j < firstList.size(); j++) {
                    if (i != j) {
                        divList.add(firstList.get(j));
                    }
                }

                List tmpAllList = createAllOrder(divList);
                for (int j = 0; j < tmpAllList.size(); j++) {
                    List tmpList = new ArrayList();
                    tmpList.add(firstList.get(i));
                    tmpList.addAll((List) tmpAllList.get(j));
                    result.add(tmpList);
                }

            }
        }
        return result;
    }

    /**
     * ルートを計画するクラス。
     * 
     * これはスレッドとして機能する。 
     */
    public class ConstRoutePlanner extends Thread {
        /**
         * Worker thread that plans one order with createOrderRoute: a non-null bizList makes it a
         * business order, a non-null locList a location order. The constructor deep-copies the map
         * again, so legs written during planning stay inside this planner.
         */
        private String pno;
        private CGFLocation startLoc;
        private List bizList = null;
        private List locList = null;
        private Map connectionMap;
        private TRJPointCalculator calc;
        private List resultRoute = null;
        private int ferryPenalty;
        /**
         * Filled by createOrderRoute with the end of each planned leg.
         */
        private List locationList = new ArrayList();
        /**
         * Set at the end of run, after the result. createBizOrder and createLocOrder poll it to
         * count busy planners.
         */
        private boolean finished = false;

        /**
         * コンストラクタ。
         * @param pno プレイヤー番号
         * @param startLoc 開始地点
         * @param bizList ビジネスリスト
         * @param locList 場所リスト
         * @param connectionMap 接続マップ
         * @param calc ポイント計算クラス
         * @param ferryPenalty フェリーペナルティ
         */
        public ConstRoutePlanner(String pno, CGFLocation startLoc, List bizList, List locList, Map connectionMap, TRJPointCalculator calc, int ferryPenalty) {
            this.setPno(pno);
            this.setStartLoc(startLoc);
            this.setBizList(bizList);
            this.setLocList(locList);
            this.setConnectionMap((Map) CGFUtil.deepCopy(connectionMap));
            this.setCalc(calc);
            this.setFerryPenalty(ferryPenalty);
        }

        /* (非 Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            if (this.getBizList() != null) {
                this.setResultRoute(createOrderRoute(this.getPno(), this.getStartLoc(), this.getBizList(), this.getConnectionMap(), this.getCalc(), this.getFerryPenalty(), this.getLocationList()));
            }
            if (this.getLocList() != null) {
                this.setResultRoute(createOrderLocRoute(this.getPno(), this.getStartLoc(), this.getLocList(), this.getConnectionMap(), this.getCalc(), this.getFerryPenalty(), this.getLocationList()));
            }
            this.setFinished(true);
        }

        /**
         * プレイヤー番号を設定する。
         * @param pno プレイヤー番号
         */
        public void setPno(String pno) {
            this.pno = pno;
        }

        /**
         * プレイヤー番号を取得する。
         * @return プレイヤー番号
         */
        public String getPno() {
            return pno;
        }

        /**
         * 開始地点を設定する。
         * @param startLoc 開始地点
         */
        public void setStartLoc(CGFLocation startLoc) {
            this.startLoc = startLoc;
        }

        /**
         * 開始地点を取得する。
         * @return 開始地点
         */
        public CGFLocation getStartLoc() {
            return this.startLoc;
        }

        /**
         * ビジネスリストを設定する。
         * @param bizList ビジネスリスト
         */
        public void setBizList(List bizList) {
            this.bizList = bizList;
        }

        /**
         * ビジネスリストを取得する。
         * @return ビジネスリスト
         */
        public List getBizList() {
            return this.bizList;
        }

        /**
         * 接続マップを設定する。
         * @param connectionMap 接続マップ
         */
        public void setConnectionMap(Map connectionMap) {
            this.connectionMap = connectionMap;
        }

        /**
         * 接続マップを取得する。
         * @return 接続マップ
         */
        public Map getConnectionMap() {
            return this.connectionMap;
        }

        /**
         * 計算クラスを設定する。
         * @param calc 計算クラス
         */
        public void setCalc(TRJPointCalculator calc) {
            this.calc = calc;
        }

        /**
         * 計算クラスを取得する。
         * @return 計算クラス
         */
        public TRJPointCalculator getCalc() {
            return this.calc;
        }

        /**
         * ルートの結果リストを設定する。
         * @param resultRoute 結果リスト
         */
        public void setResultRoute(List resultRoute) {
            this.resultRoute = resultRoute;
        }

        /**
         * ルートの結果リストを取得する。
         * @return 結果リスト
         */
        public List getResultRoute() {
            return this.resultRoute;
        }

        /**
         * フェリーペナルティを設定する。
         * @param ferryPenalty フェリーペナルティ
         */
        public void setFerryPenalty(int ferryPenalty) {
            this.ferryPenalty = ferryPenalty;
        }

        /**
         * フェリーペナルティを取得する。
         * @return フェリーペナルティ
         */
        public int getFerryPenalty() {
            return this.ferryPenalty;
        }

        /**
         * 場所リストを取得する。
         * @return 場所リスト
         */
        public List getLocationList() {
            return this.locationList;
        }

        /**
         * 場所リストを設定する。
         * @param locList 場所リスト
         */
        public void setLocList(List locList) {
            this.locList = locList;
        }

        /**
         * 場所リストを取得する。
         * @return 場所リスト
         */
        public List getLocList() {
            return this.locList;
        }

        /**
         * 終了フラグを設定する。
         * @param finished 終了フラグ
         */
        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        /**
         * スレッドが終了したかを判定する。
         * @return スレッドが終了した場合、true
         */
        public boolean isFinished() {
            return this.finished;
        }
    }

    /**
     * ビジネス距離コンパレータ。
     */
    public class BizDistanceComparator implements Comparator {

        /**
         * Orders businesses by straight-line distance from targetLoc to their origin (fromMode) or
         * destination, nearest first. Those ends are resolved with a deep copy of the map taken at
         * construction.
         */
        private CGFLocation targetLoc = null;
        private boolean isFromMode = true;
        private Map connectMap;

        /**
         * コンストラクタ。
         * @param loc
         * @param isFromMode
         * @param connectMap
         */
        public BizDistanceComparator(CGFLocation loc, boolean isFromMode, Map connectMap) {
            this.setTargetLoc(loc);
            this.setFromMode(isFromMode);
            this.setConnectMap((Map) CGFUtil.deepCopy(connectMap));
        }

        public int compare(Object o1, Object o2) {
            TRJBusiness biz1 = (TRJBusiness) o1;
            TRJBusiness biz2 = (TRJBusiness) o2;
            int d1 = 0;
            int d2 = 0;
            if (this.isFromMode) {
                d1 = biz1.fromLoc(this.getConnectMap()).distance(this.targetLoc);
                d2 = biz2.fromLoc(this.getConnectMap()).distance(this.targetLoc);
            } else {
                d1 = biz1.toLoc(this.getConnectMap()).distance(this.targetLoc);
                d2 = biz2.toLoc(this.getConnectMap()).distance(this.targetLoc);
            }
            return d1 - d2;
        }

        public void setTargetLoc(CGFLocation targetLoc) {
            this.targetLoc = targetLoc;
        }

        public CGFLocation getTargetLoc() {
            return this.targetLoc;
        }

        public void setFromMode(boolean isFromMode) {
            this.isFromMode = isFromMode;
        }

        public boolean isFromMode() {
            return this.isFromMode;
        }

        public void setConnectMap(Map connectMap) {
            this.connectMap = connectMap;
        }

        public Map getConnectMap() {
            return this.connectMap;
        }
    }

    /**
     * 場所距離コンパレータ。
     */
    public class LocDistanceComparator implements Comparator {

        /**
         * Orders locations by straight-line distance to targetLoc, nearest first; a null on either
         * side compares as equal.
         */
        private CGFLocation targetLoc;

        public LocDistanceComparator(CGFLocation loc) {
            this.setTargetLoc(loc);
        }

        public int compare(Object o1, Object o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }
            CGFLocation loc1 = (CGFLocation) o1;
            CGFLocation loc2 = (CGFLocation) o2;
            return loc1.distance(this.getTargetLoc()) - loc2.distance(this.getTargetLoc());

        }

        public void setTargetLoc(CGFLocation targetLoc) {
            this.targetLoc = targetLoc;
        }

        public CGFLocation getTargetLoc() {
            return this.targetLoc;
        }
    }

    /**
     * 車両をアップグレードする。
     * @param no プレイヤー番号
     */
    public void updateTrain(String no) {
        // Nothing is upgraded once the victory condition is met.
        if (this.getMain().getGameData().getVcManager().getVictoryCondition().isAcheve(no)) {
            return;
        }

        TRJPlayer player = this.getPlayer(no);
        int money = player.getMoney() - player.getLoan();
        if (money < 30) {
            List cmdList = this.getCommandManager().getCommandList();
        }

        // Loans are repaid until none remain, before any upgrade is priced.
        while (player.getLoan() > 0) {
            player.payLoan();
        }

        Map upgradeMap = this.getCommandManager().getTrainUpgradeCommandMap(no);
        TRJTrainUpgradeCommand upgradeCmd = null;
        int maxPoint = 0;
        TRJTrain currentTrain = player.getTrain();

        // Scores each executable, affordable upgrade as speed gain times the speed weight plus
        // capacity gain times the capacity weight, minus cost. The capacity weight gets +10 when
        // current capacity is 1 and +5 when it is 2. Example: +2 speed at weight 10 and +1
        // capacity at weight 15 from capacity 1, cost 20, gives 20 + 25 − 20 = 25. Only a positive
        // best is queued.
        for (Iterator ite = upgradeMap.values().iterator(); ite.hasNext();) {
            TRJTrainUpgradeCommand command = (TRJTrainUpgradeCommand) ite.next();
            if (!command.canExecute() || player.getMoney() < command.getCost()) {
                continue;
            }
            TRJTrain newTrain = (TRJTrain) this.getMain().getGameData().getTrainList().get(command.getToTType());
            int capBonus = 0;
            if (currentTrain.getCapacity() == 1) {
                capBonus = 10;
            } else if (currentTrain.getCapacity() == 2) {
                capBonus = 5;
            }
            int point = (int) (((newTrain.getSpeed() - currentTrain.getSpeed()) * this.getPointCalculator().getUpgradeSpeed() + (newTrain.getCapacity() - currentTrain.getCapacity()) * (this.getPointCalculator().getUpgradeCapacity() + capBonus)) - command.getCost());
            if (point > maxPoint) {
                upgradeCmd = command;
                maxPoint = point;
            }
        }
        if (upgradeCmd != null) {
            this.getCommandManager().getCommandList().add(upgradeCmd);
        }

    }

    /**
     * 積んでいる荷物の中から最もポイントの低いビジネスを選択する。<BR>
     * @param no プレイヤー番号
     * @return 最もポイントの低いビジネス
     */
    public TRJBusiness choiceLossLoad(String no) {

        // Picks the loaded business with the lowest point from the train position, with ties going
        // to the smaller reward. Unreachable ones score -999 and so are picked first. Null entries
        // are skipped, and an empty list returns null.
        List bizList = this.getPlayer(no).getLoadBizList();
        boolean ferryPenalty = this.hasFerryPenalty(bizList);

        int minPoint = 999;
        TRJBusiness minBiz = null;
        CGFLocation trainLoc = this.getPlayer(no).getTrainLoc();
        for (Iterator ite = bizList.iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            if (biz == null) {
                continue;
            }
            int point = this.calBizPoint(no, biz, trainLoc, null, ferryPenalty, bizList);
            if (point < minPoint) {
                minPoint = point;
                minBiz = biz;
            } else if (point == minPoint) {
                if (biz.getReward() < minBiz.getReward()) {
                    minBiz = biz;
                }
            }
        }

        return minBiz;
    }

    /**
     * ビジネスポイントを計算し、ポイントの高い順にソートするためのクラス。<BR>
     *
     */
    protected static class PointCalRunner implements Runnable, Comparable {

        /**
         * Runnable that scores one business: it plans a build route from targetLoc to the
         * business's destination city and rates it with a fresh point calculator, giving -999 when
         * there is no route.
         */
        private TRJAICharacter ai;
        private TRJBusiness biz;
        private List route;
        private int point;
        private Map connectMap;
        private CGFLocation targetLoc;
        private String pno;
        private List loadedList;

        public PointCalRunner(TRJAICharacter ai, String pno, CGFLocation targetLoc, TRJBusiness biz, Map connectMap, List loadedList) {
            this.setPno(pno);
            this.setTargetLoc(targetLoc);
            this.setAi(ai);
            this.setBiz(biz);
            this.setConnectMap(connectMap);
            this.setLoadedList(loadedList);
        }

        public void run() {
            List route = this.getRoute(this.getBiz());
            int point = -999;
            if (route != null) {
                point = this.getAi().createPointCalculator().totalBizPoint(this.getPno(), this.getTargetLoc(), this.biz, route, this.getConnectMap(), this.loadedList, this.getAi().getVcRoute());
            }
            this.setPoint(point);
            this.setRoute(route);
        }

        public void setAi(TRJAICharacter ai) {
            this.ai = ai;
        }

        public TRJAICharacter getAi() {
            return this.ai;
        }

        public void setBiz(TRJBusiness biz) {
            this.biz = biz;
        }

        public TRJBusiness getBiz() {
            return this.biz;
        }

        public void setRoute(List route) {
            this.route = route;
        }

        public List getRoute() {
            return this.route;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public int getPoint() {
            return this.point;
        }

        public void setConnectMap(Map connectMap) {
            this.connectMap = connectMap;
        }

        public Map getConnectMap() {
            return this.connectMap;
        }

        /**
         * Descending by point: this 100 against another 300 gives 200, which puts this one later.
         */
        public int compareTo(Object arg0) {
            PointCalRunner pc = (PointCalRunner) arg0;
            return pc.getPoint() - this.getPoint();
        }

        public List getRoute(TRJBusiness biz) {
            TRJCity city = (TRJCity) this.getAi().getMain().getGameData().getCityMap().get(biz.getToNo());
            this.route = this.getAi().getMain().getConstructRoutePlanner().planToCity(this.getPno(), this.getTargetLoc(), this.calFerryPenalty(this.getPno(), biz), city, this.getAi().createPointCalculator(), this.getConnectMap(), this.getConnectMap(), this.getAi().getPointCalculator().getOtherRailUseLevel() >= 3);
            // An empty route is treated as no route, so the business scores -999.
            if (this.route != null && this.route.size() == 0) {
                this.route = null;
            }
            return this.route;
        }

        public void setTargetLoc(CGFLocation targetLoc) {
            this.targetLoc = targetLoc;
        }

        public CGFLocation getTargetLoc() {
            return this.targetLoc;
        }

        public void setPno(String pno) {
            this.pno = pno;
        }

        public String getPno() {
            return this.pno;
        }

        /**
         * Same formula as the outer calFerryPenalty.
         */
        public int calFerryPenalty(String no, TRJBusiness biz) {
            int ferryPenalty = ((TRJPlayer) this.getAi().getMain().getGameData().getPlayer(no)).calFerryUsePenalty();

            if (biz != null) {
                if (!biz.isFerryUsed()) {
                    ferryPenalty = ferryPenalty + biz.getFerryPenalty();
                }
            }
            return ferryPenalty;
        }

        public void setLoadedList(List loadedList) {
            this.loadedList = loadedList;
        }

        public List getLoadedList() {
            return this.loadedList;
        }

    }

    /**
     * リストにフェリーペナルティがあるかを判定する。
     * @param loadList リスト
     * @return フェリーペナルティがある場合、true
     */
    public boolean hasFerryPenalty(List loadList) {
        // True when any business that has not yet used a ferry carries a nonzero ferry penalty;
        // null gives false.
        if (loadList == null) {
            return false;
        }
        for (Iterator ite = loadList.iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            if (biz.isFerryUsed()) {
                continue;
            }
            if (biz.getFerryPenalty() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 目標とするルートを設定する。
     * @param mainRoute ルート
     */
    public void setMainRoute(List mainRoute) {
        this.mainRoute = mainRoute;
    }

    /**
     * 目標とするルートを取得する。
     * @return ルート
     */
    public List getMainRoute() {
        return this.mainRoute;
    }

    /**
     * メインルートのキーを作成する。
     * @param keySet キーとなる集合
     * @return 作成されたキー
     */
    public String createMainRouteKey(SortedSet keySet) {
        // Joins the locations, in the set's sorted order, with '-'.
        StringBuffer buf = new StringBuffer(100);
        for (Iterator ite = keySet.iterator(); ite.hasNext();) {
            CGFLocation loc = (CGFLocation) ite.next();
            if (buf.length() > 0) {
                buf.append("-");
            }
            buf.append(loc.toString());
        }
        return buf.toString();
    }

    /**
     * ソートされた見込みリストを設定する。
     * @param sortedLoadList ソートされた見込みリスト
     */
    protected void setSortedLoadList(List sortedLoadList) {
        this.sortedLoadList = sortedLoadList;
    }

    /**
     * ソートされた見込みリストを取得する。
     * @return ソートされた見込みリスト
     */
    protected List getSortedLoadList() {
        return this.sortedLoadList;
    }

    /**
     * ソートされたリストを設定する。
     * @param sortedLocList ソートされたリスト
     */
    protected void setSortedLocList(List sortedLocList) {
        this.sortedLocList = sortedLocList;
    }

    /**
     * ソートされたリストを取得する。
     * @return ソートされたリスト
     */
    protected List getSortedLocList() {
        return this.sortedLocList;
    }

    /**
     * ソートされたキーを設定する。
     * @param sortedLocKey ソートされたキー
     */
    protected void setSortedLocKey(String sortedLocKey) {
        this.sortedLocKey = sortedLocKey;
    }

    /**
     * ソートされたキーを取得する。
     * @return ソートされたキー
     */
    protected String getSortedLocKey() {
        return this.sortedLocKey;
    }

    /**
     * プレイヤーの車両を移動させる。
     * @param no プレイヤー番号
     */
    public void moveTrain(String no) {
        // Resets the cached maps and route, then plans victory rail against the cached map unless
        // the city condition is already met. This leaves vcRoute and vcCmdList ready before
        // thinkRoute runs.
        this.clearMyConnectionMap();
        this.setMainRoute(null);
        this.setMove(true);

        TRJPlayer player = this.getPlayer(no);

        if (!this.getMain().getGameData().getVcManager().getVictoryCondition().isAcheveCityCondition(
                player.getNo())) {
            this.setVcRoute(this.planConstRouteForWin(no, this.getMyConnectMap(no)));
        } else {
            this.setVcRoute(null);
        }

        this.thinkRoute(no);
        // Loans are repaid while money stays at 150 or more.
        while (player.getLoan() > 0) {
            if (player.getMoney() < 150) {
                break;
            }
            player.payLoan();
        }
    }

    private void clearMyConnectionMap() {
        this.myConnectMap = null;
        this.myConnectMapWithoutFerry = null;
    }

    /**
     * 鉄道を敷設する。
     * @param no プレイヤー番号
     */
    public void constructRail(String no) {
        // Construction phase. The shared command list is cleared first, so earlier commands are
        // dropped. When the train is off the player's network, a route back to it is built first.
        // At rail-use level 3 or more, an existing move route to own rail, over the AI map and
        // then over all rails, counts instead.
        this.clearMyConnectionMap();
        this.setMove(false);
        List route = new ArrayList();
        this.getCommandList().clear();
        if (this.getMain().getGameData().getVcManager().getVictoryCondition().isAcheve(no)) {
            return;
        }
        TRJPlayer player = (TRJPlayer) this.getMain().getGameData().getPlayer(no);
        boolean ferryPenalty = this.hasFerryPenalty(player.getLoadBizList());

        CGFLocation trainLoc = player.getTrainLoc();
        if (trainLoc == null) {
            return;
        }
        Map allConnectionMap = this.getMain().getGameData().getRailManager().createAllConnectionMap(ferryPenalty);
        Map aiConnectionMap = this.getMain().getGameData().getRailManager().createAIConnectionMap(ferryPenalty);
        if (!this.getMyConnectMap(no).containsKey(trainLoc)) {
            List otherRoute = null;
            if (this.getPointCalculator().getOtherRailUseLevel() >= 3) {
                if (allConnectionMap.containsKey(trainLoc)) {
                    otherRoute = this.getMain().getMoveRoutePlanner().planToSelfRail(no, trainLoc, ferryPenalty, aiConnectionMap);
                    if (otherRoute == null) {
                        otherRoute = this.getMain().getMoveRoutePlanner().planToSelfRail(no, trainLoc, ferryPenalty, allConnectionMap);
                    }
                }
            }
            if (this.getPointCalculator().getOtherRailUseLevel() >= 3) {
                if (otherRoute == null) {
                    List constList = this.planConstRouteToTrainLoc(no, this.getMyConnectMap(no));
                    List result = this.constructRouteList(no, constList, true);
                    if (result != null) {
                        route.addAll(result);
                    }
                }
            } else {
                List constList = this.planConstRouteToTrainLoc(no, this.getMyConnectMap(no));
                if (constList != null) {
                    List result = this.constructRouteList(no, constList, true);
                    if (result != null) {
                        route.addAll(result);
                    }
                }
            }
        }

        route.addAll(this.thinkRoute(no));

        int totalCost = TRJRoute.totalCost(route);
        int assets = player.getMoney() - player.getLoan() - totalCost;
        // Extra victory rail is considered only when this phase used less than the budget minus 2
        // and assets cover a full budget. Example: budget 20, cost 10 and assets 90 pass, since 10
        // < 18 and 20 ≤ 90.
        if (totalCost < this.getMaxConstCost() - 2 && this.getMaxConstCost() <= assets) {

            // It also requires that something was already built, or no upgrade is possible, or
            // assets reach 200 with the city condition unmet.
            if (totalCost > 0
                    || !this.canTrainUpgrade(player.getNo())
                    || (200 <= assets && !this.getMain().getGameData().getVcManager().getVictoryCondition().isAcheveCityCondition(
                            player.getNo()))) {

                // The vcRoute from moveTrain is reused unless this phase built something; in that
                // case the plan and vcCmdList are recomputed.
                List routeList = this.getVcRoute();
                if (totalCost > 0) {
                    routeList = this.planConstRouteForWin(no, this.getMyConnectMap(no));
                }

                if (routeList != null) {
                    // Commands are queued in order while they execute and fit the budget; the
                    // first that does not ends the loop.
                    for (Iterator ite = this.getVcCmdList().iterator(); ite.hasNext();) {
                        TRJConstRailCommand cmd = (TRJConstRailCommand) ite.next();
                        if (cmd.canExecute()) {
                            if (this.getMaxConstCost() >= totalCost + cmd.getCost()) {
                                totalCost = totalCost + cmd.getCost();
                                this.getCommandManager().getCommandList().add(cmd);
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    route.addAll(routeList);
                }
            }
        }

        // Loans are repaid while money stays at 100 or more.
        while (player.getLoan() > 0) {
            if (player.getMoney() < 100) {
                break;
            }
            player.payLoan();
        }

    }

    /**
     * 車両までのルートを考える。
     * @param no プレイヤー番号
     * @param connectMap 接続マップ
     * @return ルート
     */
    protected List planConstRouteToTrainLoc(String no, Map connectMap) {
        // Plans rail from the network toward the train, using the loaded business with the
        // smallest calculated reward (the first on ties), or no business when nothing is loaded.
        // The result keeps a prefix: connected and ferry segments, then affordable buildable
        // segments until the train's cell is reached. An unaffordable segment ending in a major
        // city is skipped; any other ends the list.
        TRJPlayer player = (TRJPlayer) this.getMain().getGameData().getPlayer(no);
        List bizList = player.getLoadBizList();
        boolean ferryPenalty = this.hasFerryPenalty(bizList);
        List resultRouteList = new ArrayList();
        TRJBusiness minBiz = null;

        for (Iterator ite = bizList.iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            if (minBiz == null) {
                minBiz = biz;
            } else {
                if (biz.getCalcReward() < minBiz.getCalcReward()) {
                    minBiz = biz;
                }
            }
        }

        List routeList = this.planBizRoute(no, minBiz, player.getTrainLoc(), connectMap, ferryPenalty);
        if (routeList == null) {
            return resultRouteList;
        }

        // 接続済み・フェリー・敷設可能な区間を車両の場所までルートに含める。
        for (Iterator ite = routeList.iterator(); ite.hasNext();) {
            TRJRoute route = (TRJRoute) ite.next();
            if (connectMap.containsKey(route.getFromLoc())) {
                Set connectSet = (Set) connectMap.get(route.getFromLoc());
                if (connectSet.contains(route.getToLoc())) {
                    resultRouteList.add(route);
                    continue;
                }
            }
            if (this.getMain().getGameData().isFerryRoute(route)) {
                resultRouteList.add(route);
                continue;
            }
            TRJRail rail = this.getMain().getGameData().getRailManager().createRail(route.getFromLoc(), route.getToLoc(), no, true);
            TRJConstRailCommand cmd = this.getMain().getGameData().getCommandManager().createConstRailCommand(rail, route.getFerryCost());
            int totalCost = this.getMain().getGameData().getCommandManager().getTotalCost();
            if (cmd.canNormalExecute() && totalCost + cmd.getCost() <= this.getMaxConstCost()) {
                resultRouteList.add(route);
                if (!route.getToLoc().equals(player.getTrainLoc())) {
                    continue;
                }
            } else {
                TRJCell cell = (TRJCell) this.getMain().getGameData().getCell(route.getToLoc());
                if ("1".equals(cell.getMagerCity())) {
                    continue;
                }
            }
            break;
        }
        return resultRouteList;

    }

    /**
     * ルートを考える。
     * @param no プレイヤー番号
     * @return ルート
     */
    protected List thinkRoute(String no) {

        // Phase state is reset so planning starts from the train's real position.
        this.setCurrentThinkLoc(this.getPlayer(no).getTrainLoc());
        this.setInitialLoc(this.getPlayer(no).getTrainLoc());
        this.setMoveCost(0);
        this.setConstCost(0);
        this.setReward(0);
        this.setPhaseStop(false);

        List result = new ArrayList();
        // Seeded with the current position; createBizList appends target locations to it.
        List targetList = new ArrayList();
        targetList.add(this.getCurrentThinkLoc());
        this.setSortedLoadList(this.createBizList(no, this.getMyConnectMap(no), this.getPlayer(no).getLoadBizList(), this.getCurrentThinkLoc(), targetList));
        this.setLoadedBizList(new ArrayList(this.getSortedLoadList()));

        TRJBusiness firstLoadBiz = null;
        TRJBusiness firstTargetBiz = null;
        List firstMainRoute = null;
        // 最初のターゲットはすでに車両にある荷物のみから取得する。
        if (this.getNextTargetBiz() != null) {
            if (!this.getSortedLoadList().contains(this.getNextTargetBiz())) {
                this.setNextTargetBiz(null);
            }
        }

        if (this.getNextTargetBiz() != null) {
            this.createMainRoute(no);
        } else {
            this.setMainRoute(null);
        }

        int length = 0;
        int commandSize = 0;
        int loadSize = 0;
        boolean noCommandFlg = false;

        Set unloadedLocSet = new HashSet();
        List unloadedList = new ArrayList();

        // Businesses aboard at the start; only these can be taken off by unloadCurrentLocBiz.
        List initialLoadList = new ArrayList(this.getSortedLoadList());

        boolean isAcheveCityCondition = this.getMain().getGameData().getVcManager().getVictoryCondition().isAcheveCityCondition(
                no);
        TRJPlayer player = this.getPlayer(no);
        while (!this.isPhaseStop()) {

            // With the city condition met, the phase stops once money minus loan minus build cost
            // plus reward reaches the asset condition.
            if (isAcheveCityCondition) {
                int currentMoney = player.getMoney() - player.getLoan()
                        - this.getConstCost() + this.getReward();
                if (currentMoney >= this.getMain().getGameData().getVcManager().getVictoryCondition().calAssetsCond()) {
                    break;
                }
            }
            // At load levels 2 and below, businesses are taken off at the current cell before
            // loading is considered.
            if (this.getPointCalculator().getLoadBizLevel() <= 2) {
                this.unloadCurrentLocBiz(no, unloadedLocSet, unloadedList, initialLoadList);
            }
            this.setNextLoadBiz(null);
            // 所持数が最大でない場合、新しい荷物を積むことを考える。
            boolean hasFull = false;
            boolean loadSkipFlg = false;
            // At full capacity, levels 2 and below mark hasFull and skip loading where
            // unloadCurrentLocBiz has already run. Higher levels always skip loading.
            if (this.getSortedLoadList().size() >= this.getPlayer(no).getTrain().getCapacity()) {
                if (this.getPointCalculator().getLoadBizLevel() <= 2) {
                    if (unloadedLocSet.contains(this.getCurrentThinkLoc())) {
                        loadSkipFlg = true;
                    }
                    hasFull = true;
                } else {
                    loadSkipFlg = true;
                    hasFull = true;
                }
            }
            // Loading is skipped when delivering the current target along mainRoute would already
            // reach the asset condition.
            if (isAcheveCityCondition) {
                if (this.getNextTargetBiz() != null) {
                    if (this.getMainRoute() != null) {
                        int currentMoney = player.getMoney() - player.getLoan() + this.getNextTargetBiz().getCalcReward() - TRJRoute.totalCost(this.getMainRoute());
                        if (currentMoney >= this.getMain().getGameData().getVcManager().getVictoryCondition().calAssetsCond()) {
                            loadSkipFlg = true;
                        }
                    }
                }
            }
            if (!loadSkipFlg) {
                List bizRouteList = this.createOnBoardBizList(no, unloadedList, this.isMove());
                if (this.isMove() && bizRouteList.size() == 0 && this.getSortedLoadList().size() == 0) {
                    bizRouteList = this.createOnBoardBizList(no, unloadedList, false);
                }
                this.thinkRouteLoadBiz(no, bizRouteList, hasFull);
            }
            // With no load chosen, a delivery target is used instead; with no target either, the
            // phase ends.
            if (this.getNextLoadBiz() == null) {
                // 次のターゲットは車両にある荷物から取得する。
                if (this.getNextTargetBiz() == null) {
                    this.createNextTargetBiz(no);
                }
                if (this.getNextTargetBiz() == null) {
                    this.setPhaseStop(true);
                }
            }
            // Without a route there is nothing left to walk, so the phase ends after this step.
            if (this.getMainRoute() == null) {
                this.setPhaseStop(true);
            }

            // The first choices are kept so construction can restore them after the loop.
            if (firstLoadBiz == null) {
                firstLoadBiz = this.getNextLoadBiz();
            }
            if (firstTargetBiz == null) {
                firstTargetBiz = this.getNextTargetBiz();
            }
            if (firstMainRoute == null) {
                firstMainRoute = this.getMainRoute();
            }

            if (this.isMove()) {

                result.addAll(this.doMoveTrain(no));
            } else {
                result.addAll(this.doConstRail(no));

            }
            // If route length, command count and load count stay unchanged for two iterations in a
            // row, the phase ends; one idle iteration is allowed.
            if (length == result.size() && commandSize == this.getMain().getGameData().getCommandManager().getCommandList().size()
                    && loadSize == this.getSortedLoadList().size()) {
                if (noCommandFlg) {
                    this.setPhaseStop(true);
                } else {
                    noCommandFlg = true;
                }
            } else {
                noCommandFlg = false;
            }
            length = result.size();
            commandSize = this.getMain().getGameData().getCommandManager().getCommandList().size();
            loadSize = this.getSortedLoadList().size();
        }

        if (this.isMove()) {

            // Movement with nothing queued and no route drives toward the nearest major city: over
            // the player's own network when the position is on it, otherwise over all rails.
            if (this.getMain().getGameData().getCommandManager().getCommandList().size() == 0 && (this.getMainRoute() == null || this.getMainRoute().size() == 0)) {
                // 車を都市に持っていけ。
                TRJCell cell = (TRJCell) this.getMain().getGameData().getCell(
                        this.getCurrentThinkLoc());
                if (!"1".equals(cell.getMagerCity())) {
                    List route = null;
                    if (this.getMain().getGameData().getRailManager().isConnectRail(no, this.getCurrentThinkLoc())) {
                        route = this.createMoveRouteToNearestMagerCity(
                                this.getCurrentThinkLoc(),
                                this.getMyConnectMap(no));
                    } else {
                        route = this.createMoveRouteToNearestMagerCity(
                                this.getCurrentThinkLoc(),
                                this.getMain().getGameData().getRailManager().createAllConnectionMap(false));
                    }
                    if (route != null && route.size() > 0) {
                        this.setMainRoute(route);
                        this.setPhaseStop(false);
                        this.doMoveTrain(no);
                        this.setMainRoute(null);
                    }
                }
            }

            // With spare capacity, businesses at the current city not yet handled are loaded,
            // stopping once the train is full.
            if (this.getSortedLoadList().size() < this.getPlayer(no).getTrain().getCapacity()) {
                // 都市にあるビジネス中で運ぶモノがあれば運ぶ
                List bizList = this.getOnCityBizList(this.getPlayer(no), this.getCurrentThinkLoc());
                if (bizList != null) {
                    for (Iterator ite = bizList.iterator(); ite.hasNext();) {
                        TRJBusiness biz = (TRJBusiness) ite.next();
                        if (this.getLoadedBizList().contains(biz)) {
                            continue;
                        }
                        TRJLoadCommand cmd = this.getMain().getGameData().getCommandManager().createLoadCommand(this.getCurrentThinkLoc(), biz, no);
                        if (cmd.canExecute()) {
                            this.getCommandManager().getCommandList().add(cmd);
                            this.getSortedLoadList().add(biz);
                            this.getLoadedBizList().add(biz);
                        }
                        if (this.getSortedLoadList().size() >= this.getPlayer(no).getTrain().getCapacity()) {
                            return result;
                        }
                    }
                }
            }
        } else {
            // Construction ends with the first target and route chosen this phase, not the last
            // simulated ones.
            this.setNextTargetBiz(firstTargetBiz);
            this.setMainRoute(firstMainRoute);
        }
        return result;
    }

    /**
     * ある場所から一番近い主要都市までの移動ルートを作成する。
     * @param loc 場所
     * @param connectionMap 接続マップ
     * @return 移動ルート
     */
    private List createMoveRouteToNearestMagerCity(CGFLocation loc, Map connectionMap) {
        // Breadth-first search, ring by ring, storing the path to each reached location. Returns
        // the path to the first major-city cell met, an empty list when loc is itself one, or null
        // when none is reachable or the map is null. Path segments carry zero costs and the owner
        // of any existing rail.
        if (connectionMap == null) {
            return null;
        }
        Map routeMap = new HashMap();
        Set checkSet = new HashSet();
        checkSet.add(loc);
        routeMap.put(loc, new ArrayList());
        while (checkSet.size() > 0) {
            Set nextSet = new HashSet();
            for (Iterator ite = checkSet.iterator(); ite.hasNext();) {
                CGFLocation checkLoc = (CGFLocation) ite.next();
                TRJCell cell = (TRJCell) this.getMain().getGameData().getCell(
                        checkLoc);
                List routeList = (List) routeMap.get(checkLoc);
                if ("1".equals(cell.getMagerCity())) {
                    return routeList;
                }
                Set connectSet = (Set) connectionMap.get(checkLoc);
                if (connectSet == null) {
                    continue;
                }
                for (Iterator ite2 = connectSet.iterator(); ite2.hasNext();) {
                    CGFLocation conLoc = (CGFLocation) ite2.next();
                    if (routeMap.containsKey(conLoc)) {
                        continue;
                    }
                    nextSet.add(conLoc);

                    TRJRail rail = this.getMain().getGameData().getRailManager().getRail(
                            checkLoc, conLoc);
                    String railNo = rail == null ? null
                            : rail.getPlayerNo();
                    TRJRoute route = new TRJRoute(checkLoc, conLoc, 0, 0,
                            railNo);
                    List newRouteList = new ArrayList(routeList);
                    newRouteList.add(route);
                    routeMap.put(conLoc, newRouteList);

                }
            }
            checkSet = nextSet;
        }
        return null;

    }

    /**
     * 場に登場していないプレイヤーがいるかを判定する。
     * @param no プレイヤー番号
     * @return 場に登場していないプレイヤーが存在する場合、true
     */
    public boolean hasStillOffBoardPlayer(String no) {
        // Checked only during construction: true when another player's train is still unplaced.
        // Movement always gives false.
        boolean hasStillOffBoardPlayer = false;
        if (!this.isMove()) {
            for (int i = 0; i < this.getMain().getGameData().getNinzu(); i++) {
                TRJPlayer wPlayer = (TRJPlayer) this.getMain().getGameData().getPlayerList().get(i);
                if (!no.equals(wPlayer.getNo())) {
                    if (wPlayer.getTrainLoc() == null) {
                        hasStillOffBoardPlayer = true;
                    }
                }
            }
            return hasStillOffBoardPlayer;
        } else {
            return hasStillOffBoardPlayer;
        }

    }

    /**
     * 現在の場所の荷物の荷下ろしを行う。<BR>
     * @param no プレイヤー番号
     * @param unloadedLocSet 荷下ろし済みの場所のセット
     * @param unloadedList 荷下ろし済みリスト
     * @param initialLoadList
     */
    protected void unloadCurrentLocBiz(String no, Set unloadedLocSet, List unloadedList, List initialLoadList) {

        // Runs once per location per phase. Businesses aboard since the start whose origin city is
        // here are taken off. In movement, an executable unload command is queued; in
        // construction, they are only removed from the lists. They move to unloadedList, where
        // createOnBoardBizList offers them again, and a new target is chosen.
        if (unloadedLocSet.contains(this.getCurrentThinkLoc())) {
            return;
        }
        unloadedLocSet.add(this.getCurrentThinkLoc());

        List unloadList = this.unloadFromBiz(no, this.getSortedLoadList(), this.getCurrentThinkLoc());
        if (unloadList.size() > 0) {
            List newUnloadList = new ArrayList();

            for (Iterator ite = unloadList.iterator(); ite.hasNext();) {
                TRJBusiness biz = (TRJBusiness) ite.next();
                if (initialLoadList.contains(biz)) {

                    if (this.isMove()) {
                        // An unload that cannot execute leaves the business aboard.
                        TRJUnloadCommand cmd = new TRJUnloadCommand(this.getMain().getGameData().getCommandManager(), no, this.getCurrentThinkLoc(), biz);
                        if (cmd.canExecute()) {
                            this.getCommandList().add(cmd);
                            newUnloadList.add(biz);
                        }
                    } else {
                        newUnloadList.add(biz);
                    }
                }
            }

            if (newUnloadList.size() > 0) {
                // Removed from every list so the business is neither delivered nor counted as
                // already handled.
                this.getSortedLoadList().removeAll(newUnloadList);
                this.getLoadedBizList().removeAll(newUnloadList);
                initialLoadList.removeAll(newUnloadList);
                unloadedList.addAll(newUnloadList);
                this.createNextTargetBiz(no);
            }
        }
    }

    /**
     * 場所で見込み都市にあるビジネスリストを取得する。
     * @param player プレイヤー
     * @param loc 場所
     * @return ビジネスリスト
     */
    private List getOnCityBizList(CGFPlayer player, CGFLocation loc) {
        // Returns null when the cell has no city.
        TRJCell cell = (TRJCell) this.getMain().getGameData().getCell(loc);
        TRJCity city = cell.getCity();
        List bizList = null;
        if (city != null) {
            bizList = this.getMain().getGameData().getBusinessManager().getBizListOnCity(player.getNo(), city.getNo());
        }
        return bizList;
    }

    /**
     * 主なルートを作成する。
     * @param no プレイヤー番号
     */
    private void createMainRoute(String no) {

        // Plans mainRoute to the destination city of nextTargetBiz, which must be set. Movement
        // first tries a move route; otherwise build routes with and without ferries are planned in
        // parallel and the higher point wins. A route that does not fit the remaining speed may be
        // replaced by an unrestricted move route, depending on the rail-use level.
        TRJCity city = (TRJCity) this.getMain().getGameData().getCityMap().get(
                this.getNextTargetBiz().getToNo());
        TRJBusiness biz = this.getNextTargetBiz();
        List routeList = null;
        int point = -999;
        // 移動の場合、目的都市までの移動ルートを計画する。
        Set connectSet = (Set) this.getMyConnectMap(no).get(
                this.getCurrentThinkLoc());
        if (this.isMove()) {
            // At level 2 with no own rail here, the route is planned over any rail; otherwise it
            // is planned over the player's network.
            if (this.getPointCalculator().getOtherRailUseLevel() == 2
                    && (connectSet == null || connectSet.size() == 0)) {
                routeList = this.getMain().getMoveRoutePlanner().planToCity(no,
                        this.getCurrentThinkLoc(), this.hasFerryPenalty(no,
                                biz), city);
            } else {
                routeList = this.getMain().getMoveRoutePlanner().planToCity(no,
                        this.getCurrentThinkLoc(), this.hasFerryPenalty(no,
                                biz), city, this.getMyConnectMap(no),
                        this.getPointCalculator().getOtherRailUseLevel() > 2);
            }
            if (routeList != null) {

                point = this.getPointCalculator().totalConstPoint(no,
                        routeList, TRJRoute.getLastLoc(routeList),
                        this.getMain().getGameData().getRailManager().createAllConnectionMap(
                                this.hasFerryPenalty(no)), this.getVcRoute());
            }
        }
        TRJCell cell = (TRJCell) this.getMain().getGameData().getCell(
                this.getCurrentThinkLoc());
        if (routeList == null) {
            // Build planning needs a position on the player's network or in a major city.
            if (connectSet != null
                    || "1".equals(cell.getMagerCity())) {

                try {
                    // フェリーなし・フェリーありの敷設ルートを並行して計画する。
                    ConstRoutePlanner2 planner1 = new ConstRoutePlanner2(
                            no,
                            this.getMyConnectMapWithoutFerry(no),
                            this.getCurrentThinkLoc(),
                            city,
                            biz,
                            this.getPointCalculator().getOtherRailUseLevel() >= 3);

                    Thread thread1 = new Thread(planner1);
                    thread1.setPriority(Thread.MIN_PRIORITY);
                    thread1.start();

                    ConstRoutePlanner2 planner2 = null;
                    Thread thread2 = null;
                    if (!this.hasFerryPenalty(no)) {
                        planner2 = new ConstRoutePlanner2(
                                no,
                                this.getMyConnectMap(no),
                                this.getCurrentThinkLoc(),
                                city,
                                biz,
                                this.getPointCalculator().getOtherRailUseLevel() >= 3);
                        thread2 = new Thread(planner2);
                        thread2.setPriority(Thread.MIN_PRIORITY);
                        thread2.start();
                    }

                    thread1.join();

                    routeList = planner1.getResult();
                    if (routeList == null) {
                        routeList = new ArrayList();
                    }
                    point = planner1.getPoint();

                    if (!this.hasFerryPenalty(no)) {
                        thread2.join();

                        List routeListWithFerry = planner2.getResult();
                        if (routeListWithFerry != null) {
                            int pointWithFerry = planner2.getPoint();
                            // The ferry route replaces the other only when its point is strictly
                            // higher.
                            if (point < pointWithFerry) {
                                routeList = routeListWithFerry;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (routeList == null || routeList.size() == 0) {
            List constRoute = this.getMain().getConstructRoutePlanner().planToCity(no, this.getCurrentThinkLoc(), this.calFerryPenalty(
                    no, biz), city, this.getPointCalculator(), this.getMyConnectMap(
                    no), this.getMyConnectMap(no), true, this.getPointCalculator().getOtherRailUseLevel() >= 3);
            if (constRoute == null || constRoute.size() == 0) {
                routeList = this.getMain().getMoveRoutePlanner().planToCity(no,
                        this.getCurrentThinkLoc(), this.hasFerryPenalty(no,
                                biz), city, this.getMyConnectMap(no), true);
            }
        }

        this.setMainRoute(null);
        if (routeList != null) {
            int moveCost = TRJRoute.totalMoveCost(routeList);
            // The route is too long for this phase: with speed 12 and 4 already spent, a route
            // costing 10 exceeds 8, so an unrestricted move route is tried. Level 2 or more adopts
            // it if it fits the remaining speed; level 3 or more also adopts it if it scores
            // higher.
            if (moveCost > this.getPlayer(no).getTrainSpeed() - this.getMoveCost()) {
                List otherRoute = this.getMain().getMoveRoutePlanner().planToCity(no, this.getCurrentThinkLoc(), this.hasFerryPenalty(no), city);
                if (otherRoute != null) {
                    int otherMoveCost = TRJRoute.totalMoveCost(otherRoute);
                    int otherPoint = this.getPointCalculator().totalConstPoint(no,
                            otherRoute,
                            TRJRoute.getLastLoc(otherRoute),
                            this.getMain().getGameData().getRailManager().createAllConnectionMap(this.hasFerryPenalty(no)),
                            this.getVcRoute());
                    if (this.getPointCalculator().getOtherRailUseLevel() >= 2) {
                        if (otherMoveCost <= this.getPlayer(no).getTrain().getSpeed() - this.getMoveCost()) {
                            this.setMainRoute(otherRoute);
                        }
                    }
                    if (this.getPointCalculator().getOtherRailUseLevel() >= 3) {
                        if (point < otherPoint) {
                            this.setMainRoute(otherRoute);
                        }
                    }
                }
            }
        }
        if (this.getMainRoute() == null) {
            this.setMainRoute(routeList);
        }

    }

    /**
     * デバッグダンプを行う。
     * @param routeList
     */
    protected void debugDump(List routeList) {
        // Prints a route during construction when its length is at least 4 more than the straight
        // distance between its ends. Distance 5 and length 9 are printed.
        if (routeList != null && routeList.size() > 1 && !this.isMove()) {
            CGFLocation from = ((TRJRoute) routeList.get(0)).getFromLoc();
            CGFLocation to = TRJRoute.getLastLoc(routeList);
            int d = from.distance(to);
            int l = TRJRoute.totalLength(routeList);
            if (l >= d + 4) {
                String routeString = TRJRoute.getRouteString(routeList);
                System.out.print(routeString);
            }
        }
    }

    /**
     * 次のターゲットを作成する。
     * @param no プレイヤー番号
     */
    private void createNextTargetBiz(String no) {
        // Re-sorts the load list, takes its head as the target and plans the route to it. The
        // sorted list then becomes sortedLoadList.
        List newList = this.sortTargetBizList(no, this.getSortedLoadList());
        if (newList.size() > 0) {
            TRJBusiness biz = (TRJBusiness) newList.get(0);
            this.setNextTargetBiz(biz);
            this.createMainRoute(no);
        } else {
            this.setNextTargetBiz(null);
        }
        this.setSortedLoadList(newList);
    }

    /**
     * 車両に乗っているビジネスをソートする。
     * @param no プレイヤー番号
     * @return 車両に乗っているビジネス
     */
    protected List sortTargetBizListByCource(String no, List loadList) {
        // Orders businesses by the planned visiting order of their destinations. Businesses
        // sharing a destination city are placed together, in their original order.
        if (loadList == null) {
            return null;
        }
        if (loadList.size() <= 1) {
            return loadList;
        }
        List targetList = new ArrayList();
        for (Iterator ite = loadList.iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            targetList.add(biz.toLoc(this.getMyConnectMap(no)));
        }
        List sortedList = this.sortTargetList(no, this.getCurrentThinkLoc(), targetList, this.getMyConnectMap(no), this.hasFerryPenalty(no));
        List result = new ArrayList();
        for (Iterator ite = sortedList.iterator(); ite.hasNext();) {
            CGFLocation loc = (CGFLocation) ite.next();
            TRJCell cell = (TRJCell) this.getMain().getGameData().getCell(loc);
            for (Iterator ite2 = loadList.iterator(); ite2.hasNext();) {
                TRJBusiness biz = (TRJBusiness) ite2.next();
                if (result.contains(biz)) {
                    continue;
                }
                if (biz.getToNo().equals(cell.getCityNo())) {
                    result.add(biz);
                }
            }
        }
        return result;
    }

    /**
     * ビジネスのための次の計画をソートする。<BR>
     * @param no プレイヤー番号
     * @param bizRouteList ビジネスと移動のリスト
     * @param hasFull 一杯になったかのフラグ
     */
    protected void thinkRouteLoadBiz(String no, List bizRouteList, boolean hasFull) {
        // Chooses the next business to pick up from candidate [business, route] pairs. Candidates
        // are scored on threads, ranked, and filtered to what fits the spare capacity. The one
        // with the cheapest move route is chosen unless the pending target is no farther. The
        // choice becomes nextLoadBiz and mainRoute and is removed from bizRouteList.
        if (bizRouteList.size() == 0) {
            return;
        }
        int point[] = new int[bizRouteList.size()];
        int order[] = new int[bizRouteList.size()];

        int targetPoint = 0;
        TRJBusiness targetBiz = this.getNextTargetBiz();
        if (targetBiz == null && this.getSortedLoadList().size() > 0) {
            targetBiz = (TRJBusiness) this.getSortedLoadList().get(0);
            this.setNextTargetBiz(targetBiz);
            this.createMainRoute(no);
        }
        TRJCity targetCity = null;
        int restCap = this.getPlayer(no).getTrain().getCapacity()
                - this.getSortedLoadList().size();
        if (this.getNextTargetBiz() != null) {
            if (this.getMainRoute() != null) {
                targetCity = (TRJCity) this.getMain().getGameData().getCityMap().get(
                        this.getNextTargetBiz().getToNo());
                List targetRoute = new ArrayList(this.getMainRoute());
                // With one slot or fewer left at load level 1, targetPoint scores delivering the
                // target via mainRoute plus the build leg to its city. That is the bar a candidate
                // must clear.
                if (restCap <= 1
                        && this.getPointCalculator().getLoadBizLevel() == 1) {
                    CGFLocation loc = TRJRoute.getLastLoc(targetRoute);
                    List addRoute = this.createConstRoute(no, this.getNextTargetBiz(), loc, targetCity);
                    if (addRoute != null) {
                        targetRoute.addAll(addRoute);
                        targetPoint = this.getPointCalculator().totalBizPoint(
                                no, this.getCurrentThinkLoc(),
                                this.getNextTargetBiz(), targetRoute,
                                this.getMyConnectMap(no), this.getSortedLoadList(), this.getVcRoute());
                    }
                }
            }
        }
        List threadList = new ArrayList();
        for (int i = 0; i < bizRouteList.size(); i++) {
            Object[] obj = (Object[]) bizRouteList.get(i);
            ThinkNextLoadRunner runner = new ThinkNextLoadRunner(i, no, restCap, obj, hasFull, targetCity, targetPoint);
            runner.start();
            threadList.add(runner);
        }
        for (Iterator ite = threadList.iterator(); ite.hasNext();) {
            ThinkNextLoadRunner runner = (ThinkNextLoadRunner) ite.next();
            try {
                runner.join();
                point[runner.getIx()] = runner.getPoint();
                // A runner that returned before setOrder leaves its order at 0, which excludes it
                // below.
                if (runner.getOrder() > 0) {
                    order[runner.getIx()] = runner.getOrder();
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        // Each ordered pair (i, j) with nonzero point[j] adds 1 to j when j scores lower,
        // otherwise to i. From starting orders 1 and 1, points 50 and 30 end as 1 and 3; equal
        // points 40 and 40 end as 2 and 2.
        for (int i = 0; i < bizRouteList.size(); i++) {
            for (int j = 0; j < bizRouteList.size(); j++) {
                if (i == j) {
                    continue;
                }
                if (point[j] == 0) {
                    continue;
                }
                if (point[j] < point[i]) {
                    order[j]++;
                } else {
                    order[i]++;
                }
            }
        }

        int rest = this.getPlayer(no).getTrain().getCapacity()
                - this.getSortedLoadList().size();
        List newBizRouteList = new ArrayList();
        for (int i = 0; i < bizRouteList.size(); i++) {
            Object[] obj = (Object[]) bizRouteList.get(i);
            if (order[i] == 0) {
                continue;
            }
            // A candidate is kept when its rank fits the spare capacity and its point is positive,
            // or when it is the first kept and nothing is aboard.
            if (order[i] <= rest) {
                if (point[i] > 0 || (newBizRouteList.size() == 0 && this.getSortedLoadList().size() == 0)) {
                    newBizRouteList.add(obj);
                }
            }
        }
        if (newBizRouteList.size() <= 0) {
            return;
        }

        Object[] bizRoute = this.nearestBizRoute(newBizRouteList);

        if (this.getNextTargetBiz() != null) {
            if (this.getMainRoute() != null) {
                int loadMoveCost = TRJRoute.totalMoveCost((List) bizRoute[1]);
                int targetMoveCost = TRJRoute.totalMoveCost(this.getMainRoute());
                if (this.getNextTargetBiz() == null) {
                    targetMoveCost = 999;
                }
                // A pending target whose route is no longer than the load route wins, unless the
                // load route costs nothing because the business is here. Target 4 and load 6 keep
                // the target; load 0 takes the load.
                if (targetMoveCost <= loadMoveCost) {
                    if (loadMoveCost > 0) {
                        return;
                    }
                }
            }
        }
        this.setNextLoadBiz((TRJBusiness) bizRoute[0]);
        this.setMainRoute((List) bizRoute[1]);

        this.setNextTargetBiz(null);
        bizRouteList.remove(bizRoute);

    }

    /**
     * 次の積み込みルートを考えるスレッド。<BR>
     */
    protected class ThinkNextLoadRunner extends Thread {

        /**
         * Worker thread that scores one candidate. ix is its slot in the caller's arrays; point
         * starts at -999 and order at -1 until scoring sets them.
         */
        private int ix;

        private String no;

        private int restCap;

        private Object[] obj;

        private TRJCity targetCity;

        private boolean hasFull;

        private int targetPoint;

        private int point = -999;

        private int order = -1;

        /**
         * コンストラクタ
         * @param ix 配列を指すインデックス
         * @param no プレイヤー番号
         * @param restCap 残り容量
         * @param obj オブジェクト（ビジネス、ルート）
         * @param hasFull 一杯かのフラグ
         * @param targetCity ターゲットの都市
         * @param targetPoint ターゲットとなるポイント
         */
        public ThinkNextLoadRunner(int ix, String no, int restCap, Object[] obj, boolean hasFull, TRJCity targetCity, int targetPoint) {
            this.setIx(ix);
            this.setNo(no);
            this.setRestCap(restCap);
            this.setObj(obj);
            this.setHasFull(hasFull);
            this.setTargetCity(targetCity);
            this.setTargetPoint(targetPoint);
        }

        public void run() {
            this.thinkNextLoad(this.getObj(), this.isHasFull());
        }

        /**
         * 次の積み込みを考える。
         * @param obj
         * @param hasFull
         */
        protected void thinkNextLoad(Object[] obj, boolean hasFull) {

            // The route is copied so the caller's candidate pair is not changed.
            List route = new ArrayList((List) obj[1]);
            TRJBusiness biz = (TRJBusiness) obj[0];
            CGFLocation loc = TRJRoute.getLastLoc(route);
            // An empty route means the origin is the current position.
            if (loc == null) {
                loc = TRJAICharacter.this.getCurrentThinkLoc();
            }
            // When the train is full, only candidates whose destination matches a loaded business
            // are scored; the others keep point -999.
            if (hasFull && !TRJAICharacter.this.hasSameFromLoad(biz, TRJAICharacter.this.getSortedLoadList())) {
                return;
            }
            TRJCity toCity = (TRJCity) TRJAICharacter.this.getMain().getGameData().getCityMap().get(
                    biz.getToNo());

            List nextRoute = TRJAICharacter.this.createConstRoute(this.getNo(), biz, loc, toCity);
            if (nextRoute != null) {
                route.addAll(nextRoute);
            }

            this.setPoint(TRJAICharacter.this.getPointCalculator().totalBizPoint(this.getNo(), TRJAICharacter.this.getCurrentThinkLoc(), biz, route, TRJAICharacter.this.getMyConnectMap(this.getNo()), TRJAICharacter.this.getSortedLoadList(), TRJAICharacter.this.getVcRoute()));
            // Last slot at load level 1: unless a loaded business or mainRoute already covers the
            // candidate's destination, the candidate is rescored with the leg to the target city
            // appended. It falls to -999 if that total is below targetPoint.
            if (this.getRestCap() <= 1) {
                if (TRJAICharacter.this.getPointCalculator().getLoadBizLevel() == 1) {
                    if (TRJAICharacter.this.getNextTargetBiz() != null) {
                        if (TRJAICharacter.this.getMainRoute() != null) {
                            CGFLocation lastLoc = TRJRoute.getLastLoc(route);
                            if (lastLoc != null) {

                                boolean hasSameToCity = false;
                                for (Iterator ite = TRJAICharacter.this.getSortedLoadList().iterator(); ite.hasNext();) {
                                    TRJBusiness loadedBiz = (TRJBusiness) ite.next();
                                    if (loadedBiz.getToNo().equals(biz.getToNo())) {
                                        hasSameToCity = true;
                                        break;
                                    }
                                }
                                if (!hasSameToCity) {
                                    if (TRJAICharacter.this.hasOnRouteBiz(biz, TRJAICharacter.this.getMainRoute())) {
                                        hasSameToCity = true;
                                    }
                                }
                                if (!hasSameToCity) {
                                    List addRoute = TRJAICharacter.this.createConstRoute(this.getNo(), TRJAICharacter.this.getNextTargetBiz(), lastLoc, this.getTargetCity());
                                    route.addAll(addRoute);
                                    List bizList = new ArrayList();
                                    bizList.add(biz);
                                    bizList.add(TRJAICharacter.this.getNextTargetBiz());
                                    int newPoint = TRJAICharacter.this.getPointCalculator().totalRoutePoint(no, route, TRJAICharacter.this.getCurrentThinkLoc(), TRJAICharacter.this.getMyConnectMap(no), bizList, TRJAICharacter.this.getVcRoute());

                                    if (newPoint < this.getTargetPoint()) {
                                        this.setPoint(-999);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            this.setOrder(1);
            if (TRJAICharacter.this.getNextTargetBiz() != null) {
                if (TRJAICharacter.this.isOtherDirection(
                        TRJAICharacter.this.getCurrentThinkLoc(),
                        (TRJBusiness) obj[0],
                        this.getPoint(),
                        TRJAICharacter.this.getNextTargetBiz(),
                        this.getTargetPoint(),
                        TRJAICharacter.this.getMyConnectMap(no))) {
                    return;
                }
            }

        }

        /**
         * プレイヤーナンバーを取得する。
         * @return プレイヤーナンバー
         */

        public String getNo() {
            return no;
        }

        /**
         * プレイヤーナンバーを設定する。
         * 
         * @param no
         *            プレイヤーナンバー
         */
        public void setNo(String no) {
            this.no = no;
        }

        /**
         * 残り容量を取得する。
         * @return 残り容量
         */
        public int getRestCap() {
            return restCap;
        }

        /**
         * 残り容量を設定する。
         * @param restCap 残り容量
         */
        public void setRestCap(int restCap) {
            this.restCap = restCap;
        }

        /**
         * ポイントを取得する。
         * @return ポイント
         */
        public int getPoint() {
            return point;
        }

        /**
         * ポイントを設定する。
         * 
         * @param point ポイント
         */
        public void setPoint(int point) {
            this.point = point;
        }

        /**
         * 次の積込ポイントの順番を取得する。
         * @return 順番
         */
        public int getOrder() {
            return order;
        }

        /**
         * 次の積込ポイントの順番を設定する。
         * @param order 順番
         */
        public void setOrder(int order) {
            this.order = order;
        }

        /**
         * オブジェクトを設定する。
         * @param obj オブジェクト
         */
        public void setObj(Object[] obj) {
            this.obj = obj;
        }

        /**
         * オブジェクトを取得する。
         * @return オブジェクト
         */
        public Object[] getObj() {
            return obj;
        }

        /**
         * 積載が一杯かを設定する。
         * @param hasFull 積載が一杯
         */
        public void setHasFull(boolean hasFull) {
            this.hasFull = hasFull;
        }

        /**
         * 積載が一杯かを取得する。
         * @return 積載が一杯の場合、true
         */
        public boolean isHasFull() {
            return hasFull;
        }

        /**
         * ターゲットとなる都市を設定する。
         * @param targetCity ターゲットとなる都市
         */
        public void setTargetCity(TRJCity targetCity) {
            this.targetCity = targetCity;
        }

        /**
         * ターゲットとなる都市を取得する。
         * @return ターゲットとなる都市
         */
        public TRJCity getTargetCity() {
            return this.targetCity;
        }

        /**
         * ターゲットとなるポイントを取得する。
         * @return ターゲットとなるポイント
         */
        public int getTargetPoint() {
            return targetPoint;
        }

        /**
         * ターゲットとなるポイントを設定する。
         * @param targetPoint ターゲットとなるポイント
         */
        public void setTargetPoint(int targetPoint) {
            this.targetPoint = targetPoint;
        }

        /**
         * インデックスを設定する。
         * @param ix インデックス
         */
        public void setIx(int ix) {
            this.ix = ix;
        }

        /**
         * インデックスを取得する。
         * @return インデックス
         */
        public int getIx() {
            return ix;
        }

    }

    /**
     * True once both the origin and destination cities of biz appear among the cells at the ends
     * of the route's segments, in any order. An empty route gives false.
     */
    public boolean hasOnRouteBiz(TRJBusiness biz, List routeList) {
        boolean hasFrom = false;
        boolean hasTo = false;
        boolean isStart = true;
        for (Iterator ite = routeList.iterator(); ite.hasNext();) {
            TRJRoute route = (TRJRoute) ite.next();
            if (isStart) {
                TRJCity city = ((TRJCell) this.getMain().getGameData().getCell(
                        route.getFromLoc())).getCity();
                if (city != null) {
                    if (biz.getFromNo().equals(city.getNo())) {
                        hasFrom = true;
                    }
                    if (biz.getToNo().equals(city.getNo())) {
                        hasTo = true;
                    }
                }
                isStart = true;
            }
            TRJCity city = ((TRJCell) this.getMain().getGameData().getCell(
                    route.getToLoc())).getCity();
            if (city != null) {
                if (biz.getFromNo().equals(city.getNo())) {
                    hasFrom = true;
                }
                if (biz.getToNo().equals(city.getNo())) {
                    hasTo = true;
                }
            }

            if (hasFrom && hasTo) {
                return true;
            }
        }
        return false;
    }

    /**
     * 到着点が同じ荷物があるかを取得する。
     *
     * @param biz ビジネス
     * @param bizList ビジネスリスト
     * @return 到着点が同じ荷物があるかのフラグ
     */
    private boolean hasSameFromLoad(TRJBusiness biz, List bizList) {
        // Compares destination city numbers: true when any listed business goes to the same city
        // as biz.
        for (Iterator ite = bizList.iterator(); ite.hasNext();) {
            TRJBusiness loadedBiz = (TRJBusiness) ite.next();
            if (loadedBiz.getToNo().equals(biz.getToNo())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 場所にあるビジネスからルート付きのビジネスを作成する。
     *
     * @param no プレイヤー番号
     * @param unloadedList 荷下ろし済みリスト
     * @param isMove 移動判定
     * @return　ルート付きのビジネスリスト
     */
    protected List createOnBoardBizList(String no, List unloadedList, boolean isMove) {

        // Builds candidate [business, route] pairs for loading. Candidates are the businesses
        // unloaded this phase plus every board business, except during construction while another
        // player is still unplaced. They are sorted by origin distance, up to seven are kept, and
        // these are evaluated in parallel.
        List bizList = new ArrayList(unloadedList);
        if (!this.hasStillOffBoardPlayer(no)) {
            bizList.addAll(this.getBizManager().getOnBoardWithPlayerNo(no).values());
        }
        Comparator c2 = new BizDistanceComparator(this.getCurrentThinkLoc(), true, this.getMyConnectMap(no));
        Collections.sort(bizList, c2);

        List result = new ArrayList();
        List workList = new ArrayList();

        int count = 0;
        int[] dArray = new int[this.getBizAcountCount()];
        int[] tmpDArray = new int[this.getBizAcountCount()];
        TRJBusiness[] bizArray = new TRJBusiness[this.getBizAcountCount()];
        TRJBusiness[] tmpArray = new TRJBusiness[this.getBizAcountCount()];

        List tmpList = new ArrayList();
        for (int i = 0; i < MAX_BIZ_LIST; i++) {
            if (i >= bizList.size()) {
                break;
            }
            TRJBusiness biz = (TRJBusiness) bizList.get(i);
            // The nearest three are always kept; later ones only within train speed plus 10. Speed
            // 6 keeps a fourth candidate at 15 and drops one at 18.
            if (i < MIN_BIZ_LIST) {
                tmpList.add(biz);
            } else {
                int d = this.getCurrentThinkLoc().distance(biz.fromLoc());
                if (d <= this.getPlayer(no).getTrainSpeed() + 10) {
                    tmpList.add(biz);
                }
            }
        }
        bizList = tmpList;

        // Insertion sort by origin distance over the player's network. Strict less-than keeps
        // equal distances in arrival order.
        for (Iterator ite = bizList.iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            int rank = -1;

            int d = biz.fromLoc(this.getMyConnectMap(no)).distance(this.getCurrentThinkLoc());
            for (int i = 0; i < count; i++) {
                if (d < dArray[i]) {
                    rank = i;
                    break;
                }

            }

            if (rank == -1) {
                if (count < bizArray.length) {
                    bizArray[count] = biz;
                    dArray[count] = d;
                    count++;
                }
            } else {
                if (rank > 0) {
                    System.arraycopy(bizArray, 0, tmpArray, 0, rank);
                }
                tmpArray[rank] = biz;
                tmpDArray[rank] = d;
                if (rank < this.getBizAcountCount() - 1) {
                    System.arraycopy(bizArray, rank, tmpArray, rank + 1, count
                            - rank);
                    System.arraycopy(dArray, rank, tmpDArray, rank + 1, count
                            - rank);
                }
                if (count < this.getBizAcountCount()) {
                    count++;
                }
                System.arraycopy(tmpArray, 0, bizArray, 0, count);
                System.arraycopy(tmpDArray, 0, dArray, 0, count);
            }
        }

        // True if anything is aboard or any candidate is reachable within the remaining speed of
        // this phase.
        boolean hasLoadInNextTurn = this.getSortedLoadList().size() > 0;

        hasLoadInNextTurn = this.evaluteAllBiz(no, result, workList, count, bizArray, hasLoadInNextTurn);

        for (Iterator ite = workList.listIterator(); ite.hasNext();) {
            Object[] obj = (Object[]) ite.next();
            List route = (List) obj[1];
            TRJBusiness biz = (TRJBusiness) obj[0];
            if (route != null) {
                // Once some load is reachable this phase, candidates whose route exceeds the
                // remaining speed are dropped.
                if (!hasLoadInNextTurn || TRJRoute.totalMoveCost(route) + this.getMoveCost() <= this.getPlayer(no).getTrain().getSpeed()) {

                    result.add(new Object[] { biz, route });
                }
            }
        }

        return result;
    }

    /**
     * ビジネスを評価する。
     * @param no
     * @param result
     * @param workList
     * @param count
     * @param bizArray
     * @param hasLoadInNextTurn
     * @return
     */
    private boolean evaluteAllBiz(String no, List result, List workList, int count, TRJBusiness[] bizArray, boolean hasLoadInNextTurn) {

        // Starts one EvaluteBizRunner per candidate. A business at the current city goes straight
        // to result with an empty route, others go to workList, and the reachability flags are
        // OR-ed into the return value.
        List threadList = new ArrayList();
        // ビジネス毎に評価スレッドを起動する。
        for (int i = 0; i < count; i++) {

            EvaluteBizRunner runner = new EvaluteBizRunner(no, bizArray[i]);
            runner.start();
            threadList.add(runner);
        }
        for (Iterator ite = threadList.iterator(); ite.hasNext();) {
            EvaluteBizRunner thread = (EvaluteBizRunner) ite.next();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
            if (thread.getResultObj() != null) {
                result.add(thread.getResultObj());
            }
            if (thread.getWorkingObj() != null) {
                workList.add(thread.getWorkingObj());
            }
            if (thread.isLoadInNextTurn()) {
                hasLoadInNextTurn = true;
            }
        }
        return hasLoadInNextTurn;
    }

    /**
     * ビジネス評価のランナー。<BR>
     *
     */
    private class EvaluteBizRunner extends Thread {

        private String no;

        private TRJBusiness biz;

        private Object[] resultObj = null;

        private Object[] workingObj = null;

        private boolean loadInNextTurn = false;

        public EvaluteBizRunner(String no, TRJBusiness biz) {
            this.setNo(no);
            this.setBiz(biz);
        }

        public void run() {
            this.evaluteBiz(this.getNo(), this.getBiz());
        }

        /**
         * Skips businesses already handled, origins on terrain the stage forbids entering, and
         * destinations with no build route from here. Movement plans a move route to the origin
         * city, over any rail at rail-use level 2 or more. Construction plans a build route,
         * dropped when something is aboard and the budget would be exceeded, or when another
         * player's train can reach the origin city this turn.
         */
        private void evaluteBiz(String no, TRJBusiness biz) {
            if (TRJAICharacter.this.getLoadedBizList().contains(biz)) {
                return;
            }
            TRJCell cell = (TRJCell) TRJAICharacter.this.getMain().getGameData().getCell(biz.fromLoc());
            if (TRJAICharacter.this.getMain().getGameData().getStageManager().containsNoEnter(cell.getTerrain().getTerrain())) {
                return;
            }
            TRJCity fromCity = (TRJCity) TRJAICharacter.this.getMain().getGameData().getCityMap().get(biz.getFromNo());
            TRJCity toCity = (TRJCity) TRJAICharacter.this.getMain().getGameData().getCityMap().get(biz.getToNo());
            List route = TRJAICharacter.this.createConstRoute(no, biz, TRJAICharacter.this.getCurrentThinkLoc(), toCity);
            if (route == null || route.size() == 0) {

                return;
            }

            TRJCell currentCell = (TRJCell) TRJAICharacter.this.getMain().getGameData().getCell(TRJAICharacter.this.getCurrentThinkLoc());
            if (biz.getFromNo().equals(currentCell.getCityNo())) {
                this.setResultObj(new Object[] { biz, new ArrayList() });
                return;
            }

            route = null;

            if (TRJAICharacter.this.isMove()) {

                if (TRJAICharacter.this.getPointCalculator().getOtherRailUseLevel() >= 2) {
                    route = TRJAICharacter.this.getMain().getMoveRoutePlanner().planToCity(no, TRJAICharacter.this.getCurrentThinkLoc(), TRJAICharacter.this.hasFerryPenalty(no, biz), fromCity);
                } else {
                    route = TRJAICharacter.this.getMain().getMoveRoutePlanner().planToCity(no, TRJAICharacter.this.getCurrentThinkLoc(), TRJAICharacter.this.hasFerryPenalty(no, biz), fromCity, TRJAICharacter.this.getMyConnectMap(no), false);
                }

            } else {
                route = TRJAICharacter.this.createConstRoute(no, biz, TRJAICharacter.this.getCurrentThinkLoc(), fromCity);
                if (TRJAICharacter.this.getSortedLoadList().size() > 0
                        && TRJRoute.totalCost(route) + TRJAICharacter.this.getConstCost() > TRJAICharacter.this.getMaxConstCost()) {
                    return;
                }
                if ((!TRJAICharacter.this.isMove()
                        || TRJRoute.totalCost(route) + TRJAICharacter.this.getConstCost() > TRJAICharacter.this.getMaxConstCost())
                        && TRJAICharacter.this.bizCheckMoveRange(no, fromCity.nearestCityLoc(TRJAICharacter.this.getMyConnectMap(no)), fromCity)) {
                    return;
                }
            }

            if (route == null || route.size() == 0) {

                return;
            }
            // Flagged when the route fits within the train speed after this phase's moves.
            this.setWorkingObj(new Object[] { biz, route });
            if (route != null) {
                if (TRJRoute.totalMoveCost(route) + TRJAICharacter.this.getMoveCost() <= TRJAICharacter.this.getPlayer(
                        no).getTrain().getSpeed()) {

                    this.setLoadInNextTurn(true);
                }
            }
            return;
        }

        /**
         * 積込後のターンにコマが移動できるかのフラグを設定する。
         * @param loadInNextTurn 積込後のターンにコマが移動できるかのフラグ
         */
        public void setLoadInNextTurn(boolean loadInNextTurn) {
            this.loadInNextTurn = loadInNextTurn;
        }

        /**
         * 積込後のターンにコマが移動できるかのフラグを取得する。
         * @return 積込後のターンにコマが移動できるかのフラグ
         */
        public boolean isLoadInNextTurn() {
            return this.loadInNextTurn;
        }

        /**
         * プレーヤーナンバーを設定する。
         * @param no プレーヤーナンバー
         */
        public void setNo(String no) {
            this.no = no;
        }

        /**
         * プレーヤーナンバーを取得する。
         * @return プレーヤーナンバー
         */
        public String getNo() {
            return no;
        }

        /**
         * ビジネスを設定する。
         * @param biz ビジネス
         */
        public void setBiz(TRJBusiness biz) {
            this.biz = biz;
        }

        /**
         * ビジネスを取得する。
         * @return ビジネス
         */
        public TRJBusiness getBiz() {
            return biz;
        }

        /**
         * 結果オブジェクトを設定する。
         * @param resultObj 結果オブジェクト
         */
        public void setResultObj(Object[] resultObj) {
            this.resultObj = resultObj;
        }

        /**
         * 結果オブジェクトを取得する。
         * @return 結果オブジェクト
         */
        public Object[] getResultObj() {
            return resultObj;
        }

        /**
         * 作業中のオブジェクトを設定する。
         * @param workingObj 作業中のオブジェクト
         */
        public void setWorkingObj(Object[] workingObj) {
            this.workingObj = workingObj;
        }

        /**
         * 作業中のオブジェクトを取得する。
         * @return 作業中のオブジェクト
         */
        public Object[] getWorkingObj() {
            return workingObj;
        }
    }

    /**
     * ルートを構築する。
     *
     * @param no プレイヤー番号
     * @param biz ビジネス
     * @param startLoc 開始地点
     * @param city 都市の指定
     * @return 結果のルートリスト
     */
    protected List createConstRoute(String no, TRJBusiness biz, CGFLocation startLoc, TRJCity city) {
        // Plans build routes to city with and without ferries on two threads. The ferry planner
        // runs only when the loads carry no ferry penalty, and its route wins only with a strictly
        // higher point. Returns an empty list when neither planner finds a route.
        ConstRoutePlanner2 planner1 = new ConstRoutePlanner2(no, this.getMyConnectMapWithoutFerry(no), startLoc, city, biz, this.getPointCalculator().getOtherRailUseLevel() >= 3);

        Thread thread1 = new Thread(planner1);
        thread1.setPriority(Thread.MIN_PRIORITY);
        thread1.start();

        ConstRoutePlanner2 planner2 = null;
        Thread thread2 = null;
        // フェリーペナルティがある場合、フェリーなしの移動を採用するしかない。
        if (!this.hasFerryPenalty(no)) {
            planner2 = new ConstRoutePlanner2(no, this.getMyConnectMap(no), startLoc, city, biz, this.getPointCalculator().getOtherRailUseLevel() >= 3);
            thread2 = new Thread(planner2);
            thread2.setPriority(Thread.MIN_PRIORITY);
            thread2.start();
        }

        int point = -999;
        List route = null;
        try {
            thread1.join();
            route = planner1.getResult();
            point = planner1.getPoint();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (route == null) {
            route = new ArrayList();
        }

        if (!this.hasFerryPenalty(no)) {

            try {
                thread2.join();
                List routeListWithFerry = planner2.getResult();
                if (routeListWithFerry != null) {

                    int pointWithFerry = planner2.getPoint();
                    if (point < pointWithFerry) {
                        route = routeListWithFerry;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return route;

    }

    /**
     * 最も近いビジネスルートを見つける。
     *
     * @param bizRouteList ビジネスルートの一覧
     * @return 最も近いビジネスルート
     */
    private Object[] nearestBizRoute(List bizRouteList) {
        // Returns the cheapest move route, the earliest on ties. Routes costing 999 or more are
        // never chosen, which gives null.
        int min = 999;
        Object[] result = null;
        for (Iterator ite = bizRouteList.iterator(); ite.hasNext();) {
            Object[] bizRoute = (Object[]) ite.next();
            List route = (List) bizRoute[1];
            int moveCost = TRJRoute.totalMoveCost(route);
            if (moveCost < min) {
                min = moveCost;
                result = bizRoute;
            }
        }
        return result;
    }

    /**
     * プレイヤーの車両を移動する。
     * @param no プレイヤー番号
     * @return 移動したルート
     */
    protected List doMoveTrain(String no) {
        // Simulates moving along mainRoute within the train speed, queuing move commands and
        // unloading at the start, before each step and at the end. A step that would exceed the
        // speed ends the phase and is kept, with later steps, as the remaining route. A step that
        // cannot execute ends the phase.
        List result = new ArrayList();
        if (this.getMainRoute() == null) {
            this.setMainRoute(new ArrayList());
        }
        List newMainRoute = new ArrayList();
        this.unloadBiz(no, this.getSortedLoadList(), this.getCurrentThinkLoc());
        for (Iterator ite = this.getMainRoute().iterator(); ite.hasNext();) {
            TRJRoute route = (TRJRoute) ite.next();
            if (this.isPhaseStop()) {
                newMainRoute.add(route);
                continue;
            }

            this.unloadBiz(no, this.getSortedLoadList(), this.getCurrentThinkLoc());
            TRJMoveCommand cmd = this.createMoveCommand(no, route);
            if (cmd.canExecute()) {
                if (this.getMoveCost() + cmd.getMoveCost() <= this.getPlayer(no).getTrainSpeed()) {
                    this.getCommandList().add(cmd);
                    this.setMoveCost(this.getMoveCost() + cmd.getMoveCost());
                    this.setCurrentThinkLoc(route.getToLoc());
                    this.setConstCost(this.getConstCost() + route.getCost());
                    result.add(route);
                } else {
                    this.setPhaseStop(true);
                    newMainRoute.add(route);
                }
            } else {
                this.setPhaseStop(true);
                break;
            }
        }
        this.unloadBiz(no, this.getSortedLoadList(), this.getCurrentThinkLoc());

        // 積み込み荷物がある場合、積み込み
        if (this.getNextLoadBiz() != null) {
            TRJCell fromCell = (TRJCell) this.getMain().getGameData().getCell(
                    this.getCurrentThinkLoc());
            if (this.getNextLoadBiz().getFromNo().equals(fromCell.getCityNo())) {
                List tmpCmdList = new ArrayList(this.getMain().getGameData().getCommandManager().getCommandList());
                boolean hasUnload = false;
                for (Iterator ite = tmpCmdList.iterator(); ite.hasNext();) {
                    TRJCommand cmd = (TRJCommand) ite.next();
                    if (cmd instanceof TRJUnloadCommand) {
                        TRJUnloadCommand unloadCmd = (TRJUnloadCommand) cmd;
                        if (unloadCmd.getBiz().getNo().equals(this.getNextLoadBiz().getNo())) {
                            hasUnload = true;
                            this.getMain().getGameData().getCommandManager().getCommandList().remove(cmd);
                            break;
                        }
                    }
                }
                if (!hasUnload) {

                    TRJLoadCommand cmd = this.getMain().getGameData().getCommandManager().createLoadCommand(this.getCurrentThinkLoc(), this.getNextLoadBiz(), no);
                    if (cmd.canExecute()) {
                        this.getCommandManager().getCommandList().add(cmd);
                        List loadList = this.getSortedLoadList();
                        loadList.add(this.getNextLoadBiz());
                        this.getLoadedBizList().add(this.getNextLoadBiz());
                    } else {
                        this.setPhaseStop(true);
                    }
                    this.setNextLoadBiz(null);
                    this.setNextTargetBiz(null);
                } else {
                    List loadList = this.getSortedLoadList();
                    loadList.add(this.getNextLoadBiz());
                    this.getLoadedBizList().add(this.getNextLoadBiz());
                    this.setNextLoadBiz(null);
                    this.setNextTargetBiz(null);
                }

            }
        }
        // When the target is no longer aboard, mainRoute becomes the unwalked remainder; an empty
        // remainder also clears the target.
        if (!this.getSortedLoadList().contains(this.getNextTargetBiz())) {
            this.setMainRoute(newMainRoute);
            if (newMainRoute.size() == 0) {
                this.setNextTargetBiz(null);
            }
        }
        return result;
    }

    /**
     * 鉄道を敷設する。
     * @param no プレイヤー番号
     * @return 敷設されたルート
     */
    protected List doConstRail(String no) {
        // Builds along mainRoute, then settles the phase at the reached cell. A pending load at
        // its origin is counted aboard. Otherwise every business destined here is counted
        // delivered with its reward; the target is cleared if it was delivered here, and the phase
        // ends if not.
        List result = new ArrayList();
        if (this.getMainRoute() == null) {
            return result;
        }
        List routeList = this.getMainRoute();
        result = this.constructRouteList(no, routeList, false);

        TRJCell cell = (TRJCell) this.getMain().getGameData().getCell(this.getCurrentThinkLoc());
        if (this.getNextLoadBiz() != null) {
            if (this.getNextLoadBiz().getFromNo().equals(cell.getCityNo())) {
                this.getSortedLoadList().add(this.getNextLoadBiz());
                this.getLoadedBizList().add(this.getNextLoadBiz());
                this.setNextLoadBiz(null);
            } else {
                this.setNextLoadBiz(null);
            }
        } else if (this.getNextTargetBiz() != null) {

            List unloadList = new ArrayList();
            for (Iterator ite = this.getSortedLoadList().iterator(); ite.hasNext();) {
                TRJBusiness biz = (TRJBusiness) ite.next();
                if (biz.getToNo().equals(cell.getCityNo())) {
                    unloadList.add(biz);
                    this.setReward(this.getReward() + biz.getCalcReward());
                }
            }
            if (unloadList.size() > 0) {
                this.getSortedLoadList().removeAll(unloadList);
            }
            if (this.getNextTargetBiz().getToNo().equals(cell.getCityNo())) {
                this.setNextTargetBiz(null);
            } else {
                this.setPhaseStop(true);
            }

        }
        return result;
    }

    /**
     * Turns a route into build commands. The longest prefix whose summed cost fits the budget is
     * kept (budget 20 and costs 6, 8, 9 keep two), costs are refreshed, and each segment advances
     * the simulated position. A ferry's move cost is half the train speed from the starting cell,
     * otherwise the rest of the speed: speed 10 after 3 moved gives 7.
     */
    private List constructRouteList(String no, List routeList, boolean thinkOverMove) {
        List result = new ArrayList();
        List constList = new ArrayList();
        int constCost = 0;
        for (Iterator ite = routeList.iterator(); ite.hasNext();) {
            TRJRoute route = (TRJRoute) ite.next();
            if (constCost + route.getCost() <= this.getMaxConstCost()) {
                constList.add(route);
                constCost = constCost + route.getCost();
            } else {
                break;
            }
        }
        this.getMain().getConstructRoutePlanner().updateRouteListCost(constList, no, 0, this.getMyConnectMap(no));
        for (Iterator ite = constList.iterator(); ite.hasNext();) {
            TRJRoute route = (TRJRoute) ite.next();
            if (this.getMain().getGameData().isFerryRoute(route)) {
                if (this.getInitialLoc() != null && this.getInitialLoc().equals(this.getCurrentThinkLoc())) {
                    route.setMoveCost(this.getPlayer(no).getTrain().getSpeed() / 2);
                } else {
                    route.setMoveCost(this.getPlayer(no).getTrain().getSpeed() - this.getMoveCost());
                }
            }
            this.setMoveCost(this.getMoveCost() + route.getMoveCost());

            // Without thinkOverMove, building stops once move cost exceeds speed times the
            // build-rail level, for example 12 at speed 6 and level 2.
            if (!thinkOverMove) {
                if (this.getPlayer(no).getTrain().getSpeed() * this.getPointCalculator().getBuildRailLevel() < this.getMoveCost()) {
                    this.setPhaseStop(true);
                    break;
                }
            }
            int totalCost = this.getMain().getGameData().getCommandManager().getTotalCost();
            if (this.getMaxConstCost() < totalCost + route.getCost() + route.getFerryCost()) {
                this.setPhaseStop(true);
                break;
            } else {

                TRJCell fromCell = (TRJCell) this.getMain().getGameData().getCell(
                        route.getFromLoc());
                TRJCell toCell = (TRJCell) this.getMain().getGameData().getCell(
                        route.getToLoc());
                // Segments between two major cities are skipped without building.
                if ("1".equals(fromCell.getMagerCity())
                        && "1".equals(toCell.getMagerCity())) {
                    continue;
                }
                // Building must start from a major city or the player's network; otherwise the
                // walk stops.
                if (!"1".equals(fromCell.getMagerCity())) {
                    if (!this.getMyConnectMap(no).containsKey(
                            route.getFromLoc())) {
                        break;
                    }
                }

                Set connectSet = (Set) this.getMyConnectMap(no).get(
                        route.getFromLoc());
                if (connectSet != null) {
                    if (connectSet.contains(route.getToLoc())) {
                        this.setCurrentThinkLoc(route.getToLoc());
                        continue;
                    }
                }

                if (this.getMain().getGameData().isFerryRoute(route)) {
                    this.setCurrentThinkLoc(route.getToLoc());
                    route.putToConnectionMap(this.getMyConnectMapWithoutFerry(no));
                    route.putToConnectionMap(this.getMyConnectMapWithFerry(no));
                    continue;
                }

                // Existing rail belonging to another owner is skipped without moving the position.
                if (this.getMain().getGameData().getRailManager().getRail(route.getFromLoc(), route.getToLoc()) != null) {
                    continue;
                }

                TRJRail rail = this.getMain().getGameData().getRailManager().createRail(route.getFromLoc(), route.getToLoc(), no, true);
                TRJConstRailCommand cmd = this.getMain().getGameData().getCommandManager().createConstRailCommand(rail, route.getFerryCost());
                // New rail is added to both cached maps so later planning in the phase sees it as
                // connected.
                if (cmd.canExecute() && totalCost + cmd.calcCost() <= this.getMaxConstCost()) {
                    this.getCommandList().add(cmd);
                    route.putToConnectionMap(this.getMyConnectMapWithoutFerry(no));
                    route.putToConnectionMap(this.getMyConnectMapWithFerry(no));
                    this.setCurrentThinkLoc(route.getToLoc());
                    result.add(route);
                } else {
                    this.setPhaseStop(true);
                    break;
                }

            }
        }
        return result;
    }

    /**
     * フェリーペナルティがあるかを判定する。
     * @param no プレイヤー番号
     * @return フェリーペナルティがある場合、true
     */
    public boolean hasFerryPenalty(String no, TRJBusiness biz) {
        // True when the business or anything aboard has a positive penalty. Because
        // calFerryPenalty includes the player's own penalty, a positive player penalty makes this
        // overload true.
        if (this.calFerryPenalty(no, biz) > 0) {
            return true;
        }
        for (Iterator ite = this.getSortedLoadList().iterator(); ite.hasNext();) {
            TRJBusiness b = (TRJBusiness) ite.next();
            if (this.calFerryPenalty(no, b) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * フェリーペナルティがあるかを判定する。
     * @param no プレイヤー番号
     * @return フェリーペナルティがある場合、true
     */
    public boolean hasFerryPenalty(String no) {
        // Checks only sortedLoadList; an empty or null list gives false.
        if (this.getSortedLoadList() == null) {
            return false;
        }
        for (Iterator ite = this.getSortedLoadList().iterator(); ite.hasNext();) {
            TRJBusiness b = (TRJBusiness) ite.next();
            if (this.calFerryPenalty(no, b) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the map built without ferries whenever anything aboard carries a ferry penalty. The
     * choice depends on sortedLoadList, so it can change within a phase.
     */
    public Map getMyConnectMap(String no) {
        if (this.hasFerryPenalty(no)) {
            return this.getMyConnectMapWithoutFerry(no);
        }
        return this.getMyConnectMapWithFerry(no);

    }

    /**
     * Built on first use after clearMyConnectionMap.
     */
    public Map getMyConnectMapWithFerry(String no) {
        if (this.myConnectMap == null) {
            this.myConnectMap = this.getRailManager().createConnectionMap(no,
                    false);
        }
        return this.myConnectMap;
    }

    public Map getMyConnectMapWithoutFerry(String no) {
        if (this.myConnectMapWithoutFerry == null) {
            this.myConnectMapWithoutFerry = this.getRailManager().createConnectionMap(
                    no, true);
        }
        return this.myConnectMapWithoutFerry;
    }

    public void setCurrentThinkLoc(CGFLocation currentThinkLoc) {
        this.currentThinkLoc = currentThinkLoc;
    }

    public CGFLocation getCurrentThinkLoc() {
        return this.currentThinkLoc;
    }

    public void setMove(boolean isMove) {
        this.isMove = isMove;
    }

    public boolean isMove() {
        return this.isMove;
    }

    public void setMoveCost(int moveCost) {
        this.moveCost = moveCost;
    }

    public int getMoveCost() {
        return this.moveCost;
    }

    public void setConstCost(int constCost) {
        this.constCost = constCost;
    }

    public int getConstCost() {
        return this.constCost;
    }

    public void setNextLoadBiz(TRJBusiness nextLoadBiz) {
        this.nextLoadBiz = nextLoadBiz;
    }

    public TRJBusiness getNextLoadBiz() {
        return this.nextLoadBiz;
    }

    public void setNextTargetBiz(TRJBusiness nextTargetBiz) {
        this.nextTargetBiz = nextTargetBiz;
    }

    public TRJBusiness getNextTargetBiz() {
        return this.nextTargetBiz;
    }

    public void setPhaseStop(boolean phaseStop) {
        this.phaseStop = phaseStop;
    }

    public boolean isPhaseStop() {
        return this.phaseStop;
    }

    public void setLoadedBizList(List loadedBizList) {
        this.loadedBizList = loadedBizList;
    }

    public List getLoadedBizList() {
        return this.loadedBizList;
    }

    /**
     * ポイントビジネスリストをソートする。
     *
     * @param no
     *            プレイヤナンバー
     * @param loadList
     *            見込みリスト
     * @return ソートされたリスト
     */
    protected List sortTargetBizListByBarycenter(String no, List loadList) {
        // Ranks businesses by the distance from their destination to the weighted centre. Ranks
        // are computed incrementally, so they form 0..n-1 and ties keep list order. Distances 5,
        // 3, 5 give ranks 1, 0, 2, so the result is second, first, third.
        if (loadList == null) {
            return null;
        }
        if (loadList.size() <= 1) {
            return loadList;
        }
        CGFLocation barycenter = this.getBarycenter(no, loadList);

        int i = 0;
        int[] dAry = new int[loadList.size()];
        int[] orderAry = new int[loadList.size()];
        for (Iterator ite = loadList.iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            CGFLocation toLoc = biz.toLoc(this.getMyConnectMap(no));
            dAry[i] = toLoc.distance(barycenter);
            orderAry[i] = 0;
            for (int j = 0; j < i; j++) {
                if (dAry[i] < dAry[j]) {
                    orderAry[j]++;
                } else {
                    orderAry[i]++;
                }
            }
            i++;
        }

        TRJBusiness[] bizArray = new TRJBusiness[loadList.size()];
        for (int j = 0; j < loadList.size(); j++) {
            bizArray[orderAry[j]] = (TRJBusiness) loadList.get(j);
        }
        List result = new ArrayList(Arrays.asList(bizArray));
        return result;
    }

    /**
     * 与えられたビジネスリストのバランスセンターを見つける。<BR>
     * @param no プレイヤー番号
     * @param loadList ビジネスリスト
     * @return バランスセンター
     */
    private CGFLocation getBarycenter(String no, List loadList) {
        // Reward-weighted mean of the destinations, averaged with the current position and rounded
        // half up. Rewards 100 at (10, 0) and 300 at (0, 10) from (0, 0) give means 2.5 and 7.5,
        // halved to 1.25 and 3.75, so the result is (1, 4). A zero total reward returns a default
        // location.
        CGFLocation result = new CGFLocation();
        double r = 0, c = 0;
        long p = 0;
        for (Iterator ite = loadList.iterator(); ite.hasNext();) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            CGFLocation toLoc = biz.toLoc(this.getMyConnectMap(no));
            r = r + (toLoc.row * biz.getReward());
            c = c + (toLoc.col * biz.getReward());
            p = p + biz.getReward();
        }
        if (p == 0) {
            return result;
        }
        result.row = (int) ((r / p + this.getCurrentThinkLoc().row) / 2 + 0.5);
        result.col = (int) ((c / p + this.getCurrentThinkLoc().col) / 2 + 0.5);

        return result;
    }

    /**
     * キャラクタを設定する。
     * @param charaNo キャラクタ
     */
    public void setCharaNo(String charaNo) {
        this.charaNo = charaNo;
    }

    /**
     * キャラクタを取得する。
     * @return キャラクタ
     */
    public String getCharaNo() {
        return this.charaNo;
    }

    /**
     * キャラクタ名を取得する。
     * @return キャラクタ名
     */
    public String getCharaName() {
        // Looked up in the AI document's name map by charaNo.
        return (String) this.getMain().getAiDocument().getNameMap().get(
                this.getCharaNo());
    }

    /**
     * ルートを計画するクラス。<BR>
     * @see ConstRoutePlanner
     */
    protected class ConstRoutePlanner2 implements Runnable {

        /**
         * Runnable that plans a build route from startLoc to city on its own deep copy of the map,
         * using a fresh calculator, and scores it with the shared calculator. point stays -999
         * when there is no route, and a null start throws at construction.
         */
        private String no;

        private Map connectMap;

        private TRJCity city;

        private List result = null;

        private int point = 0;

        private TRJBusiness biz = null;

        private CGFLocation startLoc;

        private boolean useOtherRail;

        public ConstRoutePlanner2(String no, Map connectMap, CGFLocation startLoc, TRJCity city, TRJBusiness biz, boolean useOtherRail) {
            this.setNo(no);
            this.setConnectMap((Map) CGFUtil.deepCopy(connectMap));
            this.setCity(city);
            this.setBiz(biz);
            this.setResult(null);
            this.setPoint(-999);
            this.setStartLoc(startLoc);
            this.setUseOtherRail(useOtherRail);
            if (startLoc == null) {
                throw new RuntimeException("StartLoc is null");
            }
        }

        public void run() {

            List routeList = TRJAICharacter.this.getMain().getConstructRoutePlanner().planToCity(this.getNo(), this.getStartLoc(), TRJAICharacter.this.calFerryPenalty(this.getNo(), this.getBiz()), this.getCity(), TRJAICharacter.this.createPointCalculator(), this.getConnectMap(), this.getConnectMap(), true, this.isUseOtherRail());
            this.setResult(routeList);
            if (routeList != null) {
                // 移動を含むポイントも取得する
                int point = TRJAICharacter.this.getPointCalculator().totalConstPoint(no, routeList, TRJRoute.getLastLoc(routeList), this.getConnectMap(), TRJAICharacter.this.getVcRoute());
                this.setPoint(point);
            }
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getNo() {
            return this.no;
        }

        public void setCity(TRJCity city) {
            this.city = city;
        }

        public TRJCity getCity() {
            return this.city;
        }

        public void setConnectMap(Map connectMap) {
            this.connectMap = connectMap;
        }

        public Map getConnectMap() {
            return this.connectMap;
        }

        public void setResult(List routeList) {
            this.result = routeList;
        }

        public List getResult() {
            return this.result;
        }

        public int getPoint() {
            return this.point;
        }

        public void setPoint(int p) {
            this.point = p;
        }

        public void setBiz(TRJBusiness biz) {
            this.biz = biz;
        }

        public TRJBusiness getBiz() {
            return this.biz;

        }

        public void setStartLoc(CGFLocation startLoc) {
            this.startLoc = startLoc;
        }

        public CGFLocation getStartLoc() {
            return this.startLoc;

        }

        public void setUseOtherRail(boolean useOtherRail) {
            this.useOtherRail = useOtherRail;
        }

        public boolean isUseOtherRail() {
            return this.useOtherRail;

        }
    }

    /**
     * キャラクタ名を取得する。
     * @param no プレイヤー番号
     * @return キャラクタ名
     */
    public String getCharaName(String no) {
        // The number argument is not used.
        return this.getCharaName();
    }

    public void setInitialLoc(CGFLocation initialLoc) {
        this.initialLoc = initialLoc;
    }

    public CGFLocation getInitialLoc() {
        return this.initialLoc;
    }

    /**
     * 収益を設定する。
     * @param reward
     *            収益
     */
    public void setReward(int reward) {
        this.reward = reward;
    }

    /**
     * 収益を取得する。
     * @return 収益
     */
    public int getReward() {
        return this.reward;
    }

    /**
     * 勝利に向かうルートを設定する。
     * @param vcRoute 勝利に向かうルート
     */
    public void setVcRoute(List vcRoute) {
        this.vcRoute = vcRoute;
    }

    /**
     * 勝利に向かうルートを取得する。
     * @return 勝利に向かうルート
     */
    public List getVcRoute() {
        return this.vcRoute;
    }

    /**
     * 勝利に向かうコマンドを取得する。
     * @return 勝利に向かうコマンド
     */
    public List getVcCmdList() {
        return this.vcCmdList;
    }

    /**
     * 最大スレッド数を設定する。
     * @param maxThread 最大スレッド数
     */
    public void setMaxThread(int maxThread) {
        this.maxThread = maxThread;
    }

    /**
     * 最大スレッド数を取得する。
     * @return 最大スレッド数
     */
    public int getMaxThread() {
        return this.maxThread;
    }

    /**
     * 最大敷設コストを取得する。
     * @return 最大敷設コスト
     */
    public int getMaxConstCost() {
        // Per-phase build budget from the game data; every cost check in this class compares
        // against it.
        return this.getMain().getGameData().getMaxConstCost();
    }
}
