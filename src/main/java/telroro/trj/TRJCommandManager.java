/*
 * Holds the pending list of game commands, reads and writes it as the commandlist element of a
 * game-data document, and creates commands of each type. loadCommandNode chooses a command class
 * by the node's type attribute; constrail commands read from a file also receive the rail manager.
 * commitAll commits the commands in list order and rollback undoes them last-first, and both then
 * empty the list. getTotalCost sums the commands' costs, and getTrainUpgradeCommandMap offers only
 * the upgrades that can currently execute.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFXMLUtil;
import telroro.trj.cmd.TRJCommand;
import telroro.trj.cmd.TRJConstRailCommand;
import telroro.trj.cmd.TRJLoadCommand;
import telroro.trj.cmd.TRJMoveCommand;
import telroro.trj.cmd.TRJMoveFerryCommand;
import telroro.trj.cmd.TRJTrainPlaceCommand;
import telroro.trj.cmd.TRJTrainUpgradeCommand;
import telroro.trj.cmd.TRJUnloadCommand;

/**
 * コマンドをマネージするクラス
 *
 */
public class TRJCommandManager {
    
    /** メイン処理 */
    private TRJMain main;
    
    /** コマンドのリスト */
    private List commandList = new ArrayList();
    
    /**
     * コンストラクタ
     * @param main
     */
    public TRJCommandManager(TRJMain main) {
        setMain(main);
    }
    
    /**
     * ノードからコマンドリストを読み込む
     * @param doc
     */
    public void loadCommandNode(Document doc){
        // The list is cleared first, so when there is no command list in the document the manager
        // ends up empty.
        getCommandList().clear();

        List list = CGFXMLUtil.getChildNodeList(CGFXMLUtil.readNodeByXPath(doc, "/gamedata/commandlist"), "command");
        if(list == null){
            return;
        }
        for(Iterator ite=list.iterator();ite.hasNext();){
            Node node = (Node)ite.next();
            // Commands read from a document are loaded with loadFromFile true, so constrail
            // commands get the rail manager from the game data.
            getCommandList().add(loadCommandNode(node, true));
        }
    }
    
    /**
     * ノードから１個のコマンドオブジェクトを返す
     * @param node
     * @return
     */
    public TRJCommand loadCommandNode(Node node){
        // This form is for nodes that do not come from a saved file, so constrail commands are
        // built without the rail manager.
        return loadCommandNode(node, false);
    }
    
    /**
     * ノードから１個のコマンドオブジェクトを返す
     * @param node
     * @param loadFromFile コマンドノードをファイルから読み込んでいるか
     * @return 未知の種類の場合はnull
     */
    public TRJCommand loadCommandNode(Node node, boolean loadFromFile){
        String type = CGFXMLUtil.getAttributeByName(node, "type");
        
        // Both constrail arms return, so the chain that starts again with "load" works as a single
        // else-if chain; any unlisted type gives null.
        if("constrail".equals(type)){
            if(loadFromFile){
                return new TRJConstRailCommand(this, getMain().getGameData().getRailManager(), node);
            }else{
                return new TRJConstRailCommand(this, node);
            }
        }if("load".equals(type)){
            return new TRJLoadCommand(this, node);
        }else if("move".equals(type)){
            return new TRJMoveCommand(this, node);
        }else if("ferrymove".equals(type)){
            return new TRJMoveFerryCommand(this, node);
        }else if("trainplace".equals(type)){
            return new TRJTrainPlaceCommand(this, node);
        }else if("unload".equals(type)){
            return new TRJUnloadCommand(this, node);
        }else if("trainupgrade".equals(type)){
            return new TRJTrainUpgradeCommand(this, node);
        }else{
            return null;
        }
    }
    
    /**
     * コマンドリスト情報をドキュメントに保存する
     * @param doc
     */
    public void saveCommandNode(Document doc){

        // The root is taken as the document's first child; an existing commandlist is removed so
        // only one exists, and the new one is appended at the end of the root.
        Element root = (Element) doc.getFirstChild();
        // CommandList作成
        Element node = (Element) CGFXMLUtil.getChildNode(root, "commandlist");
        if(node != null){
            root.removeChild(node);
        }
        node = doc.createElement("commandlist");
        for(Iterator ite = getCommandList().iterator(); ite.hasNext();){
            TRJCommand command = (TRJCommand) ite.next();
            // Each command builds its own node, and list order is kept, so reloading restores the
            // commands in the same sequence.
            Node commandNode = command.createNode(doc);
            node.appendChild(commandNode);
        }
        root.appendChild(node);
    }

    /**
     * メイン処理を返す
     * @return
     */
    public TRJMain getMain() {
        return main;
    }
    
    /**
     * メイン処理を設定する
     * @param main
     */
    public void setMain(TRJMain main) {
        this.main = main;
    }

    /**
     * コマンドリストを返す
     * @return
     */
    public List getCommandList() {
        return commandList;
    }

    /**
     * コマンドリストを設定する
     * @param commandList
     */
    public void setCommandList(List commandList) {
        // Stores the given list itself, not a copy, so later changes through either reference
        // affect the manager.
        this.commandList = commandList;
    }
    
    /**
     * コマンドのリストを空にする
     */
    public void clear(){
        getCommandList().clear();
    }
    
    /**
     * コマンドの合計資金を返す
     * @return
     */
    public int getTotalCost(){
        return calTotalCost(getCommandList());
    }
    
    /**
     * 与えられたコマンドリストに従って合計資金を返す
     * @param cmdList
     * @return
     */
    public static int calTotalCost(List cmdList){
        // An empty list gives 0; for example, costs 3 and 5 give 8.
        int result = 0;
        for(Iterator ite=cmdList.iterator(); ite.hasNext();){
            TRJCommand command = (TRJCommand)ite.next();
            result += command.getCost();
        }
        return result;
    }
    
    /**
     * コマンドを作成して返す
     * @param rail レールの状態
     * @param ferryCost 必要なフェリーのコスト合計
     * @return
     */
    public TRJConstRailCommand createConstRailCommand(TRJRail rail, int ferryCost){
        // Only builds the command; adding it to the command list is left to the caller.
        TRJConstRailCommand command = new TRJConstRailCommand(this, rail, ferryCost);
        return command;
    }
    
    /**
     * このコマンドリストのすべてのコマンドをコミットし、リストを空にする
     */
    public void commitAll(){
        // Commits run in insertion order, and the list is cleared only after all of them succeed;
        // if a commit throws, the list keeps every command.
        for(Iterator ite = getCommandList().iterator(); ite.hasNext();){
            TRJCommand command = (TRJCommand)ite.next();
            command.commit();
        }
        getCommandList().clear();
    }
    
    /**
     * 移動コマンドを作成して返す
     * @param fromLoc 移動元の座標
     * @param toLoc 移動先の座標
     * @param pno プレイヤー番号
     * @return
     */
    public TRJMoveCommand createMoveCommand(CGFLocation fromLoc, CGFLocation toLoc, String pno){
        TRJMoveCommand command = new TRJMoveCommand(this, fromLoc, toLoc, pno);
        return command;
    }

    /**
     * 車両配置コマンドを作成して返す
     * @param toLoc 移動先の座標
     * @param pno プレイヤー番号
     * @return
     */
    public TRJTrainPlaceCommand createTrainPlaceCommand(CGFLocation toLoc, String pno){
        TRJTrainPlaceCommand command = new TRJTrainPlaceCommand(this, toLoc, pno);
        return command;
    }

    /**
     * フェリー移動コマンドを作成して返す
     * @param fromLoc 移動元の座標
     * @param toLoc 移動先の座標
     * @param pno プレイヤー番号
     * @return
     */
    public TRJMoveFerryCommand createMoveFerryCommand(CGFLocation fromLoc, CGFLocation toLoc, String pno){
        TRJMoveFerryCommand command = new TRJMoveFerryCommand(this, fromLoc, toLoc, pno);
        return command;
    }
    
    /**
     * 車両アップグレードコマンドを作成して返す
     * @param pno プレイヤー番号
     * @param fromTType 現在の車両タイプ
     * @param toTType 次の車両タイプ
     * @return
     */
    public TRJTrainUpgradeCommand createTrainUpgradeCommand(String pno, String fromTType, String toTType){
        TRJTrainUpgradeCommand command = new TRJTrainUpgradeCommand(this, pno, fromTType, toTType);
        return command;
    }
    
    /**
     * 実行可能なアップグレードコマンドのマップを返す
     * @param pno
     * @return キー：アップグレードするタイプ、値：アップグレードコマンド
     */
    public Map getTrainUpgradeCommandMap(String pno){
        // Each upgrade the player's current train offers becomes a command from the player's train
        // type to the target type, checked with canExecute before it is kept.
        TRJPlayer player = (TRJPlayer) getMain().getGameData().getPlayer(pno);
        List upgradeList = player.getTrain().getUpgradeList();
        Map map = new HashMap();
        for(Iterator ite=upgradeList.iterator(); ite.hasNext();){
            TRJTrain.Upgrade upgrade = (TRJTrain.Upgrade) ite.next();
            TRJTrainUpgradeCommand command = createTrainUpgradeCommand(pno, player.getTrainType(), upgrade.getType());
            if(!command.canExecute()){
                // 実行できないものは含めない
                continue;
            }
            // The map key is the target type, so two upgrades to the same type leave only the
            // later command.
            map.put(upgrade.getType(), command);
        }
        return map;
    }

    /** 
     * すべてのコマンドを巻き戻す
     */
    public void rollback(){
        // Commands are undone from last to first, the reverse of commitAll's order, so each undo
        // sees the state from before that command ran.
        for(int i=getCommandList().size()-1; i>=0; i--){
            TRJCommand cmd = (TRJCommand) getCommandList().get(i);
            cmd.rollback();
        }
        getCommandList().clear();
    }
    
    /** 
     * 積み込みコマンドを作成して返す
     * @param loc 積みこみ場所
     * @param biz 積みこむ業種
     * @param pno プレイヤー番号
     * @return
     */
    public TRJLoadCommand createLoadCommand(CGFLocation loc, TRJBusiness biz, String pno){
        // The constructor takes the player number before the location, which is the reverse of
        // this method's parameter order.
        TRJLoadCommand command = new TRJLoadCommand(this, pno, loc, biz);
        return command;
    }

    /**
     * 荷降しコマンドを作成して返す
     * @param loc 荷卸し場所
     * @param biz 荷卸す業種
     * @param pno プレイヤー番号
     * @return
     */
    public TRJUnloadCommand createUnloadCommand(CGFLocation loc, TRJBusiness biz, String pno) {
        TRJUnloadCommand command = new TRJUnloadCommand(this, pno, loc, biz);
        return command;
    }
}
