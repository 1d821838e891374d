/*
 * Blocks the terrain codes HL, MT and NH while snow lasts. isNoMove, isNoConst and isStopTerrain
 * all answer from one set, execute and complete do nothing, and the other checks return neutral
 * values.
 */
package telroro.trj.event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;

/**
 * 雪イベント。不可エリア発生。
 */
public class TRJEventSnow implements TRJEventExecutor {
	public static final String EVENT_TYPE = "SN";
	/** 不可エリア構成地形セット */
	private final Set NO_MOVE_CONST_TERRAIN_SET = 
		new HashSet(Arrays.asList(new String[] {"HL",
												"MT",
												"NH"}));

	private TRJEvent event;

	public TRJEventSnow(TRJEvent event) {
		this.event = event;
	}

	public TRJEvent getEvent() {
		return event;
	}

	/**
	 * request処理の後、イベント終了時に呼ばれる。
	 */
	public void complete() {}

	public void execute() {}

	public String getEventType() {
		return EVENT_TYPE;
	}

	public boolean isNoMove(String ttype) {
		return NO_MOVE_CONST_TERRAIN_SET.contains(ttype);
	}

	public boolean isNoConst(String ttype) {
		return NO_MOVE_CONST_TERRAIN_SET.contains(ttype);
	}

	public boolean isNoLoad(String ttype) {
		return false;
	}

	public boolean isNoTurnPlayer(String pno) {
		return false;
	}

	public boolean isNoUseRail(String pno) {
		return false;
	}

	/**
	 * Uses the same set as isNoMove, so every cell where movement is blocked is also one where
	 * isStopTerrain is true.
	 */
	public boolean isStopTerrain(String ttype) {
		return NO_MOVE_CONST_TERRAIN_SET.contains(ttype);
	}

	public int modifierMgBizMax() {
		return 0;
	}

	public int modifierMnBizMax() {
		return 0;
	}

	public boolean isNoFerry() {
		return false;
	}

	public boolean isOnSeason(String season) {
		return false;
	}

	public boolean isNoConstPlayer(String pno) {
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
