/*
 * Loads a train image set from an XML file under resource/ and hands out train and shadow images
 * by speed and capacity. setup, which the constructor calls, reads the set named by the user
 * setting "trainimage". It turns each trainimage element into an ImageData entry keyed
 * "speed-capasity" and picks default image and shadow paths. getImage(int,int) and getShadow look
 * up that key and fall back to the defaults. Loaded images are cached by relative path in a map
 * that setup never clears. The static getImageSetFileList scans resource/ for .tis files and sorts
 * their ImageSetInfo by no.
 */
package telroro.trj;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;

/**********************************************************
 *列車画像マネージャ
 *********************************************************/
public class TRJTrainImageManager{
	/**
	 * Class-wide fallbacks, loaded once when the class initializes; used when a set gives no
	 * default path or when loading the set fails.
	 */
	public static final BufferedImage DEFAULT_TRAIN_IMAGE = CGFUtil.getImage("resource/train/train.png");
	public static final BufferedImage DEFAULT_SHADOW_IMAGE = CGFUtil.getImage("resource/train/train_shadow.png");

	private TRJMain main;                //メインクラス
	/**
	 * Cache from a path relative to resource/ to its loaded image, filled lazily by
	 * getImage(String); it survives later setup calls.
	 */
	private Map imageMap = new HashMap();     //イメージマップ
	/**
	 * Maps "speed-capasity" keys to ImageData; emptied and refilled by each setup.
	 */
	private Map imageDataMap = new HashMap();//イメージデータのマップ
	private BufferedImage defaultImage;      //デフォルトのイメージ
	private BufferedImage defaultShadow;     //デフォルトのシャドウ
	private ImageSetInfo imageSetInfo;      //画像セットの情報

	/*****************************************************
	 *コンストラクタ
	 *****************************************************/
	public TRJTrainImageManager(TRJMain main){
		// main must be assigned first, because setup reads the user setting through getMain.
		setMain(main);
		setup();
	}
	/*****************************************************
	 *セットアップ
	 *****************************************************/
	public void setup(){
		// Drops entries of a previously loaded set so a re-run after the setting changes holds
		// only the new set's entries.
		getImageDataMap().clear();

		// The setting holds a path relative to resource/, which is also stored as the ImageSetInfo
		// path.
		String imageFilePath = getMain().getUserSetting().getStringValue("trainimage");
		try{
			Document doc = CGFXMLUtil.loadXML("resource/" + imageFilePath);
			Element root = doc.getDocumentElement();

			ImageSetInfo info = new ImageSetInfo(root,imageFilePath);
			setImageSetInfo(info);
			String defaultImagePath = info.getDefaultImage();
			// A null defaultimage attribute means the class constant is used; otherwise the path
			// goes through the cache like any entry image.
			if(defaultImagePath == null){
				setDefaultImage(DEFAULT_TRAIN_IMAGE);
			}else{
				setDefaultImage(getImage(defaultImagePath));
			}
			String defaultShadowPath = info.getDefaultShadow();
			if(defaultShadowPath == null){
				setDefaultShadow(DEFAULT_SHADOW_IMAGE);
			}else{
				setDefaultShadow(getImage(defaultShadowPath));
			}

			// Each trainimage child becomes one entry; if two share speed and capasity, the later
			// one replaces the earlier.
			List nodeList = CGFXMLUtil.getChildNodeList(root,"trainimage");
			Iterator ite = nodeList.iterator();
			while(ite.hasNext()){
				Node node = (Node)ite.next();
				ImageData data = new ImageData(node);
				getImageDataMap().put(data.getKey(),data);
			}
		}catch(Exception e){
			e.printStackTrace();
			if(getDefaultImage() == null){ setDefaultImage(DEFAULT_TRAIN_IMAGE); }
			if(getDefaultShadow() == null){ setDefaultShadow(DEFAULT_SHADOW_IMAGE); }
		}
	}
	/*****************************************************
	 *イメージの取得
	 *****************************************************/
	public BufferedImage getImage(int speed,int capa){
		// Built like ImageData.getKey, e.g. speed 3 and capa 120 give "3-120"; XML attribute text
		// must match exactly, so "03" would not be found.
		String key = String.valueOf(speed) + "-" + String.valueOf(capa);
		ImageData data = (ImageData)getImageDataMap().get(key);
		// An entry without an image attribute still falls back to the default image, even if it
		// has a shadow.
		if((data != null) && (data.getImage() != null)){
			return getImage(data.getImage());
		}
		return getDefaultImage();
	}
	/*****************************************************
	 *イメージの取得
	 *****************************************************/
	public BufferedImage getImage(String file){
		// A cached null is indistinguishable from a miss, so a path that failed to load is retried
		// on the next call.
		BufferedImage image = (BufferedImage)getImageMap().get(file);
		if(image != null){ return image; }
		image = CGFUtil.getImage("resource/" + file);
		getImageMap().put(file,image);
		return image;
	}
	/*****************************************************
	 *シャドウの取得
	 *****************************************************/
	public BufferedImage getShadow(int speed,int capa){
		// The shadow fallback is independent of the image: an entry may supply one and not the
		// other.
		String key = String.valueOf(speed) + "-" + String.valueOf(capa);
		ImageData data = (ImageData)getImageDataMap().get(key);
		if((data != null) && (data.getShadow() != null)){
			return getImage(data.getShadow());
		}
		return getDefaultShadow();
	}
	public void setMain(TRJMain main){
		this.main = main;
	}
	public TRJMain getMain(){
		return main;
	}
	public Map getImageMap(){ return imageMap; }
	public Map getImageDataMap(){ return imageDataMap; }
	public void setDefaultImage(BufferedImage defaultImage){
		this.defaultImage = defaultImage;
	}
	public BufferedImage getDefaultImage(){ return defaultImage; }
	public void setDefaultShadow(BufferedImage defaultShadow){
		this.defaultShadow = defaultShadow;
	}
	public BufferedImage getDefaultShadow(){ return defaultShadow; }

	/*********************************************************
	 *車輌画像の情報
	 *********************************************************/
	public static class ImageData{
		private String speed;     //スピード
		private String capasity;  //車両の定員
		private String image;     //イメージ
		private String shadow;    //シャドウ
		public ImageData(Node node){
			setSpeed(CGFXMLUtil.getAttributeByName(node,"speed"));
			setCapasity(CGFXMLUtil.getAttributeByName(node,"capasity"));
			setImage(CGFXMLUtil.getAttributeByName(node,"image"));
			setShadow(CGFXMLUtil.getAttributeByName(node,"shadow"));
		}
		public void setSpeed(String speed){ this.speed = speed; }
		public String getSpeed(){ return speed; }
		public void setCapasity(String capasity){ this.capasity = capasity; }
		public String getCapasity(){ return capasity; }
		public void setImage(String image){ this.image = image; }
		public String getImage(){ return image; }
		public void setShadow(String shadow){ this.shadow = shadow; }
		public String getShadow(){ return shadow; }
		/**
		 * Must produce the same "speed-capasity" form that getImage(int,int) and getShadow build
		 * from numbers.
		 */
		public String getKey(){ return getSpeed() + "-" + getCapasity(); }
	}
	/*********************************************************
	 *車輌画像セットの情報
	 *********************************************************/
	public static class ImageSetInfo{
		private String no;            //No
		private String defaultImage;  //デフォルトのイメージ
		private String defaultShadow; //デフォルトのシャドウ
		private String name;          //車両セット画像の名前
		private String author;        //作者
		private String createDate;    //作成日
		private String lastUpdate;    //最終更新日
		private String version;       //バージョン
		private String path;          //ファイルパス
		/**
		 * All values are raw attribute strings; path is the file location relative to resource/,
		 * stored as given.
		 */
		public ImageSetInfo(Node node,String path){
			setNo(CGFXMLUtil.getAttributeByName(node,"no"));
			setDefaultImage(CGFXMLUtil.getAttributeByName(node,"defaultimage"));
			setDefaultShadow(CGFXMLUtil.getAttributeByName(node,"defaultshadow"));
			setName(CGFXMLUtil.getAttributeByName(node,"name"));
			setAuthor(CGFXMLUtil.getAttributeByName(node,"author"));
			setCreateDate(CGFXMLUtil.getAttributeByName(node,"createdate"));
			setLastUpdate(CGFXMLUtil.getAttributeByName(node,"lastupdate"));
			setVersion(CGFXMLUtil.getAttributeByName(node,"version"));
			setPath(path);
		}
		public String getNo(){ return no; }
		public void setNo(String no){ this.no = no; }
		public void setDefaultImage(String defaultImage){
			this.defaultImage = defaultImage;
		}
		public String getDefaultImage(){ return defaultImage; }
		public void setDefaultShadow(String defaultShadow){
			this.defaultShadow = defaultShadow;
		}
		public String getDefaultShadow(){ return defaultShadow; }
		public void setName(String name){ this.name = name; }
		public String getName(){ return name; }
		public void setAuthor(String author){ this.author = author; }
		public String getAuthor(){ return author; }
		public void setCreateDate(String createDate){
			this.createDate = createDate;
		}
		public String getCreateDate(){ return createDate; }
		public void setLastUpdate(String lastUpdate){ 
			this.lastUpdate = lastUpdate; 
		}
		public String getLastUpdate(){ return lastUpdate; }
		public void setVersion(String version){ this.version = version; }
		public String getVersion(){ return version; }
		public void setPath(String path){ this.path = path; }
		public String getPath(){ return path; }
	}
	/*********************************************************
	 *ファイルリストを作成
	 *********************************************************/
	public static List getImageSetFileList(){
		// Static, so a selection list can be built without a manager or a loaded set.
		List result = new ArrayList();
		File resourceDir = new File("resource");
		// Only the top level of resource/ is scanned, not subfolders.
		String[] list = resourceDir.list();
		for(int i=0;i<list.length;i++){
			// The length check keeps substring from getting a negative index for names shorter
			// than four characters; the match is case-sensitive.
			if( (list[i].length() >= 4) && (".tis".equals(list[i].substring(list[i].length()-4))) ){
				try{
					Document doc = CGFXMLUtil.loadXML("resource/" + list[i]);
					ImageSetInfo info = new ImageSetInfo(doc.getDocumentElement(),list[i]);
					result.add(info);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		Collections.sort(result,new Comparator(){
			public int compare(Object o1,Object o2){
				ImageSetInfo info1 = (ImageSetInfo)o1;
				ImageSetInfo info2 = (ImageSetInfo)o2;
				// no is compared as text, so "10" sorts before "9".
				return info1.getNo().compareTo(info2.getNo());
			}
		});
		return result;
	}
	public void setImageSetInfo(ImageSetInfo imageSetInfo){
		this.imageSetInfo = imageSetInfo;
	}
	public ImageSetInfo getImageSetInfo(){ return imageSetInfo; }
}
