/*
 * Blocks six terrain codes for moving, building and stopping, and bans ferries. It also puts
 * players whose train stands on LL terrain out of service. execute adds each such player's number
 * to the event manager's loss list once. isNoTurnPlayer, isNoConstPlayer and isNoUpgrade instead
 * recheck isInLowland on every call, so they follow the train's current cell.
 */
package telroro.trj.event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import telroro.cgf.CGFLocation;
import telroro.trj.TRJCell;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;
import telroro.trj.TRJPlayer;

/**
 * 台風イベント。
 * 低地にかかるプレイヤーの運休。
 */
public class TRJEventTyphoon implements TRJEventExecutor {
	public static final String EVENT_TYPE = "TY";

	/** 不可エリア構成地形セット */
	private final Set NO_MOVE_CONST_TERRAIN_SET =
		new HashSet(Arrays.asList(new String[] {"RV",
												"LK",
												"CS",
												"SE",
												"LL",
												"SW"}));

	private TRJEvent event;

	public TRJEventTyphoon(TRJEvent event) {
		this.event = event;
	}

	public TRJEvent getEvent() {
		return event;
	}

	/**
	 * request処理の後、イベント終了時に呼ばれる。
	 */
	public void complete() {}

	/**
	 * 低地判定。
	 */
	public boolean isInLowland(TRJPlayer player) {
        // A player with no train location counts as not in lowland, so a player who has not placed
        // a train is never stopped.
        CGFLocation loc = player.getTrainLoc();
        // 列車が配置されていない
        if (loc == null) {
        	return false;
        }
        String ttype = ((TRJCell) getEvent().getMain().getGameData().getCell(loc)).getTerrain().getTerrain();
        // Only LL counts as lowland here, although the blocking set also holds five other codes.
        if ("LL".equals(ttype)) {
        	return true;
        }
        return false;
	}

	public void execute() {
		// This loop does not check isActive, so inactive players on LL are also added to the loss
		// list.
		for (int i = 0; i < getEvent().getMain().getGameData().getNinzu(); i++) {
			TRJPlayer player = (TRJPlayer) getEvent().getMain().getGameData().getPlayerList().get(i);
			// 低地にいる場合は運休とする
            if (isInLowland(player)) {
				getEvent().getMain().getGameData().getEventManager().getLossPlayerList().add(String.valueOf(player.getNo()));
            }
		}

	}

	public String getEventType() {
		return EVENT_TYPE;
	}

	public boolean isNoConst(String ttype) {
		return NO_MOVE_CONST_TERRAIN_SET.contains(ttype);
	}

	public boolean isNoMove(String ttype) {
		return NO_MOVE_CONST_TERRAIN_SET.contains(ttype);
	}

	/**
	 * Looks the player up by number and applies isInLowland; isNoConstPlayer and isNoUpgrade below
	 * use the same test.
	 */
	public boolean isNoTurnPlayer(String pno) {
		TRJPlayer player = (TRJPlayer) getEvent().getMain().getGameData().getPlayer(pno);
		return isInLowland(player);
	}

	public boolean isNoLoad(String ttype) {
		return false;
	}

	public boolean isNoUseRail(String pno) {
		return false;
	}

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
		return true;
	}

	public boolean isOnSeason(String season) {
		return false;
	}

	public boolean isNoConstPlayer(String pno) {
		TRJPlayer player = (TRJPlayer) getEvent().getMain().getGameData().getPlayer(pno);
		return isInLowland(player);
	}

	public boolean isNoUpgrade(String pno) {
		TRJPlayer player = (TRJPlayer) getEvent().getMain().getGameData().getPlayer(pno);
		return isInLowland(player);
	}

	public boolean isMoreBiz() {
		return false;
	}

	public boolean isMoveHalfRate(String pno) {
		return false;
	}
}
