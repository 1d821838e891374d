/*
 * Shows the status of one player on the dialog named playerinfo from the dialog document, copied
 * into a board near the bottom-left of the view. drawBoard fills the dialog's parts with the given
 * player, or with the current turn player when none is given. It then renders the dialog to an
 * image, paints that image into this layer, and shifts the dialog's labels to the board position.
 * The board takes its size from the dialog, so nothing is drawn and the size is zero while the
 * dialog document is absent. The background color separates AI, local and remote players according
 * to the network mode.
 */
package telroro.trj.layer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFDialog;
import telroro.cgf.CGFLabel;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.trj.TRJBusiness;
import telroro.trj.TRJBusinessManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;

public class TRJPlayerInfoLayer extends CGFInfoBoardLayer{

    public static final String LAYER_NAME = "PlayerInfoLayer";

    // 背景の透明な色
    private Color CLEAR_COLOR = new Color(255, 255, 255, 0);
    // 背景の半透明の白色
    private Color EMPTY_COLOR = new Color(255, 255, 255, 127);
    // AI処理時の背景色
    private Color BOARD_COLOR_AI = new Color(63, 95, 63, 191);
    // ローカルプレイヤー時の背景色
    private Color BOARD_COLOR_HERE = new Color(31, 31, 127, 191);
    // リモートプレイヤー時の背景色
    private Color BOARD_COLOR_THERE = new Color(63, 63, 31, 191);

    // 貨物の枠の文字がこのバイト数を超えると文字が縮小される
    private int MAX_LABEL_LENGTH = 34;
    // プレイヤー情報の通常フォントサイズ
    private int FONT_SIZE_NORMAL = 10;
    // プレイヤー情報の小フォントサイズ
    private int FONT_SIZE_SMALL = 8;

    /**
     * コンストラクタ
     * @param main TRJMainインスタンス
     * @param size マップの大きさ
     */
    public TRJPlayerInfoLayer(TRJMain main, CGFSize size) {
        super(main, size);
    }

    /**
     * ボードを描画。<br>
     * @return List 再描画したエリア
     */
    public List drawBoard() {
        // Passing null makes the board show the current turn player.
        return drawBoard(null);
    }

    /**
     * ボードを描画。<br>
     * プレイヤーを指定した場合、そのプレイヤー情報を表示します。
     * @param player プレイヤー指定
     * @return List 再描画したエリア
     */
    public List drawBoard(TRJPlayer player) {
        List result = new ArrayList();

        //ボードレイヤーを画像とラベルリストから消去
        getLabelList().clear();

        //ボードのサイズを設定して、サイズ形式に合わせてイメージを初期化する。
        Rectangle newBoardRectangle = calcBoardRectangle();
        // The areas of the old board are collected here, so they are still returned when the
        // method exits early.
        result.addAll(clearBoard());
        setInfoBoardImage(CGFUtil.createImage(
                new CGFSize(newBoardRectangle.width, newBoardRectangle.height)));
        setBoardRectangle(newBoardRectangle);

        // 本レイヤーのイメージを透明色でクリア
        Graphics2D gc = getInfoBoardImage().createGraphics();
        gc.setBackground(CLEAR_COLOR);
        gc.clearRect(0, 0, getInfoBoardImage().getWidth(), getInfoBoardImage().getHeight());

        // ボードの座標情報を設定
        Rectangle rect = calcBoardRectangle();

        CGFDialog dialog = getPlayerInfoDialog();
        // Without a dialog document there is nothing to draw: the layer image stays transparent
        // and only the cleared areas are returned.
        if(dialog == null){
            gc.dispose();
            return result;
        }

        if(player==null){
            // プレイヤーの情報を貼り付けたダイアログ領域を取得
            setPlayerInfo(dialog);
        } else {
            // プレイヤーの情報を貼り付けたダイアログ領域を取得
            setPlayerInfo(dialog, player);
        }
        // 実際に本レイヤーに画像を描画する
        gc.drawImage(dialog.updateImage(),
                0, 0, rect.width, rect.height, null);
        gc.dispose();

        result.add(rect);

        // ラベルをレイヤーに描画
        Iterator ite = dialog.getLabelList().iterator();
        while(ite.hasNext()){
            CGFLabel label = (CGFLabel)ite.next();
            label.x += newBoardRectangle.x;
            label.y += newBoardRectangle.y;
            getLabelList().add(label);
        }

        return result;
    }

    /**
     * {@link TRJMain}のターンマネージャから現在ターンのプレイヤーを取得して
     * {@link #setPlayerInfo(CGFDialog, TRJPlayer)}に本ダイアログとそのプレイヤーを渡して、
     * プレイヤー情報をダイアログに設定します。<br>
     *
     * 本ダイアログは予め作成されている前提。
     *
     */
    private void setPlayerInfo(CGFDialog dialog){
        // ターンマネージャが存在しない場合は初期化途中
        if(getMain().getGameData().getTurnManager() == null){
            // With no turn manager yet, the dialog keeps whatever it showed before.
            return;
        }
        // ターンプレイヤーを取得
        TRJPlayer player = (TRJPlayer)((TRJMain)getMain()).
            getGameData().getTurnManager().getTurnPlayer();
        // A missing turn player also leaves the dialog unchanged.
        if(player != null){
            setPlayerInfo(dialog, player);
        }
    }

    /**
     * 引数のプレイヤー情報をCGFDialogに設定します。<br>
     */
    private void setPlayerInfo(CGFDialog dialog, TRJPlayer player){
        // ゲームのネットワークモードを取得
        int netMode = ((TRJMain)getMain()).getGameData().getNetMode();

        // ========プレイヤー情報をダイアログに設定========
        if("1".equals(player.getAi())){
            // AIプレイヤーの場合
            dialog.setBgColor(BOARD_COLOR_AI);
        }else if(netMode == 0){
            // スタンドアロンの場合。
            dialog.setBgColor(BOARD_COLOR_HERE);
        }else if(netMode == 1){
            // サーバーモードの場合
            if(player.getConnectNetMode()==1){
                // サーバーに接続しているプレイヤーはすべてローカル
                dialog.setBgColor(BOARD_COLOR_HERE);
            }else{
                // それ以外のプレイヤーをリモートとする。
                dialog.setBgColor(BOARD_COLOR_THERE);
            }
        }else if(netMode == 2){
            // クライアントモードの場合、自分のプレイヤーを判定
            if(player.getConnectNetMode()==2
                    && player.getHostName().equals(((TRJMain)getMain()).getNetClient().getClientName())){
                // ホスト名が自身のクライアント名と同じプレイヤーをローカルとする。
                dialog.setBgColor(BOARD_COLOR_HERE);
            }else{
                // Client mode uses the remote color for every player that is not connected as a
                // client under this client's own name. The AI check comes first and overrides
                // every network mode, and modes other than 0, 1 and 2 count as local.
                dialog.setBgColor(BOARD_COLOR_THERE);
            }
        }else{
            // その他のモードの場合
            dialog.setBgColor(BOARD_COLOR_HERE);
        }

        // プレイヤー名
        CGFUIImage part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.name");
        // Each lookup by name assumes the dialog defines that part; the name part takes the
        // player's own color.
        part.setBgColor(player.getColor());
        part.setLabel(player.getName());

        // 現金所持金
        part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.money");
        String money = "   " + String.valueOf(player.getMoney());
        // Three spaces are prefixed and only the last four characters are kept, which right-aligns
        // the number in four columns: 25 becomes "  25", while 12345 shows as "2345".
        money = money.substring(money.length() - 4);
        part.setLabel(money);

        // 借入金
        part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.debt");
        String loan = "   " + String.valueOf(player.getLoan());
        loan = loan.substring(loan.length() - 4);
        part.setLabel(loan);

        // 経費
        part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.cost");
        // The cost is shown negated, so a cost of 30 appears as " -30".
        String cost = "   " + String.valueOf(-player.getCost());
        cost = cost.substring(cost.length() - 4);
        part.setLabel(cost);

        // フェーズ
        part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.phase");
        // This reads the turn manager and its current phase with no null check, so a player passed
        // in directly still needs both to exist.
        part.setLabel(((TRJMain)getMain()).getGameData().getTurnManager()
                .getPhaseManager().getCurrentPhase().getPhaseName());

        // 接続数
        part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.connection");
        part.setLabel(String.valueOf(player.getConnection()));

        // 称号
        part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.title");
        // A title that CGFUtil reports as empty is shown as なし.
        String title = CGFUtil.isEmpty(player.getTitle())?"なし":player.getTitle();
        part.setLabel(title);

        // キャラクター名
        part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.chara");
        part.setLabel(String.valueOf(player.getCharaName()));

        // Train details are refreshed only when the player has a train; otherwise those parts keep
        // their previous labels.
        if(player.getTrain() != null){

            // 列車名
            part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.trainname");
            part.setLabel(player.getTrain().getName());
            // 列車名の文字数によって列車名の文字を小さくする。
            try {
                // The name is measured in MS932 bytes, where full-width characters take two bytes,
                // so a name over 18 bytes, such as ten full-width characters, switches to the
                // small font.
                if(part.getLabel().getBytes("MS932").length > 18){
                    part.setFontSize(FONT_SIZE_SMALL);
                } else {
                    part.setFontSize(FONT_SIZE_NORMAL);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }//end of try-catch

            // 列車スピード
            part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.trainspeed");
            String speed = String.valueOf(player.getTrain().getSpeed());
            part.setLabel(speed);

            // 搭載容量
            part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.traincapasity");
            String capasity = String.valueOf(player.getTrain().getCapacity());
            part.setLabel(capasity);

            // 移動残
            part = (CGFUIImage) dialog.getPartsMap().get("playerinfo.moverest");
            String moveRest = String.valueOf(player.getMoveRest());
            part.setLabel(moveRest);
        }

        // 搭載貨物リスト
        setupOnTrainBizList(dialog, player);

        // Re-renders the dialog once all parts are set; drawBoard renders it again when it paints
        // the layer.
        dialog.updateImage();
    }

    /**
     * プレイヤーの搭載貨物リストからダイアログの貨物枠の情報を設定します。<br>
     * @param dialog ターゲットのダイアログ
     * @param player プレイヤー
     */
    private void setupOnTrainBizList(CGFDialog dialog, TRJPlayer player){

        TRJBusinessManager bizManager = ((TRJMain)getMain()).getGameData().getBusinessManager();
        List bizList = player.getLoadBizList();

        // 主な貨物枠の描画
        for(int i=0;i<5;i++){
            // The slots are named playerinfo.biz1 to playerinfo.biz5, so at most five cargo
            // entries are shown.
            CGFUIImage parts
                = (CGFUIImage) dialog.getPartsMap().get("playerinfo.biz"+String.valueOf(i+1));

            // Without a train no slot is touched, so each slot keeps its previous state.
            if(player.getTrain() == null){
                continue;
            }

            // 積載容量を超えていたら表示なし
            if(i>=player.getTrain().getCapacity()){
                // Slots past the train's capacity are made invisible and disabled, while slots
                // within capacity but past the loaded list are shown empty and stay enabled.
                // Example: capacity 3 with two loaded items shows cargo in slots 1 and 2, leaves
                // slot 3 empty, and hides slots 4 and 5.
                parts.setLabel("");
                parts.setBgColor(CLEAR_COLOR);
                parts.setShadow(false);
                parts.setEnable(false);
            }else if(i>=bizList.size()){
                parts.setLabel("");
                parts.setBgColor(this.EMPTY_COLOR);
                parts.setShadow(false);
                parts.setEnable(true);
            }else{
                TRJBusiness biz = (TRJBusiness)bizList.get(i);
                parts.setLabel(biz.toTextString());
                // ラベルが長い場合、フォントサイズを小さくする
                try {
                    // Labels over MAX_LABEL_LENGTH bytes in MS932 use the small font; if the
                    // encoding is unavailable, the font size is left as it was.
                    if(parts.getLabel().getBytes("MS932").length > MAX_LABEL_LENGTH){
                        parts.setFontSize(FONT_SIZE_SMALL);
                    }else{
                        parts.setFontSize(FONT_SIZE_NORMAL);
                    }
                } catch (UnsupportedEncodingException e) {
                }//end of try-catch
                // The color for the cargo type is copied from the business manager with alpha 191,
                // so the color map needs an entry for every loaded cargo type.
                Color color = (Color)bizManager.getColorMap().get(biz.getType());
                color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 191);
                parts.setBgColor(color);
                parts.setShadow(true);
                parts.setEnable(true);
            }
        }
    }

    // 画面表示サイズを指定する
    public Rectangle calcBoardRectangle(CGFLocation cursolLoc){

        // パラメータを利用する。
        Rectangle viewPoint = getMain().getMainFrame().getScaledViewPort();
        Rectangle r = new Rectangle();
        r.width = getBoardSize().width;
        r.height = getBoardSize().height;
        int width = Math.min(viewPoint.width, getMain().getGameData().getBoardImageSize().width);
        int height = Math.min(viewPoint.height, getMain().getGameData().getBoardImageSize().height);
        r.x = viewPoint.x + getPadding();
        // Unlike the event list, this board defaults to the bottom-left of the visible area: y is
        // the bottom of the smaller of the viewport and the board image, minus the padding and the
        // board height.
        r.y = viewPoint.y + height - getPadding() - getBoardSize().height;

        // 盤面に本レイヤーがかぶらないように位置を調整する。
        if(cursolLoc==null){
            return r;
        }
        Rectangle cursolArea = new Rectangle(
                r.x - getPadding(),
                r.y - getPadding(),
                getBoardSize().width + getPadding()*2,
                getBoardSize().height + getPadding()*2);
        // カーソルの座標を取得
        CGFSize cursolSize = getMain().getGameData().getSquareSize();
        Point cursolPoint = getMain().getGameData().getLocationPoint(cursolLoc);
        Rectangle cursolRect = new Rectangle(cursolPoint.x, cursolPoint.y, cursolSize.width, cursolSize.height);

        // If the cursor's square touches the padded board area, the board moves to the
        // bottom-right corner at the same height. Example: a viewport at (0, 0) sized 640x480, a
        // board image of 800x400, padding 4 and a board of 300x100 give a default position of (4,
        // 296); on overlap x becomes 0 + 640 - 4 - 300 = 336.
        if(!cursolArea.intersection(cursolRect).isEmpty()) {
            r.x = viewPoint.x + width - getPadding() - getBoardSize().width;
            r.y = viewPoint.y + height - getPadding() - getBoardSize().height;
        }
        return r;
    }

    /**
     * レイヤー名を返します。<br>
     */
    public String getLayerName() {
        return LAYER_NAME;
    }

    /**
     * ボードのサイズを返します。<br>
     */
    public Dimension getBoardSize(){
        Dimension d = new Dimension();

        // Without the dialog the size stays 0 by 0.
        if(getPlayerInfoDialog()!=null){
            d.width = getPlayerInfoDialog().getSize().width;
            d.height = getPlayerInfoDialog().getSize().height;
        }

        return d;
    }

    /**
     * プレイヤーの表示領域となるダイアログを取得します。<br>
     * @return プレイヤーの表示領域となるダイアログ
     */
    public CGFDialog getPlayerInfoDialog(){

        // The dialog document may not be loaded yet; drawBoard and getBoardSize treat null as
        // nothing to draw.
        if(((TRJMain)getMain()).getDialogDocument()==null){
            return null;
        }

        CGFDialog dialog = ((TRJMain)getMain()).getDialogDocument()
            .getDialog("playerinfo");

        return dialog;
    }
}
