/*
 * Exercises the screens opened from menu 1 and menu 2 during one game shared by the whole class,
 * with one human and one computer player. startGame runs once, and backToBoard runs after every
 * test, closing any dialog and waiting until the human can move again. Tests run in no declared
 * order and leave their changes to the game behind, so each one reads the current state rather
 * than assuming a fresh game. The helpers reach menu 2 only through menu 1's info item and read
 * parts by name from dialog and menu actions.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.bizListLabels;
import static telroro.trj.TRJTestSupport.chooseMap;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.clickAnswering;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.dialogLayer;
import static telroro.trj.TRJTestSupport.dialogMode;
import static telroro.trj.TRJTestSupport.dialogPart;
import static telroro.trj.TRJTestSupport.newGameOnFirstMap;
import static telroro.trj.TRJTestSupport.openMenu1;
import static telroro.trj.TRJTestSupport.playerInfoLabel;
import static telroro.trj.TRJTestSupport.shownDialog;
import static telroro.trj.TRJTestSupport.startFromMapInfo;
import static telroro.trj.TRJTestSupport.texts;
import static telroro.trj.TRJTestSupport.waitFor;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import telroro.cgf.CGFDialog;
import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFMenuSet;
import telroro.cgf.CGFUIImage;
import telroro.cgf.layer.CGFInfoBoardLayer;
import telroro.cgf.layer.CGFLayer;
import telroro.trj.action.TRJBizListDialogAction;
import telroro.trj.layer.TRJCityNameLayer;

/**
 * 対戦中のメニュー1・メニュー2から開く画面(一覧、情報、表示切替)のテストです。
 * 一つのゲーム(人間1人とコンピュータ1人)を始め、各テストは盤面に戻ってから終わります。
 */
public class TRJGameMenuTest {

	/**
	 * Static and shared by all tests. A change one test makes, such as paying debt or toggling a
	 * layer, is still there for the tests that follow.
	 */
	private static TRJMain main;

	@BeforeClass
	public static void startGame() {
		main = TRJTestSupport.startMain();
		newGameOnFirstMap(main);
		// Tests start only once the human can act in the movement phase with no enabled dialog.
		waitFor(TRJGameMenuTest::onMyTurn);
	}

	/** 開いた画面を閉じ、人間の移動フェイズの盤面に戻します。 */
	@After
	public void backToBoard() {
		// closeDialog runs even when nothing is open. The wait then covers any computer turns
		// before the human can move again.
		main.getGameData().closeDialog();
		waitFor(TRJGameMenuTest::onMyTurn);
	}

	@Test
	public void payLoanLowersTheDebt() {
		TRJPlayer player = turnPlayer();
		int money = player.getMoney();
		int loan = player.getLoan();
		openMenu1(main);
		assertTrue(menuPart("menu1", "menu1.payloan").isEnable());

		click(main, "menu1.payloan");

		// Money and loan must both fall by the same 55, and the debt label on the player info
		// board must show the new loan, with trim removing its padding.
		assertEquals(money - 55, player.getMoney());
		assertEquals(loan - 55, player.getLoan());
		assertEquals(String.valueOf(loan - 55), playerInfoLabel(main, "playerinfo.debt").trim());
		// 借金が無くなったので、次に開くメニューでは返済できない
		openMenu1(main);
		assertFalse(menuPart("menu1", "menu1.payloan").isEnable());
	}

	@Test
	public void aMessageClosedByHandLeavesTheNextItsWholeTime() throws Exception {
		// 手で閉じたメッセージの時間切れが、次に出したメッセージを早く閉じることはありません。
		main.getGameData().displayMessageList(List.of("1"), null, 500);
		click(main, "message.close");
		main.getGameData().displayMessageList(List.of("2"), null, 60000);
		Thread.sleep(1000);
		assertEquals("message", shownDialog(main));
	}

	@Test
	public void cityNamesAndReadingsSwitchOnAndOff() {
		TRJCityNameLayer layer = (TRJCityNameLayer) main.getGameData().getLayer("cityName");
		openMenu1(main);
		click(main, "menu1.cityname");
		assertFalse(layer.isDisp());
		// When off, the label starts with two spaces where the check mark stands when on.
		assertEquals("  都市名", menuPart("menu1", "menu1.cityname").getLabel());
		openMenu1(main);
		click(main, "menu1.cityname");
		assertTrue(layer.isDisp());
		assertEquals("✓ 都市名", menuPart("menu1", "menu1.cityname").getLabel());

		// Kana display is toggled twice from whatever state earlier tests left, so the test only
		// checks that it flips and then returns.
		boolean kana = main.getGameData().isKanaDisp();
		openMenu1(main);
		click(main, "menu1.kana");
		assertEquals(!kana, main.getGameData().isKanaDisp());
		openMenu1(main);
		click(main, "menu1.kana");
		assertEquals(kana, main.getGameData().isKanaDisp());
	}

	@Test
	public void scaleMenuZoomsTheBoard() {
		float initial = main.getGameData().getScale();
		openMenu1(main);
		click(main, "menu1.scale");
		assertEquals("menu3", shownMenu());

		click(main, "menu3.s150");
		// The product of the scale and the base scale must be 1.5 after s150. Standard must then
		// restore the starting scale within 0.01.
		assertEquals(1.5f, main.getGameData().getScale() * CGFGameData.getBaseScale(), 0.001f);
		click(main, "menu3.standard");
		assertEquals(initial, main.getGameData().getScale(), 0.01f);
		click(main, "menu3.exit");
		// null from shownMenu means no menu is open or the current one is disabled.
		assertEquals(null, shownMenu());
	}

	/** ルートの表示ではクリックでルート画面へ、その後のエリアILではクリックで盤面へ戻ります。 */
	@Test
	public void routeAndAreaImportanceMapDimTheBoardUntilAClick() {
		CGFLayer terrain = main.getGameData().getLayer("terrainLayer");
		openMenu1(main);
		click(main, "menu1.route");
		// Route mode sets the terrain layer's transparency below its default, and the later clicks
		// must restore the default value.
		assertEquals("routeMode", modeName());
		assertTrue(terrain.getTransparency() < terrain.getDefaultTransparency());

		// The click goes straight to the current mode in board coordinates, without passing
		// through the window.
		main.getGameData().getCurrentMode().click(boardPoint());
		assertEquals("route", shownDialog(main));
		click(main, "route.close");
		waitFor(TRJGameMenuTest::onMyTurn);
		assertEquals(terrain.getDefaultTransparency(), terrain.getTransparency(), 0.001f);

		openMenu2("menu2.areail");
		assertEquals("routeMode", modeName());
		assertTrue(terrain.getTransparency() < terrain.getDefaultTransparency());
		main.getGameData().getCurrentMode().click(boardPoint());
		// Unlike the route view, a click in the area view opens no dialog and goes straight back
		// to movement mode.
		assertEquals(null, shownDialog(main));
		assertEquals("MovementMode", modeName());
		assertEquals(terrain.getDefaultTransparency(), terrain.getTransparency(), 0.001f);
	}

	@Test
	public void messageLogListsTheJobsThatAppeared() {
		List log = main.getGameData().getMsgLogBizStack();
		// Jobs must already have appeared by this point in the game, or there would be no line to
		// check.
		assertFalse(log.isEmpty());
		openMenu1(main);
		click(main, "menu1.msglog");
		assertEquals("msglog", shownDialog(main));
		// 新しいものが先頭
		TRJBusiness newest = (TRJBusiness) log.get(log.size() - 1);
		assertEquals("仕事発生：" + newest.toTextString(), dialogPart(main, "msglog.line1").getLabel());
		assertEquals(Math.min(log.size(), 15), enabledLabels("msglog.line", 1, 15).size());
	}

	@Test
	public void jobListsShowTheJobsOnAndOffTheBoard() {
		TRJBusinessManager manager = main.getGameData().getBusinessManager();
		openMenu2("menu2.bizlist");
		assertEquals("bizlist", shownDialog(main));
		// bizListLabels returns a Set, so only the texts shown are compared, not their order.
		assertEquals(texts(new ArrayList(manager.getOnBoard().values())), bizListLabels(main));
		click(main, "bizlist.close");

		openMenu2("menu2.restbiz");
		List rest = manager.getRestBizList();
		assertFalse(rest.isEmpty());
		assertEquals(texts(rest), bizListLabels(main));
		click(main, "bizlist.close");

		openMenu2("menu2.compbiz");
		assertEquals(texts(manager.getCompBizList()), bizListLabels(main));
	}

	/** 25件以上の一覧(業務の多い地図)では、「最後」のタブは最後の番号のタブと同じページを表示します。 */
	@Test
	public void jobListLastTabShowsTheLastNumberedPage() {
		openMenu2("menu2.restbiz");
		TRJBizListDialogAction action = (TRJBizListDialogAction) dialogMode(main).getAction("bizlist");
		List list = new ArrayList();
		// Repeats the remaining jobs until there are at least 25. For example, 10 jobs become 30,
		// which gives the list several pages.
		while (list.size() <= 24) {
			list.addAll(action.getBizList());
		}
		action.setBizList(list);
		// Redisplays the dialog so it uses the longer list.
		dialogMode(main).dispDialog(action);
		// Starts at navi3 and moves to the highest enabled tab among navi4 to navi7, stopping at
		// the first disabled one. That tab is taken as the last numbered page.
		String lastNumber = "bizlist.navi3";
		for (int i = 4; i <= 7 && dialogPart(main, "bizlist.navi" + i).isEnable(); i++) {
			lastNumber = "bizlist.navi" + i;
		}
		click(main, lastNumber);
		Set lastPage = bizListLabels(main);

		// Going to page 1 first means navi9 must actually jump to the last page rather than leave
		// it unchanged.
		click(main, "bizlist.navi1");
		click(main, "bizlist.navi9");
		assertEquals(lastPage, bizListLabels(main));
	}

	@Test
	public void eventListsShowTheEventsStillToComeAndOpenOne() {
		openMenu2("menu2.event");
		assertEquals("evtlist", shownDialog(main));
		List running = main.getGameData().getEventManager().getEventList();
		List expected = new ArrayList();
		for (Iterator ite = running.iterator(); ite.hasNext();) {
			expected.add(((TRJEvent) ite.next()).toTextString());
		}
		// An empty running list is shown as one placeholder line.
		if (expected.isEmpty()) {
			expected.add("イベントはありません");
		}
		assertEquals(expected, enabledEventLabels());
		click(main, "evtlist.close");

		openMenu2("menu2.restevent");
		List labels = enabledEventLabels();
		assertFalse(labels.isEmpty());
		// 序盤はまだどのイベントも引かれていない
		assertEquals(Math.min(12, main.getGameData().getBusinessManager().getAllEventMap().size()), labels.size());

		// Opens the part in row 0, column 1 of the grid read by enabledEventLabels.
		click(main, "evtlist.event01");
		assertEquals("event", shownDialog(main));
	}

	@Test
	public void debugButtonStartsTheMapsEventOfItsNumber() {
		PrintStream savedErr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Standard error is captured for the whole test and restored in finally. Any printed text
		// containing "Exception" fails the test at the end.
		System.setErr(new PrintStream(err, true));
		// Expected event type codes for buttons 1 to 16, in button order.
		String[] types = "IT FT DR ST FL WV MT MS BM RC EQ SN IP TY GS SB".split(" ");
		try {
			// 続いている地図 01 のゲームの次に、地図 02 の新しいゲームで試します。
			for (String map : new String[] { "Sample Line", "Harbor Line" }) {
				if ("Harbor Line".equals(map)) {
					// Leaving for the top menu needs an OK answer to the confirmation.
					clickAnswering(main, "menu1.top", JOptionPane.OK_OPTION, () -> "setup0".equals(currentDialog(main)));
					click(main, "setup0.newgame");
					chooseMap(main, "mapselect.gazo3");
					startFromMapInfo(main);
					waitFor(TRJGameMenuTest::onMyTurn);
				}
				assertEquals(map, main.getGameData().getMapInfo().getTitle());
				TRJEventManager events = main.getGameData().getEventManager();
				TRJBusinessManager manager = main.getGameData().getBusinessManager();
				openMenu2("menu2.debug");
				assertEquals("debug", shownDialog(main));
				for (int i = 1; i <= 16; i++) {
					String no = String.valueOf(900 + i);
					click(main, String.format("debug.event%02d", i));
					// ボタン i は地図のイベント 900+i を起こします。税・整備・利払いは払わせて終わり、他は発生中になります。
					TRJEvent event = (TRJEvent) events.getDispList().get(events.getDispList().size() - 1);
					assertEquals(no, event.getCounter().getNo());
					assertEquals(no, types[i - 1], event.getEventExecuter().getEventType());
					// Types IT, FT, MT and IP must not stay running. All other types must be in
					// both the event list and the working event map under their number.
					boolean running = !List.of("IT", "FT", "MT", "IP").contains(types[i - 1]);
					assertEquals(no, running, events.getEventList().contains(event));
					assertEquals(no, running, manager.getWorkingEventMap().containsKey(no));
					// 季節営業(夏)は、その季節の仕事 3001 を盤に置きます。
					assertEquals(no, "SB".equals(types[i - 1]), manager.getOnBoard().containsKey("3001"));
				}
				main.getGameData().closeDialog();
				// イベントの表示を閉じ、人間のフェイズを終えて進めます。脱線で人間の次のターンの移動は飛ばされるので、
				// 一巡した後のその次のターンの移動フェイズまで待ちます。
				int turn = main.getGameData().getTurnManager().getTurn();
				waitFor(() -> {
					int now = main.getGameData().getTurnManager().getTurn();
					int phase = main.getGameData().getPhaseManager().getPhaseNo();
					// Movement is ended only in phase 1 of the starting turn, and construction in
					// phase 4. Any event dialog is closed first, so the game keeps advancing
					// without other input.
					boolean move = "MovementMode".equals(modeName()) && phase == 1 && now == turn;
					boolean build = "ConstructionMode".equals(modeName()) && phase == 4;
					if (now > turn + 1 && onMyTurn()) {
						return true;
					} else if ("event".equals(shownDialog(main))) {
						click(main, "event.close");
					} else if (main.getGameData().inOperation() && (move || build)) {
						click(main, "menu1.finishphase");
					}
					return false;
				});
			}
			// 他のテストのために、地図 01 の新しいゲームへ戻します。
			clickAnswering(main, "menu1.top", JOptionPane.OK_OPTION, () -> "setup0".equals(currentDialog(main)));
			newGameOnFirstMap(main);
		} finally {
			System.setErr(savedErr);
		}
		// Checked after standard error is restored, with the whole captured text as the failure
		// message.
		assertFalse(err.toString(), err.toString().contains("Exception"));
	}

	/** 山にイベントカードだけが残ると、イベント無しの配置(序盤、好景気の追加)は何も置かずに終わります。 */
	@Test(timeout = 30000)
	public void drawWithEventsOffAndOnlyEventCardsLeftPlacesNothing() {
		// The 30 second timeout makes the test fail instead of hanging if the placement does not
		// return.
		TRJBusinessManager manager = main.getGameData().getBusinessManager();
		Map stack = manager.getOffBoardMGStack();
		// A copy of the stack is put back in finally, so later tests see the original cards.
		Map saved = new HashMap(stack);
		try {
			// Removes every job card, leaving only the event cards.
			stack.values().removeIf(c -> c instanceof TRJBusiness);
			int events = stack.size();
			assertTrue(events > 0);
			// The placement call must return null and leave the number of remaining event cards
			// unchanged.
			assertEquals(null, manager.placeOnePeaceBiz("MG", true));
			assertEquals(events, stack.size());
		} finally {
			stack.clear();
			stack.putAll(saved);
		}
	}

	@Test
	public void cityListShowsTheCitiesAndMovesTheCursorToOne() {
		openMenu2("menu2.citylist");
		assertEquals("citylist", shownDialog(main));
		List labels = enabledLabels("citylist.city", 1, 12);
		// At most 12 city lines are enabled, and fewer when the map has fewer cities.
		assertEquals(Math.min(12, main.getGameData().getCityMap().size()), labels.size());

		click(main, "citylist.city01");
		TRJCity city = null;
		// Finds the city whose location equals the cursor. If several share it, the last one found
		// is kept.
		for (Iterator ite = main.getGameData().getCityMap().values().iterator(); ite.hasNext();) {
			TRJCity c = (TRJCity) ite.next();
			if (main.getGameData().getCursolLocation().equals(c.getLocation())) {
				city = c;
			}
		}
		assertTrue(city != null);
		assertTrue(labels.get(0) + " / " + city.getName(), ((String) labels.get(0)).contains(city.getName()));
	}

	@Test
	public void playerListShowsThePlayersAndOneOnTheInfoBoard() {
		openMenu2("menu2.player");
		assertEquals("playerlist", shownDialog(main));
		// Index 1 is the second player in the game's player list.
		TRJPlayer second = (TRJPlayer) main.getGameData().getPlayerList().get(1);
		assertEquals(second.getTitleName(), dialogPart(main, "playerlist.name2").getLabel());

		click(main, "playerlist.name2");
		// Clicking the name must put that player on the player info board.
		assertEquals(second.getName(), playerInfoLabel(main, "playerinfo.name"));
	}

	@Test
	public void informationDialogsOpenFromTheSecondMenu() {
		String[][] items = { { "menu2.person", "person" }, { "menu2.vc", "vc" }, { "menu2.stage", "stage" },
				{ "menu2.upgrade", "upgrade" }, { "menu2.about", "about" }, { "menu2.rank", "recordrank" },
				{ "menu2.debug", "debug" } };
		for (int i = 0; i < items.length; i++) {
			openMenu2(items[i][0]);
			assertEquals(items[i][0], items[i][1], shownDialog(main));
			// Called directly so each dialog is closed before the next one opens, as the @After
			// method would close it.
			backToBoard();
		}
		openMenu2("menu2.vc");
		assertTrue(enabledLabels("vc.line", 1, 4).toString(), enabledLabels("vc.line", 1, 4).toString().contains("資産条件"));
		backToBoard();
		openMenu2("menu2.rank");
		assertEquals(main.getGameData().getMapInfo().getTitle(), dialogPart(main, "recordrank.map").getLabel());
		backToBoard();
		openMenu1(main);
		click(main, "menu1.sound");
		assertEquals("sound", shownDialog(main));
	}

	@Test
	public void hoveringACityShowsItOnTheInfoBoard() {
		TRJCity city = (TRJCity) main.getGameData().getCityMap().values().iterator().next();
		// Moving the mouse through the mode to the city's point must move the cursor onto the
		// city's location.
		main.getGameData().getCurrentMode().moveMouse(main.getGameData().getLocationPoint(city.getLocation()));

		assertEquals(city.getLocation(), main.getGameData().getCursolLocation());
		CGFInfoBoardLayer info = (CGFInfoBoardLayer) main.getGameData().getLayer("InfoBoardLayer");
		// The first info line names the phase, and the city's name must appear among the lines.
		assertEquals("移動フェイズ", info.getMessageList().get(0));
		assertTrue(info.getMessageList().toString(), info.getMessageList().toString().contains(city.getName()));
	}

	@Test
	public void stopIsOffAndExitClosesTheMenuInALocalGame() {
		openMenu1(main);
		// Stop is disabled in this local game, and exit only closes the menu.
		assertFalse(menuPart("menu1", "menu1.stop").isEnable());
		click(main, "menu1.exit");
		assertEquals(null, shownMenu());
		assertEquals("MovementMode", modeName());
	}

	// ---- helpers

	/** 盤面の何も無いマスの位置(ボード座標)です。 */
	private static Point boardPoint() {
		return new Point(300, 300);
	}

	private static boolean onMyTurn() {
		CGFDialog dialog = dialogLayer(main).getCurrentDispDialog();
		// A current dialog that is disabled counts the same as no dialog.
		return "MovementMode".equals(modeName()) && main.getGameData().inOperation()
				&& (dialog == null || !dialog.isEnable());
	}

	private static String modeName() {
		return main.getGameData().getCurrentMode().getModeName();
	}

	private static TRJPlayer turnPlayer() {
		return (TRJPlayer) main.getGameData().getTurnManager().getTurnPlayer();
	}

	/** メニュー1のインフォメーションからメニュー2の項目を選びます。 */
	private static void openMenu2(String item) {
		openMenu1(main);
		click(main, "menu1.info");
		assertEquals("menu2", shownMenu());
		click(main, item);
	}

	private static String shownMenu() {
		CGFMenuSet menu = dialogLayer(main).getCurrentDispMenu();
		// A menu that exists but is disabled is reported as null, the same as no menu.
		return menu != null && menu.isEnable() ? menu.getName() : null;
	}

	private static CGFUIImage menuPart(String menu, String part) {
		// Looks the part up by name in the menu held by that menu's dialog action.
		return (CGFUIImage) ((CGFDialogAction) dialogMode(main).getAction(menu)).getMenu().getPartsMap().get(part);
	}

	/** 名前が prefix + from..to の部品のうち、有効なもののラベルを順に返します。 */
	private static List enabledLabels(String prefix, int from, int to) {
		List labels = new ArrayList();
		for (int i = from; i <= to; i++) {
			// City list parts use two-digit numbers, as in citylist.city01, while the others use
			// plain numbers, as in msglog.line1.
			CGFUIImage part = dialogPart(main, prefix + (prefix.startsWith("citylist") ? String.format("%02d", i) : String.valueOf(i)));
			if (part.isEnable()) {
				labels.add(part.getLabel());
			}
		}
		return labels;
	}

	private static List enabledEventLabels() {
		List labels = new ArrayList();
		// Scans the 2 by 6 grid, event01 to event06 and event11 to event16, so at most 12 labels.
		// Enabled parts with a null or empty label are skipped.
		for (int row = 0; row < 2; row++) {
			for (int col = 1; col <= 6; col++) {
				CGFUIImage part = dialogPart(main, "evtlist.event" + row + col);
				if (part.isEnable() && part.getLabel() != null && part.getLabel().length() > 0) {
					labels.add(part.getLabel());
				}
			}
		}
		return labels;
	}

}
