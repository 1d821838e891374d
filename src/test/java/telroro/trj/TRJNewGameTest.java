/*
 * Plays new games against the computer through the real user interface, clicking named dialog
 * parts and polling game state with waitFor. newGame walks from the top menu through map choice,
 * map info and player setup, then waits for the first turn. waitForMode waits until the named mode
 * is current and the game accepts input. Board actions go straight to the current mode's click,
 * moveMouse and releaseMouse at screen points from point(). The first test returns to the top menu
 * after each map so the next loop starts at setup0; the second test plays two turns of placing,
 * building, cancelling and moving.
 */
package telroro.trj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.boardOnScreen;
import static telroro.trj.TRJTestSupport.chooseMap;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.playerInfoLabel;
import static telroro.trj.TRJTestSupport.waitFor;

import java.awt.Point;

import org.junit.Test;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFMode;
import telroro.cgf.CGFPlayer;

/**
 * トップメニューから始める対コンピュータ戦のテストです。
 */
public class TRJNewGameTest {

	/** 新しいゲームを地図選択、地図情報、プレイヤー設定の順に進め、最初の手番を待ちます。 */
	private static void newGame(TRJMain main, String mapPart, String... aiParts) {
		// Each click must come after the previous dialog has appeared; waiting for setup2 here
		// keeps the seat clicks from landing on the map info dialog.
		click(main, "setup0.newgame");
		chooseMap(main, mapPart);
		click(main, "mapinfo.start");
		waitFor(() -> "setup2".equals(currentDialog(main)));
		// Each listed part is clicked once, so passing the same seat twice would toggle it twice.
		for (String aiPart : aiParts) {
			click(main, aiPart);
		}
		click(main, "setup2.next");
		click(main, "setup2.next");
		// The game counts as started only when a turn manager exists and both turn and phase
		// number are at least 1; the null check comes first because the turn manager is absent
		// until setup finishes.
		waitFor(() -> main.getGameData().getTurnManager() != null && main.getGameData().getTurnManager().getTurn() >= 1
				&& main.getGameData().getTurnManager().getPhaseNo() >= 1);
	}

	/**
	 * The cast holds because the turn manager is expected to hand out TRJPlayer objects in this
	 * game.
	 */
	private static TRJPlayer turnPlayer(TRJMain main) {
		return (TRJPlayer) main.getGameData().getTurnManager().getTurnPlayer();
	}

	/** 手番のプレイヤーが操作できるモードになるまで待ちます。 */
	private static CGFMode waitForMode(TRJMain main, String modeName) {
		// Matching the mode name alone is not enough, because the mode can already be set while
		// input is still blocked; inOperation must also be true.
		waitFor(() -> modeName.equals(main.getGameData().getCurrentMode().getModeName()) && main.getGameData().inOperation());
		return main.getGameData().getCurrentMode();
	}

	/**
	 * Converts a board cell to the screen point the mode expects, so that clicks hit the cell's
	 * position on the drawn board.
	 */
	private static Point point(TRJMain main, int row, int col) {
		return main.getGameData().getLocationPoint(new CGFLocation(row, col));
	}

	@Test
	public void newGameOnEachMapReachesFirstTurnWithChosenPlayers() {
		TRJMain main = TRJTestSupport.startMain();
		String[] maps = { "mapselect.gazo2", "mapselect.gazo3", "mapselect.gazo1" };
		for (String map : maps) {
			newGame(main, map, "setup2.ai2");
			assertEquals(1, main.getGameData().getTurnManager().getTurn());
			assertNotNull(main.getGameData().getMapInfo().getTitle());
			// 1番目の席と、人間に切り替えた2番目の席だけが人間です。
			int humans = 0;
			// Only the first getNinzu entries of the player list are counted, and a seat is human
			// when its getAi value is "0".
			for (int i = 0; i < main.getGameData().getNinzu(); i++) {
				if ("0".equals(((CGFPlayer) main.getGameData().getPlayerList().get(i)).getAi())) {
					humans++;
				}
			}
			assertEquals(2, humans);
			// 手番の案内が閉じてから menu1.top で確認に答えてトップメニューへ戻ります。
			waitForMode(main, "MovementMode");
			// menu1.top opens a confirmation that blocks, so it is clicked on its own thread while
			// this loop answers message boxes until the top menu shows.
			new Thread(() -> click(main, "menu1.top")).start();
			waitFor(() -> {
				TRJTestSupport.answerMessageBoxes();
				return "setup0".equals(currentDialog(main));
			});
		}
	}

	@Test
	public void humanTurnPlacesMovesBuildsAndEnds() throws Exception {
		TRJMain main = TRJTestSupport.startMain();
		// 2人とも人間にして、先に手番を得たプレイヤーを操作します。
		newGame(main, "mapselect.gazo2", "setup2.ai2");
		waitForMode(main, "MovementMode");
		TRJPlayer player = turnPlayer(main);
		assertEquals("0", player.getAi());
		// 1手目: 大都市 Alpha (r5c7) に列車を置きます。
		CGFMode mode = waitForMode(main, "MovementMode");
		mode.click(point(main, 5, 7));
		waitFor(() -> new CGFLocation(5, 7).equals(player.getTrainLoc()));
		click(main, "menu1.finishphase");
		// 建設: 都市の端 r6c7 を始点に、r9c7 まで線路を引きます。
		CGFMode construction = waitForMode(main, "ConstructionMode");
		int money = player.getMoney();
		// preview clicks the start cell and keeps moving the mouse to the end cell until a route
		// list exists, because a single move may come before the route has been computed.
		Runnable preview = () -> {
			construction.click(point(main, 6, 7));
			waitFor(() -> {
				construction.moveMouse(point(main, 9, 7));
				return ((telroro.trj.mode.TRJConstructionMode) construction).getRouteList() != null;
			});
		};
		// Releasing the mouse on the previewed end cell commits the build; without the preview
		// there would be no route to build.
		Runnable build = () -> {
			preview.run();
			construction.releaseMouse(point(main, 9, 7));
		};
		// 予告線が出ている間のクリック(始点の再クリックで選択を解除します)も止まらずに終わります。
		preview.run();
		// The click runs on its own thread with a five-second join, so a hang makes the assertion
		// fail instead of blocking the whole test.
		Thread reclick = new Thread(() -> construction.click(point(main, 6, 7)));
		reclick.start();
		reclick.join(5000);
		assertTrue(!reclick.isAlive());
		build.run();
		assertTrue(player.getCost() > 0);
		// キャンセルの直後に、画面のプレイヤー情報は巻き戻した費用を表示しています。
		click(main, "menu1.cancel");
		assertEquals(0, player.getCost());
		// Capturing the board before a repaint and comparing it afterwards shows that the screen
		// already showed the rolled-back cost before anything forced a redraw.
		int[] shown = boardOnScreen(main);
		main.getMainFrame().repaintPanel();
		assertArrayEquals(shown, boardOnScreen(main));
		build.run();
		click(main, "menu1.finishphase");
		// Money drops only once the phase ends, not when the build is committed, so the wait
		// starts from the amount read before building.
		waitFor(() -> player.getMoney() < money);
		assertNotNull(main.getGameData().getRailManager().getRail(new CGFLocation(8, 7), new CGFLocation(9, 7)));
		// もう一人の手番を終えた後、2手目: 線路に沿って1マスずつ動きます。
		waitFor(() -> turnPlayer(main) != player);
		waitForMode(main, "MovementMode");
		click(main, "menu1.finishphase");
		waitForMode(main, "ConstructionMode");
		click(main, "menu1.finishphase");
		waitFor(() -> main.getGameData().getTurnManager().getTurn() == 2 && turnPlayer(main) == player);
		mode = waitForMode(main, "MovementMode");
		// 移動残は1マスごとに減ります。
		mode.click(point(main, 6, 7));
		// The label holds the remaining moves as a number; one step from r5c7 to r6c7 must leave
		// it below the train's speed.
		int rest = Integer.parseInt(playerInfoLabel(main, "playerinfo.moverest"));
		assertTrue(rest < player.getTrainSpeed());
		mode.click(point(main, 7, 7));
		waitFor(() -> new CGFLocation(7, 7).equals(player.getTrainLoc()));
		assertTrue(Integer.parseInt(playerInfoLabel(main, "playerinfo.moverest")) < rest);
		// 移動をキャンセルした直後も、画面の移動残は巻き戻っています。
		click(main, "menu1.cancel");
		shown = boardOnScreen(main);
		main.getMainFrame().repaintPanel();
		assertArrayEquals(shown, boardOnScreen(main));
		click(main, "menu1.finishphase");
		waitForMode(main, "ConstructionMode");
		click(main, "menu1.finishphase");
		waitFor(() -> turnPlayer(main) != player);
	}
}
