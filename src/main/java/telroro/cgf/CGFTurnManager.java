/*
 * Tracks the turn number, the 0-based index of the player to move, and the phase number, which is
 * held by the CGFPhaseManager. nextPhase asks the phase manager for the next phase and runs it.
 * When the phase manager returns null, play passes to the next active player with a higher index,
 * and if there is none, nextTurn increments the turn and restarts from the first active player at
 * phase 0. setTurnPlayerPhase and readTurnPlayerPhase copy the three values to and from attributes
 * of a map document's /gamedata element.
 */
package telroro.cgf;

import java.util.List;

import org.w3c.dom.Element;

/**
 * ターン・手番・フェーズの進行を管理する。
 */
public class CGFTurnManager {

	/** The main. */
	private CGFMain main ;
	
	/** The phase manager. */
	private CGFPhaseManager phaseManager ;
	
	/**
	 * 現在の手番。プレイヤーナンバー。(0から)
	 */
	private int playerNo ;

	private int turn;
	
	public CGFTurnManager(CGFMain main , CGFPhaseManager phaseManager){
		setMain(main);
		setPhaseManager(phaseManager);
		init();
	}
	
	public void init(){
		setup(1,0,0);
	}
	
	/**
	 * Only sets the state; no phase is executed, so the caller must call startTurn to run the
	 * current phase.
	 */
	public void setup(int turn , int playerNo , int phaseNo){
		setTurn(turn);
		setPlayerNo(playerNo);
		setPhaseNo(phaseNo);
	}
	
	public void setTurnPlayerPhase( CGFMapDocument doc){
		Element node = (Element)CGFXMLUtil.readNodeByXPath(doc.getDocument() , "/gamedata");
		node.setAttribute("turn", String.valueOf(this.getTurn()));
		node.setAttribute("turnplayer", String.valueOf(this.getPlayerNo()));
		node.setAttribute("phase", String.valueOf(this.getPhaseNo()));
	}
	
	public void readTurnPlayerPhase(CGFMapDocument doc){
		Element node = (Element)CGFXMLUtil.readNodeByXPath(doc.getDocument() , "/gamedata");
		this.setTurn(CGFXMLUtil.getAttributeIntegerByName(node, "turn"));
		this.setPlayerNo(CGFXMLUtil.getAttributeIntegerByName(node, "turnplayer"));
		this.setPhaseNo(CGFXMLUtil.getAttributeIntegerByName(node, "phase"));
	}
	
	/**
	 * Start turn.
	 */
	public void startTurn(){
		
		getPhaseManager().getCurrentPhase().execute();
	}
	
	/**
	 * 次のフェーズへ移動する。
	 */
	public void nextPhase(){
		CGFGamePhase nextPhase;
		if ((nextPhase = getPhaseManager().nextPhase()) != null) {
			nextPhase.execute();
			return;
		}else{
			// A null return means no active player with a higher index remains, so the turn
			// advances.
			CGFPlayer nextPlayer = nextPlayerTurn();
			if(nextPlayer==null){
				nextTurn();
			}
		}
		
	}
	/**
	 * 次のターンへ移動する。
	 */
	public void nextTurn(){
		
		setTurn(getTurn() + 1) ;
		// Picks the lowest active index: with 3 players where 0 is inactive and 1 is active,
		// playerNo becomes 1. If none is active, the loop leaves playerNo at the last index and
		// phase 0 still runs.
		for(int i = 0 ; i < getMain().getGameData().getNinzu() ; i ++){
			setPlayerNo(i);
			if(getTurnPlayer().isActive()){
				// 初めのアクティブなプレイヤーをターンプレイヤーにする
				break;
			}
		}
		// フェーズを0フェーズにセット
		setPhaseNo(0);
		getPhaseManager().getCurrentPhase().execute();
	}
	
	/**
	 * 次のプレイヤーへ移動する
	 * @return 進んだプレイヤー
	 */
	public CGFPlayer nextPlayerTurn(){
		// Scans only indices above the current one and never wraps to 0. For example, with 4
		// players, current 1, player 2 inactive and 3 active, it sets 2, then 3, and runs player
		// 3's phase 0. If it finds no active player, playerNo stays at the last index tried.
		for(int i = 0 ; i < getMain().getGameData().getNinzu() ; i ++){
			int nextPlayerNo = getPlayerNo() + 1;
			if(nextPlayerNo >=getMain().getGameData().getNinzu()) {
				// 次のプレイヤーがいない場合
				break;
			}
			setPlayerNo(nextPlayerNo);
			// フェーズを0フェーズにセット
			getPhaseManager().setPhaseNo(0);
			if(getTurnPlayer().isActive()){
				// 初めのアクティブなプレイヤーをターンプレイヤーにする
				getPhaseManager().getCurrentPhase().execute();
				return getTurnPlayer();
			}
		}
		// ここに来た場合、アクティブなプレイヤーはいない。
		return null;
	}

	
	public List getPlayerList(){
		return getMain().getGameData().getPlayerList();
	}
	
	/**
	 * Gets the main.
	 * 
	 * @return the main
	 */
	public CGFMain getMain() {
		return main;
	}
	
	/**
	 * Sets the main.
	 * 
	 */
	public void setMain(CGFMain main) {
		this.main = main;
	}
	
	/**
	 * Gets the phase manager.
	 * 
	 * @return the phaseManager
	 */
	public CGFPhaseManager getPhaseManager() {
		return phaseManager;
	}
	
	
	/**
	 * Sets the phase manager.
	 * 
	 */
	public void setPhaseManager(CGFPhaseManager phaseManager) {
		this.phaseManager = phaseManager;
	}

	/**
	 * Gets the turn.
	 * 
	 * @return the turn
	 */
	public int getTurn() {
		return turn;
	}
	
	/**
	 * Sets the turn.
	 * 
	 */
	public void setTurn(int turn) {
		this.turn = turn;
	}	
	/**
	 * Gets the player no.
	 * 
	 * @return the playerNo
	 */
	public int getPlayerNo() {
		return playerNo;
	}
	
	/**
	 * Sets the player no.
	 * 
	 */
	public void setPlayerNo(int playerNo) {
		this.playerNo = playerNo;
	}
	
	/**
	 *
	 * プレイヤー番号からセットする。
	 */
	public void setPlayerNo(String pno){
	    // Matches pno against each player's number; if none matches, playerNo is left unchanged.
	    for(int i = 0 ; i < getPlayerList().size() ; i++){
	        CGFPlayer player = (CGFPlayer)getPlayerList().get(i);
	        if(pno.equals(player.getNo())){
	            setPlayerNo(i);
	            break;
	        }
	    }
	}

	/**
	 * Gets the phase no.
	 * 
	 * @return the phase no
	 */
	public int getPhaseNo(){
		return getPhaseManager().getPhaseNo();
	}
	
	/**
	 * Sets the phase no.
	 * 
	 */
	public void setPhaseNo(int phaseNo){
		getPhaseManager().setPhaseNo(phaseNo);
	}
	
	/**
	 * Gets the turn player.
	 * 
	 * @return the turnPlayer
	 */
	public CGFPlayer getTurnPlayer() {
		
		// Returns null when the index is past the end of the list, but nextTurn and nextPlayerTurn
		// call isActive on the result without checking.
		if(getPlayerList().size() <= getPlayerNo()){
			return null ;
		}
		return (CGFPlayer)getPlayerList().get(getPlayerNo());
	}

	/**
	 * 手番開始メッセージを表示する。
	 */
	public void dispPlayerStartMessage(){
		
		String msg = getTurnPlayer().getName() +"さんの手番です" ;
		getMain().showMsgDialog(msg);
	}
	
	/**
	 * 勝利メッセージを表示する。
	 * 
	 * @param no プレイヤー番号
	 */
	public void dispVictory(String no){
		// Falls back to the current turn player when no player's number equals no.
		CGFPlayer winner = getTurnPlayer();
		for(int i = 0 ; i < getPlayerList().size() ; i++){
			CGFPlayer player = (CGFPlayer)getPlayerList().get(i);
			if(no.equals(player.getNo())){
				winner = player;
				break;
			}
		}
		String msg = winner.getName() +"さんの勝利です。"+ CGFUtil.BR+"おめでとうございます！" ;
		getMain().showMsgDialog(msg);
	}
	
}
