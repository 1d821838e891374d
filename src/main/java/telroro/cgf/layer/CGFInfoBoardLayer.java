/*
 * Shows a half-transparent box of text lines in a corner of the visible view: top right normally,
 * and bottom right when the cursor square falls within the box plus padding. drawBoard works out
 * the box position and builds a fresh image of that size with a fill and a one-pixel border. It
 * then turns each message into a shadow label and a foreground label in panel coordinates; the
 * text is not drawn into the image. paint and paintRectangle copy that image onto the board inside
 * the box rectangle. The box rectangle stays null until drawBoard has run, so painting and
 * clearing before that do nothing.
 */
package telroro.cgf.layer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import telroro.cgf.CGFGameData;
import telroro.cgf.CGFLabel;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFMain;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;

/**
 * カーソル位置の情報表示レイヤー。
 * 
 */
public class CGFInfoBoardLayer extends CGFLayer{
	public static final String LAYER_NAME = "InfoBoardLayer";	
	/**
	 * This is the minimum box size; getBoardSize makes the height taller when there are more
	 * lines.
	 */
	public static final Dimension DEFAULT_SIZE =
						new Dimension((int)(250 * CGFGameData.getBaseScale()),
									  (int)(40 * CGFGameData.getBaseScale()));
	/**
	 * This hides CGFLayer.CLEAR_COLOR inside this class: a fully transparent white.
	 */
	public static final Color CLEAR_COLOR = new Color(255, 255 , 255, 0);				
	
	/**
	 * margin is the inset of the text from the box edge, while padding is the gap between the box
	 * and the view edge.
	 */
	private int margin;	

	private int padding;
	
	private List messageList;
	
	/**
	 * 情報表示エリアの領域。
	 * マップ上での座標
	 */
	private Rectangle boardRectangle;	
		
	private Color boardColor;
	
	private Color fontColor;
	
	private Color shadowColor;
	
	private Color borderColor;
		
	/**
	 * This stays null until drawBoard creates it.
	 */
	private BufferedImage infoBoardImage;

	/**
	 * コンストラクタ。
	 * @param main
	 * @param size
	 */
	public CGFInfoBoardLayer(CGFMain main, CGFSize size) {
		super(main, size);
		
		margin = (int)(5 * CGFGameData.getBaseScale());
		// The alpha is 255*0.5 truncated to 127, so the box fill is half see-through.
		boardColor = new Color(31, 31, 31, (int)(255 * 0.5f));
		fontColor = new Color(255, 255, 255, 255);
		shadowColor = new Color(0, 0, 0, 255);
		borderColor = new Color(255, 255, 255, 255);					
		padding = (int)(10 * CGFGameData.getBaseScale());
				
		messageList = new ArrayList();
		infoBoardImage = null;		
	}
	
	public List drawBoard() {
		List result = new ArrayList();
		Rectangle newBoardRectangle = calcBoardRectangle();
			
		// clearBoard wipes the old image and returns the old rectangle so the spot the box leaves
		// can be repainted. It must run before the rectangle is replaced below.
		result.addAll(clearBoard());
		// A new image is created on every call, sized to the new box, so a change in the number of
		// lines changes the image height.
		setInfoBoardImage(CGFUtil.createImage(
				new CGFSize(	newBoardRectangle.width,
								newBoardRectangle.height)));
		setBoardRectangle(newBoardRectangle);
		
		Graphics2D gc = getInfoBoardImage().createGraphics();
		gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);		
		
	
		// The new image is cleared to transparent before the fill and border are drawn.
		gc.setBackground(CLEAR_COLOR);			
		gc.clearRect(	0,
						0,
						getInfoBoardImage().getWidth(),
						getInfoBoardImage().getHeight());		
		
		gc.setColor(getBoardColor());		
		
		gc.fillRect(	0,
						0,        				
						getBoardRectangle().width,
						getBoardRectangle().height);				
		
		
		gc.setColor(borderColor);
		// Using width-1 and height-1 keeps the one-pixel border inside the image.
		gc.drawRect(0,
					0,
					getBoardRectangle().width - 1,
					getBoardRectangle().height - 1);
		gc.dispose();
		
		
		/*
		 * 文字列の表示。
		 * 各行について影と本体の2つのラベルを作る。
		 */	  		
		int line = 1;
		// The label list is rebuilt from scratch so that lines from an earlier message do not
		// linger.
		getLabelList().clear();
		Iterator ite = getMessageList().iterator();
		while(ite.hasNext()) {
			String msg = (String)ite.next();
			// Each line sits at y = margin + (16*line - 8) * scale from the box top. At scale 1
			// with margin 5, the lines fall at 13, 29 and 45.
			Point p = new Point(getMargin(),
							getMargin() +
							(int)((line * 16 - 8) * CGFGameData.getBaseScale()));			
			
			//影
			CGFLabel label = new CGFLabel(	msg,
											p.x + 1 + newBoardRectangle.x,
											p.y + 1 + newBoardRectangle.y,
											getMain().getFontManager().getMonoFont(),
											getMain().getFontManager().getMonoFont().getStyle(),
											10,
											shadowColor);
			// The shadow label is offset one pixel right and down from the text and is added
			// before its foreground label; both are moved into panel coordinates by the box
			// origin.
			getLabelList().add(label);
			
			//本体
			label = new CGFLabel(	msg,
									p.x + newBoardRectangle.x,
									p.y + newBoardRectangle.y,
									label.font,
									label.fontStyle,
									label.fontSize,
									fontColor);
			// The foreground label reuses the shadow label's font, style and size.
			getLabelList().add(label);
			
			line++;
		}

		// The result holds the old rectangle, if there was one, followed by the new one. It is
		// cloned so callers cannot change the stored rectangle.
		result.add(getBoardRectangle().clone());
		
		return result;
	}
	
	/**
	 * This empty override replaces CGFLayer's walk over every map cell, which this layer does not
	 * need.
	 */
	public void update() {
		
	}

	
	/**
	 * The rectangle returned by clearBoard is not used here, and update does nothing, so the new
	 * messages show up only after drawBoard runs.
	 */
	public void changeMessage(List newMessageList) {
		clearBoard();
		setMessageList(newMessageList);

		update();
	}
	

	/**
	 * 画像の矩形をクリア
	 * 
	 * @return 再描画領域
	 */
	public List clearBoard() {	
		List result = new ArrayList();

		// Before the first drawBoard there is nothing to clear, so the list comes back empty.
		if (getBoardRectangle() == null) return result;
				
		Rectangle rect = getBoardRectangle();		
		// The image always exists when the rectangle does, because drawBoard sets both together.
		Graphics2D gc = getInfoBoardImage().createGraphics();		
		gc.setBackground(CLEAR_COLOR);			
		gc.clearRect(	0,
						0,        				
						rect.width,
						rect.height);						
		gc.dispose();
		result.add(rect.clone());

		return result;	
	}
		
	public Rectangle calcBoardRectangle() {					
		return calcBoardRectangle(getMain().getGameData().getCursolLocation());
	}
	
	/**
	 * 領域計算。
	 */
	public Rectangle calcBoardRectangle(CGFLocation cursolLoc) {								
		Rectangle viewPoint
		= getMain().getMainFrame().getScaledViewPort();
				
		Rectangle r = new Rectangle();
		r.width = getBoardSize().width;
		r.height = getBoardSize().height;
		
		/* viewPointとBoardImageの小さい方で表示*/
		int width =
			Math.min(viewPoint.width,
					 getMain().getGameData().getBoardImageSize().width);
		
		// Taking the smaller of the view and the board image keeps the box inside the map when the
		// map is smaller than the view.
		int height =
			Math.min(viewPoint.height,
					 getMain().getGameData().getBoardImageSize().height);
		
		//常に右上
		r.x = viewPoint.x +
			  width
			  - getPadding() - getBoardSize().width;
		// For example, with the view at (0,0,800,600), a larger board image, padding 10 and a
		// 250-wide box: x = 800-10-250 = 540 and y = 10.
		r.y = viewPoint.y + getPadding();
		
		// With no cursor the top right position is kept.
		if (cursolLoc == null) {
			return r;
		}
				
		/* カーソルが入っているかどうかの判定 */
		Rectangle cursolArea = new Rectangle(
										r.x - getPadding(),
										r.y - getPadding(), 
										getBoardSize().width + 
										getPadding() * 2,
										getBoardSize().height +
										getPadding() * 2);			
		/* ViewPortから見たカーソルのスクリーン座標*/
		Point cursolPoint = getMain().getGameData().getLocationPoint(cursolLoc);
		// The cursor rectangle covers exactly one square, starting at the cursor cell's pixel
		// position.
		CGFSize cursolSize = getMain().getGameData().getSquareSize();
		Rectangle cursolRect =
			new Rectangle(	cursolPoint.x,
							cursolPoint.y,
							cursolSize.width,
							cursolSize.height);
		
		// The cursor square is tested against the box grown by padding on every side. In the
		// example, the zone is (530,0,270,60), so a 32-pixel cursor at (544,32) overlaps it, and a
		// 40-high box moves to y = 600-10-40 = 550.
		if (!cursolArea.intersection(cursolRect).isEmpty()) {																

			/* カーソルが選択されていれば表示位置をずらす */					
			r.x = viewPoint.x +
			  width
			  - getPadding() - getBoardSize().width;
			r.y = viewPoint.y +  
			  height
			  - getPadding() - getBoardSize().height;
		}
		
		return r;
	}
	
	
	/**
	 * This is the box size minus the margin on each side, so 250x40 with margin 5 gives 240x30.
	 */
	public Dimension getTextAreaSize() {
		Dimension result = new Dimension(
				getBoardSize().width - margin * 2,
				getBoardSize().height - margin * 2);
		return result;
	}	
	
	public String getLayerName() {
		return LAYER_NAME;
	}
	
	/**
	 * Only the height grows, to (lines*16+4)*scale. At scale 1, three lines give 52, which is more
	 * than 40, so the height becomes 52.
	 */
	public Dimension getBoardSize() {
		Dimension boardSize = new Dimension(DEFAULT_SIZE);
		int h = 
			(int)((getMessageList().size() * 16 + 4) *
				  CGFGameData.getBaseScale());
		
		if (boardSize.height < h) {
			boardSize.height = h;
		}
			
		return boardSize;
	}


	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public List getMessageList() {
		return messageList;
	}

	public void setMessageList(List messageList) {
		this.messageList = messageList;
	}

	public Rectangle getBoardRectangle() {
		return boardRectangle;
	}

	public void setBoardRectangle(Rectangle boardRectangle) {
		this.boardRectangle = boardRectangle;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}
	
	public Color getBoardColor() {
		return boardColor;
	}

	public void setBoardColor(Color boardColor) {
		this.boardColor = boardColor;
	}

	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public Color getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(Color shadowColor) {
		this.shadowColor = shadowColor;
	}

	public void setInfoBoardImage(BufferedImage infoBoardImage) {
		this.infoBoardImage = infoBoardImage;
	}

	public BufferedImage getInfoBoardImage() {
		return infoBoardImage;
	}
		
	/**
	 * 画像のクリア
	 */	
	public void clearAll() {
		// Before drawBoard has run there is no image to clear.
		if (getInfoBoardImage() == null) {
			return;
		}
		
		Graphics2D gc = getInfoBoardImage().createGraphics();
		gc.setBackground(CLEAR_COLOR);
		gc.clearRect(	0,
						0,
						getInfoBoardImage().getWidth(),
						getInfoBoardImage().getHeight());		
		gc.dispose();
	}

	/**
	 * 画像の描画
	 */
	public void paint(BufferedImage boardImage) {
		// Painting is limited to the box rectangle. If the box does not exist yet, paintRectangle
		// returns at once.
		paintRectangle(boardImage, getBoardRectangle());
	}
	
	/**
	 * 画像の描画
	 * @param r 描画する範囲
	 */
	public void paintRectangle(BufferedImage boardImage, Rectangle r) {

		if (!isVisible()) return;
		if (getBoardRectangle() == null) return;
		
		Rectangle boardRect = getBoardRectangle();
		if (boardRect == null) return;
		
		/* 領域外のものは描画しない */
		if (!boardRect.intersects(r)) return;
		
		/* 描画領域 */
		Rectangle drawRect = boardRect.intersection(r);
		if (drawRect.isEmpty()) return;		
		// The result is used as the source rectangle inside the box image, matching drawRect on
		// the board.
		Rectangle inRect = CGFUtil.getInnerRectangle(boardRect, drawRect);
		Graphics2D gc = boardImage.createGraphics();
		/* α合成の設定 */
		AlphaComposite ac = AlphaComposite.getInstance(
										AlphaComposite.SRC_OVER,
										getTransparency());
		// The layer transparency multiplies the box's own half alpha on top of it.
		gc.setComposite(ac);

		gc.drawImage(	
				getInfoBoardImage(),
				drawRect.x,
				drawRect.y,
				drawRect.x + drawRect.width,
				drawRect.y + drawRect.height,
				inRect.x,
				inRect.y,
				inRect.width + inRect.x,
				inRect.height + inRect.y,
				null);
		gc.dispose();
	}	
	
}
