/*
 * Board mode for viewing routes. drawRoute, drawBizRoute and drawImportantLevel each clear the
 * cost layer, draw into it, and then halve the transparency of every layer except the cursor,
 * cost, dialog, player info, event list and info board layers, so the drawing stands out.
 * clearRoute restores every layer's default transparency, and finish calls it before repainting
 * the board. Either mouse button leaves for DialogMode and shows the stored return action, or
 * switches to the default mode when none is set.
 */
package telroro.trj.mode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFLocation;
import telroro.cgf.layer.CGFDialogLayer;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.cgf.layer.CGFLayer;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJMain;
import telroro.trj.layer.TRJBusinessLayer;
import telroro.trj.layer.TRJCityNameLayer;
import telroro.trj.layer.TRJConstructionLayer;
import telroro.trj.layer.TRJCostLayer;
import telroro.trj.layer.TRJCursolLayer;
import telroro.trj.layer.TRJEventListLayer;
import telroro.trj.layer.TRJPlayerInfoLayer;
import telroro.trj.layer.TRJRailLayer;
import telroro.trj.layer.TRJTerrainLayer;
import telroro.trj.layer.TRJTrainLayer;

/**
 * ルートを表示するモード。
 *
 */
public class TRJRouteMode extends TRJDisplayMode {
    public static final String MODE_NAME = "routeMode";
    /**
     * Layer classes that getEnableLayerSet reports as enabled in this mode; the instance set
     * starts from this array and can be replaced through setEnableLayerSet.
     */
    private static final Class[] ENABLE_LAYERS = 
    {TRJTerrainLayer.class, TRJCityNameLayer.class, TRJRailLayer.class, 
       TRJConstructionLayer.class, TRJCostLayer.class, TRJBusinessLayer.class,
       TRJCursolLayer.class, TRJTrainLayer.class, CGFDialogLayer.class, CGFInfoBoardLayer.class, 
       TRJPlayerInfoLayer.class, TRJEventListLayer.class};

    private Set enableLayerSet = new HashSet(Arrays.asList(TRJRouteMode.ENABLE_LAYERS));
    /**
     * The three route flags below are only stored and returned in this class; they start true.
     */
    private boolean isMyBizRouteOn = true;
    private boolean isOtherBizRouteOn = true;
    private boolean isOnBoadRouteOn = true;
    /**
     * Dialog action shown again when the user clicks out of this mode; when it is null, the
     * default mode is chosen instead.
     */
    private CGFDialogAction returnDialogAction = null;
    

    public TRJRouteMode(TRJMain main) {
        super(main);
    }

    @Override
    public String getModeName() {
        return MODE_NAME;
    }    
    
    @Override
    protected void rightClick(CGFLocation loc) {
        moveMouse(loc);
        // The cast below relies on the mode registered as "DialogMode" being a CGFDialogMode,
        // since the current mode is changed first and then read back.
        getMain().getGameData().changeCurrentMode("DialogMode");
        CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getCurrentMode();
        if(getReturnDialogAction() != null){
            dialogMode.dispDialog(getReturnDialogAction());
        }else{
            getMain().getGameData().changeDefaultMode();
        }
    }

    @Override
    protected void click(CGFLocation loc) {
        moveMouse(loc);
        // Same exit path as rightClick: the cursor is moved, then the user returns to the stored
        // dialog or the default mode.
        getMain().getGameData().changeCurrentMode("DialogMode");
        CGFDialogMode dialogMode = (CGFDialogMode)getMain().getGameData().getCurrentMode();
        if(getReturnDialogAction() != null){
            dialogMode.dispDialog(getReturnDialogAction());
        }else{
            getMain().getGameData().changeDefaultMode();
        }
    }
        
    @Override
    public Set getEnableLayerSet() {
        return enableLayerSet;
    }
    
    /**
     * enableLayerSet を設定。
     */
    @Override
    public void setEnableLayerSet(Set enableLayerSet) {
        this.enableLayerSet = enableLayerSet;
    }

    public void setMyBizRouteOn(boolean isMyBizRouteOn) {
        this.isMyBizRouteOn = isMyBizRouteOn;
    }

    public boolean isMyBizRouteOn() {
        return isMyBizRouteOn;
    }

    public void setOtherBizRouteOn(boolean isOtherBizRouteOn) {
        this.isOtherBizRouteOn = isOtherBizRouteOn;
    }

    public boolean isOtherBizRouteOn() {
        return isOtherBizRouteOn;
    }

    public void setOnBoadRouteOn(boolean isOnBoadRouteOn) {
        this.isOnBoadRouteOn = isOnBoadRouteOn;
    }

    public boolean isOnBoadRouteOn() {
        return isOnBoadRouteOn;
    }
    
    /**
     * 全ルートを描写
     *
     */
    public void drawRoute(){
        // The cost layer is wiped before drawing, so only this full set of routes is shown.
        TRJCostLayer costLayer = (TRJCostLayer)getMain().getGameData().getLayer("costLayer");
        costLayer.clearAll();
        costLayer.drawRouteAll();
        Iterator ite = getMain().getGameData().getLayerList().values().iterator();
        while(ite.hasNext()){
            CGFLayer layer = (CGFLayer)ite.next();
            if((layer instanceof TRJCursolLayer)||
                layer instanceof TRJCostLayer ||
                layer instanceof CGFDialogLayer ||
                layer instanceof TRJPlayerInfoLayer ||
                layer instanceof TRJEventListLayer ||
                layer instanceof CGFInfoBoardLayer    
                    )
                continue;
            // The value is computed from the default rather than the current transparency, so
            // repeated calls do not compound: a default of 1.0 always becomes 0.5.
            layer.setTransparency(layer.getDefaultTransparency() * 0.5f);
            layer.update();
        }
    }

    /**
     * 業務のルートを描写
     *
     */
    public void drawBizRoute(TRJBusiness biz){
        // Same dimming as drawRoute, but only the given business's route is drawn.
        TRJCostLayer costLayer = (TRJCostLayer)getMain().getGameData().getLayer("costLayer");
        costLayer.clearAll();
        costLayer.drawBizRoute(biz);
        Iterator ite = getMain().getGameData().getLayerList().values().iterator();
        while(ite.hasNext()){
            CGFLayer layer = (CGFLayer)ite.next();
            if((layer instanceof TRJCursolLayer)||
                layer instanceof TRJCostLayer ||
                layer instanceof CGFDialogLayer ||
                layer instanceof TRJPlayerInfoLayer ||
                layer instanceof TRJEventListLayer ||
                layer instanceof CGFInfoBoardLayer    
                    )
                continue;
            // Halves the default, so switching between the draw methods leaves the same dimming.
            layer.setTransparency(layer.getDefaultTransparency() * 0.5f);
            layer.update();
        }
    }

    /**
     * 重要度を描写
     *
     */
    public void drawImportantLevel(){
        TRJCostLayer costLayer = (TRJCostLayer)getMain().getGameData().getLayer("costLayer");
        costLayer.clearAll();
        costLayer.drawImportantLevel();
        Iterator ite = getMain().getGameData().getLayerList().values().iterator();
        while(ite.hasNext()){
            CGFLayer layer = (CGFLayer)ite.next();
            if((layer instanceof TRJCursolLayer)||
                layer instanceof TRJCostLayer ||
                layer instanceof CGFDialogLayer ||
                layer instanceof TRJPlayerInfoLayer ||
                layer instanceof TRJEventListLayer ||
                layer instanceof CGFInfoBoardLayer    
                    )
                continue;
            layer.setTransparency(layer.getDefaultTransparency() * 0.5f);
            layer.update();
        }
    }

    /**
     * ルートを消す
     *
     */
    public void clearRoute(){
        // Restores every layer, including those the draw methods skipped, to its default
        // transparency.
        TRJCostLayer constLayer = (TRJCostLayer)getMain().getGameData().getLayer("costLayer");
        constLayer.clearAll();
        Iterator ite = getMain().getGameData().getLayerList().values().iterator();
        while(ite.hasNext()){
            CGFLayer layer = (CGFLayer)ite.next();
            layer.setTransparency(layer.getDefaultTransparency());
            layer.update();
        }        
        
    }

    /**
     * @param returnDialogAction の returnDialogAction を設定。
     */
    public void setReturnDialogAction(CGFDialogAction returnDialogAction) {
        this.returnDialogAction = returnDialogAction;
    }

    /**
     * @return returnDialogAction を戻します。
     */
    public CGFDialogAction getReturnDialogAction() {
        return returnDialogAction;
    }

    @Override
    public void finish() {
        clearRoute();
        getMain().getGameData().repaintBoard();
    }
    
    
}
