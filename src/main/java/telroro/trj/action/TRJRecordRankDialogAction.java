/*
 * Shows one page of up to ten records for a map, mcLevel and difficulty, and optionally returns to
 * a caller dialog when closed. Callers set the map number, mcLevel, dfc, current rank and return
 * dialog before display, and setup reads those values. Outside network mode 2, setup looks up the
 * record list in the record manager. In mode 2 it takes the title and region from the current map
 * info and uses whatever record list setRecordListData last stored. The row at currentRank is
 * highlighted.
 */
package telroro.trj.action;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJRecordManager;
import telroro.trj.TRJVictoryConditionManager;

/**
 * 記録ランキングダイアログ
 *
 * @see telroro.cgf.CGFDialogAction
 */
public class TRJRecordRankDialogAction extends CGFDialogAction {

    public static final String DIALOG_NAME = "recordrank"; // 對話框名字
    /**
     * There are ten rows, addressed by parts with a 0-based suffix, recordrank.rank0 to
     * recordrank.date9.
     */
    public static final int LINE_SIZE = 10;
    /**
     * Every color uses alpha 191 of 255. Stripes follow the 0-based row index, so row index 0
     * (rank 1) uses EVEN_LINE_COLOR.
     */
    public static final Color ODD_LINE_COLOR = new Color(223, 223, 127, 191);
    public static final Color EVEN_LINE_COLOR = new Color(191, 191, 191, 191);
    /**
     * The highlighted row also gets RANKIN_FONT_COLOR and a font shadow.
     */
    public static final Color RANKIN_LINE_COLOR = new Color(255, 191, 127, 191);
    public static final Color NORMAL_FONT_COLOR = new Color(0, 0, 0, 191);
    public static final Color RANKIN_FONT_COLOR = new Color(255, 255, 255, 191);
    /**
     * While this is null, closing only closes this dialog.
     */
    private CGFDialogAction returnDialogAction = null;
    private int mcLevel;
    private int dfc;
    private String mapNo;
    /**
     * 0-based index of the row to highlight. The default of -1, like any negative rank, matches no
     * row because the row index runs from 0 to 9.
     */
    private int currentRank = -1;
    /**
     * In network mode 2, setup does not assign this field.
     */
    private TRJRecordManager.RecordListData recordListData;

    public TRJRecordRankDialogAction(TRJMain main) {
        super();
        setMain(main);
        setCloseEnable(true);
    }

    public void commit() {
    }

    public Map createHandlerMap() {
        Map map = new HashMap();
        CGFUIHandler handler;
        handler = new CloseHandler();
        map.put(handler.getName(), handler);

        return map;
    }

    public String getDialogName() {
        return DIALOG_NAME;
    }

    public void setup() {
        TRJRecordManager.MapData mapData;
        TRJRecordManager.RecordData recordData;
        // 情報設定
        String title;
        String region;
        if (getMain().getGameData().getNetMode() == 2) {
            title = getMain().getGameData().getMapInfo().getTitle();
            region = getMain().getGameData().getMapInfo().getRegion();
        } else {
            // The map number must be present in the record map, and mcLevel and dfc must be within
            // the bounds of the [mcLevel][dfc] array. Otherwise this lookup throws.
            mapData = (TRJRecordManager.MapData) getMain().getRecordManager().getRecordMap().get(getMapNo());
            setRecordListData(mapData.getRecordListData()[getMcLevel()][getDfc()]);
            // マップ情報設定
            title = mapData.getTitle();
            region = mapData.getRegion();
        }
        CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.map");
        part.setLabel(title);
        part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.area");
        part.setLabel(region);
        part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.length");
        // mcLevel also indexes MC_LEVEL_NAME_TABLE. dfc is boxed to an Integer key for the
        // difficulty name map.
        String str = TRJVictoryConditionManager.MC_LEVEL_NAME_TABLE[getMcLevel()];
        part.setLabel(str);
        part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.dfc");
        str = (String) TRJPlayer.getDfcMap().get(getDfc());
        part.setLabel(str);
        for (int i = 0; i < LINE_SIZE; i++) {
            // A null list, or a row beyond the list size, disables all six parts of that row.
            if (getRecordListData() == null || i >= getRecordListData().getRecordList().size()) {
                // データなし
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.rank" + i);
                part.setEnable(false);
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.player" + i);
                part.setEnable(false);
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.turn" + i);
                part.setEnable(false);
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.money" + i);
                part.setEnable(false);
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.ninzu" + i);
                part.setEnable(false);
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.date" + i);
                part.setEnable(false);
            } else {
                recordData = (TRJRecordManager.RecordData) recordListData.getRecordList().get(i);
                // With currentRank 2, the third row gets the rank-in colors. The other rows
                // alternate, with index 0 even and index 1 odd.
                Color bgColor = i == getCurrentRank() ? RANKIN_LINE_COLOR :
                        i % 2 == 0 ? EVEN_LINE_COLOR : ODD_LINE_COLOR;
                Color fgColor = i == getCurrentRank() ? RANKIN_FONT_COLOR : NORMAL_FONT_COLOR;
                boolean shadow = i == getCurrentRank();
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.rank" + i);
                part.setEnable(true);
                part.setFgColor(fgColor);
                part.setBgColor(bgColor);
                part.setFontShadow(shadow);
                // The displayed rank is the row index plus one.
                part.setLabel(String.valueOf(i + 1)); // ランク
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.player" + i);
                part.setEnable(true);
                part.setFgColor(fgColor);
                part.setBgColor(bgColor);
                part.setFontShadow(shadow);
                part.setLabel(recordData.getName()); // 名前
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.turn" + i);
                part.setEnable(true);
                part.setFgColor(fgColor);
                part.setBgColor(bgColor);
                part.setFontShadow(shadow);
                part.setLabel(String.valueOf(recordData.getTurn())); // ターン数
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.money" + i);
                part.setEnable(true);
                part.setFgColor(fgColor);
                part.setBgColor(bgColor);
                part.setFontShadow(shadow);
                part.setLabel(String.valueOf(recordData.getMoney())); // 所持金
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.ninzu" + i);
                part.setEnable(true);
                part.setFgColor(fgColor);
                part.setBgColor(bgColor);
                part.setFontShadow(shadow);
                part.setLabel(String.valueOf(recordData.getNinzu())); // 人数
                part = (CGFUIImage) getDialog().getPartsMap().get("recordrank.date" + i);
                part.setEnable(true);
                part.setFgColor(fgColor);
                part.setBgColor(bgColor);
                part.setFontShadow(shadow);
                part.setLabel(recordData.getDateString()); // 達成日
            }
        }
    }

    /**
     * ダイアログを閉じ、戻り先のダイアログがあれば表示する
     */
    public void closeDialog() {
        // The base close runs first. Only then is the return dialog shown and the current mode
        // switched to "DialogMode".
        super.closeDialog();
        if (getReturnDialogAction() != null) {
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode");
            mode.dispDialog(getReturnDialogAction());
            getMain().getGameData().changeCurrentMode("DialogMode");
        }
    }

    /**
     * 戻り先のダイアログアクションを設定する
     *
     * @param returnDialogAction 戻り先のダイアログアクション
     */
    public void setReturnDialogAction(CGFDialogAction returnDialogAction) {
        this.returnDialogAction = returnDialogAction;
    }

    /**
     * 戻り先のダイアログアクションを取得する
     *
     * @return 戻り先のダイアログアクション
     */
    public CGFDialogAction getReturnDialogAction() {
        return returnDialogAction;
    }

    public void setMcLevel(int mcLevel) {
        this.mcLevel = mcLevel;
    }

    /**
     * @return mcLevel を戻します。
     */
    public int getMcLevel() {
        return mcLevel;
    }

    public void setDfc(int dfc) {
        this.dfc = dfc;
    }

    /**
     * @return dfc を戻します。
     */
    public int getDfc() {
        return dfc;
    }

    /**
     * メインクラスを取得する
     *
     * @return メインクラス
     */
    public TRJMain getMain() {
        return (TRJMain) super.getMain();
    }

    public void setMapNo(String mapNo) {
        this.mapNo = mapNo;
    }

    public String getMapNo() {
        return mapNo;
    }

    /**
     * RankHandler passes the game data's rank here, which is 0-based and negative when there is no
     * entry.
     */
    public void setCurrentRank(int currentRank) {
        this.currentRank = currentRank;
    }

    /**
     * @return currentRank を戻します。
     */
    public int getCurrentRank() {
        return currentRank;
    }

    public void setRecordListData(TRJRecordManager.RecordListData recordListData) {
        this.recordListData = recordListData;
    }

    /**
     * @return recordListData を戻します。
     */
    public TRJRecordManager.RecordListData getRecordListData() {
        return recordListData;
    }

    /**
     * 閉じるボタンが押された場合の動作を担うハンドラ
     */
    public class CloseHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "recordrank.close"; // ハンドラ名

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            // Uses the overridden closeDialog, so any return dialog is shown again.
            closeDialog();
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }
}
