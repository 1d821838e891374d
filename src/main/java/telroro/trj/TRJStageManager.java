/*
 * Keeps every stage from the game data in document order, tracks the current stage number and
 * decides when the next stage is reached. The constructor reads gamedata/stagelist/stage and the
 * gamedata "stage" attribute, and setStageNode writes the number back. getNextStage must be called
 * before changeStage, because it records the player who unlocked the stage. changeStage gives that
 * player the stage title after playing sounds and placing or removing season business counters.
 */
package telroro.trj;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFMapDocument;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFXMLUtil;
import telroro.trj.layer.TRJBusinessLayer;

/*
 * 駅の指定
 */
public class TRJStageManager {

	private TRJMain main;
	/**
	 * Keyed by stage number in insertion order; a duplicate number replaces the earlier stage but
	 * keeps its position.
	 */
	private LinkedHashMap stageMap = new LinkedHashMap();
	/**
	 * The empty string means no stage yet; it sorts before every non-empty number, so getNextStage
	 * then picks the first stage.
	 */
	private String stageNo = "";
	private String clearPlayerNo = "";

    public TRJStageManager(TRJMain main, Node node) {
    	setMain(main);
    	getStageMap().clear();

		Node rootNode = CGFXMLUtil.getChildNode(node, "gamedata");
		List nodeList = CGFXMLUtil.getChildNodeList(CGFXMLUtil.getChildNode(rootNode, "stagelist"), "stage");
    	// Without a stage list the current number stays at its initial empty string.
    	if (nodeList == null) {
    		return;
    	}
        
        Iterator ite = nodeList.iterator();
        while (ite.hasNext()) {
        	Node stageNode = (Node)ite.next();
        	TRJStage stage = new TRJStage(getMain(), stageNode);
        	getStageMap().put(stage.getNo(), stage);
        }
        
		String stageAttr = CGFXMLUtil.getAttributeByName(rootNode, "stage");
		if (stageAttr != null) {
			setStageNo(stageAttr);
		} else {
			setStageNo("");
		}
    }

	public void setStageNode(CGFMapDocument doc) {
		Element node  = (Element)CGFXMLUtil.readNodeByXPath(doc.getDocument(), "/gamedata");
		node.setAttribute("stage", String.valueOf(getStageNo()));
	}

	public LinkedHashMap getStageMap() {
		return stageMap;
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}

	public TRJMain getMain() {
		return main;
	}

	public void setStageNo(String stageNo) {
		this.stageNo = stageNo;
	}

	public String getStageNo() {
		return stageNo;
	}
	
	/**
	 * 次の駅の取得
	 * 
	 * @return                このステージの次のステージ
	 */
	public TRJStage getNextStage() {
		int nop = getMain().getGameData().getNinzu();
		TRJStage nextStage = null;
        Iterator ite = getStageMap().values().iterator();
        while (ite.hasNext()) {
        	TRJStage stage = (TRJStage)ite.next();
        	// Numbers compare as strings, so "10" sorts before "9"; the first stage in map order
        	// that is greater than the current one is chosen, not the smallest greater one.
        	if (stage.getNo().compareTo(getStageNo()) > 0) {
        		nextStage = stage;
        		break;
        	}
        }
        if (nextStage == null) {
        	return null;
        }
        // Among the first getNinzu() players in list order, the first whose connection is at least
        // the stage's connect value is recorded as the clearing player, e.g. connect 5 with
        // connections 3 and 6 picks the second player.
        for (int i = 0; i < nop; i++) {
            TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayerList().get(i);
        	int connection = player.getConnection();
        	if (nextStage.getConnect() <= connection) {
                setClearPlayerNo(player.getNo());
                return nextStage;
        	}
        }
        return null;
	}
	
	/**
	 * 現在の駅の取得
	 * 
	 * @return                このステージ
	 */
	public TRJStage getCurrentStage() {
		return (TRJStage)getStageMap().get(getStageNo());
	}
	
	/**
	 * 駅の変更
	 * 
	 * @param nextStage       変更後の駅
	 */
	public void changeStage(TRJStage nextStage) {
		setStageNo(nextStage.getNo());

		
		// Sound and repainting are skipped in server mode, while the number, title and counter
		// changes still happen.
		if (!getMain().isServerMode()) {
			String strSound = getMain().getSoundSetting().getStageSound(nextStage.getNo());
			getMain().getSoundManager().playSound(strSound);
		}
	   
		// Uses the clearing player set by getNextStage; an empty or unknown number yields no
		// player and no title change.
		if (nextStage.getTitle() != null) {
	        TRJPlayer clearPlayer = (TRJPlayer)getMain().getGameData().getPlayer(getClearPlayerNo());
	        if (clearPlayer != null) {
	        	clearPlayer.setTitle(nextStage.getTitle());
	        }
		}
		if (nextStage.getPlaceBizList().size() > 0) {
	        Iterator ite = nextStage.getPlaceBizList().iterator();
	        while (ite.hasNext()) {
	        	String season = (String)ite.next();
	    		getMain().getGameData().getBusinessManager().placeSeasonCounters(season);
		    } 
		}
		if (nextStage.getRemoveBizList().size() > 0) {
	        Iterator ite = nextStage.getRemoveBizList().iterator();
	        while (ite.hasNext()) {
	        	String season = (String)ite.next();
	    		getMain().getGameData().getBusinessManager().removeSeasonCounters(season);
		    } 
		}
		if (!getMain().isServerMode()) {
            getMain().getSoundManager().playEffect(getMain().getSoundSetting().getEffectSound("stage"));
            List listDisp = ((TRJBusinessLayer)getMain().getGameData().getLayer("business")).repaintAll();
            getMain().getGameData().repaintRectangleList(listDisp);
        }
	}

	/**
	 * クリアしたプレイヤーの設定
	 * 
	 * @param clearPlayerNo   駅をクリアしたプレイヤーを設定しておく
	 */
	public void setClearPlayerNo(String clearPlayerNo) {
		this.clearPlayerNo = clearPlayerNo;
	}

	/**
	 * クリアしたプレイヤーの取得
	 * 
	 * @return                駅をクリアしたプレイヤーを返す
	 */
	public String getClearPlayerNo() {
		return clearPlayerNo;
	}

	/**
	 * クリアしたプレイヤーの名前を取得
	 * 
	 * @return                               クリアプレイヤーの名前 
	 */
	public String getClearPlayerName() {
		
		if ("".equals(getClearPlayerNo())) {
			return "";
		}
		CGFPlayer player = getMain().getGameData().getPlayer(getClearPlayerNo());
		if (player == null) {
			return "";
		}
		return player.getName();
	}

	/*
	 * 現在の駅で除去される会社か
	 */
	public boolean isRemoveBiz(String season) {
		// Requires the current stage number to be present in the map.
		return getCurrentStage().getRemoveBizList().contains(season);
	}

	/**
	 * ターミナルの通過禁止チェック
	 * 
	 * @param terrain         ターミナルのコード
	 * @return                禁止ならtrue
	 */
	public boolean containsNoEnter(String terrain) {
		// Returns false when there is no current stage or no terrain, so movement is only blocked
		// by an explicit noenter entry.
		if (getCurrentStage() == null) {
			return false;
		}
		if (terrain == null) {
			return false;
		}
		if (getCurrentStage().getNoEnterList() == null) {
			return false;
		}
		return getCurrentStage().getNoEnterList().contains(terrain);
	}

	/**
	 * 駅サウンドファイルの取得
	 * 
	 * @return  駅サウンドファイル
	 */
	public String getStageSound() {
		return getMain().getSoundSetting().getStageSound(getStageNo());
	}
}
