/*
 * Width and height as a java.awt.Dimension, built only from two ints.
 */
package telroro.cgf;

import java.awt.Dimension;

/**
 * 幅と高さを保持するサイズクラスです。
 */
public class CGFSize extends Dimension {

	/** コンストラクタ */
	public CGFSize(int width, int height) {
		super(width, height);
	}
}
