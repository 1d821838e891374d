/*
 * Owns the list of active events. It loads and saves that list under /gamedata/eventlist, starts
 * and ends events, and answers rule queries by asking each active event's executor. Most
 * contains/is queries return true as soon as any one executor says so. getBizModify instead sums
 * every executor's modifier. Started events are also queued in dispList for display.
 * lossPlayerList holds player numbers that must give up a loaded business. doLossEvent drives that
 * loss step through getNextLossPlayer: AI players are handled automatically, and the first
 * remaining human player is handed to a dialog or to network change data.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFXMLUtil;
import telroro.trj.layer.TRJPlayerInfoLayer;

/**
 * 発生イベントを管理するクラス
 *   
 */
public class TRJEventManager {

	private TRJMain main;

	/** 有効イベントリスト */
	private List eventList = new ArrayList();
	
	/** 有効イベントのダイアログ表示待ちリスト */
	private List dispList = new ArrayList();
	
	/**
	 * Player numbers as strings. getFirstLossPlayer drops those whose player has no loaded
	 * business, and getNextLossPlayer drops AI players after their automatic loss.
	 */
	private List lossPlayerList = new ArrayList();
	
	public TRJEventManager(TRJMain main) {
		setMain(main);
		clear();
	}

	public TRJMain getMain() {
		return main;
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}
	
	public List getEventList() {
		return eventList;
	}

	/** クリア */
	public void clear() {
		// Only the active list is emptied; dispList and lossPlayerList keep their contents.
		getEventList().clear();
	}

	/** ロード処理 */
	public void loadEventNode(Document doc) {
		// Loading replaces every active event with the ones stored in the document.
		getEventList().clear();
		List list = CGFXMLUtil.getChildNodeList(CGFXMLUtil.readNodeByXPath(doc, "/gamedata/eventlist"),	"activeevent");
		// When getChildNodeList returns null, the active list simply stays empty.
		if (list == null) {
			return;
		}
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			Node node = (Node) ite.next();
			TRJEvent event = new TRJEvent(getMain(),node);
			getEventList().add(event);
		}
	}

	/** ゲーム進行中のイベント生起処理 */
	public void startEvent(TRJEventCounter c) {
		int turn = getMain().getGameData().getTurnManager().getTurn();
		int playerNo = getMain().getGameData().getTurnManager().getPlayerNo();
		// The current turn and player become the event's happen time, which hasOverTerm later
		// measures from.
		TRJEvent event = new TRJEvent(getMain(),c,turn,playerNo);
		getEventList().add(event);
		// The event is already in the active list when execute runs, so any manager query made
		// during execution includes it.
		event.getEventExecuter().execute();
		// The event is queued for display only after its effect has been applied.
		getDispList().add(event);
	}
	
	/** イベント無効化処理 */
	public void endEvent(TRJEvent event) {
		// complete runs while the event is still in the list. remove then matches by equals, that
		// is by eno, taking the first event with that eno.
		event.getEventExecuter().complete();
		getEventList().remove(event);
		// The ended event's counter goes to the used stack under its no.
		getMain().getGameData().getBusinessManager().getUsedStack().put(event.getCounter().getNo(), event.getCounter());
	}
	
	/** 保存処理 */
	public void createNode(Document doc) {
		Element parent = (Element)CGFXMLUtil.readNodeByXPath(doc, "/gamedata");
		Element list = (Element)CGFXMLUtil.readNodeByXPath(doc, "/gamedata/eventlist");
		// Any existing eventlist element is removed first, so saving twice never leaves two lists.
		// A document without /gamedata makes parent null and fails below.
		if(list != null) {
			parent.removeChild(list);
		}
		list = doc.createElement("eventlist");
		Iterator ite = getEventList().iterator();
		while(ite.hasNext()) {
			TRJEvent event = (TRJEvent)ite.next();
			Node elm = event.createNode(doc);
			list.appendChild(elm);
		}
		parent.appendChild(list);
	}
	
	/** 引数の地形がノーコンかどうかを判定 */
	public boolean containsNoConst(String loc) {
		// The loop stops at the first executor that reports the location as no-construction; with
		// no active events the answer is false.
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getEventExecuter().isNoConst(loc)) {
				return true;
			}
		}
		return false;
	}
	
	/** 引数のプレイヤがノーコンかどうかを判定 */
	public boolean containsNoConstPlayer(String player) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getEventExecuter().isNoConstPlayer(player)) {
				return true;
			}
		}
		return false;
	}

	public List getDispList() {
		return dispList;
	}
	
	/** ノーフェリーかどうかを判定 */
	public boolean containsNoFerry() {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getEventExecuter().isNoFerry()) {
				return true;
			}
		}
		return false;
	}

	/** 引数の地形がノームーブかどうかを判定 */
	public boolean containsNoMove(String loc) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getEventExecuter().isNoMove(loc)) {
				return true;
			}
		}
		return false;
	}

	/** 引数のプレイヤがノームーブかどうかを判定 */
	public boolean containsNoMovePlayer(String player) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getEventExecuter().isNoTurnPlayer(player)) {
				return true;
			}
		}
		return false;
	}

	/** 引数の地形がストップかどうかを判定 */
	public boolean containsStopTerrain(String loc) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getEventExecuter().isStopTerrain(loc)) {
				return true;
			}
		}
		return false;
	}

	/** 特定のプレイヤに対しノーレールかどうかを判定 */
	public boolean containsNoUseRail(String plicense) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getEventExecuter().isNoUseRail(plicense)) {
				return true;
			}
		}
		return false;
	}
	
	public List getLossPlayerList() {
		return lossPlayerList;
	}
	
	/**
	 * Players are scanned in list order and the first one holding at least one loaded business is
	 * returned. Players before it with no loads are removed afterwards, outside the loop, so the
	 * iterator is never invalidated. Example: for list [1,2,3], where player 1 has no loads and
	 * player 2 has one, player 2 is returned and the list becomes [2,3]. Players after the one
	 * found are not checked.
	 */
	public TRJPlayer getFirstLossPlayer() {
		TRJPlayer player = null;
		TRJPlayer result = null;
		List removeList = new ArrayList();
		Iterator ite = getLossPlayerList().iterator();
		while (ite.hasNext()) {
			String pno = (String)ite.next();
			player = (TRJPlayer)getMain().getGameData().getPlayer(pno);
			if (player.getLoadBizList().size() > 0) {
				result = player;
				break;
			} else {
				removeList.add(player.getNo());
			}
		}
		ite = removeList.iterator();
		while (ite.hasNext()) {
			String no = (String)ite.next();
			getLossPlayerList().remove(no);
		}
		return result;
	}
	
	/** 引数のプレイヤがノームーブかどうかを判定 */
	public boolean containsNoTurnPlayer(String player) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getEventExecuter().isNoTurnPlayer(player)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The modifiers of all active events are added for "MG" or "MN" (case-sensitive); any other
	 * btype gives 0. Example: two events giving +1 and -2 to MG give -1.
	 */
	public int getBizModify(String btype) {
		int modify = 0;
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if ("MG".equals(btype)) {
				modify += event.getEventExecuter().modifierMgBizMax();
			} else if ("MN".equals(btype)) {
				modify += event.getEventExecuter().modifierMnBizMax();
			}
		}
		return modify;
	}
	
	/** 指定期間かどうかの判定 */
	public boolean isOnSeason(String term) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getEventExecuter().isOnSeason(term)) {
				return true;
			}
		}
		return false;		
	}	

	/**
	 * AI players (getAi "1") are resolved here one at a time. Each one's chosen business, or else
	 * its first loaded one, is unloaded, taken off the board and moved to the used stack. The
	 * player is removed from the loss list, and the player info layer is redrawn unless in server
	 * mode. The loop ends at the first human player needing a loss, or returns null when none
	 * remain.
	 */
	public TRJPlayer getNextLossPlayer() {
		TRJPlayer lossPlayer = getFirstLossPlayer();
		// AIプレイヤのロスはここで自動処理する
		while (lossPlayer != null && "1".equals(lossPlayer.getAi())) {
			TRJAI ai = getMain().getGameData().getAI(lossPlayer.getNo());
			TRJBusiness biz = ai.choiceLossLoad(lossPlayer.getNo());
			if (biz == null) {
				// There is an element at index 0 because getFirstLossPlayer only returns players
				// with at least one loaded business.
				biz = (TRJBusiness)lossPlayer.getLoadBizList().get(0);
			}
			lossPlayer.unloadBiz(biz);
			getMain().getGameData().getBusinessManager().getOnBoard().remove(biz);
			getMain().getGameData().getBusinessManager().getUsedStack().put(biz.getNo(),biz);
			// Removing the AI player here means each AI player gives up exactly one business per
			// loss step.
			getLossPlayerList().remove(lossPlayer.getNo());
			
			if (!getMain().isServerMode()) {
				TRJPlayerInfoLayer playerLayer = (TRJPlayerInfoLayer)getMain().getGameData().getLayer("PlayerInfoLayer");
				List updateList = playerLayer.drawBoard();
				getMain().getGameData().repaintRectangleList(updateList);
			}
			lossPlayer = getFirstLossPlayer();
		}
		return lossPlayer;
	}
	
	/** 指定のプレイヤのアップグレードが出来ないかどうかの判定 */
	public boolean containsNoUpgrade(String plicense) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent) (ite.next());
			if (event.getEventExecuter().isNoUpgrade(plicense)) {
				return true;
			}
		}
		return false;
	}

	/** 特定タイプのノーロード地形があるかの判定 */
	public boolean containsNoLoad(String ttype) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent) (ite.next());
			if (event.getEventExecuter().isNoLoad(ttype)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first active event whose eno matches, or null.
	 */
	public TRJEvent getEvent(String eno) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getCounter().getEno().equals(eno)) {
				return event;
			}
		}
		return null;
	}

	/** 引数のプレイヤに対して経路探索で半分移動の状態かを判定 */
	public boolean containsMoveHalfRate(String player) {
		Iterator ite = getEventList().iterator();
		while (ite.hasNext()) {
			TRJEvent event = (TRJEvent)(ite.next());
			if (event.getEventExecuter().isMoveHalfRate(player)) {
				return true;
			}
		}
		return false;
	}
	
	/** ロス処理 */
	public boolean doLossEvent() {
		TRJPlayer lossPlayer = getNextLossPlayer();
		if (lossPlayer != null) {
			if (!getMain().isServerMode()) {
				CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
				dialogMode.dispDialog(dialogMode.getAction("losslist"));
			} else {
				doLossPlayer(lossPlayer);
			}
			return true;
		} else {
			getLossPlayerList().clear();
			if (getMain().getGameData().getNetMode() == 1) {
				getMain().getGameData().setStep(CGFGameData.STEP_WAIT_OPERATION);
			}
			getMain().getGameData().addChangeDataAllBiz();
			getMain().getGameData().addChangeDataPlayer();
		}
		return false;
	}
	
	/** プレイヤ単位のロス処理 */
	public void doLossPlayer(TRJPlayer player) {
		if (getMain().getGameData().getNetMode() == 1
		&& player.getConnectNetMode() == 2) {
			List list = new ArrayList();
			list.add(player);
			getMain().getGameData().addChangeDataOperationLoadLoss(list);
		}
	}
	
}
