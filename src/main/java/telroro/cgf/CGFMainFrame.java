/*
 * Shows the game board in an AWT frame holding a scroll pane, whose viewport contains an image
 * panel. The panel draws a stored image (the opening image or the board) scaled by the game data's
 * scale, then a cached label overlay on top. The constructor runs init, which fits the frame to an
 * opening image with scroll bars off. autoFitSize later swaps in the board image, turns scroll
 * bars on as needed and caps the frame at the screen's usable area. Label drawing is offset by the
 * current viewport, which getViewPort records as the last viewport for the panel to reuse.
 */
package telroro.cgf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * ゲームの画面を表すクラスです。
 */
public class CGFMainFrame extends Frame {
	private static final long serialVersionUID = 6422199068719093500L;
	private CGFMain main = null;
	private ImagePanel panel;
	private JScrollPane scrollPane;
	private Image openingImage;
	private String openingImagePath = null;
	private CGFBoardMouseListener mouseListener;
	/**
	 * Background colour used when clearing the label overlay for reuse in updateAllLabels.
	 */
	public static final Color CLEAR_COLOR = CGFUtil.stringToColor("0-0-0-0");
	/**
	 * Viewport rectangle in scaled panel pixels, refreshed by every getViewPort call;
	 * drawAllLabels places the overlay at its origin.
	 */
	private java.awt.Rectangle lastViewPort;
	
	/**
	 * The panel's font comes from cgfMain's font manager, so that manager must already exist when
	 * the frame is built.
	 */
	public CGFMainFrame(CGFMain cgfMain, String title, String openingImage) {
		super(title);
		main = cgfMain;
		scrollPane = new JScrollPane();
		panel = new ImagePanel();
		panel.setDoubleBuffered(true);
		panel.setFont(main.getFontManager().getNormalFont());
		scrollPane.getViewport().add(panel);
		add(scrollPane);
		init(openingImage);
	}
	/**
	 * The path is kept for dispOpening. The frame is made visible before any insets are read,
	 * because AWT frame insets are generally only known once the frame is displayable.
	 */
	public void init(String openingImage){
		setOpeningImagePath(openingImage);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		setVisible(true);
		// A null path, or an image that fails to load, leaves the frame's size unchanged and sets
		// no image.
		if(openingImage != null){
			BufferedImage image = CGFUtil.getImage(openingImage);
			if(image != null){
					setImage(image);
					// The frame is the scaled image plus frame and scroll-pane insets; e.g. a
					// 400-pixel-wide image at scale 1.5, with frame insets of 8 on each side and
					// scroll-pane insets of 1, gives 600+8+1+8+1 = 618.
					int width = (int)(image.getWidth(this) * getScale()) +
								getInsets().left + scrollPane.getInsets().left 
								+ getInsets().right + scrollPane.getInsets().right ;
					int height = (int)(image.getHeight(this) * getScale()) +
								 getInsets().top + getInsets().bottom
								 +scrollPane.getInsets().top + scrollPane.getInsets().bottom  ;
					setSize(width,height);
					// Minimum, maximum and maximized bounds are all pinned to that size;
					// ImagePanel.paintComponent enforces the maximum by shrinking the frame back
					// whenever it grows past it.
					setMinimumSize(new Dimension(width,height));
					setMaximumSize(new Dimension(width,height));
					setMaximizedBounds(new Rectangle(0,0,width,height));
			}
		}
	}
	public CGFMainFrame(CGFMain cgfMain, String title) {
		this(cgfMain, title, null);
	}
	/**
	 * Window closing is routed to close(), and one new board listener receives both the panel's
	 * click and motion events.
	 */
	public void activateMouseListner(){
		addWindowListener(getListener());
		setMouseListener(new CGFBoardMouseListener(getMain()));
		panel.addMouseListener(getMouseListener());
		panel.addMouseMotionListener(getMouseListener());
	}
	public void close() {
		super.dispose();
		main.finish();
	}
	public void setImage(BufferedImage image) {
		panel.setImage(image);
	}
	public Image getImage() {
		return panel.getImage();
	}

	/**
	 * Fits the frame to the board image, or to as much of it as the screen's usable area allows,
	 * then corrects the frame once against the viewport that layout actually produced.
	 */
	public void autoFitSize() {
		GraphicsEnvironment env = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		// The frame is put in the maximized state first; paintComponent skips its size trimming
		// while this state holds.
		setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);
		Rectangle bounds = env.getMaximumWindowBounds();
		setLocation(bounds.x, bounds.y);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		CGFSize boardImageSize = main.getGameData().getBoardImageSize();
		// Target viewport is the scaled board, cut to the usable area minus frame insets; e.g. a
		// 1000x800 board at scale 1.0 on a 1280x1000 area with frame insets 30/8/8/8 gives a
		// 1264x962 limit, so 1000x800 stays.
		int viewportHeight = (int)(boardImageSize.height*getScale());
		int viewportWidth  = (int)(boardImageSize.width*getScale());
		Rectangle maximumViewPort = new Rectangle(bounds);
		maximumViewPort.height  -= ( getInsets().top  +getInsets().bottom) ;
		maximumViewPort.width   -= (  getInsets().right+ getInsets().left  );
		if( maximumViewPort.height < viewportHeight ){
			viewportHeight = maximumViewPort.height  ;
		} 
		if(maximumViewPort.width  < viewportWidth){
			viewportWidth = maximumViewPort.width;
		}
		// The scroll-pane and frame insets are added back; with scroll-pane insets of 1, that
		// example gives a 1018x840 frame, which is then capped at the usable bounds.
		int width  = viewportWidth +
		scrollPane.getInsets().left + scrollPane.getInsets().right + getInsets().left + getInsets().right  ;
		int height = viewportHeight +
		scrollPane.getInsets().top + scrollPane.getInsets().bottom+ getInsets().top  + getInsets().bottom;
		
		if(width > bounds.width){
			width = bounds.width;
		}
		if(height > bounds.height){
			height = bounds.height;
		}
		// Setting the board image also resets the panel's preferred size, which the scroll pane
		// needs for its layout.
		setImage(getMain().getGameData().getBoardImage());
		setSize(width, height);
		setMaximizedBounds(new Rectangle(0,0,width,height));
		setMaximumSize(getSize());
		validate();
		Rectangle viewPoint = getViewPort();
		// If layout left the viewport short, e.g. 985 wide instead of 1000 because a vertical
		// scroll bar appeared, the frame grows by the 15-pixel gap, is capped again and laid out
		// again.
		if(viewportWidth != viewPoint.width ||
		   viewportHeight != viewPoint.height){
			width  += viewportWidth   - viewPoint.width;
			height += viewportHeight  - viewPoint.height;
			if(width > bounds.width){
				width = bounds.width;
			}
			if(height > bounds.height){
				height = bounds.height;
			}
			setSize(width, height);
			setMaximizedBounds(new Rectangle(0,0,width,height));
			setMaximumSize(getSize());
			scrollPane.setSize(width, height);
			validate();
		}
	}
	/**
	 * The view position plus the extent, in scaled panel pixels; the rectangle is stored as
	 * lastViewPort and returned.
	 */
	public Rectangle getViewPort(){
		JViewport vp = scrollPane.getViewport();
		Point p = vp.getViewPosition();
		Dimension d = vp.getExtentSize();
		setLastViewPort(new Rectangle(p,d));
		return getLastViewPort();
	}
	private Rectangle getLastViewPort() {
		return lastViewPort;
	}
	public void setLastViewPort(Rectangle rectangle) {
		lastViewPort = rectangle;
	}
	/**
	 * Divides the viewport by the scale back into board coordinates, truncating; e.g.
	 * (300,150,900,600) at scale 1.5 becomes (200,100,600,400).
	 */
	public Rectangle getScaledViewPort(){
		Rectangle orgViewPoint = getViewPort();
		Rectangle viewPoint = new Rectangle((int)(orgViewPoint.x/getScale()),
				(int)(orgViewPoint.y/getScale()),
				(int)(orgViewPoint.width/getScale()),
				(int)(orgViewPoint.height/getScale()));
				return viewPoint;		
	}
	/**
	 * Only windowClosing acts, by calling close; getListener creates a new instance on each call.
	 */
	protected class Listener implements WindowListener {
		public void windowActivated(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e) {
		}

		public void windowClosing(WindowEvent e) {
			close();
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
		}

	}

	public CGFMain getMain() {
		return main;
	}
	public void setMain(CGFMain main) {
		this.main = main;
	}
	/**
	 * Redraws one rectangle, given in unscaled board coordinates, both into the panel's stored
	 * image at board scale and onto the panel's live graphics at the current scale. The order is
	 * the opening image (if set), then the board, then the label overlay. The panel's stored image
	 * must be non-null, because its graphics are taken unconditionally.
	 */
	public void updateImage(BufferedImage boardImage,Rectangle rect) {
		if(rect == null){
			return;
		}
		Rectangle imageRact = new Rectangle(0,0,
				boardImage.getWidth(),
				boardImage.getHeight());
		// The rectangle is first clipped to the board image; e.g. (750,550,100,100) on an 800x600
		// board becomes (750,550,50,50). A null or empty result draws nothing.
		rect = imageRact.intersection(rect);
		if(rect.isEmpty()){
			return;
		}
		Image image = panel.getImage();
		Graphics gc = image.getGraphics();
		Graphics pg = panel.getGraphics();
		if(getOpeningImage() == null){
			// A panel with no graphics (not displayable) ends the update here, after the stored
			// image's graphics are released.
			if(pg == null){
				gc.dispose();
				return;
			}
			pg.setPaintMode();
			gc.setPaintMode();
		} else {
			gc.drawImage(getOpeningImage(), 
					rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
					rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
					null);
			pg.drawImage(getOpeningImage(), 
					(int)(rect.x *getScale()), (int)(rect.y*getScale()), 
					(int)((rect.x + rect.width)*getScale()), 
					(int)((rect.y + rect.height)*getScale()),
					rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
					null);
		}
		gc.drawImage(boardImage, 
				rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
				rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
				null);
		pg.drawImage(boardImage, 
				(int)(rect.x *getScale()), (int)(rect.y*getScale()), 
				(int)((rect.x + rect.width)*getScale()), 
				(int)((rect.y + rect.height)*getScale()),
				rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
				null);
		// The overlay is rebuilt first if the scale changed. Its pixels start at the viewport
		// origin, so the source is the scaled target minus bounds.x/y; e.g. at scale 2 with the
		// viewport at x=100, board x=60 lands at panel x=120, which is overlay x=20.
		if(panel.labelImage != null){
			if(panel.lastScale != getScale()){
				panel.updateAllLabels();
			}
			Rectangle bounds = getViewPort();
			pg.drawImage(panel.labelImage, 
					(int)(rect.x *getScale()), (int)(rect.y*getScale()), 
					(int)((rect.x + rect.width)*getScale()), 
					(int)((rect.y + rect.height)*getScale()),
					(int)(rect.x *getScale()) - bounds.x,(int)(rect.y*getScale()) - bounds.y,
					(int)((rect.x + rect.width)*getScale()) - bounds.x ,
					(int)((rect.y + rect.height)*getScale())-bounds.y,
					null);
		}
		// Both graphics objects were obtained in this method, so both are released here.
		gc.dispose();
		pg.dispose();
	}
	public void repaintPanel() {
		panel.repaint();
	}
	/**
	 * The point is in board coordinates; it is scaled, and a viewport-sized rectangle centred on
	 * it is requested. E.g. point (200,100) at scale 1.5 with a 600x400 viewport asks for
	 * (0,-50,600,400). Any exception from scrolling is swallowed.
	 */
	public void scrollToPoint(Point point) {
		Dimension size = scrollPane.getViewport().getSize();
		Point np = new Point((int)(point.x * getScale()), (int)(point.y * getScale()));
		// 指定点が表示領域の中央に来るようにする
		Rectangle rect = new Rectangle(np.x - size.width / 2, np.y - size.height / 2,
				size.width, size.height);
		try {
			panel.scrollRectToVisible(rect);
		} catch (Exception e) {
		}
	}
	public void setOpeningImage(Image openingImage) {
		this.openingImage = openingImage;
	}
	public Image getOpeningImage() {
		return openingImage;
	}
	/**
	 * Relative moves in panel pixels; a zero skips that axis, and the scroll bar model clamps
	 * values that fall outside its range.
	 */
	public void scrollXY(int x, int y) {
		if(y != 0){
			scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() + y);
		}
		if(x != 0){
			scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getValue() + x);
		}
	}
	public Listener getListener() {
		return new Listener();
	}
	/**
	 * Returns 1.0 while no game data exists, which is the scale init uses for the opening image.
	 */
	public float getScale() {
		if(getMain().getGameData() == null)
			return 1.0f;
		return getMain().getGameData().getScale();
	}
	/**
	 * Holds the unscaled image and a viewport-sized label overlay, together with the scale and
	 * viewport the overlay was built for, so that updateAllLabels can decide whether to reuse it.
	 */
	public class ImagePanel extends JPanel {
		private static final long serialVersionUID = 8815461797167876745L;
		private BufferedImage image = null;
		private BufferedImage labelImage = null;
		private float lastScale = 1.0f;
		private Rectangle		lastBounds = null;
		public Image getImage() {
			return image;
		}

		/**
		 * The preferred size follows the scaled image and sets the scrollable extent. When the
		 * panel is displayable, the image and labels are drawn at once instead of waiting for a
		 * repaint. The image must be non-null.
		 */
		void setImage(BufferedImage image) {
			this.image = image;
			setPreferredSize(new Dimension(
					(int)(image.getWidth() * getScale()),
					(int)(image.getHeight() * getScale())));
			if(getGraphics() != null){
				getGraphics().drawImage(image, 0, 0, 
						(int)(image.getWidth(null) * getScale()),
						(int)(image.getHeight(null) * getScale()),
						null);
				drawAllLabels(getGraphics());
			}
		}
		@Override
		public Graphics getGraphics() {
			// super.getGraphics returns null while the panel is not displayable; callers here
			// check for that.
			Graphics2D gc = (Graphics2D)super.getGraphics();
			return gc;
		}

		@Override
		public synchronized void paintComponent(Graphics g) {
			if (image != null) {
				g.drawImage(image, 
						0, 0, 
						(int)(image.getWidth() * getScale()),
						(int)(image.getHeight() * getScale()),
						null);
				drawAllLabels(g);
			}
			// フレームの大きさを最大サイズ以内に収める
			Dimension size = CGFMainFrame.this.getSize();
			// No trimming happens while the frame is maximized or iconified; otherwise any
			// dimension larger than the frame's maximum size is cut back to it.
			if(getExtendedState() == Frame.MAXIMIZED_BOTH)
			    return;
			if(getExtendedState() == Frame.ICONIFIED)
				return;
			Dimension maximumSize = CGFMainFrame.this.getMaximumSize();
			if (maximumSize == null)
				return;
			Dimension newSize = new Dimension(size);
			if (maximumSize.width < size.width)
				newSize.width = maximumSize.width;
			if (maximumSize.height < size.height)
				newSize.height = maximumSize.height;
			if (!newSize.equals(size)) {
				CGFMainFrame.this.setSize(newSize);
			}

		}
	    /**
	     * When the scale and viewport equal the ones the overlay was built for, the overlay is
	     * cleared and reused; otherwise a new image of the viewport size is created and the
	     * current scale and viewport are remembered. Scrolling alone therefore forces a new image,
	     * since the position is part of the comparison. Every label is then drawn, and a null list
	     * leaves the overlay blank.
	     */
	    private void updateAllLabels(){
	    	if( getMain().getGameData() == null) return ;
	    	Graphics2D g = null;
	    	Rectangle bounds = getViewPort().getBounds();
	    	if(labelImage  != null && 
	    			lastScale == getScale() && bounds.equals(lastBounds)){
	    		g = labelImage.createGraphics();
	    		g.setBackground(CLEAR_COLOR);
	    		g.clearRect(0, 0, labelImage.getWidth(),
	    				          labelImage.getHeight());
	    	} else {
	    		lastScale = getScale();
	    		lastBounds = bounds;
	    		labelImage = CGFUtil.createImage(new CGFSize(bounds.width,bounds.height));
	    	}
	    	if(g == null){
	    		g = labelImage.createGraphics();
	    	}
	    	List labelList = getMain().getGameData().getLabelList();
	    	if(labelList == null){
	    		g.dispose();
	    		return;
	    	}
	    	Iterator ite = labelList.iterator();
	    	while(ite.hasNext()){
	    		CGFLabel label = (CGFLabel)ite.next();
	    		drawLabel(label,g);
	    	}
	    	g.dispose();
	    }
	    /**
	     * The overlay's pixels were laid out relative to a viewport origin, so it is drawn at the
	     * last recorded one, or at the current one if none has been recorded.
	     */
	    private void drawAllLabels(Graphics gc){
	    	if(lastScale != getScale()){
	    		updateAllLabels();
	    	}
	    	if(labelImage != null){
	    		Rectangle bounds = getLastViewPort();
	    		if(bounds == null){
	    			bounds = getViewPort();
	    		}
	    		gc.drawImage(panel.labelImage,bounds.x,bounds.y,null);
	    	}
	    }
	    /**
	     * With the overlay dropped, drawAllLabels and updateImage skip labels until
	     * updateAllLabels builds a new overlay.
	     */
	    public void clearLabelImage(){
	    	labelImage  = null;
	    }
	}

	/**
	 * Runs only when an opening path was given; it clears the game data's phase manager (so game
	 * data must exist) and repeats init with that path.
	 */
	public void dispOpening() {
		if(getOpeningImagePath() != null) {
			getMain().getGameData().setPhaseManager(null);
			init(getOpeningImagePath());
			repaint();
		}
	}
	public void setOpeningImagePath(String openingImagePath) {
		this.openingImagePath = openingImagePath;
	}
	public String getOpeningImagePath() {
		return openingImagePath;
	}
	public void setMouseListener(CGFBoardMouseListener mouseListener) {
		this.mouseListener = mouseListener;
	}
	public CGFBoardMouseListener getMouseListener() {
		return mouseListener;
	}

	/**
	 * Position and font size are scaled and rounded with +0.51, then shifted by the viewport
	 * origin because the target is the overlay; e.g. x=100 at scale 1.25 gives 125.51, truncated
	 * to 125, minus a bounds.x of 40, giving 85.
	 */
	public void drawLabel(CGFLabel label, Graphics gc) {
		if(gc == null){
			return;
		}
		Rectangle bounds = getViewPort();
		gc.setFont(CGFUtil.changeFontStyleSize(label.font, label.fontStyle, 
								(int)(label.fontSize*getScale()+0.51)
								));
		gc.setColor(label.color);
		gc.drawString(label.text,
				(int)(label.x*getScale()+0.51)-bounds.x, 
				(int)(label.y*getScale()+0.51)-bounds.y);
	}
	public void updateAllLabels() {
		panel.updateAllLabels();
		
	}
	/**
	 * Clears only the panel's overlay image; the game data's label list is left as it is.
	 */
	public void clearLabelList() {
		panel.clearLabelImage();
	}
}
