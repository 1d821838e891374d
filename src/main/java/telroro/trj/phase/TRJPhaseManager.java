/*
 * Holds the phase order for each turn: turn start, movement, event termination, business
 * placement, construction and turn end, built once when the manager is created. waitAllStop sets
 * the stop flag, polls every 500 ms until no phase reports running, and then clears the flag.
 */
package telroro.trj.phase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFGamePhase;
import telroro.cgf.CGFPhaseManager;
import telroro.cgf.CGFTurnManager;
import telroro.trj.TRJMain;

/**
 * ゲームフェイズ切り替えマネージャ
 */
public class TRJPhaseManager
	extends CGFPhaseManager {
	
	private TRJMain main;
	private CGFTurnManager turnManager;

	public TRJPhaseManager(TRJMain main) {
		super();
		setMain(main);
		// main must be set before the list is built, because each phase is constructed with
		// getMain().
		buildPhaseList();
	}

	/**
	 * フェイズリストを構築する
	 */
	public void buildPhaseList() {
		List list = new ArrayList();
		list.add(new TRJTurnStartPhase(getMain(), this));
		list.add(new TRJMovementPhase(getMain(), this));
		list.add(new TRJEventTerminatePhase(getMain(), this));		
		list.add(new TRJBusinessPlacementPhase(getMain(), this));
		list.add(new TRJConstructionPhase(getMain(), this));
		list.add(new TRJTurnEndPhase(getMain(), this));
		setPhaseList(list);
	}
	
	public TRJMain getMain() {
		return main;
	}
	public void setMain(TRJMain main) {
		this.main = main;
	}
	public CGFTurnManager getTurnManager() {
		return turnManager;
	}
	public void setTurnManager(
		CGFTurnManager turnManager) {
		this.turnManager = turnManager;
	}

	/**
	 * 実行中の全フェイズの停止を待つ。
	 * 待機中は停止フラグを立てておく
	 */
	public void waitAllStop() {
			
		// すべて停止させる
		this.setStop(true);
		boolean allStop = false;
		// The loop has no timeout, so the call blocks for as long as any phase keeps reporting
		// that it is running.
		while (allStop == false) {
			allStop = true;
			Iterator i2 = this.getPhaseList().iterator();
			while (i2.hasNext()) {
				CGFGamePhase pe = (CGFGamePhase) i2.next();
				if (pe.isRunning()) {
					allStop = false;
				}
			}
			if (allStop == false) {
				try {
					Thread.sleep(500);
				}
				catch (InterruptedException e) {
					// Do nothing
				}
			}
		}
		// The stop flag is cleared only after a pass in which no phase was running.
		this.setStop(false);
	}
}
