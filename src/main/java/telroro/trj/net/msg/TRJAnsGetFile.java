package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;

/**
 * サーバから指定のファイルを取得要求に対する結果として返す
 * サーバ上にあるファイルの情報を表す情報のインスタンス。
 */
public class TRJAnsGetFile extends CGFNetMsg{
	/**
	 * 種類を表す文字列
	 */
	public static final String MSG_TYPE="AGF";
	/**
	 * ファイルのパス
	 */
	private String path;
	/**
	 * ファイルのデータ
	 */
	private byte[] data;
	/**
	 * 指定のファイルパスを設定し、インスタンスを生成。
	 * @param path 指定のファイルパス
	 */
	public TRJAnsGetFile(TRJMain main,String path){
		super.setMain(main);
		setPath(path);
	}
	/**
	 * コンストラクタ
	 * @param xml 元となるXMLデータ
	 * @param clientName 送信者の名前
	 */
	public TRJAnsGetFile(TRJMain main,Document xml,String clientName){
		setMain(main);
		parseDocument(xml);
	}

	/**
	 * resourceディレクトリ配下のファイルのみ、Base64で符号化して
	 * filedataノードとして追加する。
	 * @param xml XMLデータ
	 */
	public void formatDocumentNonCommon(Document xml){
		if(!CGFUtil.checkPathUnderDir(getPath(),"resource"))return;
		byte[] data=CGFUtil.readFileData(getPath());
		if(data==null)return;
		String dataStr = CGFUtil.encodeBase64(data);
		Element elm = xml.createElement("filedata");
		elm.setAttribute("path",getPath());
		elm.setAttribute("size",String.valueOf(data.length));
		elm.setTextContent(dataStr);
		xml.getDocumentElement().appendChild(elm);
	}
	/**
	 * 種類を返す。
	 * @return 種類を表す固定の文字列
	 */
	public String getMsgType(){
		return MSG_TYPE;
	}
	/**
	 * filedataノードを読み込み、
	 * メンバ変数に値を設定する。
	 * @param xml XMLデータ
	 */
	public void parseDocumentNonCommon(Document xml){
		Node root = xml.getDocumentElement();
		Node node = CGFXMLUtil.getChildNode(root,"filedata");
		if(node==null)return;
		setPath(CGFXMLUtil.getAttributeByName(node,"path"));
		String dataStr = node.getTextContent();
		setData(CGFUtil.decordBase64(dataStr));
	}
	/**
	 * ファイルのパスを設定する。
	 * @param path ファイルのパスの値
	 */
	public void setPath(String path){
		this.path=path;
	}
	/**
	 * ファイルのパスを返す。
	 * @return ファイルのパスの値
	 */
	public String getPath(){
		return path;
	}
	/**
	 * ファイルのデータを設定する。
	 * @param data ファイルのデータ
	 */
	public void setData(byte[] data){
		this.data=data;
	}
	/**
	 * ファイルのデータを返す。
	 * @return ファイルのデータ
	 */
	public byte[] getData(){
		return data;
	}
}
