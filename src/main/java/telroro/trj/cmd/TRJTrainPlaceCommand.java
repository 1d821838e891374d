/*
 * Places a player's train on the map for the first time. It has no origin location, costs no money
 * and takes the full train speed as its move cost. It is allowed only while the player has no
 * train location and the target cell exists, is not on the current stage's no-enter terrain list
 * and has a terrain cost within the game's maximum. Rollback clears the location again.
 */
package telroro.trj.cmd;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.trj.TRJCell;
import telroro.trj.TRJCommandManager;

public class TRJTrainPlaceCommand extends TRJMoveCommand {
	
	public static final String TYPE_NAME = "trainplace";
	
	public TRJTrainPlaceCommand(TRJCommandManager commandManager, CGFLocation toLoc, String pno) {
		super(commandManager, null, toLoc, pno);
	}

	public TRJTrainPlaceCommand(TRJCommandManager manager, Node node) {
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
		
		node.setAttribute("type", TRJTrainPlaceCommand.TYPE_NAME);
		
		return node;
	}
	
	public String getCommandName() {
		return "Train Place Command";
	}
	
	public int getMoveCost() {
		return getPlayer().getTrainSpeed();
	}
	
	public int getCost() {
		return 0;
	}
	
	public boolean canExecute() {
		// A train that already has a location cannot be placed again.
		if (getPlayer().getTrainLoc() != null) return false;
		TRJCell cell = (TRJCell)getMain().getGameData().getCell(getToLocation());
		if( cell == null) return false;
		//入場禁止(MAP)
		if (getMain().getGameData().getStageManager().getCurrentStage().getNoEnterList().contains(cell.getTerrain().getTerrain())) return false;
		//入場制限超過
		if( cell.getTerrain().getCost() > getMain().getGameData().getMaxConstCost()) return false;
		return true;
	}

	public void commit() {
		getPlayer().setTrainLoc(getToLocation());
	}
	
	public void rollback() {
		getPlayer().setTrainLoc(null);
	}

}
