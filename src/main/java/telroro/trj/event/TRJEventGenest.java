/*
 * Acts only through isNoLoad, which answers true for the six terrain codes in NO_LOAD_TERRAIN_SET.
 * execute and complete do nothing, every other check answers false, and neither business-maximum
 * modifier changes anything.
 */
package telroro.trj.event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;

public class TRJEventGenest implements TRJEventExecutor
{
  public static final String  EVENT_TYPE = "GS";

  private TRJEvent event = null;

  /**
   * Terrain codes on which loading is refused; the lookup is an exact, case-sensitive match, and a
   * null ttype gives false.
   */
  private final Set NO_LOAD_TERRAIN_SET = new HashSet(Arrays.asList(new String[] { "SC", "MC", "LC", "GC", "CM", "SM" }));

  public TRJEventGenest(final TRJEvent event)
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
    // A code in the set refuses loading for every player alike, since this check takes no player
    // number.
    if (NO_LOAD_TERRAIN_SET.contains(ttype)) {
      return true;
    } else {
      return false;
    }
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

  @Override
public boolean isStopTerrain(final String ttype)
  {
    return false;
  }

  @Override
public int modifierMgBizMax()
  {
    return 0;
  }

  @Override
public int modifierMnBizMax()
  {
    return 0;
  }

  @Override
public boolean isNoFerry()
  {
    return false;
  }

  @Override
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

  public boolean isMoveHalfRate(final String pno) {
    return  false;
  }

}
