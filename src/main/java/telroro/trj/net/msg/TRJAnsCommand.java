package telroro.trj.net.msg;

import org.w3c.dom.Document;

import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

/**
 * クライアント側の人間のコマンド実行要求に対する結果として
 * 返されるクライアント側の
 * 各種コマンドの実行結果を表す情報のインスタンス。
 */
public class TRJAnsCommand extends CGFNetMsg{
	/**
	 * 種類を表す文字列
	 */
	public static final String MSG_TYPE="ACM";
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
	public TRJAnsCommand(TRJMain main){
		setMain(main);
	}
	/**
	 * コンストラクタ。通信上の文字列からインスタンスを復元する。
	 * @param xml 送信された文字列
	 * @param clientName 送信相手のクライアント名
	 */
	public TRJAnsCommand(TRJMain main,Document xml,String clientName){
		setMain(main);
		parseDocument(xml);
	}
	/**
	 * このインスタンスの内容を表すXMLデータの取得処理。<br>
	 * 便宜的に処理がない。
	 * @param xml XMLデータ
	 */
	public void formatDocumentNonCommon(Document xml){
	}
	/**
	 * XMLデータの展開処理。<br>
	 * 特段の処理なし。
	 * @param xml XMLデータ処理。
	 */
	public void parseDocumentNonCommon(Document xml){
	}
}
