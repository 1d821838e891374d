/*
 * Draws a small board listing the events currently in progress, taken from the game data's event
 * manager, and places it over the map away from the cursor. drawBoard clears the previous labels
 * and board area, sizes a new image from getBoardSize, and paints the background and border into
 * it. The text is not painted into the image; drawTextLine adds it as label objects. getBoardSize
 * grows with the number of events, and calcBoardRectangle uses that size to pick the top-left or
 * bottom-right corner of the visible view.
 */
package telroro.trj.layer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFGameData;
import telroro.cgf.CGFLabel;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.trj.TRJEvent;
import telroro.trj.TRJGameData;
import telroro.trj.TRJMain;

public class TRJEventListLayer extends CGFInfoBoardLayer{

    public static final String LAYER_NAME = "eventListLayer";

    /** ボードの背景色 */
    private Color boardColor = new Color(95, 95, 191, 191);
    /** イベント発生中のボードの背景色 */
    private Color eventColor = new Color(191, 95, 95, 191);
    /** ボードの文字色 */
    private Color fontColor = new Color(255, 255, 255, 255);
    /** ボードの文字の影の色 */
    private Color shadowColor = new Color(0, 0, 0, 255);
    /** ボードの枠線の色 */
    private Color borderColor = new Color(255, 255, 255, 255);

    /**
     * コンストラクタ
     * @param main TRJMainインスタンス
     * @param size マップの大きさ
     */
    public TRJEventListLayer(TRJMain main, CGFSize size) {
        super(main, size);
    }

    /**
     * レイヤー名を返します。
     */
    public String getLayerName() {
        return LAYER_NAME;
    }

    /**
     * 発生中のイベント一覧をボードに描画します。<br>
     */
    public List drawBoard() {
        // Collects every area that must be repainted: the areas clearBoard returns for the old
        // board, plus a copy of the new board rectangle added at the end.
        List result = new ArrayList();

        // Labels are rebuilt on every call, so the old text is dropped before any new line is
        // added.
        getLabelList().clear();

        //ボードのサイズを設定して、サイズ形式に合わせてイメージを初期化する。
        Rectangle newBoardRectangle = calcBoardRectangle();
        result.addAll(clearBoard());
        setInfoBoardImage(CGFUtil.createImage(
                new CGFSize(newBoardRectangle.width, newBoardRectangle.height)));
        setBoardRectangle(newBoardRectangle);

        Graphics2D gc = getInfoBoardImage().createGraphics();

        // イベントの有無で背景色を変える
        Color bgColor = this.boardColor;
        // The reddish event color replaces the bluish default whenever at least one event is
        // active.
        if(getEventList().size() > 0){
            bgColor = this.eventColor;
        }
        // 背景をクリア
        gc.setBackground(CLEAR_COLOR);
        gc.clearRect(0, 0, getInfoBoardImage().getWidth(), getInfoBoardImage().getHeight());
        gc.setColor(bgColor);
        gc.fillRect(0, 0, getBoardRectangle().width, getBoardRectangle().height);

        // 枠線を描画
        gc.setColor(this.borderColor);
        // Width and height are reduced by one so the right and bottom edges of the outline fall
        // inside the image.
        gc.drawRect(0, 0, getBoardRectangle().width -1, getBoardRectangle().height -1);
        gc.dispose();

        if(getEventList().size() != 0){
            // イベントが発生あり
            drawTextLine(1, "イベント発生中", getBoardRectangle());

            int line = 2;
            List eventList = new ArrayList(getEventList());
            Iterator ite = eventList.iterator();
            while(ite.hasNext()) {
                TRJEvent event = (TRJEvent)ite.next();

                // The player is found by using the event's turn player value as an index into the
                // player list, so that value must be a valid index.
                CGFPlayer player = (CGFPlayer)getMain()
                    .getGameData().getPlayerList().get(event.getHappenTurnPlayer());
                String msg = event.getCounter().getName() + "(" + player.getName()  + ")";
                drawTextLine(line, msg, getBoardRectangle());
                line++;
            }
        } else {
            // イベントが発生なし
            drawTextLine(1, "発生中のイベントはありません", getBoardRectangle());
        }

        result.add(getBoardRectangle().clone());

        return result;
    }

    private List getEventList(){
        return ((TRJMain)getMain()).getGameData().getEventManager().getEventList();
    }

    private void drawTextLine(int line, String msg, Rectangle rect){

        Point p = new Point(
                getMargin(),
                getMargin() + (int)((line*16 - 8) * CGFGameData.getBaseScale()));

        CGFLabel label;
        // A shadow copy is added one pixel right and down before the real text, and the second
        // label reuses its font and style so both match.
        label = new CGFLabel( msg, p.x + 1 + rect.x, p.y + 1 + rect.y,
                getMain().getFontManager().getMonoFont(), getMain().getFontManager().getMonoFont().getStyle(),
                10, this.shadowColor);
        getLabelList().add(label);

        label = new CGFLabel(
                msg, p.x + rect.x, p.y + rect.y,
                label.font, label.fontStyle,
                10, this.fontColor);

        getLabelList().add(label);
    }

    // 画面表示サイズを指定する
    public Rectangle calcBoardRectangle(CGFLocation cursolLoc) {
        // 座標の初期値を利用する。
        Rectangle viewPoint = getMain().getMainFrame().getScaledViewPort();
        Rectangle r = new Rectangle();
        r.width = getBoardSize().width;
        r.height = getBoardSize().height;
        int width = Math.min(viewPoint.width, getMain().getGameData().getBoardImageSize().width);
        int height = Math.min(viewPoint.height, getMain().getGameData().getBoardImageSize().height);
        // By default the board sits at the top-left of the scaled viewport, inset by the padding;
        // width and height hold the visible extent, the smaller of the viewport and the board
        // image.
        r.x = viewPoint.x + getPadding();
        r.y = viewPoint.y + getPadding();

        // 盤面に本レイヤーがかぶらないように位置を調整する。
        if(cursolLoc==null){
            return r;
        }
        // The board area is grown by the padding on every side, and if the cursor's square touches
        // it, the board moves to the bottom-right corner. Example: a viewport at (100, 50) sized
        // 800x600, a board image of 1000x500, padding 4 and a board of 200x40 give width 800 and
        // height 500, so x = 100 + 800 - 4 - 200 = 696 and y = 50 + 500 - 4 - 40 = 506.
        Rectangle cursolArea = new Rectangle(
                r.x - getPadding(),
                r.y - getPadding(),
                getBoardSize().width + getPadding()*2,
                getBoardSize().height + getPadding()*2);
        Point cursolPoint = getMain().getGameData().getLocationPoint(cursolLoc);
        CGFSize cursolSize = getMain().getGameData().getSquareSize();
        Rectangle cursolRect = new Rectangle(cursolPoint.x, cursolPoint.y, cursolSize.width, cursolSize.height);

        if(!cursolArea.intersection(cursolRect).isEmpty()) {
            r.x = viewPoint.x + width - getPadding() - getBoardSize().width;
            r.y = viewPoint.y + height - getPadding() - getBoardSize().height;
        }
        return r;
    }

    // ボードのサイズを返す
    public Dimension getBoardSize(){
        Dimension boardSize = new Dimension(DEFAULT_SIZE);
        // Height needed for the header plus one line per event, with 4 units of slack, then
        // scaled: two events at scale 1 need 3 * 16 + 4 = 52. The default height is kept when it
        // is larger, and the default width is never changed.
        int h = (int)(((getEventList().size() + 1)* 16 + 4) * TRJGameData.getBaseScale());

        if(boardSize.height < h){
            boardSize.height = h;
        }
        return boardSize;
    }
}
