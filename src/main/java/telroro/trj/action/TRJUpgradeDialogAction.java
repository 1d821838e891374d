/*
 * Shows the upgrade dialog with the game's train guide image, or with the bundled
 * "resource/upgrade.png" when no guide path is set. In net mode 2, a guide file that cannot be
 * read is requested from the server, and the code waits for it before the image path is set. The
 * close button hands back to the game data's closeDialog.
 */
package telroro.trj.action;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.net.msg.TRJReqGetFile;

public class TRJUpgradeDialogAction extends CGFDialogAction{

	public static final String DIALOG_NAME = "upgrade";
	
	/**
	 * コンストラクタ
	 * @param main
	 */
	public TRJUpgradeDialogAction(TRJMain main) {
		
		this.setMain(main);
		super.setCloseEnable(true);
		
	}
	
	@Override
	public void commit() {

	}
		
	@Override
	public Map createHandlerMap() {
		
		Map map = new HashMap();
		// Registered under its own name, "upgrade.close".
		CGFUIHandler handler = new CloseHandler();
		map.put(handler.getName(), handler);

		return map;
	}

	@Override
	public String getDialogName() {
		
		return DIALOG_NAME;
	}

	@Override
	public void setup(){
		
		String trainGuide = ((TRJMain)this.getMain()).getGameData().getTrainGuide();
		if(trainGuide == null || "".equals(trainGuide)){
			trainGuide = "resource/upgrade.png";
		}else{
			
			//ファイルが存在しなかったらリクエストを出してみる
			File file = new File(trainGuide);
			// A request is made only when the file is unreadable and the net mode is 2; in other
			// modes an unreadable path is passed to the image part as it is.
			if(!file.canRead() && ((TRJMain)this.getMain()).getGameData().getNetMode() == 2){

				TRJReqGetFile reqMsg = new TRJReqGetFile((TRJMain)this.getMain(), trainGuide);
				reqMsg.setHandler(reqMsg.createHandler());
				
				((TRJMain)this.getMain()).getNetClient().getMsgStack().add(reqMsg);
				
				//存在するか定期的チェック
				while(!file.canRead() && reqMsg.isSuccess()){
					// Polls every 500 ms on the calling thread until the file becomes readable or
					// the request stops reporting success. Interrupts are swallowed and the loop
					// continues.
					try{
					Thread.sleep(500);
					}catch(InterruptedException ex){}
				}
				// The server could not send the file: the bundled image is shown instead.
				if(!file.canRead()){
					trainGuide = "resource/upgrade.png";
				}
				
			}
			
		}
		
		CGFUIImage part = (CGFUIImage)this.getDialog().getPartsMap().get("upgrade.image");
		part.setImagePath(trainGuide);
		
	}
	
	/**
	 * 閉じるボタンのハンドラ
	 *
	 */
	public class CloseHandler implements CGFUIHandler{

		public static final String HANDLER_NAME = "upgrade.close";
		
		public String getName() {
			return HANDLER_NAME;
		}
		
		public void onMove() {
			
		}
		
		public void onClick() {
			
			// Closing is delegated to TRJGameData rather than handled by this action.
			TRJGameData data = (TRJGameData)getMain().getGameData();
			data.closeDialog();
			
		}

		public void onRightClick() {

		}

		
	}

	
}
