/*
 * Keeps one campaign's progress record: metadata from an "info" element, a list of description
 * texts, and one MapData entry per map, all read from and written back to an XML Document.
 * readDocument fills the fields from the info, desclist and maplist children, and saveDocument
 * replaces those three children with newly built ones, so a record survives a round trip. Static
 * helpers build paths under resource/cmpdata from the campaign number and dfc, load the progress
 * file or the clear file, and scan the resource directory for campaign rule files. gameIx indexes
 * mapList: countupPlayCount and the clear check in saveData both depend on it.
 */
package telroro.trj;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFFileFilter;
import telroro.cgf.CGFXMLUtil;

/**
 * TRJ キャンペーンマップのデータ
 * キャンペーンマップのすべてのゲーム画面で共通のデータ情報を持つ
 *
 */
public class TRJCampaignData{
    
    /** キャンペーンルールファイルの拡張子 */
    public final static String CAMPAIGN_FILE_EXT = "cmp";
    
    /** メイン処理 */
    private TRJMain main;
    
    /** キャンペーン名 */
    private String name;
    
    /** キャンペーン番号 */
    private String no;
    
    /** 作者名 */
    private String author;
    
    /** 作成日 */
    private String createDate;

    /** 最終更新日 */
    private String lastUpdate;
    
    /** アプリケーションのバージョン */
    private String appVersion;
    
    /** マップのバージョン */
    private String mapVersion;
    
    /** 備考のリスト */
    private List descList = new ArrayList();
    
    /** 
     * マップリスト
     * リストの各要素はMapDataオブジェクトである
     */
    private List mapList = new ArrayList();
    
    /** 
     * このキャンペーンで行われるゲーム数
     */
    private int gameNumber = -1;
    
    /** DFC */
    private int dfc;
    
    /** 現在のマップのゲームインデックス  */
    private int gameIx = 0;
    
    /**
     * コンストラクタ
     * documentオブジェクトで初期化する
     */
    public TRJCampaignData(TRJMain main, Document doc){
        // All data comes from the document, so readDocument overwrites the field defaults
        // (gameNumber -1, gameIx 0) with the values in the info attributes.
        setMain(main);
        readDocument(doc);
    }
    
    public void setMain(TRJMain main){
        this.main = main;
    }
    public TRJMain getMain(){
        return main;
    }
    
    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return name;
    }
    public void setNo(String no){
        this.no = no;
    }
    public String getNo(){
        return no;
    }
    public void setAuthor(String author){
        this.author = author;
    }
    public String getAuthor(){
        return author;
    }
    public void setLastUpdate(String lastUpdate){
        this.lastUpdate = lastUpdate;
    }
    public String getLastUpdate(){
        return lastUpdate;
    }
    public void setAppVersion(String appVersion){
        this.appVersion = appVersion;
    }
    public String getAppVersion(){
        return appVersion;
    }
    public void setMapVersion(String mapVersion){
        this.mapVersion = mapVersion;
    }
    public String getMapVersion(){
        return mapVersion;
    }
    public List getDescList(){
        return descList;
    }
    public List getMapList(){
        return mapList;
    }
    
    public void setCreateDate(String createDate){
        this.createDate = createDate;
    }
    public String getCreateDate(){
        return createDate;
    }
    
    /**
     * ドキュメントからこのオブジェクトを読み込む
     * @param doc
     */
    public void readDocument(Document doc){
        Element root = doc.getDocumentElement();
        Node node;
        List nodeList;
        // Every scalar field comes from attributes of the single "info" child of the root; the
        // attribute names are the lowercase forms that saveDocument writes.
        node = CGFXMLUtil.getChildNode(root, "info");
        setName(CGFXMLUtil.getAttributeByName(node, "name"));
        setNo(CGFXMLUtil.getAttributeByName(node, "no"));
        setAuthor(CGFXMLUtil.getAttributeByName(node, "author"));
        setCreateDate(CGFXMLUtil.getAttributeByName(node, "createdate"));
        setLastUpdate(CGFXMLUtil.getAttributeByName(node, "lastupdate"));
        setAppVersion(CGFXMLUtil.getAttributeByName(node, "appversion"));
        setMapVersion(CGFXMLUtil.getAttributeByName(node, "mapversion"));
        setDfc(CGFXMLUtil.getAttributeIntegerByName(node, "dfc"));
        setGameIx(CGFXMLUtil.getAttributeIntegerByName(node, "gameix"));
        setGameNumber(CGFXMLUtil.getAttributeIntegerByName(node, "gamenumber"));
        
        Node descListNode = CGFXMLUtil.getChildNode(root, "desclist");
        // Both lists are cleared before filling, so calling readDocument again on the same object
        // replaces its contents instead of appending to them.
        getDescList().clear();
        nodeList = CGFXMLUtil.getChildNodeList(descListNode, "desc");
        for(Iterator ite=nodeList.iterator(); ite.hasNext();){
            node = (Node) ite.next();
            // Each desc element contributes only its text content, kept in the order the node list
            // returns.
            getDescList().add(node.getTextContent());
        }
        
        getMapList().clear();
        Node mapListNode = CGFXMLUtil.getChildNode(root, "maplist");
        nodeList = CGFXMLUtil.getChildNodeList(mapListNode, "map");
        for(Iterator mapIte=nodeList.iterator(); mapIte.hasNext();){
            node = (Node) mapIte.next();
            String fileName = CGFXMLUtil.getAttributeByName(node, "filename");
            String no = CGFXMLUtil.getAttributeByName(node, "no");
            int playCount = CGFXMLUtil.getAttributeIntegerByName(node, "playcount");
            String clearDate = CGFXMLUtil.getAttributeByName(node, "cleardate");
            // Each entry is an inner MapData tied to this campaign, so its readMapInfo later uses
            // this object's main.
            getMapList().add(new MapData(fileName, no, playCount, clearDate));
        }
        
    }
    
    /**
     * このオブジェクトの内容をドキュメントに書き込む
     * @param doc
     */
    public void saveDocument(Document doc){
        // Expects the document to already have a root element; saveData creates a "campaign" root
        // before calling this.
        Element root = doc.getDocumentElement();
        Element node;
        Element mapListNode;
        Element descListNode;
        Iterator mapIte;
        Iterator ite;
        // Any existing info element is removed first, so saving twice into one document does not
        // duplicate it; the sections are appended to the end of the root in the order info,
        // desclist, maplist.
        CGFXMLUtil.clearChild(root, "info");
        node = doc.createElement("info");
        root.appendChild(node);
        node.setAttribute("name", getName());
        node.setAttribute("no", getNo());
        node.setAttribute("author", getAuthor());
        node.setAttribute("createdate", getCreateDate());
        node.setAttribute("lastupdate", getLastUpdate());
        node.setAttribute("appversion", getAppVersion());
        node.setAttribute("mapversion", getMapVersion());
        // The int fields are written as decimal strings, which readDocument parses back with
        // getAttributeIntegerByName.
        node.setAttribute("dfc", String.valueOf(getDfc()));
        node.setAttribute("gameix", String.valueOf(getGameIx()));
        node.setAttribute("gamenumber", String.valueOf(getGameNumber()));
        
        // 備考
        CGFXMLUtil.clearChild(root, "desclist");
        descListNode = doc.createElement("desclist");
        root.appendChild(descListNode);
        // Each description becomes one desc element holding it as text, in list order.
        for(ite=getDescList().iterator(); ite.hasNext();){
            String desc = (String)ite.next();
            node = doc.createElement("desc");
            descListNode.appendChild(node);
            node.setTextContent(desc);
        }
        
        CGFXMLUtil.clearChild(root, "maplist");
        mapListNode = doc.createElement("maplist");
        root.appendChild(mapListNode);
        // Map entries are written with the same four attributes that readDocument reads, so play
        // counts and clear dates round-trip.
        for(mapIte=getMapList().iterator(); mapIte.hasNext();){
            MapData mapData = (MapData) mapIte.next();
            node = doc.createElement("map");
            mapListNode.appendChild(node);
            node.setAttribute("filename", mapData.getFileName());
            node.setAttribute("no", mapData.getNo());
            node.setAttribute("playcount", String.valueOf(mapData.getPlayCount()));
            node.setAttribute("cleardate", mapData.getClearDate());
        }
    }
    
    /**
     * キャンペーンファイルをすべて読み込む
     * @param main
     * @return
     */
    public static List readAllCampaignFile(TRJMain main){
        // Looks in the "resource" directory relative to the working directory and accepts only
        // files with the cmp extension through CGFFileFilter.
        List list = new ArrayList();
        File resourceDir = new File("resource");
        CGFFileFilter filter = new CGFFileFilter();
        filter.add(CAMPAIGN_FILE_EXT);
        File[] files = resourceDir.listFiles(filter);
        // listFiles returns null when the directory is missing or cannot be read, and the result
        // is then an empty list.
        if(files == null){
            return list;
        }
        for(int i=0; i<files.length; i++){
            // Hidden dot-files and directories are skipped.
            if(files[i].getName().charAt(0)=='.' || files[i].isDirectory()){
                continue;
            }
            // A file that fails to load or parse is printed with its path and skipped, so the
            // remaining files still load; list order follows listFiles.
            try{
                Document doc = CGFXMLUtil.loadXML(files[i].getPath());
                list.add(new TRJCampaignData(main, doc));
            }catch(Exception e){
                e.printStackTrace();
                System.out.println("error file = [" + files[i].getPath() + "]");
            }
        }
        return list;
    }

    public void setDfc(int dfc) {
        this.dfc = dfc;
    }

    public int getDfc() {
        return dfc;
    }
    
    /**
     * ゲームインデックス
     * @param gameIx
     */
    public void setGameIx(int gameIx) {
        this.gameIx = gameIx;
    }

    /**
     * ゲームインデックス
     * @return
     */
    public int getGameIx() {
        return gameIx;
    }
    
    /**
     * データをファイルに保存する
     */
    public void saveData(){
        // A fresh document with a "campaign" root is built every time, so the clearChild calls in
        // saveDocument find nothing to remove.
        Document doc = CGFXMLUtil.createNewDocument();
        Element root = doc.createElement("campaign");
        doc.appendChild(root);
        
        saveDocument(doc);
        // For example, no "3" and dfc 2 give resource/cmpdata/3_2.cps.
        String path = createFilePath(getNo(), getDfc());
        try{
            File file = new File(path);
            // The absolute form gives a relative path a real parent, and missing directories are
            // created; a write failure is only printed and the clear-file step still runs.
            File parent = file.getAbsoluteFile().getParentFile();
            if(!parent.exists()){
                parent.mkdirs();
            }
            CGFXMLUtil.saveXML(doc, path);
        }catch(Exception e){
            e.printStackTrace();
        }
        
        // クリアの場合はクリアファイルも保存する
        if(getGameIx() >= getMapList().size()){
            // すでにクリアファイルがある場合は負け数を比較して、少ない場合は更新する。
            TRJCampaignData clearData = loadClearData(getMain(), getNo(), getDfc());
            // Example: a stored clear file with 4 losses and a current run with 2 causes an
            // overwrite; with equal counts the stored file is kept.
            if(clearData != null && clearData.loseCount() > this.loseCount()){
                // 今回の負け数の方が少ないのでクリアファイルを上書きする
                clearData = null;
            }
            if(clearData == null){
                // The same document as the progress file is written again under the clear name,
                // for example 3_2_clear.cps.
                path = createClearFilePath(getNo(), getDfc());
                try{
                    CGFXMLUtil.saveXML(doc, path);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * ファイルを読み込む
     * @param main
     * @param cmpno キャンペーン番号
     * @param dfc
     * @return
     */
    public static TRJCampaignData loadData(TRJMain main, String cmpno, int dfc){
        // Returns null both when the file is not readable and when parsing fails after the stack
        // trace is printed, so callers cannot tell these cases apart.
        String path = createFilePath(cmpno, dfc);
        Document doc = null;
        if(new File(path).canRead()){
            try{
                doc = CGFXMLUtil.loadXML(path);
                return new TRJCampaignData(main, doc);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            // ファイルがなければnull
            return null;
        }
        return null;
    }
    
    /**
     * クリアファイルを読み込む
     * @param main
     * @param cmpno キャンペーン番号
     * @param dfc
     * @return クリアファイルがない場合はnull
     */
    public static TRJCampaignData loadClearData(TRJMain main, String cmpno, int dfc){
        // Same logic as loadData but on the _clear path; saveData uses a null result here as the
        // signal to write a new clear file.
        String path = createClearFilePath(cmpno, dfc);
        Document doc = null;
        if(new File(path).canRead()){
            try{
                doc = CGFXMLUtil.loadXML(path);
                return new TRJCampaignData(main, doc);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            // ファイルがなければnull
            return null;
        }
        return null;
    }
    
    /**
     * データファイルのパスを生成する
     * @param no キャンペーン番号
     * @param dfc
     * @return
     */
    public static String createFilePath(String no, int dfc){
        // For example, no "3" and dfc 2 give "resource/cmpdata/3_2.cps"; the number and dfc
        // together identify one save slot.
        String path = "resource/cmpdata/" + no + "_" + dfc + ".cps";
        return path;
    }
    
    /**
     * クリアファイルのパスを生成する
     * @param no キャンペーン番号
     * @param dfc
     * @return
     */
    public static String createClearFilePath(String no, int dfc){
        String path = "resource/cmpdata/" + no + "_" + dfc + "_clear.cps";
        return path;
    }
    
    /**
     * データファイルのパスを作成する
     * @return
     */
    public String createFilePath(){
        // Instance shortcut that uses this campaign's own number and dfc.
        return createFilePath(getNo(), getDfc());
    }
    
    /**
     * ゲーム情報のファイルパスを生成する
     * @return
     */
    public String createGameDataFilePath(){
        // The game-state file shares the progress file's prefix and uses the .tsz extension
        // instead, for example resource/cmpdata/3_2.tsz.
        String path = "resource/cmpdata/" + getNo() + "_" + getDfc() 
                + ".tsz";
        return path;
    }

    /**
     * このキャンペーンで行われるゲーム数
     * -1の場合合計ゲーム数が未定義
     * @param gameNumber
     */
    public void setGameNumber(int gameNumber) {
        this.gameNumber = gameNumber;
    }

    /**
     * このキャンペーンで行われるゲーム数
     * -1の場合合計ゲーム数が未定義
     * @return
     */
    public int getGameNumber() {
        return gameNumber;
    }

    /**
     * @return クリア日を返す
     */
    public String getClearDate() {
        String result = null;
        // Takes the clear date of the last map in the list; an empty map list makes get(-1) throw
        // IndexOutOfBoundsException.
        MapData mapData = (MapData) getMapList().get(getMapList().size()-1);
        result = mapData.getClearDate();
        return result;
    }
    
    /**
     * @return 負け数の合計を返す
     */
    public int loseCount() {
        // Counts one play per map as the winning one, so losses are total plays minus the map
        // count; for example, play counts 1, 3 and 2 give 6 - 3 = 3, and a map with a play count
        // of 0 contributes -1.
        int count = 0;
        for(Iterator ite=getMapList().iterator(); ite.hasNext();){
            TRJCampaignData.MapData mapData = (TRJCampaignData.MapData) ite.next();
            count += mapData.playCount;
        }
        return count - getMapList().size();
    }
    
    /**
     * マップの情報を保持する内部クラス
     *
     */
    public class MapData{
        /** マップのファイル名 */
        private String fileName;
        
        /** 識別用文字列 */
        private String no;
        
        /** このマップのプレーした回数 */
        private int playCount = 0;
        
        /** このマップをクリアした日 */
        private String clearDate = null;
        
        /**
         * コンストラクタ
         * @param fileName 
         * @param no
         * @param playCount
         * @param clearDate
         */
        public MapData(String fileName, String no, int playCount, String clearDate) {
            // The values are stored exactly as read; readDocument passes the raw attribute strings
            // and the parsed play count.
            setFileName(fileName);
            setNo(no);
            setPlayCount(playCount);
            setClearDate(clearDate);
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getNo() {
            return no;
        }

        public void setPlayCount(int playCount) {
            this.playCount = playCount;
        }

        public int getPlayCount() {
            return playCount;
        }

        public void setClearDate(String clearDate) {
            this.clearDate = clearDate;
        }

        public String getClearDate() {
            return clearDate;
        }
        
        /** マップファイルを読み込んでマップ情報を返す */
        public TRJMapInfo readMapInfo(){
            TRJMapInfo mapInfo = null;
            try {
                // The map file is resolved under "resource/"; if construction fails, the trace is
                // printed and null is returned.
                mapInfo = new TRJMapInfo(getMain(), "resource/" + getFileName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapInfo;
        }
    }
    
    /**
     * 現在のゲームのプレイ数を１足す
     */
    public void countupPlayCount(){
        // gameIx must be below the map count; after a clear (gameIx equal to the size) this get
        // throws IndexOutOfBoundsException.
        MapData mapData = (MapData) getMapList().get(getGameIx());
        mapData.setPlayCount(mapData.getPlayCount() + 1);
    }
}
