/*
 * Turns a two-letter event code into the executor object that carries out that event. For codes
 * whose events hold per-counter conditions, it also builds an empty condition object to be filled
 * from XML. Both methods compare the code through a chain of equals tests and return null for any
 * code they don't know.
 */
package telroro.trj.event;

import telroro.trj.TRJEvent;
import telroro.trj.TRJEventExecutor;

public class TRJEventFactory
{
    /**
     * Matches in order and returns at the first equal code; a null eventType throws
     * NullPointerException because equals is called on it. FL, SB, ST, WV, SN, TY, MT and MS are
     * written as literals here, and "FL" equals TRJEventFlood.EVENT_TYPE.
     */
    public static TRJEventExecutor createEventExecutor(TRJEvent event, String eventType)
    {
        if (eventType.equals(TRJEventBoom.EVENT_TYPE))
        {
            return new TRJEventBoom(event);
        }
        else if (eventType.equals(TRJEventDerailment.EVENT_TYPE))
        {
            return new TRJEventDerailment(event);
        }
        else if (eventType.equals(TRJEventEarthquake.EVENT_TYPE))
        {
            return new TRJEventEarthquake(event);
        }
        else if (eventType.equals(TRJEventFixedPropertyTax.EVENT_TYPE))
        {
            return new TRJEventFixedPropertyTax(event);
        }
        else if (eventType.equals("FL"))
        {
            return new TRJEventFlood(event);
        }
        else if (eventType.equals(TRJEventIncomeTax.EVENT_TYPE))
        {
            return new TRJEventIncomeTax(event);
        }
        else if (eventType.equals(TRJEventRecession.EVENT_TYPE))
        {
            return new TRJEventRecession(event);
        }
        else if (eventType.equals("SB"))
        {
            return new TRJEventSeasonBiz(event);
        }
        else if (eventType.equals("ST"))
        {
            return new TRJEventStrike(event);
        }
        else if (eventType.equals("WV"))
        {
            return new TRJEventWave(event);
        }
        else if (eventType.equals("SN"))
        {
            return new TRJEventSnow(event);
        }
        else if (eventType.equals("TY"))
        {
            return new TRJEventTyphoon(event);
        }
        else if (eventType.equals(TRJEventInterestPayment.EVENT_TYPE))
        {
            return new TRJEventInterestPayment(event);
        }
        else if (eventType.equals(TRJEventGenest.EVENT_TYPE))
        {
            return new TRJEventGenest(event);
        }
        else if (eventType.equals("MT"))
        {
            return new TRJEventMaintenance(event);
        }
        else if (eventType.equals("MS"))
        {
            return new TRJEventMist(event);
        }

        return null;
    }

    /**
     * Only FT, IT and MT get a condition object; every other code, including codes that do have an
     * executor above, returns null.
     */
    public static TRJEventCond createEventcond(String eventType)
    {
        if (eventType.equals(TRJEventFixedPropertyTax.EVENT_TYPE))
        {
            return new TRJEventFixedPropertyTax.Cond();
        }
        else if (eventType.equals(TRJEventIncomeTax.EVENT_TYPE))
        {
            return new TRJEventIncomeTax.Cond();
        }
        else if (eventType.equals("MT"))
        {
            return new TRJEventMaintenance.Cond();
        }

        return null;

    }

}
