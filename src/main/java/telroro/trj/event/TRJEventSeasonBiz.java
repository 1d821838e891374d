/*
 * Places seasonal business counters for the event counter's season while the event runs and
 * removes them when it completes. execute and complete form a matched pair, and both read the
 * season from the counter. execute calls placeSeasonCounters and complete calls
 * removeSeasonCounters on the business manager. Unless the main object is in server mode, each
 * then repaints the whole "business" layer and passes the returned rectangles on for redraw.
 * isOnSeason reports whether a given season equals the counter's season.
 */
package telroro.trj.event;

import java.util.List;

import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;
import telroro.trj.layer.TRJBusinessLayer;

/**
 * 季節営業イベント。
 * イベント期間中、イベントカウンタの季節に該当する季節営業カウンタを配置する。
 */
public class TRJEventSeasonBiz implements TRJEventExecutor {
	public static final String EVENT_TYPE = "SB";
    /** イベント */
    private TRJEvent event;

    public TRJEvent getEvent() {
        return event;
    }

    /**
     * コンストラクタ。
     * @param event イベント
     */
    public TRJEventSeasonBiz(TRJEvent event) {
        this.event = event;
    }

    /**
	 * request処理の後、イベント終了時に呼ばれる。
	 */
    public void complete() {
    	String season = getEvent().getCounter().getSeason();
        
    	// 季節営業カウンタ削除
		getEvent().getMain().getGameData().getBusinessManager().removeSeasonCounters(season);

		// 表示更新
        if (!getEvent().getMain().isServerMode()) {
            List listDisp = ((TRJBusinessLayer)
                (getEvent().getMain().getGameData().getLayer("business"))).repaintAll();
            getEvent().getMain().getGameData().repaintRectangleList(listDisp);
        }
    }

    public void execute() {
    	// 業種カウンタを展開する
    	String season = getEvent().getCounter().getSeason();
        
    	// 季節営業カウンタ配置
		getEvent().getMain().getGameData().getBusinessManager().placeSeasonCounters(season);

        // 表示更新
        if (!getEvent().getMain().isServerMode()) {
            List listDisp = ((TRJBusinessLayer)
                (getEvent().getMain().getGameData().getLayer("business"))).repaintAll();
            getEvent().getMain().getGameData().repaintRectangleList(listDisp);
        }
    }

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

	public String getSeason() {
		return getEvent().getCounter().getSeason();
	}

	/**
	 * equals is called on the argument, so season must not be null. The counter's season is read
	 * fresh on each call, the same value execute and complete use.
	 */
	public boolean isOnSeason(String season) {
		if (season.equals(getSeason())) {
			return true;
		}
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
