/*
 * Drives the game window as a network client against a TRJServerMain started in another JVM on a
 * free loopback port. Each test starts the server, joins through clientsetup, chooses map gazo2 as
 * first participant and takes seat 1. It then checks state through the window, the server's output
 * in serverOut, the server checker's one-line summary, and extra sockets that send requests under
 * another connection name. The window is created once and shared by all tests, so each test ends
 * by declining the reconnect prompt and returning to setup0; the After method kills the server and
 * cancels leftover option panes.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.chooseMap;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.console;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.dialogLayer;
import static telroro.trj.TRJTestSupport.freePort;
import static telroro.trj.TRJTestSupport.optionPanes;
import static telroro.trj.TRJTestSupport.shownDialog;
import static telroro.trj.TRJTestSupport.startJava;
import static telroro.trj.TRJTestSupport.waitFor;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.layer.CGFDialogLayer;
import telroro.cgf.net.CGFNetUtil;
import telroro.cgf.net.msg.CGFNetMsg;
import telroro.trj.cmd.TRJConstRailCommand;
import telroro.trj.mode.TRJConstructionMode;
import telroro.trj.net.TRJChangeData;
import telroro.trj.net.msg.TRJReqCommand;
import telroro.trj.net.msg.TRJReqConnect;

/**
 * 別のJVMで起動したネットワーク対戦サーバー(TRJServerMain)に、ゲーム画面からループバックで参加するテストです。
 */
public class TRJNetworkClientTest {

	/** 接続名 */
	private static final String NAME = "Tester";

	/**
	 * Shared by every test and static helper, so each test must leave it back at the top menu.
	 */
	private static TRJMain main;

	private Process server;

	/**
	 * Receives the server process output through startJava; tests poll it with indexOf for lines
	 * such as NetServer START and turn announcements.
	 */
	private final StringBuffer serverOut = new StringBuffer();

	/**
	 * Set by startServer and used for the client's connectport, the checker and the extra sockets.
	 */
	private int port;

	@BeforeClass
	public static void startWindow() {
		main = TRJTestSupport.startMain();
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
		}
		// 失敗したテストが開いたままにしたメッセージボックスを閉じます。
		JOptionPane pane;
		// At most ten panes are cancelled, with a 200 ms pause after each so that a pane opened in
		// response can appear before the next check.
		for (int i = 0; i < 10 && (pane = findOptionPane()) != null; i++) {
			JOptionPane open = pane;
			// The value is set on the event thread, and invokeAndWait makes it take effect before
			// the pause.
			SwingUtilities.invokeAndWait(() -> open.setValue(Integer.valueOf(JOptionPane.CANCEL_OPTION)));
			Thread.sleep(200);
		}
	}

	/** 空いているポートでサーバーを別のJVMで起動し、待ち受けを待ちます。 */
	private void startServer() throws Exception {
		// freePort supplies a number that the server process then binds.
		port = freePort();
		server = startJava(serverOut, TRJServerMain.class, String.valueOf(port));
		// Until the server logs NetServer START, connections to the port could find no listener.
		waitFor(() -> serverOut.indexOf("NetServer START") >= 0);
	}

	/** チェッカーの出力の一行を取得します。 */
	private String check() throws Exception {
		// Runs the server checker against this port and trims its output to the one tab-separated
		// line that the tests compare.
		return TRJServerCheckerMainTest.runChecker("127.0.0.1", String.valueOf(port)).trim();
	}

	/** 設定の接続先ポートでサーバーに参加し、最初の参加者として地図を選んで席に着きます。 */
	private void joinAndChooseMap(int ninzu) {
		// 利用者が clientsetup で入力する接続名とポート。前回値として保存はしません。
		main.getUserSetting().getValueMap().put("connectport", String.valueOf(port));
		main.getUserSetting().getValueMap().put("defaultname", "0");
		main.getUserSetting().getValueMap().put("connectname", NAME);
		main.getUserSetting().getValueMap().put("defaultprevius", "0");
		click(main, "setup0.newclient");
		waitFor(() -> "clientsetup".equals(currentDialog(main)));
		// The host stays localhost; only the port comes from the user setting.
		assertEquals("localhost", main.getNetClient().getHostNameString());
		click(main, "clientsetup.next");
		// As first participant the client, not the server, chooses the map and the number of
		// players.
		chooseMap(main, "mapselect.gazo2");
		// Each click raises the player count by one until it reaches ninzu.
		while (main.getGameData().getMapInfo().getNinzu() < ninzu) {
			click(main, "mapinfo.up");
		}
		click(main, "mapinfo.start");
		waitFor(() -> "setup3".equals(currentDialog(main)));
		// Seat 1 counts as taken once the first player in the list carries NAME as host name.
		click(main, "setup3.select1");
		waitFor(() -> NAME.equals(((CGFPlayer) main.getGameData().getPlayerList().get(0)).getHostName()));
	}

	/** 参加を締め切り、ゲームを始めます。 */
	private void closeEntryAndStart() {
		// The first next closes entry and the step becomes 2; the second starts the game, and each
		// is awaited before going on.
		click(main, "setup3.next");
		waitFor(() -> main.getGameData().getStep() == 2);
		click(main, "setup3.next");
		// The null check is needed because the turn manager may not exist yet when the step first
		// reaches 3.
		waitFor(() -> main.getGameData().getStep() >= 3 && main.getGameData().getTurnManager() != null
				&& main.getGameData().getTurnManager().getTurn() >= 1);
	}

	/** 自分の手番で、届いた変更の表示を終えて盤面の操作を待つまで待ちます(メニューはこの時に開きます)。 */
	private static void waitForOwnTurn() {
		waitForOwnTurn("MovementMode");
	}

	private static void waitForOwnTurn(String modeName) {
		CGFDialogLayer dialogLayer = dialogLayer(main);
		// Ready means the game is in operation, the named mode is current and accepts the mouse,
		// no enabled dialog is displayed, and no received change data waits to be shown.
		BooleanSupplier ready = () -> main.getGameData().inOperation()
				&& modeName.equals(main.getGameData().getCurrentMode().getModeName())
				&& main.getGameData().getCurrentMode().isMouseEnable()
				&& (dialogLayer.getCurrentDispDialog() == null || !dialogLayer.getCurrentDispDialog().isEnable())
				&& main.getNetClient().getMsgChangeDataList().isEmpty();
		// 届いた変更を表示し終えても、次の変更の問い合わせ(0.5秒ごと)の答えがまだのことがあるので、
		// その状態が1秒続くまで待ちます。
		long[] since = { 0 };
		// since[0] holds the time ready first became true and is reset to 0 whenever it fails;
		// ready at 10.0 s and still ready at 11.0 s returns true, while a false at 10.6 s restarts
		// the count.
		waitFor(() -> {
			if (!ready.getAsBoolean()) {
				since[0] = 0;
				return false;
			}
			if (since[0] == 0) {
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] >= 1000;
		});
	}

	/** 表示したスレッドが閉じられるのを待ち始めたメッセージボックスに、ボタンの値で答えてその文言を返します。 */
	private static String answerPopup(int value) throws Exception {
		JOptionPane[] pane = new JOptionPane[1];
		// Waits for a pane and for modalWaits to report a waiting thread, so the answer reaches a
		// box that its opener is already waiting on.
		waitFor(() -> (pane[0] = findOptionPane()) != null && TRJTestSupport.modalWaits() > 0);
		String message = String.valueOf(pane[0].getMessage());
		// The message is read before answering, and waiting for the pane to hide keeps the next
		// call from finding this same pane.
		SwingUtilities.invokeLater(() -> pane[0].setValue(Integer.valueOf(value)));
		waitFor(() -> !pane[0].isShowing());
		return message;
	}

	private static JOptionPane findOptionPane() {
		List<JOptionPane> panes = optionPanes();
		// When several panes are open, only the first one is used.
		return panes.isEmpty() ? null : panes.get(0);
	}

	/** 切断の確認に「再接続しない」と答え、トップメニューへ戻ります。 */
	private void dropAndReturnToTop() throws Exception {
		// Killing the server makes the window ask whether to reconnect; CANCEL declines and the
		// window goes back to clientsetup.
		server.destroy();
		assertEquals("通信が切断されました。再接続しますか？", answerPopup(JOptionPane.CANCEL_OPTION));
		waitFor(() -> "clientsetup".equals(currentDialog(main)));
		click(main, "clientsetup.prev");
		waitFor(() -> "setup0".equals(currentDialog(main)));
	}

	@Test
	public void serverWithBadPortEndsWithStatusOne() throws Exception {
		// A port argument that is not a number must end the server with status 1 and a single
		// message on standard error.
		Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				TRJServerMain.class.getName(), "x8301").start();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		process.getErrorStream().transferTo(err);
		assertEquals(1, process.waitFor());
		assertEquals("ポート番号が不正です(x8301)", err.toString("UTF-8").trim());
	}

	/** 参加者が選んだ人数で始まり、チェッカーが各段階を示し、サーバーと画面が同じ最初の手番を示します。 */
	@Test
	public void clientChoosesMapClosesEntryAndStartsTheSameFirstTurn() throws Exception {
		startServer();
		// Before anyone joins, the checker line has host, port, the empty waiting state and 2.00
		// separated by tabs.
		assertEquals("127.0.0.1\t" + port + "\t開催待ち(空)\t2.00", check());

		joinAndChooseMap(3);
		String head = "127.0.0.1\t" + port + "\t";
		// The fields after the status, from 2.00 through the player count 3, stay the same at
		// every stage; startsWith leaves any later fields free.
		String tail = "\t2.00\t" + NAME + "\tSample Line\t標準（資産条件×1.0）\t普通\t簡単\t3\t";
		String line = check();
		assertTrue(line, line.startsWith(head + "参加募集中" + tail));

		click(main, "setup3.next");
		waitFor(() -> main.getGameData().getStep() == 2);
		line = check();
		assertTrue(line, line.startsWith(head + "参加募集締切" + tail));

		click(main, "setup3.next");
		// 最初の手番: サーバーは人間の手番を告げ、画面はその手番で操作を受け付けます。
		waitForOwnTurn();
		assertEquals(1, main.getGameData().getTurnManager().getTurn());
		assertEquals(NAME, ((TRJPlayer) main.getGameData().getTurnManager().getTurnPlayer()).getHostName());
		// The server logs a turn announcement for NAME, so server and window agree on the first
		// turn.
		waitFor(() -> serverOut.indexOf("|Comp.:" + NAME + "の手番です") >= 0);
		assertEquals(3, main.getGameData().getNinzu());
		line = check();
		assertTrue(line, line.startsWith(head + "ゲーム実施中" + tail));
		// 盤面の仕事は参加者が引いたものではなく、サーバーのものです。
		Set onBoard = new TreeSet();
		// Reads each onboard no attribute from the game data the server returns to a new
		// connection.
		for (Object node : CGFXMLUtil.readListByXPath(serverGameData(), "//businesslist/onboardlist/onboard/@no")) {
			onBoard.add(((Node) node).getNodeValue());
		}
		Set clientOnBoard = new TreeSet(main.getGameData().getBusinessManager().getOnBoard().keySet());

		// Returning to the top before the last assert keeps the shared window usable even if the
		// assert fails.
		dropAndReturnToTop();
		assertEquals(onBoard, clientOnBoard);
	}

	/** 別の接続名でサーバーにつなぎ、途中参加に返されるサーバーのゲームデータを取得します。 */
	private Document serverGameData() throws Exception {
		// The connect request carries the window's own version setting under the name Watcher, not
		// NAME.
		String version = (String) main.getSetting().getValueMap().get("version");
		return send(new TRJReqConnect(main, "Watcher", version));
	}

	/** 新しい接続でメッセージをサーバーに送り、その答えを返します。 */
	private Document send(CGFNetMsg msg) throws Exception {
		// Each call opens its own loopback socket, sends one XML message, reads one reply and
		// closes the socket.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			CGFNetUtil.sendMsg(CGFXMLUtil.formatXMLString(msg.formatDocument()), socket.getOutputStream());
			return CGFXMLUtil.parseXMLString(CGFNetUtil.recvMsg(socket.getInputStream()));
		}
	}

	private static TRJPlayer turnPlayer() {
		return (TRJPlayer) main.getGameData().getTurnManager().getTurnPlayer();
	}

	/** 接続名で席のプレイヤーを探します(変更データを受けるとプレイヤーは作り直されます)。 */
	private static TRJPlayer player(String hostName) {
		for (Object o : main.getGameData().getPlayerList()) {
			if (hostName.equals(((TRJPlayer) o).getHostName())) {
				return (TRJPlayer) o;
			}
		}
		return null;
	}

	private static Point point(int row, int col) {
		// Converts a board location to screen coordinates so that mode clicks land on that cell.
		return main.getGameData().getLocationPoint(new CGFLocation(row, col));
	}

	/** 参加者の手番は画面で動かして建設し、その結果はサーバーを経て画面に戻ります。 */
	@Test
	public void clientTurnPlacesBuildsAndReachesServer() throws Exception {
		startServer();
		joinAndChooseMap(2);
		closeEntryAndStart();
		waitForOwnTurn();
		// 大都市 Alpha (r5c7) に列車を置きます。
		main.getGameData().getCurrentMode().click(point(5, 7));
		// The phase is finished only after the turn player's train stands on r5c7.
		waitFor(() -> new CGFLocation(5, 7).equals(turnPlayer().getTrainLoc()));
		click(main, "menu1.finishphase");

		// 都市の端 r6c7 から r9c7 への線路を見てから、しばらく動かさずに離します。
		waitForOwnTurn("ConstructionMode");
		// 手番でない接続から届いた建設は、サーバーの盤に線路を加えません。
		List commands = new ArrayList();
		// A rail from r2c2 to r3c2 is sent under Watcher while NAME holds the turn; the final
		// check expects no rail from r2c2 on the server.
		commands.add(new TRJConstRailCommand(main.getGameData().getCommandManager(),
				new TRJRail(main, new CGFLocation(2, 2), new CGFLocation(3, 2), turnPlayer().getNo()), 0));
		TRJReqCommand command = new TRJReqCommand(main, TRJChangeData.CD_TYPE_CONST, commands);
		command.setClientName("Watcher");
		send(command);
		// Money before building, so the charge sent back by the server can be detected.
		int money = turnPlayer().getMoney();
		TRJConstructionMode mode = (TRJConstructionMode) main.getGameData().getCurrentMode();
		mode.click(point(6, 7));
		mode.moveMouse(point(8, 7));
		// The move to r9c7 is repeated on each poll until the mode reports a route list.
		waitFor(() -> {
			mode.moveMouse(point(9, 7));
			return mode.getRouteList() != null;
		});
		Thread.sleep(1000);
		// releaseMouse runs on a daemon thread so that a blocking call cannot keep the JVM alive;
		// waitFor then requires the thread to finish.
		Thread release = new Thread(() -> mode.releaseMouse(point(9, 7)));
		release.setDaemon(true);
		release.start();
		waitFor(() -> !release.isAlive());
		// A positive cost shows that the release planned track to build.
		assertTrue(turnPlayer().getCost() > 0);
		click(main, "menu1.finishphase");
		// サーバーが建設を受け付け、資金の減った自分のデータが返ります。
		waitFor(() -> player(NAME).getMoney() < money);
		// The new segment from r8c7 to r9c7 is in the client's rail manager.
		assertNotNull(main.getGameData().getRailManager().getRail(new CGFLocation(8, 7), new CGFLocation(9, 7)));
		// サーバーが建設を終え、コンピュータの手番を経て次の手番を告げてから、その盤を確かめます。
		String turn = "|Comp.:" + NAME + "の手番です";
		// The announcement for NAME appears a second time once first and last index differ,
		// showing the server has come round to the next turn.
		waitFor(() -> serverOut.indexOf(turn) != serverOut.lastIndexOf(turn));
		Document server = serverGameData();

		dropAndReturnToTop();
		// The server's board has one rail from r8c7 and none from r2c2.
		assertEquals(1, CGFXMLUtil.readListByXPath(server, "//raillist/rail[@from='r8c7']").size());
		assertEquals(0, CGFXMLUtil.readListByXPath(server, "//raillist/rail[@from='r2c2']").size());
	}

	/** ランキングはサーバーの記録を表示し、中断はサーバーのゲームを消して再接続で地図選択に戻ります。 */
	@Test
	public void rankingFromServerAndStopOffersReconnect() throws Exception {
		startServer();
		joinAndChooseMap(2);
		closeEntryAndStart();
		waitForOwnTurn();
		click(main, "menu2.rank");
		waitFor(() -> "recordrank".equals(currentDialog(main)));
		// こちらにもサーバーにも無い列車改良表は、取得に失敗すると付属の表で示します。
		main.getGameData().setTrainGuide("resource/noguide.png");
		// The click runs on a thread joined for up to ten seconds, so a hanging fetch fails the
		// assert instead of blocking the test.
		Thread upgrade = new Thread(() -> click(main, "menu2.upgrade"));
		upgrade.setDaemon(true);
		upgrade.start();
		upgrade.join(10000);
		assertFalse(upgrade.isAlive());
		assertEquals("upgrade", shownDialog(main));
		assertEquals("resource/upgrade.png", TRJTestSupport.dialogPart(main, "upgrade.image").getImagePath());

		// The stop click opens a confirmation box that waits for an answer, so it runs on its own
		// thread while answerPopup answers it.
		new Thread(() -> click(main, "menu1.stop")).start();
		assertTrue(answerPopup(JOptionPane.OK_OPTION).startsWith("ゲームを中断して"));
		waitFor(() -> serverOut.indexOf("|Comp.:ゲームを中断しました") >= 0);
		// OK accepts reconnecting, which leads to map selection on the now empty server.
		assertEquals("通信が切断されました。再接続しますか？", answerPopup(JOptionPane.OK_OPTION));
		// 空になったサーバーに最初の参加者として戻ります。
		waitFor(() -> "mapselect".equals(currentDialog(main)));
		assertEquals("127.0.0.1\t" + port + "\t開催待ち(空)\t2.00", check());
		click(main, "mapselect.return");
		waitFor(() -> "setup0".equals(currentDialog(main)));
	}

	/** 参加中のコンソールはコマンドに答え、チャットはサーバーを経て表示されます。 */
	@Test
	public void consoleOnClientAnswersCommandsAndChat() throws Exception {
		startServer();
		joinAndChooseMap(2);
		// The console is shown while connected to the server.
		assertTrue(main.getConsole().isVisible());

		// console sends a line and waits for the given text; the returned output holds the help
		// list.
		String help = console(main, "!help", "help ");
		for (String name : new String[] { "mem", "info", "conlist", "discon", "assign", "netinfo", "playerlist", "cmoney" }) {
			assertTrue(help, help.contains("Comp.: " + name + " "));
		}
		assertTrue(console(main, "!help cmoney", "!cmoney プレイヤーNo [+-]金額").length() > 0);
		console(main, "!mem", "メモリ使用量");
		console(main, "!info", "netMode = 2");
		console(main, "!playerlist", "  1 Player 1");
		// Each of these commands is refused on a client with the same message.
		for (String serverOnly : new String[] { "!conlist", "!discon 0", "!assign 2", "!cmoney 1 +10" }) {
			console(main, serverOnly, "サーバーでのみ実行可能です");
		}
		console(main, "!netinfo", "clientmulti");
		console(main, "!nosuch", "コマンド nosuch は見つかりません");
		// Plain text goes out as chat and comes back prefixed with the connection name.
		console(main, "こんにちは", NAME + ": こんにちは");

		dropAndReturnToTop();
	}
}
