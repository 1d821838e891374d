/*
 * Clears the board and makes every player lose a turn. execute moves each business on the board to
 * the used stack and queues one removal change. It then adds every player to the event manager's
 * loss list, starting from the current turn player, and adds 50 to each active player's money
 * before sending player data and repainting. While the event is in effect, construction and
 * upgrades are refused for any player, and the ten terrain codes in STOP_TERRAIN_SET count as both
 * no-construction and stop terrain.
 */
package telroro.trj.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import telroro.cgf.CGFPlayer;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;
import telroro.trj.TRJPlayer;
import telroro.trj.layer.TRJBusinessLayer;
import telroro.trj.layer.TRJPlayerInfoLayer;

public class TRJEventEarthquake implements TRJEventExecutor
{
    private TRJEvent event = null;

    public TRJEvent getEvent()
    {
        return event;
    }
    
    public TRJEventEarthquake(TRJEvent event)
    {
        this.event = event;
    }
    
    public final static String EVENT_TYPE = "EQ"; //地震（earthQuake）

    /**
     * Shared by isNoConst and isStopTerrain, so editing this set changes both checks together.
     */
    private final Set STOP_TERRAIN_SET = new HashSet(Arrays.asList(new String[]{"GC", "MC", "LC", "SC", "SM", "CM", "NC", "TK", "TC", "NM"}));
    
    public void complete()
    {
        
    }

    public void execute()
    {
         //盤上の事業はすべて取り除かれる
                TRJBusinessManager bizManager = getEvent().getMain().getGameData().getBusinessManager();

                //MAP上のブロックを取得する
        List list = new ArrayList(bizManager.getOnBoard().values());
        List removeList = new ArrayList();
        Iterator ite = list.iterator();
        while (ite.hasNext())
        {
            TRJBusiness biz = (TRJBusiness) ite.next();
            bizManager.removeOnMap(biz);
            bizManager.getUsedStack().put(biz.getNo(), biz);
            removeList.add(biz);
        }
        // Sends the removal only when at least one business was on the board, so an empty board
        // sends nothing.
        if (removeList.size() > 0)
        {
            //サーバーへ送信
            getEvent().getMain().getGameData().addChangeDataRemoveBiz(removeList);
        }

          //　今いるプレイヤーの順番から全員１回休み
          int startPno = getEvent().getMain().getGameData().getTurnManager().getPlayerNo();
          for (int i = 0; i < getEvent().getMain().getGameData().getNinzu(); i++)
          {
              // Wraps around the player count so the order starts at the current turn player; with
              // 4 players and startPno 2, the loop visits indexes 2, 3, 0, 1, each exactly once.
              int pno = (startPno + i) % getEvent().getMain().getGameData().getNinzu();
              CGFPlayer player = (CGFPlayer) getEvent().getMain().getGameData().getPlayerList().get(pno);
              getEvent().getMain().getGameData().getEventManager().getLossPlayerList().add(player.getNo());
          }

          //全員の所持金に+50万ずつ。
          for (int i = 0; i < getEvent().getMain().getGameData().getNinzu(); i++)
          {
              // Players are looked up here by number i + 1 as text, not by list index as in the
              // loop above; inactive players get no money.
              TRJPlayer player = (TRJPlayer) getEvent().getMain().getGameData().getPlayer(String.valueOf(i + 1));
              if(player.isActive())
              {
                  player.setMoney(player.getMoney() + 50);
              }
          }


          if (getEvent().getMain().getGameData().getNetMode() == 1) {
              getEvent().getMain().getGameData().addChangeDataPlayer();
          }

          //Playerを操作したので画面更新
          if (!getEvent().getMain().isServerMode()) {
              // The client repaints the business layer and the player info board in one call with
              // the combined rectangle list; a server instance skips all drawing.
              List listDisp = ((TRJBusinessLayer) getEvent().getMain().getGameData().getLayer("business")).repaintAll();

              listDisp.addAll(((TRJPlayerInfoLayer) getEvent().getMain().getGameData().getLayer("PlayerInfoLayer")).drawBoard());
              getEvent().getMain().getGameData().repaintRectangleList(listDisp);

          }

      }

    public String getEventType()
    {
        return EVENT_TYPE;
    }

    public boolean isNoConstPlayer(String pno)
    {
        // 建設 工事不可 の場合 trueを返す。
        return true;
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
            return STOP_TERRAIN_SET.contains(ttype);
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
        return STOP_TERRAIN_SET.contains(ttype);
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
        return true;
    }

    public boolean isMoreBiz() {
        return false;
    }

    public boolean isMoveHalfRate(String pno)
    {
        return  false;
    }

}
