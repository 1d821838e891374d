/*
 * Tests the top menu's data takeover, which copies record.dat, user_setting.xml and the cmpdata
 * folder from an older install's resource folder into the working one. setAside moves those items
 * into a backup folder before each test, leaving an install with no cmpdata, and putBack deletes
 * what the test produced and moves the originals back. The accepted case checks the copied bytes,
 * and checks that the record manager and user setting use the copied data at once. The refused
 * case gives a folder not named resource and checks the error message and that the old record was
 * not copied.
 */
package telroro.trj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.clickChoosing;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * トップメニューの「データ移行」で古いインストールの resource フォルダを引き継ぐテストです。
 */
public class TRJTakeoverTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 移行で上書きされる、作業フォルダのファイルとフォルダです。 */
	private static final String[] KEPT = { "record.dat", "user_setting.xml", "cmpdata" };

	/**
	 * Created fresh in each setAside and deleted in putBack once it is empty again.
	 */
	private File backup;

	/** 上書きされるものを退避し、cmpdata の無い新しいインストールにします。 */
	@Before
	public void setAside() throws Exception {
		// 作業フォルダの中に置き、フォルダも名前の付け替えだけで移します。
		backup = Files.createTempDirectory(new File(".").toPath(), "takeover-backup").toFile();
		for (String name : KEPT) {
			File file = new File("resource", name);
			if (file.exists()) {
				Files.move(file.toPath(), new File(backup, name).toPath());
			}
		}
	}

	@After
	public void putBack() throws Exception {
		for (String name : KEPT) {
			File file = new File("resource", name);
			if (file.isDirectory()) {
				// A folder is emptied first, because File.delete does not remove a folder that
				// still has files; only one level is emptied.
				for (File child : file.listFiles()) {
					child.delete();
				}
			}
			file.delete();
			// Items that did not exist before the test are simply deleted and not restored.
			if (new File(backup, name).exists()) {
				Files.move(new File(backup, name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		backup.delete();
	}

	/** 地図 09 に 3戦2勝の記録を持つ、古い戦績ファイルの中身です。 */
	private static String oldRecord() {
		// The record has 5 game lengths by 4 difficulties, 20 entries; only length 1, difficulty 1
		// holds 3 games with 2 wins.
		StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<recordtable gamenumber=\"42\">");
		text.append("<mapdata no=\"09\" region=\"Old\" title=\"Old Line\">");
		for (int mcLevel = 0; mcLevel < 5; mcLevel++) {
			for (int dfc = 0; dfc < 4; dfc++) {
				int games = mcLevel == 1 && dfc == 1 ? 3 : 0;
				text.append("<recordlist dfc=\"" + dfc + "\" games=\"" + games + "\" mclevel=\"" + mcLevel
						+ "\" minPlayer=\"\" minTurn=\"0\" victory=\"" + (games == 3 ? 2 : 0) + "\"/>");
			}
		}
		return text.append("</mapdata></recordtable>").toString();
	}

	@Test
	public void takeoverCopiesOldRecordUserSettingAndCampaignData() throws Exception {
		File old = folder.newFolder("old", "resource");
		Files.write(new File(old, "record.dat").toPath(), oldRecord().getBytes("UTF-8"));
		Files.write(new File(old, "user_setting.xml").toPath(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings><setting name=\"defaultname\" value=\"OldUser\"/></settings>"
						.getBytes("UTF-8"));
		new File(old, "cmpdata").mkdir();
		Files.write(new File(old, "cmpdata/01_2.cps").toPath(), "<campaign/>".getBytes("UTF-8"));
		TRJMain main = TRJTestSupport.startMain();

		// The first message asks for the resource folder and the second reports success, two
		// messages in all.
		List<String> messages = clickChoosing(main, "setup0.versionup", old, JOptionPane.OK_OPTION);
		assertEquals(2, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith("移行元のプログラムフォルダ内にある「resource」フォルダを指定してください。"));
		assertEquals("データ移行は正常に完了しました", messages.get(1));
		waitFor(() -> "setup0".equals(currentDialog(main)));
		assertArrayEquals(Files.readAllBytes(new File(old, "record.dat").toPath()),
				Files.readAllBytes(new File("resource/record.dat").toPath()));
		assertArrayEquals(Files.readAllBytes(new File(old, "user_setting.xml").toPath()),
				Files.readAllBytes(new File("resource/user_setting.xml").toPath()));
		// 新しいインストールにまだ無い cmpdata にもキャンペーンの進行が入ります。
		assertTrue(new File("resource/cmpdata/01_2.cps").exists());
		// 引き継いだ内容はすぐに使われます。
		assertEquals(42, main.getRecordManager().getGameNumber());
		assertTrue(main.getRecordManager().getRecordMap().containsKey("09"));
		assertEquals("OldUser", main.getUserSetting().getStringValue("defaultname"));
	}

	@Test
	public void folderNotNamedResourceIsRefused() throws Exception {
		File other = folder.newFolder("old", "data");
		Files.write(new File(other, "record.dat").toPath(), oldRecord().getBytes("UTF-8"));
		TRJMain main = TRJTestSupport.startMain();

		List<String> messages = clickChoosing(main, "setup0.versionup", other, JOptionPane.OK_OPTION);
		assertEquals("選択されたフォルダーは移行できません。", messages.get(messages.size() - 1));
		// Passes when no record file exists, or when one exists but lacks the old map title.
		assertFalse(new File("resource/record.dat").exists() && new String(
				Files.readAllBytes(new File("resource/record.dat").toPath()), "UTF-8").contains("Old Line"));
		assertEquals("setup0", currentDialog(main));
	}
}
