/*
 * Draws each finished rail on a full-size map layer as a filled band in its owner's color with a
 * black outline, at 0.8 transparency. update wipes the layer and redraws every rail from the rail
 * manager except those still under construction, calling drawRail for each one. drawRail can also
 * be called on its own to add one rail, and it returns the area it touched.
 */
package telroro.trj.layer;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;
import telroro.cgf.layer.CGFFullSizeLayer;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJRail;
import telroro.trj.TRJRailManager;
import telroro.trj.mode.TRJConstructionMode;

/**
 *
 * 線路を描画するレイヤーです。<br>
 */
public class TRJRailLayer extends CGFFullSizeLayer{

    public static final String LAYER_NAME = "railLayer";

    private static final Color COLOR_BORDER = CGFUtil.stringToColor("0-0-0-255");

    /**
     * コンストラクタ
     *
     * @param main
     *            TRJMainインスタンス
     * @param size
     *            マップの大きさ
     * @param areaList
     *            エリアのリスト
     */
    public TRJRailLayer(TRJMain main, CGFSize size, List areaList) {
        super(main, size, areaList);
        // Matches the value returned by getDefaultTransparency.
        this.setTransparency(0.8f);
    }

    /**
     * レイヤー名を返します。
     */
    public String getLayerName() {
        return LAYER_NAME;
    }

	/**
	 * 本レイヤーをクリアして、構築中以外の全Railを描画しなおす。
	 */
	public void update() {
	    // 本レイヤーをクリア
	    clearAll();
	    TRJRailManager manager = ((TRJMain)getMain()).getGameData().getRailManager();
	    // Without a rail manager the layer is left cleared.
	    if(manager == null){
	        return;
	    }
	    List list = manager.getAllRailList();
	    Iterator ite = list.iterator();
	    while(ite.hasNext()){
	        TRJRail rail = (TRJRail)ite.next();
	        if(rail.isOnConstruction()){
	           // 構築中は引かない
	            continue;
	        }
        	drawRail(rail);
	    }
	}

	/**
	 * 建設モードを取得する。
	 */
	public TRJConstructionMode getConstructionMode(){
	    // Looks up the mode stored under the key ConstructionMode and casts it, so the mode list
	    // must hold a construction mode under that key.
	    return (TRJConstructionMode)((TRJMain)getMain())
        .getGameData().getModeList().get("ConstructionMode");
	}

	/**
	 * Railを描画して、変更のあった座標リストを返す。
	 * @param rail 描画するRail
	 * @return 再描画した座標リスト
	 */
	public List drawRail(TRJRail rail){
	    List result = new ArrayList();

	    CGFPlayer player = ((TRJMain)getMain()).getGameData().getPlayer(rail.getPlayerNo());
	    // The band runs from the rail's start location to its end location and is 4 units wide
	    // times the base scale, so 6 pixels at scale 1.5.
	    Polygon pol = CGFUtil.getLinePolygon(getMain(),
	                                  rail.getFromLoc(),
	                                  rail.getToLoc(),
	                                  (int)(4.0f * TRJGameData.getBaseScale()),
	                                  -1, -1);
	    // The owner comes from the rail's player number, and filling before outlining keeps the
	    // black border visible over the color.
	    fillPolygon(pol, player.getColor());
	    drawPolygon(pol, COLOR_BORDER);

	    // Only the polygon's bounding box is reported as changed; update ignores this result.
	    Rectangle rect = pol.getBounds();

	    result.add(rect);

	    return result;
	}

    public float getDefaultTransparency() {
        return 0.8f;
    }
}
