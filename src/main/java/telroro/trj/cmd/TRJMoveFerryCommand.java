/*
 * Defines the ferry move, a train move between two ports that a ferry joins. It costs half the
 * train speed and no money. It is allowed only if the train is at the origin with its full speed
 * still unused, no event blocks ferries, the destination terrain is allowed, no move cost is
 * already recorded and a ferry serves the destination. On commit, every business in the rebuilt
 * load list is flagged as having used a ferry.
 */
package telroro.trj.cmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJCell;
import telroro.trj.TRJCommandManager;
import telroro.trj.TRJFerry;
import telroro.trj.TRJStageManager;

public class TRJMoveFerryCommand extends TRJMoveCommand {
	
	public static final String TYPE_NAME = "ferrymove";
	
	public TRJMoveFerryCommand(TRJCommandManager commandManager, CGFLocation fromLoc, CGFLocation toLoc, String pno) {
		super(commandManager, fromLoc, toLoc, pno);
	}

	public TRJMoveFerryCommand(TRJCommandManager manager, Node node) {
		super(manager, node);
		readFromNode(manager, node);
	}
	
	@Override
	public void readFromNode(TRJCommandManager manager, Node node) {
		super.readFromNode(manager, node);
	}
	
	@Override
	public Node createNode(Document doc) {
		Element node = (Element)super.createNode(doc);
		
		node.setAttribute("type", TRJMoveFerryCommand.TYPE_NAME);
		
		return node;
	}
	
	public String getCommandName() {
		return "Ferry Move Command";
	}
	
	/**
	 * Integer division truncates, so a train speed of 5 gives a move cost of 2.
	 */
	public int getMoveCost() {
		return getPlayer().getTrainSpeed() / 2;
	}
	
	public int getCost() {
		return 0;
	}
	
	public boolean canExecute() {
		if (!getPlayer().getTrainLoc().equals(getFromLocation())) {
			return false;
		}
		// The train speed must not exceed the movement left, so the move needs the whole speed
		// still available.
		if (getPlayer().getTrainSpeed() > getPlayer().getMoveRest()) return false;
		
		//天災
		if (getMain().getGameData().getEventManager().containsNoFerry()) {
			return false;
		}		
		
		//入場禁止(MAP)
		TRJStageManager stageManager = getMain().getGameData().getStageManager();
		TRJCell cell1 = (TRJCell)getMain().getGameData().getCell(getFromLocation());
		TRJCell cell2 = (TRJCell)getMain().getGameData().getCell(getToLocation());
		// The destination is refused only when its terrain is on the no-enter list and the origin
		// terrain is not, so a train already on such terrain may still move to such a cell.
		if (stageManager.containsNoEnter(cell2.getTerrain().getTerrain()) && 
				!stageManager.containsNoEnter(cell1.getTerrain().getTerrain()) ) {
			return false;
		}

		//既にMove済みか
		if( totalMoveCost(getMain().getGameData().getCommandManager().getCommandList()) > 0 ) return false;
		
		//フェリーはあるか
		List ferryList =  getMain().getGameData().getFerryListAtLocation(this.getFromLocation());
		Iterator ite = ferryList.iterator();
		while(ite.hasNext()) {
			TRJFerry ferry = (TRJFerry)ite.next();
			// Either port of a ferry may match the destination, so one ferry serves both
			// directions.
			if((ferry.getPortLoc1().equals(this.getToLocation())) || (ferry.getPortLoc2().equals(this.getToLocation()))) {
				return true;
			}
		}
		return false;
	}

	public void commit() {
		super.commit();
		//乗船した荷物にフェリー利用フラグを立てる。
		Iterator ite = createLoadList().iterator();
		while(ite.hasNext()) {
			TRJBusiness biz = (TRJBusiness)ite.next();
			biz.setFerryUsed(true);
		}
	}
	
	public List createLoadList() {
		List result = new ArrayList();
		
		//乗っている荷物
		if (getPlayer().getLoadBizList() != null) {
			result.addAll(getPlayer().getLoadBizList());
		}
		
		//移動コマ直前のアンロード
		if (getManager().getCommandList() != null) {
			
			// This stays true until this command is found in the list. Unloads before it are
			// removed, while unloads after it are added back and loads after it are removed again.
			boolean beforeFlg = true;
			Iterator ite = getManager().getCommandList().iterator();
			// With loaded {A, B} and the list [unload C, this, unload D, load B], C is removed (no
			// effect if absent), D is added and B is removed, giving {A, D}.
			while(ite.hasNext()) {
				Object obj = ite.next();
				if (this.equals(obj)) {
					beforeFlg = false;
				}
				if (beforeFlg) {
					if (obj instanceof TRJUnloadCommand) {
						TRJUnloadCommand cmd = (TRJUnloadCommand)obj;
						result.remove(cmd.getBiz());
					}
				} else {
					if (obj instanceof TRJUnloadCommand) {
						TRJUnloadCommand cmd = (TRJUnloadCommand)obj;
						result.add(cmd.getBiz());
					} else if (obj instanceof TRJLoadCommand) {
						TRJLoadCommand cmd = (TRJLoadCommand)obj;
						result.remove(cmd.getBiz());
					} 					
				}
			}
			
		} else {
			return result;
		}
		
		return result;	}

}
