/*
 * Loads the current image set's image.xml from resource/<set>/ into a map of ImageData keyed by
 * image name. It then turns image names into file paths and levels; an unknown name falls back to
 * resource/<name>.png and to the set's default level. readImageListMap separately scans each
 * subdirectory of resource for a readable image.xml and returns their root attributes sorted by
 * directory name. updateTerrainImage loads images into the game data's terrains from each
 * terrain's own path. init replaces the map and default level, and ImageData paths read the
 * manager's set name when they are called.
 */
package telroro.trj;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;

public class TRJImageManager {
	private TRJMain main;
	private String imageSetName;

	/**
	 * Keyed by each image element's name attribute; a later element with the same name replaces
	 * the earlier one.
	 */
	private Map imageMap = new HashMap();
	private int defaultLevel = 0;

	public TRJImageManager(TRJMain main, String imageSetName) {
		this.setMain(main);
		this.init(imageSetName);
	}

	public void init(String imageSetName) {
		this.setImageSetName(imageSetName);
		this.readImageMap();
	}

	public void readImageMap() {
		// Resetting first means a null set name or a failed load leaves an empty map and level 0,
		// so every lookup takes the fallbacks.
		this.getImageMap().clear();
		this.setDefaultLevel(0);
		if (this.getImageSetName() == null) {
			return;
		}
		Document doc = null;
		try {
			doc = CGFXMLUtil.loadXML("resource/" + getImageSetName() + "/" + "image.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (doc == null) {
			return;
		}
		this.setDefaultLevel(CGFXMLUtil.getAttributeIntegerByName(doc.getDocumentElement(), "defaultlevel"));
		List nodeList = CGFXMLUtil.getChildNodeList(doc.getDocumentElement(), "image");
		Iterator ite = nodeList.iterator();
		while (ite.hasNext()) {
			Node node = (Node) ite.next();
			ImageData imageData = new ImageData(node);
			this.getImageMap().put(imageData.getName(), imageData);
		}
	}

	public ImageData getImageData(String imageName) {
		return (ImageData) this.getImageMap().get(imageName);
	}

	/**
	 * Example: unknown "tree" gives "resource/tree.png"; a known name in set "std" whose image
	 * attribute is "t.png" gives "resource/std/t.png".
	 */
	public String getImagePath(String imageName) {
		ImageData imageData = this.getImageData(imageName);
		if (imageData == null) {
			return "resource/" + imageName + ".png";
		}
		return imageData.getImagePath();
	}

	public int getImageLevel(String imageName) {
		ImageData imageData = this.getImageData(imageName);
		if (imageData == null) {
			return this.getDefaultLevel();
		}
		return imageData.getLevel();
	}

	/**
	 * The relative "resource" path depends on the working directory; the TreeMap keeps the result
	 * sorted by directory name.
	 */
	public SortedMap readImageListMap() {
		File dir = new File("resource");
		File[] files = dir.listFiles();
		SortedMap listMap = new TreeMap();
		// listFiles() yields null when the resource directory is missing
		if (files == null) {
			return listMap;
		}
		for (int index = 0; index < files.length; index++) {
			File curFile = files[index];
			if (!curFile.isDirectory()) {
				continue;
			}
			File imageXmlFile = new File(curFile, "image.xml");
			if (!imageXmlFile.canRead()) {
				continue;
			}
			try {
				Document imageXmlDoc = CGFXMLUtil.loadXML(imageXmlFile.getAbsolutePath());
				ImageListData imageListData = new ImageListData(imageXmlDoc.getDocumentElement(), curFile.getName());
				listMap.put(imageListData.getImageSet(), imageListData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listMap;
	}

	public void updateTerrainImage(TRJGameData gameData) {
		// Only the default terrain is null-checked; every map value must be a non-null TRJTerrain
		// or TRJBorderTerrain, or the cast or call throws.
		TRJTerrain terrain = (TRJTerrain) gameData.getDefaultTerrain();
		if (terrain != null) {
			terrain.setImage(CGFUtil.getImage(terrain.getImagePath()));
		}
		Iterator ite = gameData.getTerrainMap().values().iterator();
		while (ite.hasNext()) {
			terrain = (TRJTerrain) ite.next();
			terrain.setImage(CGFUtil.getImage(terrain.getImagePath()));
		}
		ite = gameData.getBorderTerrainMap().values().iterator();
		while (ite.hasNext()) {
			TRJBorderTerrain borderTerrain = (TRJBorderTerrain) ite.next();
			// Border terrains carry separate vertical and horizontal images, each loaded from its
			// own path.
			borderTerrain.setImageV(CGFUtil.getImage(borderTerrain.getImagePathV()));
			borderTerrain.setImageH(CGFUtil.getImage(borderTerrain.getImagePathH()));
		}
	}

	/**
	 * A non-static inner class, so getImagePath can read the enclosing manager's set name;
	 * fileName is relative to that set's directory.
	 */
	public class ImageData {
		private String name;
		private int level;
		private String fileName;

		public ImageData(Node node) {
			super();
			this.setName(CGFXMLUtil.getAttributeByName(node, "name"));
			this.setLevel(CGFXMLUtil.getAttributeIntegerByName(node, "level"));
			this.setFileName(CGFXMLUtil.getAttributeByName(node, "image"));
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public int getLevel() {
			return level;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}

		public String getImagePath() {
			return "resource/" + TRJImageManager.this.getImageSetName() + "/" + this.getFileName();
		}
	}

	/**
	 * Holds the root attributes of one set's image.xml; imageSet comes from the directory name,
	 * not from an attribute.
	 */
	public class ImageListData {
		private String imageSet;
		private String name;
		private String author;
		private String lastUpdate;
		private String createDate;
		private String version;

		public ImageListData(Node node, String imageSet) {
			super();
			this.setImageSet(imageSet);
			this.setName(CGFXMLUtil.getAttributeByName(node, "name"));
			this.setAuthor(CGFXMLUtil.getAttributeByName(node, "author"));
			this.setCreateDate(CGFXMLUtil.getAttributeByName(node, "createdate"));
			this.setLastUpdate(CGFXMLUtil.getAttributeByName(node, "lastupdate"));
			this.setVersion(CGFXMLUtil.getAttributeByName(node, "version"));
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getAuthor() {
			return author;
		}

		public void setLastUpdate(String lastUpdate) {
			this.lastUpdate = lastUpdate;
		}

		public String getLastUpdate() {
			return lastUpdate;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}

		public String getCreateDate() {
			return createDate;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getVersion() {
			return version;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setImageSet(String imageSet) {
			this.imageSet = imageSet;
		}

		public String getImageSet() {
			return imageSet;
		}
	}

	public void setMain(TRJMain main) {
		this.main = main;
	}

	public TRJMain getMain() {
		return main;
	}

	public void setImageSetName(String imageSetName) {
		this.imageSetName = imageSetName;
	}

	public String getImageSetName() {
		return imageSetName;
	}

	/**
	 * Returns the live map, so changes made by callers change later lookups.
	 */
	public Map getImageMap() {
		return imageMap;
	}

	public void setDefaultLevel(int defaultLevel) {
		this.defaultLevel = defaultLevel;
	}

	public int getDefaultLevel() {
		return defaultLevel;
	}
}
