/*
 * Hosts a network game from the game window and checks it from outside. A second game window in a
 * child JVM joins as Guest and takes seat 2, the server checker reports each stage of hosting, and
 * the host console is driven through its commands. hostToSetup1 takes a new window through map
 * selection and map info to the server settings. One test shows a busy port being refused and
 * hosting restarting from setup1; the other seats the guest, reassigns seats, changes network
 * settings and money, and disconnects the guest, whose process is killed after each test.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.chooseMap;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.clickAnswering;
import static telroro.trj.TRJTestSupport.console;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.freePort;
import static telroro.trj.TRJTestSupport.shownDialog;
import static telroro.trj.TRJTestSupport.startJava;
import static telroro.trj.TRJTestSupport.waitFor;
import static telroro.trj.TRJTestSupport.waitForWindow;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import telroro.cgf.net.CGFRecieveThread;

/**
 * ゲーム画面でネットワーク対戦を主催し、別のJVMのゲーム画面を参加させ、サーバーのコンソールを使うテストです。
 */
public class TRJNetworkHostTest {

	/** 別のJVMでゲーム画面を起動し、設定のポートのサーバーに参加して席に着きます。引数: ポート 接続名 席番号 */
	public static class JoinAndSit {
		/**
		 * Joins like the client tests, but takes the seat named on the command line and prints
		 * seated for the parent to wait on.
		 */
		public static void main(String[] args) throws Exception {
			TRJMain main = TRJTestSupport.startMain();
			main.getUserSetting().getValueMap().put("connectport", args[0]);
			main.getUserSetting().getValueMap().put("defaultname", "0");
			main.getUserSetting().getValueMap().put("connectname", args[1]);
			main.getUserSetting().getValueMap().put("defaultprevius", "0");
			click(main, "setup0.newclient");
			waitFor(() -> "clientsetup".equals(currentDialog(main)));
			click(main, "clientsetup.next");
			waitFor(() -> "setup3".equals(currentDialog(main)));
			click(main, "setup3.select" + args[2]);
			System.out.println("seated");
			// 親のテストが終わらせるまで参加したままです。
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	private static final String HOST = "Host";

	private static final String GUEST = "Guest";

	/**
	 * A new window for each test, made in hostToSetup1.
	 */
	private TRJMain main;

	private Process guest;

	@After
	public void stopGuest() {
		if (guest != null) {
			guest.destroy();
		}
	}

	/** 参加者を別のJVMで起動し、席に着くまで待ちます。 */
	private void startGuest(int port) throws Exception {
		StringBuffer out = new StringBuffer();
		// The guest takes seat 2; the host waits for its seated line and then for player 2 to
		// carry the guest's name.
		guest = startJava(out, JoinAndSit.class, String.valueOf(port), GUEST, "2");
		waitFor(() -> out.indexOf("seated") >= 0);
		waitFor(() -> GUEST.equals(player("2").getHostName()));
	}

	private TRJPlayer player(String no) {
		return (TRJPlayer) main.getGameData().getPlayer(no);
	}

	/** ゲーム画面を起動し、地図01を選んでサーバー設定(setup1)まで主催を進めます。 */
	private void hostToSetup1() {
		main = TRJTestSupport.startMain();
		// 利用者が setup1 で入力するサーバーの接続名。ポートは setup1 で入力します。
		main.getUserSetting().getValueMap().put("defaultname", "0");
		main.getUserSetting().getValueMap().put("connectname", HOST);
		click(main, "setup0.newserver");
		chooseMap(main, "mapselect.gazo2");
		// Raises the player count once before starting.
		click(main, "mapinfo.up");
		click(main, "mapinfo.start");
		waitFor(() -> "setup1".equals(currentDialog(main)));
	}

	/** 使用中のポートで主催するとエラーを示して setup1 に戻り、サーバーは止まり、別のポートで主催し直せます。 */
	@Test
	public void aBusyPortShowsTheErrorAndHostingStartsAgainFromSetup1() throws Exception {
		hostToSetup1();
		// Port 0 lets the system pick a free port, which this socket then keeps busy.
		try (ServerSocket busy = new ServerSocket(0)) {
			main.getUserSetting().getValueMap().put("hostport", String.valueOf(busy.getLocalPort()));
			// clickAnswering answers the error with OK after the server reports that port, is
			// stopped and the step is back to 0.
			List<String> messages = clickAnswering(main, "setup1.next", JOptionPane.OK_OPTION,
					() -> main.getNetServer().getPort() == busy.getLocalPort() && main.getNetServer().isStop()
							&& main.getGameData().getStep() == 0);
			assertEquals(Arrays.asList("ポートが既に使用されています"), messages);
		}
		// After the error, setup1 is shown again and the console is hidden.
		waitFor(() -> "setup1".equals(shownDialog(main)) && !main.getConsole().isVisible());
		int port = freePort();
		main.getUserSetting().getValueMap().put("hostport", String.valueOf(port));
		click(main, "setup1.next");
		waitFor(() -> "setup3".equals(currentDialog(main)));
		String line = TRJServerCheckerMainTest.runChecker("127.0.0.1", String.valueOf(port)).trim();
		assertTrue(line, line.startsWith("127.0.0.1\t" + port + "\t参加募集中\t"));
	}

	/**
	 * 地図選択、地図情報、サーバー設定、参加者の順に主催し、参加者が席に着いてからゲームを始めます。
	 * チェッカーは主催の各段階を示し、コンソールは各コマンドに答えます。
	 */
	@Test
	public void hostFromWindowSeatsGuestAndConsoleAnswers() throws Exception {
		int port = freePort();
		hostToSetup1();
		// setup1.defaultport opens an input box; this thread waits for it and enters the free port
		// on the event thread.
		new Thread(() -> {
			JOptionPane pane = waitForWindow(JOptionPane.class);
			SwingUtilities.invokeLater(() -> {
				pane.setInputValue(String.valueOf(port));
				pane.setValue(JOptionPane.OK_OPTION);
			});
		}).start();
		click(main, "setup1.defaultport");
		// The entered port is stored as hostport.
		assertEquals(String.valueOf(port), main.getUserSetting().getStringValue("hostport"));
		click(main, "setup1.next");
		waitFor(() -> "setup3".equals(currentDialog(main)));
		// Once hosting, the console is visible.
		assertTrue(main.getConsole().isVisible());
		String head = "127.0.0.1\t" + port + "\t";
		String tail = "\tSample Line\t標準（資産条件×1.0）\t普通\t簡単\t3\t";
		String line = TRJServerCheckerMainTest.runChecker("127.0.0.1", String.valueOf(port)).trim();
		assertTrue(line, line.startsWith(head + "参加募集中\t2.00\t") && line.contains(tail));

		startGuest(port);
		click(main, "setup3.select1");
		// The host's own seat carries its name with a leading asterisk; the connect net mode is 1
		// for seat 1 and 2 for the guest's seat.
		assertEquals("*" + HOST, player("1").getHostName());
		assertEquals(1, player("1").getConnectNetMode());
		assertEquals(2, player("2").getConnectNetMode());

		// Kept so that its connect number can be passed to discon at the end.
		CGFRecieveThread guestConnection = (CGFRecieveThread) main.getNetServer().getRecieveThreadByClientName(GUEST);
		assertTrue(console(main, "!conlist", " " + GUEST + " ").contains("127.0.0.1"));
		assertTrue(console(main, "!playerlist", GUEST).contains("  2 CPU 2        0  " + GUEST));
		// With -ai, seat 2 gets ai value 1; naming the guest sets it back to 0 and restores the
		// guest's host name.
		console(main, "!assign -ai 2", "!assign -ai 2");
		assertEquals("1", player("2").getAi());
		console(main, "!assign 2 " + GUEST, "!assign 2 " + GUEST);
		assertEquals("0", player("2").getAi());
		assertEquals(GUEST, player("2").getHostName());
		// Seat 9 does not exist, so the command is refused.
		console(main, "!assign 9", "プレイヤーNoが該当しません(9)");
		console(main, "!netinfo", "最大接続数(maxconnect) = 8");
		// maxconnect=4 still takes effect although servermulti=2 is rejected.
		console(main, "!netinfo maxconnect=4 servermulti=2", "servermultiには'1'か'0'を設定してください");
		assertEquals(4, main.getNetServer().getMaxConnection());

		click(main, "setup3.next");
		waitFor(() -> main.getGameData().getStep() == 2);
		line = TRJServerCheckerMainTest.runChecker("127.0.0.1", String.valueOf(port)).trim();
		assertTrue(line, line.startsWith(head + "参加募集締切\t2.00\t") && line.contains(tail));
		click(main, "setup3.next");
		waitFor(() -> main.getGameData().getStep() >= 3 && main.getGameData().getTurnManager().getTurn() >= 1);
		line = TRJServerCheckerMainTest.runChecker("127.0.0.1", String.valueOf(port)).trim();
		assertTrue(line, line.startsWith(head + "ゲーム実施中\t2.00\t") && line.contains(tail));

		console(main, "!cmoney 1 250", "!cmoney 1 250");
		// Without a sign, cmoney sets player 1's money to 250.
		assertEquals(250, player("1").getMoney());
		console(main, "!cmoney 1 +x", "金額の指定が正しくありません。(+x)");
		console(main, "!info", "netMode = 1");
		console(main, "!mem", "メモリ使用量");
		String help = console(main, "!help", "help ");
		for (String name : new String[] { "mem", "info", "conlist", "discon", "assign", "netinfo", "playerlist", "cmoney" }) {
			assertTrue(help, help.contains("Comp.: " + name + " "));
		}
		console(main, "!help discon", "!discon 接続No.");
		// The host's chat lines carry the asterisk prefix.
		console(main, "こんにちは", "*" + HOST + ": こんにちは");
		console(main, "!discon 99", "指定した接続No.が見つかりません");
		// The reply reports both the disconnect and the lost connection to the guest.
		String discon = console(main, "!discon " + guestConnection.getConnectNo(), "を切断しました");
		assertTrue(discon, discon.contains(GUEST + "との接続が切れました"));
	}
}
