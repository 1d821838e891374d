/*
 * Steps through an ordered list of game phases by index. Before moving, it commits or cancels the
 * current phase, then executes the next or previous one. The list must be set with setPhaseList
 * before any navigation, because every step reads it.
 */
package telroro.cgf;

import java.util.List;

/*******************************************************************************
 * フェーズ管理クラス
 */
public abstract class CGFPhaseManager {

	// フェーズリスト
	private List phaseList;

	// 現在のフェーズ
	private int phaseNo;

	// フェーズループを停止するフラグ
	private boolean stop = false;

	// ///////////////////////////////////////
	// プロパティマネージャ
	// ///////////////////////////////////////
	public abstract void buildPhaseList();

	// ////////////////////////////////////////
	// ゲーム進行業務
	// ////////////////////////////////////////

	/*******************************************************************************
	 * ネクストフェーズ
	 */
	public CGFGamePhase nextPhase() {
		// Running past the last phase wraps the index to 0 and returns null: with three phases at
		// index 2, the index becomes 0 and null marks the end of a round.
		int nextPhaseNo = getPhaseNo() + 1;
		if (nextPhaseNo < getPhaseList().size()) {
			this.setPhaseNo(nextPhaseNo);
			return getCurrentPhase();
		} else {
			// フェーズを一周した
			this.setPhaseNo(0);
			return null;
		}
	}

	/*******************************************************************************
	 * フェーズの実行
	 */
	public synchronized void runPhase(CGFGamePhase currentPhase) {
		currentPhase.doRun();
	}

	/*******************************************************************************
	 * プレビアスフェーズ
	 */
	public CGFGamePhase prevPhase() {
		int prevPhaseNo = getPhaseNo() - 1;
		// Stepping back from the first phase keeps index 0 and returns null, so returnPrevPhase
		// executes nothing.
		if (prevPhaseNo >= 0) {
			this.setPhaseNo(prevPhaseNo);
			return getCurrentPhase();
		} else {
			this.setPhaseNo(0);
			return null;
		}
	}

	/*******************************************************************************
	 * 現在のフェーズへのアクセッサ
	 */
	public CGFGamePhase getCurrentPhase() {
		return (CGFGamePhase) getPhaseList().get(getPhaseNo());
	}

	/**
	 * フェーズ完了処理
	 */
	public void finishPhase() {
		// 現在のフェーズをコミット
		getCurrentPhase().commit();
		// 次のフェーズに移動
		CGFGamePhase nextPhase = nextPhase();
		// The commit happens before nextPhase changes the index, so it applies to the phase being
		// finished. At the end of a round nothing is executed and the index is left at 0.
		if (nextPhase != null)
			nextPhase.execute();
	}

	public List getPhaseList() {
		return phaseList;
	}

	public void setPhaseList(List phaseList) {
		this.phaseList = phaseList;
	}

	public int getPhaseNo() {
		return phaseNo;
	}

	public void setPhaseNo(int phaseNo) {
		this.phaseNo = phaseNo;
	}

	public void returnPrevPhase() {
		// Cancel runs on the current phase before the index moves back.
		getCurrentPhase().cancel();
		CGFGamePhase prevPhase = prevPhase();
		if (prevPhase != null)
			prevPhase.execute();
	}

	/**
	 * @param stop
	 *            stop を設定。
	 */
	protected void setStop(boolean stop) {
		// In this class the flag is only stored and read through these accessors.
		this.stop = stop;
	}

	/**
	 * @return stop
	 */
	protected boolean isStop() {
		return stop;
	}

}
