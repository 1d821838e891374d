/*
 * Drives the settings screens opened from the top menu and checks each change by reading the
 * written files back, through a fresh TRJSoundSetting or a newly initialised TRJMain. All tests
 * share one game instance, so each must start on the top menu "setup0" and leave it there again;
 * openFromTopMenu asserts the start. Files the game writes under resource are deleted before the
 * first test and after the last. Clicks that open modal boxes or file choosers run on helper
 * threads while the test thread answers them.
 */
package telroro.trj.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telroro.cgf.CGFSetting;
import telroro.trj.TRJImageManager;
import telroro.trj.TRJMain;
import telroro.trj.TRJSoundSetting;
import telroro.trj.TRJTestSupport;
import telroro.trj.TRJTrainImageManager;

/**
 * トップメニューの「設定」から開く設定画面(音、季節別音、テーマ、列車画像、通信、その他)のテストです。
 * 各画面で値を変えて戻り、書かれたファイルを新しい設定オブジェクトで読み直します。
 */
public class TRJSettingDialogTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Created once in start and shared by every test in the class.
	 */
	private static TRJMain main;

	@BeforeClass
	public static void start() {
		// Starts from the shipped defaults: these files are written by the game itself.
		cleanUp();
		main = TRJTestSupport.startMain();
	}

	@AfterClass
	public static void cleanUp() {
		new File("resource/user_setting.xml").delete();
		new File("resource/sound_setting.xml").delete();
		new File("resource/sound/stage3.mp3").delete();
		new File("resource/sound/spring.mp3").delete();
	}

	/** 音: ミュート、BGM、効果音、削除、ファイル選択(音フォルダへ複写)が戻るで保存され、次の起動で読めます。 */
	@Test
	public void soundValuesAreSavedOnReturn() throws Exception {
		openFromTopMenu("sound.return");
		TRJTestSupport.click(main, "sound.bgm");
		TRJTestSupport.click(main, "sound.effect");
		// Starting from the defaults, these clicks must leave mute on and both music and effects
		// off, as the asserts below require.
		TRJTestSupport.click(main, "sound.mute");
		TRJTestSupport.click(main, "sound.openingdel");
		File chosen = tmp.newFile("stage3.mp3");
		Files.write(chosen.toPath(), new byte[] { 1, 2, 3 });
		// The chosen file sits in the temporary folder; the check at the end shows the game copies
		// it into resource/sound under the same name.
		choose(main.getSoundFileChooser(), "sound.stage3file", chosen);
		TRJTestSupport.click(main, "sound.return");
		assertEquals("setup0", TRJTestSupport.currentDialog(main));

		TRJSoundSetting read = new TRJSoundSetting();
		assertTrue(read.isMute());
		assertFalse(read.isMusicEnable());
		assertFalse(read.isEffectEnable());
		assertNull(read.getOpeningSoundFile());
		// Only stage 3 was set, so stage 4 must keep the default name.
		assertEquals("stage3.mp3", read.getStageSoundFile("3"));
		assertEquals("stage.mp3", read.getStageSoundFile("4"));
		assertTrue(new File("resource/sound/stage3.mp3").isFile());
	}

	/** 音: 保存は選んだ名前に ".xml" を補って書き、読込はその内容へ戻します。 */
	@Test
	public void soundSettingsSaveToChosenFileAndLoadBack() throws Exception {
		openFromTopMenu("sound.return");
		// Recorded before saving, so the load below can be checked against it after mute is
		// toggled.
		boolean mute = main.getSoundSetting().isMute();
		// Given without an extension on purpose: the saved file is expected with ".xml" added.
		File chosen = new File(tmp.getRoot(), "mysound");
		choose(main.getSettingFileChooser(), "sound.save", chosen);
		File saved = new File(tmp.getRoot(), "mysound.xml");
		assertTrue(saved.isFile());

		TRJTestSupport.click(main, "sound.mute");
		TRJTestSupport.click(main, "sound.endingdel");
		assertNull(main.getSoundSetting().getEndingSoundFile());
		choose(main.getSettingFileChooser(), "sound.load", saved);
		assertEquals(mute, main.getSoundSetting().isMute());
		assertEquals("ending.mp3", main.getSoundSetting().getEndingSoundFile());
		TRJTestSupport.click(main, "sound.return");
	}

	/** 季節別音: 「追加」で季節略称を入れ、ファイルを選ぶと、音の画面を戻るときに保存されます。 */
	@Test
	public void seasonSoundIsAddedAndSavedWithSound() throws Exception {
		openFromTopMenu("sound.return");
		TRJTestSupport.click(main, "sound.season");
		assertEquals("seasonsound", TRJTestSupport.currentDialog(main));
		TRJSeasonSoundDialogAction action = (TRJSeasonSoundDialogAction) TRJTestSupport.dialogMode(main).getAction("seasonsound");
		// Targets the first row after the existing entries; for example, with two seasons listed
		// the row part is seasonsound.list3.
		String row = "seasonsound.list" + (action.getSeasonList().size() + 1);
		// The title click opens a modal input box, so it runs on its own thread while answer types
		// "spring".
		Thread clicker = clickAsync(row + "title");
		answer("spring");
		clicker.join(10000);
		File chosen = tmp.newFile("spring.mp3");
		choose(main.getSoundFileChooser(), row + "file", chosen);
		TRJTestSupport.click(main, "seasonsound.return");
		assertEquals("sound", TRJTestSupport.currentDialog(main));
		TRJTestSupport.click(main, "sound.return");

		// Read back through a fresh sound setting object, which loads the saved file.
		assertEquals("spring.mp3", new TRJSoundSetting().getEventSoundFile("SB", "spring"));
		assertTrue(new File("resource/sound/spring.mp3").isFile());
	}

	/**
	 * テーマ: 画像セットを選ぶとゲームの使う画像のパスが変わり、戻るで保存されます。
	 * 見本画像の作成中に選んでも、作成の終わりで元のセットに戻りません。
	 */
	@Test
	public void themaPickChangesImagePathAndIsSaved() throws Exception {
		// Thumbnails are made by the game; without them the creator thread runs while we pick.
		for (File set : new File("resource").listFiles(File::isDirectory)) {
			new File(set, "SAMPLE.png").delete();
			new File(set, "SAMPLE-L.png").delete();
		}
		openFromTopMenu("sound.navithema");
		TRJThemaDialogAction action = (TRJThemaDialogAction) TRJTestSupport.dialogMode(main).getAction("thema");
		int ix = indexOfImageSet(action.getThemaList(), "winter");
		TRJTestSupport.click(main, "thema.gazo" + ix);
		// 作成中は見本画像ごとにそのセットを読み込むので、パスは作成の終わりに確かめます。
		TRJTestSupport.waitFor(() -> action.getImageCreator() == null);
		// The creator has rebuilt the deleted thumbnails, and the picked set is still in effect
		// after it ended.
		assertTrue(new File("resource/winter/SAMPLE.png").isFile());
		assertEquals("resource/winter/plain.png", main.getImagePath("plain"));
		TRJTestSupport.click(main, "thema.return");
		assertEquals("setup0", TRJTestSupport.currentDialog(main));

		assertEquals("winter", readUserSetting("imageset"));
	}

	/** 列車画像: 選んだセットが読み込まれ、戻るで保存されます。 */
	@Test
	public void trainImagePickIsLoadedAndSaved() {
		openFromTopMenu("sound.navitrain");
		TRJTrainImageDialogAction action = (TRJTrainImageDialogAction) TRJTestSupport.dialogMode(main).getAction("trainimage");
		// Stays -1 if no set has the path "classic.tis"; if several match, the last one wins.
		int ix = -1;
		for (int i = 0; i < action.getInfoList().size(); i++) {
			if ("classic.tis".equals(((TRJTrainImageManager.ImageSetInfo) action.getInfoList().get(i)).getPath())) {
				ix = i;
			}
		}
		TRJTestSupport.click(main, "trainimage.gazo" + ix);
		assertEquals("02", main.getTrainImageManager().getImageSetInfo().getNo());
		TRJTestSupport.click(main, "trainimage.return");
		assertEquals("setup0", TRJTestSupport.currentDialog(main));

		assertEquals("classic.tis", readUserSetting("trainimage"));
	}

	/**
	 * 通信: 切替と最大接続数(範囲外はエラーで再入力)が、「列車」ボタンで画面を離れたときに保存され、次の起動で
	 * 読めます。読んだ設定を保存し直しても、ファイルは同じ内容です。
	 */
	@Test
	public void networkValuesSurviveLeavingByTrainTab() throws Exception {
		openFromTopMenu("sound.navinetwork");
		CGFSetting user = main.getUserSetting();
		String defaultName = user.getStringValue("defaultname");
		String serverMulti = user.getStringValue("servermulti");
		TRJTestSupport.click(main, "network.defaultname");
		TRJTestSupport.click(main, "network.servermulti");
		Thread clicker = clickAsync("network.maxconnect");
		// "300" is outside the allowed range and brings up an error box, null presses OK on that
		// box, and "12" is then accepted. The order of these answers must match the order of the
		// boxes.
		answer("300");
		answer(null);
		answer("12");
		clicker.join(10000);
		// Leaving by the train tab rather than the return button is the path whose saving this
		// test checks.
		TRJTestSupport.click(main, "network.navitrain");
		assertEquals("trainimage", TRJTestSupport.currentDialog(main));

		// Each toggle flips the stored flag; for example, a previous "1" must now read "0".
		assertEquals("1".equals(defaultName) ? "0" : "1", readUserSetting("defaultname"));
		assertEquals("1".equals(serverMulti) ? "0" : "1", readUserSetting("servermulti"));
		assertEquals("12", readUserSetting("maxconnect"));
		// 次の起動で読んだ設定をそのまま保存しても、ファイルは変わりません。
		String saved = Files.readString(new File("resource/user_setting.xml").toPath());
		// A fresh instance loads the file and saves it again; identical text shows that loading
		// and saving round-trip.
		TRJMain fresh = new TRJMain();
		fresh.init();
		fresh.getUserSetting().save();
		assertEquals(saved, Files.readString(new File("resource/user_setting.xml").toPath()));
		TRJTestSupport.click(main, "trainimage.return");
	}

	/**
	 * その他: 切替、スクロール速度、自動スケールが、「列車」ボタンで画面を離れたときに保存され、次の起動で読めます。
	 */
	@Test
	public void otherValuesSurviveLeavingByTrainTab() {
		openFromTopMenu("sound.naviother");
		CGFSetting user = main.getUserSetting();
		String railDrag = user.getStringValue("raildrag");
		String menuRightOnly = user.getStringValue("menurightonly");
		int rate = user.getIntegerValue("scrollrate");
		TRJTestSupport.click(main, "other.raildrag");
		TRJTestSupport.click(main, "other.menurightonly");
		// Steps toward the middle so the rate stays in range: below 100 it goes up by 10,
		// otherwise down by 10, so 100 becomes 90.
		TRJTestSupport.click(main, rate < 100 ? "other.up" : "other.down");
		TRJTestSupport.click(main, "other.autoscale");
		// The new auto-scale value is read from the live setting rather than predicted, then
		// compared with the saved file.
		String autoScale = user.getStringValue("autoscale");
		assertEquals(!"1".equals(menuRightOnly), main.isShowMenuRightClickOnly());
		TRJTestSupport.click(main, "other.navitrain");
		assertEquals("trainimage", TRJTestSupport.currentDialog(main));

		assertEquals("1".equals(railDrag) ? "0" : "1", readUserSetting("raildrag"));
		assertEquals("1".equals(menuRightOnly) ? "0" : "1", readUserSetting("menurightonly"));
		assertEquals(String.valueOf(rate < 100 ? rate + 10 : rate - 10), readUserSetting("scrollrate"));
		assertEquals(autoScale, readUserSetting("autoscale"));
		TRJTestSupport.click(main, "trainimage.return");
	}

	/** トップメニューの「設定」で音の画面を開き、必要ならそこから他の画面へ移ります。 */
	private static void openFromTopMenu(String navi) {
		assertEquals("setup0", TRJTestSupport.currentDialog(main));
		TRJTestSupport.click(main, "setup0.sound");
		assertEquals("sound", TRJTestSupport.currentDialog(main));
		// "sound.return" means stay on the sound screen, because that is where setup0.sound lands.
		if (!"sound.return".equals(navi)) {
			TRJTestSupport.click(main, navi);
		}
	}

	/** ゲームが書いた利用者設定を、新しい TRJMain が起動時と同じく読みます。 */
	private static String readUserSetting(String key) {
		// Only init is called, not start, so the settings are read as at startup without showing
		// the game.
		TRJMain fresh = new TRJMain();
		fresh.init();
		return fresh.getUserSetting().getStringValue(key);
	}

	private static int indexOfImageSet(List list, String set) {
		for (int i = 0; i < list.size(); i++) {
			if (set.equals(((TRJImageManager.ImageListData) list.get(i)).getImageSet())) {
				return i;
			}
		}
		// Fails the test, naming the missing set.
		throw new AssertionError(set);
	}

	/** 部品のクリックを別のスレッドで行います(モーダルな入力窓が開く部品用)。 */
	private static Thread clickAsync(String part) {
		Thread thread = new Thread(() -> TRJTestSupport.click(main, part));
		thread.start();
		return thread;
	}

	/** 部品をクリックし、開いたファイル選択でファイルを選んで決定します。 */
	private static void choose(JFileChooser chooser, String part, File file) throws Exception {
		Thread clicker = clickAsync(part);
		// The click thread shows the chooser, so waiting here ensures it is open before a file is
		// set.
		TRJTestSupport.waitFor(chooser::isShowing);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Allows up to ten seconds for the click handler to finish after approval; the assert
		// fails if it is still running.
		clicker.join(10000);
		assertFalse(clicker.isAlive());
	}

	/** 開いた JOptionPane に答えます(input が null なら OK だけ押します)。 */
	private static void answer(String input) throws Exception {
		// Waits until the box is shown and its thread is blocked, so the answer is not lost.
		JOptionPane pane = TRJTestSupport.waitForWindow(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> {
			if (input != null) {
				pane.setInputValue(input);
			}
			pane.setValue(JOptionPane.OK_OPTION);
		});
		// Waiting for the box to close keeps the next answer from landing on this same box.
		TRJTestSupport.waitFor(() -> !pane.isShowing());
	}
}
