/*
 * Extends the base terrain with a cost, a city type, a display value and a level, all read from
 * one terrain element by create.
 */
package telroro.trj;

import org.w3c.dom.Node;

import telroro.cgf.CGFTerrain;
import telroro.cgf.CGFXMLUtil;

public class TRJTerrain extends CGFTerrain {

	private int cost;
	/**
	 * Kept as text; create also uses it as the level when the image has none.
	 */
	private String citytype;
	private String display;
	private int level;

	public TRJTerrain(TRJMain p_main, String p_terrain, String p_imageName, String p_name) {
		super(p_main, p_terrain, p_imageName, p_name);
	}

	public static TRJTerrain create(TRJMain main, Node node) {
		String terrain = CGFXMLUtil.getAttributeByName(node, "code");
		String imageName = CGFXMLUtil.getAttributeByName(node, "image");
		String name = CGFXMLUtil.getAttributeByName(node, "name");
		int cost = CGFXMLUtil.getAttributeIntegerByName(node, "cost");
		String display = CGFXMLUtil.getAttributeByName(node, "display");

		TRJTerrain instance = new TRJTerrain(main, terrain, imageName, name);
		instance.setCost(cost);
		instance.setCitytype(CGFXMLUtil.getAttributeByName(node, "citytype"));
		instance.setDisplay(display);
		// The level comes from the image manager; when that gives 0, citytype is parsed as a
		// number, e.g. "3" gives level 3, and a missing or non-numeric citytype leaves 0.
		int lv = main.getImageManager().getImageLevel(imageName);
		if (lv == 0) {
			try {
				lv = Integer.parseInt(instance.getCitytype());
			} catch (Exception e) {
			}
		}
		instance.setLevel(lv);
		
		return instance;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setCitytype(String citytype) {
		this.citytype = citytype;
	}

	public String getCitytype() {
		return citytype;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getDisplay() {
		return display;
	}

	/** 地形のレベル */
	public void setLevel(int level) {
		this.level = level;
	}

	/** 地形のレベル */
	public int getLevel() {
		return level;
	}
}
