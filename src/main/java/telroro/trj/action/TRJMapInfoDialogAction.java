/*
 * Drives the map information dialog that appears before a game starts: it fills labels from the
 * current map and game settings, and it lets the user change the player count, game length and the
 * human and AI difficulty. When the enlarged map image file is missing, updateDialog starts a
 * low-priority ImageCreator thread that renders and saves it, then refreshes the dialog. The
 * imageCreator field is the shared busy flag: it is set when that thread starts and cleared as the
 * thread's last step, and the Return and Start handlers refuse to act while it is set. Every
 * setting handler returns without change while campaign data is present, and on success calls
 * updateDialog and then repaintDialog. The Start handler either sends a map choice request over
 * the network or loads the map locally, then moves on to the next setup step.
 */
package telroro.trj.action;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJCampaignData;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;
import telroro.trj.TRJMapInfo;
import telroro.trj.TRJPlayer;
import telroro.trj.TRJVictoryCondition;
import telroro.trj.TRJVictoryConditionManager;
import telroro.trj.net.msg.TRJReqMapChoice;

/**
 * Each inner handler's name matches a part name inside the "mapinfo" dialog, which is how
 * createHandlerMap links the parts to their click logic.
 */
public class TRJMapInfoDialogAction extends CGFDialogAction {
    public static final String DIALOG_NAME = "mapinfo";
    /**
     * Placeholder shown in the image part while ImageCreator is still writing the enlarged map
     * image.
     */
    public static final String CREATING_IMAGE = "resource/creating-L.png";
    
    /**
     * Worker thread that is building the map image, or null when none is running. It is written by
     * the UI code and by the worker itself, and any non-null value means the dialog is busy.
     */
    private Thread imageCreator = null;
    /**
     * White with alpha 0, so clearing the canvas with it leaves the letterbox margins around the
     * scaled map transparent.
     */
    private static final Color CLEAR_COLOR = new Color(255, 255, 255, 0);
    
    /**
     * コンストラクタ
     */
    public TRJMapInfoDialogAction(TRJMain main) {
        setMain(main);
    }
    
    /**
     * @see telroro.cgf.CGFDialogAction#createHandlerMap()
     */
    public Map createHandlerMap() {
        // Keys are the handlers' getName values, so two handlers with the same name would leave
        // only the later one in the map.
        Map map = new HashMap();
        CGFUIHandler handler = null;
        
        handler = new ReturnHandler();
        map.put(handler.getName(), handler);
        
        handler = new StartHandler();
        map.put(handler.getName(), handler);
        
        handler = new UpHandler();
        map.put(handler.getName(), handler);
        
        handler = new DownHandler();
        map.put(handler.getName(), handler);
        
        handler = new NinzuHandler();
        map.put(handler.getName(), handler);
        
        handler = new LengthHandler();
        map.put(handler.getName(), handler);
        
        handler = new HumanDfcHandler();
        map.put(handler.getName(), handler);
        
        handler = new AiDfcHandler();
        map.put(handler.getName(), handler);
        
        return map;
    }
    
    /**
     * @see telroro.cgf.CGFDialogAction#setup()
     */
    public void setup() {
        // Clearing the thread reference first lets updateDialog start a new image creator whenever
        // the image file is missing at setup time.
        setImageCreator(null);
        updateDialog();
    }
    
    /**
     * ダイアログの表示情報を更新する
     */
    private void updateDialog() {
        // Does nothing unless the mapinfo dialog is the one being shown. This matters because
        // ImageCreator calls this method from its own thread after the user may have moved on.
        if (getDialog() == null) return;
        if (!DIALOG_NAME.equals(getDialog().getName())) return;
        CGFUIImage part = null;
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".image");
        TRJMapInfo mapInfo = getMain().getGameData().getMapInfo();
        String mapImagePath = getMain().getLargeMapImagePath(mapInfo.getNo());
        // A null image means the enlarged image file for this map number is not yet available,
        // which triggers background creation.
        BufferedImage image = CGFUtil.getImage(mapImagePath);
        
        if (image == null) {
            // The null check keeps repeated refreshes from starting more than one creator at a
            // time. The placeholder is shown whether or not a new thread was started.
            if (getImageCreator() == null) {
                Thread thread = new Thread(new ImageCreator());
                // The lowest thread priority keeps image rendering from competing with the UI
                // thread.
                thread.setPriority(Thread.MIN_PRIORITY);
                setImageCreator(thread);
                thread.start();
            }
            part.setImagePath(CREATING_IMAGE);
        } else {
            part.setImagePath(mapImagePath);
        }
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".name");
        part.setLabel(mapInfo.getTitle());
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".area");
        part.setLabel(mapInfo.getRegion());
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".player");
        part.setLabel(mapInfo.getPlayers());
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".author");
        // Optional metadata is shown as an empty label rather than the text "null".
        part.setLabel(CGFUtil.nvl(mapInfo.getAuthor(), ""));
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".mapversion");
        part.setLabel(CGFUtil.nvl(mapInfo.getMapVersion(), ""));
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".createdate");
        part.setLabel(CGFUtil.nvl(mapInfo.getCreateDate(), ""));
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".lastupdate");
        part.setLabel(CGFUtil.nvl(mapInfo.getLastUpdate(), ""));
        
        List list = mapInfo.getDescList();
        // A map with no description gets a single fallback line, so the first desc label is never
        // blank for such a map.
        if (list == null) {
            list = new ArrayList();
            list.add("詳細情報は設定されていません");
        }
        // Exactly eight desc labels are always written. Lines past the list's end get an empty
        // string, which clears any text left from a map shown earlier. For example, a 3-line
        // description fills desc1 to desc3 and blanks desc4 to desc8.
        for (int i = 0; i < 8; i++) {
            String str = "";
            // descriptionが8行を超えたときは切り捨て
            if (i < list.size()) 
                str = (String)list.get(i);
            part = (CGFUIImage)getDialog().getPartsMap().get(
                    DIALOG_NAME + ".desc" + (i + 1));
            part.setLabel(str);
        }
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".ninzu");
        part.setLabel(String.valueOf(getMain().getGameData().getMapInfo().getNinzu()));
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".length");
        // Converts the numeric length level, kept between 0 and 4 by LengthHandler, into its
        // display name.
        String str = TRJVictoryConditionManager.getMcLevelName(getMain().getGameData().getVcManager().getMcLevel());
        part.setLabel(str);
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".humandfc");
        str = TRJPlayer.getDifficultyDesc(getMain().getGameData().getDefaultHumanDfc());
        part.setLabel(str);
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".aidfc");
        str = TRJPlayer.getDifficultyDesc(getMain().getGameData().getDefaultAiDfc());
        part.setLabel(str);
        
        // Width limit used to wrap each victory condition line, so one long condition can take up
        // several of the five vc labels.
        int MAX_LABEL_SIZE = 55;
        
        TRJVictoryConditionManager vcManager = getMain().getGameData().getVcManager();
        // The victory condition depends on the current player count, so changing the count with
        // the Up, Down or Ninzu handlers can change these lines.
        TRJVictoryCondition vc = vcManager.getVictoryCondition(
                getMain().getGameData().getMapInfo().getNinzu());
        List shortTextLines = new ArrayList();
        for (Iterator ite = vc.getShortTextList().iterator(); ite.hasNext();) {
            str = (String)ite.next();
            // Wrapped pieces from all conditions are joined into one list in order. For example,
            // conditions that wrap into 2 and 4 pieces give 6 lines, and only the first 5 are
            // shown.
            shortTextLines.addAll(CGFUtil.divideStringByWidth(str, MAX_LABEL_SIZE));
        }
        //最大5行。最大数を超えた分は表示しない
        for (int i = 1; i <= 5; i++) {
            part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".vc" + String.valueOf(i));
            // Labels past the end of the list are cleared so fewer lines do not leave old text
            // behind.
            if (i > shortTextLines.size()) part.setLabel("");
            else part.setLabel((String)shortTextLines.get(i - 1));
        }
        
        part = (CGFUIImage)getDialog().getPartsMap().get(DIALOG_NAME + ".return");
        // Going back to map selection is allowed only when no campaign data is set.
        if (getMain().getGameData().getCmpData() == null) part.setEnable(true);
        else part.setEnable(false);
    }
    
    /**
     * @see telroro.cgf.CGFDialogAction#commit()
     */
    public void commit() {
    }
    
    /**
     * @see telroro.cgf.CGFAction#getDialogName()
     */
    public String getDialogName() {
        return DIALOG_NAME;
    }
    
    /**
     * @return main を戻します。
     */
    public TRJMain getMain() {
        // The cast relies on the TRJMain passed to the constructor being the object that
        // CGFDialogAction holds as main.
        return (TRJMain)super.getMain();
    }
    
    public class ReturnHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "mapinfo.return";
        
        /**
         * コンストラクタ
         */
        public ReturnHandler() {
            // no code
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            TRJMapInfoDialogAction dialogAction = TRJMapInfoDialogAction.this;
            // While the image is being built, leaving for map selection is refused and a wait
            // message is shown. This keeps the worker from updating a dialog the user has left.
            if (dialogAction.getImageCreator() != null) {
                dialogAction.getMain().showMsgDialog("イメージ作成がおわるまでお待ちください");
            } else {
                dialogAction.getMain().getGameData().displayDialog("mapselect");
            }
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
            //no code
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
            //no code
        }
    }
    
    public class StartHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "mapinfo.start";
        
        /**
         * コンストラクタ
         */
        public StartHandler() {
            // no code
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            TRJMapInfoDialogAction dialogAction = TRJMapInfoDialogAction.this;
            // Same busy check as ReturnHandler: the game cannot start while ImageCreator is
            // running.
            if (dialogAction.getImageCreator() != null) {
                dialogAction.getMain().showMsgDialog("イメージ作成がおわるまでお待ちください");
                return;
            }
            List msgList = new ArrayList();
            // All chosen settings and the campaign data are read into locals before any map
            // loading. This lets them be sent to the server or written back after setupGameData,
            // whatever it does to the game data.
            int ninzu = dialogAction.getMain().getGameData().getMapInfo().getNinzu();
            int aiDfc = dialogAction.getMain().getGameData().getDefaultAiDfc();
            int humanDfc = dialogAction.getMain().getGameData().getDefaultHumanDfc();
            int mcLevel = dialogAction.getMain().getGameData().getVcManager().getMcLevel();
            TRJCampaignData cmpData = dialogAction.getMain().getGameData().getCmpData();
            
            msgList.add("地図を読み込んでいます。");
            msgList.add("しばらくお待ちください。");
            // Shows a loading message before the request is sent or the map is loaded.
            dialogAction.getMain().getGameData().displayMessageList(msgList, null, 0, false);
            String mapPath = dialogAction.getMain().getGameData().getMapInfo().getPath();
            // クライアントはサーバへマップ選択を要求する
            if (dialogAction.getMain().getGameData().getNetMode() == 2) {
                TRJReqMapChoice reqMsg = new TRJReqMapChoice(
                        dialogAction.getMain(), mapPath, mcLevel, ninzu, humanDfc, aiDfc);
                // The request carries its own reply handler and is placed on the client's message
                // stack rather than sent directly.
                reqMsg.setHandler(reqMsg.createHandler());
                dialogAction.getMain().getNetClient().getMsgStack().add(reqMsg);
            } else {
                try {
                    // The net mode is saved around setupGameData and set again afterwards, so
                    // loading the map does not change which network mode is in effect.
                    int netMode = dialogAction.getMain().getGameData().getNetMode();
                    dialogAction.getMain().setupGameData(mapPath);
                    dialogAction.getMain().getGameData().setNetMode(netMode);
                } catch (Exception e) {
                    // On a load failure the stack trace is printed, an error dialog shows the
                    // exception text, and none of the settings below are applied.
                    e.printStackTrace();
                    dialogAction.getMain().showMsgDialog("エラーが発生しました（" + e + ")");
                    return;
                }

                // Writes the settings captured before loading back into the game data, including
                // the campaign data, so the game starts with what the dialog showed.
                dialogAction.getMain().getGameData().setNinzu(ninzu);
                dialogAction.getMain().getGameData().setDefaultAiDfc(aiDfc);
                dialogAction.getMain().getGameData().setDefaultHumanDfc(humanDfc);
                dialogAction.getMain().getGameData().getVcManager().setMcLevel(mcLevel);
                // Sets this dialog's mode as the current mode so that the dispDialog call below
                // goes through it.
                dialogAction.getMain().getGameData().setCurrentMode(dialogAction.getDialogMode());
                dialogAction.getMain().getGameData().setCmpData(cmpData);
                dialogAction.getMain().getGameData().scrollToCenter();
                
                //マップ一覧ダイアログを作り直す
                TRJMapSelectDialogAction mapSelectAction = 
                    (TRJMapSelectDialogAction)dialogAction.getDialogMode().getAction(
                            "mapselect");
                mapSelectAction.setMapInfoList(null);
                
                // In net mode 0 the next local setup dialog, "setup2", is shown. In any other mode
                // except 2, the setup server's current phase is finished instead.
                if (dialogAction.getMain().getGameData().getNetMode() == 0) {
                    CGFDialogAction action = 
                        dialogAction.getDialogMode().getAction("setup2");
                    ((CGFDialogMode)dialogAction.getMain().getGameData().getCurrentMode()).dispDialog(action);
                } else {
                    dialogAction.getMain().getSetupServer().getCurrentPhase().finish();
                }
            }
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
            //no code
            
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
            //no code
            
        }
    }
    
    /**
     * Called from the UI side and from the ImageCreator thread, which sets it to null as its final
     * step.
     */
    public void setImageCreator(Thread imageCreator) {
        this.imageCreator = imageCreator;
    }
    
    public Thread getImageCreator() {
        return imageCreator;
    }
    
    /**
     * 人数を1人増減する。2人未満・最大人数超過にはしない
     */
    public void changeNinzu(boolean plus) {
        // Changes the player count by one, staying between 2 and the map's maximum player count.
        // If the maximum is not a valid integer, the NumberFormatException is caught and nothing
        // changes, with no refresh.
        try {
            int value = getMain().getGameData().getMapInfo().getNinzu();
            if (plus) {
                // The maximum is parsed on every call. For example, with a maximum of "4" and a
                // current count of 4, an increase returns at once and the count stays at 4.
                if (value >= Integer.parseInt(getMain().getGameData().getMapInfo().getMaxPlayer())) return;
                value++;
            } else {
                // The lower limit is fixed at 2 whatever the map allows. A decrease from 2 returns
                // without refreshing the dialog.
                if (value <= 2) return;
                value--;
            }
            getMain().getGameData().getMapInfo().setNinzu(value);
            updateDialog();
            getDialogMode().repaintDialog();
        } catch (NumberFormatException e) {
        }
    }
    
    public class ImageCreator implements Runnable {
        /**
         * Runs on the background thread started by updateDialog. It renders the map into a 256x256
         * image, writes it to the enlarged-image path, refreshes the dialog, and then marks the
         * dialog as no longer busy.
         */
        public void run() {
            //マップの縮小イメージを作成してファイルに保存する
            BufferedImage image = new BufferedImage(256,
                    256, BufferedImage.TYPE_INT_ARGB);
            TRJMapInfo mapInfo = getMain().getGameData().getMapInfo();
            // Uses the same path that updateDialog checks, so once this file exists the next
            // refresh shows the real image instead of the placeholder.
            String mapImagePath = getMain().getLargeMapImagePath(
                    mapInfo.getNo());
            getMain().getGameData();
            BufferedImage mapImage = TRJGameData.createMapImage(
                    mapInfo.getPath());
            int width = image.getWidth();
            int height = image.getHeight();
            int x = 0;
            int y = 0;
            // Scales the longer side to 256 and centers the image along the shorter side. For
            // example, a 400x200 map takes the else branch: height = 256 * 200 / 400 = 128, and y
            // = (256 - 128) / 2 = 64, so it is drawn as 256x128 at y = 64.
            if (mapImage.getWidth() < mapImage.getHeight()) {
                width = (int)(image.getWidth() * 
                        ((double)mapImage.getWidth() / mapImage.getHeight()));
                x = (image.getWidth() - width) / 2;
            } else {
                height = (int)(image.getHeight() * 
                        ((double)mapImage.getHeight() / mapImage.getWidth()));
                y = (image.getHeight() - height) / 2;
            }
            // SCALE_SMOOTH trades speed for quality. That suits this low-priority thread.
            Image img = mapImage.getScaledInstance(width, height,
                            Image.SCALE_SMOOTH);
            Graphics2D g2d = image.createGraphics();
            g2d.setBackground(CLEAR_COLOR);
            g2d.clearRect(0, 0, image.getWidth(), image.getHeight());
            g2d.drawImage(img, x, y, null);
            try {
                // A write failure is only printed. The thread still refreshes the dialog and
                // clears the busy flag, so the user is not blocked indefinitely.
                ImageIO.write(image, "PNG", new File(mapImagePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // Refreshes before clearing the busy flag. If the file still cannot be loaded, this
            // call sees a non-null imageCreator and does not start a second thread.
            updateDialog();
            getDialogMode().repaintDialog();
            
            // Clearing the field is the last step, and it is what lets the Return and Start
            // handlers work again.
            setImageCreator(null);
        }
    }
    
    public class UpHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "mapinfo.up";
        
        /**
         * コンストラクタ
         */
        public UpHandler() {
            // no code
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            // Like every setting handler, it leaves settings unchanged while campaign data is set.
            // Up always adds one player, within changeNinzu's bounds.
            if (dialog.getMain().getGameData().getCmpData() != null) return;
            dialog.changeNinzu(true);
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
            //no code
            
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
            //no code
            
        }
    }
    
    public class DownHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "mapinfo.down";
        
        /**
         * コンストラクタ
         */
        public DownHandler() {
            // no code
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            // Down always removes one player. At 2 players, changeNinzu leaves the count
            // unchanged.
            if (dialog.getMain().getGameData().getCmpData() != null) return;
            dialog.changeNinzu(false);
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
            //no code
            
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
            //no code
            
        }
    }
    
    public class NinzuHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "mapinfo.ninzu";
        
        /**
         * コンストラクタ
         */
        public NinzuHandler() {
            // no code
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            // Left click on the player count label adds a player. Right click, below, removes one.
            if (dialog.getMain().getGameData().getCmpData() != null) return;
            dialog.changeNinzu(true);
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
            //no code
            
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
            // Right click removes a player, mirroring DownHandler.
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            if (dialog.getMain().getGameData().getCmpData() != null) return;
            dialog.changeNinzu(false);
        }
    }
    
    public class LengthHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "mapinfo.length";
        
        /**
         * コンストラクタ
         */
        public LengthHandler() {
            // no code
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            // Left click moves the length level forward. Right click moves it back.
            if (dialog.getMain().getGameData().getCmpData() != null) return;
            changeValue(true);
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            if (dialog.getMain().getGameData().getCmpData() != null) return;
            changeValue(false);
        }
        
        private void changeValue(boolean plus) {
            // Cycles the length level through 0 to 4 with wraparound. For example, 4 goes forward
            // to 0 and 0 goes back to 4.
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            int mcLevel = dialog.getMain().getGameData().getVcManager().getMcLevel();
            if (plus) {
                if (mcLevel == 4) mcLevel = 0;
                else mcLevel++;
            } else {
                if (mcLevel == 0) mcLevel = 4;
                else mcLevel--;
            }
            dialog.getMain().getGameData().getVcManager().setMcLevel(mcLevel);
            dialog.updateDialog();
            dialog.getDialogMode().repaintDialog();
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
            //no code
        }
    }
    
    public class HumanDfcHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "mapinfo.humandfc";
        
        /**
         * コンストラクタ
         */
        public HumanDfcHandler() {
            // no code
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            // Left click raises the human difficulty. Right click lowers it.
            if (dialog.getMain().getGameData().getCmpData() != null) return;
            changeValue(true);
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            if (dialog.getMain().getGameData().getCmpData() != null) return;
            changeValue(false);
        }
        
        private void changeValue(boolean plus) {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            TRJGameData gameData = dialog.getMain().getGameData();
            // Cycles the difficulty through 0 to 3. Adding 3 mod 4 steps back by one without going
            // negative. For example, lowering from 0 gives (0 + 3) % 4 = 3, and raising from 3
            // gives (3 + 1) % 4 = 0.
            gameData.setDefaultHumanDfc((gameData.getDefaultHumanDfc() + (plus? 1: 3)) % 4);
            dialog.updateDialog();
            dialog.getDialogMode().repaintDialog();
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
            //no code
        }
    }
    
    public class AiDfcHandler implements CGFUIHandler {
        public static final String HANDLER_NAME = "mapinfo.aidfc";
        
        /**
         * コンストラクタ
         */
        public AiDfcHandler() {
            // no code
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        
        private void changeValue(boolean plus) {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            TRJGameData gameData = dialog.getMain().getGameData();
            // Same wraparound as HumanDfcHandler, applied to the default AI difficulty. For
            // example, lowering from 2 gives (2 + 3) % 4 = 1.
            gameData.setDefaultAiDfc((gameData.getDefaultAiDfc() + (plus? 1: 3)) % 4);
            dialog.updateDialog();
            dialog.getDialogMode().repaintDialog();
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            // Left click raises the AI difficulty. Right click lowers it. Both do nothing while
            // campaign data is set.
            if (dialog.getMain().getGameData().getCmpData() != null) return;
            changeValue(true);
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
            //no code
            
        }
        
        /**
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
            TRJMapInfoDialogAction dialog = TRJMapInfoDialogAction.this;
            if (dialog.getMain().getGameData().getCmpData() != null) return;
            changeValue(false);
        }
        
    }
    
}
