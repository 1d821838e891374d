/*
 * Loads one business onto a player's train at the train's location. It is modeled as a move whose
 * start and end are the same. canExecute requires three things: the terrain is not under a no-load
 * event, the business ships from this cell's city, and the train has room once queued loads and
 * unloads are counted. commit moves the business from the map onto the player, and rollback does
 * the reverse. The XML adds a "bizno" attribute, which is resolved through the business manager's
 * full map.
 */
package telroro.trj.cmd;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFXMLUtil;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJCell;
import telroro.trj.TRJCommandManager;
import telroro.trj.TRJPlayer;

public class TRJLoadCommand extends TRJMoveCommand {
	public final static String TYPE_NAME = "load";
	
	private TRJBusiness biz = null;
	
	public TRJLoadCommand(TRJCommandManager commandManager, String pno,
			CGFLocation loc, TRJBusiness biz) {
		// Start and end are both loc, so getMoveCost gives 0 and the command uses none of the
		// train's speed.
		super(commandManager, loc, loc, pno);
		this.setBiz(biz);
	}

	public TRJLoadCommand(TRJCommandManager manager, Node node) {
		super(manager, node);
		this.readFromNode(manager, node);
	}
	
	public void readFromNode(TRJCommandManager manager, Node node) {
		super.readFromNode(manager, node);
		String bno = CGFXMLUtil.getAttributeByName(node, "bizno");
		if(bno == null) {
			this.setBiz(null);
		}
		else {
			// The business is looked up by number. If the number is not in the map, biz becomes
			// null.
			this.setBiz((TRJBusiness)this.getMain().getGameData()
					.getBusinessManager().getAllMap().get(bno));
		}
	}
	
	public Node createNode(Document doc) {
		Element node = (Element)super.createNode(doc);
		node.setAttribute("type", TYPE_NAME);
		node.setAttribute("bizno", this.getBiz().getNo());
		return node;
	}

	public String getCommandName() {
		return "Load Command";
	}

	public int getMoveCost() {
		return 0;
	}

	public int getCost() {
		// A load is free, so it never adds to the turn's charges.
		return 0;
	}
	
	public boolean canExecute() {
		TRJCell cell = (TRJCell)this.getMain().getGameData().getCell(this.getFromLocation());
		//積み込み不可能な地形だったら実行不能
		if(this.getMain().getGameData().getEventManager().containsNoLoad(cell.getTerrain().getTerrain()))
			return false;
		//発送都市でなければ実行不能
		if(!this.getBiz().getFromNo().equals(cell.getCityNo())) return false;
		TRJPlayer player = (TRJPlayer)this.getMain().getGameData().getPlayer(this.getPlayerNo());
		// The count starts from the businesses already loaded, adds 1 for each queued load and
		// subtracts 1 for each queued unload. Example: 1 loaded, 2 loads and 1 unload queued gives
		// 2. With capacity 2, 2 <= 2 rejects the command.
		int loadCount = player.getLoadBizList().size();
		Iterator ite = this.getManager().getCommandList().iterator();
		while(ite.hasNext()) {
			TRJCommand command = (TRJCommand)ite.next();
			if(command instanceof TRJLoadCommand) loadCount++;
			else if(command instanceof TRJUnloadCommand) loadCount--;
		}
		//容量制限以上は実行不能
		if(player.getTrain().getCapacity() <= loadCount) return false;
		return true;
	}
	
	/**
	 * Does not call the move commit, so the train location and total movement are left unchanged.
	 */
	public void commit() {
		TRJPlayer player = (TRJPlayer)this.getMain().getGameData().getPlayer(this.getPlayerNo());
		player.loadBiz(getBiz());
		TRJBusinessManager bizManager = this.getMain().getGameData().getBusinessManager();
		bizManager.removeOnMap(getBiz());
	}
	
	public void rollback() {
		TRJPlayer player = (TRJPlayer)this.getMain().getGameData().getPlayer(this.getPlayerNo());
		player.unloadBiz(getBiz());
		TRJBusinessManager bizManager = this.getMain().getGameData().getBusinessManager();
		bizManager.placeOnMap(getBiz());
	}

	/**
	 * 積み込む予定の荷物を取得する
	 * @return
	 */
	public TRJBusiness getBiz() {
		return biz;
	}

	/**
	 * 積み込む予定の荷物を設定する
	 * @param business セットする荷物
	 */
	public void setBiz(TRJBusiness business) {
		this.biz = business;
	}

}
