/*
 * Moves a player's train from one location to another along a rail. canExecute checks terrain and
 * event bans, then compares the train speed with the distance of all queued moves plus this one.
 * Unless both ends are major cities, it then finds the rail between them and records its owner in
 * railPlayerNo. getCost and commit both depend on that recorded owner. getCost charges 10 only the
 * first time in the list that the player uses another player's rails. commit moves the train, adds
 * the distance to total movement, and pays that fee to the rail owner.
 */
package telroro.trj.cmd;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFXMLUtil;
import telroro.trj.TRJBorderTerrain;
import telroro.trj.TRJCell;
import telroro.trj.TRJCommandManager;
import telroro.trj.TRJEventManager;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJRail;
import telroro.trj.TRJStageManager;

public class TRJMoveCommand implements TRJCommand {
	public final static String TYPE_NAME = "move";

	private TRJMain main = null;
	private TRJCommandManager manager = null;
	private CGFLocation fromLocation;
	private CGFLocation toLocation;
	private String playerNo;
	/**
	 * Owner of the rail used. It stays null until canExecute finds a rail, and stays null for a
	 * city-to-city move. While it is null, the move is free.
	 */
	private String railPlayerNo = null;

	public TRJMoveCommand(TRJCommandManager commandManager, CGFLocation fromLoc, CGFLocation toLoc, String pno) {
		this.setMain(commandManager.getMain());
		this.setManager(commandManager);
		this.setFromLocation(fromLoc);
		this.setToLocation(toLoc);
		this.setPlayerNo(pno);
		this.setRailPlayerNo(null);
	}
	
	public TRJMoveCommand(TRJCommandManager manager, Node node) {
		this.setMain(manager.getMain());
		this.setManager(manager);
		this.readFromNode(manager, node);
	}
	
	public void readFromNode(TRJCommandManager manager, Node node) {
		String loc = CGFXMLUtil.getAttributeByName(node, "from");
		if(loc == null) {
			this.setFromLocation(null);
		}
		else {
			this.setFromLocation(new CGFLocation(loc));
		}
		loc = CGFXMLUtil.getAttributeByName(node, "to");
		if(loc == null) {
			this.setToLocation(null);
		}
		else {
			this.setToLocation(new CGFLocation(loc));
		}
		this.setPlayerNo(CGFXMLUtil.getAttributeByName(node, "pno"));
		String railNo = CGFXMLUtil.getAttributeByName(node, "railpno");
		// An empty "railpno" attribute is read back as no rail owner.
		if("".equals(railNo)) {
			this.setRailPlayerNo(null);
		}
		else {
			this.setRailPlayerNo(railNo);
		}
	}
	
	public Node createNode(Document doc) {
		Element node = doc.createElement("command");
		node.setAttribute("type", TYPE_NAME);
		if(this.getFromLocation() != null)
			node.setAttribute("from", this.getFromLocation().toString());
		if(this.getToLocation() != null)
			node.setAttribute("to", this.getToLocation().toString());
		node.setAttribute("pno", this.getPlayerNo());
		node.setAttribute("railpno", this.getRailPlayerNo());
		return node;
	}
	
	public boolean canExecute() {
		TRJGameData gameData = this.getManager().getMain().getGameData();
		TRJCell cell1 = (TRJCell)gameData.getCell(this.getFromLocation());
		TRJCell cell2 = (TRJCell)gameData.getCell(this.getToLocation());
		TRJEventManager eventManager = gameData.getEventManager();
		TRJStageManager stageManager = gameData.getStageManager();
		// A move to the same location is rejected. TRJLoadCommand overrides canExecute, so its
		// zero-length move is not affected.
		if(this.getFromLocation().equals(this.getToLocation())) {
			return false;
		}
		//侵入不可能地形へは、侵入不可能地形からでなければ移動できない
		if(stageManager.containsNoEnter(cell2.getTerrain().getTerrain())) {
			if(!stageManager.containsNoEnter(cell1.getTerrain().getTerrain())) {
				return false;
			}
		}
		if(eventManager.containsNoMove(cell1.getTerrain().getTerrain())) return false;
		if(eventManager.containsNoMove(cell2.getTerrain().getTerrain())) return false;
		// A stop event on the starting terrain keeps the train from leaving it.
		if(eventManager.containsStopTerrain(cell1.getTerrain().getTerrain())) return false;
		TRJBorderTerrain border = this.getMain().getGameData().crossedBorder(this.getFromLocation(), this.getToLocation());
		if(border != null) {
			if(eventManager.containsNoMove(border.getBtype())) return false;
		}
		// Example: queued moves of 2 and 1 plus this move of 2 give 5. A train speed of 4 then
		// rejects the move.
		int totalMoveCost = totalMoveCost(this.getManager().getCommandList()) + this.getMoveCost();
		TRJPlayer player = (TRJPlayer)gameData.getPlayer(this.getPlayerNo());
		if(player.getTrainSpeed() < totalMoveCost) return false;

		//出発地も目的地もどちらも都市なら、線路を使わないので無条件で実行可能
		if("1".equals(cell1.getMagerCity()) && "1".equals(cell2.getMagerCity())) {
			return true;
		}
		TRJRail rail = gameData.getRailManager().getRail(this.getFromLocation(), this.getToLocation());
		if(rail == null) return false;
		// Recorded here because getCost and commit read it later, and no other step in the command
		// sets it.
		this.setRailPlayerNo(rail.getPlayerNo());
		if(eventManager.containsNoUseRail(rail.getPlayerNo())) return false;
		if(this.getPlayerNo().equals(rail.getPlayerNo())) return true;
		return true;
	}
	
	/**
	 * The train moves and the distance is added before the fee check, so a free move still updates
	 * location and total movement.
	 */
	public void commit() {
		this.getPlayer().setTrainLoc(this.getToLocation());
		this.getPlayer().setTotalMove(this.getPlayer().getTotalMove() + this.getMoveCost());
		//コストがかからない場合は支払いをしない
		if(this.getCost() == 0) return;		
		this.getPlayer().setMoney(this.getPlayer().getMoney() - this.getCost());
		if(this.getRailPlayerNo() != null) {
			TRJPlayer railPlayer = (TRJPlayer)this.getMain().getGameData().getPlayer(this.getRailPlayerNo());
			railPlayer.setMoney(railPlayer.getMoney() + this.getCost());
		}
	}
	
	public TRJPlayer getPlayer() {
		TRJPlayer player = (TRJPlayer)this.getMain().getGameData().getPlayer(this.getPlayerNo());
		return player;
	}

	public String getCommandName() {
		return "Movement Command";
	}

	/**
	 * Only commands before this one in the list are scanned, stopping when it is found. Example:
	 * two queued moves on player B's rails cost 10 for the first and 0 for the second. Moves on
	 * one's own rails, or with no rail, cost 0.
	 */
	public int getCost() {
		if(this.getRailPlayerNo() == null) return 0;
		if(this.getRailPlayerNo().equals(this.getPlayerNo())) return 0;
		List cmdList = this.getManager().getCommandList();
		boolean hasSamePlayers = false;
		Iterator ite = cmdList.iterator();
		while(ite.hasNext()) {
			TRJCommand cmd = (TRJCommand)ite.next();
			if(cmd.equals(this)) break;
			if(cmd instanceof TRJMoveCommand) {
				TRJMoveCommand moveCmd = (TRJMoveCommand)cmd;
				if(this.getRailPlayerNo().equals(moveCmd.getRailPlayerNo()))
					hasSamePlayers = true;
			}
		}
		if(!hasSamePlayers) return 10;
		return 0;
	}
	
	/**
	 * このコマンドのゲーム基幹クラスを設定する
	 * @param command
	 */
	public void setMain(TRJMain command) {
		main = command;
	}

	/**
	 * このコマンドのゲーム基幹クラスを取得する
	 * @return
	 */
	public TRJMain getMain() {
		return main;
	}

	/**
	 * @param manager セットする manager
	 */
	private void setManager(TRJCommandManager manager) {
		this.manager = manager;
	}

	/**
	 * @return Returns the manager.
	 */
	public TRJCommandManager getManager() {
		return manager;
	}

	public void rollback() {
		this.getPlayer().setTrainLoc(this.getFromLocation());
	}

	/**
	 * @return Returns the fromLocation.
	 */
	public CGFLocation getFromLocation() {
		return fromLocation;
	}

	/**
	 * @param fromLocation The fromLocation to set.
	 */
	public void setFromLocation(CGFLocation fromLocation) {
		this.fromLocation = fromLocation;
	}

	/**
	 * @return Returns the toLocation.
	 */
	public CGFLocation getToLocation() {
		return toLocation;
	}

	/**
	 * @param toLocation The toLocation to set.
	 */
	public void setToLocation(CGFLocation toLocation) {
		this.toLocation = toLocation;
	}

	/**
	 * @return プレイヤー番号
	 */
	public String getPlayerNo() {
		return playerNo;
	}

	/**
	 * @param string セットするプレイヤー番号
	 */
	public void setPlayerNo(String string) {
		playerNo = string;
	}

	/**
	 * @return 使用する線路の所有プレイヤー番号
	 */
	public String getRailPlayerNo() {
		return railPlayerNo;
	}

	/**
	 * @param string セットする線路の所有プレイヤー番号
	 */
	public void setRailPlayerNo(String string) {
		railPlayerNo = string;
	}

	/**
	 * 移動距離を取得する
	 * @return
	 */
	public int getMoveCost() {
		// A missing endpoint counts as zero distance.
		if(this.getFromLocation() == null) return 0;
		if(this.getToLocation() == null) return 0;
		return this.getFromLocation().distance(this.getToLocation());
	}
	
	/**
	 * コマンドリスト中の移動コストの合計を取得する
	 * @param cmdList
	 * @return
	 */
	public static int totalMoveCost(List cmdList) {
		// Sums the distances of every TRJMoveCommand in the list, including subclasses. Load
		// commands add 0 because their start and end are the same.
		int result = 0;
		Iterator ite = cmdList.iterator();
		while(ite.hasNext()) {
			Object obj = ite.next();
			if(!(obj instanceof TRJMoveCommand)) continue;
			TRJMoveCommand cmd = (TRJMoveCommand)obj;
			result += cmd.getMoveCost();
		}
		return result;
	}
	
}
