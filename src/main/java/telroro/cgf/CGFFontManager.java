/*
 * Chooses the normal and monospaced fonts the framework draws with, starting from SansSerif and
 * Monospaced at ten times the base scale. The constructor gathers the installed font names, then
 * reads resource/font.xml and takes, for each type, the first entry whose name is installed. If
 * the file cannot be loaded, the default fonts stay. When the fontdebug setting equals true, it
 * prints every installed font and the chosen names.
 */
package telroro.cgf;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * このクラスは、フレームワークが使うフォントを統括します。<br>
 * 
 */
public class CGFFontManager {

	private CGFMain main;
	private Document document = null;
	
	/**
	 * ディフォルトはセリフ無しを使います。
	 */
	private Font normalFont = new Font("SansSerif", 0, (int)(10.0F * CGFGameData.getBaseScale()));
	/**
	 * ディフォルトは等幅フォントを使います。
	 */
	private Font monoFont = new Font("Monospaced", 0, (int)(10.0F * CGFGameData.getBaseScale()));

	/**
	 * 構成情報を読み込んで、ノーマルフォントと等幅フォントを決定します。
	 * @param main メインクラス
	 */
	public CGFFontManager(CGFMain main) {
		setMain(main);

		boolean isFontDebug = false;
		// Without a setting object, debug output stays off.
		if(getMain().getSetting() != null){
			String strFontDebug = getMain().getSetting().getStringValue("fontdebug");
			isFontDebug = "true".equals(strFontDebug);
		}
		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font[] fonts = ge.getAllFonts();
		Set allFontSet = new HashSet();
		for(int i=0; i<fonts.length; i++){
			allFontSet.add(fonts[i].getName());
			if(isFontDebug)System.out.println(fonts[i].getName());
		}
		
		// Any load failure is swallowed, so the document stays null and the default fonts remain
		// in place.
		try{
			setDocument(CGFXMLUtil.loadXML("resource/font.xml"));
		}catch(Exception e){
			// 必須ではないので書き出さない
		}

		if(getDocument() == null) return;
		List nodeList = CGFXMLUtil.getChildNodeList(getDocument().getDocumentElement(), "font");
		// These flags make the first matching entry of each type win, so later entries of that
		// type are ignored.
		boolean monoSeted = false;
		boolean normalSeted = false;
		Iterator ite = nodeList.iterator();
		while(ite.hasNext()){
			Node node = (Node)ite.next();
			String type = CGFXMLUtil.getAttributeByName(node, "type");
			String name = CGFXMLUtil.getAttributeByName(node, "name");
			String style = CGFXMLUtil.getAttributeByName(node, "style");

			// Only the style value bold is recognized, and a missing or other value gives a plain
			// font.
			int fontStyle = Font.PLAIN;
			if("bold".equals(style)) fontStyle = Font.BOLD;
		
			// A name must equal an installed Font.getName value exactly. An entry that does not
			// match is skipped, so a later entry of the same type can still apply.
			if(allFontSet.contains(name)){
				if("monospaced".equals(type) && !monoSeted){
					// The size is truncated to an int, so a base scale of 1.25 gives 12.
					Font font = new Font(name, fontStyle,
							(int)(10.0F * CGFGameData.getBaseScale()));
					if(font != null){
							setMonoFont(font);
							monoSeted = true;
							if(isFontDebug)System.out.println("monospaced = " + name);
					}
				}else if("normal".equals(type) && !normalSeted){
					Font font = new Font(name, fontStyle,
							(int)(10.0F * CGFGameData.getBaseScale()));
					if(font != null){
							normalSeted = true;
							setNormalFont(font);
							if(isFontDebug)System.out.println("normal = " + name);
					}
				}
			}
		}
	}
	
	public static void main(String[] args){
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font[] fonts = ge.getAllFonts();
		Set allFontSet = new HashSet();
		for(int i=0; i<fonts.length; i++){
			allFontSet.add(fonts[i].getName());
			System.out.println(fonts[i].getName());
		}
	}

	public void setMain(CGFMain main) {
		this.main = main;
	}

	public CGFMain getMain() {
		return main;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
	
	public void setNormalFont(Font normalFont) {
		this.normalFont = normalFont;
	}

	public Font getNormalFont() {
		return normalFont;
	}
	
	public void setMonoFont(Font monoFont) {
		this.monoFont = monoFont;
	}

	public Font getMonoFont() {
		return monoFont;
	}
}
