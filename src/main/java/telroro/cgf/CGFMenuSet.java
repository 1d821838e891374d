/*
 * Lays out a vertical menu: it reads an item size from XML, turns each menu child into a CGFMenu
 * part, and sizes the whole image as a single column of items. init fills the menu list and the
 * inherited parts map together. drawPartsList later stacks only the enabled items before the
 * parent class draws them.
 */
package telroro.cgf;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class CGFMenuSet extends CGFUIImage {
	// メニューアイテムの大きさ
	private Dimension itemSize;

	// menuのリスト
	private List menuList;

	public CGFMenuSet(Node elm, Map handlerMap, CGFFontManager fontManager) {
		super(elm, handlerMap, fontManager);
	}

	// 描画などに必要な情報を取得する
	public void init(Node elm) {
		super.init(elm);

		// メニューリスト初期化
		setMenuList(new ArrayList());
		getMenuList().clear();

		setItemSize(new Dimension());

		// A missing itemwidth or itemheight leaves that side at 0. Both sides are then multiplied
		// by the base scale, so itemwidth 100 with a scale of 2 gives 200.
		String itemWidthStr = CGFXMLUtil.getAttributeByName(elm, "itemwidth");
		if (itemWidthStr != null) {
			getItemSize().width = Integer.parseInt(itemWidthStr);
		}
		String itemHeightStr = CGFXMLUtil
				.getAttributeByName(elm, "itemheight");
		if (itemHeightStr != null) {
			getItemSize().height = Integer.parseInt(itemHeightStr);
		}
		getItemSize().width *= CGFGameData.getBaseScale();
		getItemSize().height *= CGFGameData.getBaseScale();

		// パーツの取得
		Map parts = getPartsMap();

		List elmList = CGFXMLUtil.getChildNodeList(elm, "menu");

		if (elmList != null && this instanceof CGFMenuSet) {

			int i = 0;
			Iterator ite = elmList.iterator();
			while (ite.hasNext()) {
				Node partsElm = (Node) ite.next();
				// Each menu gets its zero-based position i. It goes into the ordered menu list and
				// also into the parts map by name, where a repeated name replaces the earlier map
				// entry but not the earlier list entry.
				CGFUIImage part = new CGFMenu(i, this, partsElm,
						getHandlerMap(), getFontManager());

				getMenuList().add(part);

				// パーツの登録
				parts.put(part.getName(), part);

				i++;
			}

			// The set is one item wide and its height counts every menu, enabled or not: three
			// menus with item height 20 give a height of 60.
			getSize().width = getItemSize().width;
			getSize().height = i * getItemSize().height;
		}

		setPartsMap(parts);

	}

	private void setMenuList(List list) {
		this.menuList = list;
	}

	// 表示されるパーツ一覧について描画する
	public void drawPartsList(BufferedImage image) {
		// Only enabled items take a slot. With items A, B and C where B is disabled, A gets y 0
		// and C gets y equal to one item height; a disabled item keeps whatever y it had before.
		int top = 0;
		Iterator ite = getMenuList().iterator();
		while (ite.hasNext()) {
			CGFMenu part = (CGFMenu) ite.next();

			if (part.isEnable()) {
				// 描画位置の設定
				part.getPoint().y = top;

				top += getItemSize().height;
			}
		}

		// Positions are assigned before the parent draws, so each draw uses the current layout.
		super.drawPartsList(image);
	}

	public Dimension getItemSize() {
		return itemSize;
	}

	public void setItemSize(Dimension itemSize) {
		this.itemSize = itemSize;
	}

	public List getMenuList() {
		return menuList;
	}

}
