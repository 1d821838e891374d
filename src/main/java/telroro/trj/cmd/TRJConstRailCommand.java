/*
 * Builds one rail segment for a player. canExecute stacks three layers of checks: canNormalExecute
 * covers basic rules and budget, canExecuteWithoutConnect adds event bans, and canExecute then
 * requires a link to the player's network. canNormalExecute stores the result of calcCost in cost,
 * and commit later takes that amount from the rail owner's money. The border field is set by the
 * checks and read by calcCost, so a check must run before the cost is right. The command is stored
 * as a "command" element with the rail as a child node.
 */
package telroro.trj.cmd;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.trj.TRJBorderTerrain;
import telroro.trj.TRJCell;
import telroro.trj.TRJCommandManager;
import telroro.trj.TRJEventManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJRail;
import telroro.trj.TRJRailManager;
import telroro.trj.TRJRoute;
import telroro.trj.TRJStageManager;

public class TRJConstRailCommand implements TRJCommand {
	public final static String TYPE_NAME = "constrail";
	
	private TRJCommandManager manager;
	private TRJRail rail;
	private int cost;
	private int ferryCost = 0;
	/**
	 * Border crossed by the rail. It is refreshed by both check methods. null means no border, and
	 * calcCost then adds nothing for it.
	 */
	private TRJBorderTerrain border = null;
	private String playerNo;

	/**
	 * cost stays 0 here. It is set only by setCost, by canNormalExecute, or from XML. The player
	 * number is copied from the rail.
	 */
	public TRJConstRailCommand(TRJCommandManager manager, TRJRail rail, int ferryCost) {
		this.setManager(manager);
		this.setRail(rail);
		this.setFerryCost(ferryCost);
		this.setPlayerNo(rail.getPlayerNo());
	}
	
	public TRJConstRailCommand(TRJCommandManager manager, Node node) {
		this.readFromNode(manager, node);
	}
	
	public TRJConstRailCommand(TRJCommandManager manager, TRJRailManager railManager, Node node) {
		this.readFromNode(manager, railManager, node);
	}
	
	public void readFromNode(TRJCommandManager manager, Node node) {
		this.readFromNode(manager, null, node);
	}
	
	/**
	 * cost is taken from the XML as stored and is not recomputed. The rail is rebuilt from the
	 * "rail" child. It is added to railManager only when one is given, and the two-argument
	 * overload passes null.
	 */
	public void readFromNode(TRJCommandManager manager, TRJRailManager railManager, Node node) {
		this.setManager(manager);
		this.setCost(CGFXMLUtil.getAttributeIntegerByName(node, "cost"));
		this.setFerryCost(CGFXMLUtil.getAttributeIntegerByName(node, "ferrycost"));
		this.setPlayerNo(CGFXMLUtil.getAttributeByName(node, "playerno"));
		Node railNode = CGFXMLUtil.getChildNode(node, "rail");
		if(railNode != null) {
			TRJRail rail = new TRJRail(manager.getMain(), railNode);
			this.setRail(rail);
			if(railManager != null) {
				railManager.addRail(rail);
			}
		}
		else {
			this.setRail(null);
		}
	}

	/**
	 * Writes the same attributes that readFromNode reads, with the rail's own node appended as a
	 * child.
	 */
	public Node createNode(Document doc) {
		Element node = doc.createElement("command");
		node.setAttribute("type", TYPE_NAME);
		node.setAttribute("cost", String.valueOf(this.getCost()));
		node.setAttribute("ferrycost", String.valueOf(this.getFerryCost()));
		node.setAttribute("playerno", this.getPlayerNo());
		Node railNode = getRail().createNode(doc);
		node.appendChild(railNode);
		return node;
	}

	/**
	 * コマンド実行コストを計算する
	 * @return コマンド実行コスト
	 */
	public int calcCost() {
		// Cost is distance, plus ferry cost, plus the terrain cost of both end cells, plus the
		// border cost if there is one. Example: distance 2, ferry 0, terrains 1 and 3, border 2
		// gives 8. If either end is no-enter terrain, 999 is returned instead of the sum.
		int cost = rail.getFromLoc().distance(rail.getToLoc());		//距離
		cost += this.getFerryCost();
		TRJCell cell = (TRJCell)this.getMain().getGameData().getCell(rail.getFromLoc());
		cost += cell.getTerrain().getCost();		//開始地点
		//建設不能地形ならば、ここに来てはいけない
		if(this.getMain().getGameData().getStageManager().containsNoEnter(cell.getTerrain().getTerrain()))
			return 999;
		cell = (TRJCell)this.getMain().getGameData().getCell(rail.getToLoc());
		cost += cell.getTerrain().getCost();		//到着地点
		//建設不能地形ならば、ここに来てはいけない
		if(this.getMain().getGameData().getStageManager().containsNoEnter(cell.getTerrain().getTerrain()))
			return 999;
		if(this.border != null) {
			cost += border.getCost();	//境界
		}
		return cost;
	}

	public String getCommandName() {
		return "costRailCommand";
	}

	public int getCost() {
		return this.cost;
	}
	
	/**
	 * ゲームの基幹クラスを取得する
	 * @return
	 */
	public TRJMain getMain() {
		return manager.getMain();
	}
	
	/**
	 * このコマンド管理クラスを取得する
	 * @return
	 */
	public TRJCommandManager getManager() {
		return manager;
	}

	/**
	 * @param manager セットする manager
	 */
	private void setManager(TRJCommandManager manager) {
		this.manager = manager;
	}

	/**
	 * 建設する予定の線路を取得する
	 * @return
	 */
	public TRJRail getRail() {
		return rail;
	}

	/**
	 * @param rail セットする rail
	 */
	private void setRail(TRJRail rail) {
		this.rail = rail;
	}

	/**
	 * Runs every check except the network link. It refreshes border first so the event check on
	 * the border type sees the current crossing. Any no-construction event on either end's
	 * terrain, on the border type, or on the rail owner rejects the command before
	 * canNormalExecute runs.
	 */
	public boolean canExecuteWithoutConnect() {
		//境界に当たるかチェック
		border = this.getMain().getGameData().crossedBorder(rail);
		TRJCell fromCell = (TRJCell)this.getMain().getGameData().getCell(rail.getFromLoc());
		TRJStageManager stageManager = this.getMain().getGameData().getStageManager();
		if(stageManager.containsNoEnter(fromCell.getTerrain().getTerrain())) return false;
		//ボーナスイベントのチェック
		TRJEventManager eventManager = this.getMain().getGameData().getEventManager();
		if(eventManager.containsNoConst(fromCell.getTerrain().getTerrain())) return false;
		TRJCell toCell = (TRJCell)this.getMain().getGameData().getCell(rail.getToLoc());
		if(eventManager.containsNoConst(toCell.getTerrain().getTerrain())) return false;
		if(border != null) {
			if(eventManager.containsNoConst(border.getBtype())) return false;
		}
		if(eventManager.containsNoConstPlayer(this.getRail().getPlayerNo())) return false;
		return this.canNormalExecute();
	}
	
	public boolean canExecute() {
		//同コマンドが実行できなければ、それで終了
		if(!this.canExecuteWithoutConnect()) return false;
		
		//ここから、初回以外のチェック
		TRJCell cell1 = (TRJCell)this.getMain().getGameData().getCell(rail.getFromLoc());
		TRJCell cell2 = (TRJCell)this.getMain().getGameData().getCell(rail.getToLoc());
		if(cell1 == null) return false;
		if(cell2 == null) return false;
		// If neither endpoint is already in the player's connection map, the rail must attach some
		// other way. That can be a major-city endpoint, a route that isConnectedRoute accepts, or
		// an endpoint shared with any queued TRJConstRailCommand.
		Map map = this.getMain().getGameData().getRailManager().createConnectionMap(this.getPlayer().getNo(), false);
		if((!map.containsKey(rail.getFromLoc())) && (!map.containsKey(rail.getToLoc()))) {
			boolean canExecute = false;
			//都市なら可能
			if("1".equals(cell1.getMagerCity()) || "1".equals(cell2.getMagerCity())) {
				canExecute = true;
			}
			//既存の経路から可能か検索する
			TRJRoute route = new TRJRoute(rail.getFromLoc(), rail.getToLoc(),
					0, 0, null);
			if(this.getMain().getGameData().isConnectedRoute(route)) {
				canExecute = true;
			}

			//コマンドでつなぐことができる場合
			if(!canExecute) {
				// Lets a chain of rails queued in the same turn grow from one another before any
				// of them is committed.
				Iterator ite = this.getManager().getCommandList().iterator();
				while(ite.hasNext()) {
					Object command = ite.next();
					if(command instanceof TRJConstRailCommand) {
						TRJConstRailCommand railCommand = (TRJConstRailCommand)command;
						if(rail.getFromLoc().equals(railCommand.getRail().getFromLoc())) {
							canExecute = true;
							break;
						}
						if(rail.getFromLoc().equals(railCommand.getRail().getToLoc())) {
							canExecute = true;
							break;
						}
						if(rail.getToLoc().equals(railCommand.getRail().getFromLoc())) {
							canExecute = true;
							break;
						}
						if(rail.getToLoc().equals(railCommand.getRail().getToLoc())) {
							canExecute = true;
							break;
						}
					}
				}
			}
			
			//どれにも当てはまらなければ、つなぐことができない
			if(!canExecute) return false;
		}
		return true;
	}
	
	public boolean canNormalExecute() {
		//境界に当たるかチェック
		border = this.getMain().getGameData().crossedBorder(rail);
		TRJCell fromCell = (TRJCell)this.getMain().getGameData().getCell(rail.getFromLoc());
		if(fromCell == null) return false;
		TRJStageManager stageManager = this.getMain().getGameData().getStageManager();
		if(stageManager.containsNoEnter(fromCell.getTerrain().getTerrain())) return false;
		//建設区間が３マス以内でなければならない
		if(this.getRail().getFromLoc().distance(this.getRail().getToLoc()) > 3) return false;
		Iterator ite = this.getManager().getCommandList().iterator();
		while(ite.hasNext()) {
			Object command = ite.next();
			// Any queued train upgrade in the list blocks construction.
			if(command instanceof TRJTrainUpgradeCommand) return false;
		}
		if(this.getMain().getGameData().getRailManager().isExistRail(this.getRail())) return false;
		TRJCell cell1 = (TRJCell)this.getMain().getGameData().getCell(rail.getFromLoc());
		TRJCell cell2 = (TRJCell)this.getMain().getGameData().getCell(rail.getToLoc());
		if(cell1 == null) return false;
		if(cell2 == null) return false;
		// Two major cities cannot be joined directly by a rail.
		if("1".equals(cell1.getMagerCity()) && "1".equals(cell2.getMagerCity())) return false;
		// This sets cost as a side effect. It then compares the game's total queued cost plus this
		// cost against the limit. Example: total 10, cost 8, limit 20 gives 18, which is allowed.
		this.setCost(this.calcCost());
		int constCost = this.getMain().getGameData().getCommandManager().getTotalCost() + this.getCost();
		if(constCost > this.getMain().getGameData().getMaxConstCost()) return false;
		return true;
	}
	
	private TRJPlayer getPlayer() {
		return (TRJPlayer)(this.getMain().getGameData().getPlayer(this.getRail().getPlayerNo()));
	}

	/**
	 * Marks the rail as built and charges the stored cost to the rail owner, found through
	 * getPlayer.
	 */
	public void commit() {
		this.getRail().setOnConstruction(false);
		int money = this.getPlayer().getMoney() - this.getCost();
		this.getPlayer().setMoney(money);
	}

	public void rollback() {
	}

	/**
	 * 建設費用を設定する
	 * @param i セットする cost
	 */
	public void setCost(int i) {
		cost = i;
	}

	/**
	 * フェリー建設費用を取得する
	 * @return
	 */
	public int getFerryCost() {
		return ferryCost;
	}

	/**
	 * フェリー建設費用を設定する
	 * @param i セットする ferryCost
	 */
	public void setFerryCost(int i) {
		ferryCost = i;
	}

	/**
	 * プレイヤー番号を設定する
	 * @param s セットする playerNo
	 */
	public void setPlayerNo(String s) {
		playerNo = s;
	}

	/**
	 * プレイヤー番号を取得する
	 * @return
	 */
	public String getPlayerNo() {
		return playerNo;
	}

}
