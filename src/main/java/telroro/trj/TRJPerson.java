/*
 * Builds one character record from an XML element: the no, name, kana and life attributes plus the
 * text of each line child, kept in document order for display through toString and getLineList.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;

public class TRJPerson {
    
    private TRJMain main;
    private String no;
    private String name;
    private String kana;
    private String life;
    /**
     * Raw list of strings, returned directly by getLineList, so callers can change it in place.
     */
    private List lineList = new ArrayList();
    
    /**
     * Reads the four attributes through the setters, so a missing name, kana or life becomes an
     * empty string while a missing no stays null; then adds the text of every line child in
     * document order.
     */
    public TRJPerson(TRJMain main, Node node) {
        setMain(main);
        setNo(CGFXMLUtil.getAttributeByName(node, "no"));
        setName(CGFXMLUtil.getAttributeByName(node, "name"));
        setKana(CGFXMLUtil.getAttributeByName(node, "kana"));
        setLife(CGFXMLUtil.getAttributeByName(node, "life"));
        List list = CGFXMLUtil.getChildNodeList(node, "line");
        
        Iterator ite = list.iterator();
        while(ite.hasNext()) {
            Node lineNode = (Node) ite.next();
            String line = lineNode.getTextContent();
            if(line != null) {
                getLineList().add(line);
            }
        }
    }
    
    @Override
    public String toString() {
        // Formats as No.<no> <name>(<kana>) <life>; a null number prints as "null", while the
        // other three fields never are null after the setters.
        return String.format("No.%s %s(%s) %s", getNo(), getName(), getKana(), getLife());
    }
    
    public void setMain(TRJMain main) {
        this.main = main;
    }

    public TRJMain getMain() {
        return main;
    }

    public void setName(String name) {
        this.name = name;
        if(this.name == null) {
            this.name = "";
        }
    }

    public String getName() {
        return name;
    }

    public void setKana(String kana) {
        this.kana = kana;
        if(this.kana == null) {
            this.kana = "";
        }
    }

    public String getKana() {
        return kana;
    }

    public void setLife(String life) {
        this.life = life;
        if(this.life == null) {
            this.life = "";
        }
    }

    public String getLife() {
        return life;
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
}
