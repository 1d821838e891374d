package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.clickAnswering;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.waitFor;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import telroro.cgf.CGFDialog;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFUIImage;
import telroro.cgf.layer.CGFDialogLayer;
import telroro.trj.action.TRJMapInfoDialogAction;

/**
 * トップメニューの戦績表と地図ごとのランキングのテストです。
 */
public class TRJRecordTableTest {

	private static CGFDialogMode dialogMode(TRJMain main) {
		return (CGFDialogMode) main.getGameData().getModeList().get("DialogMode");
	}

	private static String label(TRJMain main, String part) {
		CGFDialog dialog = ((CGFDialogLayer) main.getGameData().getLayer("dialogLayer")).getCurrentDispDialog();
		return ((CGFUIImage) dialog.getPartsMap().get(part)).getLabel();
	}

	/** 地図 01 (Sample Line) で人間1人とコンピュータ1人のゲームを始めます。 */
	private static void newGameOnFirstMap(TRJMain main) {
		click(main, "setup0.newgame");
		waitFor(() -> "mapselect".equals(currentDialog(main)));
		waitFor(() -> new File("resource/default/01.png").exists() && new File("resource/default/02.png").exists());
		waitFor(() -> {
			click(main, "mapselect.gazo2");
			return "mapinfo".equals(currentDialog(main));
		});
		TRJMapInfoDialogAction info = (TRJMapInfoDialogAction) dialogMode(main).getAction("mapinfo");
		waitFor(() -> info.getImageCreator() == null);
		click(main, "mapinfo.start");
		waitFor(() -> "setup2".equals(currentDialog(main)));
		click(main, "setup2.next");
		click(main, "setup2.next");
	}

	/**
	 * 人間の建設フェイズで資金を与え、大都市 Alpha と Gamma を結ぶ線路を引いてフェイズを終えます。
	 * ターン終了フェイズが勝利条件を確かめ、勝利画面になります。勝った人間を返します。
	 */
	private static TRJPlayer winAsHuman(TRJMain main) {
		TRJGameData data = main.getGameData();
		waitFor(() -> {
			if (data.getPhaseManager() == null || !data.inOperation()) {
				return false;
			}
			String mode = data.getCurrentMode().getModeName();
			if ("MovementMode".equals(mode) && data.getPhaseManager().getPhaseNo() == 1) {
				click(main, "menu1.finishphase");
				return false;
			}
			return "ConstructionMode".equals(mode) && data.getPhaseManager().getPhaseNo() == 4;
		});
		TRJPlayer player = (TRJPlayer) data.getTurnManager().getTurnPlayer();
		player.setMoney(100000);
		// Alpha の端 r6c8 から斜めに r10c12 へ、そこから真下に Gamma (r15c12) へ。
		int row = 6;
		int col = 8;
		while (row < 15) {
			int nextCol = col < 12 ? col + 1 : col;
			data.getRailManager().addRail(data.getRailManager().createRail(new CGFLocation(row, col),
					new CGFLocation(row + 1, nextCol), player.getNo(), false));
			row++;
			col = nextCol;
		}
		clickAnswering(main, "menu1.finishphase", JOptionPane.OK_OPTION, () -> "prize".equals(currentDialog(main)));
		return player;
	}

	@Test
	public void tableShowsFinishedGameAndClearEmptiesItAfterConfirmation() throws Exception {
		new File("resource/record.dat").delete();
		TRJMain main = TRJTestSupport.startMain();
		newGameOnFirstMap(main);
		TRJPlayer winner = winAsHuman(main);
		int turn = main.getGameData().getTurnManager().getTurn();
		int dfc = winner.getDifficulty();
		click(main, "prize.next");
		waitFor(() -> "playerlist".equals(currentDialog(main)));
		click(main, "playerlist.close");
		waitFor(() -> "setup0".equals(currentDialog(main)));

		click(main, "setup0.record");
		waitFor(() -> "recordtable".equals(currentDialog(main)));
		// 1行目は地図 01、列は難易度です。
		assertEquals("01", label(main, "recordtable.no0"));
		assertEquals("1戦1勝(" + turn + ")", label(main, "recordtable.data" + dfc + "_0"));
		assertEquals(winner.getName(), label(main, "recordtable.turn" + dfc + "_0"));

		click(main, "recordtable.data" + dfc + "_0");
		waitFor(() -> "recordrank".equals(currentDialog(main)));
		assertEquals(winner.getName(), label(main, "recordrank.player0"));
		assertEquals(String.valueOf(turn), label(main, "recordrank.turn0").trim());
		click(main, "recordrank.close");
		waitFor(() -> "recordtable".equals(currentDialog(main)));
		// 戻った戦績表は、表紙の絵に消されずに描かれています。
		CGFDialog table = ((CGFDialogLayer) main.getGameData().getLayer("dialogLayer")).getCurrentDispDialog();
		Point middle = new Point(table.getPoint().x + table.getSize().width / 2, table.getPoint().y + table.getSize().height / 2);
		BufferedImage screen = (BufferedImage) main.getMainFrame().getImage();
		BufferedImage opening = (BufferedImage) main.getMainFrame().getOpeningImage();
		assertNotEquals(opening.getRGB(middle.x, middle.y), screen.getRGB(middle.x, middle.y));

		// ゲームの長さを切り替えると、その長さの戦績(まだ無い)になります。
		click(main, "recordtable.length");
		assertEquals(TRJVictoryConditionManager.MC_LEVEL_NAME_TABLE[2], label(main, "recordtable.length"));
		assertEquals("-", label(main, "recordtable.data" + dfc + "_0"));
		for (int i = 0; i < 4; i++) {
			click(main, "recordtable.length");
		}
		assertEquals(TRJVictoryConditionManager.MC_LEVEL_NAME_TABLE[1], label(main, "recordtable.length"));

		// 確認で取り消すと記録は残り、OK で全て消えます。
		List<String> asked = clickAnswering(main, "recordtable.clear", JOptionPane.CANCEL_OPTION, () -> true);
		assertEquals("[全ての記録を消去してよろしいですか？]", asked.toString());
		assertEquals("1戦1勝(" + turn + ")", label(main, "recordtable.data" + dfc + "_0"));
		clickAnswering(main, "recordtable.clear", JOptionPane.OK_OPTION, () -> true);
		assertEquals("-", label(main, "recordtable.data" + dfc + "_0"));
		assertEquals("", label(main, "recordtable.turn" + dfc + "_0"));
		String saved = new String(Files.readAllBytes(new File("resource/record.dat").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("gamenumber=\"0\""));
		assertFalse(saved, saved.contains("victory=\"1\""));

		click(main, "recordtable.close");
		waitFor(() -> "setup0".equals(currentDialog(main)));
	}
}
