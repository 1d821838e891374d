/*
 * A ferry route read from an XML node. It holds the two port locations, two via locations for
 * showing route information, a cost with its display location, and optional image offsets. Each
 * location is built by CGFLocation from an attribute string. isMatchLocation tells whether a move
 * between two locations uses this route, in either direction.
 */
package telroro.trj;

import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFXMLUtil;

/**
 * フェリー航路を表すクラス
 */
public class TRJFerry {
	
	private TRJMain main;
	
	private String no;
	
	/** フェリー発着地点１ */
	private CGFLocation portLoc1;
	
	/** フェリー発着地点２ */
	private CGFLocation portLoc2;
	
	/** 航路情報表示地点１  */
	private CGFLocation viaLoc1;
	
	/** 航路情報表示地点２ */
	private CGFLocation viaLoc2;
	
	/** 航海コスト */
	private int cost;
	
	/** コスト表示地点 */
	private CGFLocation costLoc;
	
	/** 停泊地点に対するフェリー画像のオフセット（垂直方向） */
	private int voffset = 0;
	
	/** 停泊地点に対するフェリー画像のオフセット（水平方向） */
	private int hoffset = 0;	
	
	public TRJFerry(TRJMain main, Node node) {
		setMain(main);
        setNo(CGFXMLUtil.getAttributeByName(node, "no"));
        setPortLoc1(new CGFLocation(CGFXMLUtil.getAttributeByName(node, "portloc1")));
        setPortLoc2(new CGFLocation(CGFXMLUtil.getAttributeByName(node, "portloc2")));
        setViaLoc1(new CGFLocation(CGFXMLUtil.getAttributeByName(node, "vialoc1")));
        setViaLoc2(new CGFLocation(CGFXMLUtil.getAttributeByName(node, "vialoc2")));
        setCost(CGFXMLUtil.getAttributeIntegerByName(node, "cost"));
        setCostLoc(new CGFLocation(CGFXMLUtil.getAttributeByName(node, "costloc")));
        
        // The offset attributes are optional: when absent the field keeps 0, and a non-numeric
        // value throws NumberFormatException.
        String str = CGFXMLUtil.getAttributeByName(node,"voffset");
        if (str != null) {
        	voffset = Integer.parseInt(str);
        }
        str = CGFXMLUtil.getAttributeByName(node, "hoffset");
        if (str != null) {
        	hoffset = Integer.parseInt(str);
        }
	}

	public TRJMain getMain() {
		return main;
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public CGFLocation getPortLoc1() {
		return portLoc1;
	}
	public void setPortLoc1(CGFLocation portLoc1) {
		this.portLoc1 = portLoc1;
	}
	public CGFLocation getPortLoc2() {
		return portLoc2;
	}
	public void setPortLoc2(CGFLocation portLoc2) {
		this.portLoc2 = portLoc2;
	}
	public CGFLocation getViaLoc1() {
		return viaLoc1;
	}
	public void setViaLoc1(CGFLocation viaLoc1) {
		this.viaLoc1 = viaLoc1;
	}
	public CGFLocation getViaLoc2() {
		return viaLoc2;
	}
	public void setViaLoc2(CGFLocation viaLoc2) {
		this.viaLoc2 = viaLoc2;
	}
	public int getCost() {
		return cost;
	}
	public void setCost(int cost) {
		this.cost = cost;
	}
	public CGFLocation getCostLoc() {
		return costLoc;
	}
	public void setCostLoc(CGFLocation costLoc) {
		this.costLoc = costLoc;
	}
	public int getVoffset() {
		return voffset;
	}
	public void setVoffset(int voffset) {
		this.voffset = voffset;
	}
	public int getHoffset() {
		return hoffset;
	}
	public void setHoffset(int hoffset) {
		this.hoffset = hoffset;
	}

	/**
	 * Matching works in both directions: from portLoc2 to portLoc1 matches as well as the reverse.
	 * Any pair that is not exactly the two ports, such as a port and a via location, gives false.
	 */
	public boolean isMatchLocation(CGFLocation fromLoc, CGFLocation toLoc) {
		if (fromLoc.equals(getPortLoc1()) && toLoc.equals(getPortLoc2())) {
			return true;
		} 
		if (fromLoc.equals(getPortLoc2()) && toLoc.equals(getPortLoc1())) {
			return true;
		}
		return false;
	}
	
}
