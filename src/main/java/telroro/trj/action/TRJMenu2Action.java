/*
 * Builds the handler map for the menu2 dialog, keying each handler by its own "menu2."-prefixed
 * name so a click on a dialog part can be routed to it. Most handlers follow one path: take the
 * current mode as a CGFDialogMode, fetch a named dialog action from it, load that action with data
 * from the game data, and pass it to dispDialog. The two event-list handlers first build their
 * list by testing every entry of the full event map against the off-board MG stack. The exit, area
 * and rank handlers instead close the menu, switch mode or queue a network request, and setup and
 * commit do nothing.
 */
package telroro.trj.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventCounter;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.mode.TRJRouteMode;
import telroro.trj.net.msg.TRJReqRank;

/**
 * TRJメインメニュー用アクションクラス
 */
public class TRJMenu2Action extends CGFDialogAction {
    /**
     * Returned by getDialogName; every handler name below starts with this same "menu2." prefix.
     */
    public static final String MENU_NAME = "menu2";

    public TRJMenu2Action(TRJMain main) {
        setMain(main);
    }

    public void setup() {

    }

    public void commit() {

    }

    public String getDialogName() {
        return MENU_NAME;
    }

    /**
     * Creates one fresh instance of each of the 17 handlers and keys it by getName(). All 17
     * HANDLER_NAME values differ, so no put overwrites an earlier one. A handler class that is not
     * put here cannot be reached through this map.
     */
    public Map createHandlerMap() {
        Map map = new HashMap();
        CGFUIHandler handler;

        handler = new BizListHandler();
        map.put(handler.getName(), handler);

        handler = new CompBizListHandler();
        map.put(handler.getName(), handler);

        handler = new RestBizListHandler();
        map.put(handler.getName(), handler);

        handler = new ExitHandler();
        map.put(handler.getName(), handler);

        handler = new VcHandler();
        map.put(handler.getName(), handler);

        handler = new PlayerListHandler();
        map.put(handler.getName(), handler);

        handler = new EvtListHandler();
        map.put(handler.getName(), handler);

        handler = new CompEvtListHandler();
        map.put(handler.getName(), handler);

        handler = new RestEvtListHandler();
        map.put(handler.getName(), handler);

        handler = new CityListHandler();
        map.put(handler.getName(), handler);

        handler = new PersonHandler();
        map.put(handler.getName(), handler);

        handler = new UpgradeHandler();
        map.put(handler.getName(), handler);

        handler = new AboutHandler();
        map.put(handler.getName(), handler);

        handler = new AreaILHandler();
        map.put(handler.getName(), handler);

        handler = new StageHandler();
        map.put(handler.getName(), handler);

        handler = new RankHandler();
        map.put(handler.getName(), handler);

        handler = new DebugHandler();
        map.put(handler.getName(), handler);

        return map;
    }

    /**
     * Looks up the dialog mode by its "DialogMode" key in the mode list rather than taking the
     * current mode. It closes the menu first and then restores the default mode. It is public and
     * shared by ExitHandler.
     */
    public void exitMenu() {
        CGFDialogMode m = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode");
        m.closeMenu();
        getMain().getGameData().changeDefaultMode();      
    }
    
    /**
     * Only onClick acts, by delegating to exitMenu; right click and move are ignored, as in every
     * handler of this menu.
     */
    public class ExitHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.exit";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            exitMenu();
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class BizListHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.bizlist";

        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * The on-board businesses are kept as map values, so they are copied into a new ArrayList.
         * The dialog therefore gets a List in the map's iteration order, not the live values view.
         */
        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJBizListDialogAction act = (TRJBizListDialogAction) mode.getAction("bizlist");
            act.setBizList(new ArrayList(((TRJMain) getMain()).getGameData().getBusinessManager().getOnBoard().values()));
            mode.dispDialog(act);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class CompBizListHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.compbiz";

        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * Reuses the same "bizlist" action as BizListHandler and only swaps its list, so the
         * dialog shows whichever list was set last. Here the list from getCompBizList is passed as
         * returned, without a copy.
         */
        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJBizListDialogAction act = (TRJBizListDialogAction) mode.getAction("bizlist");
            List list = ((TRJMain) getMain()).getGameData().getBusinessManager().getCompBizList();
            act.setBizList(list);
            mode.dispDialog(act);

        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class RestBizListHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.restbiz";

        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * Same action and flow as CompBizListHandler; only the source list, getRestBizList,
         * differs.
         */
        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJBizListDialogAction act = (TRJBizListDialogAction) mode.getAction("bizlist");
            List list = ((TRJMain) getMain()).getGameData().getBusinessManager().getRestBizList();
            act.setBizList(list);
            mode.dispDialog(act);

        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class VcHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.vc";

        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * No data is loaded into the "vc" action, so it is used as a plain CGFDialogAction without
         * a cast.
         */
        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            CGFDialogAction act = mode.getAction("vc");
            mode.dispDialog(act);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class DebugHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.debug";

        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * Same flow as VcHandler, using the "debug" action.
         */
        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            CGFDialogAction act = mode.getAction("debug");
            mode.dispDialog(act);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class PlayerListHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.player";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJPlayerListDialogAction act = (TRJPlayerListDialogAction) mode.getAction("playerlist");
            // The flag is set to false on every click from this menu, so opening the list here
            // never depends on a value left by an earlier opening.
            act.setFinal(false);
            mode.dispDialog(act);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class PersonHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.person";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            // The cast checks the action's type, but nothing is set on it before display.
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJPersonDialogAction act = (TRJPersonDialogAction) mode.getAction("person");
            mode.dispDialog(act);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class EvtListHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.event";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJEvtListDialogAction act = (TRJEvtListDialogAction) mode.getAction("evtlist");
            // Passes the event manager's current list as it is; no copy or sort is made, unlike
            // the two handlers below.
            act.setEventList(((TRJMain) getMain()).getGameData().getEventManager().getEventList());
            mode.dispDialog(act);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class CompEvtListHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.compevent";

        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * A counter is kept only if its getNo() is not a key of the off-board MG stack and the
         * event manager returns null for its getEno(); the first test uses getNo and the second
         * getEno. Example: counters 1, 2 and 3, the stack holds key 2, and the manager has an
         * event for counter 3's eno, so only counter 1 is listed.
         */
        public void onClick() {
            List eventList = new ArrayList();
            Map mStack = ((TRJMain) getMain()).getGameData().getBusinessManager().getOffBoardMGStack();
            Map allEvtList = ((TRJMain) getMain()).getGameData().getBusinessManager().getAllEventMap();
            // 全イベント一覧からＭＧスタックに無く、イベントリストにも無い
            // ＝達成したイベント一覧を作成する
            Iterator ite = allEvtList.values().iterator();
            while (ite.hasNext()) {
                TRJEventCounter evc = (TRJEventCounter) ite.next();
                if (mStack.containsKey(evc.getNo())) {
                    continue;
                }
                if (((TRJMain) getMain()).getGameData().getEventManager().getEvent(evc.getEno()) != null) {
                    continue;
                }
                // Wraps the counter in a new TRJEvent so it can be sorted and shown like a live
                // event; both trailing arguments are 0 for every entry.
                TRJEvent evt = new TRJEvent((TRJMain) getMain(), evc, 0, 0);
                eventList.add(evt);
            }
            
            // Sorting uses TRJEvent's natural ordering, so the result does not depend on the map's
            // value order; if TRJEvent stopped being Comparable this call would throw
            // ClassCastException.
            Collections.sort(eventList);

            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJEvtListDialogAction act = (TRJEvtListDialogAction) mode.getAction("evtlist");
            act.setEventList(eventList);
            mode.dispDialog(act);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class RestEvtListHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.restevent";

        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * The inverse of CompEvtListHandler's stack test: keeps only counters whose getNo() is a
         * key of the off-board MG stack, and does not consult the event manager. With counters 1,
         * 2 and 3 and stack key 2, only counter 2 is listed.
         */
        public void onClick() {
            List eventList = new ArrayList();
            Map mStack = ((TRJMain) getMain()).getGameData().getBusinessManager().getOffBoardMGStack();
            Map allEvtList = ((TRJMain) getMain()).getGameData().getBusinessManager().getAllEventMap();

            // 全イベント一覧からＭＧスタックにあるものを抽出
            Iterator ite = allEvtList.values().iterator();
            while (ite.hasNext()) {
                TRJEventCounter evc = (TRJEventCounter) ite.next();
                if (!mStack.containsKey(evc.getNo())) {
                    continue;
                }
                TRJEvent evt = new TRJEvent((TRJMain) getMain(), evc, 0, 0);
                eventList.add(evt);
            }
            
            // Sorted by TRJEvent's natural ordering, the same as the completed-event list.
            Collections.sort(eventList);            
            
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJEvtListDialogAction act = (TRJEvtListDialogAction) mode.getAction("evtlist");
            act.setEventList(eventList);
            mode.dispDialog(act);

        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class CityListHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.citylist";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJCityListDialogAction act = (TRJCityListDialogAction) mode.getAction("citylist");
            // The shift is reset to 0 on each opening from this menu, so the city list always
            // starts from its first position.
            act.setShift(0);
            mode.dispDialog(act);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class UpgradeHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.upgrade";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJUpgradeDialogAction act = (TRJUpgradeDialogAction) mode.getAction("upgrade");
            mode.dispDialog(act);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class AboutHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.about";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            TRJAboutDialogAction act = (TRJAboutDialogAction) mode.getAction("about");
            mode.dispDialog(act);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class AreaILHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.areail";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            // エリアIL
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getCurrentMode();
            // Closes the menu on the current dialog mode before leaving it. The route mode is then
            // looked up by its "routeMode" key.
            mode.closeMenu();
            TRJRouteMode m = (TRJRouteMode) getMain().getGameData().getModeList().get("routeMode");
            m.setReturnDialogAction(null); // エリアILには戻るダイアログがないので、nullセット
            // The switch to routeMode comes before drawImportantLevel and the board repaint, so
            // the repaint shows the route mode with its levels already drawn.
            getMain().getGameData().changeCurrentMode("routeMode");
            m.drawImportantLevel();
            getMain().getGameData().repaintBoard();
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class StageHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.stage";

        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * Unlike the other handlers, this one opens its dialog by name through the game data's
         * displayDialog rather than through the current mode.
         */
        public void onClick() {
            ((TRJMain) getMain()).getGameData().displayDialog("stage");
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class RankHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu2.rank";

        public String getName() {
            return HANDLER_NAME;
        }

        /**
         * Both branches use the same three values: the map number, the current turn player's
         * difficulty and the VC manager's MC level. When getNetMode() returns 2, a TRJReqRank is
         * pushed onto the net client's message stack and this method shows no dialog. Otherwise
         * the "recordrank" action is loaded with those values plus the game data's current rank
         * and displayed.
         */
        public void onClick() {
            // The difficulty comes from the player whose turn it is, so the ranking requested or
            // shown follows that player's setting.
            TRJPlayer p = (TRJPlayer) getMain().getGameData().getTurnManager().getTurnPlayer();
            int dfc = p.getDifficulty();
            TRJMain trjMain = (TRJMain) getMain();
            if (trjMain.getGameData().getNetMode() == 2) {
                TRJReqRank req = new TRJReqRank(trjMain, trjMain.getGameData().getMapInfo().getNo(), dfc, trjMain
                        .getGameData().getVcManager().getMcLevel());
                // The request's handler is built by the request itself, passing null, and is
                // attached before the request is queued.
                req.setHandler(req.createHandler(null));
                trjMain.getNetClient().getMsgStack().add(req);
            } else {
                // The dialog mode is fetched by its "DialogMode" key, as exitMenu does, rather
                // than through getCurrentMode.
                CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode");
                TRJRecordRankDialogAction action = (TRJRecordRankDialogAction) mode.getAction("recordrank");
                action.setReturnDialogAction(null); // ダイアログから戻ることができないメニューからの参照なので、nullセット
                action.setDfc(dfc);
                action.setMcLevel(trjMain.getGameData().getVcManager().getMcLevel());
                action.setMapNo(trjMain.getGameData().getMapInfo().getNo());
                action.setCurrentRank(((TRJGameData) getMain().getGameData()).getRank());
                mode.dispDialog(action);
            }
        }
        
        public void onRightClick() {
        }

        public void onMove() {
        }
    }

}
