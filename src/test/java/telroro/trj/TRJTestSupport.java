/*
 * Drives the game from tests the way a player would: it starts TRJMain, reads which dialog the
 * dialog mode shows, and calls the click handlers registered under part names. Some handlers open
 * modal Swing boxes that block their thread. Clicks that may open one run on a separate thread,
 * while the test thread polls the open JDialogs and answers them only once as many threads are
 * blocked in a modal wait as there are boxes. Nearly every wait goes through waitFor, which polls
 * every 50 ms and fails the test after a timeout of 60 seconds by default. Other helpers set up
 * games, read UI parts and screen pixels, and run a second JVM.
 */
package telroro.trj;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import telroro.cgf.CGFDialog;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFLocation;
import telroro.cgf.CGFMainFrame;
import telroro.cgf.CGFMenuSet;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.layer.CGFDialogLayer;
import telroro.trj.action.TRJMapInfoDialogAction;
import telroro.trj.action.TRJMapSelectDialogAction;
import telroro.trj.layer.TRJPlayerInfoLayer;

/**
 * ゲームを利用者と同じ順で起動し、部品のクリックが届くハンドラを呼ぶテスト用の補助クラスです。
 */
public class TRJTestSupport {

	/** TRJMain.main と同じく起動し、トップメニューの表示を待ちます。 */
	public static TRJMain startMain() {
		// Waits until the dialog mode reports "setup0", the top menu, so callers can click its
		// parts at once.
		TRJMain main = new TRJMain();
		main.start();
		waitFor(() -> "setup0".equals(currentDialog(main)));
		return main;
	}

	/** 表示中のダイアログ名を返します。 */
	public static String currentDialog(TRJMain main) {
		// Right after start the game data may not exist yet, so null here means no dialog rather
		// than an error; waitFor callers simply poll again.
		if (main.getGameData() == null) {
			return null;
		}
		return ((CGFDialogMode) main.getGameData().getModeList().get("DialogMode")).getDialogName();
	}

	/** 部品のクリックで呼ばれるハンドラを呼びます。 */
	public static void click(TRJMain main, String name) {
		((CGFUIHandler) main.getGameData().getHandlerMap().get(name)).onClick();
	}

	/**
	 * メッセージボックスを表示して、閉じられるのを待つところまで進んだスレッドの数です。表示されてもまだ待ちに入る前に
	 * 答えると、ボックスは閉じるのにそのスレッドはいつまでも待ち続けます。
	 */
	public static int modalWaits() {
		// Counts threads in WAITING whose stack holds java.awt.WaitDispatchSupport, which is where
		// a modal dialog's show blocks its caller; the break keeps each thread from being counted
		// more than once.
		int count = 0;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			if (entry.getKey().getState() != Thread.State.WAITING) {
				continue;
			}
			for (StackTraceElement element : entry.getValue()) {
				if ("java.awt.WaitDispatchSupport".equals(element.getClassName())) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	/** 表示中のメッセージボックス(JOptionPane)に、表示したスレッドが待ちに入ってから OK で答えます。 */
	public static void answerMessageBoxes() {
		List<JOptionPane> panes = optionPanes();
		// Answers nothing unless every shown box has a blocked thread; with two boxes but one
		// waiting thread it returns, and the caller must call again later. setValue runs on the
		// event thread because the pane is a Swing component.
		if (panes.size() <= modalWaits()) {
			for (JOptionPane pane : panes) {
				SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
			}
		}
	}

	/** 表示中のダイアログの中身(最初の部品)です。 */
	private static List<Component> dialogContents() {
		// Only the first child of each showing dialog's content pane is taken, which is where the
		// JOptionPane or JFileChooser sits; dialogs with an empty content pane are skipped.
		List<Component> contents = new ArrayList<Component>();
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getRootPane() != null
					&& ((JDialog) window).getContentPane().getComponentCount() > 0) {
				contents.add(((JDialog) window).getContentPane().getComponent(0));
			}
		}
		return contents;
	}

	/** 表示中のメッセージボックスです。 */
	public static List<JOptionPane> optionPanes() {
		List<JOptionPane> panes = new ArrayList<JOptionPane>();
		for (Component content : dialogContents()) {
			if (content instanceof JOptionPane) {
				panes.add((JOptionPane) content);
			}
		}
		return panes;
	}

	/**
	 * 別スレッドで部品をクリックし、クリックが終わって until が成り立つまで、出るメッセージボックスに answer
	 * で答えます。出た文面を返します。
	 */
	public static List<String> clickAnswering(TRJMain main, String part, int answer, BooleanSupplier until) {
		// The click runs on its own thread, so a modal box it opens blocks that thread and not the
		// test.
		Thread thread = new Thread(() -> click(main, part));
		thread.start();
		List<String> messages = new ArrayList<String>();
		// Uses an identity set because a pane stays showing until the event thread processes
		// setValue; without the set, the next poll would answer and record it again.
		Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		waitFor(() -> {
			List<JOptionPane> panes = optionPanes();
			// 出ているどのボックスも、表示したスレッドが待ちに入ってから答えます。
			if (panes.size() <= modalWaits()) {
				for (JOptionPane pane : panes) {
					if (answered.add(pane)) {
						messages.add(String.valueOf(pane.getMessage()));
						SwingUtilities.invokeLater(() -> pane.setValue(answer));
					}
				}
			}
			// Done only when the click thread has finished, meaning every box it opened was
			// answered, and the caller's extra condition also holds; otherwise waitFor fails after
			// 60 seconds.
			return !thread.isAlive() && until.getAsBoolean();
		});
		return messages;
	}

	/**
	 * 別スレッドで部品をクリックし、終わるまで、出るメッセージボックスに answer で答え、ファイル選択では file
	 * を選びます。出た文面を返します。
	 */
	public static List<String> clickChoosing(TRJMain main, String part, File file, int answer) {
		Thread thread = new Thread(() -> click(main, part));
		thread.start();
		List<String> messages = new ArrayList<String>();
		Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		waitFor(() -> {
			List<Component> contents = dialogContents();
			// 出ているどのダイアログも、表示したスレッドが待ちに入ってから答えます。
			if (contents.size() <= modalWaits()) {
				for (Component content : contents) {
					if (content instanceof JOptionPane && answered.add(content)) {
						messages.add(String.valueOf(((JOptionPane) content).getMessage()));
						SwingUtilities.invokeLater(() -> ((JOptionPane) content).setValue(answer));
					} else if (content instanceof JFileChooser && answered.add(content)) {
						JFileChooser chooser = (JFileChooser) content;
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						});
					}
				}
			}
			return !thread.isAlive();
		});
		return messages;
	}

	/** 次に開くファイル選択で file を選んで決定します(別スレッド)。 */
	public static void approveChooser(File file) {
		// Returns at once, and the background thread waits up to 30 seconds for the chooser, so
		// this must be called before the click that opens it.
		new Thread(() -> {
			JFileChooser chooser = waitForWindow(JFileChooser.class);
			SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
		}).start();
	}

	/** 表示したスレッドが閉じられるのを待ち始めたダイアログから、type の部品を探して返します(最大30秒)。 */
	public static <T> T waitForWindow(Class<T> type) {
		// Polls every 50 ms. A match found while no thread is blocked yet is ignored until a later
		// pass. On timeout it throws IllegalStateException naming the type.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog) {
					T found = find(((JDialog) window).getContentPane(), type);
					// Answered before the showing thread waits, the box closes but that thread waits on.
					if (found != null && modalWaits() > 0) {
						return found;
					}
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("no " + type.getSimpleName());
	}

	private static <T> T find(Container container, Class<T> type) {
		// Searches depth-first, checking the container itself before its children, and returns the
		// first match or null.
		if (type.isInstance(container)) {
			return type.cast(container);
		}
		for (Component child : container.getComponents()) {
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static CGFDialogMode dialogMode(TRJMain main) {
		return (CGFDialogMode) main.getGameData().getModeList().get("DialogMode");
	}

	public static CGFDialogLayer dialogLayer(TRJMain main) {
		return (CGFDialogLayer) main.getGameData().getLayer("dialogLayer");
	}

	/** 盤の上に表示中のダイアログ名です。 */
	public static String shownDialog(TRJMain main) {
		CGFDialog dialog = dialogLayer(main).getCurrentDispDialog();
		return dialog != null && dialog.isEnable() ? dialog.getName() : null;
	}

	public static CGFUIImage dialogPart(TRJMain main, String part) {
		return (CGFUIImage) dialogLayer(main).getCurrentDispDialog().getPartsMap().get(part);
	}

	/** プレイヤー情報の部品のラベルです。 */
	public static String playerInfoLabel(TRJMain main, String part) {
		TRJPlayerInfoLayer layer = (TRJPlayerInfoLayer) main.getGameData().getLayer("PlayerInfoLayer");
		return ((CGFUIImage) layer.getPlayerInfoDialog().getPartsMap().get(part)).getLabel();
	}

	/** ゲーム画面の盤面のうち、いま画面に見えている画素です(待っている再描画を済ませてから撮ります)。 */
	public static int[] boardOnScreen(TRJMain main) throws Exception {
		CGFMainFrame.ImagePanel panel = find(main.getMainFrame(), CGFMainFrame.ImagePanel.class);
		// An empty invokeAndWait returns only after events queued before it, such as pending
		// repaints, have run; sync then flushes the toolkit's drawing before the capture.
		SwingUtilities.invokeAndWait(() -> { });
		Toolkit.getDefaultToolkit().sync();
		Rectangle visible = panel.getVisibleRect();
		Point origin = panel.getLocationOnScreen();
		// getVisibleRect is in panel coordinates, so shifting it by the panel's screen origin
		// gives the screen area that Robot needs.
		visible.translate(origin.x, origin.y);
		BufferedImage image = new Robot().createScreenCapture(visible);
		// Pixels come back row by row as width times height values; for example, a 400 by 300
		// visible area gives 120000 ints.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** 盤面の何も無いマスを右クリックしてメニュー1を開きます。 */
	public static void openMenu1(TRJMain main) {
		// Right-clicks the point (300, 300) through whatever mode is current, then asserts that
		// the dialog layer shows an enabled menu named "menu1".
		main.getGameData().getCurrentMode().rightClick(new Point(300, 300));
		CGFMenuSet menu = dialogLayer(main).getCurrentDispMenu();
		assertTrue(menu != null && menu.isEnable() && "menu1".equals(menu.getName()));
	}

	/** トップメニューから地図 01 で人間1人とコンピュータ1人のゲームを始めます。 */
	public static void newGameOnFirstMap(TRJMain main) {
		// Goes from the top menu to map selection and then map info; each step waits for its own
		// dialog, so the three calls must stay in this order.
		click(main, "setup0.newgame");
		chooseMap(main, "mapselect.gazo2");
		startFromMapInfo(main);
	}

	/** 地図選択の縮小画像ができてから地図を選び、地図情報の大きな画像ができるまで待ちます。 */
	public static void chooseMap(TRJMain main, String part) {
		waitFor(() -> "mapselect".equals(currentDialog(main)));
		TRJMapSelectDialogAction select = (TRJMapSelectDialogAction) dialogMode(main).getAction("mapselect");
		// Waits until no thumbnail jobs remain before clicking, so the click lands on a finished
		// map-select screen.
		waitFor(() -> select.getCreateImageMap().isEmpty());
		click(main, part);
		waitFor(() -> "mapinfo".equals(currentDialog(main)));
		waitForMapImage(main);
	}

	/** 地図情報から始め、プレイヤー設定を抜けてゲームを始めます。 */
	public static void startFromMapInfo(TRJMain main) {
		waitFor(() -> "mapinfo".equals(currentDialog(main)));
		waitForMapImage(main);
		click(main, "mapinfo.start");
		waitFor(() -> "setup2".equals(currentDialog(main)));
		// Presses the player-setup dialog's next button twice to get through it into the game.
		click(main, "setup2.next");
		click(main, "setup2.next");
	}

	/** 地図情報の大きな画像ができるまで開始できません。 */
	public static void waitForMapImage(TRJMain main) {
		TRJMapInfoDialogAction info = (TRJMapInfoDialogAction) dialogMode(main).getAction("mapinfo");
		// A null image creator means the large map image is finished.
		waitFor(() -> info.getImageCreator() == null);
	}

	/**
	 * 人間の建設フェイズで資金を与え、大都市 Alpha と Gamma を結ぶ線路を引いてフェイズを終えます。
	 * ターン終了フェイズが勝利条件を確かめ、勝利画面になります。出たメッセージを messages に加え、勝った人間を返します。
	 */
	public static TRJPlayer winAsHuman(TRJMain main, List<String> messages) {
		TRJGameData data = main.getGameData();
		// Polls until the phase manager exists and the game is running. While in movement phase 1
		// it clicks the finish-phase handler to move on, and it stops at construction phase 4.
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
		// Money is set high so every rail added below can be paid for.
		player.setMoney(100000);
		// Alpha の端 r6c8 から斜めに r10c12 へ、そこから真下に Gamma (r15c12) へ。
		int row = 6;
		int col = 8;
		// Traced: (6,8)-(7,9), (7,9)-(8,10), (8,10)-(9,11), (9,11)-(10,12); after that the column
		// stays 12 from (10,12) down to (15,12). That makes nine segments in all, each owned by
		// the turn player.
		while (row < 15) {
			int nextCol = col < 12 ? col + 1 : col;
			data.getRailManager().addRail(data.getRailManager().createRail(new CGFLocation(row, col),
					new CGFLocation(row + 1, nextCol), player.getNo(), false));
			row++;
			col = nextCol;
		}
		// Finishing the phase may raise message boxes. Each is answered with OK and its text kept,
		// until the click thread ends and the prize dialog shows.
		messages.addAll(clickAnswering(main, "menu1.finishphase", JOptionPane.OK_OPTION,
				() -> "prize".equals(currentDialog(main))));
		return player;
	}

	/** 業務一覧の二列に表示された業務(並べ替え後)です。 */
	public static Set bizListLabels(TRJMain main) {
		Set labels = new HashSet();
		// Reads parts bizlist.biz01 to bizlist.biz012 and bizlist.biz11 to bizlist.biz112, 24 in
		// all. Only enabled parts count, and equal labels collapse in the set.
		for (int col = 0; col < 2; col++) {
			for (int row = 1; row <= 12; row++) {
				CGFUIImage part = dialogPart(main, "bizlist.biz" + col + row);
				if (part.isEnable()) {
					labels.add(part.getLabel());
				}
			}
		}
		return labels;
	}

	/** 業務やイベントの一覧の表示文です。 */
	public static Set texts(List counters) {
		Set texts = new HashSet();
		// Sorts a copy so the caller's list is left unchanged; the elements must be TRJCounter and
		// comparable with each other, or the sort or the cast throws.
		List sorted = new ArrayList(counters);
		Collections.sort(sorted);
		for (Iterator ite = sorted.iterator(); ite.hasNext();) {
			texts.add(((TRJCounter) ite.next()).toTextString());
		}
		return texts;
	}

	public static int freePort() throws Exception {
		// Binding to port 0 lets the system pick a free port; the socket closes on return so the
		// code under test can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** このテストのクラスパスで mainClass を別のJVMで起動し、その出力を out に集めます。 */
	public static Process startJava(StringBuffer out, Class mainClass, String... args) throws Exception {
		// Reuses this JVM's class path so the child can load the same classes; the args follow the
		// main class name.
		List<String> command = new ArrayList<String>(List.of("java", "-cp", System.getProperty("java.class.path"),
				mainClass.getName()));
		command.addAll(List.of(args));
		// Standard error is merged into standard output, so one reader thread collects both.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Drains the child's output into out line by line, adding a newline after each. out is a
		// StringBuffer, whose methods are synchronized, so the test can read it while this thread
		// appends. Because the reader is a daemon, it does not keep the test JVM alive.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
				String line;
				while ((line = in.readLine()) != null) {
					out.append(line).append('\n');
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		return process;
	}

	/** コンソールの入力欄で Enter を押し、期待する表示が現れるのを待って増えた表示を返します。 */
	public static String console(TRJMain main, String line, String expected) throws Exception {
		Document doc = main.getConsole().getConsoleArea().getDocument();
		// Text already in the console before the command is left out of both the wait and the
		// result.
		int before = doc.getLength();
		// The input is set and its action fired on the event thread, as Swing components require.
		SwingUtilities.invokeAndWait(() -> {
			main.getConsole().getInputArea().setText(line);
			main.getConsole().getInputArea().postActionEvent();
		});
		waitFor(() -> text(doc, before).contains(expected));
		return text(doc, before);
	}

	private static String text(Document doc, int from) {
		try {
			// Returns everything from the given offset to the end; if that offset is past the
			// current length, getText throws and the error becomes an IllegalStateException.
			return doc.getText(from, doc.getLength() - from);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 条件が成り立つまで待ちます(最大60秒)。 */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 60000);
	}

	/** 条件が成り立つまで待ちます。 */
	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is tested before any deadline check, so a condition that is already true
		// returns at once even with a zero timeout. It runs on the calling thread, not the event
		// thread.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
