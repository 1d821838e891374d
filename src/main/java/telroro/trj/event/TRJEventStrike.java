/*
 * Forbids rail use to one player: the one at the event's happen-turn position in the player list.
 * execute and complete do nothing, and every other check returns its neutral value.
 */
package telroro.trj.event;

import telroro.cgf.CGFPlayer;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;

/**
 * ストライキイベント。
 * 発生ターンのプレイヤーは線路を使用できない。
 */
public class TRJEventStrike implements TRJEventExecutor {
	public static final String EVENT_TYPE = "ST";
    /** イベント */
    private TRJEvent event;

    public TRJEvent getEvent() {
        return event;
    }

    /**
     * コンストラクタ。
     * @param event イベント
     */
    public TRJEventStrike(TRJEvent event) {
        this.event = event;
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
        return false;
	}

	public boolean isNoConst(String ttype) {
        return false;
	}

	public boolean isNoLoad(String ttype) {
        return false;
	}

	public boolean isNoTurnPlayer(String pno) {
        return false;
	}

	public boolean isNoUseRail(String pno) {
		// The happen-turn value is used as an index into the player list, and that player's number
		// is compared with pno on every call. For example, if index 2 holds the player numbered
		// pno, the result is true, and it is false for every other number.
		CGFPlayer player = (CGFPlayer) getEvent().getMain().getGameData().
		   					getPlayerList().get(getEvent().getHappenTurnPlayer());
        if (player.getNo().equals(pno)) {
        	return true;
        }
		return false;
	}

	public boolean isStopTerrain(String ttype) {
        return false;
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
