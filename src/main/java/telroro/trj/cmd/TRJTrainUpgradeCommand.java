/*
 * Upgrades a player's train from one train type to another, priced by the upgrade that the source
 * type lists for the target type. Unlike the move commands, it implements TRJCommand directly. It
 * keeps the manager, the player number and both type keys itself, and writes them as attributes of
 * a command element. commit deducts the price, switches the type and, outside server mode, redraws
 * the info board and plays the upgrade sound. rollback sets the type back to the source type.
 */
package telroro.trj.cmd;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.trj.TRJCommandManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJTrain;

public class TRJTrainUpgradeCommand implements TRJCommand {
	public static final String TYPE_NAME = "trainupgrade";
	
	private TRJCommandManager manager;
	private String playerNo;
	private String fromTType;
	private String toTType;
	
	public TRJTrainUpgradeCommand(TRJCommandManager manager, String pno, String from, String to) {
		setManager(manager);
		setPlayerNo(pno);
		setFromTType(from);
		setToTType(to);
	}

	public TRJTrainUpgradeCommand(TRJCommandManager commandManager, Node node) {
		setManager(commandManager);
		readFromNode(commandManager, node);
	}
	
	public boolean canExecute() {
		
		//アップグレード禁止(Event)
		if (getMain().getGameData().getEventManager().containsNoUpgrade(getPlayer().getNo())) return false;

		//資金不足
		int cst = getCost();
		if (getPlayer().getMoney() < cst) {
			return false;			
		}
		
		//接続不足
		TRJTrain nextTrain = this.getTrain(this.getToTType());
		// A rank above 1 needs at least that many connections: a target of rank 3 with 2
		// connections is refused, while rank 1 needs none.
		if( nextTrain.getSpeedrank() > 1 && getPlayer().getConnection() < nextTrain.getSpeedrank() ) return false;
		
		return true;
	}
	
	private TRJTrain getTrain(String ttype) {
		// Looks the type key up in the game's train list and casts the stored value to TRJTrain.
		return (TRJTrain)getMain().getGameData().getTrainList().get(ttype);
	}
	
	public void commit() {
		//資金
		int money = getPlayer().getMoney() - getCost();
		getPlayer().setMoney(money);
		
		//車種変更
		getPlayer().setTrainType(getToTType());
		
		//描画
		if (!getMain().isServerMode()) {
			getMain().getGameData().drawInfoBoard();
			getMain().getSoundManager().playEffect(getMain().getSoundSetting().getEffectSound("upgrade"));			
		}
	}

	public Node createNode(Document doc) {
		// Holds only the player number and the two type keys, which are the same three attributes
		// readFromNode reads back.
		Element node = doc.createElement("command");
		
		node.setAttribute("type", TRJTrainUpgradeCommand.TYPE_NAME);
		node.setAttribute("playerno", getPlayerNo());
		node.setAttribute("fromttype", getFromTType());
		node.setAttribute("tottype", getToTType());
		
		return node;
	}

	public String getCommandName() {
		return "Train Upgrade";
	}

	public int getCost() {
		TRJTrain train = getTrain(this.getFromTType());
		TRJTrain.Upgrade upgrade = train.getUpgrade(this.getToTType());
		// A target type with no upgrade entry in the source type costs 0.
		if( upgrade == null) return 0;
		return upgrade.getCost();
	}

	public TRJMain getMain() {
		return getManager().getMain();
	}

	public TRJCommandManager getManager() {
		return manager;
	}

	public void setManager(TRJCommandManager commandManager) {
		this.manager = commandManager;
	}

	public void readFromNode(TRJCommandManager manager, Node node) {
		setPlayerNo(CGFXMLUtil.getAttributeByName(node, "playerno"));
		setFromTType(CGFXMLUtil.getAttributeByName(node, "fromttype"));
		setToTType(CGFXMLUtil.getAttributeByName(node, "tottype"));
	}

	public void rollback() {
		//車種戻し
		getPlayer().setTrainType(getFromTType());
	}
	
	public String getPlayerNo() {
		return playerNo;
	}

	public void setPlayerNo(String playerNo) {
		this.playerNo = playerNo;
	}

	public String getFromTType() {
		return fromTType;
	}

	public void setFromTType(String fromTType) {
		this.fromTType = fromTType;
	}

	public String getToTType() {
		return toTType;
	}

	public void setToTType(String toTType) {
		this.toTType = toTType;
	}

	public TRJPlayer getPlayer() {
		// The player is looked up again on each call from the stored player number and is not kept
		// as a field.
		return (TRJPlayer) getMain().getGameData().getPlayer(getPlayerNo());
	}
}
