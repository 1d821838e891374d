package telroro.cgf;

/**
 * 範囲をあらわすクラス
 *
 */
public class CGFArea {

    // 左上の座標
    public CGFLocation location;

    // 範囲の幅、高さ (0,0からのサイズ)
    public CGFSize size;

    /**
     * CGFAreaを生成する
     * 
     * @param loc
     *            左上の座標
     * @param size
     *            範囲の幅、高さ(0,0からのサイズ)
     */
    public CGFArea(CGFLocation loc, CGFSize size) {
        // The given location and size are kept as they are, so later changes made through the
        // caller's objects show through this area.
        this.location = loc;
        this.size = size;
    }

    /**
     * CGFAreaを生成する
     * 
     * @param row
     *            左上の行の位置
     * @param col
     *            左上の列の位置
     * @param width
     *            範囲の幅
     * @param height
     *            範囲の高さ
     */
    public CGFArea(int row, int col, int width, int height) {
        this.location = new CGFLocation(row, col);
        this.size = new CGFSize(width, height);
    }

    /**
     * CGFAreaを文字列として返す
     */
    public String toString() {
        // Throws NullPointerException if the first constructor was given a null location or size.
        return this.location.toString() + " " + this.size.toString();
    }

}
