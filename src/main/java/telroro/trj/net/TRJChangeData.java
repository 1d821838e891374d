/*
 * Carries one numbered, typed game-state change between the game's server and clients, as a Java
 * object list and as an XML text snapshot. Built from a type and a list, it renders `updatedata`
 * XML at once, reading live game data for several types; built from a received node, it rebuilds
 * its list by type from that XML. `reflect` applies the change to game data, guarded by the
 * message id, and `displayChangeData` updates the screen and hands control to a close handler.
 * `reflectCommandList` replays only move and construction commands over a list of changes.
 */
package telroro.trj.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJCounter;
import telroro.trj.TRJEvent;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJRailManager;
import telroro.trj.action.TRJEventDialogAction;
import telroro.trj.action.TRJPrizeDialogAction;
import telroro.trj.action.TRJStageDialogAction;
import telroro.trj.cmd.TRJCommand;
import telroro.trj.cmd.TRJConstRailCommand;
import telroro.trj.layer.TRJBusinessLayer;
import telroro.trj.layer.TRJEventListLayer;
import telroro.trj.layer.TRJPlayerInfoLayer;
import telroro.trj.mode.TRJConstructionMode;
import telroro.trj.mode.TRJMovementMode;

/**
 * 地図データの変更点情報。
 * サーバが更新をクライアントに通知したり、クライアントが
 * サーバに更新を通知するために用いる。
 */
public class TRJChangeData {
	/**
	 * Message type codes, written as the `cdtype` attribute and used to choose a branch in both
	 * constructors, `createNode`, `reflect` and `displayChangeData`.
	 */
	public static final int CD_TYPE_PLAYER = 1;
	public static final int CD_TYPE_GAMESTART = 2;
	public static final int CD_TYPE_GAMEEND = 3;
	public static final int CD_TYPE_MOVE = 4;
	public static final int CD_TYPE_CONST = 5;
	public static final int CD_TYPE_EVENT_START = 6;
	public static final int CD_TYPE_EVENT_LIST = 7;
	public static final int CD_TYPE_BIZ_MSG = 8;
	public static final int CD_TYPE_BIZ = 9;
	public static final int CD_TYPE_REMOVE_BIZ = 10;
	public static final int CD_TYPE_ALL_BIZ = 11;
	public static final int CD_TYPE_TURN_START = 12;
	public static final int CD_TYPE_STAGE = 13;
	
	/**
	 * Operation types 14 to 16 and type 18 each carry a single player reference in the change
	 * list, serialized only as a player number.
	 */
	public static final int CD_TYPE_OPERATION_MOVE = 14;
	public static final int CD_TYPE_OPERATION_CONST = 15;
	public static final int CD_TYPE_OPERATION_LOADLOSS = 16;
	public static final int CD_TYPE_WAIT_START = 17;
	public static final int CD_TYPE_BANKRUPT = 18;
	
	/**
	 * Route to the game data, sound, net client and mode objects used by every branch.
	 */
	private TRJMain main;
	/**
	 * Ordering key: `reflect` applies this change only when this id is greater than the last id
	 * recorded in the game data.
	 */
	private int msgid;
	private int cdType;
	/**
	 * Element types depend on `cdType`: players, commands, events, businesses, counters,
	 * `TurnData`, `StageData`, or for game end an `Object[]` of rank and prize list.
	 */
	private List changeList;
	/**
	 * XML text fixed at construction; `getNode` reparses it, so later changes to the list or game
	 * data do not alter it.
	 */
	private String docText;
	/**
	 * Only set and read through its accessors in this class.
	 */
	private boolean hasSaved;
	
	/**
	 * インスタンスを構築する。
	 * @param main メインクラスのインスタンス
	 * @param msgid メッセージID
	 * @param cdType メッセージタイプ
	 * @param list 変更情報
	 */
	public TRJChangeData(TRJMain main,int msgid,int cdType,List list){
		hasSaved = false;
		setMain(main);
		setMsgid(msgid);
		setCdType(cdType);
		// Copied into a new list so later edits to the caller's list are not seen; a null list
		// leaves the change list null, so types whose `createNode` branch iterates the list need a
		// non-null list here.
		if(list != null){
			setChangeList(new ArrayList(list));
		}
		// Serialized now, so types that read game data (player list, game end, all businesses,
		// turn start, stage) capture state at construction time; for move and construction types
		// this also sets the turn manager's phase number as a side effect.
		Document doc = CGFXMLUtil.createNewDocument();
		Node node = createNode(doc);
		doc.appendChild(node);
		setDocText(CGFXMLUtil.formatXMLString(doc));
	}
	
	/**
	 * インスタンスを構築する。
	 * @param main メインクラスのインスタンス
	 * @param node XMLデータ
	 */
	public TRJChangeData(TRJMain main,Node node){
		hasSaved = false;
		setMain(main);
		// Both attributes come from the received root element written by `createNode`.
		setMsgid(CGFXMLUtil.getAttributeIntegerByName(node,"msgid"));
		setCdType(CGFXMLUtil.getAttributeIntegerByName(node,"cdtype"));
		// Starts empty, so types that parse nothing (game start, all businesses) still have a
		// non-null, empty change list.
		setChangeList(new ArrayList());
		Document doc = CGFXMLUtil.createNewDocument();
		// Importing into a fresh document gives `docText` its own copy of the node, independent of
		// the source document.
		Node newNode = doc.importNode(node,true);
		doc.appendChild(newNode);
		setDocText(CGFXMLUtil.formatXMLString(doc));
		if(getCdType() == CD_TYPE_PLAYER || getCdType() == CD_TYPE_WAIT_START){
			// Players are rebuilt from the `playerlist`/`player` children into new `TRJPlayer`
			// objects.
			List nodeList = CGFXMLUtil.getChildNodeList(CGFXMLUtil.getChildNode(node,"playerlist")
					,"player");
			Iterator ite = nodeList.iterator();
			while(ite.hasNext()){
				Node playerNode = (Node) ite.next();
				CGFPlayer player = new TRJPlayer(getMain(),playerNode);
				getChangeList().add(player);
			}
		}else if(getCdType() == CD_TYPE_GAMESTART){
		}else if(getCdType() == CD_TYPE_GAMEEND){
			// Element 0 becomes `{Integer rank, prize list}` and element 1 a `TurnData`; `reflect`
			// reads them back by these positions.
			Node prizeNode = CGFXMLUtil.getChildNode(node,"prizedatalist");
			List list = getMain().getGameData().getMapDocument().readPrizeDataList(prizeNode);
			int rank = CGFXMLUtil.getAttributeIntegerByName(prizeNode,"rank");
			Object[] data = new Object[]{
					new Integer(rank),
					list
			};
			getChangeList().add(data);
			
			Node turnNode = CGFXMLUtil.getChildNode(node,"turn");
			getChangeList().add(new TurnData(turnNode));
		}else if(getCdType() == CD_TYPE_MOVE){
			// Each `command` child is turned into a command object by the game data's command
			// manager, keeping document order.
			List nodeList = CGFXMLUtil.getChildNodeList(
					CGFXMLUtil.getChildNode(node,"commandlist"),"command");
			Iterator ite = nodeList.iterator();
			while(ite.hasNext()){
				Node commandNode = (Node) ite.next();
				TRJCommand baseCommand = getMain().getGameData().getCommandManager()
					.loadCommandNode(commandNode);
				getChangeList().add(baseCommand);
			}
		}else if(getCdType() == CD_TYPE_CONST){
			List nodeList = CGFXMLUtil.getChildNodeList(
					CGFXMLUtil.getChildNode(node,"commandlist"),"command");
			Iterator ite = nodeList.iterator();
			while(ite.hasNext()){
				Node commandNode = (Node) ite.next();
				TRJCommand baseCommand = getMain().getGameData().getCommandManager()
					.loadCommandNode(commandNode);
				getChangeList().add(baseCommand);
			}
		}else if(getCdType() == CD_TYPE_EVENT_START){
			// Events sit directly under the root with no wrapper element, matching how
			// `createNode` appends them.
			List list = CGFXMLUtil.getChildNodeList(node,"activeevent");
			Iterator ite = list.iterator();
			while(ite.hasNext()){
				Node eventNode = (Node) ite.next();
				getChangeList().add(new TRJEvent(getMain(),eventNode));
			}
		}else if(getCdType() == CD_TYPE_EVENT_LIST){
			List list = CGFXMLUtil.getChildNodeList(node,"activeevent");
			Iterator ite = list.iterator();
			while(ite.hasNext()){
				Node eventNode = (Node) ite.next();
				getChangeList().add(new TRJEvent(getMain(),eventNode));
			}
		}else if(getCdType() == CD_TYPE_BIZ){
			// Each `biz` element becomes a new `TRJBusiness`; the removal type below parses the
			// same shape.
			List nodeList = CGFXMLUtil.getChildNodeList(node,"biz");
			Iterator ite = nodeList.iterator();
			while(ite.hasNext()){
				Node bizNode = (Node) ite.next();
				TRJBusiness biz = new TRJBusiness(getMain(),bizNode);
				getChangeList().add(biz);
			}
		}else if(getCdType() == CD_TYPE_REMOVE_BIZ){
			List nodeList = CGFXMLUtil.getChildNodeList(node,"biz");
			Iterator ite = nodeList.iterator();
			while(ite.hasNext()){
				Node bizNode = (Node) ite.next();
				TRJBusiness biz = new TRJBusiness(getMain(),bizNode);
				getChangeList().add(biz);
			}
		}else if(getCdType() == CD_TYPE_ALL_BIZ){
		}else if(getCdType() == CD_TYPE_TURN_START){
			// Only the `turn` child is read; the turn number and turn player are applied later by
			// `reflect`.
			Node turnNode = CGFXMLUtil.getChildNode(node,"turn");
			getChangeList().add(new TurnData(turnNode));
		}else if(getCdType() == CD_TYPE_STAGE){
			Node stageNode = CGFXMLUtil.getChildNode(node,"stage");
			getChangeList().add(new StageData(stageNode));
		}else if(getCdType() == CD_TYPE_BIZ_MSG){
			// Each `bizmsg` holds a counter number, looked up first among all businesses, then
			// among event counters; if neither has it, null is added, and `displayChangeData`
			// skips null entries.
			List nodeList = CGFXMLUtil.getChildNodeList(node,"bizmsg");
			Iterator ite = nodeList.iterator();
			while(ite.hasNext()){
				Node bizNode = (Node) ite.next();
				String bno = bizNode.getTextContent();
				TRJCounter c = (TRJCounter)getMain().getGameData().getBusinessManager()
					.getAllMap().get(bno);
				if(c == null){
					c = (TRJCounter)getMain().getGameData().getBusinessManager()
						.getAllEventMap().get(bno);
				}
				getChangeList().add(c);
			}
		}else if(getCdType() == CD_TYPE_OPERATION_MOVE){
			// The player is looked up by its `no` attribute among the game data's current players
			// instead of being built from XML.
			Node playerNode = CGFXMLUtil.getChildNode(node,"player");
			String playerNo = CGFXMLUtil.getAttributeByName(playerNode,"no");
			CGFPlayer player = getMain().getGameData().getPlayer(playerNo);
			getChangeList().add(player);
		}else if(getCdType() == CD_TYPE_OPERATION_CONST){
			Node playerNode = CGFXMLUtil.getChildNode(node,"player");
			String playerNo = CGFXMLUtil.getAttributeByName(playerNode,"no");
			CGFPlayer player = getMain().getGameData().getPlayer(playerNo);
			getChangeList().add(player);
		}else if(getCdType() == CD_TYPE_OPERATION_LOADLOSS){
			Node playerNode = CGFXMLUtil.getChildNode(node,"player");
			String playerNo = CGFXMLUtil.getAttributeByName(playerNode,"no");
			CGFPlayer player = getMain().getGameData().getPlayer(playerNo);
			getChangeList().add(player);
		}else if(getCdType() == CD_TYPE_BANKRUPT){
			Node playerNode = CGFXMLUtil.getChildNode(node,"player");
			String playerNo = CGFXMLUtil.getAttributeByName(playerNode,"no");
			CGFPlayer player = getMain().getGameData().getPlayer(playerNo);
			getChangeList().add(player);
		}
	}
	
	/**
	 * メインクラスのインスタンスをセットする。
	 * @param main メインクラスのインスタンス
	 */
	public void setMain(TRJMain main){
		this.main = main;
	}
	
	/**
	 * メインクラスのインスタンスを返す。
	 * @return メインクラスのインスタンス
	 */
	public TRJMain getMain(){
		return main;
	}
	
	/**
	 * メッセージIDをセットする。
	 * @param msgid メッセージID
	 */
	public void setMsgid(int msgid){
		this.msgid = msgid;
	}
	
	/**
	 * メッセージIDを返す。
	 * @return メッセージID
	 */
	public int getMsgid(){
		return msgid;
	}
	
	/**
	 * メッセージタイプをセットする。
	 * @param cdType メッセージタイプ
	 */
	public void setCdType(int cdType){
		this.cdType = cdType;
	}
	
	/**
	 * メッセージタイプを返す。
	 * @return メッセージタイプ
	 */
	public int getCdType(){
		return cdType;
	}
	
	/**
	 * 変更情報をセットする。
	 * @param list 変更情報
	 */
	public void setChangeList(List list){
		changeList = list;
	}
	
	/**
	 * 変更情報を返す。
	 * @return 変更情報
	 */
	public List getChangeList(){
		return changeList;
	}
	
	/**
	 * 変更点情報のXMLノードを返す。
	 * @param doc ドキュメント
	 * @return 変更点情報のXMLノード
	 */
	public Node createNode(Document doc){
		// Root element every type shares; the second constructor reads `msgid` and `cdtype` back
		// from it.
		Element elm = doc.createElement("updatedata");
		elm.setAttribute("msgid",String.valueOf(getMsgid()));
		elm.setAttribute("cdtype",String.valueOf(getCdType()));
		// Writes the game data's whole player list, not the change list, with `ninzu` set to its
		// size.
		if(getCdType() == CD_TYPE_PLAYER || getCdType() == CD_TYPE_WAIT_START){
			Element listNode = doc.createElement("playerlist");
			listNode.setAttribute("ninzu"
					,String.valueOf(getMain().getGameData().getPlayerList().size()));
			Iterator ite = getMain().getGameData().getPlayerList().iterator();
			while(ite.hasNext()){
				CGFPlayer player = (CGFPlayer) ite.next();
				Node node = player.createNode(doc);
				listNode.appendChild(node);
			}
			elm.appendChild(listNode);
		}else if(getCdType() == CD_TYPE_GAMESTART){
		}else if(getCdType() == CD_TYPE_GAMEEND){
			// Prize data comes from the map document and the turn from the turn manager, so the
			// XML reflects the current game end state.
			Node node = getMain().getGameData().getMapDocument().createPrizeDataListNode(doc);
			elm.appendChild(node);
			
			TurnData turnData = new TurnData(getMain().getGameData().getTurnManager().getTurn(),
					getMain().getGameData().getTurnManager().getTurnPlayer().getNo());
			elm.appendChild(turnData.createNode(doc));
		}else if(getCdType() == CD_TYPE_MOVE){
			// Sets the turn manager's phase number to 1 while rendering, which happens when a move
			// change is constructed.
			getMain().getGameData().getTurnManager().setPhaseNo(1);
			Element listNode = doc.createElement("commandlist");
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				TRJCommand command = (TRJCommand) ite.next();
				Node node = command.createNode(doc);
				listNode.appendChild(node);
			}
			elm.appendChild(listNode);
		}else if(getCdType() == CD_TYPE_CONST){
			// Sets phase number 4 while rendering a construction change.
			getMain().getGameData().getTurnManager().setPhaseNo(4);
			Element listNode = doc.createElement("commandlist");
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				TRJCommand command = (TRJCommand) ite.next();
				Node node = command.createNode(doc);
				listNode.appendChild(node);
			}
			elm.appendChild(listNode);
		}else if(getCdType() == CD_TYPE_EVENT_START){
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				TRJEvent evt = (TRJEvent)ite.next();
				Node evtElm = evt.createNode(doc);
				elm.appendChild(evtElm);
			}
		}else if(getCdType() == CD_TYPE_EVENT_LIST){
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				TRJEvent evt = (TRJEvent)ite.next();
				Node evtElm = evt.createNode(doc);
				elm.appendChild(evtElm);
			}
		}else if(getCdType() == CD_TYPE_BIZ){
			// Each business fills its own `biz` element through `setupElement`.
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				TRJBusiness biz = (TRJBusiness)ite.next();
				Element bizElm = doc.createElement("biz");
				biz.setupElement(bizElm);
				elm.appendChild(bizElm);
			}
		}else if(getCdType() == CD_TYPE_REMOVE_BIZ){
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				TRJBusiness biz = (TRJBusiness)ite.next();
				Element bizElm = doc.createElement("biz");
				biz.setupElement(bizElm);
				elm.appendChild(bizElm);
			}
		}else if(getCdType() == CD_TYPE_ALL_BIZ){
			// Writes the business manager's entire state, which `reflect` reads back from
			// `docText`.
			Node node = doc.createElement("businesslist");
			getMain().getGameData().getBusinessManager().setupNode(doc,node);
			elm.appendChild(node);
		}else if(getCdType() == CD_TYPE_TURN_START){
			TurnData turnData = new TurnData(getMain().getGameData().getTurnManager().getTurn(),
					getMain().getGameData().getTurnManager().getTurnPlayer().getNo());
			elm.appendChild(turnData.createNode(doc));
		}else if(getCdType() == CD_TYPE_STAGE){
			// Stage number and clearing player are read from the stage manager at render time.
			StageData stageData = new StageData(getMain().getGameData().getStageManager()
					.getStageNo(),getMain().getGameData().getStageManager().getClearPlayerNo());
			elm.appendChild(stageData.createNode(doc));
		}else if(getCdType() == CD_TYPE_BIZ_MSG){
			// Only each counter's number is sent; the receiving constructor resolves it back to a
			// counter.
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				TRJCounter c = (TRJCounter)ite.next();
				Element msgElm = doc.createElement("bizmsg");
				msgElm.setTextContent(c.getNo());
				elm.appendChild(msgElm);
			}
		}else if(getCdType() == CD_TYPE_OPERATION_MOVE){
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				CGFPlayer player = (CGFPlayer)ite.next();
				Element playerElm = doc.createElement("player");
				playerElm.setAttribute("no",player.getNo());
				elm.appendChild(playerElm);
			}
		}else if(getCdType() == CD_TYPE_OPERATION_CONST){
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				CGFPlayer player = (CGFPlayer)ite.next();
				Element playerElm = doc.createElement("player");
				playerElm.setAttribute("no",player.getNo());
				elm.appendChild(playerElm);
			}
		}else if(getCdType() == CD_TYPE_OPERATION_LOADLOSS){
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				CGFPlayer player = (CGFPlayer)ite.next();
				Element playerElm = doc.createElement("player");
				playerElm.setAttribute("no",player.getNo());
				elm.appendChild(playerElm);
			}
		}else if(getCdType() == CD_TYPE_BANKRUPT){
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				CGFPlayer player = (CGFPlayer)ite.next();
				Element playerElm = doc.createElement("player");
				playerElm.setAttribute("no",player.getNo());
				elm.appendChild(playerElm);
			}
		}
		return elm;
	}
	
	/**
	 * 自身が持つ変更点情報をゲームデータに反映する。
	 * @param gameData ゲームデータ
	 */
	public void reflect(TRJGameData gameData){
		// Example: if game data holds id 7, a change with id 7 returns here and one with id 8 is
		// applied with 8 recorded. The id is recorded before any later early return on an empty
		// list.
		if(gameData.getMsgid() < getMsgid()){
			gameData.setMsgid(getMsgid());
		}else{
			return;
		}
		if(getCdType() == CD_TYPE_PLAYER || getCdType() == CD_TYPE_WAIT_START){
			// The wait-start type moves the step to wait-start, then shares the player-list
			// handling with the plain player type.
			if(getCdType() == CD_TYPE_WAIT_START){
				gameData.setStep(CGFGameData.STEP_WAIT_START);
			}
			// Replaces the game data's player list with this list.
			gameData.setPlayerList(getChangeList());
			// When a rail manager exists, each new player's connected city set is recomputed from
			// the rails.
			if(gameData.getRailManager() != null && getChangeList() != null){
				Iterator ite = getChangeList().iterator();
				while(ite.hasNext()){
					TRJPlayer player = (TRJPlayer)ite.next();
					player.setConnectionCitySet(gameData.getRailManager()
							.getConnectionMGCitySet(player.getNo(),false));
				}
			}
		}else if(getCdType() == CD_TYPE_GAMESTART){
			gameData.setStep(CGFGameData.STEP_IN_GAME);
			// Business manager startup runs once the step is in-game.
			getMain().getGameData().getBusinessManager().startup();
		}else if(getCdType() == CD_TYPE_GAMEEND){
			if(getChangeList() == null){
				return;
			}
			if(getChangeList().size() == 0){
				return;
			}
			// Positions follow the second constructor: 0 holds rank and prize list, 1 holds the
			// optional `TurnData`.
			Object[] data = (Object[])getChangeList().get(0);
			gameData.setRank(((Integer) data[0]).intValue());
			gameData.setPrizeList((List)data[1]);
			gameData.setStep(CGFGameData.STEP_GAME_OVER);
			
			if(getChangeList().size() < 2){
				return;
			}
			TurnData turnData = (TurnData) getChangeList().get(1);
			gameData.getTurnManager().setTurn(turnData.getTurnNo());
			gameData.getTurnManager().setPlayerNo(turnData.getTurnPlayerNo());
			// Game end sets phase number 5 after restoring turn and turn player.
			gameData.getTurnManager().setPhaseNo(5);
		}else if(getCdType() == CD_TYPE_MOVE){
			if(getChangeList() == null){
				return;
			}
			if(getChangeList().size() == 0){
				return;
			}
			// The player info board is redrawn before the turn check, so it repaints even when the
			// commands are not applied.
			TRJPlayerInfoLayer playerLayer
				= (TRJPlayerInfoLayer) gameData.getLayer("PlayerInfoLayer");
			List list = playerLayer.drawBoard();
			gameData.repaintRectangleList(list);
			
			// The first command's player stands for the whole list; commands from any player other
			// than the current turn player are ignored.
			TRJCommand command = (TRJCommand) getChangeList().get(0);
			TRJPlayer player = (TRJPlayer) gameData.getPlayer(command.getPlayerNo());
			if(player.getNo().equals(getMain().getGameData().getTurnManager().getTurnPlayer().getNo()) == false){
				return;
			}
			if(gameData.getNetMode() != 2
					|| player.getHostName().equals(gameData.getMain().getNetClient().getClientName()) == false
					|| getMain().getGameData().isInReplay()){
				// このPCのプレイヤーのコマンドはリプレイ時を除き実行しない。
				TRJMovementMode mode = null;
				// The movement mode is only fetched outside server mode, and the same check guards
				// re-enabling it below; mouse input is off while the commands run.
				if(getMain().isServerMode() == false){
					mode = (TRJMovementMode)gameData.getModeList().get("MovementMode");
					mode.setMouseEnable(false);
					player.executeCmdList(getChangeList());
					
					if(player.getTrainLoc() != null){
						gameData.scrollToLocation(player.getTrainLoc());
					}
				}
				
				// Commands execute on the player first, then the same list is committed through
				// the command manager, then `doLoan` runs.
				gameData.getCommandManager().setCommandList(getChangeList());
				gameData.getCommandManager().commitAll();
				player.doLoan();
				
				if(getMain().isServerMode() == false){
					mode.setMouseEnable(true);
				}
			}
		}else if(getCdType() == CD_TYPE_CONST){
			if(getChangeList() == null){
				return;
			}
			if(getChangeList().size() == 0){
				return;
			}
			
			TRJPlayerInfoLayer playerLayer = (TRJPlayerInfoLayer) gameData.getLayer(
					"PlayerInfoLayer");
			List list = playerLayer.drawBoard();
			gameData.repaintRectangleList(list);
			
			TRJConstructionMode mode = 
				(TRJConstructionMode)gameData.getModeList().get("ConstructionMode");
			// Only the first command is examined; a rail command without a player number takes it
			// from its rail, so the lookup below finds a player.
			TRJCommand command = (TRJCommand) getChangeList().get(0);
			if(command instanceof TRJConstRailCommand && command.getPlayerNo() == null){
				((TRJConstRailCommand) command).setPlayerNo(((TRJConstRailCommand) command).getRail().getPlayerNo());
			}
			TRJPlayer player = (TRJPlayer) gameData.getPlayer(command.getPlayerNo());
			if(player.getNo().equals(getMain().getGameData().getTurnManager().getTurnPlayer().getNo()) == false){
				return;
			}
			
			if(gameData.getNetMode() != 2
					|| player.getHostName().equals(gameData.getMain().getNetClient().getClientName()) == false
					|| getMain().getGameData().isInReplay()){
				// このPCのプレイヤーのコマンドはリプレイ時を除き実行しない。
				TRJRailManager railManager = gameData.getRailManager();
				// The construction mode's mouse input stays off until the commands are committed
				// and the player updated.
				mode.setMouseEnable(false);
				if(command instanceof TRJConstRailCommand){
					TRJConstRailCommand railCmd = (TRJConstRailCommand) command;
					// The rail is registered with the rail manager before the commands execute. A
					// missing player number was filled from the rail above.
					getMain().getGameData().getRailManager().addRail(railCmd.getRail());
					railManager.executeCmdList(getChangeList());
				}
				// Unlike the move branch, the command manager gets a copy of the list.
				gameData.getCommandManager().setCommandList(new ArrayList(getChangeList()));
				gameData.getCommandManager().commitAll();
				player.doLoan();
				// After committing, the player's cost resets to 0 and its connected city set is
				// recomputed from the rails.
				player.setCost(0);
				player.setConnectionCitySet(railManager.getConnectionMGCitySet(player.getNo(),false));
				mode.setMouseEnable(true);
			}
		}else if(getCdType() == CD_TYPE_EVENT_START){
			if(getChangeList() == null){
				return;
			}
			
			// Each new event plays its sound and is added to both the event list and the display
			// list, with its counter in the working event map keyed by counter number.
			Iterator ite2 = getChangeList().iterator();
			while(ite2.hasNext()){
				TRJEvent evt = (TRJEvent)ite2.next();
				gameData.getMain().getSoundManager().playSound(
						gameData.getMain().getSoundSetting().getEventSound(evt.getCounter(),evt));
				gameData.getEventManager().getEventList().add(evt);
				gameData.getEventManager().getDispList().add(evt);
				gameData.getBusinessManager().getWorkingEventMap().put(evt.getCounter().getNo()
						,evt.getCounter());
			}
		}else if(getCdType() == CD_TYPE_EVENT_LIST){
			if(getChangeList() == null){
				return;
			}
			// The change list is the full set of active events: any local event it does not
			// contain (by `equals`) is dropped, its counter moved to the used stack and out of the
			// working map. Removal runs in a second pass so the event list is not changed while it
			// is iterated.
			List removeList = new ArrayList();
			
			Iterator ite2 = gameData.getEventManager().getEventList().iterator();
			while(ite2.hasNext()){
				TRJEvent evt = (TRJEvent)ite2.next();
				if(getChangeList().contains(evt) == false){
					removeList.add(evt);
				}
			}
			
			ite2 = removeList.iterator();
			while(ite2.hasNext()){
				TRJEvent evt = (TRJEvent)ite2.next();
				gameData.getEventManager().getEventList().remove(evt);
				gameData.getBusinessManager().getUsedStack().put(evt.getCounter().getNo(),evt.getCounter());
				gameData.getBusinessManager().getWorkingEventMap().remove(evt.getCounter().getNo());
			}
		}else if(getCdType() == CD_TYPE_BIZ){
			if(getChangeList() == null){
				return;
			}
			
			// Each business is placed on the map; type `MG` or `MN` is also taken off its matching
			// off-board stack, and other types are only placed.
			Iterator ite2 = getChangeList().iterator();
			while(ite2.hasNext()){
				TRJBusiness biz = (TRJBusiness)ite2.next();
				gameData.getBusinessManager().placeOnMap(biz);
				if(("MG").equals(biz.getType())){
					gameData.getBusinessManager().getOffBoardMGStack().remove(biz.getNo());
				}else if(("MN").equals(biz.getType())){
					gameData.getBusinessManager().getOffBoardMNStack().remove(biz.getNo());
				}
			}
		}else if(getCdType() == CD_TYPE_REMOVE_BIZ){
			if(getChangeList() == null){
				return;
			}
			
			Iterator ite2 = getChangeList().iterator();
			while(ite2.hasNext()){
				TRJBusiness biz = (TRJBusiness)ite2.next();
				// Removed businesses go to the used stack, keyed by business number.
				gameData.getBusinessManager().removeOnMap(biz);
				gameData.getBusinessManager().getUsedStack().put(biz.getNo(),biz);
			}
		}else if(getCdType() == CD_TYPE_ALL_BIZ){
			// Nothing was parsed for this type, so the business list is reread from the stored XML
			// text.
			Node bizNode = CGFXMLUtil.getChildNode(getNode(),"businesslist");
			getMain().getGameData().getBusinessManager().readNode(bizNode);
		}else if(getCdType() == CD_TYPE_TURN_START){
			if(getChangeList() == null){
				return;
			}
			if(getChangeList().size() == 0){
				return;
			}
			TurnData turnData = (TurnData) getChangeList().get(0);
			gameData.getTurnManager().setTurn(turnData.getTurnNo());
			gameData.getTurnManager().setPlayerNo(turnData.getTurnPlayerNo());
			// Turn start sets phase number 1.
			gameData.getTurnManager().setPhaseNo(1);
		}else if(getCdType() == CD_TYPE_STAGE){
			if(getChangeList() == null){
				return;
			}
			if(getChangeList().size() == 0){
				return;
			}
			StageData stageData = (StageData) getChangeList().get(0);
			gameData.getStageManager().setStageNo(stageData.getNo());
			gameData.getStageManager().setClearPlayerNo(stageData.getClearPlayerNo());
		}else if(getCdType() == CD_TYPE_BIZ_MSG){
		}else if(getCdType() == CD_TYPE_OPERATION_MOVE){
		}else if(getCdType() == CD_TYPE_OPERATION_CONST){
		}else if(getCdType() == CD_TYPE_OPERATION_LOADLOSS){
			if(getChangeList() == null){
				return;
			}
			if(getChangeList().size() == 0){
				return;
			}
			TRJPlayer player = (TRJPlayer) getChangeList().get(0);
			// The player joins the loss list only when its connect net mode is 2 and its host name
			// matches this client's name.
			if(player.getConnectNetMode() == 2
					&& player.getHostName().equals(gameData.getMain().getNetClient().getClientName())){
				gameData.getEventManager().getLossPlayerList().add(player.getNo());
			}
		}else if(getCdType() == CD_TYPE_BANKRUPT){
			if(getChangeList() == null){
				return;
			}
			if(getChangeList().size() == 0){
				return;
			}
			TRJPlayer player = (TRJPlayer) getChangeList().get(0);
			player.doBankrupt();
		}
	}
	
	/**
	 * 操作コマンドを適用する。
	 * @param gameData ゲームデータパネル
	 * @param updateDataList 更新データリスト
	 */
	public static void reflectCommandList(TRJGameData gameData,List updateDataList){
		// Replays move and construction commands with no message id check and no commit; every
		// other type is skipped. Each `setCommandList` replaces the previous one, so the command
		// manager ends with the last such list.
		Iterator ite = updateDataList.iterator();
		while(ite.hasNext()){
			TRJChangeData changeData = (TRJChangeData) ite.next();
			if(changeData.getCdType() == TRJChangeData.CD_TYPE_MOVE){
				if(changeData.getChangeList() == null || changeData.getChangeList().size() == 0){
					continue;
				}
				// The first command's player executes the whole list, and outside server mode the
				// view scrolls to that player's train.
				TRJCommand command = (TRJCommand) changeData.getChangeList().get(0);
				TRJPlayer player = (TRJPlayer) gameData.getPlayer(command.getPlayerNo());
				player.executeCmdList(changeData.getChangeList());
				
				if(gameData.getMain().isServerMode() == false && player.getTrainLoc() != null){
					gameData.scrollToLocation(player.getTrainLoc());
				}
				gameData.getCommandManager().setCommandList(changeData.getChangeList());
			}else if(changeData.getCdType() == TRJChangeData.CD_TYPE_CONST){
				if(changeData.getChangeList() == null || changeData.getChangeList().size() == 0){
					continue;
				}
				TRJCommand command = (TRJCommand) changeData.getChangeList().get(0);
				// Only a list whose first command is a rail command runs through the rail manager;
				// any other construction list is just set on the command manager.
				if(command instanceof TRJConstRailCommand){
					gameData.getRailManager().executeCmdList(changeData.getChangeList());
				}
				gameData.getCommandManager().setCommandList(changeData.getChangeList());
			}
		}
	}
	
	/**
	 * ターンを通知するための構造体。
	 */
	public class TurnData {
		private int turnNo;
		private String turnPlayerNo; 
		
		/**
		 * インスタンスを構築する。
		 * @param turnNo 現在のターン数
		 * @param turnPlayerNo ターンプレイヤー
		 */
		public TurnData(int turnNo,String turnPlayerNo){
			setTurnNo(turnNo);
			setTurnPlayerNo(turnPlayerNo);
		}
		
		/**
		 * インスタンスを構築する。
		 * @param node XMLノード
		 */
		public TurnData(Node node){
			// Reads the same two attributes `createNode` writes.
			setTurnNo(CGFXMLUtil.getAttributeIntegerByName(node,"no"));
			setTurnPlayerNo(CGFXMLUtil.getAttributeByName(node,"turnplayer"));
		}
		
		/**
		 * XMLノードを返す。
		 * @param doc ドキュメント
		 * @return XMLノード
		 */
		public Node createNode(Document doc){
			Element node = doc.createElement("turn");
			node.setAttribute("no",String.valueOf(turnNo));
			node.setAttribute("turnplayer",getTurnPlayerNo());
			return node;
		}
		
		/**
		 * 現在のターン数をセットする。
		 * @param turnNo 現在のターン数
		 */
		public void setTurnNo(int turnNo){
			this.turnNo = turnNo;
		}
		
		/**
		 * 現在のターン数を返す。
		 * @return 現在のターン数
		 */
		public int getTurnNo(){
			return turnNo;
		}
		
		/**
		 * ターンプレイヤーをセットする。
		 * @param turnPlayerNo ターンプレイヤー
		 */
		public void setTurnPlayerNo(String turnPlayerNo){
			this.turnPlayerNo = turnPlayerNo;
		}
		
		/**
		 * ターンプレイヤーを返す。
		 * @return ターンプレイヤー
		 */
		public String getTurnPlayerNo(){
			return turnPlayerNo;
		}
	}
	
	/**
	 * ステージを通知するための構造体。
	 */
	public class StageData {
		private String no;
		private String clearPlayerNo;
		
		/**
		 * インスタンスを構築する。
		 * @param no クリアするステージ
		 * @param clearPNo クリアしたプレイヤー
		 */
		public StageData(String no,String clearPNo){
			setNo(no);
			setClearPlayerNo(clearPNo);
		}

		/**
		 * インスタンスを構築する。
		 * @param node XMLノード
		 */
		public StageData(Node node){
			setNo(CGFXMLUtil.getAttributeByName(node,"no"));
			setClearPlayerNo(CGFXMLUtil.getAttributeByName(node,"clearpno"));
		}
		
		/**
		 * XMLノードを返す。
		 * @param doc ドキュメント
		 * @return XMLノード
		 */
		public Node createNode(Document doc){
			Element node = doc.createElement("stage");
			node.setAttribute("no",getNo());
			node.setAttribute("clearpno",getClearPlayerNo());
			return node;
		}
		
		/**
		 * クリアするステージをセットする。
		 * @param no クリアするステージ
		 */
		public void setNo(String no){
			this.no = no;
		}
		
		/**
		 * クリアするステージを返す。
		 * @return クリアするステージ
		 */
		public String getNo(){
			return no;
		}

		/**
		 * クリアしたプレイヤーを返す。
		 * @return クリアしたプレイヤー
		 */
		public String getClearPlayerNo() {
			return clearPlayerNo;
		}

		/**
		 * クリアしたプレイヤーをセットする。
		 * @param pno クリアしたプレイヤー
		 */
		public void setClearPlayerNo(String pno) {
			clearPlayerNo = pno;
		}
	}
	
	/**
	 * XMLノードを返す。
	 * @param xml XMLノードを読み込むドキュメント
	 * @return XMLノード
	 */
	public Node getNode(Document xml){
		// Reparses `docText` and imports the root into `xml`, so the caller can append it to that
		// document.
		Document doc = CGFXMLUtil.parseXMLString(getDocText());
		Node node = xml.importNode(doc.getDocumentElement(),true);
		return node;
	}
	
	/**
	 * XMLノードを返す。
	 * @return XMLノード
	 */
	public Node getNode(){
		// Each call parses a fresh document, so changes to the returned node are not kept in
		// `docText`.
		Document doc = CGFXMLUtil.parseXMLString(getDocText());
		return doc.getDocumentElement();
	}
	
	/**
	 * XMLテキストをセットする。
	 * @param docText XMLテキスト
	 */
	public void setDocText(String docText){
		this.docText = docText;
	}
	
	/**
	 * XMLテキストを返す。
	 * @return XMLテキスト
	 */
	public String getDocText(){
		return docText;
	}
	
	/**
	 * 情報を保存したかどうかを設定する。
	 * @param hasSaved 情報を保存したかどうか
	 */
	public void setHasSaved(boolean hasSaved){
		this.hasSaved = hasSaved;
	}
	
	/**
	 * 情報を保存したかどうかを返す。
	 * @return 情報を保存したかどうか
	 */
	public boolean hasSaved(){
		return hasSaved;
	}
	
	/**
	 * 自身が持つ変更点情報に従って画面表示を変更する。
	 * @param closeHandler 画面表示終了時に実行するハンドラ
	 */
	public void displayChangeData(Runnable closeHandler){
		// In most branches, `closeHandler` runs on a new thread so the caller is not blocked. Some
		// branches instead hand it to a dialog or message display, or return without running it.
		if(getCdType() == TRJChangeData.CD_TYPE_PLAYER || getCdType() == TRJChangeData.CD_TYPE_WAIT_START){
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}else if(getCdType() == CD_TYPE_GAMESTART){
			// Game start closes any dialog, clears drawn businesses, switches to display mode, and
			// shows a start message that runs `closeHandler` when it finishes.
			CGFDialogMode dmode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
			dmode.closeDialog();
			
			TRJBusinessLayer bizPaintLayer = (TRJBusinessLayer) getMain().getGameData().getLayer("business");
			List list = bizPaintLayer.clearAllBiz();
			getMain().getGameData().repaintRectangleList(list);
			
			getMain().getGameData().changeCurrentMode("DisplayMode");
	
			List msgList = new ArrayList();
			msgList.add("ゲームを開始します");
			getMain().getGameData().displayMessageList(msgList,closeHandler,false);
		}else if(getCdType() == CD_TYPE_GAMEEND){
			// Game end plays the ending sounds, shows victory for the current turn player, and
			// leaves the prize dialog open in dialog mode; `closeHandler` is not used in this
			// branch.
			getMain().getSoundManager().playEffect(getMain().getSoundSetting().getEffectSound("gameend"));
			getMain().getSoundManager().playSound(getMain().getSoundSetting().getEndingSound());
			CGFPlayer turnPlayer
				= getMain().getGameData().getTurnManager().getTurnPlayer();
			getMain().getGameData().getTurnManager().dispVictory(turnPlayer.getNo());
			
			CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getModeList()
				.get("DialogMode");
			TRJPrizeDialogAction action = (TRJPrizeDialogAction)mode.getAction("prize");
			mode.dispDialog(action);
			getMain().getGameData().changeCurrentMode("DialogMode");
			mode.setMouseEnable(true);
		}else if(getCdType() == TRJChangeData.CD_TYPE_MOVE){
			// When commands were sent, the remaining-move label and value are disabled, and the
			// player board and businesses are redrawn.
			if(getChangeList().size() > 0){
				TRJPlayerInfoLayer playerLayer = (TRJPlayerInfoLayer) getMain().getGameData()
					.getLayer("PlayerInfoLayer");
				CGFUIImage part = (CGFUIImage)playerLayer.getPlayerInfoDialog().getPartsMap().get("playerinfo.moverestlabel");
				part.setEnable(false);
				
				part = (CGFUIImage)playerLayer.getPlayerInfoDialog().getPartsMap().get("playerinfo.moverest");
				part.setEnable(false);
				
				List list = playerLayer.drawBoard();
				TRJBusinessLayer bizPaintLayer = (TRJBusinessLayer) getMain().getGameData().getLayer("business");
				list.addAll(bizPaintLayer.repaintAll());
				getMain().getGameData().repaintRectangleList(list);
			}
			
			// Phase number 4 is set whether or not the list was empty.
			getMain().getGameData().getTurnManager().getPhaseManager().setPhaseNo(4);
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}else if(getCdType() == TRJChangeData.CD_TYPE_CONST){
			getMain().getGameData().getTurnManager().getPhaseManager().setPhaseNo(4);
			getMain().getGameData().getLayer("constructionLayer").clearAll();
			getMain().getGameData().repaintBoard();
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}else if(getCdType() == TRJChangeData.CD_TYPE_EVENT_START){
			// Only the first event gets a dialog; `closeHandler` becomes the dialog action's
			// finish handler, so it runs when that dialog ends rather than here.
			if(getChangeList() != null && getChangeList().size() > 0){
				getMain().getGameData().getPhaseManager().setPhaseNo(3);
				TRJPlayerInfoLayer playerLayer = (TRJPlayerInfoLayer) getMain().getGameData()
					.getLayer("PlayerInfoLayer");
				List list = playerLayer.drawBoard();
				
				TRJEventListLayer eventListLayer = (TRJEventListLayer) getMain().getGameData()
					.getLayer("eventListLayer");
				list.addAll(eventListLayer.drawBoard());
				getMain().getGameData().repaintRectangleList(list);
				
				TRJEvent evt = (TRJEvent)getChangeList().get(0);
				
				getMain().getGameData().changeCurrentMode("DialogMode");
				CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getCurrentMode();
				
				TRJEventDialogAction action = (TRJEventDialogAction)dialogMode.getAction("event");
				action.setDisplayMode(true);
				action.setTargetEvent(evt);
				action.setFinishHandler(closeHandler);
				action.startTimer();
				dialogMode.dispDialog(action);
			}else{
				if(closeHandler != null){
					new Thread(closeHandler).start();
				}
			}
		}else if(getCdType() == TRJChangeData.CD_TYPE_EVENT_LIST){
			TRJBusinessManager bizManager = getMain().getGameData().getBusinessManager();
			// With no working events left, the stage's sound is restarted unless it is already the
			// current sound file.
			if(bizManager.getWorkingEventMap().size() == 0){
				String soundFile
					= getMain().getGameData().getStageManager().getStageSound();
				if(soundFile != null && soundFile.equals(
						getMain().getSoundManager().getCurrentSoundFile()) == false){
					getMain().getSoundManager().playSound(soundFile);
				}
			}

			TRJEventListLayer eventListLayer = (TRJEventListLayer) getMain().getGameData()
				.getLayer("eventListLayer");
			List list = eventListLayer.drawBoard();
			getMain().getGameData().repaintRectangleList(list);
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}else if(getCdType() == CD_TYPE_BIZ){
			// The business, removal and all-business types all repaint every business and then
			// release the handler.
			List list = new ArrayList();
			TRJBusinessLayer bizPaintLayer = (TRJBusinessLayer) getMain().getGameData().getLayer("business");
			list.addAll(bizPaintLayer.repaintAll());
			getMain().getGameData().repaintRectangleList(list);
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}else if(getCdType() == CD_TYPE_REMOVE_BIZ){
			List list = new ArrayList();
			TRJBusinessLayer bizPaintLayer = (TRJBusinessLayer) getMain().getGameData().getLayer("business");
			list.addAll(bizPaintLayer.repaintAll());
			getMain().getGameData().repaintRectangleList(list);
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}else if(getCdType() == CD_TYPE_ALL_BIZ){
			List list = new ArrayList();
			TRJBusinessLayer bizPaintLayer = (TRJBusinessLayer) getMain().getGameData().getLayer("business");
			list.addAll(bizPaintLayer.repaintAll());
			getMain().getGameData().repaintRectangleList(list);
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}else if(getCdType() == CD_TYPE_TURN_START){
			// Outside server mode the turn-start message receives `closeHandler`; in server mode
			// the handler runs at once on the calling thread and must not be null.
			if(getMain().isServerMode() == false){
				getMain().getGameData().getLayer("constructionLayer").clearAll();
				TRJPlayerInfoLayer playerLayer = (TRJPlayerInfoLayer) getMain().getGameData()
					.getLayer("PlayerInfoLayer");
				List list = playerLayer.drawBoard();
				TRJBusinessLayer bizPaintLayer = (TRJBusinessLayer) getMain().getGameData().getLayer("business");
				list.addAll(bizPaintLayer.repaintAll());
				getMain().getGameData().repaintRectangleList(list);
				
				TRJPlayer player
					= (TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();
				if(player.getTrainLoc() != null){
					getMain().getGameData().scrollToLocation(player.getTrainLoc());
				}
				getMain().getGameData().dispTurnStartMessage(closeHandler);
			}else{
				closeHandler.run();
			}
		}else if(getCdType() == CD_TYPE_STAGE){
			// Stage change plays the stage's sound and opens the stage dialog, which runs
			// `closeHandler` as its finish handler.
			String strSound = getMain().getSoundSetting().getStageSound(getMain().getGameData()
					.getStageManager().getStageNo());
			getMain().getSoundManager().playSound(strSound);
			
			CGFDialogMode dialogMode =
				(CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
			getMain().getGameData().changeCurrentMode("DialogMode");
			TRJStageDialogAction action = (TRJStageDialogAction)dialogMode.getAction("stage");
			action.setFinishHandler(closeHandler);
			dialogMode.dispDialog(action);
		}else if(getCdType() == CD_TYPE_BIZ_MSG){
			CGFInfoBoardLayer infoLayer = (CGFInfoBoardLayer)getMain().getGameData().getLayer("InfoBoardLayer");
			List textList = new ArrayList();
			Iterator ite = getChangeList().iterator();
			while(ite.hasNext()){
				TRJCounter c = (TRJCounter)ite.next();
				// Counters that were not found when parsed are null and are skipped.
				if(c == null){
					continue;
				}
				// Businesses are labelled as jobs and other counters as events; each is also
				// pushed onto the game data's message log stack.
				if(c instanceof TRJBusiness){
					textList.add("仕事発生：" + c.toTextString());
				}else{
					textList.add("イベント発生：" + c.toTextString());
				}
				getMain().getGameData().addMsgLogBizStack(c);
			}
			infoLayer.setMessageList(textList);
			getMain().getGameData().displayMessageList(textList,closeHandler,false);
			try {
				// The calling thread then waits 3000 ms after the message list has been handed to
				// the display.
				Thread.sleep(3000);
			} catch (Exception e) {
			}
		}else if(getCdType() == CD_TYPE_OPERATION_MOVE){
			if(getChangeList() != null && getChangeList().size() > 0){
				TRJPlayer player = (TRJPlayer)getChangeList().get(0);
				// The operating player becomes the turn player before the operation check.
				getMain().getGameData().getTurnManager().setPlayerNo(player.getNo());
				
				// During an operation, phase number 1 is set; outside server mode the view
				// switches to movement mode with the remaining-move parts enabled. The route
				// planner is cleared and the method returns without running `closeHandler`.
				if(getMain().getGameData().inOperation()){
					getMain().getGameData().getTurnManager().getPhaseManager().setPhaseNo(1);
					if(getMain().isServerMode() == false){						
						TRJMovementMode mode =
							(TRJMovementMode)getMain().getGameData().getModeList().get("MovementMode");
						getMain().getGameData().changeCurrentMode("MovementMode");
						mode.updatePlayerInfo();
						
						TRJPlayerInfoLayer playerLayer = (TRJPlayerInfoLayer) getMain().getGameData()
							.getLayer("PlayerInfoLayer");
						CGFUIImage part = (CGFUIImage)playerLayer.getPlayerInfoDialog().getPartsMap().get("playerinfo.moverestlabel");
						part.setEnable(true);
						
						part = (CGFUIImage)playerLayer.getPlayerInfoDialog().getPartsMap().get("playerinfo.moverest");
						part.setEnable(true);						
						
						List list = playerLayer.drawBoard();
						TRJBusinessLayer bizPaintLayer = (TRJBusinessLayer) getMain().getGameData().getLayer("business");
						list.addAll(bizPaintLayer.repaintAll());
						getMain().getGameData().repaintRectangleList(list);
						
						mode.setMouseEnable(true);
						if(player.getTrainLoc() != null){
							getMain().getGameData().scrollToLocation(player.getTrainLoc());
						}
					}
					getMain().getMoveRoutePlanner().clear();
					return;
				}
			}
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}else if(getCdType() == CD_TYPE_OPERATION_CONST){
			if(getChangeList() != null && getChangeList().size() > 0){
				TRJPlayer player = (TRJPlayer)getChangeList().get(0);
				getMain().getGameData().getTurnManager().setPlayerNo(player.getNo());
				// The operating player's cost resets to 0 whether or not an operation is in
				// progress.
				player.setCost(0);
				
				// Same pattern as the move operation: phase number 4, then construction mode
				// outside server mode, and a return without running `closeHandler`.
				if(getMain().getGameData().inOperation()){
					getMain().getGameData().getTurnManager().getPhaseManager().setPhaseNo(4);
					if(getMain().isServerMode() == false){
						getMain().getGameData().closeDialog();
						TRJConstructionMode mode =
							(TRJConstructionMode)getMain().getGameData().getModeList().get("ConstructionMode");
						getMain().getGameData().changeCurrentMode("ConstructionMode");
						
						TRJPlayerInfoLayer playerLayer = (TRJPlayerInfoLayer) getMain().getGameData()
							.getLayer("PlayerInfoLayer");
						List list = playerLayer.drawBoard();
						getMain().getGameData().repaintRectangleList(list);
						
						mode.setMouseEnable(true);
						if(player.getTrainLoc() != null){
							getMain().getGameData().scrollToLocation(player.getTrainLoc());
						}
					}
					getMain().getMoveRoutePlanner().clear();
					return;
				}
			}
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}else if(getCdType() == CD_TYPE_OPERATION_LOADLOSS){
			if(getChangeList() != null && getChangeList().size() > 0){
				TRJPlayer player = (TRJPlayer)getChangeList().get(0);
				// Phase number 3 is set; if the player is connected in net mode 2 from this
				// client's host, the loss list dialog opens and `closeHandler` is not run.
				getMain().getGameData().getPhaseManager().setPhaseNo(3);
				
				if(player.getConnectNetMode() == 2
						&& player.getHostName().equals(getMain().getNetClient().getClientName())){
					CGFDialogMode dialogMode = (CGFDialogMode) getMain().getGameData()
							.getModeList().get("DialogMode");
					dialogMode.dispDialog(dialogMode.getAction("losslist"));
					return;
				}
			}
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}else if(getCdType() == CD_TYPE_BANKRUPT){
			// The board is repainted and a message announces the player's bankruptcy, with
			// `closeHandler` passed to the message display. An empty list leaves the handler
			// unrun.
			if(getChangeList() != null && getChangeList().size() > 0){
				getMain().getGameData().repaintBoard();
				
				TRJPlayer player = (TRJPlayer)getChangeList().get(0);
				List msg = new ArrayList();
				msg.add(player.getName() + "は破産して、ゲームから脱落しました。");
				getMain().getGameData().displayMessageList(msg,closeHandler);
			}
		}else{
			// Any unmatched type releases the handler immediately on a new thread.
			if(closeHandler != null){
				new Thread(closeHandler).start();
			}
		}
	}
}
