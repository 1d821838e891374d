/*
 * Charges each active player an income tax, chosen by the player's current money from the event
 * counter's condition list, then ends the event. execute walks the players by list index and taxes
 * each active one. It then queues player data in net mode 1, ends the event and removes the
 * counter's number from the working-event map. Each nested Cond holds an inclusive money range and
 * the tax for it, read from an XML node, and every query check answers false.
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

public class TRJEventIncomeTax implements TRJEventExecutor
{
  public static final String  EVENT_TYPE = "IT";  //所得税（income(S)Tax) 

  private TRJEvent event = null;

  public TRJEventIncomeTax(final TRJEvent event)
  {
    this.event = event;
  }

  @Override
public void complete()
  {
  }

  @Override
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
   * Takes the first condition whose range from moneyFrom to moneyTo holds the player's money
   * before tax. Later matching entries are ignored, and a player outside every range pays nothing.
   * Example: with money 120 and a condition 100 to 199 with tax 30, money becomes 90, and doLoan
   * then runs on the new balance.
   */
  private void executeForPlayer(TRJPlayer player)
  {

      //counterのEventCondを取得する。
      Iterator ite = getEvent().getCounter().getCondList().iterator();
      while (ite.hasNext())
      {
          TRJEventIncomeTax.Cond cond = (TRJEventIncomeTax.Cond) ite.next();
          // Both bounds are inclusive, so touching ranges such as 0 to 99 and 99 to 199 both match
          // 99, and list order decides.
          if ((cond.getMoneyFrom() <= player.getMoney()) && (player.getMoney() <= cond.getMoneyTo()))
          {
              //所持金で計算する。
              player.setMoney(player.getMoney() - cond.getTax());
              //借金分ローンを飲ませる
              player.doLoan();
              break;
          }
      }

  }

  @Override
public TRJEvent getEvent()
  {
    return event;
  }

  @Override
public String getEventType()
  {
    return EVENT_TYPE;
  }

  @Override
public boolean isNoConstPlayer(final String pno)
  {
    return false;
  }

  @Override
public boolean isNoLoad(final String ttype) {
    return false;
  }

  @Override
public boolean isNoMove(final String ttype)
  {
    return false;
  }

  @Override
public boolean isNoConst(final String ttype)
  {
    return false;
  }

  @Override
public boolean isNoTurnPlayer(final String pno)
  {
    return false;
  }

  @Override
public boolean isNoUseRail(final String pno)
  {
    return false;
  }

  public boolean isStopTerrain(final String ttype)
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
   * One tax bracket of the counter's condition list.
   */
  public static class Cond implements TRJEventCond
  {
    private int moneyFrom = 0;
    private int moneyTo = 0;
    private int tax = 0;

    /**
     * Reads the integer attributes "moneyfrom", "moneyto" and "tax"; all three fields stay 0 until
     * this runs.
     */
    public void readNode(final Node node)
    {

      this.setMoneyFrom(CGFXMLUtil.getAttributeIntegerByName(node, "moneyfrom"));
      this.setMoneyTo(CGFXMLUtil.getAttributeIntegerByName(node, "moneyto"));
      this.setTax(CGFXMLUtil.getAttributeIntegerByName(node, "tax"));
    }

    public int getMoneyFrom()
    {
      return moneyFrom;
    }

    public void setMoneyFrom(final int moneyFrom)
    {
      this.moneyFrom = moneyFrom;
    }

    public int getMoneyTo()
    {
      return moneyTo;
    }

    public void setMoneyTo(final int moneyTo)
    {
      this.moneyTo = moneyTo;
    }

    public int getTax()
    {
      return tax;
    }

    public void setTax(final int tax)
    {
      this.tax = tax;
    }
  }

  public boolean isOnSeason(final String season)
  {
    return false;
  }

  @Override
public boolean isNoUpgrade(final String pno) {
    return  false;
  }

  @Override
public boolean isMoreBiz() {
    return false;
  }

  @Override
public boolean isMoveHalfRate(final String pno) {
    return  false;
  }

}
