/*
 * Board mode used during replays. A left click stops any running replay runner, polling every 500
 * ms until the replay action reports none, and then shows the replay dialog. A right click does
 * the same while a replay is running; otherwise it opens dialog mode's "menu1" with the mouse
 * enabled and loan payment disabled.
 */
package telroro.trj.mode;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFLocation;
import telroro.trj.TRJMain;
import telroro.trj.action.TRJReplayDialogAction;

public class TRJReplayMode extends TRJDisplayMode {
    public static final String MODE_NAME = "ReplayMode";

    public TRJReplayMode(TRJMain main) {
        super(main);
    }

    @Override
    public String getModeName() {
        return MODE_NAME;
    }
    
    @Override
    protected void click(CGFLocation loc) {
        CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getModeList().get("DialogMode");
        TRJReplayDialogAction action = (TRJReplayDialogAction)dialogMode.getAction("replay");
        // Sets stop on the runner again on every pass until the action drops it.
        while(action.getReplayRunner() != null){
            //中断待ち
            action.getReplayRunner().setStop(true);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        ((TRJMain)getMain()).getGameData().displayDialog(action.getDialogName());
    }
        
    @Override
    protected void rightClick(CGFLocation loc) {
        TRJDialogMode dialogMode = (TRJDialogMode)getMain().getGameData().getModeList().get("DialogMode");
        TRJReplayDialogAction action = (TRJReplayDialogAction)dialogMode.getAction("replay");
        if(action.getReplayRunner() != null){
            click(loc);
            return;
        }
        
        moveMouse(loc);
        dialogMode.setMouseEnable(true);
        dialogMode.setPayLoanEnable(false);
        dialogMode.dispMenu(dialogMode.getAction("menu1"));
    }
}
