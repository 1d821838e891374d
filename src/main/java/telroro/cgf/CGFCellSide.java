package telroro.cgf;

import org.w3c.dom.Node;

/**
 * 境界線情報
 *
 */
public class CGFCellSide {

    private CGFMain main;

    // 方向
    private String direction = "H";

    // 位置
    private CGFLocation location;

    // 境界線用地形
    private CGFBorderTerrain borderTerrain;

    /**
     * コンストラクタ
     * 
     * @param p_main
     * @param p_direction
     * @param loc
     * @param p_terrain
     */
    public CGFCellSide(CGFMain p_main, String p_direction, CGFLocation loc, CGFBorderTerrain p_terrain) {
        this.init(p_main, p_direction, loc, p_terrain);
    }

    /**
     * 要素からCGFCellSideを生成する
     * 
     * @param node
     *            node
     */
    public CGFCellSide(CGFMain p_main, Node node) {
        // main is set before init because the border terrain lookup below goes through getMain().
        this.setMain(p_main);
        String locString = CGFXMLUtil.getAttributeByName(node, "loc");
        CGFLocation loc = new CGFLocation(locString);
        String btype = CGFXMLUtil.getAttributeByName(node, "btype");
        String dirString = CGFXMLUtil.getAttributeByName(node, "direction");
        // Border terrains must be loaded before sides are read. A btype with no entry leaves
        // borderTerrain null.
        CGFBorderTerrain bTerrain = (CGFBorderTerrain) this.getMain().getGameData().getBorderTerrainMap().get(btype);
        // init replaces the field default "H" with the parsed direction and sets main again.
        this.init(p_main, dirString, loc, bTerrain);
    }

    /**
     * 初期化する
     * 
     * @param p_main
     * @param p_direction
     * @param loc
     * @param p_terrain
     */
    public void init(CGFMain p_main, String p_direction, CGFLocation loc, CGFBorderTerrain p_terrain) {
        this.setMain(p_main);
        this.setDirection(p_direction);
        this.setLocation(loc);
        this.setBorderTerrain(p_terrain);
    }

    public CGFMain getMain() {
        return main;
    }

    public void setMain(CGFMain main) {
        this.main = main;
    }

    /**
     * @return direction を戻します。
     */
    public String getDirection() {
        return direction;
    }

    /**
     * @param direction
     *            direction を設定。
     */
    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * @return location を戻します。
     */
    public CGFLocation getLocation() {
        return location;
    }

    /**
     * @param location
     *            location を設定。
     */
    public void setLocation(CGFLocation location) {
        this.location = location;
    }

    /**
     * @return terrain を戻します。
     */
    public CGFBorderTerrain getBorderTerrain() {
        return borderTerrain;
    }

    /**
     * @param terrain
     *            terrain を設定。
     */
    public void setBorderTerrain(CGFBorderTerrain terrain) {
        this.borderTerrain = terrain;
    }

}
