/*
 * Reads board-map settings from a game-data XML DOM: map size, terrain and border-terrain types,
 * cells, cell borders, colours, players, player count and a message id. Each getter queries the
 * held document at fixed paths under /gamedata and turns the matching child elements into objects
 * through the create methods, which subclasses can override. setCellSide attaches borders to cells
 * it looks up through main's game data, so those cells must already be reachable there. After
 * clear drops the document, the getters have nothing to read.
 */
package telroro.cgf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** ゲーム盤マップを読み込むクラス
 * 
 */
public class CGFMapDocument {
	private CGFMain main;
	private Document mapDocument;
	public CGFMapDocument(CGFMain main,Document doc) {
		setMain(main);
		setDocument(doc);
	}
	public void clear(){
		setDocument(null);
	}
	
	public CGFTerrain createTerrainInstance(Node node){
		CGFTerrain terrain = CGFTerrain.create(getMain(),node);
		return terrain;
	}

	public CGFBorderTerrain createBorderTerrainInstance(Node node){
		CGFBorderTerrain borderTerrain = new CGFBorderTerrain(getMain(),node);
		return borderTerrain;
	}

	public CGFPlayer createPlayerInstance(Node node){
		CGFPlayer player = getMain().getFactory().createPlayer(node);
		return player;
	}
	/**
	 * The builder must produce CGFCell objects, since its result is cast.
	 */
	public CGFCell createCellInstance(CGFRowColsTableDataBuilder builder,Node node){
		CGFCell cell = (CGFCell)builder.createFromNode(node);
		return cell;
	}
	/* マップの大きさを取得する
	 * 
	 */
	public CGFSize getMapSize(){
			try {
				CGFSize size = new CGFSize(0, 0);
				Node root = getDocument().getDocumentElement();
				Node node = CGFXMLUtil.getChildNode(root, "map");
				String width = CGFXMLUtil
						.getAttributeByName(node, "width");
				String height = CGFXMLUtil
						.getAttributeByName(node, "height");
				size.width = Integer.parseInt(width);
				size.height = Integer.parseInt(height);
				return size;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return null;
	}
	/**
	 * Terrains are keyed by each one's getTerrain value, so a later ttype with the same key
	 * replaces an earlier one.
	 */
	public Map  getTerrainMap(){
		List  list = CGFXMLUtil.getChildNodeList(
		            CGFXMLUtil.readNodeByXPath(getDocument(),"/gamedata/map/ttypelist"),
					"ttype");
		Map map = new HashMap();
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			Node node = (Node)ite.next();
			CGFTerrain terrain = createTerrainInstance(node);
			map.put(terrain.getTerrain(), terrain);
		}
		return map;
	}
	/**
	 * Takes the type code from celllist's defaultttype attribute, using "PL" when it is empty, and
	 * looks it up in a terrain map built from the document; the result is null when no terrain has
	 * that code.
	 */
	public CGFTerrain getDefaultTerrain(Map terrainMap){
		String xpath = "/gamedata/map/celllist/@defaultttype";
		String  ttype = CGFXMLUtil.readByXPath(getDocument(),xpath );
		if(CGFUtil.isEmpty(ttype))
			ttype = "PL";
		return (CGFTerrain) getTerrainMap().get(ttype);
	}
	
	/**
	 * Each cell element is built by the builder and stored at its own location, so a later element
	 * for the same location replaces an earlier one. Locations with no element keep whatever the
	 * table's construction put there.
	 */
	public CGFRowColsTable getCellTable(CGFRowColsTableDataBuilder builder) {
		// すべてのマスを指定された大きさで作成し、指定されたマスを追加する。
		CGFSize size = getMapSize();
		CGFRowColsTable cellTable = new CGFRowColsTable(size,builder);
		String xpath = "/gamedata/map/celllist";
		Node celllistNode = CGFXMLUtil.readNodeByXPath(getDocument(),xpath);
		List list = CGFXMLUtil.getChildNodeList(celllistNode, "cell") ;  
	    Iterator ite = list.iterator();
	    while(ite.hasNext()){
	    	Node node = (Node)ite.next();
	    	CGFCell cell = (CGFCell)builder.createFromNode(node);
	    	cellTable.setData(cell.getLocation(), cell);
	    }
		return cellTable;
	}
	/**
	 * Border terrains are keyed by btype; a later btype with a duplicate key replaces the earlier
	 * one.
	 */
	public Map getBorderTerrainMap() {
		List  list = CGFXMLUtil.getChildNodeList(
	            CGFXMLUtil.readNodeByXPath(getDocument(),"/gamedata/map/btypelist"),
				"btype");
		Map map = new HashMap();
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			Node node = (Node)ite.next();
			CGFBorderTerrain borderTerrain = createBorderTerrainInstance(node);
			map.put(borderTerrain.getBtype(), borderTerrain);
		}
		return map;
	}
	/**
	 * A direction of "H" sets the cell's H side and "V" sets its V side, replacing any side set
	 * earlier; any other direction is ignored.
	 */
	public void setCellSide(CGFRowColsTable cellTable) {
		String xpath = "/gamedata/map/borderlist";
		Node parent = CGFXMLUtil.readNodeByXPath(getDocument(),xpath);
		List list = CGFXMLUtil.getChildNodeList(parent,"border");
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			Node node = (Node)ite.next();
			CGFCellSide cellSide = createCellSide(node);
			CGFCell cell = getMain().getGameData().getCell(cellSide.getLocation());
			if("H".equals(cellSide.getDirection())){
				cell.setSideH(cellSide);
			}
			if("V".equals(cellSide.getDirection())){
				cell.setSideV(cellSide);
			}
		}
	}
	protected CGFCellSide createCellSide(Node node) {
		return new CGFCellSide(getMain(),node);
	}
	/**
	 * Colours are returned in document order, each parsed from its value attribute.
	 */
	public List getColorList(){
		List result = new ArrayList();
		List list = CGFXMLUtil.getChildNodeList(
				CGFXMLUtil.readNodeByXPath(getDocument(),"/gamedata/colorlist"),
				"color");
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			Node node = (Node)ite.next();
			String colorString = CGFXMLUtil.getAttributeByName(node,"value");
			Color color = CGFUtil.stringToColor(colorString);
			result.add(color);
		}
		return result;
		
	}
	/**
	 * Players are returned in document order, each built through main's factory.
	 */
	public List getPlayerList() {
		List result = new ArrayList();
		List list = CGFXMLUtil.getChildNodeList(
				CGFXMLUtil.readNodeByXPath(getDocument(),"/gamedata/playerlist"),
				"player");
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			Node node = (Node)ite.next();
			CGFPlayer player = createPlayerInstance(node);
			result.add(player);
		}
		return result;
	}
	/**
	 * Returns 0 when the count attribute is missing or is not an integer.
	 */
	public int getPlayerCount() {
		String xpath = "/gamedata/playerlist/@count";
		String countStr = CGFXMLUtil.readByXPath(getDocument(),xpath);
		int result = 0;
		try {
			if (countStr != null) {
				result = Integer.parseInt(countStr);
			}
		} catch (NumberFormatException e) {
		}
		return result;
		
	}
	public Document getDocument() {
		return mapDocument;
	}
	public void setDocument(Document mapDocument) {
		this.mapDocument = mapDocument;
	}
	public CGFMain getMain() {
		return main;
	}
	public void setMain(CGFMain main) {
		this.main = main;
	}
	/**
	 * Returns 0 when msgid is missing or is not an integer.
	 */
	public int getMsgid() {
		String xpath = "/gamedata/@msgid";
		String msgidStr = CGFXMLUtil.readByXPath(getDocument(),xpath);
		int result = 0;
		try {
			if (msgidStr != null) {
				result = Integer.parseInt(msgidStr);
			}
		} catch (NumberFormatException e) {
		}
		return result;
		
	}
}
