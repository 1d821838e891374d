/*
 * A dialog read from an XML node, built on CGFUIImage, that adds a title and a title background
 * colour taken from the "title" and "titlebgcolor" attributes. init first runs the parent's init
 * and then reads these two attributes. createImage paints a 20-pixel bar across the full width of
 * the parent's image. createLabelList appends the title as a label placed relative to the dialog's
 * point.
 */
package telroro.cgf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * ダイアログ用クラス
 *
 */
public class CGFDialog extends CGFUIImage {

    // タイトル
    private String title;

    // タイトル背景色
    private Color titleBgColor;

    /**
     * CGFDialogを生成する
     * 
     * @param node
     * @param handlerMap
     * @param fontManager
     */
    public CGFDialog(Node node, Map handlerMap, CGFFontManager fontManager) {
        super(node, handlerMap, fontManager);
    }

    /*
     * (非 Javadoc)
     * 
     * @see telroro.cgf.CGFUIImage#init(org.w3c.dom.Node)
     */
    public void init(Node node) {
        super.init(node);
        this.setTitle(CGFXMLUtil.getAttributeByName(node, "title"));
        String titleBgColorString = CGFXMLUtil.getAttributeByName(node, "titlebgcolor");
        this.setTitleBgColor(CGFUtil.stringToColor(titleBgColorString));
    }

    /**
     * 表示イメージを生成し、タイトル背景を描画して戻す
     * 
     * @return Image 表示イメージ
     */
    public BufferedImage createImage() {
        BufferedImage image = super.createImage();

        // DialogTitleを描く
        Graphics2D gc = image.createGraphics();
        gc.setColor(this.getTitleBgColor());
        // The bar is always 20 pixels high at the top edge, whatever the dialog height.
        gc.fillRect(0, 0, this.getSize().width, 20);
        // Releases the graphics context; the drawing stays in the returned image.
        gc.dispose();
        return image;
    }

    /**
     * ラベル情報をcreateする
     * 
     * @return ラベル情報
     */
    public List createLabelList() {
        List labelList = super.createLabelList();

        // Without a title attribute, only the parent's labels are returned.
        if (this.getTitle() != null) {
            // 表示ラベルを作成する
            CGFLabel label = new CGFLabel(this.getTitle(), 10 + this.getPoint().x, 16 + this.getPoint().y, this
                    .getFontManager().getNormalFont(), this.getFontManager().getNormalFont().getStyle(), 10,
                    this.getFgColor());
            // The offset (10, 16) from the dialog's point puts the title text inside the 20-pixel
            // bar drawn by createImage.
            labelList.add(label);
        }

        return labelList;
    }

    /**
     * Empty body, so calling repaint on a dialog does nothing.
     */
    public void repaint() {
    }

    /**
     * タイトルを取得する
     * 
     * @return タイトルを戻す
     */
    public String getTitle() {
        return title;
    }

    /**
     * タイトルを設定する
     * 
     * @param title
     *            タイトル
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * タイトル背景色を取得する
     * 
     * @return タイトル背景色を戻す
     */
    public Color getTitleBgColor() {
        return titleBgColor;
    }

    /**
     * タイトル背景色を設定する
     * 
     * @param titleBgColor
     *            タイトル背景色
     */
    public void setTitleBgColor(Color titleBgColor) {
        this.titleBgColor = titleBgColor;
    }

}
