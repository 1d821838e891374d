/*
 * Tests that music runs in a long-lived child process, that effects play inside the JVM, and that
 * mute suppresses both. setUp builds TRJMain in the same order as its start and captures standard
 * error, because playback failures appear only as printed FileNotFoundExceptions. Each check
 * sleeps before reading the captured text, so asynchronous playback has time to report.
 */
package telroro.cgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import telroro.trj.TRJMain;
import telroro.trj.TRJSoundSetting;

/**
 * 音楽の子プロセスと効果音のテストです。ALSAのnullデバイスで再生します。
 */
public class CGFSoundManagerTest {

	/**
	 * Path the tests expect not to exist, so playing it makes the player print a
	 * FileNotFoundException.
	 */
	private static final String MISSING = "resource/sound/missing.mp3";

	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	private PrintStream savedErr;

	private TRJMain main;

	@Before
	public void setUp() {
		savedErr = System.err;
		// Autoflush sends each println from other threads to the buffer at once. tearDown puts the
		// real stream back.
		System.setErr(new PrintStream(err, true));
		// TRJMain.start と同じ順で設定、サウンド管理、サウンド設定を用意します。
		main = new TRJMain();
		main.setSetting(new CGFSetting("resource/setting.xml", "resource/setting_default.xml"));
		main.loadSoundLib();
		main.setSoundSetting(new TRJSoundSetting());
	}

	@After
	public void tearDown() {
		System.setErr(savedErr);
	}

	private String errText() throws InterruptedException {
		// Sleeps 1.5 seconds so playback in the child process or another thread can print its
		// errors. The buffer is never cleared, so later calls also see earlier output.
		Thread.sleep(1500);
		return err.toString();
	}

	@Test
	public void childPlaysWhatItIsSentAndEndsOnStop() throws Exception {
		CGFSoundManager manager = main.getSoundManager();
		manager.playSound(main.getSoundSetting().getOpeningSound());
		// The child is kept before the missing file is sent, so the test checks that the same
		// process keeps running and receives later requests.
		Process child = manager.getSoundProcess();
		assertEquals("", errText());
		assertTrue(child.isAlive());
		// 子プロセスは送られたファイルを開きます。
		manager.playSound(MISSING);
		assertTrue(errText().contains("FileNotFoundException"));
		manager.stopSound();
		// After stopSound, the child must end within 10 seconds with exit value 0.
		assertTrue(child.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, child.exitValue());
	}

	@Test
	public void effectPlaysInProcess() throws Exception {
		main.getSoundManager().playEffect(main.getSoundSetting().getEffectSound("place"));
		assertEquals("", errText());
		main.getSoundManager().playEffect(MISSING);
		assertTrue(errText().contains("FileNotFoundException"));
	}

	@Test
	public void muteSilencesMusicAndEffects() throws Exception {
		main.getSoundSetting().setMute(true);
		main.getSoundManager().playSound(MISSING);
		main.getSoundManager().playEffect(MISSING);
		// With mute on, no child process is started and no file is opened, so no
		// FileNotFoundException appears.
		assertNull(main.getSoundManager().getSoundProcess());
		assertFalse(errText().contains("FileNotFoundException"));
	}
}
