/*
 * Default map-viewing mode. Moving the mouse highlights city names and refreshes the event list
 * and player-info boards. It gathers every changed screen rectangle into one list and repaints
 * that list once. A left or right click moves the cursor and, during operation, opens the "menu1"
 * menu through the TRJDialogMode found in the mode list, after setting whether the loan-repay item
 * is enabled. createMessageList supplies the text lines of the player-info board for the hovered
 * cell.
 */
package telroro.trj.mode;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFMode;
import telroro.cgf.layer.CGFDialogLayer;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJCell;
import telroro.trj.TRJCity;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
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

public class TRJDisplayMode extends CGFMode {

  /**
   * Key returned by getModeName; subclasses hide it with their own MODE_NAME.
   */
  public static final String MODE_NAME = "DisplayMode";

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
    CGFDialogLayer.class, // ダイアログレイヤ
    CGFInfoBoardLayer.class,
    TRJPlayerInfoLayer.class,
    TRJEventListLayer.class,
  };
  /**
   * 表示するレイヤクラスのSet
   */
  private Set enableLayerSet = new HashSet(Arrays.asList(ENABLE_LAYERS));

  public TRJDisplayMode(TRJMain main) {
    super(main);
  }

  public String getModeName() {
    return MODE_NAME;
  }

  /**
   * メッセージを作成します。
   * 
   * @param loc セルの位置情報
   */
  public List createMessageList(CGFLocation loc) {

    // The cell is read before the guards and may be null, for example off the map.
    TRJCell cell = (TRJCell) getMain().getGameData().getCell(loc);

    List list = new ArrayList();

    // With no phase manager or no current phase the list stays empty; otherwise the phase name is
    // always its first line.
    if (getMain().getGameData().getPhaseManager() == null) {
      return list;
    }
    if (getMain().getGameData().getPhaseManager().getCurrentPhase() == null) {
      return list;
    }

    // フェーズの表示
    list
      .add(getMain().getGameData().getPhaseManager().getCurrentPhase().getPhaseName());

    // A null cell yields only the phase line.
    if (cell == null) {
      return list;
    }

    // セルの状態を表示
    String st = loc.toString() + " " + cell.getTerrain().toString();
    // The suffix is added only when a stage manager exists and lists this terrain as one where
    // building and entering are forbidden.
    if ((((TRJMain) getMain()).getGameData().getStageManager() != null)
      && ((TRJMain) getMain()).getGameData().getStageManager().containsNoEnter(
        cell.getTerrain().getTerrain())) {
      st += "(建設・進入禁止)";
    }
    list.add(st);

    // 都市の表示
    TRJCity city = cell.getCity();
    if (city != null) {
      if (city.getName() != null) {
        list.add(city.toString());
      }
    }

    // 建築物の表示
    Map bizMap =
        (Map) ((TRJMain) getMain()).getGameData().getBusinessManager().getPlaceMap().get(
          loc);
    // The place map is keyed by location, and each value is a map whose businesses are appended in
    // that map's iteration order; both returns hand back the same list.
    if (bizMap != null) {
      Iterator ite = bizMap.values().iterator();
      while (ite.hasNext()) {
        TRJBusiness biz = (TRJBusiness) ite.next();
        list.add(biz.toTextString());
      }
      return list;
    }

    return list;
  }

  /**
   * セルをクリックした場合の処理。 設定に依存して右クリックの場合を処理する。
   * 
   * @param loc クリックされた位置情報
   */
  protected void click(CGFLocation loc) {
    // When the setting is true a left click is ignored; otherwise it is handled exactly like a
    // right click.
    if (((TRJMain) getMain()).isShowMenuRightClickOnly()) {
      // 右クリックで表示する設定にされている場合は何もしない
      return;
    } else {
      // デフォルト処理
      this.rightClick(loc);
    }
  }

  /**
   * セルを右クリックした際の処理。メニューを開く
   * 
   * @param loc 右クリックされた位置情報
   */
  protected void rightClick(CGFLocation loc) {

    if (this.isMouseEnable() == false) {
      return;
    }

    // マウスを動かす
    this.moveMouse(loc);

    // 運用中でなければ終了
    if (((TRJMain) this.getMain()).getGameData().inOperation() == false) {
      // The cursor has already moved above, so outside operation a click still updates the cursor
      // and boards but opens no menu.
      return;
    }

    // 借金返済ENABLE設定
    TRJPlayer tp =
        (TRJPlayer) this.getMain().getGameData().getTurnManager().getTurnPlayer();

    // Assumes a turn player exists during operation, and that the mode list holds a TRJDialogMode
    // under its MODE_NAME.
    TRJDialogMode mode =
        (TRJDialogMode) this.getMain().getGameData().getModeList().get(
          TRJDialogMode.MODE_NAME);
    // Example: money 60 and loan 10 enables the item; money 54, or a loan of 0, disables it.
    mode.setPayLoanEnable(tp.getMoney() >= 55 && tp.getLoan() > 0);

    // メニューを開く
    mode.dispMenu(mode.getAction("menu1"));
  }

  /**
   * getter [enableLayerSet]<br>
   * 表示対象レイヤを取得します。
   * 
   * @return Set
   */
  public Set getEnableLayerSet() {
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

  /**
   * マウスを移動した場合の処理です。
   */
  protected void moveMouse(CGFLocation newLoc) {

    // The previous cursor location is read before the superclass handling runs, so the comparisons
    // below use the location from before this move.
    CGFLocation oldLoc = getMain().getGameData().getCursolLocation();

    TRJCityNameLayer cityNameLayer =
        (TRJCityNameLayer) getMain().getGameData().getLayer("cityName");

    // The list starts with the city-name layer's changed areas, and both board updates append to
    // it.
    List updateList = cityNameLayer.changeToCursol(newLoc);

    super.moveMouse(newLoc);

    // ステップ3以降、またはネットモード0の場合にイベントリストを更新する
    int step = ((TRJMain) getMain()).getGameData().getStep();
    // The event list board is refreshed only from step 3 onward or when net mode is 0.
    if (step >= 3 || ((TRJMain) getMain()).getGameData().getNetMode() == 0) {
      TRJEventListLayer infoLayer = this.getEventListLayer();
      if (infoLayer != null) {
        this.updateInfoLayer(newLoc, oldLoc, updateList, this.getEventListLayer());
      }
    }

    // When the location is unchanged the player-info text is left as it is; a null newLoc always
    // takes the update branch.
    if (newLoc != null && newLoc.equals(oldLoc)) {
      // 移動していないのであればここで終了
    } else {
      // 移動した場合、プレイヤー情報文字列を設定します。
      TRJPlayerInfoLayer infoLayer = this.getPlayerInfoLayer();
      if (infoLayer != null) {
        infoLayer.setMessageList(createMessageList(newLoc));
        this.updateInfoLayer(newLoc, oldLoc, updateList, infoLayer);
      }
    }

    if (updateList.size() > 0) {
      getMain().getGameData().repaintRectangleList(updateList);
    }
  }

  private void updateInfoLayer(
    CGFLocation newLoc,
    CGFLocation oldLoc,
    List updateList,
    CGFInfoBoardLayer infoLayer) {

    Rectangle oldRect = infoLayer.getBoardRectangle();
    Rectangle newRect = infoLayer.calcBoardRectangle(newLoc);

    // A board is redrawn only when its computed rectangle is non-null and differs from the current
    // one.
    if (newRect != null && newRect.equals(oldRect) == false) {
      updateList.addAll(infoLayer.drawBoard());
    }
  }

  /**
   * The layer registered as "PlayerInfoLayer"; null when absent, which moveMouse checks.
   */
  protected TRJPlayerInfoLayer getPlayerInfoLayer() {
    TRJPlayerInfoLayer layer =
        (TRJPlayerInfoLayer) getMain().getGameData().getLayer(
          "PlayerInfoLayer");
    return layer;
  }

  /**
   * イベントリストレイヤを取得します。
   * 
   * @return TRJEventListLayer
   */
  private TRJEventListLayer getEventListLayer() {
    return (TRJEventListLayer) getMain().getGameData().getLayer("eventListLayer");
  }

}
