/*
 * Finishes one game, then checks the top menu's record table and per-map ranking against the
 * winner, the turn count and the winner's difficulty. Record cells are named by difficulty and map
 * row, so dfc from the winner picks the column. The test then switches the game length, clears the
 * records through the confirmation dialog and reads the saved record file. It starts by deleting
 * that file, so it expects exactly one game on record.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.clickAnswering;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.dialogLayer;
import static telroro.trj.TRJTestSupport.dialogPart;
import static telroro.trj.TRJTestSupport.newGameOnFirstMap;
import static telroro.trj.TRJTestSupport.waitFor;
import static telroro.trj.TRJTestSupport.winAsHuman;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Test;

import telroro.cgf.CGFDialog;

/**
 * トップメニューの戦績表と地図ごとのランキングのテストです。
 */
public class TRJRecordTableTest {

	/**
	 * Reads the label of a named part of the dialog currently shown.
	 */
	private static String label(TRJMain main, String part) {
		return dialogPart(main, part).getLabel();
	}

	@Test
	public void tableShowsFinishedGameAndClearEmptiesItAfterConfirmation() throws Exception {
		// Removing the saved records first makes "1戦1勝" true only if this game's result is the one
		// recorded.
		new File("resource/record.dat").delete();
		TRJMain main = TRJTestSupport.startMain();
		newGameOnFirstMap(main);
		TRJPlayer winner = winAsHuman(main, new ArrayList<String>());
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
		// The cell text is games played, games won and the turn count in brackets, so a 17-turn
		// win shows "1戦1勝(17)".
		assertEquals("1戦1勝(" + turn + ")", label(main, "recordtable.data" + dfc + "_0"));
		assertEquals(winner.getName(), label(main, "recordtable.turn" + dfc + "_0"));

		click(main, "recordtable.data" + dfc + "_0");
		waitFor(() -> "recordrank".equals(currentDialog(main)));
		assertEquals(winner.getName(), label(main, "recordrank.player0"));
		assertEquals(String.valueOf(turn), label(main, "recordrank.turn0").trim());
		click(main, "recordrank.close");
		waitFor(() -> "recordtable".equals(currentDialog(main)));
		// 戻った戦績表は、表紙の絵に消されずに描かれています。
		CGFDialog table = dialogLayer(main).getCurrentDispDialog();
		// The middle of the table dialog is sampled because that is where the table must be drawn
		// over the opening picture.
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
		// After clearing, the saved file must hold a game number of 0 and no record with
		// victory="1".
		String saved = new String(Files.readAllBytes(new File("resource/record.dat").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("gamenumber=\"0\""));
		assertFalse(saved, saved.contains("victory=\"1\""));

		click(main, "recordtable.close");
		waitFor(() -> "setup0".equals(currentDialog(main)));
	}
}
