/*
 * Holds one stage read from a stage element: its number, the connection count needed to reach it,
 * an optional title, and lists of seasons whose business counters are placed or removed, terrain
 * types that may not be entered and line texts. TRJStageManager builds these objects and applies
 * the lists when it switches stages.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;

/*
 * 駅の指定
 */
public class TRJStage {

	/** コンストラクタで設定 */
	private TRJMain main;
	private String no;
	/**
	 * Compared in getNextStage with each player's connection; a player at or above this value
	 * unlocks the stage.
	 */
	private int connect;
	private List placeBizList = new ArrayList();
	private List removeBizList = new ArrayList();
	private List noEnterList = new ArrayList();
	private List lineList = new ArrayList();
	
	private String title = null;


    public TRJStage(TRJMain main, Node node) {
    	setMain(main);
    	// A null node leaves only main set, so no and title stay null, connect stays 0 and all
    	// lists stay empty.
    	if (node == null) {
    		return;
    	}
		setNo(CGFXMLUtil.getAttributeByName(node, "no"));
		setConnect(CGFXMLUtil.getAttributeIntegerByName(node, "connect"));
		setTitle(CGFXMLUtil.getAttributeByName(node, "title"));
        
		getPlaceBizList().clear();
		// The child list may be null when the element has no such children, which leaves the list
		// empty.
		List list = CGFXMLUtil.getChildNodeList(node, "placebiz");
		if (list != null) {
	        Iterator ite = list.iterator();
	        while (ite.hasNext()) {
	        	Node child = (Node)ite.next();
		    	String season = CGFXMLUtil.getAttributeByName(child, "season");
		    	getPlaceBizList().add(season);
	        }
		}
		
		getRemoveBizList().clear();
		list = CGFXMLUtil.getChildNodeList(node, "removebiz");
		if (list != null) {
	        Iterator ite = list.iterator();
	        while (ite.hasNext()) {
	        	Node child = (Node)ite.next();
		    	String season = CGFXMLUtil.getAttributeByName(child, "season");
		    	getRemoveBizList().add(season);
	        }
		}

		getNoEnterList().clear();
		list = CGFXMLUtil.getChildNodeList(node, "noenter");
		if (list != null) {
	        Iterator ite = list.iterator();
	        while (ite.hasNext()) {
	        	Node child = (Node)ite.next();
		    	String ttype = CGFXMLUtil.getAttributeByName(child, "ttype");
		    	// These ttype values are what containsNoEnter in TRJStageManager compares terrain
		    	// codes against.
		    	getNoEnterList().add(ttype);
	        }
		}

		getLineList().clear();
		list = CGFXMLUtil.getChildNodeList(node, "line");
		if (list != null) {
	        Iterator ite = list.iterator();
	        while (ite.hasNext()) {
	        	Node child = (Node)ite.next();
	        	// A line keeps the child's full text content, not an attribute.
	        	String line = child.getTextContent();
		    	getLineList().add(line);
	        }
		}
    }

	public void setMain(TRJMain main) {
		this.main = main;
	}

	public TRJMain getMain() {
		return main;
	}

	public void setLineList(List lineList) {
		this.lineList = lineList;
	}

	public List getLineList() {
		return lineList;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getNo() {
		return no;
	}

	public void setConnect(int connect) {
		this.connect = connect;
	}

	public int getConnect() {
		return connect;
	}

	public List getPlaceBizList() {
		return placeBizList;
	}

	public List getRemoveBizList() {
		return removeBizList;
	}

	public List getNoEnterList() {
		return noEnterList;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
