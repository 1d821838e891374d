/*
 * Carries ranking data as type ARK. An instance built for sending holds a RecordListData and
 * writes its node under the root. An instance built from a document rebuilds the RecordListData
 * from the recordlist child of the root.
 */
package telroro.trj.net.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.TRJRecordManager;

/**
 * ランキング応答メッセージ.
 */
public class TRJAnsRank extends CGFNetMsg {
	
	public final static String MSG_TYPE = "ARK";
	private TRJRecordManager.RecordListData recordData;
	
	public TRJAnsRank(TRJMain main, TRJRecordManager.RecordListData record) {
		setMain(main);
		setRecordData(record);
	}

	public TRJAnsRank(TRJMain main, Document xml) {
		setMain(main);
		parseDocument(xml);
	}

	/**
	 * 機能概要：メッセージタイプを取得する.
	 */
	public String getMsgType() {
		return MSG_TYPE;
	}

	public void formatDocumentNonCommon(Document xml) {
		Element root=xml.getDocumentElement();
		// With no record data the reply carries only the root, so the receiver finds no recordlist
		// child.
		if (getRecordData()!=null) {
			Node node=getRecordData().createNode(xml);
			root.appendChild(node);
		}
	}

	public void parseDocumentNonCommon(Document xml) {
		Element root=xml.getDocumentElement();
		Node node=CGFXMLUtil.getChildNode(root, "recordlist");
		// A missing recordlist leaves recordData as it was, which is null for an object built from
		// a document.
		if (node!=null) {
			TRJRecordManager.RecordListData data=new TRJRecordManager.RecordListData(node);
			setRecordData(data);
		}
	}

	public void setRecordData(TRJRecordManager.RecordListData recordData) {
		this.recordData = recordData;
	}

	public TRJRecordManager.RecordListData getRecordData() {
		return recordData;
	}

}
