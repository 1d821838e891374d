/*
 * Image-save mode, reported as "ImageMode". It keeps TRJDisplayMode's mouse and menu handling but
 * draws only eight map layers, leaving out the dialog, info board, player-info and event-list
 * layers.
 */
package telroro.trj.mode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import telroro.trj.TRJMain;
import telroro.trj.layer.TRJBusinessLayer;
import telroro.trj.layer.TRJCityNameLayer;
import telroro.trj.layer.TRJConstructionLayer;
import telroro.trj.layer.TRJCostLayer;
import telroro.trj.layer.TRJCursolLayer;
import telroro.trj.layer.TRJRailLayer;
import telroro.trj.layer.TRJTerrainLayer;
import telroro.trj.layer.TRJTrainLayer;

public class TRJImageSaveMode extends TRJDisplayMode {

  /**
   * Hides TRJDisplayMode.MODE_NAME; getModeName returns this key.
   */
  public static final String MODE_NAME = "ImageMode";
  /**
   * 表示するレイヤのクラス
   */
  private static final Class[] ENABLE_LAYERS = {
    TRJTerrainLayer.class,
    TRJCityNameLayer.class,
    TRJRailLayer.class,
    TRJConstructionLayer.class,
    TRJCostLayer.class,
    TRJBusinessLayer.class,
    TRJCursolLayer.class,
    TRJTrainLayer.class,
  };
  /**
   * 表示するレイヤクラスのSet
   */
  private Set enableLayerSet = new HashSet(Arrays.asList(ENABLE_LAYERS));

  public String getModeName() {
    return MODE_NAME;
  }

  public TRJImageSaveMode(TRJMain main) {
    super(main);
  }

  /**
   * getter [enableLayerSet]<br>
   * 表示対象レイヤを取得します。
   * 
   * @return Set
   */
  public Set getEnableLayerSet() {
    // Returns this class's own eight-layer set, which overrides the twelve-layer set of the
    // parent.
    return this.enableLayerSet;
  }

  /**
   * setter [enableLayerSet]<br>
   * 表示対象のレイヤを設定します。
   * 
   * @param enableLayerSet 表示対象レイヤが設定された集合
   */
  public void setEnableLayerSet(Set enableLayerSet) {
    this.enableLayerSet = enableLayerSet;
  }
}
