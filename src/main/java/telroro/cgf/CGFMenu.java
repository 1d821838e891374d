/*
 * Builds one image entry of a menu set from an XML node. The entry takes the set's row size less a
 * margin on each side, is placed in row no, and reads its label position, colours and enabled
 * flag. init reads the margin when it runs, so the constructor's call uses the default of 0.
 */
package telroro.cgf;

import java.awt.Dimension;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * メニュー（画像付き）
 */
public class CGFMenu extends CGFUIImage {
	private CGFMenuSet menuSet;
	private int				no;
	private int			margin = 0;
	

	/**
	 * The menu set, handler map and font manager are set before init, which reads the set's item
	 * size.
	 */
	public CGFMenu(int no,CGFMenuSet menuSet, Node node, Map handlerMap,CGFFontManager fontManager) {
		super();
		setFontManager(fontManager);
		setNo(no);
		setMenuSet(menuSet);
		setHandlerMap(handlerMap);
		init(node);
	}
	@Override
	public void init(Node node) {
		setShadow(true);
		setName(CGFXMLUtil.getAttributeByName(node, "name"));
		setLabel(CGFXMLUtil.getAttributeByName(node, "label"));
		setImagePath(CGFXMLUtil.getAttributeByName(node, "imagepath"));
		Dimension size = new Dimension(getMenuSet().getItemSize()); // 一行分の大きさをそのまま使う
		// E.g. a 200x40 row with margin 2 and a base scale of 1.5 gives 194x34; row 3 is then
		// placed at y = 3*40 + 3 = 123 and x = 3.
		size.width -= getMargin() * 2 * CGFGameData.getBaseScale(); // マージン分だけ小さくする。
		size.height -= getMargin() * 2 * CGFGameData.getBaseScale();
		setSize(size);
		// 一番上が0
		getPoint().y = getNo() * getMenuSet().getItemSize().height
				+ (int)(getMargin() * CGFGameData.getBaseScale());
		getPoint().x = (int)(getMargin() * CGFGameData.getBaseScale());
		String labelTop = CGFXMLUtil.getAttributeByName(node,"labeltop");
		// labeltop and labelleft are unscaled integers multiplied by the base scale; a non-integer
		// value throws NumberFormatException.
		if  (labelTop != null) 
			getLabelPoint().y = (int)(Integer.parseInt(labelTop)*CGFGameData.getBaseScale());
		String labelLeft = CGFXMLUtil.getAttributeByName(node,"labelleft");
		if (labelLeft != null)
			getLabelPoint().x = (int)(Integer.parseInt(labelLeft) * CGFGameData.getBaseScale());
		String bgColorString = CGFXMLUtil.getAttributeByName(node,"bgcolor");
		if(bgColorString != null)
			setBgColor(CGFUtil.stringToColor(bgColorString) );
		String fgColorString = CGFXMLUtil.getAttributeByName(node,"fgcolor");
		if(fgColorString != null)
			setFgColor(CGFUtil.stringToColor(fgColorString) );
		// The entry is enabled unless enable is exactly "0", so a missing attribute means enabled.
		String enable = CGFXMLUtil.getAttributeByName(node, "enable");
		setEnable(!("0".equals(enable)));
	}
	public CGFMenuSet getMenuSet() {
		return menuSet;
	}
	public void setMenuSet(CGFMenuSet menuSet) {
		this.menuSet = menuSet;
	}
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public int getMargin() {
		return margin;
	}
	public void setMargin(int margin) {
		this.margin = margin;
	}
}
