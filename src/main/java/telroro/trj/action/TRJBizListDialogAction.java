/*
 * Shows a paged grid of businesses, two columns of twelve, with nine navigation tabs and a handler
 * for each cell. setBizList supplies the list and resets shift, the index of the first visible
 * column. putBizList sorts a copy, rebuilds the tab type codes through setupNaviTab, then styles
 * tabs and cells from them. NaviHandler changes shift from the clicked tab's code and redraws.
 * BizHandler finds the clicked cell's business with the same sort and index formula, closes the
 * dialog and hands the business to route mode.
 */
package telroro.trj.action;

import java.awt.Color;
import java.awt.Point;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJCounter;
import telroro.trj.TRJMain;
import telroro.trj.mode.TRJRouteMode;

/**
 *  業務一覧画面用アクション
 *
 */
public class TRJBizListDialogAction extends CGFDialogAction {
    public static final String DIALOG_NAME = "bizlist";
    
    // ラベル最大バイト長(MS932)
    private int MAX_LABEL_LENGTH = 34;
    
    // 通常フォントサイズ
    private int FONT_SIZE_NORMAL = 10;
    
    // 幅を越えている場合の縮小フォントサイズ
    private int FONT_SIZE_SMALL = 8;
    
    // 列数、行数
    private static final int ROW_SIZE = 12;
    /**
     * One column of 12 businesses is the paging unit, so each step of shift moves the view by one
     * column.
     */
    private static final int COL_SIZE = 2;

    /**
     * All navi colors use alpha (int)(255 * 0.75) = 191.
     */
    private Color CURRENT_NAVI_BG_COLOR = new Color(0x3f, 0x3f, 0x3f, (int)(0xff * 0.75));
    private Color ENABLE_NAVI_BG_COLOR = new Color(0xff, 0xff, 0xff, (int)(0xff * 0.75));
    private Color CURRENT_NAVI_FG_COLOR = new Color(0xff, 0xff, 0xff, 0xff);
    private Color ENABLE_NAVI_FG_COLOR = new Color(0x00, 0x00, 0x00, 0xff);
    
    /**
     * One type code per tab in the order Top, Prev, five number tabs, Next, Last. A number tab
     * holds its offset 0 to 4 from getNaviStart, and any other tab holds one of the constants
     * below.
     */
    private int[] naviTypeArray = new int[9];
    /**
     * These start at 5 so they never clash with the number-tab offsets 0 to 4.
     */
    private static final int NAVI_TYPE_TOP = 5;
    private static final int NAVI_TYPE_LAST = 6;
    private static final int NAVI_TYPE_PREV = 7;
    private static final int NAVI_TYPE_NEXT = 8;
    private static final int NAVI_TYPE_CURRENT = 9;
    private static final int NAVI_TYPE_DISABLE = -1;
    
    private Color CLEAR_COLOR = new Color(0xff, 0xff, 0xff, 0);
    
    /** 1ページ目から指定するまでページをシフトする数 */
    private int shift;
    
    /** TRJBusinessオブジェクトのリスト */
    private List bizList;

    public TRJBizListDialogAction(TRJMain main) {
        super.setCloseEnable(true);
        setMain(main);
        setShift(0);
    }
    
    /** 閉じるボタンのハンドラのクラス */
    public class CloseHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "bizlist.close";

        public String getName() {
            return HANDLER_NAME;
        }

        public void onClick() {
            closeDialog();
        }

        public void onRightClick() {
        }

        public void onMove() {
        }
    }

    public void commit() {
    }

    public Map createHandlerMap() {
        Map handlers = new HashMap();

        CGFUIHandler handler = new CloseHandler();
        handlers.put(handler.getName(), handler);
        
        // Five number tabs plus Top, Prev, Next and Last give one handler per naviTypeArray slot.
        for (int i = 0; i < 5 + 4; i++) {
        	handler = new NaviHandler(i);
        	handlers.put(handler.getName(), handler);
        }

        for (int col = 0; col < COL_SIZE; col++) {
	        for (int row = 0; row < ROW_SIZE; row++) {
	        	handler = new BizHandler(row,col);
	        	handlers.put(handler.getName(), handler);
	        }
        }
        
        return handlers;
    }

    public String getDialogName() {
        return DIALOG_NAME;
    }

    public void setup() {
    	putBizList();
    }
    
    /**
     * 業務一覧を表示する
     */
    public void putBizList() {
    	TRJBusinessManager bm = ((TRJMain)getMain()).getGameData().getBusinessManager();
    	
    	// Sorting a copy leaves the stored list's order alone, and BizHandler sorts the same way
    	// so a cell's index resolves to the same business. The elements must be mutually
    	// comparable.
    	List list = new ArrayList(getBizList());
    	Collections.sort(list);

        updateNaviTab();
        
        CGFUIImage parts;
        
    	for (int col = 0; col < COL_SIZE; col++) {
    		for (int row = 0; row < ROW_SIZE; row++) {
       			// For example, shift 1, col 1, row 3 gives (1 + 1) * 12 + 3 = 27.
       			int ix = (col + shift) * ROW_SIZE + row;
       			// Cell names are the column digit then the 1-based row, e.g. col 0 row 11 is
       			// "bizlist.biz012". BizHandler names use the same scheme.
       			parts = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".biz" + String.valueOf(col) + String.valueOf(row + 1));
    			if (ix >= list.size()) {
    				parts.setLabel("");
    				parts.setBgColor(CLEAR_COLOR);
    				parts.setShadow(false);
    				parts.setEnable(false);
    			} else {
        			TRJCounter biz = (TRJCounter)list.get(ix);
    				parts.setLabel(biz.toTextString());
    			
    				// 文字列の長さが幅を越えている場合は、フォントをひとまわり小さくしてみる
    				try {
    					// MS932 stores most full-width characters as two bytes, so 18 of them make
    					// 36 bytes, over the 34 limit, and get the small font. If the encoding is
    					// unavailable, the font size is left as it was.
    					if (parts.getLabel().getBytes("MS932").length > MAX_LABEL_LENGTH) {
    						parts.setFontSize(FONT_SIZE_SMALL);
    					} else {
    						parts.setFontSize(FONT_SIZE_NORMAL);
        				}
    				} catch (UnsupportedEncodingException e) {
    				}
    				Color color = (Color)bm.getColorMap().get(biz.getType());
    				// The type's color from the manager's map is rebuilt with alpha 191 to make it
    				// translucent.
    				color = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int)(0xff * 0.75));
    				parts.setBgColor( color );
    				parts.setShadow(true);
    				parts.setEnable(true);
    			}
    		}
    	}
    }
    
    /**
     * 現在のページ位置で、ナビ表示を更新する
     */
    private void updateNaviTab() {
    	setupNaviTab();
    	
    	CGFUIImage part;
		for (int i = 0; i < getNaviTypeArray().length; i++) {
			part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".navi" + (i + 1));
			int type = getNaviTypeArray()[i];
			if (type == NAVI_TYPE_CURRENT) {
				part.setEnable(true);
				part.setBgColor(CURRENT_NAVI_BG_COLOR);
				part.setFgColor(CURRENT_NAVI_FG_COLOR);
				part.setShadow(true);
				part.setFontShadow(true);
				// The current tab shows shift + 1, so page numbers are 1-based.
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
				// Only the enable flag changes here, so the label and colors stay as last set.
				part.setEnable(false);
			} else {
				part.setEnable(true);
				part.setBgColor(ENABLE_NAVI_BG_COLOR);
				part.setFgColor(ENABLE_NAVI_FG_COLOR);
				part.setShadow(false);
				part.setFontShadow(false);
				// For example, start 3 and offset 2 give the label 6.
				part.setLabel(String.valueOf(getNaviStart() + type + 1));
			}
		}

    }

    /**
     * 現在のページ位置によってナビのタブの設定を行う
     */
    private void setupNaviTab() {
    	// Top
    	int tabIx = 0;
    	if (getShift() != 0) {
    		getNaviTypeArray()[tabIx] = NAVI_TYPE_TOP;
    	} else {
    		getNaviTypeArray()[tabIx] = NAVI_TYPE_DISABLE;
    	}
    	tabIx++;

    	// Prev
    	if (getShift() != 0) {
    		getNaviTypeArray()[tabIx] = NAVI_TYPE_PREV;
    	} else {
    		getNaviTypeArray()[tabIx] = NAVI_TYPE_DISABLE;
    	}
    	tabIx++;
    	
    	// numbers
    	for (int i = 0; i < 5; i++) {
    		int ix = getNaviStart() + i;
    		
			// Valid shifts run from 0 to pageCnt - 2 because two columns are visible, so a number
			// tab is disabled once its index reaches pageCnt - 1.
			if (ix >= getPageCnt() - 1) {
				// 範囲外は無効に
	    		getNaviTypeArray()[tabIx] = NAVI_TYPE_DISABLE;
	        	tabIx++;
			} else {
				if (ix == getShift()) {
		    		getNaviTypeArray()[tabIx] = NAVI_TYPE_CURRENT;
		    	} else {
		    		getNaviTypeArray()[tabIx] = i;
		    	}
		    	tabIx++;
			}
    	}
    	
    	// Next
		if (getShift() < getPageCnt() - 2) {
    		getNaviTypeArray()[tabIx] = NAVI_TYPE_NEXT;
    	} else {
    		getNaviTypeArray()[tabIx] = NAVI_TYPE_DISABLE;
    	}
    	tabIx++;
    	
		// Last
		if (getShift() < getPageCnt() - 2) {
    		getNaviTypeArray()[tabIx] = NAVI_TYPE_LAST;
    	} else {
    		getNaviTypeArray()[tabIx] = NAVI_TYPE_DISABLE;
    	}
    	
		// ここまでに設定済み
		tabIx++;
		
		// 残りのタブは強制的に無効状態へ
    	for (int i = tabIx; i < getNaviTypeArray().length; i++) {
    		getNaviTypeArray()[i] = NAVI_TYPE_DISABLE;
    	}
    	
    }
    
    /** ページ数の計算
     * リストの件数とROW_SIZEによって決まる
	 * @return ページ数
	 */
	private int getPageCnt() {
		// This counts 12-business columns, rounded up. 30 businesses give 29 / 12 + 1 = 3, and an
		// empty list gives -1 / 12 + 1 = 1 because integer division truncates toward zero.
		int pageCnt = (getBizList().size() - 1) / ROW_SIZE + 1;
		return pageCnt;
	}

	/**
     * ナビゲーションタブの開始数値
     * @return NaviStart
     */
    private int getNaviStart() {
    	int pageCnt = getPageCnt();
    	// This starts two tabs before the current shift, capped at pageCnt - 5 and floored at 0.
    	// For example, pageCnt 10 with shift 6 gives 4, and shift 8 gives 5.
    	int naviStart = getShift() - 2;
    	if (naviStart > pageCnt - 5) {
			naviStart = pageCnt - 5;
		}
		if (naviStart < 0) {
			naviStart = 0;
		}
		return naviStart;
	}
    
    public void closeDialog() {
    	getMain().getGameData().closeDialog();
    }

	public int getShift() {
		return shift;
	}

	public void setShift(int shift) {
		this.shift = shift;
	}

	/**
	 * setBizList must run before setup, since putBizList and getPageCnt read the list directly.
	 */
	public void setBizList(List collection) {
		bizList = collection;
		setShift(0);
	}
	
	public List getBizList() {
		return bizList;
	}
	
	public void setNaviTypeArray(int[] naviTypeArray) {
		this.naviTypeArray = naviTypeArray;
	}

	public int[] getNaviTypeArray() {
		return naviTypeArray;
	}

	/**
	 * Navi ボタンのハンドラ処理クラス
	 *
	 */
	public class NaviHandler implements CGFUIHandler {
		public static final String HANDLER_NAME_BASE = "bizlist.navi";

		private int naviIx;
		
		public NaviHandler(int naviIx) {
			setNaviIx(naviIx);
		}
		
		public String getName() {
			return HANDLER_NAME_BASE + (getNaviIx() + 1);
		}

		public void onClick() {
			// The codes checked here come from the last updateNaviTab, so they match the tabs the
			// user sees.
			if (getNaviTypeArray()[getNaviIx()] == NAVI_TYPE_CURRENT) {
				// 現在のページなので何もしない
				return;
			} else if (getNaviTypeArray()[getNaviIx()] == NAVI_TYPE_TOP) {
	    		setShift(0);
	    	} else if (getNaviTypeArray()[getNaviIx()] == NAVI_TYPE_LAST) {
	    		setShift( getPageCnt() - 2);
	    	} else if (getNaviTypeArray()[getNaviIx()] == NAVI_TYPE_PREV) {
	    		setShift(getShift() - 1);
	    	} else if (getNaviTypeArray()[getNaviIx()] == NAVI_TYPE_NEXT) {
				setShift(getShift() + 1);
			} else {
				// 数値ボタンはナビ開始位置からの相対位置
	    		setShift(getNaviStart() + getNaviTypeArray()[getNaviIx()]);
	    	}
			
			putBizList();
			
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
	}

	/**
	 * Biz ボタンのハンドラ処理クラス
	 *
	 */
	public class BizHandler implements CGFUIHandler {
		public static final String HANDLER_NAME_BASE = "bizlist.biz";

		private int rowIx = 0;
		private int colIx = 0;
		
		public BizHandler(int rowIx, int colIx) {
			setRowIx(rowIx);
			setColIx(colIx);
		}
		
		public String getName() {
			return HANDLER_NAME_BASE + String.valueOf(getColIx()) + String.valueOf(getRowIx() + 1);
		}

		public void onClick() {
			// 業務ボタンが押された場合の処理

			List list = new ArrayList(getBizList());
			Collections.sort(list);

			updateNaviTab();
	        
			// This matches the putBizList formula, so the clicked cell maps to the business it
			// showed.
			int ix = (getColIx() + getShift()) * ROW_SIZE + getRowIx();
			TRJBusiness biz =(TRJBusiness) list.get(ix);
			
			getMain().getGameData().closeDialog();
			
	  		// 経路をここで引いてもらう
	  		TRJRouteMode mode = (TRJRouteMode)getMain().getGameData().getModeList().get("routeMode");
	  		// The route is drawn for the chosen business, the board is scrolled to its start
	  		// location and the pointer moved there, then the board is repainted before route mode
	  		// becomes current.
	  		mode.drawBizRoute(biz);
	  		
	  		// 返りのアクション先をきめる
	  		mode.setReturnDialogAction(TRJBizListDialogAction.this);

	  		// マウスのポインタの座標を算出
			Point point = getMain().getGameData().getLocationPoint(biz.fromLoc());
			
	  		// 経路、およびマウスポインタをリロケートしてもらう
			getMain().getGameData().scrollToLocation(biz.fromLoc());
	  		mode.moveMouse(point);
			
			// 再描画させる
	  		getMain().getGameData().repaintBoard();
	  		
			getMain().getGameData().changeCurrentMode("routeMode");
		}

		public void onMove() {
		}

		public void onRightClick() {
		}
		
		public void setRowIx(int rowIx) {
			this.rowIx = rowIx;
		}

		public int getRowIx() {
			return rowIx;
		}

		public void setColIx(int colIx) {
			this.colIx = colIx;
		}

		public int getColIx() {
			return colIx;
		}
	}
	
	
}
