/*
 * One active occurrence of an event: it pairs an event type (TRJEventCounter) with the turn and
 * player in which it happened, and holds an executor that TRJEventFactory picks from the counter's
 * etype. It is built either live from a counter and the current turn, or from a saved
 * "activeevent" node whose "no" is looked up in the business manager's event map. createNode
 * writes back the same three attributes that the node constructor reads, so the two must be
 * changed together. Ordering and equality depend only on the counter's eno.
 */
package telroro.trj;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.trj.event.TRJEventFactory;
import telroro.trj.phase.TRJTurnManager;

/**
 * イベントインスタンス
 *
 */
public class TRJEvent implements Comparable {

	private TRJMain main;
	
	/** イベントの種類 */
	private TRJEventCounter counter;
	
	/** イベント発生ターン */
	private int happenTurn;
	
	/** イベント発生プレイヤ */
	private int happenTurnPlayer;
	
	private TRJEventExecutor eventExecuter;
	
	public TRJEvent(TRJMain main,TRJEventCounter counter,int turn,int turnPlayer) {
		setMain(main);
		setCounter(counter);
		setHappenTurn(turn);
		setHappenTurnPlayer(turnPlayer);
		// The executor is created last and is handed this event after its counter and happen time
		// are set.
		setEventExecuter(TRJEventFactory.createEventExecutor(this,counter.getEtype()));
	}
	
	public TRJEvent(TRJMain main,Node node) {
		setMain(main);
		String strBizNo = CGFXMLUtil.getAttributeByName(node,"no");
		// If no event is registered under this number, counter is null and the getEtype() call at
		// the end of this constructor throws NullPointerException.
		TRJEventCounter counter = (TRJEventCounter)(getMain().getGameData().getBusinessManager().getAllEventMap().get(strBizNo));
		setCounter(counter);
		setHappenTurn(CGFXMLUtil.getAttributeIntegerByName(node,"turn"));
		setHappenTurnPlayer(CGFXMLUtil.getAttributeIntegerByName(node,"turnplayer"));
		setEventExecuter(TRJEventFactory.createEventExecutor(this,counter.getEtype()));		
	}

	public org.w3c.dom.Node createNode(Document doc) {
		Element node = doc.createElement("activeevent");
		node.setAttribute("no", this.getCounter().getNo());
		node.setAttribute("turn", String.valueOf(this.getHappenTurn()));
		node.setAttribute("turnplayer", String.valueOf(this.getHappenTurnPlayer()));
		return node;
	}

	public TRJMain getMain() {
		return main;
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}
	public TRJEventCounter getCounter() {
		return counter;
	}

	public void setCounter(TRJEventCounter counter) {
		this.counter = counter;
	}
	public int getHappenTurn() {
		return happenTurn;
	}

	public void setHappenTurn(int happenTurn) {
		this.happenTurn = happenTurn;
	}
	public int getHappenTurnPlayer() {
		return happenTurnPlayer;
	}

	public void setHappenTurnPlayer(int happenTurnPlayer) {
		this.happenTurnPlayer = happenTurnPlayer;
	}

	public TRJEventExecutor getEventExecuter() {
		return eventExecuter;
	}

	public void setEventExecuter(TRJEventExecutor eventExecuter) {
		this.eventExecuter = eventExecuter;
	}
	
	/** 発生から一定ターン以上経っているか判定 */
	public boolean hasOverTerm() {
		TRJTurnManager turnManager = (TRJTurnManager)getMain().getGameData().getTurnManager();
		// Example: an event that happened on turn 3 under player 2 is over from any point in turn
		// 5. In turn 4 it is over once the current player number is 2 or higher. It is not over in
		// turn 3 or at player 1 of turn 4. So it lasts until the same player's turn in the
		// following round.
		if (turnManager.getTurn() > getHappenTurn() + 1) {
			return true;
		}
		if (turnManager.getTurn() == getHappenTurn() + 1 ) {
			if (turnManager.getPlayerNo() >= getHappenTurnPlayer()) {
				return true;
			}
		}
		return false;
	}

	/** このイベントの最小限のテキスト情報を表示する */
	public String toTextString() {
		return this.getCounter().getEno() + "." + this.getCounter().getName();
	}

	public int compareTo(Object o) {
		TRJEvent another = (TRJEvent)o;
		// The enos are compared as strings, so "10" sorts before "9"; a non-TRJEvent argument
		// throws ClassCastException.
		return getCounter().getEno().compareTo(another.getCounter().getEno());
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof TRJEvent)) {
			return false;
		}
		// Two events with the same eno are equal whatever their turns, so List.remove on the
		// manager's list removes the first event with that eno.
		if (this.compareTo(o) != 0) {
			return false;
		}
		return true;
	}
	
}
