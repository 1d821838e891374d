/*
 * Holds one border terrain type with its rail construction cost and a vertical and a horizontal
 * level. It is built either from names and image paths or from an XML node. The node constructor
 * reads the cost attribute and takes each level from the image manager for the matching image,
 * using 10 when it reports 0. The name-based constructor leaves the cost and both levels at 0.
 */
package telroro.trj;

import org.w3c.dom.Node;

import telroro.cgf.CGFBorderTerrain;
import telroro.cgf.CGFXMLUtil;

/**
 * 境界地形
 *
 */
public class TRJBorderTerrain extends CGFBorderTerrain {

	// イメージデータがない場合のデフォルトレベル
	private static final int BORDER_DEFAULT_LEVEL = 10;
	
	// 線路建設費用
	private	int cost;
	
	//縦方向
	private int	levelV;
	//横方向
	private int levelH;
		
	public TRJBorderTerrain(TRJMain main,
                            String btype, 
                            String name, 
                            String vimagePath,
                            String himagePath) {
		super(main, btype, name, vimagePath, himagePath);
	}

	public TRJBorderTerrain(TRJMain main, Node node) {
		super(main, node);
		setCost(CGFXMLUtil.getAttributeIntegerByName(node, "cost"));
		setLevelV(main.getImageManager().getImageLevel(getImageNameV()));
		// An image level of 0 is always replaced, so this constructor never leaves either level at
		// 0.
		if (getLevelV() == 0) {
			setLevelV(BORDER_DEFAULT_LEVEL);
		}
		setLevelH(main.getImageManager().getImageLevel(getImageNameH()));
		if (getLevelH() == 0) {
			setLevelH(BORDER_DEFAULT_LEVEL);
		}
	}

	/**
	 * @return cost を戻します。
	 */
	public int getCost() {
		return cost;
	}

	/**
	 * @param cost cost を設定します。
	 */
	public void setCost(int cost) {
		this.cost = cost;
	}

	/**
	 * @param levelV levelV を設定します。
	 */
	public void setLevelV(int levelV) {
		this.levelV = levelV;
	}

	/**
	 * @return levelV を戻します。
	 */
	public int getLevelV() {
		return levelV;
	}

	/**
	 * @param levelH levelH を設定します。
	 */
	public void setLevelH(int levelH) {
		this.levelH = levelH;
	}

	/**
	 * @return levelH を戻します。
	 */
	public int getLevelH() {
		return levelH;
	}
}
