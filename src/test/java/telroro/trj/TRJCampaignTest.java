package telroro.trj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.clickAnswering;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.waitFor;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFLocation;
import telroro.cgf.layer.CGFLayer;
import telroro.trj.action.TRJCmpDetailDialogAction;
import telroro.trj.action.TRJMapInfoDialogAction;

/**
 * トップメニューのキャンペーンから始める連続したゲームのテストです。
 */
public class TRJCampaignTest {

	/** 難易度「普通」(1) のキャンペーン「01」の進行ファイルです。 */
	private static final String CPS = "resource/cmpdata/01_1.cps";

	private static final String TSZ = "resource/cmpdata/01_1.tsz";

	@Before
	public void removeProgress() {
		new File(CPS).delete();
		new File(TSZ).delete();
		new File("resource/cmpdata/01_1_clear.cps").delete();
	}

	private static CGFDialogMode dialogMode(TRJMain main) {
		return (CGFDialogMode) main.getGameData().getModeList().get("DialogMode");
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

	/** 地図情報から始め、プレイヤー設定を抜けてゲームを始めます。 */
	private static void startFromMapInfo(TRJMain main) {
		waitFor(() -> "mapinfo".equals(currentDialog(main)));
		TRJMapInfoDialogAction info = (TRJMapInfoDialogAction) dialogMode(main).getAction("mapinfo");
		waitFor(() -> info.getImageCreator() == null);
		click(main, "mapinfo.start");
		waitFor(() -> "setup2".equals(currentDialog(main)));
		click(main, "setup2.next");
		click(main, "setup2.next");
	}

	/**
	 * 人間の建設フェイズで資金を与え、大都市 Alpha と Gamma を結ぶ線路を引いてフェイズを終えます。
	 * ターン終了フェイズが勝利条件を確かめ、勝利画面になります。
	 */
	private static void winAsHuman(TRJMain main) {
		TRJGameData data = main.getGameData();
		waitFor(() -> {
			if (data.getPhaseManager() == null || !data.inOperation()) {
				return false;
			}
			String mode = data.getCurrentMode().getModeName();
			if ("MovementMode".equals(mode) && data.getPhaseManager().getPhaseNo() == 1) {
				click(main, "menu1.finishphase");
				return false;
			}
			return "ConstructionMode".equals(mode) && data.getPhaseManager().getPhaseNo() == 4;
		});
		TRJPlayer player = (TRJPlayer) data.getTurnManager().getTurnPlayer();
		player.setMoney(100000);
		// Alpha の端 r6c8 から斜めに r10c12 へ、そこから真下に Gamma (r15c12) へ。
		int row = 6;
		int col = 8;
		while (row < 15) {
			int nextCol = col < 12 ? col + 1 : col;
			data.getRailManager().addRail(data.getRailManager().createRail(new CGFLocation(row, col),
					new CGFLocation(row + 1, nextCol), player.getNo(), false));
			row++;
			col = nextCol;
		}
		List<String> messages = clickAnswering(main, "menu1.finishphase", JOptionPane.OK_OPTION,
				() -> "prize".equals(currentDialog(main)));
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith(player.getName() + "さんの勝利です。"));
	}

	/** 進行ファイルにある ix 番目の地図のプレイ回数です。読めない間は -1 です。 */
	private static int playCount(TRJMain main, int ix) {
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
		waitFor(() -> playCount(main, 0) == 1);
		winAsHuman(main);

		// 勝った時点で進行ファイルは2戦目を指し、1戦目のクリア日を持ちます。
		TRJCampaignData progress = TRJCampaignData.loadData(main, "01", 1);
		assertEquals(1, progress.getGameIx());
		assertEquals(-1, progress.getGameNumber());
		TRJCampaignData.MapData first = (TRJCampaignData.MapData) progress.getMapList().get(0);
		TRJCampaignData.MapData second = (TRJCampaignData.MapData) progress.getMapList().get(1);
		assertEquals(1, first.getPlayCount());
		assertTrue(first.getClearDate(), first.getClearDate().matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals(0, second.getPlayCount());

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
		assertEquals(gameNumber, main.getGameData().getGameNumber());
		assertEquals(1, main.getGameData().getCmpData().getDfc());
	}
}
