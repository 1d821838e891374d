/*
 * Plays a whole game without human input on map gazo2 at the shorter length, answering every
 * message box until the prize dialog appears. It then checks that the record file was written,
 * after deleting it at the start.
 */
package telroro.trj;

import static org.junit.Assert.assertTrue;
import static telroro.trj.TRJTestSupport.chooseMap;
import static telroro.trj.TRJTestSupport.click;
import static telroro.trj.TRJTestSupport.currentDialog;
import static telroro.trj.TRJTestSupport.waitFor;

import java.io.File;

import org.junit.Test;

import telroro.cgf.CGFUIHandler;

/**
 * コンピュータだけのゲームを終わりまで進めるテストです。
 */
public class TRJComputerGameTest {

	@Test
	public void computerOnlyGameRunsToItsEndAndWritesRecord() {
		// Deleted first so that its existence at the end shows this game wrote it.
		new File("resource/record.dat").delete();
		TRJMain main = TRJTestSupport.startMain();
		click(main, "setup0.newgame");
		chooseMap(main, "mapselect.gazo2");
		// 短期決戦(資産条件×0.6)
		((CGFUIHandler) main.getGameData().getHandlerMap().get("mapinfo.length")).onRightClick();
		click(main, "mapinfo.start");
		waitFor(() -> "setup2".equals(currentDialog(main)));
		click(main, "setup2.ai1");
		click(main, "setup2.next");
		click(main, "setup2.next");
		// 勝利はメッセージボックスで告げられます。
		waitFor(() -> {
			TRJTestSupport.answerMessageBoxes();
			return "prize".equals(currentDialog(main));
		}, 600000);
		assertTrue(new File("resource/record.dat").exists());
	}
}
