package telroro.trj.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import telroro.trj.TRJMain;
import telroro.trj.TRJTestSupport;

/**
 * Twitterの代役(stubs/TwitterStandIn.java)を空きポートで起動し、ツイートダイアログと同じ順で
 * TRJTwitterManagerを使うテストです。
 */
public class TRJTwitterManagerTest {

	private static final Path USER_SETTING = Paths.get("resource/user_setting.xml");
	/**
	 * Filled by the pump thread and scanned by waitForOutput on the test thread, hence the
	 * synchronized wrapper and the explicit lock while iterating.
	 */
	private static final List lines = Collections.synchronizedList(new ArrayList());
	private static Process standIn;
	private static byte[] savedUserSetting;
	private static String base;

	/** 代役を起動し、twitter4jの宛先をシステムプロパティで代役に向けます。 */
	@BeforeClass
	public static void startStandIn() throws Exception {
		// Kept as raw bytes so stopStandIn can write back the exact file; null means there was
		// none, and the file is then deleted instead.
		if (Files.exists(USER_SETTING)) {
			savedUserSetting = Files.readAllBytes(USER_SETTING);
		}
		standIn = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"../../stubs/TwitterStandIn.java", "0").redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8));
		// Drains the child's output for its whole life so it never blocks on a full pipe; as a
		// daemon it does not keep the test JVM alive.
		Thread pump = new Thread(() -> {
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					System.out.println("[stand-in] " + line);
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		pump.setDaemon(true);
		pump.start();
		base = waitForOutput("listening on (http://127\\.0\\.0\\.1:\\d+/)");
		System.setProperty("twitter4j.restBaseURL", base + "1/");
		System.setProperty("twitter4j.uploadBaseURL", base + "1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
	}

	@AfterClass
	public static void stopStandIn() throws IOException {
		if (standIn != null) {
			standIn.destroy();
		}
		if (savedUserSetting != null) {
			Files.write(USER_SETTING, savedUserSetting);
		} else {
			Files.deleteIfExists(USER_SETTING);
		}
	}

	/** PINで認証し、文字だけのツイートと、Twitterへの画像投稿をします。 */
	@Test
	public void signInTweetAndUploadPicture() throws Exception {
		TRJMain main = TRJTestSupport.startMain();
		// No browser here: the PIN is read from what the stand-in prints.
		main.getSetting().getValueMap().put("linuxcmd", "true");
		TRJTwitterManager manager = main.getTwitterManager();

		// doOAuth waits for the PIN to be typed, so it runs on its own thread while this thread
		// reads the PIN and fills in the box.
		Thread auth = new Thread(manager::doOAuth);
		auth.start();
		String pin = waitForOutput("PIN (\\d+)");
		JOptionPane box = waitForInputBox();
		// The Swing components are touched on the event dispatch thread; clicking the default
		// button submits the box as OK would.
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) find(box, JTextField.class)).setText(pin);
			SwingUtilities.getRootPane(box).getDefaultButton().doClick();
		});
		// Waits at most 30 seconds, so a hung sign-in shows up as failed assertions below rather
		// than a test that never ends.
		auth.join(30000);
		assertNotNull(main.getUserSetting().getStringValue("clientkey1"));
		assertEquals("trj_player", manager.getScreenName());
		assertTrue(new String(Files.readAllBytes(USER_SETTING), StandardCharsets.UTF_8).contains("trj_player"));

		manager.tweet("\"東京\"で参加者を募集中 #tokyorailways #tr2boshu");
		// The listing page HTML-escapes status text, which is why the quotes come back as &quot;.
		String listing = new String(new URL(base).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(listing, listing.contains("&quot;東京&quot;で参加者を募集中 #tokyorailways #tr2boshu"));

		String text = manager.uploadImage(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB),
				TRJTwitterManager.PIC_UPLOADER_TWITTER, "盤面 #tokyorailways");
		assertNotNull(text);
		assertTrue(text, text.startsWith("盤面 #tokyorailways " + base + "media/"));
		// The URL is the last space-separated word; reading it back checks that the kept bytes
		// still decode to the 64-pixel-wide image.
		BufferedImage back = ImageIO.read(new URL(text.substring(text.lastIndexOf(' ') + 1)));
		assertEquals(64, back.getWidth());
	}

	/** 代役の出力に式が現れるまで待ち、その1つ目のグループを返します。 */
	private static String waitForOutput(String regex) {
		Pattern pattern = Pattern.compile(regex);
		// A one-element array lets the lambda hand its result out. Any line seen so far can match,
		// including lines that appeared before this call.
		String[] found = new String[1];
		TRJTestSupport.waitFor(() -> {
			synchronized (lines) {
				for (Object line : lines) {
					Matcher m = pattern.matcher((String) line);
					if (m.find()) {
						found[0] = m.group(1);
						return true;
					}
				}
			}
			return false;
		});
		return found[0];
	}

	/** doOAuthが開くPINの入力ボックスを待ちます。 */
	private static JOptionPane waitForInputBox() {
		JOptionPane[] found = new JOptionPane[1];
		TRJTestSupport.waitFor(() -> {
			for (Window window : Window.getWindows()) {
				// Only showing windows count, and only an option pane holding a text field, so a
				// plain message dialog is passed over.
				Component pane = window.isShowing() ? find(window, JOptionPane.class) : null;
				if (pane != null && find((Container) pane, JTextField.class) != null) {
					found[0] = (JOptionPane) pane;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Depth-first search that returns the first component of the given type, testing each child
	 * before descending into it; null if none.
	 */
	private static Component find(Container container, Class type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return child;
			}
			Component inner = child instanceof Container ? find((Container) child, type) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}
}
