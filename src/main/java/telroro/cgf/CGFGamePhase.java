/*
 * Base for one stage of a game driven by a CGFPhaseManager. execute and restart each start a new
 * thread on this object and do nothing once the manager is stopped. run hands the phase to the
 * manager's runPhase and keeps the running flag set until it returns. Subclasses supply the name,
 * the work in doRun and the mode active during the phase.
 */
package telroro.cgf;

/**
 * ゲームの各局面ごとの処理を納めた抽象クラス。各サブクラスでゲームの局面ごとの処理を実装する
 *
 */

public abstract class CGFGamePhase implements Runnable{
    private CGFPhaseManager phaseManager;
    private boolean restart = false;
    /**
     * Static, so one flag is shared by every phase instance rather than kept per phase.
     */
    private static boolean running;

    /**
     * 局面の名前を返す。
     */
    public abstract String getPhaseName();

    /**
     * 局面処理を別スレッドで開始する。
     */
    public void execute(){
    	if (getPhaseManager().isStop()){return;}
    	// Set before start, so the new thread sees it; through isRestart a phase can tell a fresh
    	// run from a restart.
    	setRestart(false);
    	Thread thread = new Thread(this);
        thread.start();
    }

    public void restart(){
    	if (getPhaseManager().isStop()){return;}
    	setRestart(true);
    	Thread thread = new Thread(this);
        thread.start();
    }

	/**
	 * 	局面処理のメイン部分。
	 */
	public final void run(){
		setRunning(true);
		try{
			getPhaseManager().runPhase(this);
		}finally{
			// Cleared in finally, so it drops even when runPhase throws.
			setRunning(false);
		}
	}
	public abstract void doRun();

	/**
	 * 	局面処理の終了を伝える。
	 */
	public void finish(){
		// Only the manager's current phase, matched by name, ends the phase; calls from any other
		// phase are ignored.
		if (getPhaseName().equals(getPhaseManager().getCurrentPhase().getPhaseName())){
			getPhaseManager().finishPhase();
		}
    }


	/**
	 * 直前の局面に戻る。
	 */
	public void returnPrevPhase(){
		getPhaseManager().returnPrevPhase();
	}


	public void setPhaseManager(CGFPhaseManager phaseManager){
    	this.phaseManager = phaseManager;
    }
    public CGFPhaseManager getPhaseManager(){
    	return phaseManager;
    }

	public abstract CGFMode getDefaultMode();
	public boolean isRestart() {
		return restart;
	}
	public void setRestart(boolean restart) {
		this.restart = restart;
	}
	/**
	 * 局面処理が完了した場合(OKの場合)に呼び出される
	 */
	public void commit(){};
	/**
	 * 局面処理がキャンセルされた場合に呼び出される
	 */
	public void cancel(){};
	protected void setRunning(boolean running){
		CGFGamePhase.running = running;
	}

    public boolean isRunning() {
        return CGFGamePhase.running;
    }
}
