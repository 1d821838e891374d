package telroro.cgf;

import org.w3c.dom.Node;

/**
 * タイル地形をあらわすクラス
 *
 */
public class CGFCell {

    private CGFMain main;

    // 位置
    private CGFLocation location;

    // 地形
    private CGFTerrain terrain;

    // 横線(H)
    private CGFCellSide sideH = null;

    // 縦線(V)
    private CGFCellSide sideV = null;

    /**
     * CGFCellを生成する。
     * 
     * @param terrain
     *            地形。
     */
    public CGFCell(CGFMain main, CGFLocation loc, CGFTerrain terrain) {
        // A new CGFLocation is built from loc, so the cell does not hold the caller's instance.
        this.init(main, new CGFLocation(loc), terrain);
    }

    /**
     * 要素からCGFCellを生成する
     * 
     * @param node
     *            node
     */
    public CGFCell(CGFMain main, Node node) {
        // The id attribute carries the location string that CGFLocation parses, and ttype is the
        // key into the terrain map.
        String locString = CGFXMLUtil.getAttributeByName(node, "id");
        String ttype = CGFXMLUtil.getAttributeByName(node, "ttype");
        CGFLocation loc = new CGFLocation(locString);
        // The terrain map must already be filled in the game data. A ttype with no entry leaves
        // the terrain null.
        this.init(main, loc, (CGFTerrain) main.getGameData().getTerrainMap().get(ttype));
    }

    /**
     * CGFCellを初期化する。
     * 
     * @param terrain
     *            地形。
     */
    public void init(CGFMain main, CGFLocation loc, CGFTerrain terrain) {
        // init sets only main, location and terrain. Both sides stay null until setSideH/setSideV
        // is called.
        this.setMain(main);
        this.setLocation(loc);
        this.setTerrain(terrain);
    }

    /**
     * 地形位置を取得する。
     * 
     * @return location。
     */
    public CGFLocation getLocation() {
        return location;
    }

    /**
     * CGFLocation 地形位置を設定する。
     * 
     * @param loc
     *            地形位置。
     */
    public void setLocation(CGFLocation loc) {
        this.location = loc;
    }

    /**
     * 地形を取得する。
     * 
     * @return CGFTerrain 地形。
     */
    public CGFTerrain getTerrain() {
        return terrain;
    }

    /**
     * CGFTerrain 地形を設定する。
     * 
     * @param terrain
     *            地形。
     */
    public void setTerrain(CGFTerrain terrain) {
        this.terrain = terrain;
    }

    /**
     * 横線(H)を取得する
     * 
     * @return 横線(H)を戻す
     */
    public CGFCellSide getSideH() {
        return sideH;
    }

    /**
     * 横線(H)を設定する
     * 
     * @param sideH
     *            横線(H)
     */
    public void setSideH(CGFCellSide sideH) {
        this.sideH = sideH;
    }

    /**
     * 縦線(V)を取得する
     * 
     * @return 縦線(V)を戻す
     */
    public CGFCellSide getSideV() {
        return sideV;
    }

    /**
     * 縦線(V)を設定する
     * 
     * @param sideV
     *            縦線(V)
     */
    public void setSideV(CGFCellSide sideV) {
        this.sideV = sideV;
    }

    /**
     * mainを取得する
     * 
     * @return main
     */
    public CGFMain getMain() {
        return main;
    }

    /**
     * mainを設定する
     * 
     * @param main
     *            main
     */
    public void setMain(CGFMain main) {
        this.main = main;
    }

}
