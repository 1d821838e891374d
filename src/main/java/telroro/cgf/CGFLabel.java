/*
 * Holds the text, baseline position, font, style, size and color of one string to draw. The
 * constructor copies each argument into a public field that callers read and change directly.
 */
package telroro.cgf;

import java.awt.Color;
import java.awt.Font;

/**
 * 画面に描画する文字列と、その位置(ベースライン)、フォント、色を保持するクラスです。
 */
public class CGFLabel {

	public String text; // 文字列

	public int x; // X座標

	public int y; // Y座標(ベースライン)

	public Font font; // フォント

	public int fontStyle; // フォントスタイル

	public int fontSize; // フォントサイズ

	public Color color; // 文字色

	/** コンストラクタ */
	public CGFLabel(String text, int x, int y, Font font, int fontStyle, int fontSize, Color color) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.font = font;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.color = color;
	}
}
