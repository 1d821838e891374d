/*
 * Charges a maintenance fee to each active player whose train matches one of the event counter's
 * conditions, then retires the event. execute walks the players and hands each active one to
 * executeForPlayer. That method takes the first Cond, read from XML by readNode, that matches the
 * train and deducts its cost. execute then flags changed data in network mode and removes the
 * event from the event manager and from the business manager's working-event map. complete does
 * nothing, and every restriction query returns its neutral value.
 */
package telroro.trj.event;

import java.util.Iterator;

import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;
import telroro.trj.TRJGameData;
import telroro.trj.TRJPlayer;

/**
 * 車両整備イベント。
 */
public class TRJEventMaintenance implements TRJEventExecutor {
	public static final String EVENT_TYPE = "MT";
    /** イベント */
    private TRJEvent event;

    public TRJEvent getEvent() {
        return event;
    }

    /**
     * コンストラクタ。
     * @param event イベント
     */
    public TRJEventMaintenance(TRJEvent event) {
        this.event = event;
    }

    /**
	 * request処理の後、イベント終了時に呼ばれる。
	 */
    public void complete() {}

    public void execute() {
    	TRJGameData gameData = getEvent().getMain().getGameData();

        // アクティブな全員にイベント適用
        for (int i = 0; i < gameData.getNinzu() ;i++ ) {
            TRJPlayer player = (TRJPlayer) gameData.getPlayerList().get(i);
            if (player.isActive()) {
                executeForPlayer(player);
            }
        }

    	// ネットワークモードなら、playerをデータ更新済みリストに追加
    	if (getEvent().getMain().getGameData().getNetMode() == 1) {
    		getEvent().getMain().getGameData().addChangeDataPlayer();
    	}

    	// 現在作業中イベントから本イベントを消す
    	getEvent().getMain().getGameData().getEventManager().endEvent(getEvent());
        TRJBusinessManager bizManager = getEvent().getMain().getGameData().getBusinessManager();
        bizManager.getWorkingEventMap().remove(getEvent().getCounter().getNo());
    }

    private void executeForPlayer(TRJPlayer player) {
        int cost = 0;

        // Conditions are tried in list order, and the loop stops at the first one whose speed and
        // capacity both equal the train's. With duplicates only the earliest cost applies, and
        // with no match the player pays nothing.
        for (Iterator ite = getEvent().getCounter().getCondList().iterator(); ite.hasNext();) {
            Cond cond = (Cond) ite.next();
            int speed = player.getTrain().getSpeed();
            int capacity = player.getTrain().getCapacity();

            if (cond.getSpeed() == speed &&
                cond.getCapacity() == capacity) {
                cost = cond.getCost();
                // 支払う
                player.setMoney(player.getMoney() - cost);
                player.doLoan();
                break;
            }
        }
    }

    public String getEventType() {
        return EVENT_TYPE;
    }

    public boolean isStopTerrain(String ttype) {
        return false;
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

	public int modifierMgBizMax() {
		return 0;
	}

	public int modifierMnBizMax() {
		return 0;
	}

	public boolean isNoFerry() {
		return false;
	}

	public static class Cond implements TRJEventCond {
        private int speed;
        private int capacity;
        private int cost;

        /**
         * Reads the integer attributes speed, capacity and cost from the condition node;
         * executeForPlayer compares the first two for exact equality.
         */
        public void readNode(Node node) {
            setSpeed(CGFXMLUtil.getAttributeIntegerByName(node, "speed"));
            setCapacity(CGFXMLUtil.getAttributeIntegerByName(node, "capacity"));
            setCost(CGFXMLUtil.getAttributeIntegerByName(node, "cost"));
        }
        public void setSpeed(int speed) { this.speed = speed; }
        public int getSpeed() { return speed; }
        public void setCost(int cost) { this.cost = cost; }
        public int getCost() { return cost; }
        public void setCapacity(int capacity) { this.capacity = capacity; }
        public int getCapacity() { return capacity; }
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
