/*
 * Drives the campaign selection dialog. setup reads every campaign file, orders the campaigns by
 * their number and fills a page of four rows of dialog parts. Each row shows one campaign's name
 * and up to four description lines, and for each of four difficulties its clear date, win and loss
 * record and in-progress save. The first row shown is set by the offset field, which the up and
 * down handlers change before calling updateDialog and repainting. setup must set the campaign
 * list before updateDialog or any handler runs, because all of them index into it. Detail handlers
 * pass the chosen campaign to the cmpdetail dialog, and the return handler switches to the setup0
 * dialog.
 */
package telroro.trj.action;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJCampaignData;
import telroro.trj.TRJMain;
import telroro.trj.TRJMapInfo;

/**
 * キャンペーン選択ダイアログのアクション
 */
public class TRJCampaignDialogAction extends CGFDialogAction {

  /**
   * セーブデータのクリア済みの背景色.
   */
  public static final Color CLEARED_COLOR = new Color(63, 127, 191, 191);

  /**
   * セーブデータの未クリアの背景色.
   */
  public static final Color NORMAL_COLOR = new Color(255, 255, 255, 191);

  /**
   * セーブデータの攻略中の背景色.
   */
  public static final Color CURRENT_COLOR = new Color(191, 63, 63, 191);

  /**
   * Text colour for cells on the white uncleared background; the white font colour below is used
   * over the cleared and in-progress backgrounds.
   */
  public static final Color NORMAL_FONT_COLOR = new Color(0, 0, 0, 255);

  public static final Color WHITE_FONT_COLOR = new Color(255, 255, 255, 255);

  /**
   * 通常の背景の色のフォントサイズ.
   */
  private int FONT_SIZE_NORMAL = 10;

  /**
   * クリア済みの背景のフォントサイズ.
   */
  private int FONT_SIZE_SMALL = 8;

  /**
   * ダイアログ名. <br>
   * {@value telroro.trj.action.TRJCampaignDialogAction#DIALOG_NAME}
   */
  public static final String DIALOG_NAME = "campaign";

  /**
   * キャンペーンのリスト.
   */
  private List campaignList;

  /**
   * 表示キャンペーンオフセット.
   */
  private int offset = 0;

  /**
   * コンストラクタ.
   *
   * @param main メインオブジェクト
   */
  public TRJCampaignDialogAction(TRJMain main) {
    // Only stores the main object; the campaign list stays null until setup runs.
    setMain(main);
  }

  /**
   * Nothing to commit: the dialog only shows data and acts through its handlers.
   */
  public void commit() {
  }

  /**
   * Registers one return, one up and one down handler plus sixteen detail handlers, each keyed by
   * its getName() value.
   */
  public Map createHandlerMap() {
    final Map map = new HashMap();
    CGFUIHandler handler;

    handler = new ReturnHandler();
    map.put(handler.getName(), handler);

    handler = new UpHandler();
    map.put(handler.getName(), handler);

    handler = new DownHandler();
    map.put(handler.getName(), handler);

    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        // j is the difficulty column and i the display row, giving names campaign.detail0_0 to
        // campaign.detail3_3, which match the detail parts that updateDialog enables.
        handler = new DetailHandler(j, i);
        map.put(handler.getName(), handler);
      }
    }

    return map;
  }

  public String getDialogName() {
    return DIALOG_NAME;
  }

  /**
   * 初期化<br>
   * {@inheritDoc}
   */
  public void setup() {
    List list = TRJCampaignData.readAllCampaignFile((TRJMain) getMain());

    // Keying by campaign number sorts the campaigns by that key's natural ordering; when two files
    // share a number, the later one in the read list replaces the earlier.
    final SortedMap map = new TreeMap();

    for (Iterator ite = list.iterator(); ite.hasNext();) {
      TRJCampaignData cmpData = (TRJCampaignData) ite.next();
      map.put(cmpData.getNo(), cmpData);
    }
    // The sorted values become the list that updateDialog and the handlers index by offset plus
    // row.
    list = new ArrayList(map.values());
    setCampaignList(list);

    updateDialog();
  }

  /**
   * ダイアログの内容を更新する.
   */
  public void updateDialog() {

    // Fills the four visible rows; row i shows campaign offset + i, so with six campaigns and
    // offset 2 the rows show campaigns 2 to 5 of the sorted list.
    for (int i = 0; i < 4; i++) {
      int ix = i + getOffset();
      if (ix < getCampaignList().size()) {
        TRJCampaignData data = (TRJCampaignData) getCampaignList().get(ix);
        CGFUIImage part;
        part = (CGFUIImage) getDialog().getPartsMap().get("campaign.name" + i);
        part.setEnable(true);
        part.setLabel(data.getName());

        for (int j = 0; j < 4; j++) {
          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.desc" + j + "_" + i);
          part.setEnable(true);
          // Descriptions beyond the fourth are not shown; missing ones are blanked so that text
          // from the campaign previously shown in this row does not remain.
          if (j < data.getDescList().size()) {
            part.setLabel((String) data.getDescList().get(j));
          } else {
            part.setLabel("");
          }
        }
        for (int j = 0; j < 4; j++) {
          // The save comes through getSaveData, which drops saves whose game index is past the
          // last map, so a finished run shows as no in-progress data.
          TRJCampaignData saveData = getSaveData(data, j);
          TRJCampaignData clearData = TRJCampaignData
                  .loadClearData((TRJMain) getMain(), data.getNo(), j);

          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.cleardate" + j + "_" + i);

          // No clear record for this difficulty shows 未攻略 on white; a cleared one gets the blue
          // background, white text and the smaller font size.
          if (clearData == null) {
            part.setLabel("未攻略");
            part.setBgColor(NORMAL_COLOR);
            part.setFgColor(NORMAL_FONT_COLOR);
            part.setFontSize(FONT_SIZE_NORMAL);
          } else {
            part.setLabel("攻略日" + clearData.getClearDate());
            part.setBgColor(CLEARED_COLOR);
            part.setFgColor(WHITE_FONT_COLOR);
            part.setFontSize(FONT_SIZE_SMALL);
          }
          part.setEnable(true);

          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.losecount" + j + "_" + i);
          if (clearData == null) {
            part.setLabel(" - ");
            part.setBgColor(NORMAL_COLOR);
            part.setFgColor(NORMAL_FONT_COLOR);
          } else {
            // Wins are the number of maps in the clear record and losses come from loseCount, e.g.
            // 5 maps and 2 losses give 戦績 5勝2敗.
            part.setLabel(" 戦績 " + clearData.getMapList().size() + "勝"
                    + clearData.loseCount() + "敗");
            part.setBgColor(CLEARED_COLOR);
            part.setFgColor(WHITE_FONT_COLOR);
          }
          part.setEnable(true);

          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.savedata" + j + "_" + i);
          if (saveData == null) {
            part.setLabel("攻略中データなし");
            part.setBgColor(NORMAL_COLOR);
            part.setFgColor(NORMAL_FONT_COLOR);
          } else {
            part.setLabel("攻略中データあり");
            part.setBgColor(CURRENT_COLOR);
            part.setFgColor(WHITE_FONT_COLOR);
          }
          part.setEnable(true);

          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.savegame" + j + "_" + i);
          if (saveData == null) {
            part.setLabel(" - ");
            part.setBgColor(NORMAL_COLOR);
            part.setFgColor(NORMAL_FONT_COLOR);
          } else {
            // getSaveData already rejected game indexes at or past the map list size, so this
            // lookup stays below that bound; the label shows the battle number one-based, e.g.
            // game index 2 reads 第3戦, followed by the map's region.
            TRJCampaignData.MapData mapData = (TRJCampaignData.MapData) saveData
                    .getMapList().get(saveData.getGameIx());

            TRJMapInfo mapInfo = mapData.readMapInfo();
            part.setLabel(" 第" + (saveData.getGameIx() + 1) + "戦 "
                    + mapInfo.getRegion());
            part.setBgColor(CURRENT_COLOR);
            part.setFgColor(WHITE_FONT_COLOR);
          }
          part.setEnable(true);

          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.detail" + j + "_" + i);
          part.setEnable(true);
        }
      } else {
        // Rows past the end of the list disable every part of the row instead of clearing its
        // labels.
        CGFUIImage part;

        part = (CGFUIImage) getDialog().getPartsMap().get("campaign.name" + i);
        part.setEnable(false);

        for (int j = 0; j < 4; j++) {
          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.desc" + j + "_" + i);
          part.setEnable(false);
        }
        for (int j = 0; j < 4; j++) {
          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.cleardate" + j + "_" + i);
          part.setEnable(false);
          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.losecount" + j + "_" + i);
          part.setEnable(false);
          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.savedata" + j + "_" + i);
          part.setEnable(false);
          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.savegame" + j + "_" + i);
          part.setEnable(false);

          part = (CGFUIImage) getDialog().getPartsMap().get(
                  "campaign.detail" + j + "_" + i);
          part.setEnable(false);

        }
      }
    }

    CGFUIImage part;

    part = (CGFUIImage) getDialog().getPartsMap().get("campaign.up");
    // The up button is enabled only when earlier campaigns are scrolled out of view.
    part.setEnable(getOffset() > 0);

    part = (CGFUIImage) getDialog().getPartsMap().get("campaign.down");
    // Enabled while more than four campaigns remain from the offset: with six campaigns it is
    // enabled at offsets 0 and 1 and disabled at 2; with four or fewer campaigns size - 4 is at
    // most zero, so it stays disabled.
    part.setEnable(getOffset() < getCampaignList().size() - 4);

  }

  /**
   * 保存中のキャンペーンデータを返す.
   *
   * @param cmpData キャンペーン設定
   * @param dfc 難易度
   * @return キャンペーンデータ
   */
  private TRJCampaignData getSaveData(TRJCampaignData cmpData, int dfc) {
    // Loads the in-progress save for this campaign number and difficulty; a save whose game index
    // has reached the map count is returned as null like a missing one, so callers can index the
    // map list with the game index.
    TRJCampaignData saveData = TRJCampaignData.loadData((TRJMain) getMain(),
            cmpData.getNo(), dfc);

    if (saveData != null) {
      if (saveData.getGameIx() >= saveData.getMapList().size()) {
        saveData = null;
      }
    }

    return saveData;
  }

  /**
   * キャンペーンのリストをセットする.
   *
   * @param campaignList キャンペーンのリスト
   */
  public void setCampaignList(List campaignList) {
    this.campaignList = campaignList;
  }

  /**
   * キャンペーンのリストを取得する.
   *
   * @return キャンペーンのリスト
   */
  public List getCampaignList() {
    return campaignList;
  }

  /**
   * 表示キャンペーンオフセットをセットする.
   *
   * @param offset 表示キャンペーンオフセット.
   */
  public void setOffset(int offset) {
    this.offset = offset;
  }

  /**
   * 表示キャンペーンオフセットを取得する.
   *
   * @return 表示キャンペーンオフセット.
   */
  public int getOffset() {
    return offset;
  }

  /**
   * 戻るボタンのアクション.
   */
  public class ReturnHandler implements CGFUIHandler {

    public static final String HANDLER_NAME = "campaign.return";

    public String getName() {
      return HANDLER_NAME;
    }

    public void onClick() {
      ((TRJMain) getMain()).getGameData().displayDialog("setup0");
    }

    public void onMove() {
    }

    public void onRightClick() {
    }
  };

  /**
   * キャンペーン詳細表示.
   */
  public class DetailHandler implements CGFUIHandler {

    public static final String HANDLER_NAME = "campaign.detail";

    /**
     * Difficulty column, 0 to 3.
     */
    private int dfc;

    /**
     * Display row, 0 to 3, turned into a list index by adding the offset at click time.
     */
    private int line;

    public DetailHandler(int dfc, int line) {
      setDfc(dfc);
      setLine(line);
    }

    public void onClick() {

      TRJCmpDetailDialogAction action = (TRJCmpDetailDialogAction) getDialogMode()
              .getAction("cmpdetail");

      // The offset is read when clicked, so the same handler opens whichever campaign the row
      // currently shows.
      int ix = line + getOffset();
      TRJCampaignData cmpData = (TRJCampaignData) getCampaignList().get(ix);
      // Save and clear data are loaded again here rather than reused from updateDialog, with the
      // same filtering of finished saves.
      TRJCampaignData saveData = getSaveData(cmpData, getDfc());
      TRJCampaignData clearData = TRJCampaignData
              .loadClearData((TRJMain) getMain(), cmpData.getNo(), getDfc());

      action.setDfc(getDfc());
      action.setCmpData(cmpData);
      action.setSaveData(saveData);
      action.setClearData(clearData);

      getDialogMode().dispDialog(action);
    }

    public void onMove() {
    }

    public void onRightClick() {
    }

    public String getName() {
      // Must equal the detail part name for this row and difficulty, e.g. difficulty 1 on row 2
      // gives campaign.detail1_2.
      return HANDLER_NAME + getDfc() + "_" + getLine();
    }

    public void setDfc(int dfc) {
      this.dfc = dfc;
    }

    public int getDfc() {
      return dfc;
    }

    public void setLine(int line) {
      this.line = line;
    }

    public int getLine() {
      return line;
    }
  };

  /**
   * 上移動.
   */
  public class UpHandler implements CGFUIHandler {

    public static final String HANDLER_NAME = "campaign.up";

    public void onClick() {
      // Stops at offset 0; the dialog is still refreshed and repainted when the offset does not
      // change.
      if (getOffset() > 0) {
        setOffset(getOffset() - 1);
      }
      updateDialog();
      getDialogMode().repaintDialog();
    }

    public void onMove() {
    }

    public void onRightClick() {
    }

    public String getName() {
      return HANDLER_NAME;
    }
  };

  /**
   * 下移動.
   */
  public class DownHandler implements CGFUIHandler {

    public static final String HANDLER_NAME = "campaign.down";

    public void onClick() {
      // Advances by one while the offset is below size - 1, then refreshes and repaints in the
      // same way as the up handler.
      if (getOffset() < getCampaignList().size() - 1) {
        setOffset(getOffset() + 1);
      }
      updateDialog();
      getDialogMode().repaintDialog();
    }

    public void onMove() {
    }

    public void onRightClick() {
    }

    public String getName() {
      return HANDLER_NAME;
    }
  };
}
