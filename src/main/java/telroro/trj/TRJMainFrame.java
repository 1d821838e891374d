/*
 * Builds the game's main window on top of the shared frame class: it stamps a description line,
 * the configured URL and the version text onto the opening picture, then keeps a copy of the
 * result as the title image. The constructor and dispOpening both hand the opening picture path to
 * the base class and then run init, so the text is drawn again each time. Before that, dispOpening
 * clears the game layers and the phase manager. The window listener brings the console to the
 * front whenever this window is activated.
 */
package telroro.trj;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import telroro.cgf.CGFMainFrame;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;

public class TRJMainFrame extends telroro.cgf.CGFMainFrame{

	private static final long serialVersionUID = -1726915673141917082L;

	
	public TRJMainFrame(TRJMain main, String title) {
		super(main, title, "resource/TROpening.png");
		init();

	}
	
	
	public void init(){
		//画像の初期化
		BufferedImage image=(BufferedImage)getImage();
		
		//URL、バージョンの表示用に更新
		Graphics2D g2g=image.createGraphics();
		//フォントとnスタイルの設定
		g2g.setFont(CGFUtil.changeFontStyleSize(getMain().getFontManager().getNormalFont(), Font.PLAIN, 12));
		
		//AA
		g2g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		//色の設定（影のため暗い色を先に書く）
		g2g.setColor(new Color(68,68,68));
		//文字列の表示（説明文）
		String STR_URL="このプログラムの新バージョンや追加マップは以下のＵＲＬで配布しています。";
		// Each string is drawn twice, first in dark gray one scaled unit right and down, then in
		// white at the base position, which gives a drop shadow. At a base scale of 1, this shadow
		// lands at (16, 416) under the white text at (15, 415).
		g2g.drawString(STR_URL,16f * TRJGameData.getBaseScale(),416f * TRJGameData.getBaseScale());
		g2g.setColor(new Color(255,255,255));
		g2g.drawString(STR_URL,15f * TRJGameData.getBaseScale(),415f * TRJGameData.getBaseScale());
		
		//文字列の表示（URL）
		g2g.setColor(new Color(68,68,68));
		// This italic 14-point font is not changed again, so the version lines below also use it.
		g2g.setFont(CGFUtil.changeFontStyleSize(getMain().getFontManager().getNormalFont(), Font.ITALIC, 14));
		g2g.drawString(getMain().getSetting().getStringValue("url"),16f * TRJGameData.getBaseScale(),431f * TRJGameData.getBaseScale());
		g2g.setColor(new Color(255,255,255));
		g2g.drawString(getMain().getSetting().getStringValue("url"),15f * TRJGameData.getBaseScale(),430f * TRJGameData.getBaseScale());
		
		
		//文字列の表示（バージョン）
		g2g.setColor(new Color(68,68,68));
		g2g.drawString(getMain().getSetting().getStringValue("version_detail"),16f * TRJGameData.getBaseScale(),456f * TRJGameData.getBaseScale());
		g2g.setColor(new Color(255,255,255));
		g2g.drawString(getMain().getSetting().getStringValue("version_detail"),15f * TRJGameData.getBaseScale(),455f * TRJGameData.getBaseScale());
		
		
		//画像をセット
		setOpeningImage(image);
		
		
		
		//タイトル画像の生成
		BufferedImage imageTitle=CGFUtil.createImage(new CGFSize(image.getWidth(),image.getHeight()));
		// The opening image's graphics context is released here, before the variable is reused for
		// the title image.
		g2g.dispose();
		g2g = imageTitle.createGraphics();
		// The source and destination rectangles are the same size, so this makes an unscaled copy
		// of the annotated opening image.
		g2g.drawImage(image,0,0,imageTitle.getWidth(),imageTitle.getHeight(),0,0,image.getWidth(),image.getHeight(),this);
		g2g.dispose();
		setImage(imageTitle);


	}
	@Override
	public void dispOpening(){

		//レイヤーのリセット
		((TRJGameData)getMain().getGameData()).clearLayers();

		//PMのリセット
		((TRJGameData)getMain().getGameData()).setPhaseManager(null);
		// Passes the opening picture path back to the base class before init draws the text again.
		super.init("resource/TROpening.png");
		init();
		repaint();
	}
	
	@Override
	public CGFMainFrame.Listener getListener(){
	
		// A new listener object is created on every call.
		return new MyListener();
	}
	
	private class MyListener extends CGFMainFrame.Listener{
		
		
		/**
		 * The console is only raised while it is visible, so a hidden console stays hidden.
		 */
		@Override
		public void windowActivated(WindowEvent ae){
			//親ウインドウがアクティベートされた際にコンソールを前面にする
			if(((TRJMain)TRJMainFrame.this.getMain()).getConsole().isVisible()){
				((TRJMain)TRJMainFrame.this.getMain()).getConsole().toFront();
			}
		}
	}
}
