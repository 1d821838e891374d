/*
 * Shows the game's cities in a paged dialog of twelve rows sorted by kana reading, with a
 * navigation bar of nine slots for moving between pages. putCityList rebuilds the sorted list from
 * the game data's city map, recomputes the navigation slots and fills the rows for the page index
 * held in shift. Navigation handlers change shift, call putCityList again and repaint. City
 * handlers scroll the map to the clicked city and move the mouse there through the DisplayMode
 * mode. setupNaviTab stores the slot meanings in naviTypeArray, and they are read back both when
 * labels are drawn and when a slot is clicked; each shift change in the handlers is followed by
 * putCityList, so the array matches the page shown.
 */
package telroro.trj.action;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJCity;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.mode.TRJDisplayMode;

/**
 * 都市リストダイアログのアクションクラス.
 *
 */
public class TRJCityListDialogAction extends CGFDialogAction {

  public static final String DIALOG_NAME = "citylist";

  /**
   * 都市名のないセルの塗りつぶし色.
   */
  private Color CLEAR_COLOR = new Color(255, 255, 255, 0);

  /**
   * 都市セルの塗りつぶし色.
   */
  private Color CITY_COLOR = new Color(127, 127, 63, 255);

  /**
   * Background and text colours for the navigation slot of the page being shown; the ENABLE pair
   * is used for every other visible slot.
   */
  private Color CURRENT_NAVI_BG_COLOR = new Color(63, 63, 63, 191);

  private Color ENABLE_NAVI_BG_COLOR = new Color(255, 255, 255, 191);
 
  private Color CURRENT_NAVI_FG_COLOR = new Color(255, 255, 255, 255);

  private Color ENABLE_NAVI_FG_COLOR = new Color(0, 0, 0, 255);

  /**
   * 1ページあたりの行数.
   */
  private int LINE_SIZE = 12;

  /**
   * Meaning of each of the nine navigation parts, filled by setupNaviTab: values 0 to 4 are
   * positions within the window of five pages starting at getNaviStart, the NAVI_TYPE constants
   * mark the special slots, and -1 marks a hidden slot.
   */
  private int[] naviTypeArray = new int[9];

  /**
   * The special codes start at 5, so they never collide with the window positions 0 to 4.
   */
  private static final int NAVI_TYPE_TOP = 5;

  private static final int NAVI_TYPE_LAST = 6;

  private static final int NAVI_TYPE_PREV = 7;

  private static final int NAVI_TYPE_NEXT = 8;

  private static final int NAVI_TYPE_CURRENT = 9;

  private static final int NAVI_TYPE_DISABLE = -1;

  /**
   * 表示オフセット.<br>
   * shift * LINE_SIZE は、表示の最初の街インデックス.
   */
  private int shift;

  /**
   * 街のリスト.
   */
  private List cityList;

  public TRJCityListDialogAction(TRJMain main) {
    // Enables closing through the superclass; shift starts on the first page.
    super.setCloseEnable(true);
    setMain(main);
    setShift(0);
  }

  /**
   * CGFDialogActionのコミット用メソッド.<br>
   * このダイアログではなにもしない.
   */
  public void commit() {
  }

  /**
   * マッピング用ハンドラの生成<br>
   * このダイアログの以下のリストを、
   * Map に設定する。
   * <table>
   * <tr>
   * <td>閉じるボタン</td>
   * <td>{@link telroro.trj.action.TRJCityListDialogAction.CloseHandler#HANDLER_NAME}</td>
   * </tr>
   * <tr>
   * <td>都市遷移</td>
   * <td>{@link telroro.trj.action.TRJCityListDialogAction.CityHandler#HANDLER_NAME_FORMAT}</td>
   * </tr>
   * </table>
   * <br>
   * {@inheritDoc}
   */
  public Map createHandlerMap() {
    // Registers the close handler, nine navigation handlers named citylist.navi1 to citylist.navi9
    // and twelve city handlers named citylist.city01 to citylist.city12, the same names that
    // putCityList and updateNaviTab look up as parts.
    final Map map = new HashMap();

    CGFUIHandler handler;
    handler = new CloseHandler();
    map.put(handler.getName(), handler);

    for (int i = 0; i < 9; i++) {
      handler = new NaviHandler(i);
      map.put(handler.getName(), handler);
    }
    
    for (int i = 0; i < LINE_SIZE; i++) {
      // City handlers are numbered from 1 so that their names match the %02d part names starting
      // at citylist.city01.
      handler = new CityHandler(i + 1);
      map.put(handler.getName(), handler);
    }
    return map;
  }

  /**
   * ダイアログ名を返す.<br>
   * このダイアログのダイアログ名
   * {@value telroro.trj.action.TRJCityListDialogAction#DIALOG_NAME}.
   * <br>
   * {@inheritDoc}
   */
  public String getDialogName() {
    return DIALOG_NAME;
  }

  /**
   * このダイアログの初期化.<br>
   * 都市のリストを表示するのみ。
   * <br>
   * {@inheritDoc}
   */
  public void setup() {
    putCityList();
  }

  /**
   * 都市のリストを表示する.<br>
   * 街のリストのオフセットに従い、都市の一覧を作成する。
   */
  public void putCityList() {
    // The list is rebuilt from the city map and sorted again on every call rather than cached.
    List cityList = new ArrayList(((TRJMain) getMain()).getGameData().getCityMap().values());
    Collections.sort(cityList, new KanaComparator());

    // Stored before the navigation is set up, because the page count used there is derived from
    // this list's size.
    setCityList(cityList);


    //
    // 移動ナビゲータ部の設定
    updateNaviTab();

    //
    // 都市の一覧を作成する
    for (int c = 0; c < LINE_SIZE; c++) {
      // The first row of page shift is shift * 12; e.g. page index 2 shows cities 24 to 35.
      int ix = getShift() * LINE_SIZE + c;

      CGFUIImage parts = (CGFUIImage) getDialog().getPartsMap().get(
              String.format("citylist.city%02d", c + 1));

      // Rows past the end of the list on the last page are blanked, made transparent, lose their
      // shadow and are disabled.
      if (ix >= cityList.size()) {
        parts.setLabel("");
        parts.setBgColor(CLEAR_COLOR);
        parts.setShadow(false);
        parts.setEnable(false);
      } else {
        TRJCity city = (TRJCity) cityList.get(ix);

        parts.setLabel(city.toTextString());
        parts.setBgColor(CITY_COLOR);
        parts.setShadow(true);
        parts.setEnable(true);
      }
    }

  }

  private void updateNaviTab() {
    //
    // 移動ナビ部の設定
    setupNaviTab();

    //
    // 移動ナビ部のラベル設定
    for (int i = 0; i < getNaviTypeArray().length; i++) {
      // Part i corresponds to naviTypeArray[i]; part names are one-based, citylist.navi1 to
      // citylist.navi9.
      CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(
              "citylist.navi" + (i + 1));

      final int type = getNaviTypeArray()[i];
      if (type == NAVI_TYPE_CURRENT) {
        part.setEnable(true);
        part.setBgColor(CURRENT_NAVI_BG_COLOR);
        part.setFgColor(CURRENT_NAVI_FG_COLOR);
        part.setShadow(true);
        part.setFontShadow(true);
        // The current slot shows the one-based number of page shift.
        part.setLabel(String.valueOf(getShift() + 1));
      } else if (type == NAVI_TYPE_TOP) {
        part.setEnable(true);
        part.setBgColor(ENABLE_NAVI_BG_COLOR);
        part.setFgColor(ENABLE_NAVI_FG_COLOR);
        part.setShadow(false);
        part.setFontShadow(false);
        part.setLabel("Top");
      } else if (type == NAVI_TYPE_LAST) {
        part.setEnable(true);
        part.setBgColor(ENABLE_NAVI_BG_COLOR);
        part.setFgColor(ENABLE_NAVI_FG_COLOR);
        part.setShadow(false);
        part.setFontShadow(false);
        part.setLabel("Last");
      } else if (type == NAVI_TYPE_PREV) {
        part.setEnable(true);
        part.setBgColor(ENABLE_NAVI_BG_COLOR);
        part.setFgColor(ENABLE_NAVI_FG_COLOR);
        part.setShadow(false);
        part.setFontShadow(false);
        part.setLabel("<<");
      } else if (type == NAVI_TYPE_NEXT) {
        part.setEnable(true);
        part.setBgColor(ENABLE_NAVI_BG_COLOR);
        part.setFgColor(ENABLE_NAVI_FG_COLOR);
        part.setShadow(false);
        part.setFontShadow(false);
        part.setLabel(">>");
      } else if (type == NAVI_TYPE_DISABLE) {
        part.setEnable(false);
      } else {
        part.setEnable(true);
        part.setBgColor(ENABLE_NAVI_BG_COLOR);
        part.setFgColor(ENABLE_NAVI_FG_COLOR);
        part.setShadow(false);
        part.setFontShadow(false);
        // Window slots show naviStart + position + 1, the one-based page the slot leads to;
        // NaviHandler sets shift to naviStart + position, without the + 1.
        part.setLabel(String.valueOf(getNaviStart() + type + 1));
      }

    }

  }

  /**
   * Fills the slots in a fixed order: 0 Top, 1 Prev, 2 to 6 the five-page window, 7 Next, 8 Last.
   * Top and Prev are hidden on the first page, and Next and Last on the final page.
   */
  private void setupNaviTab() {
    int tabIx = 0;

    // 先頭
    if (getShift() != 0) {
      getNaviTypeArray()[tabIx] = NAVI_TYPE_TOP;
    } else {
      getNaviTypeArray()[tabIx] = NAVI_TYPE_DISABLE;
    }
    tabIx++;

    // 戻る
    if (getShift() != 0) {
      getNaviTypeArray()[tabIx] = NAVI_TYPE_PREV;
    } else {
      getNaviTypeArray()[tabIx] = NAVI_TYPE_DISABLE;
    }
    tabIx++;

    for (int i = 0; i < 5; i++) {
      final int ix = getNaviStart() + i;
      // Window positions past the last page are hidden; e.g. with three pages only the slots for
      // pages 0 to 2 are shown.
      if (ix >= getPageCnt()) {
        getNaviTypeArray()[tabIx] = NAVI_TYPE_DISABLE;
        tabIx++;
      } else {
        // The current page gets its own code instead of its position, so clicking it does nothing.
        if (ix == getShift()) {
          getNaviTypeArray()[tabIx] = NAVI_TYPE_CURRENT;
        } else {
          getNaviTypeArray()[tabIx] = i;
        }
        tabIx++;
      }
    }

    // 次へ
    if (getShift() != getPageCnt() - 1) {
      getNaviTypeArray()[tabIx] = NAVI_TYPE_NEXT;
    } else {
      getNaviTypeArray()[tabIx] = NAVI_TYPE_DISABLE;
    }
    tabIx++;

    // 最後
    if (getShift() != getPageCnt() - 1) {
      getNaviTypeArray()[tabIx] = NAVI_TYPE_LAST;
    } else {
      getNaviTypeArray()[tabIx] = NAVI_TYPE_DISABLE;
    }
    tabIx++;

    // Nine slots are written above, so this loop only fills slots if setNaviTypeArray has set a
    // longer array.
    for (int i = tabIx; i < getNaviTypeArray().length; i++) {
      getNaviTypeArray()[i] = NAVI_TYPE_DISABLE;
    }
  }

  private int getPageCnt() {
    // Ceiling of size / 12: 25 cities give (24 / 12) + 1 = 3 pages. An empty list gives (-1 / 12)
    // + 1 = 1, because integer division truncates toward zero.
    final int pageCnt = ((getCityList().size() - 1) / LINE_SIZE) + 1;
    return pageCnt;
  }

  private int getNaviStart() {
    final int pageCnt = getPageCnt();

    // Places the current page two slots into the window, then clamps the window so it does not run
    // past the last page or below 0; e.g. with 10 pages, shift 9 gives 7, clamped to 5 so pages 5
    // to 9 show, and with 3 pages the value ends at 0.
    int naviStart = (getShift() - 2);
    if (naviStart > pageCnt - 5) {
      naviStart = pageCnt - 5;
    }
    if (naviStart < 0) {
      naviStart = 0;
    }

    return naviStart;
  }

  /**
   * ダイアログを閉じるハンドラ.<br>
   */
  public class CloseHandler implements CGFUIHandler {

    /**
     * ハンドラ名.<br>
     * "{@value telroro.trj.action.TRJCityListDialogAction.CloseHandler#HANDLER_NAME}".
     */
    public static final String HANDLER_NAME = "citylist.close";

    /**
     * {@value telroro.trj.action.TRJCityListDialogAction.CloseHandler#HANDLER_NAME}.
     * <br>
     * {@inheritDoc}
     */
    public String getName() {
      return HANDLER_NAME;
    }

    /**
     * ダイアログを閉じる.<br>
     * {@inheritDoc}
     */
    public void onClick() {
      ((TRJGameData) getMain().getGameData()).closeDialog();
    }

    public void onRightClick() {
    }

    public void onMove() {
    }
  }

  /**
   * 都市の画面遷移ハンドラ.
   */
  public class CityHandler implements CGFUIHandler {

    /**
     * ハンドラ名フォーマット.<br>
     * "{@value telroro.trj.action.TRJCityListDialogAction.CityHandler#HANDLER_NAME_FORMAT}"
     */
    public static final String HANDLER_NAME_FORMAT = "citylist.city%02d";

    /**
     * ハンドラ名のインデックス.
     */
    private int ix;

    public CityHandler(int ix) {
      setIx(ix);
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
      return String.format(HANDLER_NAME_FORMAT, getIx());
    }

    /**
     * 都市の表示に遷移する.
     */
    public void onClick() {
      // ix is one-based, hence the - 1; e.g. row 1 on page index 2 is list index 24.
      final TRJCity city = (TRJCity) getCityList().get(
              getShift() * LINE_SIZE + getIx() - 1);

      // The point is taken from getLocationPoint for the city's location, the view is scrolled to
      // that location, and the DisplayMode mode then moves the mouse to the point.
      final Point point = ((TRJMain) getMain()).getGameData().getLocationPoint(
              city.getLocation());

      ((TRJMain) getMain()).getGameData().scrollToLocation(city.getLocation());

      TRJDisplayMode mode = (TRJDisplayMode) getMain().getGameData()
              .getModeList().get("DisplayMode");
      mode.moveMouse(point);
    }

    public void onRightClick() {
    }

    public void onMove() {
    }

    /**
     * 都市のリストのインデックスをセットする.
     * <br>
     * 1-LINESIZEまで.
     * @param ix 都市のリストのインデックス
     */
    public void setIx(int ix) {
      this.ix = ix;
    }

    /**
     * 都市のリストのインデックス.
     * <br>
     * 1-LINESIZEまで.
     *
     * @return 都市のリストのインデックス
     */
    public int getIx() {
      return this.ix;
    }
  }

  public int getShift() {
    return shift;
  }

  public void setShift(int shift) {
    this.shift = shift;
  }

  public void setCityList(List cityList) {
    this.cityList = cityList;
  }

  public List getCityList() {
    return cityList;
  }

  /**
   * 都市をかな順で比較する.
   */
  public static class KanaComparator implements Comparator {

    public int compare(Object o1, Object o2) {
      TRJCity city1 = (TRJCity) o1;
      TRJCity city2 = (TRJCity) o2;

      // Cities without kana compare as the empty string, so they sort before every city with a
      // non-empty kana; otherwise the order is String.compareTo, by UTF-16 code units.
      String kana1 = city1.getKana() == null ? "" : city1.getKana();
      String kana2 = city2.getKana() == null ? "" : city2.getKana();

      return kana1.compareTo(kana2);
    }
  }

  public void setNaviTypeArray(int[] naviTypeArray) {
    this.naviTypeArray = naviTypeArray;
  }

  public int[] getNaviTypeArray() {
    return naviTypeArray;
  }

  public class NaviHandler implements CGFUIHandler {

    /**
     * ハンドラ名のベース
     */
    public static final String HANDLER_NAME_BASE = "citylist.navi";

    /**
     * ハンドラのナビインデックス.
     */
    private int naviIx;

    public NaviHandler(int naviIx) {
      setNaviIx(naviIx);
    }

    public String getName() {
      // naviIx 0 to 8 gives citylist.navi1 to citylist.navi9, the same one-based names that
      // updateNaviTab uses.
      return HANDLER_NAME_BASE + (getNaviIx() + 1);
    }

    public void onClick() {
      // Clicking the current page returns without refreshing or repainting.
      if (getNaviTypeArray()[getNaviIx()] == NAVI_TYPE_CURRENT) {
        return;
      }

      if (getNaviTypeArray()[getNaviIx()] == NAVI_TYPE_TOP) {
        setShift(0);
      } else if (getNaviTypeArray()[getNaviIx()] == NAVI_TYPE_LAST) {
        // Last jumps to the final page index, the page count minus one.
        setShift(getPageCnt() - 1);
      } else if (getNaviTypeArray()[getNaviIx()] == NAVI_TYPE_PREV) {
        setShift(getShift() - 1);
      } else if (getNaviTypeArray()[getNaviIx()] == NAVI_TYPE_NEXT) {
        setShift(getShift() + 1);
      } else {
        // For window slots, getNaviStart is evaluated with the old shift, the same value used when
        // the label was drawn, so the new shift is the number the slot showed minus one.
        setShift(getNaviStart() + getNaviTypeArray()[getNaviIx()]);
      }

      // 都市テーブル更新
      putCityList();

      // Repainting follows putCityList, which has already rebuilt the rows and slot types for the
      // new shift.
      getDialogMode().repaintDialog();
    }

    public void onRightClick() {
    }

    public void onMove() {
    }

    public void setNaviIx(int naviIx) {
      this.naviIx = naviIx;
    }

    public int getNaviIx() {
      return naviIx;
    }
  };

}
