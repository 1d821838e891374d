/*
 * Shows the available train image sets as a scrolling list three rows at a time, with each row's
 * name, author, version, dates and a preview picture, and lets the user choose one or reset to the
 * default. setup loads the list from TRJTrainImageManager and draws it with updateDialog. The
 * inner handlers are registered by name in createHandlerMap and share the outer state: offset is
 * the first visible list index, infoList is the loaded list, and returnDialogName says where to go
 * on leaving. Selecting a set writes the "trainimage" user setting and re-runs the manager's setup
 * before redrawing. The navigation handlers save the user settings before switching dialogs.
 */
package telroro.trj.action;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFSetting;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJMain;
import telroro.trj.TRJTrainImageManager;
import telroro.trj.layer.TRJTrainLayer;

/**
 * 車両画像セット一覧を表示するダイアログのアクション<br>
 */
public class TRJTrainImageDialogAction extends CGFDialogAction {
    /** 通常状態 */
    private static final Color NORMAL_COLOR = new Color(255, 255, 255, 0xbf);
    /** 選択状態 */
    private static final Color SELECTED_COLOR = new Color(255, 0xbf, 0xbf, 0xbf);
    /** ダイアログ名 */
    public static final String DIALOG_NAME = "trainimage";
    /** 戻りボタン用ダイログ名 */
    private String returnDialogName = null;
    /** 先頭行 */
    private int offset = 0;
    /** 画像セット情報一覧 */
    private List infoList;
    /**
     * コンストラクタ<br>
     *
     * @param main
     *            メイン
     */
    public TRJTrainImageDialogAction(TRJMain main) {
        // The stored main is later cast to TRJMain by every handler that touches settings or the
        // image manager, so it must be a TRJMain instance.
        setMain(main);
    }

    /*
     * (非 Javadoc)
     *
     * @see telroro.cgf.CGFDialogAction#commit()
     */
    public void commit() {
    }
    /*
     * (非 Javadoc)
     *
     * @see telroro.cgf.CGFDialogAction#createHandlerMap()
     */
    public Map createHandlerMap() {
        // Each handler is stored under its own getName() value, so two handlers returning the same
        // name would leave only the one added last.
        Map map = new HashMap();
        CGFUIHandler handler;
        handler = new ReturnHandler();
        map.put(handler.getName(), handler);
        handler = new NaviSoundHandler();
        map.put(handler.getName(), handler);
        handler = new NaviNetworkHandler();
        map.put(handler.getName(), handler);
        handler = new NaviThemaHandler();
        map.put(handler.getName(), handler);
        handler = new NaviOtherHandler();
        map.put(handler.getName(), handler);

        handler = new UpHandler();
        map.put(handler.getName(), handler);

        handler = new DownHandler();
        map.put(handler.getName(), handler);

        handler = new DefaultHandler();
        map.put(handler.getName(), handler);

        // Three item handlers, one per visible row, are named trainimage.gazo0 to trainimage.gazo2
        // after the row's preview part. The number passed in is the row index, which the handler
        // adds to offset when clicked.
        for (int i = 0; i < 3; i++) {
            handler = new ItemHandler("trainimage.gazo" + i, i);
            map.put(handler.getName(), handler);
        }

        return map;
    }
    /*
     * (非 Javadoc)
     *
     * @see telroro.cgf.CGFDialogAction#getDialogName()
     */
    public String getDialogName() {
        return DIALOG_NAME;
    }
    /*
     * (非 Javadoc)
     *
     * @see telroro.cgf.CGFDialogAction#setup()
     */
    public void setup() {
        // The list is fetched again on every setup call and then rendered at once. offset is not
        // reset here, so the previous scroll position carries over.
        List imageSetList = TRJTrainImageManager
                .getImageSetFileList();
        setInfoList(imageSetList);
        updateDialog();
    }

    /**
     * Each of the three rows maps to list index offset plus row number. Rows past the end of the
     * list have all their parts disabled, and other rows are filled from the list entry. For
     * instance, with 5 sets and offset 3, rows 0 and 1 show entries 3 and 4, and row 2 (index 5)
     * is disabled. After the rows, the up and down buttons are enabled according to whether more
     * entries lie above or below.
     */
    public void updateDialog() {
        for (int i = 0; i < 3; i++) {
            int ix = i + getOffset();
            // A row with no entry disables all eleven of its parts: five text fields, the preview
            // and five lb parts. Every part is fetched from the dialog's parts map by name and
            // cast to CGFUIImage, so each name must exist there as that type.
            if (ix >= getInfoList().size()) { // データなし
                CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.name" + i);
                part.setEnable(false);

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.author" + i);
                part.setEnable(false);

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.version" + i);
                part.setEnable(false);

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lastupdate" + i);
                part.setEnable(false);

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.createdate" + i);
                part.setEnable(false);

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.gazo" + i);
                part.setEnable(false);

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lb" + i + "0");
                part.setEnable(false);

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lb" + i + "1");
                part.setEnable(false);

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lb" + i + "2");
                part.setEnable(false);

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lb" + i + "3");
                part.setEnable(false);

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lb" + i + "4");
                part.setEnable(false);

            } else { // データあり
                // The list elements are cast to ImageSetInfo, so setup must have supplied a list
                // of that type.
                TRJTrainImageManager.ImageSetInfo info = 
                    (TRJTrainImageManager.ImageSetInfo) getInfoList().get(ix);
                Color bgColor = NORMAL_COLOR;
                // A row is highlighted when its number equals the number of the set the manager
                // currently holds. Because selection re-runs the manager's setup before calling
                // this method, the highlight follows the newly chosen set.
                if (((TRJMain) getMain()).getTrainImageManager()
                        .getImageSetInfo().getNo().equals(info.getNo())) {
                    bgColor = SELECTED_COLOR;
                }

                // The five text parts of a row all get the same background colour, so the whole
                // row reads as normal or selected together.
                CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.name" + i);
                part.setEnable(true);
                part.setBgColor(bgColor);
                part.setLabel(info.getName());

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.author" + i);
                part.setEnable(true);
                part.setBgColor(bgColor);
                part.setLabel(info.getAuthor());

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.version" + i);
                part.setEnable(true);
                part.setBgColor(bgColor);
                part.setLabel(info.getVersion());

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lastupdate" + i);
                part.setEnable(true);
                part.setBgColor(bgColor);
                part.setLabel(info.getLastUpdate());

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.createdate" + i);
                part.setEnable(true);
                part.setBgColor(bgColor);
                part.setLabel(info.getCreateDate());

                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.gazo" + i);
                part.setEnable(true);
                // The preview is built from the set's default image and default shadow as loaded
                // by the manager. It is recoloured with a fixed, nearly opaque red and placed on
                // the row background.
                Image trainImage = ((TRJMain) getMain()).getTrainImageManager()
                        .getImage(info.getDefaultImage());
                Image shadowImage = ((TRJMain) getMain()).getTrainImageManager()
                        .getImage(info.getDefaultShadow());
                part.setImage(createTrainImage(trainImage, shadowImage,
                        new Color(0xfe, 0, 0, 0xfe), bgColor));

                // The five lb parts are only enabled or disabled here; their content is not
                // changed.
                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lb" + i + "0");
                part.setEnable(true);
                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lb" + i + "1");
                part.setEnable(true);
                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lb" + i + "2");
                part.setEnable(true);
                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lb" + i + "3");
                part.setEnable(true);
                part = (CGFUIImage) getDialog().getPartsMap().get(
                        "trainimage.lb" + i + "4");
                part.setEnable(true);
            }
        }

        // Up is enabled only when offset is above zero. Down is enabled only when at least one
        // entry lies past the three visible rows. With 5 sets: offset 2 gives 2+3<5, which is
        // false, so down is disabled, and offset 1 gives 4<5, so down is enabled.
        CGFUIImage part = (CGFUIImage) getDialog().getPartsMap().get("trainimage.up");
        part.setEnable(getOffset() > 0);

        part = (CGFUIImage) getDialog().getPartsMap().get("trainimage.down");
        part.setEnable(getOffset() + 3 < getInfoList().size());
    }

    /**
     * Callers set this before showing the dialog. The return handler uses it to pick the next
     * dialog, and the navigation handlers copy it to the sibling dialog they open.
     */
    public void setReturnDialogName(String returnDialogName) {
        this.returnDialogName = returnDialogName;
    }
    public String getReturnDialogName() {
        return returnDialogName;
    }
    /**
     * The value is not range-checked. Up and Down rely on updateDialog disabling their buttons at
     * the ends to keep it within the list.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
    public int getOffset() {
        return offset;
    }
    /**
     * 戻るボタンのクリックハンドラ。
     * <p>
     * ・設定を保存<br>
     * ・前のダイアログに戻る<br>
     */
    public class ReturnHandler implements CGFUIHandler {
        /** ハンドラ名 */
        public static final String HANDLER_NAME = "trainimage.return";
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // The user settings are saved before leaving. If saving throws, an error message is
            // shown and the dialog stays open, so nothing after the catch runs.
            try {
                ((TRJMain) getMain()).getUserSetting().save();
            } catch (Exception e) {
                e.printStackTrace();
                getMain().showMsgDialog(
                        "エラーが発生しました（" + e + ")");
                return;
            }
            // This dialog is closed and the game switches to DialogMode before the mode object is
            // fetched, so that the next dialog is shown within that mode.
            getDialogMode().closeDialog();
            getMain().getGameData().changeCurrentMode("DialogMode");
            CGFDialogMode mode = (CGFDialogMode) getMain().getGameData()
                    .getModeList().get("DialogMode");
            // With no return dialog name, control goes to the default mode instead of another
            // dialog.
            if (getReturnDialogName() == null) {
                getMain().getGameData().changeDefaultMode();
                return;
            }
            // The action is looked up by the stored name and shown; the name must match an action
            // registered with the dialog mode.
            CGFDialogAction action = mode.getAction(getReturnDialogName());
            mode.dispDialog(action);
        }

        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }

        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }

    }

    /**
     * サウンド設定ボタンのクリックハンドラ
     */
    public class NaviSoundHandler implements CGFUIHandler {
        /** ハンドラ名 */
        public static final String HANDLER_NAME = "trainimage.navisound";
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // Same pattern as the return handler: save settings first, and stay on this dialog
            // with an error message if saving fails.
            try {
                ((TRJMain) getMain()).getUserSetting().save();
            } catch (Exception e) {
                e.printStackTrace();
                getMain().showMsgDialog(
                        "エラーが発生しました（" + e + ")");
                return;
            }
            // The sound dialog action is looked up under the name "sound" and cast to its concrete
            // type.
            TRJSoundDialogAction action = (TRJSoundDialogAction) getDialogMode()
                    .getAction("sound");
            // This dialog's own return target is passed on, not this dialog's name, so leaving the
            // sound dialog goes back to where this dialog was opened from.
            action.setReturnDialogName(getReturnDialogName());
            getDialogMode().dispDialog(action);
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }

        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }

    }

    /**
     * ネットワーク設定ボタンのクリックハンドラ
     */
    public class NaviNetworkHandler implements CGFUIHandler {
        /** ハンドラ名 */
        public static final String HANDLER_NAME = "trainimage.navinetwork";
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // Save first; if saving fails, stop before switching to the network dialog.
            try {
                ((TRJMain) getMain()).getUserSetting().save();
            } catch (Exception e) {
                e.printStackTrace();
                getMain().showMsgDialog(
                        "エラーが発生しました（" + e + ")");
                return;
            }
            TRJNetworkDialogAction action = (TRJNetworkDialogAction) getDialogMode()
                    .getAction("network");
            // The return target is handed on to the network dialog unchanged.
            action.setReturnDialogName(getReturnDialogName());
            getDialogMode().dispDialog(action);
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }

        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }

    }

    /**
     * テーマ設定ボタンのクリックハンドラ
     */
    public class NaviThemaHandler implements CGFUIHandler {
        /** ハンドラ名 */
        public static final String HANDLER_NAME = "trainimage.navithema";
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // Save first; if saving fails, stop before switching to the theme dialog registered
            // under "thema".
            try {
                ((TRJMain) getMain()).getUserSetting().save();
            } catch (Exception e) {
                e.printStackTrace();
                getMain().showMsgDialog(
                        "エラーが発生しました（" + e + ")");
                return;
            }
            TRJThemaDialogAction action = (TRJThemaDialogAction) getDialogMode()
                    .getAction("thema");
            // The return target is handed on to the theme dialog unchanged.
            action.setReturnDialogName(getReturnDialogName());
            getDialogMode().dispDialog(action);
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }
    }

    /**
     * その他設定ボタンのクリックハンドラ
     */
    public class NaviOtherHandler implements CGFUIHandler {
        /** ハンドラ名 */
        public static final String HANDLER_NAME = "trainimage.naviother";
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // Save first; if saving fails, stop before switching to the dialog registered under
            // "other".
            try {
                ((TRJMain) getMain()).getUserSetting().save();
            } catch (Exception e) {
                e.printStackTrace();
                getMain().showMsgDialog(
                        "エラーが発生しました（" + e + ")");
                return;
            }
            TRJOtherDialogAction action = (TRJOtherDialogAction) getDialogMode()
                    .getAction("other");
            // The return target is handed on to the other-settings dialog unchanged.
            action.setReturnDialogName(getReturnDialogName());
            getDialogMode().dispDialog(action);
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }

        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }
    }
    /**
     * Scrolls the list one row towards the start.
     */
    public class UpHandler implements CGFUIHandler {
        /** ハンドラ名 */
        public static final String HANDLER_NAME = "trainimage.up";
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // There is no lower-bound check here; the up button is disabled at offset 0 by
            // updateDialog. The parts are updated first and then repainted, so the new rows appear
            // in one repaint.
            setOffset(getOffset() - 1);
            updateDialog();
            getDialogMode().repaintDialog();
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }
    }
    /**
     * Scrolls the list one row towards the end.
     */
    public class DownHandler implements CGFUIHandler {
        /** ハンドラ名 */
        public static final String HANDLER_NAME = "trainimage.down";
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // There is no upper-bound check here; the down button is disabled when no entry lies
            // below the visible rows.
            setOffset(getOffset() + 1);
            updateDialog();
            getDialogMode().repaintDialog();
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }
        /*
         * (非 Javadoc)
         *
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }
    }
    /**
     * Resets the chosen image set to the value in the default settings file.
     */
    public class DefaultHandler implements CGFUIHandler {
        /** ハンドラ名 */
        public static final String HANDLER_NAME = "trainimage.default";
        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return HANDLER_NAME;
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // Any answer other than OK, including closing the confirmation box, leaves the
            // settings unchanged.
            int rtn = JOptionPane
                    .showConfirmDialog(
                            null,
                            "現在の設定を破棄して、初期値に戻します。"
                                    + CGFUtil.BR
                                    + "よろしいですか？",
                            "確認", JOptionPane.OK_CANCEL_OPTION);
            if (rtn != JOptionPane.OK_OPTION) {
                return;
            }

            try {
                // The default settings are read from the path held by the user setting. Only the
                // "trainimage" value is copied into the user value map; the map is not saved here,
                // and saving happens when a navigation or return button is pressed.
                CGFSetting defaultSetting = new CGFSetting(null,
                        ((TRJMain)getMain()).getUserSetting().getDefaultFilePath());
                String selected = defaultSetting
                        .getStringValue("trainimage");
                ((TRJMain)getMain()).getUserSetting().getValueMap().put(
                        "trainimage", selected);
                ((TRJMain)getMain()).getTrainImageManager().setup();
                // Redrawing after the manager's setup makes the highlight follow the default set.
                updateDialog();
                getDialogMode().repaintDialog();
            } catch (Exception e) {
                // If any step throws, only a message is shown. The user value may already have
                // been replaced before the failure.
                e.printStackTrace();
                getMain().showMsgDialog(
                        "エラーが発生しました（" + e
                                + ")");
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {
        }
    }
    /**
     * 画像作成
     * @param img img
     * @param shadow shadow
     * @param color color
     * @param bgcolor bgcolor
     * @return image
     */
    public BufferedImage createTrainImage(Image img, Image shadow, Color color, Color bgcolor) {
        // The canvas is the default train image size plus 6 in each direction, which leaves a
        // 3-pixel margin on each side. For a 32 by 24 default image it would be 38 by 30. The
        // whole canvas is first filled with the row background.
        BufferedImage path = new BufferedImage(TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getWidth() + 6,
                TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getHeight() + 6, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gc = path.createGraphics();
        gc.setBackground(bgcolor);
        gc.clearRect(0, 0, path.getWidth(), path.getHeight());
        
        
        // A working copy scaled to the default image size is recoloured with the given colour
        // through TRJTrainLayer.changeColor. The original img is not modified.
        BufferedImage work = new BufferedImage(TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getWidth(),
                TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D gc2 = work.createGraphics();
        gc2.drawImage(img, 0, 0, TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getWidth(),
                        TRJTrainImageManager.DEFAULT_TRAIN_IMAGE.getHeight(), null);
        TRJTrainLayer.changeColor(work, color);

        // rec starts at the 3-pixel margin, and each draw uses width and height minus one, which
        // is the default size. The original image is drawn one pixel right and down at (4,4), then
        // the recoloured copy at (3,3), then the shadow at (3,3). Later draws cover earlier ones,
        // so the original shows only as an offset edge behind the recoloured copy, with the shadow
        // on top.
        Point p2 = new Point(3, 3);
        Rectangle rec = new Rectangle(p2.x, p2.y, work.getWidth() + 1, work.getHeight() + 1);
        gc.drawImage(img, rec.x + 1, rec.y + 1, rec.width - 1, rec.height - 1, null);
        gc.drawImage(work, rec.x, rec.y, rec.width - 1, rec.height - 1, null);
        gc.drawImage(shadow, rec.x, rec.y, rec.width - 1, rec.height - 1, null);
        return path;
    }
    /**
     * @param infoList セットする
     */
    public void setInfoList(List infoList) {
        this.infoList = infoList;
    }
    /**
     * @return infoList
     */
    public List getInfoList() {
        return infoList;
    }
    /**
     * Click handler for one visible row; its name is the row's preview part name, and no is the
     * row index 0 to 2.
     */
    public class ItemHandler implements CGFUIHandler {

        private String name;
        /** ハンドラ名 */
        public static final String HANDLER_NAME = "trainimage.gazo";
        /** 表示順 */
        private int no;
        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#getName()
         */
        public String getName() {
            return name;
        }

        /**
         * @param name name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * コンストラクタ
         * @param name name
         * @param no no
         */
        public ItemHandler(String name, int no) {
            setName(name);
            setNo(no);
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onClick()
         */
        public void onClick() {
            // The absolute list index is offset plus row. Clicks on rows past the end of the list
            // do nothing, which matches those rows being disabled.
            int ix = getOffset() + getNo();
            if (ix < getInfoList().size()) {
                TRJTrainImageManager.ImageSetInfo info = 
                    (TRJTrainImageManager.ImageSetInfo) getInfoList().get(ix);
                (((TRJMain) getMain()).getUserSetting().getValueMap()).put("trainimage", info.getPath()); 
                ((TRJMain) getMain()).getTrainImageManager().setup(); 
                updateDialog();
                getDialogMode().repaintDialog();
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onMove()
         */
        public void onMove() {

        }

        /*
         * (非 Javadoc)
         * 
         * @see telroro.cgf.CGFUIHandler#onRightClick()
         */
        public void onRightClick() {

        }

        /**
         * @param no セットする no
         */
        public void setNo(int no) {
            this.no = no;
        }

        /**
         * @return no
         */
        public int getNo() {
            return no;
        }

    }
}
