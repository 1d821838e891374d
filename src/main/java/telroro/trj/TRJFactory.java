/*
 * Concrete factory for this game on top of CGFFactory. Each create method returns the game's own
 * subclass, built with the shared TRJMain. The constructor passes main up and installs the inner
 * CellBuilder. That builder makes blank cells on the game data's default terrain, or reads cells
 * from a node, through this factory's createCell methods.
 */
package telroro.trj;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import telroro.cgf.CGFBorderTerrain;
import telroro.cgf.CGFCell;
import telroro.cgf.CGFFactory;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFMainFrame;
import telroro.cgf.CGFMapDocument;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFTerrain;
import telroro.cgf.CGFXMLUtil;

/**
 * TRJ用ファクトリ
 * 
 */
public class TRJFactory extends CGFFactory {
    
	public TRJFactory(TRJMain main) {
        super(main);
        setMain(main);
        // The replaced builder makes the framework produce TRJCell objects for both new and loaded
        // map cells.
        setCellBuilder(new CellBuilder());
    }
	    
    public CGFBorderTerrain createBorderTerrain(String btype, String name, String vimagePath, String himagePath) {
		return new TRJBorderTerrain(getMain(), btype, name, vimagePath, himagePath);
	}
    
    public CGFCell createCell(CGFLocation loc, CGFTerrain terrain) {
        return new TRJCell(getMain(), loc, terrain);
    }
    
    public CGFCell createCell(Node node) {
        return new TRJCell(getMain(), node);
    }
    
    public CGFGameData createGameData() {
        return new TRJGameData(getMain());
    }
    
    public CGFMainFrame createMainFrame() {
        return new TRJMainFrame(getMain(), "Tokyo Railways 2");
    }
    
    public CGFMapDocument createMapDocument(Document doc) {
		return new TRJMapDocument(getMain(), doc);
	}
    
    public CGFTerrain createTerrain(String ttype, String imageName, String name) {
        return new TRJTerrain(getMain(), ttype, imageName, name);
    }
    
    public CGFPlayer createPlayer(Node node) {
        return new TRJPlayer(getMain(), node);
    }
    
    public TRJFerry createFerry(Node node) {
    	return new TRJFerry(getMain(),node);
    }
    
    public TRJBusiness createBusiness(Node node) {
    	return new TRJBusiness(getMain(),node);
    }

    public TRJEventCounter createEventCounter(Node node) {
    	return new TRJEventCounter(getMain(),node);
    }
    
    public TRJAIDocument createAIDocument() throws Exception {
    	// The AI settings are read from resource/ai_setting.xml, and any loading exception passes
    	// to the caller.
    	Document doc = CGFXMLUtil.loadXML("resource/ai_setting.xml");
    	return new TRJAIDocument(getMain(),doc);
    }

	public TRJMain getMain() {
		// The cast relies on the main held by the superclass being a TRJMain, which this class's
		// constructor and setMain pass.
		return (TRJMain)super.getMain();
	}

	public void setMain(TRJMain main) {
		super.setMain(main);
	}

    /**
     * It is a non-static inner class so that it can reach the enclosing factory's createCell and
     * main.
     */
    public class CellBuilder extends CGFFactory.CellBuilder {
		protected CellBuilder() {
			super();
		}

		public Object createData(CGFLocation loc) {
			// The game data must already be available, and must have a default terrain, when blank
			// cells are created.
			return TRJFactory.this.createCell(loc, TRJFactory.this.getMain().getGameData().getDefaultTerrain());
		}
		
		public Object createFromNode(Node node) {
			return TRJFactory.this.createCell(node);
		}
	}
	

}
