/*
 * Charges each active player a tax picked from the event counter's condition list by that player's
 * connection count, then finishes the event. execute walks the players by list index and taxes
 * each active one. It then queues player data in net mode 1, ends the event through the event
 * manager and removes the counter's number from the business manager's working-event map. The
 * nested Cond holds one connect/tax pair read from an XML node, and every query check answers
 * false.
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

public class TRJEventFixedPropertyTax implements TRJEventExecutor
{
    public final static String EVENT_TYPE = "FT";
    
    private TRJEvent event = null;
    
    public TRJEventFixedPropertyTax(TRJEvent event)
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
        // Clears this counter's entry, keyed by counter number, from the business manager's
        // working-event map once all players have paid.
        bizManager.getWorkingEventMap().remove(getEvent().getCounter().getNo());
    }
    
    /**
     * Uses only the first condition whose connect equals the player's connection count, and a
     * player with no matching entry pays nothing. Example: with connection 3 and conditions (2,
     * 10) and (3, 20), money 15 becomes -5, and doLoan then runs on the new balance.
     */
    private void executeForPlayer(TRJPlayer player)
    {
        
        //自分の資産の連結本数を取得
        int connect = player.getConnection();
        //counterのEventCondを取得する。
        Iterator ite = getEvent().getCounter().getCondList().iterator();
        while (ite.hasNext())
        {
            TRJEventFixedPropertyTax.Cond cond = (TRJEventFixedPropertyTax.Cond) ite.next();
            if (cond.getConnect() == connect)
            {
                //税額を所持金から引く
                player.setMoney(player.getMoney() - cond.getTax());
                //借金分ローンを飲ませる
                player.doLoan();
                // break stops at the first match, so a later entry with the same connect value is
                // never used.
                break;
            }
        }
        
    }
    
    public TRJEvent getEvent()
    {
        return event;
    }
    
    public String getEventType()
    {
        return EVENT_TYPE;
    }
    
    public boolean isNoConst(String ttype)
    {
        return false;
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
    
    /**
     * Condition entry for one connection count, giving the tax paid by a player whose connection
     * count equals connect.
     */
    public static class Cond implements TRJEventCond
    {
        private int connect = 0; // 連結本数
        private int tax = 0;
        
        /**
         * Reads the integer attributes "connect" and "tax" from the node; both fields stay 0 until
         * this runs.
         */
        public void readNode(Node node)
        {
            
            this.setConnect(CGFXMLUtil.getAttributeIntegerByName(node, "connect"));
            this.setTax(CGFXMLUtil.getAttributeIntegerByName(node, "tax"));
        }
        
        public int getConnect()
        {
            return connect;
        }
        
        public void setConnect(int connect)
        {
            this.connect = connect;
        }
        
        public int getTax()
        {
            return tax;
        }
        
        public void setTax(int tax)
        {
            this.tax = tax;
        }
        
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
