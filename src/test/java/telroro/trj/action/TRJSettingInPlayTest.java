/*
 * Checks that changing the image set from the in-game settings menu redraws the board's terrain.
 * It starts a game on the first map and samples the terrain layer at a plain cell by painting the
 * layer into an offscreen image. It then picks the winter set through the menu, leaves via the
 * train-image screen, and compares the same pixel with the centre of winter's plain image. The
 * saved choice is checked by reading the user setting file directly.
 */
package telroro.trj.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFSetting;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUtil;
import telroro.cgf.layer.CGFFullSizeLayer;
import telroro.trj.TRJImageManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJTestSupport;

/**
 * ゲーム中のメニュー「設定」から開く設定画面のテストです。
 */
public class TRJSettingInPlayTest {

	private static TRJMain main;

	@BeforeClass
	public static void start() {
		cleanUp();
		main = TRJTestSupport.startMain();
	}

	@AfterClass
	public static void cleanUp() {
		// Removes the user and sound setting files, so the game starts from defaults before this
		// class and leaves none behind after it.
		new File("resource/user_setting.xml").delete();
		new File("resource/sound_setting.xml").delete();
	}

	/**
	 * ゲーム中にテーマで画像セットを選び、「列車」の画面を経て戻ると、盤の地形がそのセットの画像で描き直され、
	 * 選択が保存されています。
	 */
	@Test
	public void themaPickedInPlayRedrawsBoardWhenLeftByTrainTab() throws Exception {
		startGame();
		CGFLocation plain = findPlainCell();
		int before = terrainPixel(plain);
		// The board takes clicks once the turn has set the mouse on; the right click opens menu1.
		TRJTestSupport.waitFor(() -> {
			if (!"DialogMode".equals(main.getGameData().getCurrentMode().getModeName())) {
				// Right-clicks repeatedly because the first clicks may come before the board
				// accepts them; it stops once the dialog mode is current.
				main.getGameData().getCurrentMode().rightClick(center(plain));
			}
			return "DialogMode".equals(main.getGameData().getCurrentMode().getModeName());
		});
		TRJTestSupport.click(main, "menu1.sound");
		assertEquals("sound", TRJTestSupport.currentDialog(main));
		TRJTestSupport.click(main, "sound.navithema");
		TRJThemaDialogAction action = (TRJThemaDialogAction) TRJTestSupport.dialogMode(main).getAction("thema");
		// Waits until no image creator is running before the pick.
		TRJTestSupport.waitFor(() -> action.getImageCreator() == null);
		int ix = -1;
		for (int i = 0; i < action.getThemaList().size(); i++) {
			if ("winter".equals(((TRJImageManager.ImageListData) action.getThemaList().get(i)).getImageSet())) {
				ix = i;
			}
		}
		TRJTestSupport.click(main, "thema.gazo" + ix);
		TRJTestSupport.click(main, "thema.navitrain");
		assertEquals("trainimage", TRJTestSupport.currentDialog(main));
		TRJTestSupport.click(main, "trainimage.return");
		// Leaving the train screen by return must take the game out of the dialog mode and back to
		// play.
		assertNotEquals("DialogMode", main.getGameData().getCurrentMode().getModeName());

		BufferedImage winterPlain = CGFUtil.getImage("resource/winter/plain.png");
		// The pixel must differ from the earlier sample, so the comparison actually shows a change
		// of set.
		assertNotEquals(winterPlain.getRGB(8, 8), before);
		assertEquals(winterPlain.getRGB(8, 8), terrainPixel(plain));
		assertEquals("winter", new CGFSetting("resource/user_setting.xml", "resource/user_setting_default.xml").getStringValue("imageset"));
	}

	/** 新しいゲームを始め、人間の手番で盤をクリックできるまで待ちます。 */
	private static void startGame() throws Exception {
		TRJTestSupport.newGameOnFirstMap(main);
		// The game is ready once it reports step 3, is in operation and no dialog mode holds the
		// input.
		TRJTestSupport.waitFor(() -> main.getGameData().getStep() == 3 && main.getGameData().inOperation()
				&& !"DialogMode".equals(main.getGameData().getCurrentMode().getModeName()));
	}

	private static CGFLocation findPlainCell() {
		// Scans rows 2 to 29 and columns 2 to 39 and returns the first cell whose terrain uses the
		// "plain" image.
		for (int row = 2; row < 30; row++) {
			for (int col = 2; col < 40; col++) {
				CGFLocation loc = new CGFLocation(row, col);
				if ("plain".equals(main.getGameData().getCell(loc).getTerrain().getImageName())) {
					return loc;
				}
			}
		}
		throw new AssertionError("no plain cell");
	}

	private static Point center(CGFLocation loc) {
		Point p = main.getGameData().getLocationPoint(loc);
		// Cells are 16 pixels square, so adding 8 to the cell's point gives its centre, which
		// matches pixel (8, 8) of a terrain image.
		return new Point(p.x + 8, p.y + 8);
	}

	/** 地形レイヤに描かれたその升の中央の色を返します。 */
	private static int terrainPixel(CGFLocation loc) {
		CGFFullSizeLayer layer = (CGFFullSizeLayer) main.getGameData().getLayer("terrainLayer");
		CGFSize size = main.getGameData().getMapSize();
		// Builds an offscreen board of 16 pixels per cell, so a 40 by 30 map gives 640 by 480; no
		// screen is needed.
		BufferedImage board = new BufferedImage(size.width * 16, size.height * 16, BufferedImage.TYPE_INT_ARGB);
		layer.paint(board);
		Point p = center(loc);
		return board.getRGB(p.x, p.y);
	}

}
