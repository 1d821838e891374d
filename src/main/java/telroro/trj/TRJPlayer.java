/*
 * Holds one player's game state on top of the shared player base: money, loan, train type and
 * position, moves left, carried loads, running totals, difficulty, title, character and network
 * mode. The node constructor restores this state from an XML element and createNode writes it
 * back, so both must agree on attribute names. Train, rail, event, AI and business data are
 * reached through the main object's game data rather than stored here. On a client, moves driven
 * by executeCmdList repaint the map and pause between steps; on the server they only update the
 * location.
 */
package telroro.trj;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFGameData;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;
import telroro.trj.cmd.TRJMoveCommand;
import telroro.trj.cmd.TRJUnloadCommand;
import telroro.trj.mode.TRJMovementMode;

/**
 * Difficulty values 0 to 3 index both label maps and the starting-loan constants below;
 * getSetupLoan maps them to 0, 55, 110 and 220.
 */
public class TRJPlayer extends CGFPlayer {
    
    /** 難易度 簡単 */
    public static final int DFC_EASY    = 0;
    /** 難易度 通常 */
    public static final int DFC_NORMAL  = 1;
    /** 難易度 困難 */
    public static final int DFC_HARD    = 2;
    /** 難易度 至難 */
    public static final int DFC_HARDEST = 3;
    
    /** 初期設定のデフォルト人間難易度 */
    public static final int DEFAULT_HUMAN_DFC = DFC_NORMAL;
    /** 初期設定のデフォルトAI難易度 */
    public static final int DEFAULT_AI_DFC    = DFC_EASY;
    
    /** セットアップ借金必要額 簡単 */
    public static final int SETUP_LOAN_DFC_EASY    = 0;
    /** セットアップ借金必要額 通常 */
    public static final int SETUP_LOAN_DFC_NORMAL  = 55+0;
    /** セットアップ借金必要額 困難 */
    public static final int SETUP_LOAN_DFC_HARD    = 110;
    /** セットアップ借金必要額 至難 */
    public static final int SETUP_LOAN_DFC_HARDEST = 110 + 55 + 55;
    
    /** 所持金 */
    private int money;
    /** 借金 */
    private int loan;
    /** 原価 */
    private int cost;
    /** 列車種類 */
    private String trainType;
    /** 列車現在地 */
    private CGFLocation trainLoc = null;
    /** 移動残ポイント */
    private int moveRest = 0;
    /** 積荷リスト */
    private LinkedHashMap loadBizMap = new LinkedHashMap();
    /** 到達可能都市リスト */
    private Set connectionCitySet = new HashSet();
    /** 総売上 */
    private int sales = 0;
    /** 総収入高 */
    private int arrival = 0;
    /** 総移動量 */
    private int totalMove = 0;
    /** 難易度 */
    private int difficulty = 0;
    /** 貴族称号 */
    private String title = "";
    /** キャラクタ */
    private String chara = "";
    /** 
     * ネット接続モード
     * <br>0 シングル接続
     * <br>1 サーバ接続
     * <br>2 クライアント接続
     */
    private int connectNetMode = 0;
    
    /** 接続の再開限度時刻 */
    private long disconnectTime;
    /** 列車イメージパス */
    private String trainImagePath;
    /** 列車影イメージパス */
    private String shadowImagePath;
    
    // 定数リスト
    //------------------------------------------------------------------------------------
    
    /** 難易度マップ */
    private static Map dfcMap = new HashMap();
    /** 難易度説明マップ */
    private static Map dfcDescMap = new HashMap();
    
    /**
     * Restores a saved or synchronized player after the base class has read its own attributes;
     * trainloc is optional and leaves the location null when absent, and chara goes through
     * changeChara so a matching AI character is also updated once the player is registered.
     */
    public TRJPlayer(TRJMain main, Node node) {
        super(main, node);
        setMoney(CGFXMLUtil.getAttributeIntegerByName(node, "money"));
        setLoan( CGFXMLUtil.getAttributeIntegerByName(node, "loan"));
        setCost( CGFXMLUtil.getAttributeIntegerByName(node, "cost"));
        setMoveRest(CGFXMLUtil.getAttributeIntegerByName(node, "moverest"));
        
        //列車現在地
        String str = CGFXMLUtil.getAttributeByName(node, "trainloc");
        if(str != null) {
            setTrainLoc(new CGFLocation(str));
        }
        //積荷
        readLoadBizList(node);
        
        // Only the type key is kept; getTrain resolves it against the game's train collection on
        // each call.
        setTrainType(CGFXMLUtil.getAttributeByName(node, "ttype"));
        setSales( CGFXMLUtil.getAttributeIntegerByName(node, "sales"));
        setArrival( CGFXMLUtil.getAttributeIntegerByName(node, "arrival"));
        setTotalMove( CGFXMLUtil.getAttributeIntegerByName(node, "totalmove"));
        setDifficulty( CGFXMLUtil.getAttributeIntegerByName(node, "difficulty"));
        
        changeChara(CGFXMLUtil.getAttributeByName(node, "chara"));

        //称号
        str = CGFXMLUtil.getAttributeByName(node, "title");
        // Title keeps its empty-string default when the attribute is missing, so this constructor
        // never leaves it null.
        if(str != null) setTitle(str);
        
        //ネット接続モード
        setConnectNetMode(CGFXMLUtil.getAttributeIntegerByName(node, "connectnetmode"));
        
        //列車画像
        setTrainImagePath(CGFXMLUtil.getAttributeByName(node, "trainimage"));
        //列車影画像
        setShadowImagePath(CGFXMLUtil.getAttributeByName(node, "shadowimage"));
    }

    /**
     * ノードの積荷リスト読み込み
     * @param node プレイヤノード
     */
    private void readLoadBizList(Node node) {
        // Replaces the current loads with the loadbiz children in document order; each child's no
        // must name a known business, and its useferry flag is written onto that shared business
        // object before it is loaded.
        List list = CGFXMLUtil.getChildNodeList(node, "loadbiz");
        getLoadBizMap().clear();
        
        Iterator ite = list.iterator();
        while(ite.hasNext()) {
            Node bizNode = (Node) ite.next();
            String bizNo = CGFXMLUtil.getAttributeByName(bizNode, "no");
            TRJBusiness biz = (TRJBusiness)((TRJMain)getMain()).getGameData().getBusinessManager().getAllMap().get(bizNo);
            
            String useFerry = CGFXMLUtil.getAttributeByName(bizNode, "useferry");
            // フェリーを使用したか
            biz.setFerryUsed("1".equals(useFerry));
            
            // Keyed by business number, so a repeated number leaves a single entry.
            loadBiz(biz);
        }
    }
    
    /**
     * Creates a fresh player by name only; game fields keep their defaults, such as zero money, no
     * train location and an empty title.
     */
    public TRJPlayer(TRJMain main, String name) {
        super(main, name);
    }
    
    /**
     * 同期データからXMLノード生成
     * @param doc 
     * @return ノード
     */
    @Override
    public Node createNode(Document doc)
    {
        // Extends the base element with this player's state; attribute names mirror what the node
        // constructor reads, plus connection, which is the size of connectionCitySet at write
        // time.
        Element node = (Element)super.createNode(doc);
        
        node.setAttribute("money", String.valueOf(getMoney()));
        node.setAttribute("loan", String.valueOf(getLoan()));
        node.setAttribute("cost", String.valueOf(getCost()));
        node.setAttribute("moverest", String.valueOf(getMoveRest()));
        node.setAttribute("connection", String.valueOf(getConnection()));
        
        node.setAttribute("sales", String.valueOf(getSales()));
        node.setAttribute("arrival", String.valueOf(getArrival()));
        node.setAttribute("totalmove", String.valueOf(getTotalMove()));
        
        node.setAttribute("difficulty", String.valueOf(getDifficulty()));
        if(getChara() != null)
            node.setAttribute("chara", String.valueOf(getChara()));
        
        // Location and image paths are written only when set, so for a player without them those
        // attributes are simply absent.
        if(getTrainLoc() != null)
            node.setAttribute("trainloc", getTrainLoc().toString());
        if(getTrainImagePath() != null)
            node.setAttribute("trainimage", getTrainImagePath());
        if(getShadowImagePath() != null)
            node.setAttribute("shadowimage", getShadowImagePath());
        
        // Existing loadbiz children are removed first so the element ends with exactly one child
        // per current load, each carrying its business number and a 1 or 0 ferry flag.
        CGFXMLUtil.clearChild(node, "loadbiz");
        Iterator ite = getLoadBizList().iterator();
        while(ite.hasNext()) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            Element bizNode = doc.createElement("loadbiz");
            bizNode.setAttribute("no", biz.getNo());
            bizNode.setAttribute("useferry", biz.isFerryUsed() ? "1" : "0");
            node.appendChild(bizNode);
        }
        
        // ttype comes from the resolved train rather than the stored type string, so it is omitted
        // whenever getTrain finds nothing.
        if(getTrain() != null)
            node.setAttribute("ttype", getTrain().getType());
        
        node.setAttribute("title", getTitle());
        
        node.setAttribute("connectnetmode", String.valueOf(getConnectNetMode()));
        
        return node;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getLoan() {
        return loan;
    }

    public void setLoan(int loan) {
        this.loan = loan;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getTrainType() {
        return trainType;
    }

    public void setTrainType(String type) {
        trainType = type;
    }

    public TRJTrain getTrain() {
        // Resolved on each call, so a changed trainType takes effect at once; getTrainSpeed and
        // the image getters use the result directly.
        TRJTrain result = (TRJTrain) ((TRJMain)getMain()).getGameData().getTrainList().get(getTrainType());
        return result;
    }
    
    public int getConnection() {
        // Counts the stored set, which is only as current as the last setConnectionCitySet;
        // countConnectCity asks the rail manager instead.
        return getConnectionCitySet().size();
    }
    
    public void setTrainLoc(CGFLocation loc) {
        this.trainLoc = loc;
    }

    public CGFLocation getTrainLoc() {
        return trainLoc;
    }

    public void setMoveRest(int moveRest) {
        this.moveRest = moveRest;
    }

    public int getMoveRest() {
        return moveRest;
    }

    protected LinkedHashMap getLoadBizMap() {
        return loadBizMap;
    }

    protected void setLoadBizMap(LinkedHashMap loadBizMap) {
        this.loadBizMap = loadBizMap;
    }

    /**
     * 積荷リストを取得する
     * @return 積荷リスト
     */
    public List getLoadBizList() {
        // Returns a new list in load order, so callers can unload while iterating over it, as
        // doBankrupt does.
        List result = new ArrayList(getLoadBizMap().values());
        return result;
    }

    
    public void loadBiz(TRJBusiness biz) {
        // Putting an existing business number replaces the entry but keeps its original position
        // in the load order.
        getLoadBizMap().put(biz.getNo(), biz);
    }
    
    public void unloadBiz(TRJBusiness biz) {
        // Removes by business number, so any object carrying the same number removes the entry.
        getLoadBizMap().remove(biz.getNo());
    }
    
    public void doLoan() {
        // Each pass adds 50 money and 55 loan until money is no longer negative; e.g. money -120
        // takes three passes (-70, -20, 30) and adds 165 to the loan. Money of zero or more leaves
        // both unchanged.
        while(getMoney() < 0) {
            setMoney(getMoney() + 50);
            setLoan(getLoan() + SETUP_LOAN_DFC_NORMAL);
        }
    }
    
    public void setConnectionCitySet(Set connectionCitySet) {
        this.connectionCitySet = connectionCitySet;
    }
    
    public Set getConnectionCitySet() {
        return connectionCitySet;
    }
    
    public void payLoan() {
        // Repays one 55 unit, taking the same amount from money and loan with no check on either;
        // e.g. money 100 and loan 110 become 45 and 55.
        setMoney(getMoney() - SETUP_LOAN_DFC_NORMAL);
        setLoan(getLoan() - SETUP_LOAN_DFC_NORMAL);
    }
    
    /**
     * 到達可能都市数をカウントする。
     * @return 到達可能都市数
     */
    public int countConnectCity() {
        // Returns 0 when the rail manager holds no city set for this player number.
        Set citySet = ((TRJMain)getMain()).getGameData().getRailManager().getCitySet(getNo());
        if(citySet == null) return 0;
        else                return citySet.size();
    }
    
    /**
     * 線路の距離数(長さ)をカウントする。
     * @return 線路の長さ
     */
    public int countRailLength() {
        // Counts entries in the player's rail list, so the length is the number of rail pieces, or
        // 0 when there is no list.
        List list = ((TRJMain)getMain()).getGameData().getRailManager().getPlayersRailList(getNo());
        if(list == null) return 0;
        else             return list.size();
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public int getArrival() {
        return arrival;
    }

    public void setArrival(int arrival) {
        this.arrival = arrival;
    }

    public int getTotalMove() {
        return totalMove;
    }

    public void setTotalMove(int totalMove) {
        this.totalMove = totalMove;
    }
    
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }
    
    public int getDifficulty() {
        return difficulty;
    }
    
    public static Map getDfcMap() {
        // Filled on the first call that finds the shared map empty; keys are boxed difficulty
        // values, values are the display labels.
        if(dfcMap.size() == 0) {
            dfcMap.put(new Integer(DFC_EASY),    "簡単");
            dfcMap.put(new Integer(DFC_NORMAL),  "普通");
            dfcMap.put(new Integer(DFC_HARD),    "困難");
            dfcMap.put(new Integer(DFC_HARDEST), "至難");
        }
        return dfcMap;
    }
    
    public static Map getDfcDescMap() {
        // Built lazily in the same way, with longer labels that mention the starting loan.
        if(dfcDescMap.size() == 0) {
            dfcDescMap.put(new Integer(DFC_EASY),    "簡単（開始時借金無し）");
            dfcDescMap.put(new Integer(DFC_NORMAL),  "普通（開始時借金50）");
            dfcDescMap.put(new Integer(DFC_HARD),    "困難（開始時借金110）");
            dfcDescMap.put(new Integer(DFC_HARDEST), "至難（開始時借金220）");
        }
        return dfcDescMap;
    }
    
    public String getDifficultyText() {
        return getDifficultyText(getDifficulty());
    }
    
    public static String getDifficultyText(int dfc) {
        // A value outside 0 to 3 has no entry, so the lookup returns null.
        return (String) getDfcMap().get(new Integer(dfc));
    }

    public static String getDifficultyDesc(int dfc) {
        return (String) getDfcDescMap().get(new Integer(dfc));
    }
    
    /**
     * 開始時借金を取得する。
     * @return 開始時借金
     */
    public int getSetupLoan() {
        // Any value outside the four levels, such as -1, yields 0 like the easy level.
        if(getDifficulty() == DFC_EASY)         return SETUP_LOAN_DFC_EASY;
        else if(getDifficulty() == DFC_NORMAL)  return SETUP_LOAN_DFC_NORMAL;
        else if(getDifficulty() == DFC_HARD)    return SETUP_LOAN_DFC_HARD;
        else if(getDifficulty() == DFC_HARDEST) return SETUP_LOAN_DFC_HARDEST;
        else                                    return 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
    
    public String getTitleName() {
        // A null title falls back to the bare name; otherwise title and name are joined with one
        // space.
        if(getTitle() == null) {
            return getName();
        } else {
            return getTitle() + " " + getName();
        }
    }

    
    /**
     * フェリー使用による損失を計算する。
     * @return 損失
     */
    public int calFerryUsePenalty() {
        // Sums getFerryPenalty over the current loads whose ferry flag is false; loads marked as
        // ferried add nothing, and no loads gives 0.
        int totalPenalty = 0;
        
        if(getLoadBizList() == null) return 0;
        
        Iterator ite = getLoadBizList().iterator();
        while(ite.hasNext()) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            // フェリーを使用していない場合
            if(biz.isFerryUsed() == false) {
                // ペナルティ加算
                totalPenalty += biz.getFerryPenalty();
            }
        }
        
        return totalPenalty;
    }

    public String getCharaName() {
        // The AI flag is the string "1"; an AI player takes its name from the AI registered under
        // this player number, while a human shows its host name in parentheses, or a fixed human
        // label when the host name is empty.
        if("1".equals(getAi())) {
            return ((TRJMain) getMain()).getGameData().getAI(getNo()).getCharaName(getNo());
            
        } else {
            if(CGFUtil.isEmpty(getHostName()) == false) {
                return "(" + getHostName() + ")";
            } else {
                return "（人間）";
            }
        }
    }

    protected void setChara(String chara) {
        this.chara = chara;
    }
    
    /**
     * キャラクタ変更
     * @param chara キャラ番号
     */
    public void changeChara(String chara) {
        // The character number is stored first, so it is kept even when no AI is updated.
        setChara(chara);
        
        /** キャラはAIで使用するので、AIにキャラを設定する */
        
        // まだデータが存在しない場合（現在ロード中の場合）は無視する
        if(getMain().getGameData().getPlayer(getNo()) == null) return;
        
        TRJAI ai = ((TRJMain) getMain()).getGameData().getAI(getNo());
        
        // Only character-type AI objects take the new number; other AI kinds are left as they are.
        if(ai != null && ai instanceof TRJAICharacter) {
            ((TRJAICharacter)ai).changeCharaNo(chara);
        }
    }

    public String getChara() {
        return chara;
    }
    
    public int getTrainSpeed() {
        // 半分イベントだけ考慮する
        if( ((TRJMain)getMain()).getGameData().getEventManager().containsMoveHalfRate(getNo()) ) {
            // Integer halving drops any remainder, e.g. speed 5 becomes 2 while the halving event
            // applies to this player.
            return getTrain().getSpeed() / 2;
        }
        return getTrain().getSpeed();
    }
    
    public int getTrainSpecSpeed() {
        // Ignores events and returns the train's base speed.
        return getTrain().getSpeed();
    }
    
    /**
     * プレイヤを割り当てる。
     * @param netMode ネットモード
     * @param connectName 接続名
     * @return サーバ側．プレイヤに割り当て成功したか
     */
    public synchronized boolean assign(int netMode, String connectName) {
        // すでに割り当て済み
        if(getConnect() == 1) return false;
        
        // Synchronized on this player so two connections cannot both pass the connect check for
        // the same seat; the seat is marked connected and set to human before any other seat is
        // released.
        setConnect(1);
        
        setAi("0");
        // Mode 1 is a server-side connection: unless the game allows several of them, every player
        // currently in mode 1 is turned back into an AI seat, and the host name is stored with a
        // leading asterisk.
        if(netMode == 1) {
            // サーバは複数クライアント接続がない場合
            if(((TRJMain) getMain()).getGameData().canServerDuplicateJoin() == false) {
                
                // 他のクライアント接続を排除する
                
                Iterator ite = getMain().getGameData().getPlayerList().iterator();
                while(ite.hasNext()) {
                    TRJPlayer player = (TRJPlayer)ite.next();
                    if(player.getConnectNetMode() == 1) {
                        // AIとして無効化
                        player.setConnectNetMode(0);
                        player.setConnect(0);
                        player.setHostName(null);
                        player.setAi("1");
                        
                        // Before the game starts a released seat also takes the default AI
                        // difficulty; once in game its difficulty is kept.
                        if(getMain().getGameData().getStep() < CGFGameData.STEP_IN_GAME) {
                            player.setDifficulty(((TRJMain)getMain()).getGameData().getDefaultAiDfc());
                        }
                    }
                }
            }
            setHostName("*" + connectName);
            setConnectNetMode(1);
        } else {
            // クライアントが複数存在しない場合
            if(((TRJMain) getMain()).getGameData().canClientDuplicateJoin() == false) {
                
                // For a client, only seats held by the same connection name in mode 2 are
                // released, so different clients can each hold a seat.
                Iterator ite = getMain().getGameData().getPlayerList().iterator();
                while(ite.hasNext()) {
                    TRJPlayer player = (TRJPlayer)ite.next();
                    if(player.getConnectNetMode() == 2 && connectName.equals(player.getHostName())) {
                        // AIとして無効化
                        player.setConnectNetMode(0);
                        player.setConnect(0);
                        player.setHostName(null);
                        player.setAi("1");

                        if(getMain().getGameData().getStep() < CGFGameData.STEP_IN_GAME) {
                            player.setDifficulty(((TRJMain)getMain()).getGameData().getDefaultAiDfc());
                        }
                    }
                }
            }
            setHostName(connectName);
            setConnectNetMode(2);
        }
        
        // 人間の場合
        if(getMain().getGameData().getStep() < CGFGameData.STEP_IN_GAME) {
            // Only before the game starts does the newly taken seat get the default human
            // difficulty.
            setDifficulty(((TRJMain)getMain()).getGameData().getDefaultHumanDfc());
        }
        ((TRJMain) getMain()).getGameData().addChangeDataPlayer();
        return true;
    }

    public void setConnectNetMode(int connectNetMode) {
        this.connectNetMode = connectNetMode;
    }

    public int getConnectNetMode() {
        return connectNetMode;
    }
    
    public void copyTo(TRJPlayer orgPlayer) {
        // Copies game state onto the given player; the load map is passed by reference, so both
        // players then share one map and loads or unloads on either show in both. The character
        // goes through changeChara so the target's AI is updated, and base fields other than name,
        // such as number, AI flag and host name, are not copied here.
        orgPlayer.setMoney(getMoney());
        orgPlayer.setLoan(getLoan());
        orgPlayer.setCost(getCost());
        orgPlayer.setTrainType(getTrainType());
        orgPlayer.setTrainLoc(getTrainLoc());
        orgPlayer.setMoveRest(getMoveRest());
        orgPlayer.setLoadBizMap(getLoadBizMap());
        orgPlayer.setSales(getSales());
        orgPlayer.setArrival(getArrival());
        orgPlayer.setTotalMove(getTotalMove());
        orgPlayer.setDifficulty(getDifficulty());
        orgPlayer.setTitle(getTitle());
        orgPlayer.changeChara(getChara());
        orgPlayer.setName(getName());
        orgPlayer.setConnectNetMode(getConnectNetMode());
    }

    /**
     * 列車画像を生成する。
     * @return 生成画像
     */
    public Image getTrainImage() {
        // Built by the image manager from the train's speed and capacity, not from trainImagePath.
        return ((TRJMain)getMain()).getTrainImageManager().getImage(getTrain().getSpeed(), getTrain().getCapacity());
    }

    /**
     * 列車影画像を生成する。
     * @return 生成画像
     */
    public Image getShadowImage() {
        return ((TRJMain)getMain()).getTrainImageManager().getShadow(getTrain().getSpeed(), getTrain().getCapacity());
    }

    public void setTrainImagePath(String trainImagePath) {
        this.trainImagePath = trainImagePath;
    }

    public String getTrainImagePath() {
        return trainImagePath;
    }

    public void setShadowImagePath(String shadowImagePath) {
        this.shadowImagePath = shadowImagePath;
    }

    public String getShadowImagePath() {
        return shadowImagePath;
    }

    /**
     * コマンドリストを実行する。
     * @param pCmdList コマンドリスト
     */
    public void executeCmdList(List pCmdList) {
        // Iterates over a copy so changes to the caller's list during the pauses do not disturb
        // the loop.
        List cmdList = new ArrayList(pCmdList);
        
        // 移動音・荷卸し音は一度だけ鳴らすためのフラグ
        boolean moveTrainFlg = false;
        boolean unloadFlg = false;
        
        // モード
        TRJMovementMode mode = null;
        
        // クライアント動作時のみ
        if(getMain().isServerMode() == false) {
            // On a client, the train, move-cost and player-info areas are repainted once before
            // the first step.
            List list = new ArrayList();
            
            mode = (TRJMovementMode) getMain().getGameData().getModeList().get("MovementMode");
            
            // 列車
            list.addAll(mode.getTrainLayer().getAllRectList());
            
            // コスト表示
            list.addAll(mode.getCostLayer().repaintMoveCost());
            
            // プレイヤ情報
            list.addAll(mode.updatePlayerInfo());
            
            // 再描画
            ((TRJMain) getMain()).getGameData().repaintRectangleList(list);
        }
        
        Iterator ite = cmdList.iterator();        
        while(ite.hasNext()) {
            TRJMoveCommand cmd = (TRJMoveCommand) ite.next();
            
            // Exact class checks: a plain move command plays the move sound, an unload command
            // plays the money sound only when it can execute with a nonzero cost; each sound plays
            // at most once per call, and any other subclass plays nothing but is still moved.
            if(cmd.getClass().equals(TRJMoveCommand.class)) {
                // 効果音・列車移動
                if(moveTrainFlg == false) {
                    moveTrainFlg = true;
                    
                    if(getMain().isServerMode() == false) {
                        ((TRJMain) getMain()).getSoundManager().
                                   playEffect(((TRJMain) getMain()).getSoundSetting().getEffectSound("movetrain"));
                    }
                }
            } else if(cmd.getClass().equals(TRJUnloadCommand.class)) {
                // 効果音・荷卸し
                TRJUnloadCommand unloadCmd = (TRJUnloadCommand)cmd;
                
                if(unloadCmd.canExecute() && unloadCmd.getCost() != 0 && unloadFlg == false) {
                    unloadFlg = true;
                    
                    if(getMain().isServerMode() == false) {
                        ((TRJMain) getMain()).getSoundManager().
                                   playEffect(((TRJMain) getMain()).getSoundSetting().getEffectSound("money"));
                    }
                }
            }
            
            // 移動を実施。
            moveTo(cmd.getToLocation());
            
            // Clients pause for the mode's wait time after each step so the train is seen moving;
            // mode is only set on a client, and this check keeps the server from reaching it. An
            // interrupt just ends that pause early.
            if(getMain().isServerMode() == false) {
                try {
                    Thread.sleep(mode.getWaitTime());
                } catch(InterruptedException e) {}
            }
        }
    }
    
    /**
     * Sets the train location with no cost or rule checks; an unchanged location returns before
     * any repaint.
     */
    public void moveTo(CGFLocation loc) {
        // 現在地と同じならばなにもしない
        if(loc.equals(getTrainLoc())) return;
        
        // 画像作成
        TRJMovementMode mode = null;
        List list = null;
        
        // On a client the train layer's rectangles are gathered both before and after the location
        // changes, so both the old and the new train positions are repainted.
        if(getMain().isServerMode() == false) {
            mode = (TRJMovementMode) getMain().getGameData().getModeList().get("MovementMode");
            list = new ArrayList();
            list.addAll(mode.getTrainLayer().getAllRectList());
        }

        // 移動させる
        setTrainLoc(loc);
        
        if(getMain().isServerMode() == false) {
            list.addAll(mode.getTrainLayer().getAllRectList());
            
            ((TRJMain) getMain()).getGameData().repaintRectangleList(list);
        }
        
    }

    public void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    /**
     * 倒閉する。
     */
    public void doBankrupt() {
        // Marks the player inactive, returns every carried business to the used stack under its
        // number, clears the train location and removes all of this player's rail.
        setActive(false);
        
        // ロード済み商会を全て解除し、使用済みスタックに加える
        Iterator ite = getLoadBizList().iterator();
        // Iterating over the copy from getLoadBizList lets unloadBiz remove map entries during the
        // loop.
        while(ite.hasNext()) {
            TRJBusiness biz = (TRJBusiness) ite.next();
            unloadBiz(biz);
            
            ((TRJGameData)getMain().getGameData()).getBusinessManager().getUsedStack().put(biz.getNo(), biz);
        }
        
        // 列車位置を無くす
        setTrainLoc(null);
        
        // 線路をすべて除去する
        ((TRJGameData)getMain().getGameData()).getRailManager().removePlayerRail(getNo());
    }
}
