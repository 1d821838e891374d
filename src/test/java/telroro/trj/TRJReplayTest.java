package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telroro.cgf.CGFDialog;
import telroro.cgf.CGFMenuSet;
import telroro.cgf.CGFUIImage;
import telroro.cgf.layer.CGFDialogLayer;

/**
 * トップメニューのリプレイと、終わったゲームの各賞・メッセージログのテストです。
 * ended-game.tsz は地図1を全員コンピュータで最後まで打ったゲームを、終局後のリプレイのメニューから
 * セーブしたものです(変更データ536件、39ターン)。
 */
public class TRJReplayTest {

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
		assertEquals("各賞の表示", dialogPart("replay.title").getLabel());
		click(main, "replay.title");
		assertEquals("prize", shownDialog());
		String end = players();

		click(main, "prize.replay");
		assertEquals("replay", shownDialog());
		click(main, "replay.init");
		assertEquals(1, main.getGameData().getReplayIx());
		click(main, "replay.next");
		assertEquals("replay", shownDialog());
		click(main, "replay.start");
		waitFor(() -> "prize".equals(shownDialog()));
		assertTrue(main.getGameData().hasReplayFinished());
		// Stepping through every change ends where the jump to the end did.
		assertEquals(end, players());

		File png = new File(folder.getRoot(), "prize");
		approveChooser(png);
		click(main, "prize.image");
		assertEquals(main.getGameData().getBoardImage().getWidth(),
				ImageIO.read(new File(folder.getRoot(), "prize.png")).getWidth());

		click(main, "prize.replay");
		click(main, "replay.top");
		waitFor(() -> "setup0".equals(shownDialog()));
	}

	@Test
	public void messageLogAndListsOfAReplayedGamePage() throws Exception {
		openReplay(endedGame());
		click(main, "replay.start");
		waitFor(() -> "prize".equals(shownDialog()));
		main.getGameData().closeDialog();
		assertEquals("ReplayMode", main.getGameData().getCurrentMode().getModeName());

		List log = main.getGameData().getMsgLogBizStack();
		assertTrue(log.size() > 20);
		openMenu1();
		click(main, "menu1.msglog");
		assertEquals(logText(log.get(log.size() - 1)), dialogPart("msglog.line1").getLabel());
		click(main, "msglog.down");
		assertEquals(logText(log.get(log.size() - 2)), dialogPart("msglog.line1").getLabel());
		click(main, "msglog.down2");
		assertEquals(logText(log.get(log.size() - 7)), dialogPart("msglog.line1").getLabel());
		click(main, "msglog.first");
		assertEquals(logText(log.get(0)), dialogPart("msglog.line15").getLabel());
		click(main, "msglog.up");
		assertEquals(logText(log.get(1)), dialogPart("msglog.line15").getLabel());
		click(main, "msglog.last");
		assertEquals(logText(log.get(log.size() - 1)), dialogPart("msglog.line1").getLabel());
		click(main, "msglog.close");

		openMenu1();
		click(main, "menu1.info");
		click(main, "menu2.compbiz");
		List done = main.getGameData().getBusinessManager().getCompBizList();
		assertFalse(done.isEmpty());
		assertEquals(texts(done), bizListLabels());
	}

	@Test
	public void aSaveDuringAReplayKeepsTheChangesSoFar() throws Exception {
		openReplay(endedGame());
		click(main, "replay.init");
		for (int i = 0; i < 3; i++) {
			click(main, "replay.next");
		}
		int ix = main.getGameData().getReplayIx();
		String players = players();
		click(main, "replay.stop");
		assertEquals("ReplayMode", main.getGameData().getCurrentMode().getModeName());

		File file = new File(folder.getRoot(), "part.tsz");
		approveChooser(file);
		openMenu1();
		click(main, "menu1.save");
		assertEquals("データをセーブしました", main.getGameData().getMessageList().get(0));

		click(main, "replay.top");
		waitFor(() -> "setup0".equals(shownDialog()));
		openReplay(file);
		assertEquals(ix, main.getGameData().getChangeDataList().size());
		assertFalse(main.getGameData().hasGameEndChangeData());
		assertEquals("最後へ移動", dialogPart("replay.title").getLabel());
		click(main, "replay.title");
		assertEquals("replay", shownDialog());
		assertEquals(players, players());
	}

	// ---- helpers

	private File endedGame() throws Exception {
		File file = new File(folder.getRoot(), "ended-game.tsz");
		try (InputStream in = TRJReplayTest.class.getResourceAsStream("ended-game.tsz")) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	/** トップメニューのリプレイでファイルを開き、リプレイのダイアログを待ちます。 */
	private static void openReplay(File file) {
		if (!"setup0".equals(shownDialog())) {
			main.getSetup().start();
			waitFor(() -> "setup0".equals(shownDialog()));
		}
		approveChooser(file);
		click(main, "setup0.replay");
		waitFor(() -> "replay".equals(shownDialog()));
		assertTrue(main.getGameData().isInReplay());
	}

	private static String players() {
		List list = new ArrayList();
		Iterator ite = main.getGameData().getPlayerList().iterator();
		for (int i = 0; i < main.getGameData().getNinzu(); i++) {
			TRJPlayer p = (TRJPlayer) ite.next();
			list.add(p.getName() + ":" + p.getMoney() + "/" + p.getLoan() + "@" + p.getTrainLoc() + " rails="
					+ p.countRailLength() + " type=" + p.getTrainType());
		}
		return list.toString();
	}

	private static String logText(Object o) {
		if (o instanceof TRJBusiness) {
			return "仕事発生：" + ((TRJBusiness) o).toTextString();
		}
		return "イベント発生：" + ((TRJCounter) o).toTextString();
	}

	private static Set bizListLabels() {
		Set labels = new HashSet();
		for (int col = 0; col < 2; col++) {
			for (int row = 1; row <= 12; row++) {
				CGFUIImage part = dialogPart("bizlist.biz" + col + row);
				if (part.isEnable()) {
					labels.add(part.getLabel());
				}
			}
		}
		return labels;
	}

	private static Set texts(List counters) {
		Set texts = new HashSet();
		List sorted = new ArrayList(counters);
		Collections.sort(sorted);
		for (Iterator ite = sorted.iterator(); ite.hasNext();) {
			texts.add(((TRJCounter) ite.next()).toTextString());
		}
		return texts;
	}

	private static CGFDialogLayer dialogLayer() {
		return (CGFDialogLayer) main.getGameData().getLayer("dialogLayer");
	}

	private static String shownDialog() {
		CGFDialog dialog = dialogLayer().getCurrentDispDialog();
		return dialog != null && dialog.isEnable() ? dialog.getName() : null;
	}

	private static CGFUIImage dialogPart(String part) {
		return (CGFUIImage) dialogLayer().getCurrentDispDialog().getPartsMap().get(part);
	}

	/** 盤面を右クリックしてメニュー1を開きます。 */
	private static void openMenu1() {
		main.getGameData().getCurrentMode().rightClick(new Point(300, 300));
		CGFMenuSet menu = dialogLayer().getCurrentDispMenu();
		assertTrue(menu != null && menu.isEnable() && "menu1".equals(menu.getName()));
	}

	/** 次に開くファイル選択で file を選んで決定します(別スレッド)。 */
	private static void approveChooser(File file) {
		new Thread(() -> {
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end) {
				for (Window window : Window.getWindows()) {
					JFileChooser chooser = window.isShowing() && window instanceof JDialog
							? find(((JDialog) window).getContentPane()) : null;
					// Answered before the showing thread waits, the box closes but that thread waits on.
					if (chooser != null && inModalWait()) {
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						});
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	private static boolean inModalWait() {
		return TRJTestSupport.modalWaits() > 0;
	}

	private static JFileChooser find(Container container) {
		if (container instanceof JFileChooser) {
			return (JFileChooser) container;
		}
		for (Component child : container.getComponents()) {
			if (child instanceof Container) {
				JFileChooser found = find((Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
