package telroro.trj.phase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFMode;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJEvent;
import telroro.trj.TRJEventManager;
import telroro.trj.TRJMain;
import telroro.trj.layer.TRJEventListLayer;

/**
 * イベント終了フェイズ
 */
public class TRJEventTerminatePhase extends CGFGamePhase {

	/** フェイズ名 */
	public static final String PHASE_NAME = "イベント終了フェイズ";

	/** main */
	private TRJMain main;

	/** phaseManager */
	private TRJPhaseManager phaseManager;
	
	/**
	 * コンストラクタ
	 * @param main TRJMain
	 * @param phaseManager フェイズマネージャ
	 */
	public TRJEventTerminatePhase(TRJMain main, TRJPhaseManager phaseManager) {
		setMain(main);
		setPhaseManager(phaseManager);
	}
	
	/**
	 * フェイズ名取得
	 * @return フェイズ名
	 */
	public String getPhaseName() {
		return PHASE_NAME;
	}
	
	/**
	 * フェイズの実行
	 */
	public void doRun() {
			TRJEventManager eventManager = getMain().getGameData().getEventManager();
			TRJBusinessManager bizManager = getMain().getGameData().getBusinessManager();
	
			// remove list
			List removeList = new ArrayList();
			// get event list.
			for (Iterator ite = eventManager.getEventList().iterator(); ite.hasNext(); ) {
				TRJEvent event = (TRJEvent) ite.next();
				// if the term is over
				if (event.hasOverTerm()) {
					// add to remove list.
					removeList.add(event);
				}
			}
			
			// Events are ended in a second loop so endEvent never changes the event list while it
			// is being iterated.
			for (Iterator ite=removeList.iterator(); ite.hasNext(); ) {
				TRJEvent event = (TRJEvent) ite.next();
				// remove from event list.
				eventManager.endEvent(event);
				// remove from business working map.
				bizManager.getWorkingEventMap().remove(event.getCounter().getNo());
			}
		
			// Sends a copy, so later changes to the event list do not alter the queued data.
			List list = new ArrayList(eventManager.getEventList());
			// イベントリスト送信
			getMain().getGameData().addChangeDataEventList(list);

			// Stage music comes back only when no event is still working, and it is not restarted
			// if that file is already playing.
			if (bizManager.getWorkingEventMap().size() == 0 && // 仕事中のイベントが存在しない
				!getMain().isServerMode()) { //サーバモードではない場合
				// 背景音楽
				String soundFile = getMain().getGameData().getStageManager().getStageSound();
				// 背景音楽サウンドが存在する場合で、指定されている背景音楽が違う場合
				if (soundFile != null && !soundFile.equals(getMain().getSoundManager().getCurrentSoundFile())) {
					// サウンド開始
					getMain().getSoundManager().playSound(soundFile);
				}
			}

			//イベントリスト
			TRJEventListLayer eventListLayer = (TRJEventListLayer) getMain().getGameData().getLayer("eventListLayer");

			// The layer is looked up in server mode too, but it is only drawn on the client.
			if (!getMain().isServerMode()) {
				//再描画
				List list2 =  eventListLayer.drawBoard();
				getMain().getGameData().repaintRectangleList(list2);
			}
			//フェイズ終了
			finish();
	}

	/**
	 * mainを取得します。
	 * @return main
	 */
	public TRJMain getMain() {
		return main;
	}

	/**
	 * mainを設定します。
	 * @param main main
	 */
	public void setMain(TRJMain main) {
		this.main = main;
	}

	/**
	 * phaseManagerを取得します。
	 */
	public TRJPhaseManager getPhaseManager() {
		return phaseManager;
	}

	/**
	 * phaseManagerを設定します。
	 * @param phaseManager phaseManager
	 */
	public void setPhaseManager(TRJPhaseManager phaseManager) {
		this.phaseManager = phaseManager;
	}

	/**
	 * 実装クラスのフェイズ開始時のデフォルトモードを取得します。
	 * @return デフォルトモード
	 */
	public CGFMode getDefaultMode() {
		return (CGFMode) getMain().getGameData().getModeList().get("DisplayMode");
	}
	
}
