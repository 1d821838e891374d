package telroro.trj;

/**
 * One executor per TRJEvent, chosen by the counter's etype. TRJEventManager asks every active
 * executor and treats a single true answer as the rule applying. It also sums the modifier values
 * over all events.
 */
public interface TRJEventExecutor {
	
	/** このExecutorの処理対象となるTRJEventを返す */
	public TRJEvent getEvent();
	
	/** このExecutorの処理対象となるTRJEventのイベントタイプを返す */
	public String getEventType();

	/** イベントの発生処理 */
	public void execute();
	
	/** イベントの解消処理 */
	public void complete();
	
	/** ノーコンに該当するか 地形から判断 */
	public boolean isNoConst(String loc);
	
	/** ノーコンに該当するか プレイヤ番号から判断 */
	public boolean isNoConstPlayer(String player);

	/** ノーフェリーに該当するか */
	public boolean isNoFerry();
	
	/** ノームーブに該当するか 地形から判断 */
	public boolean isNoMove(String loc);
	
	/** ノームーブに該当するか プレイヤ番号から判断 */
	public boolean isNoTurnPlayer(String pno);
	
	/** ストップに該当するか */
	public boolean isStopTerrain(String loc);
	
	/** ノーロードに該当するか */
	public boolean isNoLoad(String ttype);
	
	/** ノーレールに該当するか */
	public boolean isNoUseRail(String license);
	
	/** Mｇ枠増減分 */
	public int modifierMgBizMax();
	
	/** Ｍｎカード増減分 */
	public int modifierMnBizMax();
	
	/** 指定期間か */
	public boolean isOnSeason(String season);
	
	/** 指定プレイヤに対するアップグレードがないかどうか */
	public boolean isNoUpgrade(String pno);
	
	/** 収益拡大対象かどうか */
	public boolean isMoreBiz();
	
	/** 経路探索において半分移動かどうかを指定 */
	public boolean isMoveHalfRate(String path);

}
