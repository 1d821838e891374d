/*
 * Represents a city on one cell, built from a city element whose parent element's id attribute
 * gives the location. It carries a number, a name, an optional kana reading, and horizontal and
 * vertical offsets that default to 0. Cities sort by comparing their number strings. toString and
 * toTextString produce list lines, and nearestCityLoc chooses, from the locations the game data
 * maps to this city's number, the one closest to any connected location.
 */
package telroro.trj;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFXMLUtil;

/**
 * TRJ 都市
 * ある一個のマスが都市を保持できる
 *
 */
public class TRJCity implements Comparable{
    
    /** メイン処理 */
    private TRJMain main;
    
    /** 所属するセルの座標 */
    private CGFLocation location;
    
    /** 都市番号 */
    private String no;
    
    /** 都市名 */
    private String name;
    
    /** 都市名(かな) */
    private String kana;
    
    /** 水平方向のオフセット */
    private int hoffset = 0;
    
    /** 垂直方向のオフセット */
    private int voffset = 0;
    
    /**
     * コンストラクタ
     * @param main
     * @param node
     */
    public TRJCity(TRJMain main, Node node) {
        setMain(main);

        String no = CGFXMLUtil.getAttributeByName(node, "no");
        String name = CGFXMLUtil.getAttributeByName(node, "name");
        String hoffsetString = CGFXMLUtil.getAttributeByName(node, "hoffset");
        String voffsetString = CGFXMLUtil.getAttributeByName(node, "voffset");
        String kana = CGFXMLUtil.getAttributeByName(node, "kana");
        Node parent = node.getParentNode();
        // The location does not come from the city element itself but from the enclosing cell
        // element's id.
        String locString = CGFXMLUtil.getAttributeByName(parent, "id");
        CGFLocation loc = new CGFLocation(locString);
        
        setNo(no);
        setName(name);
        setLocation(loc);
        setKana(kana);
        // A missing offset attribute means 0; a value that is not a number makes parseInt throw
        // NumberFormatException.
        if(hoffsetString != null){
            setHoffset(Integer.parseInt(hoffsetString));
        }else{
            setHoffset(0);
        }
        if(voffsetString != null){
            setVoffset(Integer.parseInt(voffsetString));
        }else{
            setVoffset(0);
        }
    }

    public TRJMain getMain() {
        return main;
    }

    public void setMain(TRJMain main) {
        this.main = main;
    }

    public CGFLocation getLocation() {
        return location;
    }

    public void setLocation(CGFLocation location) {
        this.location = location;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHoffset() {
        return hoffset;
    }

    public void setHoffset(int hoffset) {
        this.hoffset = hoffset;
    }

    public int getVoffset() {
        return voffset;
    }

    public void setVoffset(int voffset) {
        this.voffset = voffset;
    }
    
    /** 
     * Indexの形式で文字列化して返す
     */
    @Override
    public String toString(){
        String result;
        // For example, "No.12 Name(kana)", or "No.12 Name" when there is no kana.
        if(getKana() != null){
            result = "No." + getNo() + " " + getName() + "(" + getKana() + ")";
        }else{
            result = "No." + getNo() + " " + getName();
        }
        return result;
    }
    
    /** 
     * テキストの形式で文字列化して返す
     */
    public String toTextString(){
        // The location is padded with three spaces and cut to 6 characters so the columns line up;
        // for example, "1203" becomes "1203" followed by two spaces, and longer strings are
        // truncated.
        String locString = getLocation().toString() + "   ";
        locString = locString.substring(0, 6);
        TRJCell cell = (TRJCell)getMain().getGameData().getCell(getLocation());
        
        // The terrain name is padded with two full-width spaces and cut to 3 characters, so a
        // one-character name fills a fixed width of three.
        String terrain = cell.getTerrain().getName() + "\u3000\u3000";
        terrain = terrain.substring(0, 3);
        // Unlike toString, this always adds the parentheses; a null kana is printed as "null".
        return String.format("%s %s %s %s(%s)", getNo(), locString, terrain, getName(), getKana());
    }

    public int compareTo(Object o) {
        TRJCity another = (TRJCity)o;
        // The comparison is on strings, so "10" sorts before "9".
        return getNo().compareTo(another.getNo());
    }

    /**
     * 都市名(かな)
     * @param kana
     */
    public void setKana(String kana) {
        this.kana = kana;
    }

    /**
     * 都市名(かな)
     * @return
     */
    public String getKana() {
        return kana;
    }
    
    /**
     * 都市のもっとも近い座標。同じ距離の場合はどれか。
     * @param allConnectMap 接続済の座標のマップ
     * @return 接続できる座標がない場合は都市の基本の座標を返す
     */
    public CGFLocation nearestCityLoc(Map allConnectMap){
        CGFLocation result = null;
        // 999 acts as "no distance found yet"; result stays null until some distance is below it.
        int minD = 999;
        // The city's location set is looked up by number; when it or the connect map is null, the
        // loops are skipped and the fallback below is used.
        Set cityLocSet = (Set)getMain().getGameData().getCityLocMap().get(getNo());
        if((cityLocSet != null) && (allConnectMap != null)){
            for(Iterator ite=cityLocSet.iterator(); ite.hasNext();){
                CGFLocation cityLoc = (CGFLocation) ite.next();
                for(Iterator connectIte=allConnectMap.keySet().iterator(); connectIte.hasNext();){
                    CGFLocation loc = (CGFLocation)connectIte.next();
                    int d = loc.distance(cityLoc);
                    // Only a strictly smaller distance replaces the current choice, so on ties the
                    // city location found first wins.
                    if(d < minD){
                        minD = d;
                        result = cityLoc;
                    }
                    // A distance of 0 ends only the inner scan; the outer loop still runs, but
                    // nothing can go below 0 after that.
                    if(d == 0){
                        break;
                    }
                }
            }
        }
        
        // With no candidates, the city's own location from its element is used.
        if(result == null){
            result = getLocation();
        }
        return result;
    }

}
