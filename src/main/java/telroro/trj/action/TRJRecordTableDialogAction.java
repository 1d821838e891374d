/*
 * Shows a paged table of per-map game records for one victory-condition level, one row per map
 * with four record columns. createHandlerMap registers handlers for close, clear, the level label,
 * ten page navigators and the data and turn cells of eight rows. setup reads the record manager's
 * map and fills or disables the dialog parts for the current page and level. The handlers change
 * the shared page or mcLevel, then call setup and repaint the dialog. A cell click passes map
 * number, level and column to the "recordrank" dialog, and closing returns to the setup screen.
 */
package telroro.trj.action;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJMain;
import telroro.trj.TRJRecordManager;
import telroro.trj.TRJVictoryConditionManager;

public class TRJRecordTableDialogAction extends CGFDialogAction {

    /**
     * Returned by getDialogName; every part and handler name below also starts with this word
     * followed by a dot.
     */
    public static final String DIALOG_NAME = "recordtable";

    /**
     * 一覧に出すアイテム数
     */
    public static final int LIST_SIZE = 8;

    
    /**
     * ナビゲータの数
     */
    public static final int NAVI_SIZE = 10;

    
    /**
     * カレントページのナビ色
     */
    private Color CURRENT_NAVI_BG_COLOR =  new Color(63,63,63,191);

    /**
     * 他ページのナビ色
     */
    private Color ENABLE_NAVI_BG_COLOR =  new Color(255,255,255,191);

    /**
     * カレントページのナビ色
     */
    private Color CURRENT_NAVI_FG_COLOR =  new Color(255,255,255,255);

    /**
     * 他ページのナビ色
     */
    private Color ENABLE_NAVI_FG_COLOR =  new Color(0,0,0,255);


    
    
    /**
     * 勝利条件のレベル
     */
    private int mcLevel = 1;

    /**
     * mcLevel is the first index into each map's record array and the index into
     * MC_LEVEL_NAME_TABLE, so it must stay within both; LengthHandler cycles it and it starts at
     * 1.
     */
    public int getMcLevel() { return mcLevel; }
    public void setMcLevel(int mcLevel) { this.mcLevel = mcLevel; }
    
    /**
     * ページ
     */
    private int page = 0;

    /**
     * Zero-based page shown by setup; navigator i selects page i, and calIndex multiplies it by
     * LIST_SIZE.
     */
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    
    
    /**
     * マップ一覧のインデックスを取得する。
     */
    private int calIndex(int lineIx) {
        // Turns a visible row into a position in the list of record-map values, e.g. page 2, row 3
        // gives 2 * 8 + 3 = 19.
        return  getPage() * LIST_SIZE + lineIx;
    }

    public TRJRecordTableDialogAction(TRJMain main) {
        setMain(main);

        // Allows the dialog to be closed, which runs closeDialog and leads back to the setup
        // screen.
        setCloseEnable(true); //ダイアログを閉じられる設定
    }

    @Override
    public void commit() {

    }

    @Override
    public synchronized void closeDialog() {
        
        // Removes this dialog first, then starts the setup screen and calls its start method.
        getMain().getGameData().closeDialog();
        getMain().startSetup();
        getMain().getSetup().start();
        
        return;
    }

    @Override
    public TRJMain getMain() {
        // The cast holds because the constructor only accepts a TRJMain.
        return (TRJMain)super.getMain();
    }    
    
    
    
    @Override
    public Map createHandlerMap() {

        // Keys are handler names, which must equal the part names in the dialog: 3 buttons, 10
        // navigators and 8 rows times 4 columns times 2 cells, 77 entries in all.
        Map map = new HashMap();
        
        
        //各種ハンドラ

        // 閉じるボタン
        CGFUIHandler handler = new CloseHandler();
        map.put(handler.getName(), handler);

        // クリアボタン
        handler = new ClearHandler();
        map.put(handler.getName(), handler);

        // 勝利条件レベル表示
        handler = new LengthHandler();
        map.put(handler.getName(), handler);

        for (int i = 0 ; i < NAVI_SIZE; i++) {
            // ナビ
            handler = new NaviHandler(i);
            map.put(handler.getName(), handler);    
        }

        for (int lineIx = 0; lineIx < LIST_SIZE; lineIx++) {
            for (int dfc = 0 ; dfc < 4; dfc++) {

                //各ラインのレコード要素
                handler = new ItemHandler(lineIx, dfc,  "recordtable.data" + dfc + "_" + lineIx);
                // Data and turn cells of the same row and column share one handler class, so
                // clicking either opens the same rank dialog.
                map.put(handler.getName(), handler);

                //各ライン のターン要素
                handler = new ItemHandler(lineIx, dfc,  "recordtable.turn" + dfc + "_" + lineIx);
                map.put(handler.getName(), handler);
                
            }
        }

        return map;
    }

    @Override
    public String getDialogName() {

        return DIALOG_NAME;
    }



    @Override
    public void setup() {

        CGFUIImage part;
        String str;
        
        part = (CGFUIImage)getDialog().getPartsMap().get("recordtable.length");
        // Label of the level button, looked up by mcLevel; an mcLevel outside the table would
        // throw here.
        str  = TRJVictoryConditionManager.MC_LEVEL_NAME_TABLE[getMcLevel()];
        part.setLabel(str);
        
        // Copies the record map's values into a list in the map's iteration order;
        // ItemHandler.onClick builds the same list, so a row points at the same map only while
        // that order is unchanged.
        List mapDataList = new ArrayList(getMain().getRecordManager().getRecordMap().values());
        
        for (int i = 0 ; i < NAVI_SIZE; i++) {
            
            part = (CGFUIImage)getDialog().getPartsMap().get("recordtable.navi" + i);
            
            // レコード数上、無効のナビ
            if (i >=  calPageCount()) {
                // Navigators past the last page are disabled, e.g. 17 records give 3 pages, so
                // navigators 3 to 9 go dark. With more than 80 records, pages past the tenth have
                // no navigator.
                part.setEnable(false);
            }
            else {
                part.setEnable(true); //有効ナビ
                // Page labels are one-based, so navigator 0 reads "1".
                part.setLabel(String.valueOf(i+1));

                //カレントと他は色を変える
                if (i == getPage()) {
                    // The current page is drawn with a dark background, white text and shadows;
                    // the other pages use a light background, black text and no shadows.
                    part.setFgColor(CURRENT_NAVI_FG_COLOR);
                    part.setBgColor(CURRENT_NAVI_BG_COLOR);
                    part.setShadow(true);
                    part.setFontShadow(true);
                }
                else {
                    part.setFgColor(ENABLE_NAVI_FG_COLOR);
                    part.setBgColor(ENABLE_NAVI_BG_COLOR);
                    part.setShadow(false);
                    part.setFontShadow(false);
                }

            }
        }
        
        for (int lineIx =0; lineIx < LIST_SIZE; lineIx++) {
        
            //全要素がリスト領域外の場合は無効化していく
            int ix = calIndex(lineIx);
            
            // Rows past the last record are disabled, e.g. 19 records on page 2 cover indexes 16
            // to 23, so rows 0 to 2 are filled and rows 3 to 7 are switched off.
            if (ix < getMain().getRecordManager().getRecordMap().size()) {
            
                TRJRecordManager.MapData mapData;
                mapData = (TRJRecordManager.MapData)mapDataList.get(ix);
                
                //番号
                part = (CGFUIImage) getDialog().getPartsMap().get("recordtable.no" + lineIx );
                part.setEnable(true);
                part.setLabel(mapData.getNo());
                
                //地域
                part = (CGFUIImage) getDialog().getPartsMap().get("recordtable.area" + lineIx );
                part.setEnable(true);
                part.setLabel(mapData.getRegion());

                
                //マップ
                part = (CGFUIImage) getDialog().getPartsMap().get("recordtable.map" + lineIx );
                part.setEnable(true);
                part.setLabel(mapData.getTitle());
                
                
                //4区分毎の配置
                for (int dfc = 0 ; dfc < 4; dfc++) {
                    
                    
                    //統計データ
                    TRJRecordManager.RecordListData recordListData;
                    // Record data is indexed first by victory-condition level, then by column 0 to
                    // 3.
                    recordListData = mapData.getRecordListData()[getMcLevel()][dfc];

                    
                    
                    //レコード
                    part = (CGFUIImage) getDialog().getPartsMap().get("recordtable.data" + dfc + "_" + lineIx );
                    
                    if (recordListData.getGames() > 0) {
                        // Shows games and wins as "N戦M勝", or "-" when no game has been played for
                        // this level and column.
                        str = String.format("%d戦%d勝",recordListData.getGames(),  recordListData.getVictory()   );
                    }
                    else {
                        str ="-";
                    }
                    
                    
                    // 最短ターンあり？
                    if (recordListData.getMinTurn() > 0) {
                        
                        // A positive shortest turn is appended in brackets, e.g. 5 games, 3 wins
                        // and a shortest turn of 12 give "5戦3勝(12)".
                        str += String.format("(%d)", recordListData.getMinTurn());                        
                    }
                    part.setEnable(true);
                    part.setLabel( str );
                    
                    
                    //ターン値
                    part = (CGFUIImage) getDialog().getPartsMap().get("recordtable.turn" + dfc + "_" + lineIx );
                    // Reset to empty so a player name left over from another page or level is not
                    // shown.
                    str = "";
                    
                    // 最短ターンあり？
                    if (recordListData.getMinTurn() > 0) {
                        // The turn cell shows the player returned by getMinPlayer, only when a
                        // shortest turn exists.
                        str  = recordListData.getMinPlayer();
                    }
                    part.setEnable(true);
                    part.setLabel( str );
                }
            }
            else {
                
                // 無効ラベルに切替
                
                //番号
                part = (CGFUIImage) getDialog().getPartsMap().get("recordtable.no" + lineIx );
                // Disabled rows keep their old labels; only their enabled flag changes.
                part.setEnable(false);
                
                //地域
                part = (CGFUIImage) getDialog().getPartsMap().get("recordtable.area" + lineIx );
                part.setEnable(false);

                
                //マップ
                part = (CGFUIImage) getDialog().getPartsMap().get("recordtable.map" + lineIx );
                part.setEnable(false);

                //4区分毎の配置
                for (int dfc = 0 ; dfc < 4; dfc++) {
                    //レコード
                    part = (CGFUIImage) getDialog().getPartsMap().get("recordtable.data" + dfc + "_" + lineIx );
                    part.setEnable(false);
                    
                    //ターン値
                    part = (CGFUIImage) getDialog().getPartsMap().get("recordtable.turn" + dfc + "_" + lineIx );
                    part.setEnable(false);
                }
            }
            
        }       
    }

    
    
    /**
     * ページ数を取得する
     */
    public int calPageCount() {
        
        // Rounds the record count up to whole pages, e.g. 8 records give 7 / 8 + 1 = 1 and 9 give
        // 8 / 8 + 1 = 2. With no records, -1 / 8 is 0 in Java, so the result is still 1.
        return (getMain().getRecordManager().getRecordMap().size() - 1)  / LIST_SIZE + 1;
    }
    
    
    
    
    /**
     * [閉じる]ボタンのハンドラ
     *
     */
    public class CloseHandler implements CGFUIHandler {

        public static final String HANDLER_NAME  = "recordtable.close";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            // Runs the dialog's closeDialog, which returns to the setup screen.
            closeDialog();
            
            return;
        }

        public void onRightClick() {
          
        }

        public void onMove() {
          
        }
    };
    
    
    
    /**
     * [クリア]ボタンのハンドラ
     *
     */
    public class ClearHandler implements CGFUIHandler {
        
        public static final String HANDLER_NAME  = "recordtable.clear";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        public void onClick() {
            
            // Asks with OK and Cancel buttons; any result other than OK, including closing the
            // box, leaves the records untouched.
            int rtn = JOptionPane.showConfirmDialog(
                    null, "全ての記録を消去してよろしいですか？",
                    "確認",
                    JOptionPane.OK_CANCEL_OPTION);
            
            // OK以外は処理させない
            if (rtn != JOptionPane.OK_OPTION) {                
                return;
            }
            
            
            // After the records are cleared, setup re-reads the empty map and the repaint shows
            // the result; page and level stay as they were.
            getMain().getRecordManager().allClear();
            setup();
            getDialogMode().repaintDialog();
            
            return;
        }
        
        public void onRightClick() {
            
        }
        
        public void onMove() {
            
        }
    };
    
    
    
    
    /**
     * 勝利条件レベル表示部クリック
     *
     */
    public class LengthHandler  implements CGFUIHandler {
        
        public static final String HANDLER_NAME  = "recordtable.length";
        
        public String getName() {
            return HANDLER_NAME;
        }
        
        public void onClick() {
            
            // Cycles the level upward and wraps from MC_LEVEL_LONGEST back to MC_LEVEL_SHORT on
            // the next click.
            if (getMcLevel() == TRJVictoryConditionManager.MC_LEVEL_LONGEST) {
                setMcLevel(TRJVictoryConditionManager.MC_LEVEL_SHORT);
            }
            else {
                setMcLevel(getMcLevel() + 1);
            }
            
            // setup relabels the level button and refills every row for the new level, keeping the
            // current page.
            setup();
            getDialogMode().repaintDialog();
            
            return;
        }
        
        public void onMove() {
            
        }
        
        public void onRightClick() {
            
        }
        
    };
    
    
    /**
     * ナビクリック
     *
     */
    public class NaviHandler  implements CGFUIHandler {
        
        public static final String HANDLER_NAME_BASE  = "recordtable.navi";

        /**
         * Navigator index; it is both the suffix of the handler name and the page this navigator
         * selects.
         */
        private int ix;

        public void setIx(int ix)   {  this.ix = ix;   }
        public int getIx()  {  return ix;    }

        public NaviHandler(int ix) {
            setIx(ix);
        }
        
        public String getName() {
            // Builds names "recordtable.navi0" to "recordtable.navi9", matching the parts setup
            // styles.
            return HANDLER_NAME_BASE + getIx();
        }
        
        public void onClick() {
            
            // カレントのナビ？
            if (ix == getPage()) {
                // Clicking the current page does nothing, which avoids a needless redraw.
                return;
            }
            
            setPage(ix);
            setup();
            getDialogMode().repaintDialog();
            
            return;
        }
        
        public void onMove() {
            
        }
        
        public void onRightClick() {
            
        }
        
    };

    
    
    
    /**
     * 戦績の配置ハンドラ
     * 
     */
    public class ItemHandler implements CGFUIHandler {

        private String handlerName;

        public void setHandlerName(String handlerName) { this.handlerName = handlerName; }
        public String getHandlerName() { return handlerName; }

        /**
         * Record column 0 to 3, the second index into the map's record array.
         */
        private int dfc;

        public void setDfc(int dfc) { this.dfc = dfc; }
        public int getDfc() { return dfc; }


        private int lineIx;
        
        public void setLineIx(int lineIx) { this.lineIx = lineIx; }
        public int getLineIx() { return lineIx; }

        
        public ItemHandler(int lineIx, int dfc, String handlerName) {
            setLineIx(lineIx);
            setDfc(dfc);
            setHandlerName(handlerName);
            
            
        }

        public String getName() {
            return getHandlerName();
        }

        public void onClick() {
            // Rebuilt on every click so the row resolves against the current record map.
            List mapDataList = new ArrayList(getMain().getRecordManager().getRecordMap().values());
            
            // Same index as setup used for this row, from the current page and the row number.
            TRJRecordManager.MapData mapData = (TRJRecordManager.MapData) mapDataList.get(calIndex(getLineIx()));
            TRJRecordManager.RecordListData recordListData = mapData.getRecordListData()[getMcLevel()][getDfc()];
            
            // 記録がない場合はなにもしない
            if (recordListData.getMinTurn() == 0) {
                // A shortest turn of 0 means no record, so no rank dialog is opened.
                return;
            }
            
            
            // The rank action is found through the "DialogMode" mode and gets map number, level
            // and column. This action is its return target, so it can come back to the table.
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData().getModeList().get("DialogMode");
            TRJRecordRankDialogAction action = (TRJRecordRankDialogAction)mode.getAction("recordrank");
            action.setMapNo(mapData.getNo());
            action.setMcLevel(getMcLevel());
            action.setDfc(getDfc());
            action.setReturnDialogAction(TRJRecordTableDialogAction.this);
            mode.dispDialog(action);

        }

        public void onRightClick() {

        }

        public void onMove() {

        }

    }
    
    
    
    
}
