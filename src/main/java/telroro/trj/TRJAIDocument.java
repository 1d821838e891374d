/*
 * Turns an AI settings XML document into lookup maps. Each charatype under /aisetting/charasetting
 * gives, for every level, a set of named parameters. Each character under /aisetting/charalist
 * picks type and level pairs, and their parameters are merged into one map per character number.
 * The maps are filled in the constructor and can be rebuilt by calling init again.
 */
package telroro.trj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import telroro.cgf.CGFXMLUtil;

public class TRJAIDocument {
    
    private TRJMain main;
    private Document document;
    
    /**
     * Insertion order follows the document, so getAiCharaNoList lists character numbers in XML
     * order. A repeated number replaces the earlier entry's values but keeps its first position.
     */
    private LinkedHashMap charaMap = new LinkedHashMap(); //  charaNo -> paramMap(String -> String)
    private Map typeMap = new HashMap(); //  typeName -> levelMap
    private Map nameMap = new HashMap(); //  charaNo -> name

    public TRJAIDocument(TRJMain main, Document document) {
        setMain(main);
        setDocument(document);
        
        init();
    }

    public void init() {
        
        // Types must be loaded first, because createCharaMap resolves each charadata entry against
        // typeMap.
        createTypeMap();
        
        createCharaMap();
    }

    private void createCharaMap() {
        getCharaMap().clear();
        getNameMap().clear();
        
        List list = CGFXMLUtil.getChildNodeList(CGFXMLUtil.readNodeByXPath(getDocument(), "/aisetting/charalist"), "character");
        Iterator ite = list.iterator();
        while (ite.hasNext()) {
            Map charaDataMap = new HashMap();
            
            Node node = (Node) ite.next();
            String no = CGFXMLUtil.getAttributeByName(node, "no");
            String name = CGFXMLUtil.getAttributeByName(node, "name");
            getNameMap().put(no, name);
            
            List charaDataList = CGFXMLUtil.getChildNodeList(node, "charadata");
            Iterator ite2 = charaDataList.iterator();
            while (ite2.hasNext()) {
                Node charaDataNode = (Node) ite2.next();
                String type = CGFXMLUtil.getAttributeByName(charaDataNode, "type");
                String value = CGFXMLUtil.getAttributeByName(charaDataNode, "value");
                
                Map paraMap = null;
                
                try {
                    // An unknown type makes the inner get run on null, which throws a
                    // NullPointerException that is printed and skipped. A known type with an
                    // unknown level just yields null.
                    paraMap = (Map) ((Map) getTypeMap().get(type)).get(value);
                } catch (Exception e) {
                    System.out.println("type = [" + type + "]");
                    System.out.println("value = [" + value + "]");

                    e.printStackTrace();
                }
                if (paraMap != null) {
                    // Parameters of later charadata entries overwrite same-named ones from earlier
                    // entries. For example, if type A at level 1 holds p=5, a character with
                    // charadata type=A value=1 ends up with p=5.
                    charaDataMap.putAll(paraMap);
                }
            }
            
            getCharaMap().put(no, charaDataMap);
        }
    }

    private void createTypeMap() {
        getTypeMap().clear();
        
        List list = CGFXMLUtil.getChildNodeList(CGFXMLUtil.readNodeByXPath(getDocument(), "/aisetting/charasetting"), "charatype");
        Iterator ite = list.iterator();
        while (ite.hasNext()) {
            Node node = (Node) ite.next();
            String type = CGFXMLUtil.getAttributeByName(node, "type");
            List levelList = CGFXMLUtil.getChildNodeList(node, "charalevel");

            Map levelMap = new HashMap();
            Iterator ite2 = levelList.iterator();
            while (ite2.hasNext()) {
                Node levelNode = (Node) ite2.next();
                String level = CGFXMLUtil.getAttributeByName(levelNode, "value");
                
                List paraList = CGFXMLUtil.getChildNodeList(levelNode, "charapara");
                
                Map paraMap = new HashMap();
                Iterator ite3 = paraList.iterator();
                while (ite3.hasNext()) {
                    Node paraNode = (Node) ite3.next();
                    String paraName = CGFXMLUtil.getAttributeByName(paraNode, "name");
                    String paraValue = CGFXMLUtil.getAttributeByName(paraNode, "value");
                    paraMap.put(paraName, paraValue);
                }
                
                // A repeated level value within one type replaces the earlier parameter set, and a
                // repeated type name replaces the whole level map.
                levelMap.put(level, paraMap);
            }
            
            getTypeMap().put(type, levelMap);
        }
    }

    public void setMain(TRJMain main) {
        this.main = main;
    }

    public TRJMain getMain() {
        return main;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
    
    public LinkedHashMap getCharaMap() {
        return charaMap;
    }
    
    public Map getTypeMap() {
        return typeMap;
    }
    
    public Map getNameMap() {
        return nameMap;
    }

    public List getAiCharaNoList() {
        // Returns a fresh copy, so callers may change it without touching charaMap.
        return new ArrayList(charaMap.keySet());
    }
}
