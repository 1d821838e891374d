/*
 * Runs the server status checker in a separate JVM, as a user would, with the test class path, and
 * compares its standard output. One case uses a port with no listener and expects the stopped
 * status; the other passes only an address and expects the usage line.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * サーバ状態チェッカーを利用者と同じく main から起動するテストです。
 */
public class TRJServerCheckerMainTest {

	/** 別のJVMでチェッカーを起動し、標準出力を返します。 */
	static String runChecker(String... args) throws Exception {
		// Four fixed entries (java, -cp, the class path and the main class) come before the
		// checker's own arguments.
		String[] command = new String[4 + args.length];
		command[0] = "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = TRJServerCheckerMain.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is read to its end before waitFor, and the process must exit with status
		// 0 in both cases.
		process.getInputStream().transferTo(out);
		assertEquals(0, process.waitFor());
		return out.toString("UTF-8");
	}

	@Test
	public void stoppedServerAndUsage() throws Exception {
		// A free port has nothing listening on it, so the checker must report "停止中" as address,
		// port and status separated by tabs.
		int port = TRJTestSupport.freePort();
		assertEquals("127.0.0.1\t" + port + "\t停止中", runChecker("127.0.0.1", String.valueOf(port)).trim());
		assertEquals("引数：アドレス ポートNo.", runChecker("127.0.0.1").trim());
	}
}
