/*
 * Runs the rail-building interaction of a turn: a click fixes a start location when
 * calcInitialConstCost allows it, mouse moves or drags hand the start and pointer to a background
 * RouteDispThread that plans a route preview into routeList, and mouse release turns that list
 * into commands, appends them to the command manager and executes them on the rail manager. The
 * preview thread is shared state: click and releaseMouse set its stop flag and poll until it
 * clears the routeDispThread field before they touch routeList. After each build or cancel, the
 * turn player's cost is set to the command manager's total.
 */
package telroro.trj.mode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPlayer;
import telroro.trj.TRJCommandManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJPointCalculator;
import telroro.trj.TRJRail;
import telroro.trj.TRJRailManager;
import telroro.trj.TRJRoute;
import telroro.trj.cmd.TRJConstRailCommand;
import telroro.trj.layer.TRJConstructionLayer;
import telroro.trj.layer.TRJCostLayer;
import telroro.trj.layer.TRJCursolLayer;

public class TRJConstructionMode extends TRJDisplayMode {
	/**
	 * 建設移動時のマウス座標の保持
	 */
	private CGFLocation draggStartLoc = null;
	
	/**
	 * Preview route last planned by showConstRoute; releaseMouse builds from it, and null means
	 * there is nothing to build.
	 */
	private List routeList = null;
	
	
	/**
	 * Set when a click is accepted as a build start and reset by cancel; it changes how click
	 * forwards clicks to the display mode.
	 */
	private boolean onConstruction = false;
	private CGFLocation startLoc = null;

	/**
	 * Pointer location last handled by showConstRoute; the cost layer is repainted only when the
	 * pointer differs from it, so null forces a repaint.
	 */
	private CGFLocation lastLoc = null;
	/**
	 * Volatile so the polling loops in click and releaseMouse see the thread clear this field in
	 * its finally block.
	 */
	private volatile RouteDispThread routeDispThread = null;

	/**
	 * Milliseconds slept between polls while waiting for the preview thread and between preview
	 * passes.
	 */
	public static final int ROUTE_DISP_WAIT_TIME = 100;
	/**
	 * The preview thread keeps running only while the current mode reports this name.
	 */
	public static final String MODE_NAME = "ConstructionMode";

	public TRJConstructionMode(TRJMain main) {
		super(main);
	}


	public String getModeName() {
		return MODE_NAME;
	}
	
	public TRJMain getMain(){
		return (TRJMain)super.getMain();
	}

	
	protected void click(CGFLocation loc) {
		if(!getMain().getGameData().inOperation()) return;

		// Stop the preview and wait for it to end; interrupts are ignored and polling goes on.
		if(getRouteDispThread() != null) getRouteDispThread().setStop(true);
		while(getRouteDispThread() != null){
			try{
				Thread.sleep(ROUTE_DISP_WAIT_TIME);
			}catch(InterruptedException e){}
		}
		// Drop the preview so a later release does not build it.
		setRouteList(null);
		
		CGFPlayer player = getMain().getGameData().getTurnManager().getTurnPlayer();

		List list = new ArrayList();
		
		//開始座標再クリック時
		if(loc.equals(getStartLoc())){
			list.addAll(getCursolLayer().clearStartLoc());
			setStartLoc(null);

			getMain().getGameData().repaintRectangleList(list);
			
			return;
		}
		list.addAll(getCursolLayer().clearStartLoc());
		setStartLoc(null);
		//コマンド実行可能時
		if(getMain().getGameData().calcInitialConstCost(player, loc) >= 0){
			// A non-negative initial cost means a rail can start at loc.
			setOnConstruction(true);
			
			list.addAll(getCursolLayer().clearStartLoc());
			setStartLoc(loc);
			list.addAll(getCursolLayer().drawStartLoc());

			list.addAll(getPlayerInfoLayer().drawBoard());
		}
		else if(!isOnConstruction()){
			// Not building yet and the spot cannot start a rail, so the display mode's default
			// click handling runs.
			super.click(loc);
		}
		// When nothing needs repainting and a build is in progress, the click still goes to the
		// display mode's default handling.
		if(list.size() > 0) getMain().getGameData().repaintRectangleList(list);
		else if(isOnConstruction()) super.click(loc);
	}
	
	/**
	 * from : startLoc , to : loc
	 * @param loc
	 * @param player
	 */
	private TRJConstRailCommand createConstCmd(CGFLocation loc , CGFPlayer player){


		//from : startLoc , to : loc
		int ferryCost = getMain().getGameData().calcInitialConstCost(player, getStartLoc());
		// The initial construction cost at the start location becomes the command's ferry cost;
		// the rail runs from startLoc to loc for the given player.
		TRJRail rail = getRailManager().createRail(getStartLoc(), loc, player.getNo() ,true);
		TRJConstRailCommand cmd = getCommandManager().createConstRailCommand(rail ,ferryCost);
		
		return cmd;
	}
	
	/**
	 * Wraps the rail in a one-route list, lets the route planner fill in its costs using the turn
	 * player's connection map, and returns the ferry cost it set.
	 */
	protected int calcRailFerryCost(TRJRail rail){
		String pno = getPlayer().getNo();
		Map connectMap = getMain().getGameData().getRailManager().createConnectionMap(pno , false);
		TRJRoute route = new TRJRoute(rail.getFromLoc(), rail.getToLoc(),0 , 0 , null);
		List routeList = new ArrayList();
		routeList.add(route);

		getMain().getConstructRoutePlanner().updateRouteListCost(routeList , pno , 0 ,connectMap );
		
		int cost = route.getFerryCost();
		return cost;
	}
	
	
	
	/**
	 * Drops the preview, repaints the cost layer, and enables train upgrade in the dialog mode
	 * only when upgrade commands exist and the player's cost and loan are both zero.
	 */
	protected void rightClick(CGFLocation loc) {
		setRouteList(null);
		List list = new ArrayList();
		list.addAll(getConstCostLayer().repaintCost());
		getMain().getGameData().repaintRectangleList(list);

		TRJPlayer player = (TRJPlayer)getMain().getGameData().getTurnManager().getTurnPlayer();
		Map map = getCommandManager().getTrainUpgradeCommandMap(player.getNo());
		
		TRJDialogMode mode = (TRJDialogMode)getMain().getGameData().getModeList().get("DialogMode");
		mode.setTrainUpgradeEnable(map != null && map.size() > 0 && player.getCost() == 0 &&
				player.getLoan() == 0);
		
		super.rightClick(loc);
	}

	
	/**
	 * Uses the display mode's move handling directly, so this class's moveMouse preview is not
	 * triggered as well; the preview runs from the current start to loc.
	 */
	public synchronized void draggMouse(CGFLocation loc){
		super.moveMouse(loc);
		if(!getMain().getGameData().inOperation())return;

		if(loc == null) return;

		dispRoute(getStartLoc() , loc);
	}
	
	
	/**
	 * Waits for the preview thread to end before reading routeList, then builds the route and
	 * repaints the affected areas.
	 */
	public void releaseMouse(CGFLocation loc){
		if(!getMain().getGameData().inOperation())return;

		if(getRouteDispThread() != null) getRouteDispThread().setStop(true);
		while(getRouteDispThread() != null){
			try{
				Thread.sleep(ROUTE_DISP_WAIT_TIME);
			}catch(InterruptedException e){}
		}
		
		List rectangleList = doConstRoute(getRouteList());
		if(rectangleList.size() > 0) getMain().getGameData().repaintRectangleList(rectangleList);
	}
	
	/**
	 * ルートを建設実行する。
	 */
	private List doConstRoute(List routeList){
		
		List rectangleList = new ArrayList();
		
		// A null route list builds nothing and returns an empty list, so the caller repaints
		// nothing.
		if(routeList == null) return rectangleList;

		//カーソルを消す
		rectangleList.addAll(getCursolLayer().clearStartLoc());

		//ルートをコマンドに再計算して実行する
		List cmdList = getMain().getConstructRoutePlanner().routeListToCmdList(routeList);
		// The planner's last location becomes the new start so the next drag continues from the
		// built route's end; when it is null the old start is kept.
		CGFLocation cmdLoc = getMain().getConstructRoutePlanner().getLastLocation();
		if(cmdLoc != null) this.setStartLoc(cmdLoc);
		
		// Commands are appended to the command manager's list before they are executed.
		getCommandManager().getCommandList().addAll(cmdList);
		// Clearing the preview stops a second release from building the same route again.
		setRouteList(null);
		
		rectangleList.addAll(getConstCostLayer().repaintCost());
		getMain().getGameData().repaintRectangleList(rectangleList);

		//建設して見る
		getRailManager().executeCmdList(cmdList);
		
		TRJPlayer player = getPlayer();
		// The player's cost is set to the command manager's total after the new commands are
		// added.
		player.setCost(getCommandManager().getTotalCost());

		rectangleList.addAll(getPlayerInfoLayer().drawBoard());

		return rectangleList;		
	}

	
	/**
	 * The wait setting key depends on whether every player is AI.
	 */
	public int getWaitTime(){
		if(getMain().getGameData().isAllAi()) return getMain().getSetting().getIntegerValue("aionly_construct_wait");
		return getMain().getSetting().getIntegerValue("construct_wait");
	}

	private TRJRailManager getRailManager(){
		TRJRailManager railManager = getMain().getGameData().getRailManager();
		return railManager;
	}
	private TRJCommandManager getCommandManager(){
		TRJCommandManager manager = getMain().getGameData().getCommandManager();
		return manager;
	}

	/**
	 * Clears the start, rolls back the command manager, resets the player's cost to the total
	 * after rollback, clears construction rails and the construction layer, then repaints the
	 * whole board.
	 */
	public void cancel(){
		setStartLoc(null);
		setOnConstruction(false);
		getCommandManager().rollback();
		TRJPlayer player = (TRJPlayer)getMain().getGameData().getTurnManager().getTurnPlayer();
		player.setCost(getCommandManager().getTotalCost());
		getMain().getGameData().repaintRectangleList(getPlayerInfoLayer().drawBoard());
		
		getMain().getGameData().getRailManager().clearOnConstructionRailList();
		
		getMain().getGameData().getLayer("constructionLayer").clearAll();
		getMain().getGameData().getLayer("cursolLayer").update();
		getMain().getGameData().repaintBoard();


	}

	protected void moveMouse(CGFLocation newLoc){
		super.moveMouse(newLoc);
		// With rail drag mode on, previews come only from draggMouse.
		if(!getMain().isRailDragMode()){
			dispRoute(getStartLoc() , newLoc);
		}
	}


	/*Getter Setter*/

	public boolean isOnConstruction() {
		return onConstruction;
	}

	public void setOnConstruction(boolean onConstruction) {
		this.onConstruction = onConstruction;
	}

	public CGFLocation getStartLoc() {
		return startLoc;
	}

	/**
	 * @param startLoc The startLoc to set.
	 */
	public void setStartLoc(CGFLocation startLoc) {
		this.startLoc = startLoc;
	}


	/**
	 * Layers are looked up by key in the game data and cast to their concrete types.
	 */
	public TRJConstructionLayer getConstructionLayer(){
		return (TRJConstructionLayer)getMain().getGameData().getLayerList().get("constructionLayer");
	}
	public TRJCursolLayer getCursolLayer(){
		return (TRJCursolLayer)getMain().getGameData().getLayerList().get("cursolLayer");
	}

	private TRJCostLayer getConstCostLayer(){
		return (TRJCostLayer)getMain().getGameData().getLayerList().get("costLayer");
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

	/**
	 * The turn player, cast to TRJPlayer.
	 */
	public TRJPlayer getPlayer(){
		TRJPlayer player = (TRJPlayer)getMain().getGameData().getTurnManager().getTurnPlayer();
		return player;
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

	/**
	 * No preview is shown while the player's cost is above 48. Starts a preview thread when none
	 * runs; otherwise it only updates the pair, which the running thread reads on its next pass.
	 */
	public synchronized void dispRoute(final CGFLocation fromLoc, final CGFLocation toLoc){

		if(getPlayer().getCost() > 48) return;


			if(getRouteDispThread() == null){
				setRouteDispThread(new RouteDispThread());
				getRouteDispThread().setLoc(fromLoc , toLoc);
				getRouteDispThread().start();
			}else{
				getRouteDispThread().setLoc(fromLoc , toLoc);
			}

	}
	/**
	 * Inner thread that repeatedly plans and repaints the preview for the latest requested pair
	 * until stopped, until the mode changes, until the mouse is disabled, or until a pass has
	 * nothing to repaint.
	 */
	public class RouteDispThread extends Thread{
		/**
		 * Latest requested pair, written through setLoc under this thread's lock.
		 */
		private CGFLocation fromLoc;
		private CGFLocation toLoc;
		/**
		 * Pair the last pass handled; an identical request skips planning.
		 */
		private CGFLocation lastFromLoc = null;
		private CGFLocation lastToLoc   = null;
		private boolean isStop = false;
		

		public void run(){
			setLastFromLoc(null);
			setLastToLoc(null);
			try{
				while(!isStop() && getMain().getGameData().getCurrentMode().getModeName().equals(TRJConstructionMode.MODE_NAME) && isMouseEnable()){
					//ロケーションが前回と同じとき
					List rectangleList = null;
					if(getLastFromLoc() != null && getLastToLoc() != null &&
							getLastFromLoc().equals(getFromLoc()) &&
							getLastToLoc().equals(getToLoc())
					){
						// Unchanged locations skip recomputing the route and repainting, but still
						// wait, so the loop does not spin and sees the stop that releaseMouse sets.
						try{
							sleep(ROUTE_DISP_WAIT_TIME);
						}catch(InterruptedException e){}
						continue;
					}
					// Recorded before planning, so a pair set during planning differs and is
					// handled on the next pass.
					setLastFromLoc(getFromLoc());
					setLastToLoc(getToLoc());
					// Shares the lock with setLoc, so showConstRoute gets both locations from one
					// setLoc call.
					synchronized(this){
						if(getFromLoc() != null && getToLoc() != null){
							rectangleList = showConstRoute(getFromLoc() , getToLoc());
						}
					}
					// A pass with nothing to repaint, including one where either location is null,
					// ends the thread; the finally block decides whether to start another.
					if(rectangleList == null || rectangleList.size() <= 0) return;
					getMain().getGameData().repaintRectangleList(rectangleList);
					// Cleared so the next pass repaints the cost layer.
					setLastLoc(null);
					try{
						sleep(ROUTE_DISP_WAIT_TIME);
					}catch(InterruptedException e){}
				}
			}
			finally{
				// Clearing the field here is what click and releaseMouse wait for, and it lets the
				// next dispRoute start a fresh thread. It is cleared without the mode's lock, which
				// a waiting click holds.
				setRouteDispThread(null);
				// Locations set after this thread decided to end are shown by a new thread.
				if(!isStop() && (getFromLoc() != getLastFromLoc() || getToLoc() != getLastToLoc()) &&
						getMain().getGameData().getCurrentMode().getModeName().equals(TRJConstructionMode.MODE_NAME) && isMouseEnable()){
					// Locations are compared by reference, so a new pair equal in value to the
					// last one still starts a new thread.
					dispRoute(getFromLoc() , getToLoc());
				}
			}
		}

		/**
		 * Synchronized with the block in run that reads the pair.
		 */
		public synchronized void setLoc(final CGFLocation fromLoc , final CGFLocation toLoc){
			this.fromLoc = fromLoc;
			this.toLoc = toLoc;
		}
		public CGFLocation getFromLoc(){
			return fromLoc;
		}
		public CGFLocation getToLoc(){
			return toLoc;
		}
		public void setStop(boolean isStop){
			this.isStop = isStop;
		}
		public boolean isStop(){
			return isStop;
		}
		/**
		 * 建設ルートをプリントする。
		 */
		private List showConstRoute(CGFLocation fromLoc , CGFLocation toLoc){
			
			List rectangleList = new ArrayList();
			
			//最初のドラッグ
			if(getDraggStartLoc() == null){
				// The first pass only records the pointer; planning starts on later passes.
				setDraggStartLoc(toLoc);
				setLastLoc(null);
			}
			//始点と終点が同じ時
			else if(fromLoc != null && fromLoc.equals(toLoc)){
				// Equal start and end clear the preview, so a release builds nothing.
				setRouteList(null);
				setLastLoc(null);
			}
			else if(fromLoc != null && !fromLoc.equals(toLoc)){
				List routeList = null;

				// Connection map for the turn player.
				Map connectMap = getMain().getGameData().getRailManager().createConnectionMap(getPlayer().getNo() , false);
				
				//始点と終点が隣接マスの時
				if(toLoc.isAjust(fromLoc)){
					// A one-step rail is previewed only when its command can execute; otherwise
					// routeList stays null and the previous preview is kept.
					TRJConstRailCommand cmd = createConstCmd(toLoc , getPlayer());
					if(cmd.canExecute()){
						routeList = new ArrayList();
						// The route takes the command's cost and ferry cost, and the distance
						// between the two locations.
						TRJRoute rt = new TRJRoute(fromLoc,toLoc ,cmd.getCost(), fromLoc.distance(toLoc), cmd.getFerryCost() ,getPlayer().getNo());
						routeList.add(rt);
					}
				}
				//始点と終点が隣接しない時
				else{
					routeList = new ArrayList();
					// A ferry route for the initial construction goes first when one exists, then
					// the planner's path from fromLoc to toLoc is appended.
					TRJRoute ferryRoute = getMain().getGameData().initialConstFerryRoute(getPlayer() , fromLoc);
					if(ferryRoute != null){
						routeList.add(ferryRoute);
					}

					TRJPointCalculator calc = getMain().getConstructRoutePlanner().getCostCalc();
					List newRouteList = getMain().getConstructRoutePlanner().planBetween2Point(
																		getPlayer().getNo(),
																		fromLoc,
																		toLoc,
																		0,
																		calc,
																		connectMap,
																		connectMap,
																		true,
																		false);
					if(newRouteList != null) routeList.addAll(newRouteList);
				}
				if(routeList != null){
					// Costs are recomputed over the whole list with the connection map before it
					// is stored as the preview.
					getMain().getConstructRoutePlanner().updateRouteListCost(routeList, getPlayer().getNo(), 0, connectMap);
					
					setRouteList(routeList);
					setLastLoc(null);
				}
			}
			// The cost layer is repainted only when the pointer moved since the last pass or
			// lastLoc was cleared.
			if(!toLoc.equals(getLastLoc())) rectangleList.addAll(getConstCostLayer().repaintCost());

			setLastLoc(toLoc);
			return rectangleList;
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
