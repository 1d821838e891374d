/*
 * Serves as the board effect for event code "BM". Its execute and complete do nothing, so it acts
 * only through the query methods that other game code calls while the event is in effect. Every
 * restriction check answers false, the two business-maximum modifiers add 2 and 4, and isMoreBiz
 * answers true.
 */
package telroro.trj.event;

import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;

public class TRJEventBoom  implements TRJEventExecutor
{
    public static final String EVENT_TYPE = "BM"; //boom
    
    private TRJEvent   event = null;
    
    public TRJEvent getEvent()
    {
        return event;
    }
    
    public TRJEventBoom(TRJEvent event)
    {
        this.event = event;
    }
    
    public void complete()
    {

    }

    public void execute()
    {

    }

    public String getEventType()
    {
        return EVENT_TYPE;
    }

    public boolean isNoConstPlayer(String pno)
    {
        return false;
    }

    public boolean isNoLoad(String ttype)
    {
        return false;
    }

    public boolean isNoMove(String ttype)
    {
        return false;
    }
    
    public boolean isNoConst(String ttype)
    {
        return false;
    }

    public boolean isNoTurnPlayer(String pno)
    {
        return false;
    }

    public boolean isNoUseRail(String pno)
    {
        return false;
    }

    public boolean isStopTerrain(String ttype)
    {
        return false;
    }

    /**
     * Adds 2 to the Mg business maximum and 4 to the Mn maximum below while this event is in
     * effect; the other executors here return 0 for both.
     */
    public int modifierMgBizMax()
    {
        return 2;
    }

    public int modifierMnBizMax()
    {
        return 4;
    }

    public boolean isNoFerry()
    {
        return false;
    }

    public boolean isOnSeason(String season)
    {
        return false;
    }

    public boolean isNoUpgrade(String pno)
    {
        return  false;
    }

    public boolean isMoreBiz() {
        return true;
    }

    public boolean isMoveHalfRate(String pno)
    {
        return  false;
    }
}
