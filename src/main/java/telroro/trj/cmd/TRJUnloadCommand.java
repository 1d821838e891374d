/*
 * Unloads one business from a player's train at one location, stored as both origin and
 * destination of the move, at no movement cost. getCost is negative when the cell's city is the
 * business's destination. commit puts the business back on the map if unloaded at its origin city,
 * dropping seasonal or stage-retired goods. At any other city it pays the player and moves the
 * business to the used stack. rollback reloads the business and takes it off the map if it had
 * been put back.
 */
package telroro.trj.cmd;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFXMLUtil;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJCell;
import telroro.trj.TRJCommandManager;
import telroro.trj.TRJEventManager;
import telroro.trj.TRJPlayer;

public class TRJUnloadCommand extends TRJMoveCommand {
	
	public static final String TYPE_NAME = "unload";

	private TRJBusiness biz = null;
	
	public TRJUnloadCommand(TRJCommandManager commandManager, String pno, CGFLocation loc, TRJBusiness biz) {
		super(commandManager, loc, loc, pno);
		setBiz(biz);
	}

	public TRJUnloadCommand(TRJCommandManager manager, Node node) {
		super(manager, node);
		readFromNode(manager, node);
	}
	
	@Override
	public void readFromNode(TRJCommandManager manager, Node node) {
		super.readFromNode(manager, node);
		// The business is looked up by its number in the business manager's full map, and a
		// missing attribute leaves no business set.
		String bno = CGFXMLUtil.getAttributeByName(node, "bizno");
		if (bno == null) {
			setBiz(null);
		} else {
			setBiz((TRJBusiness)getMain().getGameData().getBusinessManager().getAllMap().get(bno));
		}
	}
	
	@Override
	public Node createNode(Document doc) {
		Element node = (Element)super.createNode(doc);
		node.setAttribute("type", TRJUnloadCommand.TYPE_NAME);
		node.setAttribute("bizno", getBiz().getNo());
		return node;
	}
	
	public String getCommandName() {
		return "Unload Command";
	}
	
	public int getMoveCost() {
		return 0;
	}
	
	public int getCost() {
		TRJCell cell = (TRJCell)getMain().getGameData().getCell(getFromLocation());
		if (getBiz().getToNo().equals(cell.getCityNo())) {
			// The reward is negated so that subtracting the cost pays the player: a reward of 500
			// gives -500, and money minus -500 adds 500.
			return -getBiz().getCalcReward();
		} else {
			return 0;
		}
	}

	public boolean canExecute() {
		
		TRJCell cell = (TRJCell)getMain().getGameData().getCell(getFromLocation());
		
		//天災
		if (getMain().getGameData().getEventManager().containsNoLoad(cell.getTerrain().getTerrain())) {
			return false;
		}
		
		//制限によるチェック
		if (!getBiz().canUnload(cell.getCityNo())) {
			return false;
		}
				
		return true;
	}

	public void commit() {
		TRJCell cell = (TRJCell)getMain().getGameData().getCell(getFromLocation());
		//荷下ろし
		TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayer(getPlayerNo());
		player.unloadBiz(getBiz());
		//マップ上配置
		TRJBusinessManager bizManager = getMain().getGameData().getBusinessManager();
		if (getBiz().getFromNo().equals(cell.getCityNo())) { //積込都市に戻された場合			
			bizManager.placeOnMap(getBiz());
			//シーズン品の消去
			TRJEventManager eventManager = getMain().getGameData().getEventManager();
			// Goods of type SC that are out of season, and seasonal goods the stage marks for
			// removal, go straight from the map to the used stack.
			if (getBiz().getType().equals("SC") && !eventManager.isOnSeason(getBiz().getSeason())) {
				bizManager.removeOnMap(getBiz());
				bizManager.getUsedStack().put(getBiz().getNo(), getBiz());
			} else if( getBiz().getSeason() != null && getMain().getGameData().getStageManager().isRemoveBiz(getBiz().getSeason()) ) {
				bizManager.removeOnMap(getBiz());
				bizManager.getUsedStack().put(getBiz().getNo(), getBiz());
			}
		} else {//納品された場合
			// This branch runs for any city other than the origin. The cost is nonzero only at the
			// destination, where money and sales both rise by the reward and the arrival count
			// goes up by one.
			player.setMoney(player.getMoney() - getCost());
			player.setSales(player.getSales() - getCost());
			player.setArrival(player.getArrival() + 1);
			bizManager.getUsedStack().put(getBiz().getNo(), getBiz());
		}
	}
	
	public void rollback() {
		TRJCell cell = (TRJCell)getMain().getGameData().getCell(getFromLocation());
		//荷積
		TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayer(getPlayerNo());
		player.loadBiz(getBiz());
		//マップ上配置解除
		if (getBiz().getFromNo().equals(cell.getCityNo())) { //積込都市に戻された場合
			TRJBusinessManager bizManager = getMain().getGameData().getBusinessManager();
			bizManager.removeOnMap(getBiz());
		}		
	}

	public TRJBusiness getBiz() {
		return biz;
	}

	public void setBiz(TRJBusiness biz) {
		this.biz = biz;
	}

}
