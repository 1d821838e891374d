/*
 * Definition of one event type, read from an XML node: scalar attributes, the text of each "desc"
 * child, and one condition object per "cond" child. TRJEventFactory builds each condition from the
 * etype attribute, so the etype decides which condition class reads the cond nodes. Unlike
 * TRJEvent, which orders by eno, this class orders by the "no" attribute through TRJCounter. The
 * two lists are returned directly, so callers share and can change them.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;
import telroro.trj.event.TRJEventCond;
import telroro.trj.event.TRJEventFactory;

/**
 * イベント種別
 * 
 */
public class TRJEventCounter implements TRJCounter {
	
	private TRJMain main;

    private String no;

    private String type;

    /** イベント番号 */
    private String eno;
    
    /** イベントタイプ */
    private String etype;

    private String name;
    
    /** 期間指定 */ 
    private String season;

    /**
     * Description texts, in the document order of the desc children.
     */
    private List descList = new ArrayList();
    
    /**
     * Condition objects built from the cond children; its length can be less than the number of
     * cond children.
     */
    private List condList = new ArrayList();

    public TRJEventCounter(TRJMain main, Node node) {
    	setMain(main);
        setNo(CGFXMLUtil.getAttributeByName(node, "no"));
        setType(CGFXMLUtil.getAttributeByName(node, "type"));
        setEno(CGFXMLUtil.getAttributeByName(node, "eno"));
        // etype has to be set before the cond loop below, which chooses the condition class from
        // it.
        setEtype(CGFXMLUtil.getAttributeByName(node, "etype"));
        setName(CGFXMLUtil.getAttributeByName(node, "name"));
        setSeason(CGFXMLUtil.getAttributeByName(node, "season"));
        getDescList().clear();
        List list = CGFXMLUtil.getChildNodeList(node, "desc");
        Iterator ite = list.iterator();
        while (ite.hasNext()) {
            Node descNode = (Node) ite.next();
            // getTextContent returns the text of the node and all its descendants joined together.
            getDescList().add(descNode.getTextContent());
        }
        getCondList().clear();
        list = CGFXMLUtil.getChildNodeList(node,"cond");
        ite = list.iterator();
        while (ite.hasNext()) {
        	Node condNode = (Node)ite.next();
        	// The factory may return null for an etype; that cond node is then skipped, so an
        	// etype with no condition class leaves condList empty.
        	TRJEventCond cond = TRJEventFactory.createEventcond(this.getEtype());
        	if (cond != null) {
        		cond.readNode(condNode);
	        	getCondList().add(cond);
        	}
        }
    }

    public String getNo() {
        return no;
    }

    public String getType() {
        return type;
    }

    public String toTextString() {
        return "No." + getEno() + " " + getName();
    }

    public int compareTo(Object o) {
        TRJCounter another = (TRJCounter) o;
        // The nos are compared lexicographically as strings against any TRJCounter, so "10" sorts
        // before "9"; a non-TRJCounter argument throws ClassCastException.
        return getNo().compareTo(another.getNo());
    }
    
    public String getEno() {
        return eno;
    }
    
    public void setEno(String eno) {
        this.eno = eno;
    }
    
    public String getEtype() {
        return etype;
    }
    
    public void setEtype(String etype) {
        this.etype = etype;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public List getDescList() {
        return descList;
    }
    
    public void setNo(String no) {
    	this.no = no;
    }
    
    public void setType(String type) {
    	this.type = type;
    }

	public TRJMain getMain() {
		return main;
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}
	public String getSeason() {
		return season;
	}
	public void setSeason(String season) {
		this.season = season;
	}
	
	public List getCondList() {
		return condList;
	}



}
