/*
 * Shows only rails that are under construction, drawing them through the inherited rail drawing at
 * 0.4 transparency.
 */
package telroro.trj.layer;

import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFSize;
import telroro.trj.TRJMain;
import telroro.trj.TRJRail;
import telroro.trj.TRJRailManager;

/**
 * 建設中の新線を表示するレイヤ
 *
 */
public class TRJConstructionLayer
	extends TRJRailLayer {
	
	/** レイヤ名 */
	public final static String LAYER_NAME = "constructionLayer";
	
	/**
	 * コンストラクタ
	 * @param core ゲームデータのコア
	 * @param squareSize マス目のサイズ
	 * @param visibleAreaList 表示域
	 */
	public TRJConstructionLayer(TRJMain core, CGFSize squareSize, List visibleAreaList) {
		super(core, squareSize, visibleAreaList);
		setTransparency(0.4f);
	}

	public void update() {
		// The layer is cleared first, so finished rails disappear and a missing rail manager
		// leaves the layer empty.
		clearAll();
		TRJRailManager manager = ((TRJMain)getMain()).getGameData().getRailManager();
		if (manager == null) {
			return;
		}
		List list = manager.getAllRailList();
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			TRJRail rail = (TRJRail)ite.next();
			// Completed rails are skipped.
			if (!rail.isOnConstruction()) {
				continue;
			}
			drawRail(rail);
		}
	}

	public String getLayerName() {
		return LAYER_NAME;
	}


	public float getDefaultTransparency() {
		return 0.4f;
	}

}
