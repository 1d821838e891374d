/*
 * Acts only through modifierMgBizMax and modifierMnBizMax, which both return -100. execute and
 * complete do nothing, and all other checks return false.
 */
package telroro.trj.event;

import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;

/**
 * 不況イベント。
 */
public class TRJEventRecession implements TRJEventExecutor {
	public static String EVENT_TYPE = "RC";
	private TRJEvent event;

	public TRJEventRecession(TRJEvent event) {
		this.event = event;
	}

	/**
	 * request処理の後、イベント終了時に呼ばれる。
	 */
	public void complete() {}

	public void execute() {}

	public TRJEvent getEvent() {
		return event;
	}

	public String getEventType() {
		return EVENT_TYPE;
	}

	public boolean isNoConst(String ttype) {
		return false;
	}

	public boolean isNoConstPlayer(String pno) {
		return false;
	}

	public boolean isNoLoad(String ttype) {
		return false;
	}

	public boolean isNoMove(String ttype) {
		return false;
	}

	/**
	 * A constant -100, independent of game state or player. The other event classes in this
	 * package return 0 here.
	 */
	public int modifierMgBizMax() {
		return -100;
	}

	/**
	 * Returns the same constant as modifierMgBizMax, so both limits shift by the same amount.
	 */
	public int modifierMnBizMax() {
		return -100;
	}

	public boolean isNoTurnPlayer(String pno) {
		return false;
	}

	public boolean isNoUseRail(String pno) {
		return false;
	}

	public boolean isStopTerrain(String ttype) {
		return false;
	}

	public boolean isNoFerry() {
		return false;
	}

	public boolean isOnSeason(String season) {
		return false;
	}

	public boolean isNoUpgrade(String pno) {
		return false;
	}

	public boolean isMoreBiz() {
		return false;
	}

	public boolean isMoveHalfRate(String pno) {
		return false;
	}
}
