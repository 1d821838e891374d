/*
 * Carries the whole saved game state. On the sending side the game data is saved into a document
 * that the base class then writes. On the receiving side the gamedata node is loaded back into the
 * client's main, refreshing its board and console before the client starts requesting from the
 * server.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import telroro.cgf.CGFGameData;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.msg.CGFAnsAllData;
import telroro.trj.TRJMain;

/**
 * ゲーム全体の情報を取得する要求に対する結果として返す
 * サーバ上にあるゲーム全体の情報を表す情報のインスタンス。
 */
public class TRJAnsAllData extends CGFAnsAllData{
	/**
	 * コンストラクタ。<br>
	 * リプレイ中の場合はステップを5とする。
	 * @param main ゲームデータ
	 */
	public TRJAnsAllData(TRJMain main){
		super(main);
		// During a replay the answer reports the game-over step instead of the live one.
		if(getMain().getGameData().isInReplay()){
			setStep(CGFGameData.STEP_GAME_OVER);
		}
	}
	/**
	 * コンストラクタ
	 * @param xml 元となるXMLデータ
	 * @param clientName 送信者の名前
	 */
	public TRJAnsAllData(TRJMain main,Document xml,String clientName){
		super(main,xml,clientName);
	}
	/**
	 * ゲームデータを保存したXMLデータを設定し、
	 * 表すXMLデータに追加する。
	 * @param xml XMLデータ
	 */
	public void formatDocumentNonCommon(Document xml){
		try{
			// The game data is saved and set before the base class formats, so the base class
			// works on the current state; any exception is only printed, not rethrown.
			Document doc = getMain().getGameData().saveGameData();
			setDoc(doc);
			super.formatDocumentNonCommon(xml);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 表すXMLデータの直下のgamedataノードを、
	 * ゲームデータとして読み込む。
	 * そして
	 * game.TRJGameData.setNetMode(int)に2、
	 * run.TRJConsole.getInputArea().setEditable(boolean)にtrueを設定する。
	 * また、run.TRJConsole.autofit()とrun.TRJMainFrame.autoFitSize()
	 * を呼んで、画面を合わせる。
	 * また、run.TRJConsole.startRequest()を呼んで、サーバからの通信を開始する。
	 * @param xml
	 */
	public void parseDocumentNonCommon(Document xml){
		Node elm = CGFXMLUtil.readNodeByXPath(xml,"/msg/gamedata");
		if(elm!=null){
			// The node belongs to the received document, so it must be imported into the fresh
			// document before it can be appended, as DOM requires.
			Document doc = CGFXMLUtil.createNewDocument();
			doc.appendChild(doc.importNode(elm,true));
			setDoc(doc);
			try{
				// Input is locked while the game data is rebuilt; the finally block reopens it and
				// starts requesting even when setup throws.
				getMain().getConsole().getInputArea().setEditable(false);
				getMain().setupGameData(doc);
				getMain().getMainFrame().autoFitSize();
				getMain().getGameData().repaintBoard();
				getMain().getGameData().setNetMode(2);
				getMain().getGameData().scrollToCenter();
				getMain().getConsole().autofit();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				getMain().getConsole().getInputArea().setEditable(true);
				getMain().getConsole().startRequest();
			}
		}
	}
	/**
	 * 自分自身が属しているゲームデータを返す。
	 * @return ゲームデータ
	 */
	public TRJMain getMain(){
		return (TRJMain)super.getMain();
	}

}
