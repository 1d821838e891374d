/*
 * A debug dialog whose handlers close it or start one of sixteen business events. Each
 * `EventHandler` answers to the part name `debug.eventNN` and, on click, looks up its `9NN` key in
 * the business manager's event map and starts that event. The class keeps its own `TRJMain`
 * reference through overridden `setMain`/`getMain`.
 */
package telroro.trj.action;

import java.util.HashMap;
import java.util.Map;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJEventCounter;
import telroro.trj.TRJMain;

/*
 * デバッグダイアログアクションクラス
 */
public class TRJDebugDialogAction extends CGFDialogAction {
	public static final String DIALOG_NAME = "debug";
	
	/**
	 * The constructor's `setMain` call dispatches to the override below, so `getMain` returns this
	 * field.
	 */
	private TRJMain main;

	public TRJDebugDialogAction(TRJMain main) {
		this.setMain(main);

		super.setCloseEnable(true);
	}
	
	public Map createHandlerMap() {
		Map map = new HashMap();
		CGFUIHandler handler;
		
		handler = new CloseHandler();
		map.put(handler.getName(), handler);

		// Handler number n is paired with event key "9" followed by n in two digits; both
		// sequences run from 1 to 16.
		handler = new EventHandler(1, "901");
		map.put(handler.getName(), handler);

		handler = new EventHandler(2, "902");
		map.put(handler.getName(), handler);

		handler = new EventHandler(3, "903");
		map.put(handler.getName(), handler);

		handler = new EventHandler(4, "904");
		map.put(handler.getName(), handler);

		handler = new EventHandler(5, "905");
		map.put(handler.getName(), handler);

		handler = new EventHandler(6, "906");
		map.put(handler.getName(), handler);

		handler = new EventHandler(7, "907");
		map.put(handler.getName(), handler);

		handler = new EventHandler(8, "908");
		map.put(handler.getName(), handler);

		handler = new EventHandler(9, "909");
		map.put(handler.getName(), handler);

		handler = new EventHandler(10, "910");
		map.put(handler.getName(), handler);

		handler = new EventHandler(11, "911");
		map.put(handler.getName(), handler);

		handler = new EventHandler(12, "912");
		map.put(handler.getName(), handler);

		handler = new EventHandler(13, "913");
		map.put(handler.getName(), handler);

		handler = new EventHandler(14, "914");
		map.put(handler.getName(), handler);

		handler = new EventHandler(15, "915");
		map.put(handler.getName(), handler);

		handler = new EventHandler(16, "916");
		map.put(handler.getName(), handler);

		return map;
	}

	public void commit() {
	}

	public String getDialogName() {
		return DIALOG_NAME;
	}

	public void setup() {
	}

	/** 「閉じる」選択ハンドラ */
	public class CloseHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "debug.close";

		public String getName() {
			return HANDLER_NAME;
		}
		
		public void onClick() {
			getMain().getGameData().closeDialog();
		}
		
		public void onRightClick() {
		}

		public void onMove() {
		}
		
	}

	/** イベント選択ハンドラ */
	public class EventHandler implements CGFUIHandler {
		private int no;
		private String bno;
		
		public EventHandler(int no, String bno) {
			this.bno = bno;
			this.no = no;
		}

		public String getName() {
			// A zero is prefixed and the last two characters are kept: 1 becomes "01" and 16
			// becomes "16". A number above 99 would keep only its last two digits.
			String sno = "0" + String.valueOf(no);
			sno = sno.substring(sno.length() - 2);
			return "debug.event" + sno;
		}
		
		public void onClick() {
			TRJBusinessManager manager = getMain().getGameData().getBusinessManager();
			// The event is looked up by `bno`, not by `no`; whatever the map holds for that key is
			// passed straight to `eventStart`.
			TRJEventCounter eventCounter = (TRJEventCounter) manager.getAllEventMap().get(bno);
			manager.eventStart(eventCounter);
		}
		
		public void onRightClick() {
		}
	
		public void onMove() {
		}
		
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}

	public TRJMain getMain() {
		return main;
	}

}
