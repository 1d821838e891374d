/*
 * Handles the turn player's train on the board. A click places the train in a city when none is
 * placed yet, opens the load dialog when the train's own cell is clicked, or queues move, ferry or
 * planned-route commands into the command manager's list. Mouse moves and drags hand the train
 * location and cursor cell to a background RouteDispThread, which replans about every 100 ms and
 * stores the result in routeList. Click and releaseMouse then turn that stored route into commands
 * and execute them. The worker clears routeDispThread itself when it ends, and releaseMouse polls
 * until that field is null before reading routeList.
 */
package telroro.trj.mode;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFLocation;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJCell;
import telroro.trj.TRJCity;
import telroro.trj.TRJCommandManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJRoute;
import telroro.trj.action.TRJLoadDialogAction;
import telroro.trj.cmd.TRJMoveCommand;
import telroro.trj.cmd.TRJMoveFerryCommand;
import telroro.trj.cmd.TRJTrainPlaceCommand;
import telroro.trj.layer.TRJCostLayer;
import telroro.trj.layer.TRJTrainLayer;

public class TRJMovementMode extends TRJDisplayMode {
    public static final String MODE_NAME = "MovementMode";
    /**
     * Set by the first mouse move or drag over a usable cell. While it is non-null, later moves
     * ask for a route from the train's location instead. A click resets it to null.
     */
    private CGFLocation draggStartLoc = null;
    /**
     * List of TRJRoute segments written by the worker thread, or null when no route reaching the
     * cursor was found; click and releaseMouse turn it into commands and then clear it.
     */
    private List routeList = null;
    private CGFLocation lastLoc = null;
    /**
     * volatile so the polling loop in releaseMouse sees the worker's final
     * setRouteDispThread(null), which happens on another thread.
     */
    private volatile RouteDispThread routeDispThread = null;
    /**
     * Interval in milliseconds, used both by the worker between passes and by releaseMouse while
     * it waits for the worker to end.
     */
    public static final int ROUTE_DISP_WAIT_TIME = 100;

    public TRJMovementMode(TRJMain main) {
        super(main);
    }

    @Override
    public String getModeName() {
        return MODE_NAME;
    }
    
    
    @Override
    public TRJMain getMain() {
        return (TRJMain)super.getMain();
    }

    @Override
    protected synchronized void click(CGFLocation loc) {
        if(!getMain().getGameData().inOperation())
            return;
        
        // The route found while hovering is captured before the fields are cleared, so this click
        // can still follow it below while the next hover starts a fresh drag.
        List routeList = getRouteList();
        setDraggStartLoc(null);
        setRouteList(null);
        
        // A null train location means no train is placed yet. Clicking a city cell tries a place
        // command; if the cell has no city or the command cannot execute, the parent's click
        // handles it.
        if(getPlayer().getTrainLoc() == null){
            //初回列車配置
            TRJCell cell = (TRJCell)getMain().getGameData().getCell(loc);
            if(cell.getCity() != null){
                TRJTrainPlaceCommand cmd = getCommandManager()
                .createTrainPlaceCommand(loc, getPlayer().getNo());
                // Only an executable command is recorded. It is added to the list before moveTo,
                // so updatePlayerInfo inside moveTo already counts it.
                if(cmd.canExecute()){
                    getCommandManager().getCommandList().add(cmd);
                    getMain().getSoundManager().playEffect(
                            getMain().getSoundSetting().getEffectSound("place"));
                    moveTo(loc);
                    return;
                }
            }
            super.click(loc);
            return;
        }else if(getPlayer().getTrainLoc().equals(loc)){
            //列車があるセルをクリックした場合
            TRJCell cell = (TRJCell)getMain().getGameData().getCell(loc);
            // Clicking the train's own cell in a city where this player can load or unload
            // switches to DialogMode and shows the "loadlist" action from the top of its list,
            // skipping all movement below.
            if(cell.getCity() != null && canLoadUnload(cell.getCity())){
                //荷物のある都市だった場合
                
                if(getMain().getGameData().getEventManager()
                        .containsNoLoad(cell.getTerrain().getTerrain())){
                    //イベント発生中のため荷役活動はできない
                    List msgList = new ArrayList();
                    msgList.add("イベント発生中のため、この都市での積み下ろしはできません");

                    getMain().getGameData().displayMessageList(msgList,
                            null, getMain().getGameData().getMessageWaitTime(), true);
                    return;
                }
                
                CGFDialogMode mode = (CGFDialogMode)
                getMain().getGameData().getModeList().get("DialogMode");
                getMain().getGameData().changeCurrentMode("DialogMode");
                TRJLoadDialogAction action = (TRJLoadDialogAction)mode.getAction("loadlist");
                action.setListtop(0);
                mode.dispDialog(action);
                
                return;
            }
        }

        // Ferry connections at the current train cell; a non-empty list lets a click that is not a
        // single step try a ferry move.
        List ferryList = getMain().getGameData().getFerryListAtLocation(getPlayer().getTrainLoc());

        
        // Attempts run in order and stop at the first that applies: a one-step move to an adjacent
        // cell, then a ferry move, then the hovered route, then the parent's click.
        if(getPlayer().getTrainLoc().isAjust(loc)){
            //列車を移動
            TRJMoveCommand cmd = getCommandManager()
                .createMoveCommand(getPlayer().getTrainLoc(),loc, getPlayer().getNo());
            if(cmd.canExecute()){
                getCommandManager().getCommandList().add(cmd);
                moveTo(loc);
                return;
            }
        }
        
        if(ferryList.size() > 0){
            //フェリー移動
            TRJMoveFerryCommand cmd = getCommandManager()
            .createMoveFerryCommand(getPlayer().getTrainLoc(),loc, getPlayer().getNo());
            if(cmd.canExecute()){
                getCommandManager().getCommandList().add(cmd);
                moveTo(loc);
                return;                
            }
        }
        
        // Uses the local copy captured at the top. It is skipped in rail drag mode, where
        // moveMouse never builds a route.
        if(!getMain().isRailDragMode() && routeList != null){
            //ルート検索で求めたルートで移動
            List cmdList = getMain().getMoveRoutePlanner().routeListToCmdList(routeList);
            getCommandManager().getCommandList().addAll(cmdList);
            getPlayer().executeCmdList(cmdList);
            return;
        }
        
        super.click(loc);
    }

    /**
     * 荷物あるいは荷降ろし可能な都市の場合はtrue、それ以外はfalseを返す。
     */
    private boolean canLoadUnload(TRJCity city){
        if(city == null)
            return false;
        // True when a carried business starts or ends at this city (compared by city number), or
        // when the business manager lists at least one business on this city for the player.
        Iterator ite = getPlayer().getLoadBizList().iterator();
        while(ite.hasNext()){
            TRJBusiness biz = (TRJBusiness)ite.next();
            if(biz.getFromNo().equals(city.getNo()))
                return true;
            else if(biz.getToNo().equals(city.getNo()))
                return true;
        }
        if(getMain().getGameData().getBusinessManager().getOnCityBizList(getPlayer(), city).size() > 0){
            return true;
        }
        
        return false;
    }
    
    @Override
    public synchronized void draggMouse(Point point) {
        // Ignored outside operation and off the board. The first drag event records the start;
        // later ones request a route from the train to the cursor. Unlike moveMouse, this skips
        // the rail-drag and connect-map checks.
        if(!getMain().getGameData().inOperation())
            return;
        
        CGFLocation loc = getMain().getGameData().getLocationAtPoint(point);
        if(loc == null){
            return;
        }
        super.moveMouse(loc);
        
        if(getDraggStartLoc() == null){
            setDraggStartLoc(loc);
            setLastLoc(null);
        }else{
            if(getPlayer().getTrainLoc() != null){
                dispRoute(getPlayer().getTrainLoc(), loc);
                setLastLoc(null);
            }
        }
    }
    
    @Override
    public synchronized void moveMouse(Point point) {
        // The parent's cursor update runs before the inOperation check, so the cursor follows the
        // mouse even when moves are not allowed.
        CGFLocation loc = getMain().getGameData().getLocationAtPoint(point);
        if(loc == null){
            return;
        }
        super.moveMouse(loc);
        
        if(!getMain().getGameData().inOperation())
            return;
        
        if(getMain().isRailDragMode()){
            //レール敷設モードの場合はルート表示しない
            return;
        }
        // Only cells that are keys of the planner's connect map (fetched with false) lead to route
        // display; any other cell returns early.
        Map connectMap = getMain().getMoveRoutePlanner().getAllConnectMap(false);
        if(!connectMap.containsKey(loc))
            return;
                
        if(getDraggStartLoc() == null){
            setDraggStartLoc(loc);
            setLastLoc(null);
        }else{
            if(getPlayer().getTrainLoc() != null){
                dispRoute(getPlayer().getTrainLoc(), loc);
            }
        }
    }
    
    @Override
    public void releaseMouse(CGFLocation loc) {
        if(!getMain().getGameData().inOperation())
            return;
        
        //線表示スレッドが終わるのを待つ
        RouteDispThread thread = getRouteDispThread();
        if(thread != null){
            thread.setStop(true);
        }
        while(getRouteDispThread() != null){
            try {
                Thread.sleep(TRJMovementMode.ROUTE_DISP_WAIT_TIME);
            } catch (InterruptedException e) {
            }
        }
        if(getRouteList() != null){
            // The route runs only if the release cell lies on it. In both branches routeList ends
            // up null.
            if(TRJRoute.isOnRoute(getRouteList(), loc)){
                List cmdList = getMain().getMoveRoutePlanner().routeListToCmdList(getRouteList());
                setRouteList(null);
                getCommandManager().getCommandList().addAll(cmdList);
                getPlayer().executeCmdList(cmdList);
            }else{
                setRouteList(null);
            }
        }        
    }
    
    /**
     * 移動時の待ち時間を取得(msec)
     * すべてAIの場合はaionly_move_wait設定を、それ以外の場合は通常のmove_wait設定を使う。
     */
    public int getWaitTime(){
        if(getMain().getGameData().isAllAi())
            return getMain().getSetting().getIntegerValue("aionly_move_wait");
        else
            return getMain().getSetting().getIntegerValue("move_wait");
    }

    private TRJCommandManager getCommandManager() {
        return getMain().getGameData().getCommandManager();
    }

    /**
     * 列車をlocへ移動し、移動前後の列車表示とPlayerInfoを再描画する。
     */
    public void moveTo(CGFLocation loc){
        // Clicking the current cell does nothing. Otherwise the train layer rectangles are
        // collected both before and after the location changes, so the old and new train positions
        // are repainted together with the info board.
        if(loc.equals(getPlayer().getTrainLoc()))
            return;

        List list = new ArrayList();
        list.addAll(getTrainLayer().getAllRectList());
        
        getPlayer().setTrainLoc(loc);
        
        list.addAll(getTrainLayer().getAllRectList());
        list.addAll(updatePlayerInfo());
        
        getMain().getGameData().repaintRectangleList(list);
    }

    /**
     * PlayerInfoの表記を更新して再描写する。
     */
    public List updatePlayerInfo(){

        // The cost comes from the command manager's total. Remaining move is train speed minus the
        // move cost of all queued commands; for example, speed 12 with moves costing 5 gives
        // moveRest 7. The rectangles redrawn by drawBoard are returned for the caller to repaint.
        getPlayer().setCost(getCommandManager().getTotalCost());

        int moveCost = TRJMoveCommand.totalMoveCost(getCommandManager().getCommandList());
        getPlayer().setMoveRest(getPlayer().getTrainSpeed() - moveCost);

        return getPlayerInfoLayer().drawBoard();
        
    }

    /**
     * 手番のPlayerを返す
     */
    public TRJPlayer getPlayer() {
        TRJPlayer player = (TRJPlayer)getMain().getGameData().getTurnManager().getTurnPlayer();
        return player;
    }

    
    public TRJTrainLayer getTrainLayer() {
        TRJTrainLayer layer = (TRJTrainLayer)getMain().getGameData().getLayerList().get("trainLayer");
        return layer;
    }

    public TRJCostLayer getCostLayer() {
        TRJCostLayer layer = (TRJCostLayer)getMain().getGameData().getLayerList().get("costLayer");
        return layer;
    }

    
    @Override
    public void cancel() {
        // After rollback, the player info is recomputed from the reduced command list, the cursor
        // layer is refreshed, and the whole board is repainted.
        getCommandManager().rollback();
        
        getMain().getGameData().repaintRectangleList(updatePlayerInfo());
        
        getMain().getGameData().getLayer("cursolLayer").update();
        getMain().getGameData().repaintBoard();
    }

    public void setDraggStartLoc(CGFLocation draggStartLoc) {
        this.draggStartLoc = draggStartLoc;
    }

    public CGFLocation getDraggStartLoc() {
        return draggStartLoc;
    }

    public void setRouteList(List routeList) {
        this.routeList = routeList;
    }

    public List getRouteList() {
        return routeList;
    }

    public void setLastLoc(CGFLocation lastLoc) {
        this.lastLoc = lastLoc;
    }

    public CGFLocation getLastLoc() {
        return lastLoc;
    }

    public void setRouteDispThread(RouteDispThread routeDispThread) {
        this.routeDispThread = routeDispThread;
    }

    public RouteDispThread getRouteDispThread() {
        return routeDispThread;
    }
    public synchronized void dispRoute(CGFLocation fromLoc, CGFLocation toLoc){
        if(getPlayer().getMoveRest() < 2)  //残り移動力が2未満なら表示しない
            return;

        // Starts a worker only when none is running. Otherwise it just replaces the end points,
        // and the running worker picks them up on its next pass.
        if(getRouteDispThread() == null){
            setRouteDispThread(new RouteDispThread());
            getRouteDispThread().setLoc(fromLoc, toLoc);
            getRouteDispThread().start();
        }else{
//          スレッド動作中は引数をセットするだけで動作は割り込まない。
//          一定間隔で処理できるのを待つ。
            getRouteDispThread().setLoc(fromLoc, toLoc);
        }

    }

    /**
     * Background worker that runs while it is not stopped, the current mode is this mode by name,
     * and the mouse is enabled. Each pass replans only when the end points changed and then sleeps
     * 100 ms. The loop ends once doRouteDisp returns false.
     */
    public class RouteDispThread extends Thread{
        /** 線出しの始点のLocation */
        private CGFLocation fromLoc;
        /** 線出しの終点のLocation */
        private CGFLocation toLoc;
        /** trueの場合スレッド終了 */
        private volatile boolean isStop = false;
        /** 前回線出し開始点Location */
        private CGFLocation lastFromLoc = null;
        /** 前回線出し終点Location */
        private CGFLocation lastToLoc = null;
        
        @Override
        public void run(){
            // Clearing the previous end points forces the first pass to plan even if the points
            // match an earlier run.
            setLastFromLoc(null);
            setLastToLoc(null);
            try{
                while(!isStop() && getMain().getGameData().getCurrentMode().getModeName().equals(MODE_NAME)
                        && isMouseEnable()){
                    if(!doRouteDisp())
                        return;
                    try {
                        this.sleep(TRJMovementMode.ROUTE_DISP_WAIT_TIME);
                    } catch (InterruptedException e) {
                    }
                }
            }finally{
                // Runs on every exit, so the next dispRoute starts a new worker and the wait in
                // releaseMouse ends.
                setRouteDispThread(null);
            }
        }
        
        /**
         * ルートを計算して表示する。ルートが求まらなければfalseを返す。
         */
        private boolean doRouteDisp(){
            // A missing end point ends the worker, because the caller returns on false.
            if(getFromLoc() == null || getToLoc() == null)
                return false;

            if(getLastFromLoc() != null && getLastToLoc() != null
                    && getLastFromLoc().equals(getFromLoc()) && getLastToLoc().equals(getToLoc())){
                //前回呼ばれたときと始点・終点が同じであれば計算・表示不要
                return true;
            }
            setLastFromLoc(getFromLoc());
            setLastToLoc(getToLoc());
            
            List newRoute = null;
            // Takes the same lock as setLoc, so fromLoc and toLoc cannot change between reads
            // while planning.
            synchronized(this){
                
                // An adjacent target uses a single move command. If that command can execute, the
                // route is one TRJRoute carrying its cost, move cost and rail owner; otherwise the
                // planner is asked for a route between the two points.
                if(getFromLoc().isAjust(getToLoc())){
                    //隣接セルへ移動する場合のコマンド
                    TRJMoveCommand cmd = getCommandManager()
                    .createMoveCommand(getFromLoc(), getToLoc(), getPlayer().getNo());
                    if(cmd.canExecute()){
                        newRoute = new ArrayList();
                        TRJRoute rt = new TRJRoute(getFromLoc(),getToLoc(),cmd.getCost(),
                                cmd.getMoveCost(),cmd.getRailPlayerNo());
                        newRoute.add(rt);
                    }
                }
                if(newRoute == null){
//                    ルートリスト作成
                    newRoute = getMain().getMoveRoutePlanner().
                            planBetween2Point(getPlayer().getNo(), getFromLoc(), getToLoc());
                }
                
                
                // A planned route that does not end at toLoc is dropped, so only routes reaching
                // the cursor are stored.
                if(newRoute != null){
                    if(!getToLoc().equals(TRJRoute.getLastLoc(newRoute))){
                        newRoute = null;
                    }
                }

            }
            // Stored under the mode's lock, the same one held by click, the mouse handlers and
            // dispRoute, which read or clear routeList.
            synchronized(TRJMovementMode.this){
                setRouteList(newRoute);
                setLastLoc(null);
            }
            
            List list = new ArrayList();
            // The cost layer is repainted even when the route is null, which clears the old line
            // before the worker ends.
            List clearList = getCostLayer().repaintMoveCost();
            list.addAll(clearList);

            getMain().getGameData().repaintRectangleList(list);

            if(newRoute == null){
                //線経路を計算できなかった場合falseを返し、スレッド終了
                return false;
            }
            return true;
        }
        
        /**
         * 開始地点・終了地点をセット
         */
        public synchronized void setLoc(CGFLocation fromLoc, CGFLocation toLoc){
            this.fromLoc = fromLoc;
            this.toLoc = toLoc;
        }
        
        /**
         * 線出しの始点を返す
         */
        public CGFLocation getFromLoc(){
            return this.fromLoc;
        }
        
        /**
         * 線出しの終点を返す
         */
        public CGFLocation getToLoc(){
            return this.toLoc;
        }
        
        /**
         * @param isStop の isStop を設定。
         */
        public synchronized void setStop(boolean isStop) {
            this.isStop = isStop;
        }
        /**
         * @return isStop を戻します。
         */
        public boolean isStop() {
            return isStop;
        }
        public void setLastFromLoc(CGFLocation lastFromLoc) {
            this.lastFromLoc = lastFromLoc;
        }
        public CGFLocation getLastFromLoc() {
            return lastFromLoc;
        }
        public void setLastToLoc(CGFLocation lastToLoc) {
            this.lastToLoc = lastToLoc;
        }
        public CGFLocation getLastToLoc() {
            return lastToLoc;
        }
        
    }
    
}
