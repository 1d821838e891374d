package telroro.cgf;

import java.awt.image.BufferedImage;

import org.w3c.dom.Node;

/**
 * 地形設定を保持する。
 */
public class CGFTerrain {

	private String terrain ;
	private BufferedImage image ;
	private CGFMain main ;
	
	private String name ;
	private String imageName ;
	
	/**
	 * 地形を初期化する。
	 * @param main
	 * @param terrain
	 * @param imageName イメージ名
	 * @param name 地形名
	 */
	public CGFTerrain(CGFMain main , String terrain , String imageName, String name){
		
		// Main and the image name must be set before the image, because getImagePath reads both.
		setMain(main);
		setTerrain(terrain);
		setImageName(imageName);
		setName(name);
		setImage(CGFUtil.getImage(getImagePath()));
	}
	
	/**
	 * The creator method.
	 * 
	 * @param main the main
	 * @param node the node
	 * 
	 * @return the cGF terrain
	 */
	public static CGFTerrain create(CGFMain main ,  Node node){
		
		// The code attribute becomes the terrain and the image attribute is passed on as the image
		// name, which main resolves into a path.
		String terrain = CGFXMLUtil.getAttributeByName(node, "code");
		String imagePath = CGFXMLUtil.getAttributeByName(node, "image");
		String name = CGFXMLUtil.getAttributeByName(node, "name");
		return new CGFTerrain(main,terrain , imagePath , name);
	}
	
	
	/**
	 * Gets the terrain.
	 * 
	 * @return the terrain
	 */
	public String getTerrain() {
		return terrain;
	}
	
	/**
	 * Sets the terrain.
	 * 
	 * @param terrain the new terrain
	 */
	public void setTerrain(String terrain) {
		this.terrain = terrain;
	}
	
	/**
	 * Gets the image.
	 * 
	 * @return the image
	 */
	public BufferedImage getImage() {
		return image;
	}
	
	/**
	 * Sets the image.
	 * 
	 * @param bufferedImage the buffered image
	 * 
	 */
	public void setImage(BufferedImage bufferedImage) {
		this.image = bufferedImage;
	}
	/**
	 * Gets the main.
	 * 
	 * @return the main
	 */
	public CGFMain getMain() {
		return main;
	}
	
	/**
	 * Sets the main.
	 * 
	 * @param main the new main
	 */
	public void setMain(CGFMain main) {
		this.main = main;
	}
	
	/* (非 Javadoc)
	 * <p>return this.getName()</p>
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// A terrain is shown by its name wherever toString is used.
		return this.getName();
	}
	
	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Gets the image path.
	 * 
	 * @return the image path
	 */
	public String getImagePath() {
		return this.getMain().getImagePath(this.getImageName());
	}
	
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	public String getImageName() {
		return imageName;
	}
	
}
