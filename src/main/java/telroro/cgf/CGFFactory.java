/*
 * Creates the framework's core objects, each constructed with the shared CGFMain, and a subclass
 * can override the create methods to return its own types. The constructor installs a CellBuilder,
 * which implements CGFRowColsTableDataBuilder. The CellBuilder produces cells either at a location
 * with the game data's default terrain or from an XML node. Dialog and menu documents are built
 * from fixed resource XML files and bound to a handler map supplied by the caller.
 */
package telroro.cgf;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * CGF基本クラスのファクトリクラスです。ゲーム基本データ構造を作成するためのビルダーとなります。<br>
 * 独自のサブクラスのファクトリーを 作成する場合、ビルダー関連の構造を流用するのが便利だと思います。<br>
 * <br>
 * This is factory class for default CGF classes object.<br>
 * For creating own sub class factory, for example, we recommend to reuse this related structure. <br>
 * 
 */
public class CGFFactory {

	private CGFMain main;
	/**
	 * Constructor. Initialize builders.
	 * @param main
	 */
	public CGFFactory(CGFMain main){
		// Main is set first because every create method reads it through getMain, including the
		// ones the CellBuilder calls.
		setMain(main);

		//<Builder initialize>
		setCellBuilder(new CellBuilder());
	}

	/**
	 * create default main frame for general
	 * @return default main frame
	 */
	public CGFMainFrame createMainFrame(){
		return new CGFMainFrame(getMain(), "Default Main Frame", "resource/Opening.png");
	}
	
	public CGFGameData createGameData(){
		return new CGFGameData(getMain());
	}
	public CGFTerrain createTerrain(String ttype, String imagePath, String name){
		return new CGFTerrain(getMain(), ttype, imagePath, name);
	}
	public CGFBorderTerrain createBorderTerrain(String btype, String name,
			String vimagePath, String himagePath){
		return new CGFBorderTerrain(getMain(), btype, name, vimagePath, himagePath);
	}

	
	public CGFCell createCell(CGFLocation loc, CGFTerrain terrain){
		return new CGFCell(getMain(), loc, terrain);
	}
	public CGFCell createCell(Node node){
		return new CGFCell(getMain(), node);
	}
	
	public CGFPlayer createPlayer(Node node){
		return new CGFPlayer(getMain(), node);
	}

	public CGFMapDocument createMapDocument(Document doc){
		return new CGFMapDocument(getMain(), doc);
	}

	public CGFMain getMain() {
		return main;
	}

	public void setMain(CGFMain main) {
		this.main = main;
	}

	// ------------------------------------ CellBuilder
	private CellBuilder cellBuilder;
	
	public CellBuilder getCellBuilder() {
		return cellBuilder;
	}

	public void setCellBuilder(CellBuilder cellBuilder) {
		this.cellBuilder = cellBuilder;
	}
	
	/**
	 * 基本セルデータビルダークラスです。
	 */
	public class CellBuilder implements CGFRowColsTableDataBuilder{
		/**
		 * As a non-static inner class, each CellBuilder is tied to this factory and calls this
		 * factory's createCell methods.
		 */
		protected CellBuilder(){
		}

		public Object createData(CGFLocation loc) {
			// The game data must already exist, because each call reads the default terrain from
			// it.
			return createCell(loc, getMain().getGameData().getDefaultTerrain());
		}

		/**
		 * @see telroro.cgf.CGFRowColsTableDataBuilder#createFromNode(org.w3c.dom.Node)
		 */
		public Object createFromNode(Node node) {
			return createCell(node);
		}
	}

	public CGFDialogDocument createDialogDocumnet(Map handlerMap) throws Exception{
		// Any loading or parsing failure from loadXML reaches the caller through throws Exception.
		Document doc = CGFXMLUtil.loadXML("resource/Dialog.xml");
		return new CGFDialogDocument(getMain(), doc, handlerMap);
	}

	public CGFMenuDocument createMenuDocumnet(Map handlerMap) throws Exception{
		Document doc = CGFXMLUtil.loadXML("resource/Menu.xml");
		return new CGFMenuDocument(getMain(), doc, handlerMap);
	}
}
