package telroro.cgf;

import java.awt.image.BufferedImage;

import org.w3c.dom.Node;

/**
 * 境界線設定用の地形
 *
 */
public class CGFBorderTerrain {

    private CGFMain main;

    // 地形コード
    private String btype;

    // 地形名
    private String name;

    // 地形として選択された場合の表示イメージ(横線)
    private BufferedImage imageH;

    // 地形として選択された場合の表示イメージ(縦線)
    private BufferedImage imageV;

    // イメージ名(縦線)
    private String imageNameV;

    // イメージ名(横線)
    private String imageNameH;

    /**
     * CGFBorderTerrainを生成する
     * 
     * @param btype
     *            地形コード
     * @param name
     *            地形名
     * @param vimageName
     *            縦線イメージ名
     * @param himageName
     *            横線イメージ名
     */
    public CGFBorderTerrain(CGFMain main, String btype, String name, String vimageName, String himageName) {
        init(main, btype, name, vimageName, himageName);
    }

    /**
     * 要素からCGFBorderTerrainを生成する
     * 
     * @param node
     *            要素
     */
    public CGFBorderTerrain(CGFMain main, Node node) {
        // The attributes code, name, vimage and himage become btype, name and the vertical and
        // horizontal image names. These hold names, which getImagePath resolves later.
        String l_btype = CGFXMLUtil.getAttributeByName(node, "code");
        String l_name = CGFXMLUtil.getAttributeByName(node, "name");
        String vimagePath = CGFXMLUtil.getAttributeByName(node, "vimage");
        String himagePath = CGFXMLUtil.getAttributeByName(node, "himage");
        init(main, l_btype, l_name, vimagePath, himagePath);
    }

    /**
     * CGFBorderTerrainを初期化する
     * 
     * @param btype
     *            地形コード
     * @param name
     *            地形名
     * @param vimageName
     *            縦線イメージ名
     * @param himageName
     *            横線イメージ名
     */
    public void init(CGFMain main, String btype, String name, String vimageName, String himageName) {
        // Order matters here: main and both image names must be set before getImagePathV/H run,
        // because those read main and the names.
        this.setMain(main);
        this.setBtype(btype);
        this.setName(name);
        this.setImageNameH(himageName);
        this.setImageNameV(vimageName);
        // Both images are loaded once, here. Changing an image name later through its setter does
        // not reload the image.
        this.setImageV(CGFUtil.getImage(this.getImagePathV()));
        this.setImageH(CGFUtil.getImage(this.getImagePathH()));
    }

    /**
     * mainを取得する
     * 
     * @return
     */
    public CGFMain getMain() {
        return main;
    }

    /**
     * mainを設定する
     * 
     * @param main
     */
    public void setMain(CGFMain main) {
        this.main = main;
    }

    /**
     * 地形コードを取得する。
     * 
     * @return CGFBorderTerrain コード。
     */
    public String getBtype() {
        return btype;
    }

    /**
     * CGFBorderTerrain コードを設定する。
     * 
     * @param btype
     *            地形コード。
     */
    public void setBtype(String btype) {
        this.btype = btype;
    }

    /**
     * 地形として選択された場合の表示イメージ(横線)を取得する
     * 
     * @return 地形として選択された場合の表示イメージ(横線)を戻す
     */
    public BufferedImage getImageH() {
        return imageH;
    }

    /**
     * 地形として選択された場合の表示イメージ(横線)を設定する
     * 
     * @param imageH
     *            地形として選択された場合の表示イメージ(横線)
     */
    public void setImageH(BufferedImage imageH) {
        this.imageH = imageH;
    }

    /**
     * 地形として選択された場合の表示イメージ(縦線)を取得する
     * 
     * @return 地形として選択された場合の表示イメージ(縦線)を戻す
     */
    public BufferedImage getImageV() {
        return imageV;
    }

    /**
     * 地形として選択された場合の表示イメージ(縦線)を設定する
     * 
     * @param imageV
     *            地形として選択された場合の表示イメージ(縦線)
     */
    public void setImageV(BufferedImage imageV) {
        this.imageV = imageV;
    }

    /**
     * 地形名を取得する。
     * 
     * @return CGFBorderTerrain 地形名。
     */
    public String getName() {
        return name;
    }

    /**
     * CGFBorderTerrain 地形名を設定する。
     * 
     * @param name
     *            地形名。
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * イメージパス(縦線)を取得する
     * 
     * @return イメージパス(縦線)を戻す
     */
    public String getImagePathV() {
        // Needs main to be set. It resolves the stored name through CGFMain.getImagePath on every
        // call.
        return getMain().getImagePath(this.getImageNameV());
    }

    /**
     * イメージパス(横線)を取得する
     * 
     * @return イメージパス(横線)を戻す
     */
    public String getImagePathH() {
        return getMain().getImagePath(this.getImageNameH());
    }

    /**
     * イメージ名(縦線)を設定する
     * 
     * @param imageNameV
     *            イメージ名(縦線)
     */
    public void setImageNameV(String imageNameV) {
        this.imageNameV = imageNameV;
    }

    /**
     * イメージ名(縦線)を取得する
     * 
     * @return イメージ名(縦線)を戻す
     */
    public String getImageNameV() {
        return imageNameV;
    }

    /**
     * イメージ名(横線)を設定する
     * 
     * @param imageNameH
     *            イメージ名(横線)
     */
    public void setImageNameH(String imageNameH) {
        this.imageNameH = imageNameH;
    }

    /**
     * イメージ名(横線)を取得する
     * 
     * @return イメージ名(横線)を戻す
     */
    public String getImageNameH() {
        return imageNameH;
    }

}
