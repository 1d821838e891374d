package telroro.trj;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFUIHandler;

/**
 * ゲームを利用者と同じ順で起動し、部品のクリックが届くハンドラを呼ぶテスト用の補助クラスです。
 */
public class TRJTestSupport {

	/** TRJMain.main と同じく起動し、トップメニューの表示を待ちます。 */
	public static TRJMain startMain() {
		TRJMain main = new TRJMain();
		main.start();
		waitFor(() -> "setup0".equals(currentDialog(main)));
		return main;
	}

	/** 表示中のダイアログ名を返します。 */
	public static String currentDialog(TRJMain main) {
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
		java.util.List<javax.swing.JOptionPane> panes = new java.util.ArrayList<javax.swing.JOptionPane>();
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			if (window instanceof javax.swing.JDialog && window.isShowing() && ((javax.swing.JDialog) window).getRootPane() != null
					&& ((javax.swing.JDialog) window).getContentPane().getComponentCount() > 0
					&& ((javax.swing.JDialog) window).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
				panes.add((javax.swing.JOptionPane) ((javax.swing.JDialog) window).getContentPane().getComponent(0));
			}
		}
		if (panes.size() <= modalWaits()) {
			for (javax.swing.JOptionPane pane : panes) {
				javax.swing.SwingUtilities.invokeLater(() -> pane.setValue(javax.swing.JOptionPane.OK_OPTION));
			}
		}
	}

	/**
	 * 別スレッドで部品をクリックし、クリックが終わって until が成り立つまで、出るメッセージボックスに answer
	 * で答えます。出た文面を返します。
	 */
	public static List<String> clickAnswering(TRJMain main, String part, int answer, BooleanSupplier until) {
		Thread thread = new Thread(() -> click(main, part));
		thread.start();
		List<String> messages = new ArrayList<String>();
		Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		waitFor(() -> {
			List<JOptionPane> panes = new ArrayList<JOptionPane>();
			for (Window window : Window.getWindows()) {
				if (!(window instanceof JDialog) || !window.isShowing() || ((JDialog) window).getRootPane() == null
						|| ((JDialog) window).getContentPane().getComponentCount() == 0) {
					continue;
				}
				Component content = ((JDialog) window).getContentPane().getComponent(0);
				if (content instanceof JOptionPane) {
					panes.add((JOptionPane) content);
				}
			}
			// 出ているどのボックスも、表示したスレッドが待ちに入ってから答えます。
			if (panes.size() <= modalWaits()) {
				for (JOptionPane pane : panes) {
					if (answered.add(pane)) {
						messages.add(String.valueOf(pane.getMessage()));
						SwingUtilities.invokeLater(() -> pane.setValue(answer));
					}
				}
			}
			return !thread.isAlive() && until.getAsBoolean();
		});
		return messages;
	}

	/** 条件が成り立つまで待ちます(最大60秒)。 */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 60000);
	}

	/** 条件が成り立つまで待ちます。 */
	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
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
