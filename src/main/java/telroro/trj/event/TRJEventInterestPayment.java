/*
 * Charges each active player interest on their loan, then ends the event. execute walks the
 * players by list index and charges each active one. It then queues player data in net mode 1,
 * ends the event through the event manager and removes the counter's number from the business
 * manager's working-event map. It reads no conditions, and every query check answers false.
 */
package telroro.trj.event;

import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;
import telroro.trj.TRJGameData;
import telroro.trj.TRJPlayer;

public class TRJEventInterestPayment implements TRJEventExecutor
{
    public final static String EVENT_TYPE = "IP";
    
    private TRJEvent event = null;
    
    public TRJEvent getEvent()
    {
        return event;
    }
    
    public TRJEventInterestPayment(TRJEvent event)
    {
        this.event = event;
    }
    
    public void complete()
    {
        
    }
    
    public void execute()
    {
        TRJGameData gameData = getEvent().getMain().getGameData();
        for (int i = 0; i < gameData.getNinzu(); i++)
        {
            TRJPlayer player = (TRJPlayer) gameData.getPlayerList().get(i);
            if(player.isActive())
            {
                executeForPlayer(player);
            }
        }
        //サーバーへ送信
        if (getEvent().getMain().getGameData().getNetMode() == 1)
        {
            getEvent().getMain().getGameData().addChangeDataPlayer();
        }
        
        getEvent().getMain().getGameData().getEventManager().endEvent(getEvent());
        
        TRJBusinessManager bizManager = getEvent().getMain().getGameData().getBusinessManager();
        bizManager.getWorkingEventMap().remove(getEvent().getCounter().getNo());
    }
    
    /**
     * The charge is the loan divided by 11 with integer division, then doubled, so the remainder
     * is dropped before doubling. A loan of 100 gives 9 × 2 = 18, and any loan under 11 gives 0.
     * The charge comes out of money, and doLoan then runs on the new balance, which may be
     * negative.
     */
    private void executeForPlayer(TRJPlayer player)
    {
        int tax = (player.getLoan() / 11) * 2;
        player.setMoney(player.getMoney() - tax);
        //借金分ローンを飲ませる
        player.doLoan();
        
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
