/*
 * Checks that the page parts on the top menu and in the about dialog start the configured Linux
 * browser command with the right URL. It also checks that a command that cannot start makes a
 * message box show that URL instead. Each test starts the game and points the "linuxcmd" setting
 * at either a script in a temporary folder or a missing file.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.waitFor;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telroro.cgf.CGFUtil;

/**
 * トップメニューと「このゲームについて」からウェブページを開くテストです(Linux のブラウザコマンド)。
 */
public class TRJWebPageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept in the same order as expectedUrls, index by index; the about page opens the same "url"
	 * value as the top page.
	 */
	private static final String[] PAGES = { "setup0.toppage", "setup0.appage", "setup0.statpage", "about.toppage" };

	/** 各ページの部品が開くはずの URL です。 */
	private static List<String> expectedUrls(TRJMain main) {
		return Arrays.asList(main.getSetting().getStringValue("url"), main.getSetting().getStringValue("apurl"),
				main.getSetting().getStringValue("staturl"), main.getSetting().getStringValue("url"));
	}

	@Test
	public void pagesRunTheBrowserCommandWithTheirUrl() throws Exception {
		File log = folder.newFile("browser.log");
		File browser = folder.newFile("browser.sh");
		// Writes a shell script that appends its first argument, the URL, as one line to
		// browser.log, so each launch leaves exactly one line.
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" >> " + log.getPath() + "\n").getBytes("UTF-8"));
		browser.setExecutable(true);
		TRJMain main = TRJTestSupport.startMain();
		main.getSetting().getValueMap().put("linuxcmd", browser.getPath());

		List<String> messages = new ArrayList<String>();
		for (String page : PAGES) {
			// The condition is always true, so each call returns once the click thread ends and
			// any box has been answered; no box is expected here.
			messages.addAll(TRJTestSupport.clickAnswering(main, page, JOptionPane.OK_OPTION, () -> true));
		}
		assertEquals("[]", messages.toString());
		// Waits for four lines because the commands run apart from the click and may finish later.
		waitFor(() -> readLines(log).size() == PAGES.length);
		// コマンドは並んで走るので、順は問いません。
		List<String> opened = new ArrayList<String>(readLines(log));
		List<String> expected = new ArrayList<String>(expectedUrls(main));
		Collections.sort(opened);
		Collections.sort(expected);
		assertEquals(expected, opened);
	}

	@Test
	public void failingBrowserCommandShowsTheUrl() throws Exception {
		TRJMain main = TRJTestSupport.startMain();
		main.getSetting().getValueMap().put("linuxcmd", new File(folder.getRoot(), "no-such-browser").getPath());
		for (int i = 0; i < PAGES.length; i++) {
			List<String> messages = TRJTestSupport.clickAnswering(main, PAGES[i], JOptionPane.OK_OPTION, () -> true);
			assertEquals(1, messages.size());
			// Expects exactly one box per page, carrying the fixed failure text joined with
			// CGFUtil.BR and followed by that page's URL.
			assertEquals("ブラウザの起動に失敗しました。" + CGFUtil.BR + "ブラウザを起動して以下のURLにアクセスしてください。" + CGFUtil.BR
					+ expectedUrls(main).get(i), messages.get(0));
		}
	}

	private static List<String> readLines(File file) {
		try {
			return Files.readAllLines(file.toPath());
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
