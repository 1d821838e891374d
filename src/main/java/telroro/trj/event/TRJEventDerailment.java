/*
 * Puts out for one turn the player who was taking the turn when the event happened, and refuses
 * that player construction, turns and upgrades. execute adds the player's number to the event
 * manager's loss list. isNoConstPlayer, isNoTurnPlayer and isNoUpgrade each look the player up
 * again from the player list by the event's happen-turn index and compare its number with the one
 * asked about. Every other check answers false, and neither modifier changes a maximum.
 */
package telroro.trj.event;

import telroro.cgf.CGFPlayer;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;

public class TRJEventDerailment implements TRJEventExecutor
{
    public static final String EVENT_TYPE = "DR"; //脱線事故(Derailment)
    
    private TRJEvent event = null;
    
    public TRJEventDerailment(TRJEvent event)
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
        // １回休み
        //　カウンターが出たプレイヤーを取得　→　1回休み
        CGFPlayer player = (CGFPlayer)getEvent().getMain().getGameData().getPlayerList().get(getEvent().getHappenTurnPlayer());
        // getHappenTurnPlayer is used as an index into the player list, not as a player number;
        // the loss list receives that player's number as text.
        getEvent().getMain().getGameData().getEventManager().getLossPlayerList().add(String.valueOf(player.getNo()));
    }
    
    public String getEventType()
    {
        return EVENT_TYPE;
    }
    
    public boolean isNoConstPlayer(String pno)
    {
        CGFPlayer player = (CGFPlayer)getEvent().getMain().getGameData().getPlayerList().get(getEvent().getHappenTurnPlayer());
        // Returns true only for the player found at the happen-turn index, and every other player
        // gets false; isNoTurnPlayer and isNoUpgrade repeat this same lookup and comparison.
        if(player.getNo().equals(pno))
        {
            return true;
        }
        else
        {
            return false;
        }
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
        CGFPlayer player = (CGFPlayer)getEvent().getMain().getGameData().getPlayerList().get(getEvent().getHappenTurnPlayer());
        if(player.getNo().equals(pno))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public boolean isNoUseRail(String pno)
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
        CGFPlayer player = (CGFPlayer)getEvent().getMain().getGameData().getPlayerList().get(getEvent().getHappenTurnPlayer());
        if(player.getNo().equals(pno))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isMoreBiz() {
        return false;
    }

    public boolean isMoveHalfRate(String pno)
    {
        return  false;
    }

}
