/*
 * Runs the game's dialog and menu mode. buildActionMap fills a map from dialog name to action
 * once. Each action is built with the TRJMain instance, and the handler map is then derived from
 * the finished action map. rightClick and closeMenu both work on the layer registered as
 * "dialogLayer". rightClick closes an open menu through the "menu1" action, but only when a turn
 * manager exists and no enabled dialog is showing. The two enable setters switch single items of
 * the "menu1" menu set, and TRJDisplayMode sets the loan item before it opens that menu.
 */
package telroro.trj.mode;

import java.awt.Point;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telroro.cgf.CGFDialog;
import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFMenuSet;
import telroro.cgf.CGFUIImage;
import telroro.cgf.layer.CGFDialogLayer;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.trj.TRJMain;
import telroro.trj.action.TRJAboutDialogAction;
import telroro.trj.action.TRJBizListDialogAction;
import telroro.trj.action.TRJCampaignDialogAction;
import telroro.trj.action.TRJCityListDialogAction;
import telroro.trj.action.TRJClientSetupDialogAction;
import telroro.trj.action.TRJCmpDetailDialogAction;
import telroro.trj.action.TRJDebugDialogAction;
import telroro.trj.action.TRJEventDialogAction;
import telroro.trj.action.TRJEvtListDialogAction;
import telroro.trj.action.TRJLoadDialogAction;
import telroro.trj.action.TRJLossDialogAction;
import telroro.trj.action.TRJMapInfoDialogAction;
import telroro.trj.action.TRJMapSelectDialogAction;
import telroro.trj.action.TRJMenu1Action;
import telroro.trj.action.TRJMenu2Action;
import telroro.trj.action.TRJMenu3Action;
import telroro.trj.action.TRJMessageDialogAction;
import telroro.trj.action.TRJMsgLogDialogAction;
import telroro.trj.action.TRJNetworkDialogAction;
import telroro.trj.action.TRJOtherDialogAction;
import telroro.trj.action.TRJPersonDialogAction;
import telroro.trj.action.TRJPlayerListDialogAction;
import telroro.trj.action.TRJPrizeDialogAction;
import telroro.trj.action.TRJRecordRankDialogAction;
import telroro.trj.action.TRJRecordTableDialogAction;
import telroro.trj.action.TRJReplayDialogAction;
import telroro.trj.action.TRJRouteDialogAction;
import telroro.trj.action.TRJSeasonSoundDialogAction;
import telroro.trj.action.TRJSelCharaDialogAction;
import telroro.trj.action.TRJSetup0DialogAction;
import telroro.trj.action.TRJSetup1DialogAction;
import telroro.trj.action.TRJSetup2DialogAction;
import telroro.trj.action.TRJSetup3DialogAction;
import telroro.trj.action.TRJSoundDialogAction;
import telroro.trj.action.TRJStageDialogAction;
import telroro.trj.action.TRJThemaDialogAction;
import telroro.trj.action.TRJTrainImageDialogAction;
import telroro.trj.action.TRJTrainUpgradeDialogAction;
import telroro.trj.action.TRJTwitterDialogAction;
import telroro.trj.action.TRJUpgradeDialogAction;
import telroro.trj.action.TRJVictoryConditionDialogAction;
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
 * Each instance keeps its own set of the twelve layer classes that TRJDisplayMode also lists, so
 * the map, cursor and info boards stay drawn while dialogs or menus are open. setEnableLayerSet
 * swaps the reference and getEnableLayerSet returns the live set, so a caller that changes the
 * returned set changes what this mode draws.
 */
public class TRJDialogMode extends CGFDialogMode {

  /**
   * Key under which this mode is looked up in the game data's mode list; TRJDisplayMode.rightClick
   * depends on it to find this mode.
   */
  public static final String MODE_NAME = "DialogMode";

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

  public TRJDialogMode(TRJMain main) {
    // The constructor takes a TRJMain because buildActionMap and the menu methods cast getMain()
    // to it; init runs only after the superclass has stored main.
    super(main);
    init();
  }

  /**
   * アクションハンドラのマップを構築します。HashMapに直接アクションハンドラを登録します。
   * 
   */
  public void buildActionMap() {

    // An existing action map means the actions were already built, so a repeated call returns at
    // once and neither map is rebuilt.
    Map map = this.getActionMap();

    if (map != null) {
      return;
    }

    // The empty map is registered first and then filled in place.
    map = new HashMap();
    this.setActionMap(map);

    CGFDialogAction action;

    // ゲーム開始
    action = new TRJSetup0DialogAction((TRJMain) getMain());
    // Every action is keyed by the name it reports itself, so if two actions reported the same
    // name the later put would replace the earlier one.
    map.put(action.getDialogName(), action);

    // ゲームセットアップ
    action = new TRJSetup1DialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // プレイヤーセットアップ
    action = new TRJSetup2DialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // 新規プレイヤーセットアップ
    action = new TRJSetup3DialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // 業務リスト表示
    action = new TRJBizListDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // メニュー
    action = new TRJMenu1Action((TRJMain) getMain());
    // rightClick fetches this entry by the key "menu1" and casts it to TRJMenu1Action, so this
    // action must report that name or rightClick fails.
    map.put(action.getDialogName(), action);

    action = new TRJMenu2Action((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJMenu3Action((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    //ロード画面
    action = new TRJLoadDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // 個別研究
    action = new TRJTrainUpgradeDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJDebugDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJEventDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJLossDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJVictoryConditionDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJMessageDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJPlayerListDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJEvtListDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJPrizeDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJMapSelectDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJMapInfoDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJCityListDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJPersonDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJStageDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJUpgradeDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJAboutDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJSoundDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    action = new TRJSeasonSoundDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // 路線図
    action = new TRJRouteDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // 計算結果
    action = new TRJRecordTableDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // ランキング
    action = new TRJRecordRankDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // クライアント設定
    action = new TRJClientSetupDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // キャラクター選択
    action = new TRJSelCharaDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // リプレイ
    action = new TRJReplayDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // キャンペーン
    action = new TRJCampaignDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);
    
    // キャンペーン詳細
    action = new TRJCmpDetailDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);
    
    // テーマ
    action = new TRJThemaDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // サーバ設定
    action = new TRJNetworkDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // 電車画像
    action = new TRJTrainImageDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // その他の設定
    action = new TRJOtherDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // Twitterログイン
    action = new TRJTwitterDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // メッセージログ
    action = new TRJMsgLogDialogAction((TRJMain) getMain());
    map.put(action.getDialogName(), action);

    // The handler map is derived from the registered actions, so it has to be built after every
    // put above.
    Map handlerMap = this.createHandlerMap();
    this.setHandlerMap(handlerMap);
  }

  /**
   * 右クリックした場合は、メニューを閉じる
   */
  public void rightClick(Point p) {
    // The superclass handling always runs first; the checks below only decide whether a menu is
    // closed as well.
    super.rightClick(p);

    if (this.isMouseEnable() == false) {
      return;
    }

    // ターンマネージャが存在しない場合は終了
    if (getMain().getGameData().getTurnManager() == null) {
      // Without a turn manager, as before a game is set up, right click does nothing more.
      return;
    }

    // Assumes a CGFDialogLayer is registered under "dialogLayer"; if it is missing, the next line
    // fails.
    CGFDialogLayer dialogLayer =
        (CGFDialogLayer) getMain().getGameData().getLayer("dialogLayer");
    // ダイアログが表示されている場合は終了
    CGFDialog dlg = dialogLayer.getCurrentDispDialog();
    // An enabled dialog takes precedence, so right click leaves any menu behind it open.
    if (dlg != null && dlg.isEnable()) {
      return;
    }

    // メニューが開いている場合は閉じる
    CGFMenuSet currentMenu = dialogLayer.getCurrentDispMenu();
    if (currentMenu != null && currentMenu.isEnable()) {
      // The menu is closed through the menu1 action's exitMenu, not through closeMenu below.
      TRJMenu1Action action = (TRJMenu1Action) this.getActionMap().get("menu1");
      action.exitMenu();
    }
  }

  public String getModeName() {
    return MODE_NAME;
  }

  /**
   * メニューを閉じます。
   */
  public synchronized void closeMenu() {
    // The method is synchronized on this mode, so two closes cannot interleave between reading the
    // current menu and clearing it.
    CGFDialogLayer dialogLayer =
        (CGFDialogLayer) getMain().getGameData().getLayer("dialogLayer");

    // The current menu is disabled before it is cleared, so rightClick's isEnable check no longer
    // treats it as open.
    if (dialogLayer.getCurrentDispMenu() != null) {
      dialogLayer.getCurrentDispMenu().setEnable(false);
    }

    // clearMenu returns the screen areas the menu covered, and only those areas are repainted.
    List list = dialogLayer.clearMenu();
    getMain().getGameData().repaintRectangleList(list);
  }

  /**
   * 表示対象レイヤの集合を取得します。
   * 派生クラスでは、この表示対象レイヤの集合を変更して、モード毎に表示対象のレイヤを変更できます。
   * 
   * @return Set
   */
  public Set getEnableLayerSet() {
    // Returns the instance's own set, not a copy.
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
   * 個別研究ENABLE設定
   */
  public void setTrainUpgradeEnable(boolean visible) {
    // Looks up part "menu1.upgrade" in the menu document's "menu1" set; the boolean goes to
    // setEnable, so the item stays in the menu and only its enabled state changes.
    CGFMenuSet menu1 =
        this.getMain().getMenuDocument().getMenuSet("menu1");
    CGFUIImage menuItem1 = (CGFUIImage) menu1.getPartsMap().get("menu1.upgrade");
    menuItem1.setEnable(visible);
  }

  /**
   * 借金返済ENABLE設定
   */
  public void setPayLoanEnable(boolean visible) {
    // Same lookup for "menu1.payloan". TRJDisplayMode.rightClick calls this before each menu open
    // with money >= 55 and loan > 0.
    CGFMenuSet menu1 =
        this.getMain().getMenuDocument().getMenuSet("menu1");
    CGFUIImage menuItem1 = (CGFUIImage) menu1.getPartsMap().get("menu1.payloan");
    menuItem1.setEnable(visible);
  }
}
