/*
 * Runs save, load, board picture, return to top, top-menu load and replay, and phase end and
 * cancel against one shared game of one human and one computer player. gameInPlay reuses the
 * running game when it is already the human's move and otherwise starts a new one from the top
 * menu. snapshot and players turn the turn, phase, players and businesses on the board into one
 * string, so that the state before a save and after a load can be compared as text. Chooser and
 * message answers are arranged before the click that opens them, because those dialogs are modal
 * and block the clicking thread.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.approveChooser;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.dialogLayer;
import static telroro.trj.TRJTestSupport.dialogMode;
import static telroro.trj.TRJTestSupport.newGameOnFirstMap;
import static telroro.trj.TRJTestSupport.openMenu1;
import static telroro.trj.TRJTestSupport.shownDialog;
import static telroro.trj.TRJTestSupport.waitFor;
import static telroro.trj.TRJTestSupport.waitForWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telroro.cgf.CGFDialog;
import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFUIImage;
import telroro.trj.phase.TRJPhaseManager;

/**
 * 対戦中のセーブ、ロード、盤面画像、トップメニューへの戻り、トップメニューからのロードとリプレイ、
 * フェイズ終了・キャンセル・列車改良のテストです。ファイル選択と確認はモーダルなので別スレッドから操作します。
 */
public class TRJSaveLoadTest {

	/**
	 * Shared across tests; a test may leave a game running, and gameInPlay and toTop bring it back
	 * to a known state.
	 */
	private static TRJMain main;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		// Reaching the first move sooner also shortens the onMyTurn waits in every helper.
		main = TRJTestSupport.startMain();
		// Turn-start messages close at once, so that each new game reaches the first move sooner.
		main.getSetting().getValueMap().put("message_wait", "1");
	}

	@Test
	public void saveThenLoadFromTheMenuGivesTheSameGame() throws Exception {
		gameInPlay();
		File file = new File(folder.getRoot(), "game.tsz");
		String saved = snapshot();
		save(file);
		assertTrue(file.length() > 0);

		openMenu1(main);
		// Paying the loan changes the snapshot, so the later equality shows that the load really
		// restored the saved state.
		click(main, "menu1.payloan");
		assertFalse(saved.equals(snapshot()));

		load(file);
		assertEquals(saved, snapshot());

		// Saving the loaded game, loading and saving that again keeps the saved data's size.
		File again = new File(folder.getRoot(), "again.tsz");
		save(again);
		load(again);
		File third = new File(folder.getRoot(), "third.tsz");
		save(third);
		assertEquals(savedataSize(file), savedataSize(again));
		assertEquals(savedataSize(again), savedataSize(third));
	}

	@Test
	public void aSaveLoadsBackFromTheTopMenu() throws Exception {
		gameInPlay();
		File file = new File(folder.getRoot(), "top");
		String saved = snapshot();
		save(file);

		// The answering thread is started before the click, because menu1.top shows a modal
		// question that would block the click until it is answered.
		AtomicReference<String> question = answerOption(JOptionPane.OK_OPTION);
		openMenu1(main);
		click(main, "menu1.top");
		waitFor(() -> "setup0".equals(currentDialog(main)));
		assertTrue(question.get().contains("トップメニューに戻ります"));

		// The chooser was given a name without ".tsz"; the save added it and so does the load.
		approveChooser(file);
		click(main, "setup0.loadgame");
		waitFor(TRJSaveLoadTest::onMyTurn);
		assertEquals(saved, snapshot());
	}

	@Test
	public void boardPictureIsWrittenAsAReadablePng() throws Exception {
		gameInPlay();
		File file = new File(folder.getRoot(), "board");
		approveChooser(file);
		openMenu1(main);
		click(main, "menu1.image");

		// The chooser got "board", and the file written is board.png, at the board image's size.
		BufferedImage image = ImageIO.read(new File(folder.getRoot(), "board.png"));
		assertEquals(main.getGameData().getBoardImage().getWidth(), image.getWidth());
		assertEquals(main.getGameData().getBoardImage().getHeight(), image.getHeight());
		assertEquals("MovementMode", modeName());
	}

	@Test
	public void replayOfASavedGameStepsToWhereItWasSaved() throws Exception {
		gameInPlay();
		// One whole round: the human ends both phases, then the computer plays its turn.
		int turn = main.getGameData().getTurnManager().getTurn();
		openMenu1(main);
		click(main, "menu1.finishphase");
		waitFor(() -> "ConstructionMode".equals(modeName()) && main.getGameData().inOperation());
		openMenu1(main);
		click(main, "menu1.finishphase");
		// On a timeout the AssertionError is replaced by one naming the turn, player, phase, mode
		// and dialog.
		try {
			// The computer's turn is thinking time: allow it more than the usual minute on a busy machine.
			waitFor(() -> main.getGameData().getTurnManager().getTurn() > turn && onMyTurn(), 120000);
		} catch (AssertionError e) {
			throw new AssertionError("turn " + main.getGameData().getTurnManager().getTurn() + " of "
					+ turnPlayer().getName() + " in " + main.getGameData().getPhaseManager().getCurrentPhase().getPhaseName()
					+ ", mode " + modeName() + ", dialog " + shownDialog(main));
		}
		File file = new File(folder.getRoot(), "round.tsz");
		String saved = players();
		save(file);
		toTop();

		approveChooser(file);
		click(main, "setup0.replay");
		waitFor(() -> "replay".equals(shownDialog(main)));
		click(main, "replay.init");
		assertEquals(1, main.getGameData().getReplayIx());
		int steps = 0;
		// Each next click must keep the replay dialog up, and more than one step is needed to
		// reach the save point, so the replay steps through changes and does not jump.
		while (!main.getGameData().hasReplayFinished()) {
			click(main, "replay.next");
			assertEquals("replay", shownDialog(main));
			steps++;
		}
		assertTrue(steps > 1);
		assertEquals(saved, players());
	}

	@Test
	public void cancelTakesBackThePlacedTrainAndFinishPhaseEndsTheMove() {
		gameInPlay();
		TRJPlayer player = turnPlayer();
		// Any city serves; clicking it places the train there in the first move.
		TRJCity city = (TRJCity) main.getGameData().getCityMap().values().iterator().next();
		main.getGameData().getCurrentMode().click(main.getGameData().getLocationPoint(city.getLocation()));
		waitFor(() -> player.getTrainLoc() != null);

		openMenu1(main);
		click(main, "menu1.cancel");
		// Cancel must take the train off the board and keep the player in the movement phase.
		assertNull(player.getTrainLoc());
		assertEquals("MovementMode", modeName());

		openMenu1(main);
		click(main, "menu1.finishphase");
		waitFor(() -> "ConstructionMode".equals(modeName()) && main.getGameData().inOperation());
		// After the movement phase ends, the phase manager is expected to report phase number 4.
		assertEquals(4, main.getGameData().getPhaseManager().getPhaseNo());
	}

	@Test
	public void unreadableFilesAreRefusedAndPlayGoesOn() throws Exception {
		gameInPlay();
		String before = snapshot();
		// The same missing file gives different messages from the in-game menu and from the top
		// menu, and the in-game load leaves the game untouched.
		File missing = new File(folder.getRoot(), "missing.tsz");
		approveChooser(missing);
		AtomicReference<String> message = answerOption(JOptionPane.OK_OPTION);
		openMenu1(main);
		click(main, "menu1.load");
		assertEquals("ファイルは読み取れません", message.get());
		assertEquals(before, snapshot());

		toTop();
		approveChooser(missing);
		message = answerOption(JOptionPane.OK_OPTION);
		click(main, "setup0.loadgame");
		assertEquals("ファイルが読み込めません", message.get());
		assertEquals("setup0", shownDialog(main));

		// A text file named .tsz must be refused by replay too, and the top menu must still accept
		// mouse input afterwards.
		File notZip = folder.newFile("text.tsz");
		Files.write(notZip.toPath(), "not a saved game".getBytes("UTF-8"));
		approveChooser(notZip);
		message = answerOption(JOptionPane.OK_OPTION);
		click(main, "setup0.replay");
		assertEquals("ファイルが読み込めません", message.get());
		assertEquals("setup0", shownDialog(main));
		assertTrue(dialogMode(main).isMouseEnable());
	}

	// ---- helpers

	/** 人間の移動フェイズでなければ、トップメニューから地図1で人間1人とコンピュータ1人のゲームを始めます。 */
	private static void gameInPlay() {
		// Skipping setup when it is already the human's move lets tests share one game and saves
		// startup time.
		if (onMyTurn()) {
			return;
		}
		toTop();
		newGameOnFirstMap(main);
		waitFor(TRJSaveLoadTest::onMyTurn);
	}

	private static void toTop() {
		if ("setup0".equals(shownDialog(main))) {
			return;
		}
		// Phase threads are stopped before the setup starts again, so a running phase does not act
		// on the game after the top menu appears.
		if (main.getGameData().getPhaseManager() != null) {
			((TRJPhaseManager) main.getGameData().getPhaseManager()).waitAllStop();
		}
		main.getSetup().start();
		waitFor(() -> "setup0".equals(shownDialog(main)));
	}

	private static void save(File file) {
		approveChooser(file);
		openMenu1(main);
		click(main, "menu1.save");
		// The save is checked by the first entry of the message list, then the helper waits for
		// the human's move again.
		assertEquals("データをセーブしました", main.getGameData().getMessageList().get(0));
		waitFor(TRJSaveLoadTest::onMyTurn);
	}

	private static void load(File file) {
		approveChooser(file);
		openMenu1(main);
		click(main, "menu1.load");
		waitFor(TRJSaveLoadTest::onMyTurn);
	}

	private static long savedataSize(File file) throws Exception {
		try (ZipFile zip = new ZipFile(file)) {
			// The uncompressed size of the save data entry is compared, not the zip file's size.
			return zip.getEntry(TRJMapDocument.SAVEDATA_FILE).getSize();
		}
	}

	/** 手番、フェイズ、各プレイヤーと盤上の業務です。 */
	private static String snapshot() {
		// The on-board business keys go into a TreeSet, so their order in the snapshot does not
		// depend on the map's iteration order.
		TRJGameData data = main.getGameData();
		return data.getTurnManager().getTurn() + " " + data.getTurnManager().getTurnPlayer().getName() + " "
				+ data.getPhaseManager().getCurrentPhase().getPhaseName() + " " + players() + " "
				+ new TreeSet(data.getBusinessManager().getOnBoard().keySet());
	}

	/**
	 * Unlike the replay test's version, this also records how many businesses each train carries.
	 */
	private static String players() {
		List list = new ArrayList();
		Iterator ite = main.getGameData().getPlayerList().iterator();
		for (int i = 0; i < main.getGameData().getNinzu(); i++) {
			TRJPlayer p = (TRJPlayer) ite.next();
			list.add(p.getName() + ":" + p.getMoney() + "/" + p.getLoan() + "@" + p.getTrainLoc() + " rails="
					+ p.countRailLength() + " type=" + p.getTrainType() + " load=" + p.getLoadBizList().size());
		}
		return list.toString();
	}

	private static boolean onMyTurn() {
		// Before a game starts there is no turn manager, and this check keeps the later calls from
		// failing.
		if (main.getGameData().getTurnManager() == null) {
			return false;
		}
		CGFDialog dialog = dialogLayer(main).getCurrentDispDialog();
		// It is the human's move only in the movement mode with input allowed, with seat AI "0",
		// and with no dialog shown or only a disabled one.
		return "MovementMode".equals(modeName()) && main.getGameData().inOperation()
				&& "0".equals(turnPlayer().getAi()) && (dialog == null || !dialog.isEnable());
	}

	private static TRJPlayer turnPlayer() {
		return (TRJPlayer) main.getGameData().getTurnManager().getTurnPlayer();
	}

	private static String modeName() {
		return main.getGameData().getCurrentMode().getModeName();
	}

	private static CGFUIImage menuPart(String part) {
		return (CGFUIImage) ((CGFDialogAction) dialogMode(main).getAction("menu1")).getMenu().getPartsMap().get(part);
	}

	/** 次に開くメッセージ・確認ボックスに value で答え、その文面を返します(別スレッド)。 */
	private static AtomicReference<String> answerOption(Object value) {
		// The thread waits for the next JOptionPane, stores its message and sets the answer on the
		// Swing event thread; callers read the message after the click returns.
		AtomicReference<String> message = new AtomicReference<String>();
		new Thread(() -> {
			JOptionPane pane = waitForWindow(JOptionPane.class);
			message.set(String.valueOf(pane.getMessage()));
			SwingUtilities.invokeLater(() -> pane.setValue(value));
		}).start();
		return message;
	}

}
