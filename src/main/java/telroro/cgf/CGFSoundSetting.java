package telroro.cgf;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Class CGFSoundSetting.
 * 		サウンド設定を保持し、設定を読み込み・保存する。
 */
public class CGFSoundSetting {

	/** The Constant SOUND_SETTING_FILE_NAME. */
	public static final String SOUND_SETTING_FILE_NAME = "sound_setting.xml"; 
	
	/** The Constant SOUND_SETTING_FILE. */
	public static final String SOUND_SETTING_FILE = "resource/" +SOUND_SETTING_FILE_NAME; 
	
	/** The Constant SOUND_SETTING_DEFAULT_NAME. */
	public static final String SOUND_SETTING_DEFAULT_NAME = "sound_setting_default.xml"; 
	
	/** The Constant SOUND_SETTING_DEFAULT_FILE. */
	public static final String SOUND_SETTING_DEFAULT_FILE = "resource/" +SOUND_SETTING_DEFAULT_NAME; 
	
	/** The Constant SOUND_MP3_EXT. */
	public static final String SOUND_MP3_EXT = "mp3";
	
	/** The Constant SOUND_MIDI_EXT. */
	public static final String SOUND_MIDI_EXT = "mid";
	
	/** The document. */
	private Document document = null ;

	/** The sound list. */
	private LinkedHashMap soundList = new LinkedHashMap();
	
	/** The sound file directory. */
	private String soundFileDirectory ;

	/** The is mute. */
	private boolean isMute = false ;
	
	/** The is music enable. */
	private boolean isMusicEnable = true ;
	
	/** The is effect enable. */
	private boolean isEffectEnable = true ;

	/** The is debug. */
	private boolean isDebug = true;
	
	/**
	 * MIDIデバイスで、使用してもよいデバイス名リスト
	 */
	private Set enableMidioutSet = new HashSet();
	
	/**
	 * Instantiates a new cGF sound setting.
	 */
	public CGFSoundSetting(){
		
		// A user settings file that cannot be read falls back to the bundled default. Any load
		// failure is only printed, so the object still exists with its field defaults.
		File file = new File(SOUND_SETTING_FILE);
		if(!file.canRead()){
			file = new File(SOUND_SETTING_DEFAULT_FILE);
		}
		try {
			init(file);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Inits the.
	 * 
	 * @param file the file
	 * 
	 * @throws Exception the exception
	 */
	public void init(File file) throws Exception{
		
		// The copy is taken before clearing so that a failed load puts the previous entries back
		// before the exception is rethrown.
		LinkedHashMap oldList = new LinkedHashMap(getSoundList());
		Set oldMidiout = new HashSet(getEnableMidioutSet());
		try{
			getSoundList().clear();
			getEnableMidioutSet().clear();
			load(file);
		}catch(Exception e){
			e.printStackTrace();
			soundList = oldList;
			getEnableMidioutSet().clear();
			getEnableMidioutSet().addAll(oldMidiout);
			throw e ;
		}
	}
	
	/**
	 * Load.
	 * 
	 * @param file the file
	 * 
	 * @throws Exception the exception
	 */
	public void load(File file) throws Exception{
		Document doc = CGFXMLUtil.loadXML(file.getAbsolutePath());
		// If nothing was parsed, settings stay as they were. When called through init the sound
		// list has already been cleared.
		if(doc == null){
			return ;
		}
		Node rootNode = doc.getDocumentElement();
		setSoundFileDirectory(CGFXMLUtil.getAttributeByName(rootNode, "soundpath"));
		// A flag is on only when its attribute is exactly "1". A missing attribute or any other
		// value turns it off, overriding the field defaults of true.
		String attrValue = CGFXMLUtil.getAttributeByName(rootNode , "mute") ;
		setMute("1".equals(attrValue));
		
		attrValue = CGFXMLUtil.getAttributeByName(rootNode , "music") ;
		setMusicEnable("1".equals(attrValue));

		attrValue = CGFXMLUtil.getAttributeByName(rootNode , "effect") ;
		setEffectEnable("1".equals(attrValue));
		
		attrValue = CGFXMLUtil.getAttributeByName(rootNode , "debug") ;
		setDebug("1".equals(attrValue));
		
		List nodeList = CGFXMLUtil.getChildNodeList(rootNode, "sound");
		Iterator ite = nodeList.iterator();
		while(ite.hasNext()){
			Node node = ((Node)ite.next());
			SoundSetting sound = new SoundSetting(node);
			// Entries with the same type and the same other attributes share a key. A later one
			// replaces the earlier value but keeps the earlier position in the LinkedHashMap.
			getSoundList().put(sound.getKey(), sound);
		}
		// An absolute path is used here, so midiout entries are found only under a root element
		// named soundsetting. Sound entries are read from whatever the root element is.
		nodeList = CGFXMLUtil.readListByXPath(doc, "/soundsetting/midiout");
		ite = nodeList.iterator();
		while(ite.hasNext()){
			Node node = ((Node)ite.next());
			getEnableMidioutSet().add(CGFXMLUtil.getAttributeByName(node, "devname"));
		}
		// The document is stored last, so a load that fails part way leaves save writing into the
		// previously loaded document.
		setDocument(doc);
	}
	
	/**
	 * Save.
	 * 
	 * @param file the file
	 * 
	 * @throws Exception the exception
	 */
	public void save(File file) throws Exception{
		// This writes into the document kept by the last successful load, so load must have run
		// first.
		Element rootElement = getDocument().getDocumentElement();
		// The old sound elements and all whitespace text children of the root are removed before
		// the current entries are appended. Other child elements, such as midiout, stay in the
		// document as loaded.
		List list = CGFXMLUtil.getChildNodeList(getDocument().getDocumentElement(), "sound");
		for(int i = 0 ; i < rootElement.getChildNodes().getLength() ; i++){
			Node node = rootElement.getChildNodes().item(i);
			if(node.getNodeType() == Node.TEXT_NODE){
				list.add(node);
			}
		}
		Iterator ite = list.iterator();
		while(ite.hasNext()){
			Node node  =(Node)ite.next();
			rootElement.removeChild(node);
		}
		ite = getSoundList().values().iterator();
		while(ite.hasNext()){
			SoundSetting sound = (SoundSetting)ite.next();
			Node node = sound.createNode(getDocument());
			rootElement.appendChild(node);
		}
		// Flags are written back as "1" or "0", the only on value load accepts.
		rootElement.setAttribute("soundpath", getSoundFileDirectory());
		if(isMute()){
			rootElement.setAttribute("mute", "1");
		}else{
			rootElement.setAttribute("mute", "0");
		}
		if(isMusicEnable()){
			rootElement.setAttribute("music", "1");
		}else{
			rootElement.setAttribute("music", "0");
		}
		if(isEffectEnable()){
			rootElement.setAttribute("effect", "1");
		}else{
			rootElement.setAttribute("effect", "0");
		}
		if(isDebug()){
			rootElement.setAttribute("debug", "1");
		}else{
			rootElement.setAttribute("debug", "0");
		}
		CGFXMLUtil.saveXML(getDocument(), file.getPath());
	}
	
	/**
	 * Gets the opening sound.
	 * 
	 * @return the opening sound
	 */
	public String getOpeningSound(){
		
		String result = getOpeningSoundFile();
		if(result == null){
			return result;
		}
		// The directory and file are joined with "/", so "sound" and "op.mid" give "sound/op.mid".
		// The result is null when no opening entry exists.
		return getSoundFileDirectory() + "/" + result ;
	}

	/**
	 * Gets the opening sound file.
	 * 
	 * @return the opening sound file
	 */
	public String getOpeningSoundFile(){
		
		String result = null ;
		// The first opening entry in insertion order wins.
		Iterator ite = getSoundList().values().iterator();
		while(ite.hasNext()){
			SoundSetting sound = (SoundSetting)ite.next();
			if("opening".equals(sound.getType())){
				result = sound.getSoundFile();
				break ;
			}
		}
		return result;
	}
	
	/**
	 * Sets the opening sound file.
	 * 
	 * @param fileName the new opening sound file
	 */
	public void setOpeningSoundFile(String fileName){
		
		Iterator ite = getSoundList().values().iterator();
		while(ite.hasNext()){
			SoundSetting sound = (SoundSetting)ite.next();
			if("opening".equals(sound.getType())){
				sound.setSoundFile(fileName);
				return ;
			}
		}
		// If no opening entry exists, one is added with no extra attributes, so its key is just
		// "opening".
		SoundSetting sound = new SoundSetting("opening", fileName , null);
		getSoundList().put(sound.getKey(), sound);
	}
	
	/**
	 * Gets the ending sound.
	 * 
	 * @return the ending sound
	 */
	public String getEndingSound(){
		
		String result = getEndingSoundFile();
		if(result == null){
			return result;
		}
		return getSoundFileDirectory() + "/" + result ;
	}
	
	/**
	 * Gets the ending sound file.
	 * 
	 * @return the ending sound file
	 */
	public String getEndingSoundFile(){
		
		String result = null ;
		Iterator ite = getSoundList().values().iterator();
		while(ite.hasNext()){
			SoundSetting sound = (SoundSetting)ite.next();
			if("ending".equals(sound.getType())){
				result = sound.getSoundFile() ;
				break ;
			}
		}
		return result;
	}
	
	/**
	 * Sets the ending sound file.
	 * 
	 * @param fileName the new ending sound file
	 */
	public void setEndingSoundFile(String fileName){
		
		Iterator ite = getSoundList().values().iterator();
		while(ite.hasNext()){
			SoundSetting sound = (SoundSetting)ite.next();
			if("ending".equals(sound.getType())){
				sound.setSoundFile(fileName);
				return ;
			}
		}
		
		SoundSetting sound = new SoundSetting("ending", fileName, null);
		getSoundList().put(sound.getKey(), sound);
	}
	
	/**
	 * Gets the effect sound.
	 * 
	 * @param event the event
	 * 
	 * @return the effect sound
	 */
	public String getEffectSound(String event){
		
		String result = getEffectSoundFile(event);
		if(result == null){
			return result;
		}
		return getSoundFileDirectory() + "/" + result ;
	}
	
	/**
	 * Gets the effect sound file.
	 * 
	 * @param event the event
	 * 
	 * @return the effect sound file
	 */
	public String getEffectSoundFile(String event){
		
		Iterator ite = getSoundList().values().iterator();
		while(ite.hasNext()){
			SoundSetting sound = (SoundSetting)ite.next();
			if("effect".equals(sound.getType())){
				String eventValue = (String)sound.getAttrMap().get("event");
				if(eventValue == null ? event == null : eventValue.equals(event)){
					return sound.getSoundFile() ;
				}
			}
		}
		return null;
	}
	
	/**
	 * Sets the effect sound file.
	 * 
	 * @param event the event
	 * @param fileName the new effect sound file
	 */
	public void setEffectSoundFile(String event , String fileName){
		
		// Entries are matched by event, where a null event only matches an entry that has no event
		// attribute.
		Iterator ite = getSoundList().values().iterator();
		while(ite.hasNext()){
			SoundSetting sound = (SoundSetting)ite.next();
			if("effect".equals(sound.getType())){
				if((event == null)&&(sound.getAttrMap().get("event")==null)){
					sound.setSoundFile(fileName);
					return ;
				}
				if((event!=null)&&event.equals(sound.getAttrMap().get("event"))){
					sound.setSoundFile(fileName);
					return ;
				}
			}
		}

		// A new entry's key is "effect\tevent=" followed by the event, or just "effect" when the
		// event is null.
		Map attrMap = new HashMap() ;
		if(event != null){
			attrMap.put("event" , event);
		}
		SoundSetting sound = new SoundSetting("effect", fileName, attrMap);
		getSoundList().put(sound.getKey(), sound);
	}
	
	/**
	 * Gets the sound list.
	 * 
	 * @return the sound list
	 */
	public LinkedHashMap getSoundList() {
		return soundList;
	}

	/**
	 * Sets the document.
	 * 
	 * @param document the new document
	 */
	public void setDocument(Document document) {
		this.document = document;
	}

	/**
	 * Gets the document.
	 * 
	 * @return the document
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * Sets the sound file directory.
	 * 
	 * @param soundFileDirectory the new sound file directory
	 */
	public void setSoundFileDirectory(String soundFileDirectory) {
		this.soundFileDirectory = soundFileDirectory;
	}

	/**
	 * Gets the sound file directory.
	 * 
	 * @return the sound file directory
	 */
	public String getSoundFileDirectory() {
		return soundFileDirectory;
	}

	/**
	 * Sets the music enable.
	 * 
	 * @param isMusicEnable the is music enable
	 */
	public void setMusicEnable(boolean isMusicEnable) {
		this.isMusicEnable = isMusicEnable;
	}

	/**
	 * Checks if is mute.
	 * 
	 * @return true, if is mute
	 */
	public boolean isMute() {
		return isMute;
	}

	/**
	 * Sets the mute.
	 * 
	 * @param mute the mute
	 */
	public void setMute(boolean mute) {
		this.isMute = mute;
	}

	/**
	 * Checks if is music enable.
	 * 
	 * @return true, if is music enable
	 */
	public boolean isMusicEnable() {
		return isMusicEnable;
	}

	/**
	 * Sets the effect enable.
	 * 
	 * @param isEffectEnable the is effect enable
	 */
	public void setEffectEnable(boolean isEffectEnable) {
		this.isEffectEnable = isEffectEnable;
	}

	/**
	 * Checks if is effect enable.
	 * 
	 * @return true, if is effect enable
	 */
	public boolean isEffectEnable() {
		return isEffectEnable;
	}

	/**
	 * Checks if is music enable and no mute.
	 * 
	 * @return true, if is music enable and no mute
	 */
	public boolean isMusicEnableAndNoMute(){
		return (!isMute() & isMusicEnable());
	}
	
	/**
	 * Checks if is effect enable and no mute.
	 * 
	 * @return true, if is effect enable and no mute
	 */
	public boolean isEffectEnableAndNoMute(){
		return (!isMute() & isEffectEnable());
	}

	/**
	 * MIDIデバイスで、使用してもよいデバイス名リストを取得する。
	 * @return MIDIデバイスで、使用してもよいデバイス名リストを返す
	 */
	public Set getEnableMidioutSet() {
		return enableMidioutSet;
	}

	/**
	 * Sets the debug.
	 * 
	 * @param isDebug the isDebug to set
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * Checks if is debug.
	 * 
	 * @return the isDebug
	 */
	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * The Class SoundSetting.
	 */
	public class SoundSetting {
		
		/** The type. */
		private String type ;
		
		/** The sound file. */
		private String soundFile ;
		
		/** The attr map. */
		private Map attrMap = new HashMap();
		
		/**
		 * Instantiates a new sound setting.
		 * 
		 * @param node the node
		 */
		public SoundSetting(Node node){
			// Every attribute, including type and soundfile, is also copied into attrMap. The
			// fields are what getKey and createNode rely on.
			setType(CGFXMLUtil.getAttributeByName(node, "type"));
			setSoundFile(CGFXMLUtil.getAttributeByName(node, "soundfile"));
			Element elm = (Element)node ;
			for(int i = 0 ; i < elm.getAttributes().getLength(); i++){
				Node attr = elm.getAttributes().item(i);
				getAttrMap().put(attr.getNodeName(), attr.getNodeValue());
			}
		}
		
		/**
		 * Creates the node.
		 * 
		 * @param document the document
		 * 
		 * @return the node
		 */
		public Node createNode(Document document){
			Element elm = document.createElement("sound");
			Iterator ite = getAttrMap().keySet().iterator();
			while(ite.hasNext()){
				String key = (String)ite.next();
				String value = (String)getAttrMap().get(key);
				elm.setAttribute(key, value);
			}
			// These are set after the attrMap loop so the current fields override the type and
			// soundfile copies still held in attrMap.
			elm.setAttribute("type", getType());
			elm.setAttribute("soundfile", getSoundFile());
			return elm;
		}
		
		/**
		 * Instantiates a new sound setting.
		 * 
		 * @param type the type
		 * @param soundFile the sound file
		 * @param attrMap the attr map
		 */
		public SoundSetting(String type , String soundFile , Map attrMap){
			setType(type);
			setSoundFile(soundFile);
			if(attrMap != null){
				getAttrMap().putAll(attrMap);
			}
		}
		
		/**
		 * Sets the type.
		 * 
		 * @param type the new type
		 */
		public void setType(String type) {
			this.type = type;
		}
		
		/**
		 * Gets the type.
		 * 
		 * @return the type
		 */
		public String getType() {
			return type;
		}
		
		/**
		 * Sets the sound file.
		 * 
		 * @param soundFile the new sound file
		 */
		public void setSoundFile(String soundFile) {
			this.soundFile = soundFile;
		}
		
		/**
		 * Gets the sound file.
		 * 
		 * @return the sound file
		 */
		public String getSoundFile() {
			return soundFile;
		}
		
		/**
		 * Gets the attr map.
		 * 
		 * @return the attr map
		 */
		public Map getAttrMap() {
			return attrMap;
		}
		
		/**
		 * Gets the key.
		 * 
		 * @return the key
		 */
		public String getKey(){
			// The key is the type, then each remaining attribute as a tab-separated name=value
			// pair in sorted name order. It leaves out soundfile and type, so changing the file
			// never changes the key. For example, type "effect" with attributes event=attack,
			// soundfile=a.mp3 and type=effect gives "effect\tevent=attack".
			SortedMap keyMap = new TreeMap(getAttrMap());
			keyMap.remove("soundfile");
			keyMap.remove("type");
			StringBuffer keyBuf = new StringBuffer(100);
			keyBuf.append(getType());
			Iterator ite = keyMap.keySet().iterator();
			while(ite.hasNext()){
				String key = (String)ite.next();
				String value = (String)keyMap.get(key);
				keyBuf.append("\t"+key+"="+value);
			}
			return keyBuf.toString();
		}
	}

}
