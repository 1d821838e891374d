/*
 * Loads a saved game through the top menu's replay and checks where the replay lands: the prize
 * dialog, the message log and the completed business list, and a save made partway through a
 * replay. All tests share one TRJMain started once. openReplay first returns to the top menu if
 * needed, so tests may run in any order. endedGame copies the bundled saved game into a temporary
 * folder before each use. players() turns each player's money, loan, train position, rail length
 * and train type into one string, so two replay positions can be compared as text.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.approveChooser;
import static telroro.trj.TRJTestSupport.bizListLabels;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.dialogPart;
import static telroro.trj.TRJTestSupport.openMenu1;
import static telroro.trj.TRJTestSupport.shownDialog;
import static telroro.trj.TRJTestSupport.texts;
import static telroro.trj.TRJTestSupport.waitFor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * トップメニューのリプレイと、終わったゲームの各賞・メッセージログのテストです。
 * ended-game.tsz は地図1を全員コンピュータで最後まで打ったゲームを、終局後のリプレイのメニューから
 * セーブしたものです(変更データ536件、39ターン)。
 */
public class TRJReplayTest {

	/**
	 * Shared by all tests; each test leaves it in whatever state it ended in, and openReplay
	 * recovers from that.
	 */
	private static TRJMain main;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		main = TRJTestSupport.startMain();
		// The saved game has no human seat: its replay uses the computer-only waits, kept short here.
		String[] waits = { "aionly_message_wait", "aionly_dialog_wait", "aionly_construct_wait", "aionly_move_wait" };
		for (int i = 0; i < waits.length; i++) {
			main.getSetting().getValueMap().put(waits[i], "1");
		}
	}

	@Test
	public void replayOfAFinishedGameRunsToItsPrizes() throws Exception {
		openReplay(endedGame());
		// A finished game offers a jump to the prizes under this title; a game saved partway
		// offers "最後へ移動" instead, as the last test checks.
		assertEquals("各賞の表示", dialogPart(main, "replay.title").getLabel());
		click(main, "replay.title");
		assertEquals("prize", shownDialog(main));
		// The players' state after jumping to the end is kept, to compare with the state after
		// stepping through every change.
		String end = players();

		click(main, "prize.replay");
		assertEquals("replay", shownDialog(main));
		// replay.init resets the replay to index 1 and does not return it to 0.
		click(main, "replay.init");
		assertEquals(1, main.getGameData().getReplayIx());
		click(main, "replay.next");
		assertEquals("replay", shownDialog(main));
		click(main, "replay.start");
		waitFor(() -> "prize".equals(shownDialog(main)));
		assertTrue(main.getGameData().hasReplayFinished());
		// Stepping through every change ends where the jump to the end did.
		assertEquals(end, players());

		// The name has no ".png" suffix, and the file is then read back as prize.png, so the
		// suffix is added when the image is written.
		File png = new File(folder.getRoot(), "prize");
		approveChooser(png);
		click(main, "prize.image");
		assertEquals(main.getGameData().getBoardImage().getWidth(),
				ImageIO.read(new File(folder.getRoot(), "prize.png")).getWidth());

		click(main, "prize.replay");
		click(main, "replay.top");
		waitFor(() -> "setup0".equals(shownDialog(main)));
	}

	@Test
	public void messageLogAndListsOfAReplayedGamePage() throws Exception {
		openReplay(endedGame());
		click(main, "replay.start");
		waitFor(() -> "prize".equals(shownDialog(main)));
		// Closing the prize dialog leaves the game in ReplayMode, where the menu is used below.
		main.getGameData().closeDialog();
		assertEquals("ReplayMode", main.getGameData().getCurrentMode().getModeName());

		List log = main.getGameData().getMsgLogBizStack();
		assertTrue(log.size() > 20);
		openMenu1(main);
		click(main, "menu1.msglog");
		assertEquals(logText(log.get(log.size() - 1)), dialogPart(main, "msglog.line1").getLabel());
		click(main, "msglog.down");
		assertEquals(logText(log.get(log.size() - 2)), dialogPart(main, "msglog.line1").getLabel());
		click(main, "msglog.down2");
		assertEquals(logText(log.get(log.size() - 7)), dialogPart(main, "msglog.line1").getLabel());
		click(main, "msglog.first");
		assertEquals(logText(log.get(0)), dialogPart(main, "msglog.line15").getLabel());
		click(main, "msglog.up");
		assertEquals(logText(log.get(1)), dialogPart(main, "msglog.line15").getLabel());
		click(main, "msglog.last");
		assertEquals(logText(log.get(log.size() - 1)), dialogPart(main, "msglog.line1").getLabel());
		click(main, "msglog.close");

		openMenu1(main);
		click(main, "menu1.info");
		click(main, "menu2.compbiz");
		List done = main.getGameData().getBusinessManager().getCompBizList();
		assertFalse(done.isEmpty());
		assertEquals(texts(done), bizListLabels(main));
	}

	@Test
	public void aSaveDuringAReplayKeepsTheChangesSoFar() throws Exception {
		openReplay(endedGame());
		click(main, "replay.init");
		for (int i = 0; i < 3; i++) {
			click(main, "replay.next");
		}
		// After init and three next clicks the index gives how many changes the partial save must
		// hold.
		int ix = main.getGameData().getReplayIx();
		String players = players();
		click(main, "replay.stop");
		assertEquals("ReplayMode", main.getGameData().getCurrentMode().getModeName());

		File file = new File(folder.getRoot(), "part.tsz");
		approveChooser(file);
		openMenu1(main);
		click(main, "menu1.save");
		assertEquals("データをセーブしました", main.getGameData().getMessageList().get(0));

		click(main, "replay.top");
		waitFor(() -> "setup0".equals(shownDialog(main)));
		openReplay(file);
		// The reloaded file holds exactly the changes applied before the save, and none of them
		// ends the game.
		assertEquals(ix, main.getGameData().getChangeDataList().size());
		assertFalse(main.getGameData().hasGameEndChangeData());
		assertEquals("最後へ移動", dialogPart(main, "replay.title").getLabel());
		click(main, "replay.title");
		assertEquals("replay", shownDialog(main));
		assertEquals(players, players());
	}

	// ---- helpers

	private File endedGame() throws Exception {
		File file = new File(folder.getRoot(), "ended-game.tsz");
		// The bundled file is copied into the test folder so each test opens its own copy.
		try (InputStream in = TRJReplayTest.class.getResourceAsStream("ended-game.tsz")) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	/** トップメニューのリプレイでファイルを開き、リプレイのダイアログを待ちます。 */
	private static void openReplay(File file) {
		// Tests may end inside a replay or a game; starting the setup again brings back the top
		// menu before the replay button is clicked.
		if (!"setup0".equals(shownDialog(main))) {
			main.getSetup().start();
			waitFor(() -> "setup0".equals(shownDialog(main)));
		}
		approveChooser(file);
		click(main, "setup0.replay");
		waitFor(() -> "replay".equals(shownDialog(main)));
		assertTrue(main.getGameData().isInReplay());
	}

	private static String players() {
		List list = new ArrayList();
		Iterator ite = main.getGameData().getPlayerList().iterator();
		// Only the first getNinzu players are read, so the iterator is never advanced past the
		// players in the game.
		for (int i = 0; i < main.getGameData().getNinzu(); i++) {
			TRJPlayer p = (TRJPlayer) ite.next();
			list.add(p.getName() + ":" + p.getMoney() + "/" + p.getLoan() + "@" + p.getTrainLoc() + " rails="
					+ p.countRailLength() + " type=" + p.getTrainType());
		}
		return list.toString();
	}

	/**
	 * Log entries are either TRJBusiness or TRJCounter, and each type gets the prefix the log
	 * dialog shows for it.
	 */
	private static String logText(Object o) {
		if (o instanceof TRJBusiness) {
			return "仕事発生：" + ((TRJBusiness) o).toTextString();
		}
		return "イベント発生：" + ((TRJCounter) o).toTextString();
	}

}
