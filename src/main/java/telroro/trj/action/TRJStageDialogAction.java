/*
 * Shows the lines of the current stage and closes the dialog by timer or by click. setup asks the
 * stage manager for the current stage, writes its first nine lines into the parts "stage.line1" to
 * "stage.line9" with %NAME% replaced by the clear player name, and starts a daemon timer set to
 * the game's dialog wait time. The timer, the close handler and the dialog handler all close
 * through closeDialog. The isTimeout flag lets that method run only once per setup.
 */
package telroro.trj.action;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJMain;
import telroro.trj.TRJStage;
import telroro.trj.TRJStageManager;

public class TRJStageDialogAction extends CGFDialogAction{
	public static final String DIALOG_NAME = "stage";
	
	private TRJMain main;
	private Timer timer;
	/**
	 * Becomes true on any close, not only a timeout, and is reset only by setup.
	 */
	private boolean isTimeout;
	private TRJStage targetStage;
	private Runnable finishHandler;
	
	public TRJStageDialogAction(TRJMain new_Main){
		setMain(new_Main);
		// Enables closing from the start, so DialogHandler clicks close the dialog.
		super.setCloseEnable(true);
	}
	
	/**
	 * このActionでは使用しないメソッド
	 * 空の定義を使おう
	 */
	public void commit(){
		
	}
	
	public Map createHandlerMap() {
		Map returnMap = new HashMap();
		
		CGFUIHandler working_Handler;
		
		working_Handler = new CloseHandler();
		returnMap.put(working_Handler.getName(),working_Handler);


		return returnMap;
	}

	public String getDialogName() {
		return DIALOG_NAME;
	}

	public void setup() {
		int line_count;
		String line_data = "";
		CGFUIImage dialog_parts = null;
		TRJStage working_Stage;
		
		//現在向かっているステージを問い合わせる
		working_Stage = this.getStageManager().getCurrentStage();
		this.setTargetStage(working_Stage);
		
		// There are always nine slots. For a stage with four lines, slots five to nine get an
		// empty label, which clears text left from an earlier stage.
		for(line_count = 0 ; line_count < 9 ; line_count++){
			line_data = "";
			if(line_count < this.getTargetStage().getLineList().size()){
				line_data = (String)this.getTargetStage().getLineList().get(line_count);
				
				//プレイヤー名に自身の名前を入れる
				line_data = line_data.replace("%NAME%",this.getStageManager().getClearPlayerName());
			}
			dialog_parts = (CGFUIImage)this.getDialog().getPartsMap().get("stage.line"+String.valueOf(line_count+1));
			dialog_parts.setLabel(line_data);
		}
		
		// Stops the previous countdown so it cannot close this new showing.
		if(this.getTimer() != null){
			this.getTimer().cancel();
		}
		this.setTimeout(false);
		this.setTimer(new Timer(true));
		
		//時間停止して終了するタイマーのセット
		this.getTimer().schedule(new TimeoutHandler(),this.getTimeout());
	}
	
	public TRJMain getMain(){
		return this.main;
	}
	
	public void setMain(TRJMain new_Main){
		this.main = new_Main;
	}
	
	public TRJStageManager getStageManager(){
		return this.getMain().getGameData().getStageManager();
	}
	
	public int getTimeout(){
		return this.getMain().getGameData().getDialogWaitTime();
	}

	
	public synchronized void closeDialog(){
		if(this.isTimeout()){
			return;
		}else{
			this.setTimeout(true);
			if(this.getTimer() != null){
				this.getTimer().cancel();
			}
			this.getMain().getGameData().closeDialog();
			
			// The handler is taken and cleared before it runs, so it fires once. It runs on a new
			// thread, outside this method's lock.
			Runnable temp_Handler = this.getFinishHandler();
			this.setFinishHandler(null);
			if(temp_Handler != null){
				new Thread(temp_Handler).start();
			}
			
		}
	}
	
	public void setTimer(Timer new_Timer){
		this.timer = new_Timer;
	}
	public Timer getTimer(){
		return this.timer;
	}
	
	public class TimeoutHandler extends TimerTask{
		/**
		 * Holds the timer that was current when this task was built. setup builds it right after
		 * the new timer is set.
		 */
		private final Timer ownerTimer = TRJStageDialogAction.this.getTimer();
		public void run(){
			this.cancel();
			synchronized(TRJStageDialogAction.this){
				// A task from a timer that has since been replaced returns without closing the
				// dialog.
				if(this.ownerTimer != TRJStageDialogAction.this.getTimer()){
					return;
				}
				TRJStageDialogAction.this.closeDialog();
			}
		}
	}
	
	public class CloseHandler implements CGFUIHandler{
		public static final String HANDLER_NAME ="stage.close";
		
		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick() {
			TRJStageDialogAction.this.closeDialog();
		}

		public void onRightClick() {
		}

		public void onMove() {
		}
	}
	
	public void setTimeout(boolean new_TimeoutFlg){
		this.isTimeout = new_TimeoutFlg;
	}
	public boolean isTimeout(){
		return this.isTimeout;
	}
	
	public void setTargetStage(TRJStage new_Stage){
		this.targetStage = new_Stage;
	}
	public TRJStage getTargetStage(){
		return this.targetStage;
	}
	
	public void setFinishHandler(Runnable new_Handler){
		this.finishHandler = new_Handler;
	}
	public Runnable getFinishHandler(){
		return this.finishHandler;
	}
	
	public class DialogHandler implements CGFUIHandler{
		
		public String getName(){
			return getDialogName();
		}
		
		public void onClick(){
			// Closes only while closing is enabled.
			if(isCloseEnable()){
				closeDialog();
			}
		}
		
		public void onRightClick(){
			if(isCloseEnable()){
				closeDialog();
			}
		}
		
		public void onMove(){
			//カーソルを乗せても何も起きない
		}
	}
	
	//ハンドラーを作成するメソッド
	public CGFUIHandler createDialogHandler(){
		return new DialogHandler();
	}

}
