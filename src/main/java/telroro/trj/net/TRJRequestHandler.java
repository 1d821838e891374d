/*
 * Dispatches each incoming XML request by its three-letter type code. It builds the matching
 * request object from the document and, when the request changes state, runs it against the
 * receiving thread. It then builds the answer message and returns its formatted Document. Connect
 * requests pass a version check and, on a server with no map loaded yet, an admin-selection step
 * that sends the map list only to the admin client. Game state, settings and the admin user are
 * all reached through the TRJMain returned by getMain. Types that match no branch, and refused
 * stop requests, yield null.
 */
package telroro.trj.net;

import java.util.Iterator;

import org.w3c.dom.Document;

import telroro.cgf.CGFUtil;
import telroro.cgf.net.CGFRecieveThread;
import telroro.cgf.net.CGFRequestHandler;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.TRJMain;
import telroro.trj.TRJRecordManager;
import telroro.trj.net.msg.TRJAnsAllData;
import telroro.trj.net.msg.TRJAnsCommand;
import telroro.trj.net.msg.TRJAnsConnect;
import telroro.trj.net.msg.TRJAnsGetFile;
import telroro.trj.net.msg.TRJAnsInfo;
import telroro.trj.net.msg.TRJAnsMapList;
import telroro.trj.net.msg.TRJAnsMessage;
import telroro.trj.net.msg.TRJAnsNextMessage;
import telroro.trj.net.msg.TRJAnsRank;
import telroro.trj.net.msg.TRJAnsUpdateData;
import telroro.trj.net.msg.TRJReqAssignPlayer;
import telroro.trj.net.msg.TRJReqCloseJoin;
import telroro.trj.net.msg.TRJReqCommand;
import telroro.trj.net.msg.TRJReqConnect;
import telroro.trj.net.msg.TRJReqGetFile;
import telroro.trj.net.msg.TRJReqLoadLoss;
import telroro.trj.net.msg.TRJReqMapChoice;
import telroro.trj.net.msg.TRJReqMessage;
import telroro.trj.net.msg.TRJReqNextMessage;
import telroro.trj.net.msg.TRJReqPlayerData;
import telroro.trj.net.msg.TRJReqRank;
import telroro.trj.net.msg.TRJReqStartGame;
import telroro.trj.net.msg.TRJReqStop;
import telroro.trj.net.msg.TRJReqUpdateData;

/**
 * クライアントからの要求を処理するクラス。
 */
public class TRJRequestHandler extends CGFRequestHandler{
	/**
	 * コンストラクタ
	 * @param main ゲームデータ
	 */
	public TRJRequestHandler(TRJMain main){
		// The main passed here is what getMain later casts back to TRJMain, so a handler must be
		// built with a TRJMain.
		super(main);
	}
	/**
	 * 要求を実行する。<br>
	 * xmlの内容に応じて適切なmsg.TRJReqXXXのインスタンスを生成し、
	 * 必要に応じて引数の要求スレッドと共に処理を実行する。
	 * 実行結果を載せたmsg.TRJAnsYYYのインスタンスを生成し、
	 * Documentを作成し、戻り値として返す。
	 * 該当する結果がない場合には戻り値にnullを返す。
	 * @param xml 要求情報
	 * @param reciever 要求スレッド
	 * @return 結果情報
	 */
	public Document execute(Document xml,CGFRecieveThread reciever){
		// Stays null unless the connect or stop branch fills it; every other matched branch
		// returns its answer directly.
		Document result=null;
		String msgType=CGFNetMsg.readMsgType(xml);
		if("RCN".equals(msgType)){
			TRJReqConnect reqMsg = createReqConnect(xml);
			// A connect request with no client version is refused with a version error first, so
			// checkVersion is never called with a null client version.
			if(reqMsg.getClientVersion()==null){
				TRJAnsConnect ansMsg=createAnsConnect();
				ansMsg.setStatus(CGFNetMsg.STATUS_VERSION_ERROR);
				return ansMsg.formatDocument();
			}
			// The host version comes from the "version" entry of the settings map; the same entry
			// feeds the server version reported in info answers.
			String hostVersion = (String)getMain().getSetting().getValueMap().get("version");
			if(!checkVersion(reqMsg.getClientVersion(),hostVersion)){
				TRJAnsConnect ansMsg=createAnsConnect();
				ansMsg.setStatus(CGFNetMsg.STATUS_VERSION_ERROR);
				return ansMsg.formatDocument();
			}
			// While a server has no map document, only one client may act as admin. The first to
			// connect claims the role, a reconnect under that same name gets the map list again,
			// and anyone else is told to wait for map selection.
			if(getMain().isServerMode()&&
				getMain().getGameData().getMapDocument()==null){
				if(getMain().getAdminUser()==null||
					getMain().getAdminUser().equals(CGFNetMsg.readClientName(xml))){
					getMain().setAdminUser(CGFNetMsg.readClientName(xml));
					CGFNetMsg ansMsg=createAnsMapList();
					result=ansMsg.formatDocument();
				}else{
					TRJAnsConnect ansMsg=createAnsConnect();
					ansMsg.setStatus(CGFNetMsg.STATUS_MAP_SELECT_WAIT);
					return ansMsg.formatDocument();
				}
			}else{
				// With a map loaded, or outside server mode, the base handler produces the connect
				// answer.
				result=super.execute(xml,reciever);
			}
			// The connection announcement is sent only on the two paths that fall through to here;
			// refused and waiting clients return earlier and are not announced.
			String msg=reciever.getClientName()+"が接続";
			getMain().getGameData().sendSystemMessage(msg);
		}else if("RAP".equals(msgType)){
			TRJReqAssignPlayer reqMsg = createReqAssignPlayer(xml);
			reqMsg.execute(reciever);
			CGFNetMsg ansMsg=createAnsPlayerList();
			return ansMsg.formatDocument();
		}else if("RUP".equals(msgType)){
			// Update requests run nothing; the answer holds only the change entries newer than the
			// msgid the client sent.
			TRJReqUpdateData reqMsg = createReqUpdateData(xml);
			CGFNetMsg ansMsg=createAnsUpdateData(reqMsg.getMsgid());
			return ansMsg.formatDocument();
		}else if("RCM".equals(msgType)){
			TRJReqCommand reqMsg = createReqCommand(xml);
			reqMsg.execute(reciever);
			CGFNetMsg ansMsg=createAnsCommand(reqMsg.getMsgid());
			return ansMsg.formatDocument();
		}else if("RPD".equals(msgType)){
			TRJReqPlayerData reqMsg = createReqPlayerData(xml);
			reqMsg.execute(reciever);
			CGFNetMsg ansMsg=createAnsPlayerList();
			return ansMsg.formatDocument();
		}else if("RLL".equals(msgType)){
			TRJReqLoadLoss reqMsg = createReqLoadLoss(xml);
			reqMsg.execute(reciever);
			CGFNetMsg ansMsg=createAnsPlayerList();
			return ansMsg.formatDocument();
		}else if("RMG".equals(msgType)){
			TRJReqMessage reqMsg = createReqMessage(xml);
			reqMsg.execute(reciever);
			CGFNetMsg ansMsg=createAnsMessage(reqMsg.getMsgid());
			return ansMsg.formatDocument();
		}else if("RNM".equals(msgType)){
			// Next-message, file, map-choice, info and rank requests are answered without calling
			// execute on a request object.
			TRJReqNextMessage reqMsg = createReqNextMessage(xml);
			CGFNetMsg ansMsg=createAnsNextMessage(reqMsg.getMsgno());
			return ansMsg.formatDocument();
		}else if("RGF".equals(msgType)){
			TRJReqGetFile reqMsg = createReqGetFile(xml);
			CGFNetMsg ansMsg=createAnsGetFile(reqMsg);
			return ansMsg.formatDocument();
		}else if("RMC".equals(msgType)){
			TRJReqMapChoice reqMsg = createReqMapChoice(xml);
			CGFNetMsg ansMsg=createAnsAllData(reqMsg);
			return ansMsg.formatDocument();
		}else if("RCJ".equals(msgType)){
			TRJReqCloseJoin reqMsg = createReqCloseJoin(xml);
			reqMsg.execute(reciever);
			CGFNetMsg ansMsg=createAnsPlayerList();
			return ansMsg.formatDocument();
		}else if("RSG".equals(msgType)){
			TRJReqStartGame reqMsg = createReqStartGame(xml);
			reqMsg.execute(reciever);
			CGFNetMsg ansMsg=createAnsPlayerList();
			return ansMsg.formatDocument();
		}else if("RIF".equals(msgType)){
			CGFNetMsg ansMsg=createAnsInfo();
			return ansMsg.formatDocument();
		}else if("RST".equals(msgType)){
			// Only the current admin may stop the game; on success the map list is returned,
			// otherwise result stays null and nothing is stopped.
			if(getMain().getAdminUser()!=null&&
					getMain().getAdminUser().equals(CGFNetMsg.readClientName(xml))){
				TRJReqStop reqMsg = createReqStop(xml);
				reqMsg.execute();
				CGFNetMsg ansMsg=createAnsMapList();
				result=ansMsg.formatDocument();
			}
		}else if("RRK".equals(msgType)){
			TRJReqRank reqMsg = createReqRank(xml);
			CGFNetMsg ansMsg=createAnsRank(reqMsg);
			return ansMsg.formatDocument();
		}
		return result;
	}
	/**
	 * クライアントの接続要求で送られてくるバージョンが、
	 * ホスト側と通信可能か判定する。
	 * @param clientVersion クライアントのバージョン
	 * @param hostVersion ホストのバージョン
	 * @return 通信可能な場合はtrue、通信不能な場合はfalse
	 */
	public boolean checkVersion(String clientVersion,String hostVersion){
		// Only the leading four characters taken by CGFUtil.substring are parsed as a decimal. For
		// example, client "1.052" gives 1.05 and host "1.04" gives 1.04, and since 1.05 >= 1.04
		// the client is accepted. An older client is refused, and text that is not a number makes
		// parseDouble throw NumberFormatException.
		double cVersion = Double.parseDouble(CGFUtil.substring(clientVersion,0,4));
		double hVersion = Double.parseDouble(CGFUtil.substring(hostVersion,0,4));
		if(cVersion>=hVersion){
			return true;
		}
		return false;
	}
	
	/**
	 * Each createReq method binds the raw request document to the shared main; the request class
	 * does the rest.
	 */
	private TRJReqStartGame createReqStartGame(Document xml) {
		return new TRJReqStartGame(getMain(), xml);
	}

	private TRJReqCloseJoin createReqCloseJoin(Document xml) {
		return new TRJReqCloseJoin(getMain(), xml);
	}
	
	private TRJReqLoadLoss createReqLoadLoss(Document xml) {
		return new TRJReqLoadLoss(getMain(), xml);
	}

	private TRJReqPlayerData createReqPlayerData(Document xml) {
		return new TRJReqPlayerData(getMain(), xml);
	}

	private TRJReqCommand createReqCommand(Document xml) {
		return new TRJReqCommand(getMain(), xml);
	}
	private TRJReqMessage createReqMessage(Document xml) {
		return new TRJReqMessage(getMain(), xml);
	}
	private TRJReqNextMessage createReqNextMessage(Document xml) {
		return new TRJReqNextMessage(getMain(), xml);
	}
	private TRJReqMapChoice createReqMapChoice(Document xml) {
		return new TRJReqMapChoice(getMain(), xml);
	}

	private TRJReqStop createReqStop(Document xml) {
		return new TRJReqStop(getMain(), xml);
	}

	private TRJReqRank createReqRank(Document xml) {
		return new TRJReqRank(getMain(), xml);
	}

	private CGFNetMsg createAnsCommand(int msgid) {
		return new TRJAnsCommand(getMain());
	}

	/**
	 * 指定のmsgidより新しい変更データを最大100件まで載せた結果情報を返す。
	 */
	private CGFNetMsg createAnsUpdateData(int msgid) {
		TRJAnsUpdateData ansMsg = new TRJAnsUpdateData(getMain());
		Iterator ite = getMain().getGameData().copyChangeDataList().iterator();
		while(ite.hasNext()){
			TRJChangeData changeData = (TRJChangeData) ite.next();
			// Entries at or below the client's msgid are skipped as already seen. For example,
			// with msgid 40 and entries 38 to 45, only 41 to 45 are added.
			if(changeData.getMsgid()<=msgid) continue;
			ansMsg.getUpdateDataList().add(changeData);
			// The loop stops once 100 entries are collected, so any further newer entries are left
			// out of this answer.
			if(ansMsg.getUpdateDataList().size()>=100) break;
		}
		return ansMsg;
	}

	private TRJReqConnect createReqConnect(Document xml) {
		return new TRJReqConnect(getMain(),xml);
	}

	private TRJReqUpdateData createReqUpdateData(Document xml) {
		return new TRJReqUpdateData(getMain(),xml);
	}

	private TRJReqAssignPlayer createReqAssignPlayer(Document xml) {
		return new TRJReqAssignPlayer(getMain(),xml);
	}

	private TRJReqGetFile createReqGetFile(Document xml) {
		return new TRJReqGetFile(getMain(),xml);
	}

	/**
	 * ゲームデータを返す。
	 * @return ゲームデータ
	 */
	public TRJMain getMain(){
		// The cast holds because the only constructor accepts a TRJMain.
		return (TRJMain)super.getMain();
	}

	public CGFNetMsg createAnsAllData(CGFNetMsg reqMsg){
		return new TRJAnsAllData(getMain());
	}

	/**
	 * msg.TRJAnsConnectのインスタンスを生成し、返す。
	 * @return 結果情報を表すmsg.TRJAnsConnectのインスタンス
	 */
	private TRJAnsConnect createAnsConnect(){
		return new TRJAnsConnect(getMain());
	}
	private CGFNetMsg createAnsMessage(int msgid) {
		return new TRJAnsMessage(getMain());
	}
	private CGFNetMsg createAnsNextMessage(int msgno) {
		return new TRJAnsNextMessage(getMain(),msgno);
	}
	private CGFNetMsg createAnsMapList() {
		return new TRJAnsMapList(getMain());
	}
	private CGFNetMsg createAnsGetFile(TRJReqGetFile reqMsg) {
		return new TRJAnsGetFile(getMain(),reqMsg.getPath());
	}
	private CGFNetMsg createAnsInfo() {
		return new TRJAnsInfo(getMain());
	}
	private CGFNetMsg createAnsRank(TRJReqRank reqMsg) {
		// The record map is keyed by the requested map number; an unknown map leaves
		// recordListData null.
		TRJRecordManager.MapData mapData = (TRJRecordManager.MapData)getMain().getRecordManager().getRecordMap().get(reqMsg.getMapNo());
		TRJRecordManager.RecordListData recordListData=null;
		if(mapData!=null){
			TRJRecordManager.RecordListData[][] listData = mapData.getRecordListData();
			int mcLevel = reqMsg.getMcLevel();
			int dfc = reqMsg.getDfc();
			// Both indices are checked against the jagged array before use. For example, mcLevel 2
			// against a listData of length 2 yields null rather than an
			// ArrayIndexOutOfBoundsException.
			if(listData!=null&&mcLevel>=0&&mcLevel<listData.length&&
				listData[mcLevel]!=null&&dfc>=0&&dfc<listData[mcLevel].length){
				recordListData = listData[mcLevel][dfc];
			}
		}
		// A null record list is passed on as is when the map or the level and defence slot does
		// not exist.
		return new TRJAnsRank(getMain(),recordListData);
	}
}
