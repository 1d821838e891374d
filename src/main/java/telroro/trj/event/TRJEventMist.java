/*
 * Applies fog only through its queries, with execute and complete doing nothing. isNoFerry and
 * isMoveHalfRate return true, and every other restriction or modifier returns its neutral value.
 */
package telroro.trj.event;

import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;

/**
 * 霧イベント。移動速度半減。
 */
public class TRJEventMist implements TRJEventExecutor {
	public static final String EVENT_TYPE = "MS";
	private TRJEvent event;

	public TRJEventMist(TRJEvent event) {
		this.event = event;
	}

	/**
	 * request処理の後、イベント終了時に呼ばれる。
	 */
	public void complete() {
	}

	public void execute() {
	}

	public TRJEvent getEvent() {
		return event;
	}

	public String getEventType() {
		return EVENT_TYPE;
	}

	public boolean isNoConst(String ttype) {
		return false;
	}

	public boolean isNoLoad(String ttype) {
		return false;
	}

	public boolean isNoMove(String ttype) {
		return false;
	}

	public int modifierMgBizMax() {
		return 0;
	}

	public int modifierMnBizMax() {
		return 0;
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
		return true;
	}

	public boolean isNoConstPlayer(String pno) {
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

	/**
	 * The pno argument is ignored, so half-rate movement applies to every player alike while the
	 * event is in effect.
	 */
	public boolean isMoveHalfRate(String pno) {
		return true;
	}
}
