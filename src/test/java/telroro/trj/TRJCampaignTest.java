/*
 * End-to-end tests of campaign "01" at difficulty 1, started from the top menu through the
 * campaign detail dialog. Before each test, the progress, saved game and clear files are deleted,
 * so every test starts a new campaign from its first map. The first test wins map 01 and follows
 * the screens to map 02 while reading the progress file. The second returns to the top menu
 * mid-turn and checks that loading restores that exact game. Both drive the UI only through
 * TRJTestSupport clicks and waitFor polling.
 */
package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.clickAnswering;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.dialogMode;
import static telroro.trj.TRJTestSupport.startFromMapInfo;
import static telroro.trj.TRJTestSupport.waitFor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

import telroro.cgf.layer.CGFLayer;
import telroro.trj.action.TRJCmpDetailDialogAction;

/**
 * トップメニューのキャンペーンから始める連続したゲームのテストです。
 */
public class TRJCampaignTest {

	/** 難易度「普通」(1) のキャンペーン「01」の進行ファイルです。 */
	private static final String CPS = "resource/cmpdata/01_1.cps";

	/**
	 * Saved game file for the same campaign and difficulty. Its existence shows the game was
	 * written on the return to the top menu.
	 */
	private static final String TSZ = "resource/cmpdata/01_1.tsz";

	@Before
	public void removeProgress() {
		// Missing files simply make delete return false, so this runs safely on a fresh checkout.
		new File(CPS).delete();
		new File(TSZ).delete();
		new File("resource/cmpdata/01_1_clear.cps").delete();
	}

	/** キャンペーン一覧から 1 行目の「普通」の詳細を開きます。 */
	private static void openDetail(TRJMain main) {
		click(main, "setup0.campaign");
		waitFor(() -> "campaign".equals(currentDialog(main)));
		click(main, "campaign.detail1_0");
		waitFor(() -> "cmpdetail".equals(currentDialog(main)));
		// 地図の縮小画像を作り終えるまでボタンは断りのメッセージを出します。
		TRJCmpDetailDialogAction detail = (TRJCmpDetailDialogAction) dialogMode(main).getAction("cmpdetail");
		waitFor(() -> detail.getCreateImageMap().isEmpty());
	}

	/** 人間として勝ち、その勝利のメッセージだけが出ることを確かめます。 */
	private static void winAsHuman(TRJMain main) {
		List<String> messages = new ArrayList<String>();
		TRJPlayer player = TRJTestSupport.winAsHuman(main, messages);
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith(player.getName() + "さんの勝利です。"));
	}

	/** 進行ファイルにある ix 番目の地図のプレイ回数です。読めない間は -1 です。 */
	private static int playCount(TRJMain main, int ix) {
		// The file may not exist yet or may fail to load while being written. Returning -1 keeps
		// waitFor polling instead of throwing.
		TRJCampaignData progress = TRJCampaignData.loadData(main, "01", 1);
		if (progress == null) {
			return -1;
		}
		return ((TRJCampaignData.MapData) progress.getMapList().get(ix)).getPlayCount();
	}

	@Test
	public void firstWinLeadsToSecondMapAndProgressFileSaysSo() throws Exception {
		TRJMain main = TRJTestSupport.startMain();
		openDetail(main);
		click(main, "cmpdetail.new");
		startFromMapInfo(main);
		assertEquals("01", main.getGameData().getMapInfo().getNo());
		// The win starts only after the progress file records one play of the first map, so the
		// counts checked after the win come from a written file.
		waitFor(() -> playCount(main, 0) == 1);
		winAsHuman(main);

		// 勝った時点で進行ファイルは2戦目を指し、1戦目のクリア日を持ちます。
		TRJCampaignData progress = TRJCampaignData.loadData(main, "01", 1);
		// getGameIx is zero-based, so 1 points at the second map. The game number read back is
		// expected to be -1.
		assertEquals(1, progress.getGameIx());
		assertEquals(-1, progress.getGameNumber());
		TRJCampaignData.MapData first = (TRJCampaignData.MapData) progress.getMapList().get(0);
		TRJCampaignData.MapData second = (TRJCampaignData.MapData) progress.getMapList().get(1);
		assertEquals(1, first.getPlayCount());
		// The clear date must be digits in the form 4-2-2 joined by hyphens, such as a yyyy-MM-dd
		// date.
		assertTrue(first.getClearDate(), first.getClearDate().matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals(0, second.getPlayCount());

		// After the win the screens come in a fixed order: prize, player list, the campaign
		// message, then the next map's information. Each click waits for the following dialog.
		click(main, "prize.next");
		waitFor(() -> "playerlist".equals(currentDialog(main)));
		click(main, "playerlist.close");
		waitFor(() -> "message".equals(currentDialog(main)));
		assertEquals("[第1戦をクリアしました！次のマップに進みます]", main.getGameData().getMessageList().toString());
		click(main, "message.close");
		waitFor(() -> "mapinfo".equals(currentDialog(main)));
		assertEquals("02", main.getGameData().getMapInfo().getNo());
		// 前のゲームのプレイヤー情報の文字は、次の地図情報に重ならず消えています。
		assertTrue(((CGFLayer) main.getGameData().getLayer("PlayerInfoLayer")).getLabelList().isEmpty());

		// 2戦目を始めると、その地図のプレイ回数が記録されます。
		startFromMapInfo(main);
		// Index 1 is the second map. Its play count becomes 1 once that game has started.
		waitFor(() -> playCount(main, 1) == 1);
		// このゲームは同じ JVM の次のテストの間も残ります。コンピュータの手番は自動セーブを同じ cmpdata の
		// 保存ファイルへ写すので、人間の移動の操作を待つまで進めてから終えます。
		waitFor(() -> main.getGameData().inOperation()
				&& "MovementMode".equals(main.getGameData().getCurrentMode().getModeName()));
	}

	@Test
	public void loadResumesTheSavedGameOfItsDifficulty() throws Exception {
		TRJMain main = TRJTestSupport.startMain();
		openDetail(main);
		click(main, "cmpdetail.new");
		startFromMapInfo(main);
		// 手番のメッセージが閉じて、移動の操作を待つまで進めます。
		waitFor(() -> main.getGameData().inOperation()
				&& "MovementMode".equals(main.getGameData().getCurrentMode().getModeName()));
		// Kept so the loaded game can be matched with the one that was saved.
		int gameNumber = main.getGameData().getGameNumber();
		// トップメニューへ戻ると、キャンペーンのゲームが cmpdata に保存されます。
		clickAnswering(main, "menu1.top", JOptionPane.OK_OPTION, () -> "setup0".equals(currentDialog(main)));
		assertTrue(new File(TSZ).exists());

		openDetail(main);
		// 地図情報からやり直すのではなく、保存したゲームの手番に戻ります。
		List<String> messages = clickAnswering(main, "cmpdetail.load", JOptionPane.OK_OPTION,
				() -> main.getGameData().getPhaseManager() != null && main.getGameData().inOperation());
		assertEquals("[]", messages.toString());
		assertNotEquals("mapinfo", currentDialog(main));
		assertEquals("01", main.getGameData().getMapInfo().getNo());
		// The same game number and a difficulty of 1 show that the saved game of this difficulty
		// was restored rather than a new one begun.
		assertEquals(gameNumber, main.getGameData().getGameNumber());
		assertEquals(1, main.getGameData().getCmpData().getDfc());
	}
}
