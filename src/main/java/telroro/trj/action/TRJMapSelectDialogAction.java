/*
 * Drives a paged map-selection dialog that shows up to 24 entries of the list given to
 * setMapInfoList, starting at the current offset, so that list must be set before setup runs.
 * updateDialog fills each slot's picture, name, region and player parts. It queues maps whose
 * thumbnail is unusable into createImageMap and starts a low-priority ImageCreator thread, which
 * renders each queued map as a 64-pixel PNG, dequeues it and refreshes the dialog. Item and return
 * clicks are refused while that queue is non-empty. An item click loads the chosen map's XML into
 * the game data and opens the "mapinfo" dialog; in net mode 2 missing files are first requested
 * from the server and polled for on disk.
 */
package telroro.trj.action;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJMapDocument;
import telroro.trj.TRJMapInfo;
import telroro.trj.TRJRandomMapInfo;
import telroro.trj.TRJVictoryConditionManager;
import telroro.trj.net.msg.TRJReqGetFile;

public class TRJMapSelectDialogAction extends CGFDialogAction {

    public static final String DIALOG_NAME = "mapselect";
    public static final int ITEM_COUNT = 24;
    public static final int COLUMN_COUNT = 8;
    public static final String CREATING_IMAGE = "resource/creating.png";
    /**
     * Fully transparent, so clearing the thumbnail canvas with it leaves uncovered pixels
     * see-through.
     */
    private static final Color CLEAR_COLOR = new Color(255,255,255,0);

    private TRJMain main;
    private List mapInfoList;
    private int offset = 0;
    /**
     * Keyed by map number in a TreeMap, so ImageCreator always takes the lowest queued number
     * first; the synchronized block on this map guards the check that starts or ends the creator
     * thread.
     */
    private SortedMap createImageMap = Collections.synchronizedSortedMap(new TreeMap());
    /**
     * Null while no creator runs; set in updateDialog and cleared by the thread itself once the
     * queue is empty, which keeps at most one creator alive.
     */
    private Thread imageCreator = null;

    public TRJMapSelectDialogAction(TRJMain main){
	setMain(main);
    }

    public void commit(){}

    /**
     * Item handlers are named mapselect.gazo1 to mapselect.gazo24 but carry a zero-based slot
     * index.
     */
    public Map createHandlerMap(){
	Map map = new HashMap();
	int i;
	for(i = 0; i < ITEM_COUNT; i++){
	    CGFUIHandler handler = new ItemHandler(ItemHandler.HANDLER_NAME + String.valueOf(i + 1), i);
	    map.put(handler.getName(), handler);
	}
	CGFUIHandler handler = new UpHandler();
	map.put(handler.getName(), handler);
	handler = new DownHandler();
	map.put(handler.getName(), handler);
	handler = new ReturnHandler();
	map.put(handler.getName(), handler);
	return(map);
    }

    public String getDialogName(){
	return(DIALOG_NAME);
    }

    /**
     * Drops queued thumbnail jobs before refilling the slots, so only maps visible now are
     * rendered.
     */
    public void setup(){
	getCreateImageMap().clear();
	updateDialog();
    }

    /**
     * Returns early unless this dialog is the one shown; slot i shows list entry i plus offset,
     * e.g. with offset 8 slot 0 shows entry 8.
     */
    private void updateDialog(){
	if(getDialog() == null) return;
	if(DIALOG_NAME.equals(getDialog().getName()) == false) return;
	int i;
	for(i = 0; i < ITEM_COUNT; i++){
	    int ix = i + getOffset();
	    if(ix < getMapInfoList().size()){
		byte[] bytes = null;
		CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(ItemHandler.HANDLER_NAME + String.valueOf(i + 1));
		TRJMapInfo mapInfo = (TRJMapInfo) getMapInfoList().get(ix);
		String mapImage = getMain().getSmallMapImagePath(mapInfo.getNo());
		BufferedImage image = CGFUtil.getImage(mapImage);
		// The stored thumbnail is used only if it loads and the map either has no upgrade picture
		// path or that file is readable; otherwise the map is queued and the placeholder shown.
		if(image != null && (CGFUtil.isEmpty(mapInfo.getUpgradePicPath()) || (new File(mapInfo.getUpgradePicPath()).canRead() == true))){
		    part.setImagePath(mapImage);
		}
		else{
		    getCreateImageMap().put(mapInfo.getNo(), mapInfo);
		    part.setImagePath(CREATING_IMAGE);
		}
		part.setEnable(true);

		part = (CGFUIImage) getDialog().getPartsMap().get("mapselect.name" + String.valueOf(i + 1));
		part.setLabel(CGFUtil.insertCRIntoString(mapInfo.getTitle(), 11));
		part.setEnable(true);

		part = (CGFUIImage) getDialog().getPartsMap().get("mapselect.area" + String.valueOf(i + 1));
		try{
		    // Region length in MS932 bytes picks the font: above 6 bytes uses size 9, else 10;
		    // MS932 stores full-width characters in 2 bytes, so three such characters stay at 10
		    // and four drop to 9.
		    bytes = mapInfo.getRegion().getBytes("MS932");
		    if(bytes.length > 6) part.setFontSize(9);
		    else part.setFontSize(10);
		}
		catch(UnsupportedEncodingException e){
		    e.printStackTrace();
		}
		part.setLabel(mapInfo.getRegion());
		part.setEnable(true);
		
		part = (CGFUIImage) getDialog().getPartsMap().get("mapselect.ninzu" + String.valueOf(i + 1));
		part.setLabel(mapInfo.getPlayers());
		part.setEnable(true);
	    }
	    else{
		// Slots past the end of the list are blanked and disabled so they cannot be clicked.
		CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(ItemHandler.HANDLER_NAME + String.valueOf(i + 1));
		part.setEnable(false);

		part = (CGFUIImage) getDialog().getPartsMap().get("mapselect.name" + String.valueOf(i + 1));
		part.setLabel("");
		part.setEnable(false);

		part = (CGFUIImage) getDialog().getPartsMap().get("mapselect.area" + String.valueOf(i + 1));
		part.setLabel("");
		part.setEnable(false);
		
		part = (CGFUIImage) getDialog().getPartsMap().get("mapselect.ninzu" + String.valueOf(i + 1));
		part.setLabel("");
		part.setEnable(false);
	    }
	}

	CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get("mapselect.up");
	// Up is enabled only when offset is above zero; down only when entries lie past the window,
	// e.g. 30 maps at offset 0 gives 24 < 30, enabled, but offset 8 gives 32 < 30, disabled.
	if(getOffset() > 0){
	    part.setEnable(true);
	}
	else{
	    part.setEnable(false);
	}
	part = (CGFUIImage) getDialog().getPartsMap().get("mapselect.down");
	if(getOffset() + ITEM_COUNT < getMapInfoList().size()){
	    part.setEnable(true);
	}
	else{
	    part.setEnable(false);
	}
	// Checking the queue and the creator field under the same lock the thread uses to clear itself
	// prevents starting a second thread or missing a fresh job.
	synchronized(getCreateImageMap()){
	    if(getCreateImageMap().size() > 0 && getImageCreator() == null){
		Thread thread = new Thread(new ImageCreator());
		thread.setPriority(Thread.MIN_PRIORITY);
		setImageCreator(thread);
		thread.start();
	    }
	}
    }

    public void setMain(TRJMain main){
	this.main = main;
    }

    public TRJMain getMain(){
	return(main);
    }

    public void setMapInfoList(List mapInfoList){
	this.mapInfoList = mapInfoList;
    }

    public List getMapInfoList(){
	return(mapInfoList);
    }

    public void setOffset(int offset){
	this.offset = offset;
    }

    public int getOffset(){
	return(offset);
    }

    public class ItemHandler implements CGFUIHandler {
	public static final String HANDLER_NAME = "mapselect.gazo";

	private String name;
	private int no;

	public ItemHandler(String name, int no){
	    setName(name);
	    setNo(no);
	}

	public String getName(){
	    return(name);
	}
	public void setName(String name){
	    this.name = name;
	}

	public void onClick(){
	    // Blocks selection while thumbnails are pending, because the creator thread may still be
	    // fetching or writing map files.
	    if(getCreateImageMap().size() > 0){
		getMain().showMsgDialog("イメージ作成がおわるまでお待ちください");
		return;
	    }
	    TRJMapInfo mapInfo = (TRJMapInfo) getMapInfoList().get(getNo() + getOffset());
	    // A random entry is replaced by a dice-picked entry, subtracting one from the roll to
	    // index the list, and repeats until the pick is not itself random.
	    while(mapInfo instanceof TRJRandomMapInfo){
		int rnd = CGFUtil.rollDice(getMapInfoList().size());
		mapInfo = (TRJMapInfo) getMapInfoList().get(rnd - 1);
	    }
	    if(mapInfo.checkVersion() == false){
		String msg = "このバージョンは" + 
		    "バージョン %s" + // version
		    "を要求しています。" + CGFUtil.BR + 
		    "最新バージョンのアプリケーションをダウンロードして実行してください。";
		getMain().showMsgDialog(String.format(msg, mapInfo.getVersion()), "エラー", JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    
	    // The map info is stored before the server fetch; in net mode 2 the fetch blocks until the
	    // map file exists, so loadXML can read it.
	    getMain().getGameData().setMapInfo(mapInfo);
	    if(getMain().getGameData().getNetMode() == 2){
		getMapFileFromServer(mapInfo);
	    }
	    Document doc;
	    try{
		doc = CGFXMLUtil.loadXML(mapInfo.getPath());
	    }
	    catch(Exception e){
		e.printStackTrace();
		getMain().showMsgDialog("マップファイルを読み込めませんでした", "エラー", JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    TRJMapDocument mapDocument = new TRJMapDocument(getMain(), doc);
	    getMain().getGameData().setMapDocument(mapDocument);
	    // The victory manager and city map are both built from the same loaded document, after the
	    // map document is stored.
	    int mcLevel = TRJVictoryConditionManager.getMcLevelFromDoc(doc);
	    TRJVictoryConditionManager vcManager = 
		new TRJVictoryConditionManager(getMain(), doc, mcLevel);
	    getMain().getGameData().setVcManager(vcManager);
	    getMain().getGameData().setCityMap(mapDocument.getCityMap());

	    getMain().getGameData().displayDialog("mapinfo");
	}
	
	public void onMove(){}

	public void onRightClick(){}

	public void setNo(int no){
	    this.no = no;
	}

	public int getNo(){
	    return(no);
	}
    }

    public class UpHandler implements CGFUIHandler {
	public static final String HANDLER_NAME = "mapselect.up";

	public String getName(){
	    return(HANDLER_NAME);
	}
	public void onClick(){
	    // No clamping here; updateDialog disables this button at offset 0, which keeps the offset
	    // from going below zero.
	    setOffset(getOffset() - 8);
	    updateDialog();
	    getDialogMode().repaintDialog();
	}
	public void onMove(){}
	public void onRightClick(){}
    }

    public class DownHandler implements CGFUIHandler {
	public static final String HANDLER_NAME = "mapselect.down";

	public String getName(){
	    return(HANDLER_NAME);
	}
	public void onClick(){
	    // The down button is disabled once the window reaches the list end, which limits how far
	    // the offset grows.
	    setOffset(getOffset() + 8);
	    updateDialog();
	    getDialogMode().repaintDialog();
	}
	public void onMove(){}
	public void onRightClick(){}
    }

    public class ReturnHandler implements CGFUIHandler {
	public static final String HANDLER_NAME = "mapselect.return";

	public String getName(){
	    return(HANDLER_NAME);
	}
	public void onClick(){
	    // Leaving is also refused while thumbnails are pending; otherwise the dialog closes and
	    // setup is restarted.
	    if(getCreateImageMap().size() > 0){
		getMain().showMsgDialog("イメージ作成がおわるまでお待ちください");
		return;
	    }

	    getDialogMode().closeDialog();
	    getMain().startSetup();
	    getMain().getSetup().start();
	}
	public void onMove(){}
	public void onRightClick(){}
    }

    public Map getCreateImageMap(){
	return(createImageMap);
    }

    public void setImageCreator(Thread imageCreator){
	this.imageCreator = imageCreator;
    }

    public Thread getImageCreator(){
	return(imageCreator);
    }

    /**
     * Blocks the calling thread: requests the map file only if it is unreadable, then polls every
     * 500 ms until it appears, ignoring interrupts.
     */
    private void getMapFileFromServer(TRJMapInfo mapInfo){
	TRJReqGetFile reqMsg;
	if(new File(mapInfo.getPath()).canRead() == false){
	    reqMsg = new TRJReqGetFile(getMain(), mapInfo.getPath());
	    reqMsg.setHandler(reqMsg.createHandler());
	    getMain().getNetClient().getMsgStack().add(reqMsg);
	}
	while(new File(mapInfo.getPath()).canRead() == false){
	    try{
		Thread.sleep(500);
	    }
	    catch(InterruptedException e){}
	}

	// With no upgrade picture path there is nothing more to fetch.
	if(CGFUtil.isEmpty(mapInfo.getUpgradePicPath()) == true){
	    return;
	}

	reqMsg = null;
	if(new File(mapInfo.getUpgradePicPath()).canRead() == false){
	    reqMsg = new TRJReqGetFile(getMain(), mapInfo.getUpgradePicPath());
	    reqMsg.setHandler(reqMsg.createHandler());
	    getMain().getNetClient().getMsgStack().add(reqMsg);
	}

	// Waits only when a request was sent and reports success, polling until the picture file
	// becomes readable.
	while(reqMsg != null && reqMsg.isSuccess() == true){
	    String upgradePicPath = mapInfo.getUpgradePicPath();
	    if(upgradePicPath == null ||
	       new File(upgradePicPath).canRead() == true){
		break;
	    }
	    try{
		Thread.sleep(500);
	    }
	    catch(InterruptedException e){}
	}
    }

    public class ImageCreator implements Runnable {
	public void run(){
	    // Each pass renders one queued map; the thread exits and clears its field once the queue
	    // is empty.
	    while(true){
		synchronized(getCreateImageMap()){
		    if(getCreateImageMap().size() == 0){
			setImageCreator(null);
			return;
		    }
		}
		System.gc();
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		TRJMapInfo mapInfo = 
		    (TRJMapInfo) getCreateImageMap().values().iterator().next();

		//イメージファイルをサーバから取得してきます
		String mapImagePath = getMain().getSmallMapImagePath(mapInfo.getNo());
		if(getMain().getGameData().getNetMode() == 2){
		    getMapFileFromServer(mapInfo);
		}
		BufferedImage mapImage = TRJGameData.createMapImage(mapInfo.getPath());
		int width = 64;
		int height = 64;
		// Scales the shorter side to 64 keeping the aspect ratio, e.g. 100×200 gives 64×128, drawn
		// at the origin onto the 64×64 canvas so the excess is cut off.
		if(mapImage.getWidth() < mapImage.getHeight()){
		    height = (int)((double)64 * ((double)mapImage.getHeight() / (double)mapImage.getWidth()));
		}
		else{
		    width = (int)((double)64 * ((double)mapImage.getWidth() / (double)mapImage.getHeight()));
		}
		Image img = mapImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		Graphics2D gc = image.createGraphics();
		gc.setBackground(CLEAR_COLOR);
		gc.clearRect(0, 0, image.getWidth(), image.getHeight());
		gc.drawImage(img, 0, 0, null);
		try{
		    ImageIO.write(image, "PNG", new File(mapImagePath));
		}
		catch(IOException e){
		    e.printStackTrace();
		    // A failed write still dequeues the map so the loop cannot stall on it, but the dialog
		    // is not refreshed for it.
		    getCreateImageMap().remove(mapInfo.getNo());
		    continue;
		}
		getCreateImageMap().remove(mapInfo.getNo());
		// Refreshing swaps the placeholder for the new thumbnail; the creator field is still set,
		// so this call starts no second thread.
		updateDialog();
		getDialogMode().repaintDialog();
	    }
	}
    }
}
