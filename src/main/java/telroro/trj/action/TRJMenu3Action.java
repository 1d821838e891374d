/*
 * Offers display scale choices for the main frame: a standard entry at the initial scale, fixed
 * entries from 50 to 200 percent in steps of 10, and an exit. Each scale handler stores a
 * percentage and on click passes it to changeScale. changeScale converts that percentage into the
 * game data's scale relative to the base scale, then refits and repaints the main frame.
 */
package telroro.trj.action;

import java.util.HashMap;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;

/**
 * TRJ表示倍率設定メニュー
 */
public class TRJMenu3Action extends CGFDialogAction {
    public static final String MENU_NAME = "menu3";

    public TRJMenu3Action(TRJMain main) {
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
     * Registers 18 handlers. Scale names are zero-padded to three digits by ScaleHandler, so 50
     * becomes "menu3.s050" and 200 becomes "menu3.s200"; these names must match the menu's part
     * names.
     */
    public Map createHandlerMap() {
        Map map = new HashMap();
        CGFUIHandler handler;

        handler = new StandardHandler();
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(50);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(60);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(70);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(80);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(90);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(100);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(110);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(120);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(130);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(140);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(150);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(160);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(170);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(180);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(190);
        map.put(handler.getName(), handler);

        handler = new ScaleHandler(200);
        map.put(handler.getName(), handler);

        handler = new ExitHandler();
        map.put(handler.getName(), handler);

        return map;
    }

    /**
     * Same steps as the main menu's exitMenu: close the menu on the "DialogMode" entry, then
     * return to the default mode.
     */
    public void exitMenu() {
        CGFDialogMode m = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode");
        m.closeMenu();
        getMain().getGameData().changeDefaultMode();
    }

    public class ExitHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu3.exit";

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

    public class StandardHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "menu3.standard";

        public String handlerName;

        private int scaleP;

        public StandardHandler() {
            // Stores the initial scale as a displayed percentage, truncated to int. Example:
            // initial 1.0 and base 1.5 give 150, and changeScale(150) gives 1.5 / 1.5 = 1.0. With
            // a base of 1.333 the value truncates to 133, so the restored scale comes out slightly
            // below 1.0.
            scaleP = (int) (TRJGameData.calInitialScale() * 100.0f * TRJGameData.getBaseScale());
        }

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            changeScale(scaleP);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public class ScaleHandler implements CGFUIHandler {
        /**
         * Unlike the other handlers, this constant is a format pattern; the actual name is built
         * in the constructor and returned by getName.
         */
        public static final String HANDLER_NAME = "menu3.s%03d";

        public String handlerName;

        private int scaleP;

        public ScaleHandler(int p) {
            scaleP = p;
            handlerName = String.format(HANDLER_NAME, p);
        }

        public String getName() {
            return handlerName;
        }

        public void onClick() {
            changeScale(scaleP);
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    /**
     * p is the wanted displayed size in percent, and the stored scale is that size divided by the
     * base scale. Example: p = 120 and base 1.5 give 1.2 / 1.5 = 0.8. The frame is refit to the
     * new scale before it is repainted.
     */
    private void changeScale(int p) {
        float pctScale = (p / 100.0f);
        float newScale = pctScale / TRJGameData.getBaseScale();
        getMain().getGameData().setScale(newScale);
        getMain().getMainFrame().autoFitSize();
        getMain().getMainFrame().repaint();

    }

}
