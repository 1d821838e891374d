package telroro.trj.net.msg;

import org.w3c.dom.Document;

import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

/**
 * サーバへの接続要求に対する結果として返す情報のインスタンス。
 */
public class TRJAnsConnect extends CGFNetMsg{
	/**
	 * 種類を表す文字列
	 */
	public static final String MSG_TYPE="AMG";
	/**
	 * 種類を返す。
	 * @return 種類を表す固定の文字列
	 */
	public String getMsgType(){
		return MSG_TYPE;
	}
	/**
	 * デフォルトのコンストラクタ。
	 */
	public TRJAnsConnect(TRJMain main){
		setMain(main);
	}
	/**
	 * コンストラクタ
	 * @param xml 元となるXMLデータ
	 * @param clientName 送信者の名前
	 */
	public TRJAnsConnect(TRJMain main,Document xml,String clientName){
		setMain(main);
		parseDocument(xml);
	}
	/**
	 * このインスタンスの内容を表すXMLデータの取得処理。<br>
	 * 便宜的に処理なし。
	 * @param xml XMLデータ
	 */
	public void formatDocumentNonCommon(Document xml){
	}
	/**
	 * XMLデータの展開処理。<br>
	 * 便宜的に処理なし。
	 * @param xml XMLデータ
	 */
	public void parseDocumentNonCommon(Document xml){
	}
}
