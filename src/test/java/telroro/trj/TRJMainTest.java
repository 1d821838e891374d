/*
 * Starts the game in a child JVM through CloseRun, which prints the shown dialog and the console's
 * visibility and then closes the window by its close box. The parent reads the child's merged
 * output and expects exit status 0, the top menu setup0, a hidden console and no exception text. A
 * second test captures standard output while the font manager's main lists fonts.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import telroro.cgf.CGFFontManager;

/**
 * ゲーム画面の起動と終了のテストです。
 */
public class TRJMainTest {

	/** 別のJVMでゲームを起動し、トップメニューを確かめてから閉じるボックスで閉じます。 */
	public static class CloseRun {
		public static void main(String[] args) throws InterruptedException {
			TRJMain main = TRJTestSupport.startMain();
			// As a user, closes once the top menu has been drawn.
			Thread.sleep(2000);
			System.out.println("dialog=" + TRJTestSupport.currentDialog(main));
			System.out.println("console=" + main.getConsole().isVisible());
			// Dispatching WINDOW_CLOSING acts as the close box; the parent test expects the JVM to
			// end with status 0 afterwards.
			main.getMainFrame().dispatchEvent(new WindowEvent(main.getMainFrame(), WindowEvent.WINDOW_CLOSING));
		}
	}

	@Test
	public void startShowsTopMenuAndCloseBoxEnds() throws Exception {
		// A separate JVM lets closing the window end that process without ending the test runner;
		// standard error is merged so exception traces reach the checked output.
		Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), CloseRun.class.getName())
				.redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// transferTo reads until the child closes its output, so the whole output is collected
		// before waitFor.
		process.getInputStream().transferTo(out);
		String output = out.toString("UTF-8");
		assertEquals(output, 0, process.waitFor());
		assertTrue(output, output.contains("dialog=setup0"));
		assertTrue(output, output.contains("console=false"));
		assertFalse(output, output.contains("Exception"));
	}

	@Test
	public void fontListPrintsInstalledFonts() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped to capture the list and is restored in finally even if main
		// throws.
		PrintStream saved = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			CGFFontManager.main(new String[0]);
		} finally {
			System.setOut(saved);
		}
		assertTrue(out.toString("UTF-8").contains("Dialog.plain"));
	}
}
