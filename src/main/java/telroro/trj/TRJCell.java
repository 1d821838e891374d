/*
 * Adds three values to a map cell: the magercity and center attributes of its cell node, and the
 * number of an optional child city element. The city object itself is not stored; getCity looks
 * the number up in the game data's city map on each call. getAjustCellList turns the location's
 * adjacent locations into cells through the game data and drops those with no cell. getTerrain
 * narrows the inherited result to TRJTerrain.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

import telroro.cgf.CGFCell;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFTerrain;
import telroro.cgf.CGFXMLUtil;

/**
 * TRJ マップ座標
 * CGFCellを拡張する
 *
 */
public class TRJCell extends CGFCell {

    /** マジャー都市 */
    private String magerCity = null;
    
    /** 中心 */
    private String center = null;
    
    /** 都市No */
    private String cityNo = null;    

    /**
     * コンストラクタ
     * @param main
     * @param loc
     * @param terrain
     */
    public TRJCell(TRJMain main, CGFLocation loc, CGFTerrain terrain) {
        super(main, loc, terrain);
    }

    /**
     * コンストラクタ
     * @param main
     * @param node マップファイルのcellノード
     */
    public TRJCell(TRJMain main, Node node) {
        // The base constructor reads the common cell data from the same node before the
        // TRJ-specific attributes are read.
        super(main, node);
        String magercity = CGFXMLUtil.getAttributeByName(node, "magercity");
        String center = CGFXMLUtil.getAttributeByName(node, "center");
        setMagerCity(magercity);
        setCenter(center);
        
        // 都市
        Node cityNode = CGFXMLUtil.getChildNode(node, "city");
        // Without a city child, cityNo stays null.
        if(cityNode != null){
            setCityNo(CGFXMLUtil.getAttributeByName(cityNode, "no"));
        }
    }

    /**
     * マジャー都市を返す
     * @return
     */
    public String getMagerCity() {
        return magerCity;
    }

    /**
     * マジャー都市を設定する
     * @param magerCity
     */
    public void setMagerCity(String magerCity) {
        this.magerCity = magerCity;
    }

    /**
     * 中心を返す
     * @return
     */
    public String getCenter() {
        return center;
    }

    /**
     * 中心を設定する
     * @param center
     */
    public void setCenter(String center) {
        this.center = center;
    }

    /**
     * このセルの都市を返す
     * @return
     */
    public TRJCity getCity() {
        // Returns null while the game data has no city map yet; otherwise the city is found by
        // this cell's cityNo.
        if(((TRJMain)getMain()).getGameData().getCityMap() == null){
            return null;
        }
        return (TRJCity)((TRJMain)getMain()).getGameData().getCityMap().get(getCityNo());
    }

    /** 
     * このセルの都市Noを返す
     * @return
     */
    public String getCityNo() {
        return cityNo;
    }

    /**
     * このセルの都市Noを設定する
     * @param cityNo
     */
    public void setCityNo(String cityNo) {
        this.cityNo = cityNo;
    }

    /**
     * このセルと接するセルのリストを返す
     * @return
     */
    public List getAjustCellList() {
        List list = new ArrayList();
        
        // Adjacent locations with no cell in the game data, such as positions outside the map, are
        // skipped, so the list can be shorter than the location list.
        List locationList = getLocation().getAjustList();
        for(Iterator ite=locationList.iterator(); ite.hasNext();){
            CGFLocation loc = (CGFLocation)ite.next();
            TRJCell cell = (TRJCell) getMain().getGameData().getCell(loc);
            if(cell == null){
                continue;
            }
            list.add(cell);
        }
        
        return list;
    }

    @Override
    public TRJTerrain getTerrain() {
        // The cast assumes that the terrain passed to this cell is a TRJTerrain; any other terrain
        // makes it throw ClassCastException.
        return (TRJTerrain)super.getTerrain();
    }
    
    
}
