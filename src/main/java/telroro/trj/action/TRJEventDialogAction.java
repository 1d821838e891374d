/*
 * Shows an event's name and up to eight description lines in a dialog, in one of two modes. In the
 * normal mode, setup takes the first event from the event manager's display list, and startTimer
 * removes that event and starts a timer. closeDialog runs from either the close button or the
 * timer's thread. It shows the next queued event in the same open dialog, or, once the queue is
 * empty, runs the loss check, may finish a phase, and closes. In display mode the caller sets the
 * target event first, no timer runs, and closing runs an optional finish handler; either way a
 * stored return dialog is opened after closing.
 */
package telroro.trj.action;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventManager;
import telroro.trj.TRJMain;
import telroro.trj.mode.TRJDialogMode;
import telroro.trj.phase.TRJBusinessPlacementPhase;

/******************************************************************************
* イベントのダイアログ。
******************************************************************************/
public class TRJEventDialogAction extends CGFDialogAction {

	//ダイアログ名。
	public static final String DIALOG_NAME = "event";

	private TRJMain main;
	/**
	 * Set by startTimer and cleared in closeDialog; only the normal mode uses it.
	 */
	private Timer timer;
	/**
	 * Set by the first close of the current event so a second close for that same event returns
	 * early; setup clears it again for each new event.
	 */
	private boolean isTimeout;
	/**
	 * Nothing in this class resets it, so callers set it before each showing.
	 */
	private boolean isDisplayMode;
	private TRJEvent targetEvent;
	/**
	 * Run by closeDialog in display mode only.
	 */
	private Runnable finishHandler = null;
	/**
	 * Shown through the dialog mode after this dialog closes, then cleared so it opens once.
	 */
	private CGFDialogAction returnDialogAction = null;
	
	public TRJEventDialogAction(TRJMain main){
		
		//メインの設定。
		this.setMain(main);
				
		//閉じるボタンを利用可能にする。
		super.setCloseEnable(true);
	}

	public void commit(){
	}
	
	/**
	 * Registers only the close button handler, keyed by its own name.
	 */
	public Map createHandlerMap(){
		
		Map handlerMap = new HashMap();
		
		CGFUIHandler close = new CloseHandler();
		handlerMap.put(close.getName(), close);
	
		return handlerMap;
	}
	
	public String getDialogName(){
		
		return DIALOG_NAME;
	}

	/**
	 * In normal mode this first pulls the target from the queue, so it runs before startTimer and
	 * again for each further queued event.
	 */
	public void setup(){
		
		this.setTimeout(false);

		//表示用の対象イベントを確定。
		if(!this.isDisplayMode()){
			
			//表示可能なイベントがなければ何もしない。
			if(this.getEventManager().getDispList().size() == 0){
				
				// Returns with the target event and labels unchanged and no timer started.
				return;
			}
			// Only read here; startTimer is what removes it from the list.
			TRJEvent dispEvent = (TRJEvent)this.getEventManager().getDispList().get(0);
			this.setTargetEvent(dispEvent);
		}

		//イベント名を設定。
		CGFUIImage uiImageName = (CGFUIImage)this.getDialog().getPartsMap().get(
				"event.title"
			);
		uiImageName.setLabel(this.getTargetEvent().getCounter().getName());
		
		for(int i = 0; i < 8; i++){
			
			//説明文を取得。
			String desc = "";
			if(i < this.getTargetEvent().getCounter().getDescList().size()){
				
				desc = (String)this.getTargetEvent().getCounter().getDescList().get(i);
			}
			
			//ラベルを設定。
			CGFUIImage line = (CGFUIImage)this.getDialog().getPartsMap().get(
					"event.line" + String.valueOf(i + 1)
				);
			line.setLabel(desc);
		}
		
		//タイマーを通常モードのみで使用する。
		if(!this.isDisplayMode()){
			
			// Display mode skips this, so the event is not taken from the queue and the dialog
			// waits for the close button.
			this.startTimer();
		}
	}

	/**
	 * Removing the target here means the next setup finds the following event at index 0.
	 */
	public void startTimer(){
		
		//リストから消す。
		this.getEventManager().getDispList().remove(this.getTargetEvent());
		
		//タイマーを設定。
		this.setTimer(new Timer());
		// One-shot task; the wait time from the game data is the delay in milliseconds, as
		// java.util.Timer takes it.
		this.getTimer().schedule(
				new TimeoutHandler(),
				this.getTimeout()
			);
	}
	
	public TRJMain getMain(){
	
		return this.main;
	}
	
	public void setMain(TRJMain main){

		this.main = main;
	}
	
	public TRJEventManager getEventManager(){
	
		return this.getMain().getGameData().getEventManager();
	}

	public int getTimeout(){
	
		return this.getMain().getGameData().getDialogWaitTime();
	}
	
	/**
	 * Synchronized because the timer thread and the close button can both call it.
	 */
	public synchronized void closeDialog(){
		
		if(!this.isDisplayMode()){
			
			//前回のタイマーを破棄する。
			if(this.getTimer() != null){
				
				// Cancelling ends the Timer's background thread, so each event gets a new Timer.
				this.getTimer().cancel();
				this.setTimer(null);
			}
			
			//すでにタイムアウトしていた場合は何もしない。
			if(this.isTimeout()){
				
				// A close has already handled this event, for example a click just before the
				// timer fired.
				return;
			}
			
			//タイムアウトフラグを立てる。
			this.setTimeout(true);

			// setup clears the flag, takes the next event and starts a fresh timer, and the dialog
			// stays open without closing.
			if(this.getEventManager().getDispList().size() > 0){
				
				//イベントリスト中にイベントが残っていれば、
				//次のイベントで表示を更新するだけ。
				this.setup();
				this.getDialogMode().repaintDialog();
				
				return;
			}
			// Reached only after the last queued event; the phase finishes only when doLossEvent
			// returns false.
			if(!this.getEventManager().doLossEvent()){
				
				//ロス判定もなかった場合は配置フェイズを終了。
				TRJBusinessPlacementPhase phase = 
					(TRJBusinessPlacementPhase)this.getMain().getGameData().getPhaseManager().getPhaseList().get(3);
				// Relies on index 3 of the phase list holding the business placement phase.
				phase.finish();				
			}
		}
		else{
			
			//終了ハンドラを持っていたら実行。
			if(this.getFinishHandler() != null){
				
				this.getFinishHandler().run();
			}
		}
		
		//閉じる。
		this.getMain().getGameData().closeDialog(this.getDialogName());
		
		//リターンダイアログが設定されていたら開く。
		if(this.getReturnDialogAction() != null){
			
			// Cleared before showing so a later close does not open it a second time.
			CGFDialogAction rda = this.getReturnDialogAction();
			this.setReturnDialogAction(null);
			
			//ダイアログモード取得。
			TRJDialogMode mode = (TRJDialogMode)this.getMain().getGameData().getModeList().get("DialogMode");
			//ダイアログ表示。
			mode.dispDialog(rda);
		}
	}

	public void setTimer(Timer timer){
		
		this.timer = timer;
	}
	
	public Timer getTimer(){
		
		return this.timer;
	}
	
	public void setTimeout(boolean isTimeout){
	
		this.isTimeout = isTimeout;
	}
	
	public boolean isTimeout(){
		
		return this.isTimeout;
	}

	/**
	 * A click follows the same closeDialog path as a timeout.
	 */
	public class CloseHandler implements CGFUIHandler {
		
		public static final String HANDLER_NAME = "event.close";
			
		public String getName(){
			
			return HANDLER_NAME;
		}
	
		public void onClick(){
			
			TRJEventDialogAction.this.closeDialog();
		}
	
		public void onRightClick(){
		}
	
		public void onMove(){
		}
	}

	public class TimeoutHandler extends TimerTask {
		
		public void run(){
			
			// Ends this one-shot task before handing off to closeDialog, which also cancels its
			// Timer.
			this.cancel();
			TRJEventDialogAction.this.closeDialog();
		}
	}
	
	/******************************************************************************
	* 表示モードを設定。
	******************************************************************************/
	public void setDisplayMode(boolean isDisplayMode){
		
		this.isDisplayMode = isDisplayMode;
	}
	
	/******************************************************************************
	* 表示モードを参照。
	******************************************************************************/
	public boolean isDisplayMode(){
		
		return this.isDisplayMode;
	}

	/******************************************************************************
	* 対象イベントを設定。
	******************************************************************************/
	public void setTargetEvent(TRJEvent targetEvent){
		
		this.targetEvent = targetEvent;
	}
	
	/******************************************************************************
	* 対象イベントを参照。
	******************************************************************************/
	public TRJEvent getTargetEvent(){
		
		return this.targetEvent;
	}

	/******************************************************************************
	* 終了ハンドラ設定。
	******************************************************************************/
	public void setFinishHandler(Runnable closeHandler){
	
		this.finishHandler = closeHandler;
	}
	
	/******************************************************************************
	* 終了ハンドラ参照。
	******************************************************************************/
	public Runnable getFinishHandler(){
		
		return this.finishHandler;
	}

	/******************************************************************************
	* 終了後に再度開くアクションを設定。
	******************************************************************************/
	public void setReturnDialogAction(CGFDialogAction returnDialogAction){
		
		this.returnDialogAction = returnDialogAction;
	}
	
	/******************************************************************************
	* 終了後に再度開くアクションを参照。
	******************************************************************************/
	public CGFDialogAction getReturnDialogAction(){
		
		return this.returnDialogAction;
	}
}
