/*
 * Blocks movement and construction on terrain codes RV, LK and SW while the event is in effect.
 * execute and complete do nothing, every other check answers false, and business maximums are left
 * unchanged.
 */
package telroro.trj.event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;

public class TRJEventFlood implements TRJEventExecutor
{
    /**
     * The factory tests the literal "FL" rather than this constant, so a change here must be
     * matched there.
     */
    public final static String EVENT_TYPE = "FL";
    /**
     * One set serves both isNoMove and isNoConst, so a terrain code added here is closed to
     * movement and construction at once.
     */
    private final Set NO_MOVE_CONST_TERRAIN_SET = new HashSet(Arrays.asList(new String[] { "RV", "LK", "SW" }));

    
    private TRJEvent event = null;
    
    public TRJEventFlood(TRJEvent event)
    {
        this.event = event;
    }
    
    public TRJEvent getEvent()
    {
        return event;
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
    
    public boolean isNoMove(String ttype)
    {
        return NO_MOVE_CONST_TERRAIN_SET.contains(ttype);
    }
    
    public boolean isNoConst(String ttype)
    {
        return NO_MOVE_CONST_TERRAIN_SET.contains(ttype);
    }
    
    public boolean isNoTurnPlayer(String pno)
    {
        return false;
    }
    
    public boolean isNoLoad(String ttype)
    {
        return false;
    }
    
    public boolean isNoUseRail(String pno)
    {
        return false;
    }
    
    public boolean isNoConstPlayer(String pno)
    {
        return false;
    }
    public boolean isStopTerrain(String ttype)
    {
        return false;
    }
    
    public int modifierMgBizMax()
    {
        return 0;
    }
    
    public int modifierMnBizMax()
    {
        return 0;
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
        return false;
    }

    public boolean isMoveHalfRate(String pno)
    {
        return  false;
    }


}
