/*
 * Shows an externally supplied event list as a grid of two rows by six slots, and clicking a
 * filled slot opens that event in the event dialog's display mode. setup resets the scroll to the
 * top row and fills the grid. shift counts whole rows scrolled, so slot r, c shows list index (r +
 * shift) * 6 + c. The previous and next buttons move shift by one row, refill all twelve slots and
 * repaint. Each item handler keeps only its slot number and reads the current shift when clicked,
 * so no handler changes on scroll.
 */
package telroro.trj.action;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJEvent;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;

/******************************************************************************
* イベント一覧のダイアログ。
******************************************************************************/
public class TRJEvtListDialogAction extends CGFDialogAction {

	//ダイアログ名。
	public static final String DIALOG_NAME = "evtlist";

	//色。
	private Color EVENT_COLOR = new Color(0x1f, 0x1f, 0x1f, 0xbf);
	/**
	 * Filled slots use the dark, mostly opaque color above; empty slots use this fully transparent
	 * one (alpha 0).
	 */
	private Color CLEAR_COLOR = new Color(0xff, 0xff, 0xff, 0x00);

	/**
	 * Null until set from outside, or until setEvtList first replaces it with an empty list.
	 */
	private List eventList;
	/**
	 * Rows of six scrolled past; 0 shows the first twelve events.
	 */
	private int shift;
	
	public TRJEvtListDialogAction(TRJMain main){
		
		super();

		eventList = null;
		
		//閉じるボタンを利用可能にする。
		super.setCloseEnable(true);
		
		//メインの設定。
		this.setMain(main);
	}

	public void commit(){
	}
	
	/**
	 * Two previous and two next buttons are registered under separate names with the same
	 * behavior, plus one item handler for each of the twelve slots.
	 */
	public Map createHandlerMap(){
		
		Map handlerMap = new HashMap();
		
		CGFUIHandler close = new CloseHandler();
		handlerMap.put(close.getName(), close);
		
		//ページ移動ボタンのハンドラを作成。

		PrevHandler prev1 = new PrevHandler();
		prev1.setName("evtlist.prev1");
		handlerMap.put(prev1.getName(), prev1);

		PrevHandler prev2 = new PrevHandler();
		prev2.setName("evtlist.prev2");
		handlerMap.put(prev2.getName(), prev2);

		NextHandler next1 = new NextHandler();
		next1.setName("evtlist.next1");
		handlerMap.put(next1.getName(), next1);

		NextHandler next2 = new NextHandler();
		next2.setName("evtlist.next2");
		handlerMap.put(next2.getName(), next2);

		//項目ボタンのハンドラを作成。
		for(int l = 0; l < 2; l++){
		
			for(int c = 0; c < 6; c++){
				
				// Names use the 0-based row and 1-based column: row 1, column index 2 gives
				// evtlist.event13 with slot number 8.
				String name = "evtlist.event" + String.valueOf(l) + String.valueOf(c + 1);
				int no = l * 6 + c;

				ItemHandler item = new ItemHandler(name, no);
				handlerMap.put(item.getName(), item);
			}
		}
	
		return handlerMap;
	}
	
	public String getDialogName(){
		
		return DIALOG_NAME;
	}

	/******************************************************************************
	* イベントリスト項目ボタン。
	******************************************************************************/
	public class ItemHandler implements CGFUIHandler {
		
		public static final String HANDLER_NAME = "evtlist.event";
		private String name;
		private int no;
		
		public ItemHandler(String name, int no){
			
			this.setName(name);
			this.setNo(no);
		}
		
		public String getName(){
			
			return this.name;
		}
	
		public void setName(String name){
			
			this.name = name;
		}
		
		public void onClick(){
			
			//イベントリストの位置からイベントを取得。
			int evtNo = this.getNo() + getShift() * 6;
			//イベントのない項目は何もしない。
			if(evtNo >= getEventList().size()){
				
				return;
			}
			TRJEvent evt = (TRJEvent)getEventList().get(evtNo);
			
			//イベント表示ダイアログモード取得。
			TRJMain main = (TRJMain)TRJEvtListDialogAction.this.getMain();
			// Uses the event dialog action held by the dialog mode, so the flag and target set
			// below apply to the instance that is shown.
			CGFDialogMode mode = (CGFDialogMode)main.getGameData().getModeList().get("DialogMode");
			//イベント表示ダイアログアクション取得。
			TRJEventDialogAction eda = (TRJEventDialogAction)mode.getAction(TRJEventDialogAction.DIALOG_NAME);

			//表示モードに設定。
			eda.setDisplayMode(true);
			//対象イベント設定。
			eda.setTargetEvent(evt);

			//ダイアログ表示。
			mode.dispDialog(eda);
		}
	
		public void onRightClick(){
		}
	
		public void onMove(){
		}
		
		public void setNo(int no){
			
			this.no = no;
		}
		
		public int getNo(){
			
			return this.no;
		}
	}

	/******************************************************************************
	* 前へ移動ボタン。
	******************************************************************************/
	public class PrevHandler implements CGFUIHandler {
		
		public static final String HANDLER_NAME = "evtlist.prev";
		private String name;
	
		public String getName(){
			
			return this.name;
		}
	
		public void setName(String name){
			
			this.name = name;
		}
	
		public void onClick(){
			
			//一つ前へシフト。
			setShift(getShift() - 1);
			//イベント一覧表示。
			setEvtList();
			//モード再描画。
			TRJEvtListDialogAction.this.getDialogMode().repaintDialog();
		}
	
		public void onMove(){
		}

		public void onRightClick(){
		}
	}

	/******************************************************************************
	* 次へ移動ボタン。
	******************************************************************************/
	public class NextHandler implements CGFUIHandler {
		
		public static final String HANDLER_NAME = "evtlist.next";
		private String name;
	
		public String getName(){
			
			return this.name;
		}
	
		public void setName(String name){
			
			this.name = name;
		}
	
		public void onClick(){
			
			//一つ次へシフト。
			setShift(getShift() + 1);
			//イベント一覧表示。
			setEvtList();
			//モード再描画。
			TRJEvtListDialogAction.this.getDialogMode().repaintDialog();
		}

		public void onRightClick(){
		}
	
		public void onMove(){
		}
	}

	/******************************************************************************
	* 閉じるボタン。
	******************************************************************************/
	public class CloseHandler implements CGFUIHandler {
		
		public static final String HANDLER_NAME = "evtlist.close";
		
		public String getName(){
			
			return HANDLER_NAME;
		}
	
		public void onClick(){
			
			TRJGameData gameData = (TRJGameData)TRJEvtListDialogAction.this.getMain().getGameData();
			// Uses the game data's no-argument closeDialog, unlike the event dialog, which passes
			// its name.
			gameData.closeDialog();
		}
	
		public void onRightClick(){
		}
	
		public void onMove(){
		}
	}
	
	public int getShift(){
		
		return shift;
	}
	
	public void setShift(int shift){
		
		this.shift = shift;
	}
	
	/**
	 * Does not reload the event list; the caller sets it beforehand.
	 */
	public void setup(){
		
		//位置を初期化。
		this.setShift(0);
	
		this.setEvtList();
	}

	public void setEvtList(){
		
		// Lets the size checks below work on a list that was never set.
		if(this.getEventList() == null){
			
			this.setEventList(new ArrayList());
		}
		
		//前・次ボタンの状態を更新。
		this.updatePrevNext();
		
		for(int r = 0; r < 2; r++){
			
			for(int c = 0; c < 6; c++){
				
				//イベント番号を計算。
				int evt = (r + this.shift) * 6 + c;
		
				//表示領域を取得。
				String id = "evtlist.event" + String.valueOf(r) + String.valueOf(c + 1);
				CGFUIImage parts = (CGFUIImage)this.getDialog().getPartsMap().get(id);
				
				if(evt >= this.getEventList().size()){
					
					//イベントがなければ空のテキストを表示。
					if(evt == 0){
						
						parts.setLabel("イベントはありません");
						parts.setBgColor(CLEAR_COLOR);
						parts.setShadow(false);
						parts.setEnable(true);
					}
					else{
						
						parts.setLabel("");
						parts.setBgColor(CLEAR_COLOR);
						parts.setShadow(false);
						parts.setEnable(false);
					}
				}
				else{

					TRJEvent TRJEvent = (TRJEvent)this.getEventList().get(evt);
					
					parts.setLabel(TRJEvent.toTextString());
					parts.setBgColor(EVENT_COLOR);
					parts.setShadow(true);
					parts.setEnable(true);
				}
			}
		}
	}

	/******************************************************************************
	* 前・次ボタンの状態を更新。
	******************************************************************************/
	private void updatePrevNext(){
		
		//最終行の位置を算出。
		int size = (this.getEventList().size() - 1) / 6;
		
		CGFUIImage parts;
		
		//前ボタンの状態を更新。
		parts = (CGFUIImage)this.getDialog().getPartsMap().get("evtlist.prev1");
		parts.setEnable(this.shift > 0);
		parts = (CGFUIImage)this.getDialog().getPartsMap().get("evtlist.prev2");
		parts.setEnable(this.shift > 0);
	
		//次ボタンの状態を更新。
		parts = (CGFUIImage)this.getDialog().getPartsMap().get("evtlist.next1");
		// Next is enabled only while a row lies below the two on screen. With 13 events, shift 0
		// enables it (0 < 1), while shift 1 shows rows 1 and 2 and disables it; 12 or fewer events
		// never enable it.
		parts.setEnable(this.shift < size - 1);
		parts = (CGFUIImage)this.getDialog().getPartsMap().get("evtlist.next2");
		parts.setEnable(this.shift < size - 1);
	}
	
	public void setEventList(List eventList){
		
		this.eventList = eventList;
	}
	
	public List getEventList(){
		
		return this.eventList;
	}
}
