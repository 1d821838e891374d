/*
 * Blocks moving and building on CS and SE terrain and bans ferries. execute and complete do
 * nothing, and all other checks return neutral values.
 */
package telroro.trj.event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;

/**
 * 波イベント。
 * CS・SE地形での移動・建設不可。フェリー不可。
 */
public class TRJEventWave implements TRJEventExecutor {
	public static final String EVENT_TYPE = "WV";
	/** 不可エリア構成地形セット */
	private final Set NO_MOVE_CONST_TERRAIN_SET =
		new HashSet(Arrays.asList(new String[] {"CS",
												"SE"}));

	private TRJEvent event;

	public TRJEventWave(TRJEvent event) {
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
	 * Unlike the snow and typhoon events, the blocked terrain here is not stop terrain, so this
	 * returns false even for CS and SE.
	 */
	public boolean isStopTerrain(String ttype) {
		return false;
	}

	public int modifierMgBizMax() {
		return 0;
	}

	public int modifierMnBizMax() {
		return 0;
	}

	/**
	 * Always returns true, whatever the game state, as the mist and typhoon events also do.
	 */
	public boolean isNoFerry() {
		return true;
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
