/*
 * Tests importing maps through the top menu's append-map button, once from a zip archive with the
 * .tmz suffix and once from a plain map file picked in the file chooser. Each test checks the
 * message shown, the file written under resource and the titles that map selection lists. Test
 * maps are built from bundled map 01 by rewriting its number and title. The tests write into the
 * working directory's resource folder, so the After method deletes maps 07 and 08 and the
 * thumbnails map selection made for them.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.clickChoosing;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.waitFor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telroro.cgf.CGFDialogMode;
import telroro.trj.action.TRJMapSelectDialogAction;

/**
 * トップメニューの「マップ追加」で地図を取り込むテストです。
 */
public class TRJInstallMapTest {

	/**
	 * TemporaryFolder gives each test a fresh directory and removes it afterwards, so only the
	 * imported copies end up in resource.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 取り込んだ地図と、地図選択が作った縮小画像を消します。 */
	@After
	public void removeInstalledMaps() {
		new File("resource/07.map").delete();
		new File("resource/08.map").delete();
		// Map selection writes a thumbnail per map into the subdirectories of resource, so each
		// subdirectory is searched for the 07 and 08 images.
		File[] dirs = new File("resource").listFiles(File::isDirectory);
		for (File dir : dirs) {
			new File(dir, "07.png").delete();
			new File(dir, "08.png").delete();
		}
	}

	/** 同梱の地図 01 を、番号と題名を変えて書き出します。 */
	private static byte[] mapText(String no, String title) throws Exception {
		String text = new String(Files.readAllBytes(new File("resource/01.map").toPath()), "UTF-8");
		// Only the first no and title attributes are replaced, so map 01's content is kept but
		// imports under a new number and a title the tests can search for.
		return text.replaceFirst("no=\"01\"", "no=\"" + no + "\"").replaceFirst("title=\"[^\"]*\"", "title=\"" + title + "\"")
				.getBytes("UTF-8");
	}

	/** 地図選択に並ぶ題名です。 */
	private static List<String> listedTitles(TRJMain main) {
		click(main, "setup0.newgame");
		waitFor(() -> "mapselect".equals(currentDialog(main)));
		TRJMapSelectDialogAction action = (TRJMapSelectDialogAction) ((CGFDialogMode) main.getGameData().getModeList()
				.get("DialogMode")).getAction("mapselect");
		// 縮小画像を作り終えてから戻ります(戻るボタンは作成待ちの地図が残る間は断ります)。
		waitFor(() -> action.getCreateImageMap().isEmpty());
		List<String> titles = new ArrayList<String>();
		// Each entry is cast to TRJMapInfo to read the title that map selection shows.
		for (Iterator ite = action.getMapInfoList().iterator(); ite.hasNext();) {
			titles.add(((TRJMapInfo) ite.next()).getTitle());
		}
		// Returning to setup0 leaves the window where the next append-map click expects it.
		click(main, "mapselect.return");
		waitFor(() -> "setup0".equals(currentDialog(main)));
		return titles;
	}

	@Test
	public void tmzInstallsItsMapAndSkipsEntriesOutsideResource() throws Exception {
		File tmz = folder.newFile("addon.tmz");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmz))) {
			zip.putNextEntry(new ZipEntry("07.map"));
			zip.write(mapText("07", "Zipped Line"));
			zip.closeEntry();
			// Resolved against resource, this name points at trj-tmz-escape.txt in the working
			// directory, which the test asserts is never created.
			zip.putNextEntry(new ZipEntry("../trj-tmz-escape.txt"));
			zip.write("outside".getBytes("UTF-8"));
			zip.closeEntry();
		}
		TRJMain main = TRJTestSupport.startMain();
		// clickChoosing picks the file in the chooser, answers OK and returns the texts of the
		// messages shown, here a single success message.
		List<String> messages = clickChoosing(main, "setup0.appendmap", tmz, JOptionPane.OK_OPTION);
		assertEquals("[ファイルを取り込みました]", messages.toString());
		assertTrue(new File("resource/07.map").exists());
		assertFalse(new File("trj-tmz-escape.txt").exists());
		assertTrue(listedTitles(main).contains("Zipped Line"));
	}

	@Test
	public void mapFileIsCheckedCopiedAndReplacedOnlyAfterYes() throws Exception {
		File broken = folder.newFile("broken.map");
		// The root element is never closed, so reading the file as XML fails.
		Files.write(broken.toPath(), "<gamedata no=\"08\"".getBytes("UTF-8"));
		File map = new File(folder.getRoot(), "08.map");
		Files.write(map.toPath(), mapText("08", "Copied Line"));
		TRJMain main = TRJTestSupport.startMain();

		// XML として読めないファイルは断られます。
		assertEquals("[ファイルの形式が不正です]",
				clickChoosing(main, "setup0.appendmap", broken, JOptionPane.OK_OPTION).toString());
		assertFalse(new File("resource/broken.map").exists());

		assertEquals("[ファイルを取り込みました]", clickChoosing(main, "setup0.appendmap", map, JOptionPane.OK_OPTION).toString());
		assertTrue(listedTitles(main).contains("Copied Line"));

		// 同じ名前の地図は、置き換えを「いいえ」で断ると元のままです。
		Files.write(map.toPath(), mapText("08", "Changed Line"));
		// Answering NO to the overwrite question must leave resource/08.map as first imported,
		// still titled Copied Line.
		List<String> messages = clickChoosing(main, "setup0.appendmap", map, JOptionPane.NO_OPTION);
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith("すでに同じ名前のマップファイルがあります。"));
		assertTrue(new String(Files.readAllBytes(new File("resource/08.map").toPath()), "UTF-8").contains("Copied Line"));
	}
}
