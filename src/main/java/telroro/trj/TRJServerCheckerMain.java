/*
 * Asks a game server for its state once from the command line and prints one tab-separated line.
 * main takes the host and port. start builds a TRJMain with a network client, connects, queues an
 * info request whose handler is built with this object, and then waits two seconds. After the
 * wait, printOutput(null) reports the server as stopped. printOutput always exits the JVM, so its
 * first call ends the process.
 */
package telroro.trj;

import telroro.cgf.CGFGameData;
import telroro.cgf.CGFUtil;
import telroro.trj.net.TRJAnswerHandler;
import telroro.trj.net.TRJNetClient;
import telroro.trj.net.msg.TRJAnsInfo;
import telroro.trj.net.msg.TRJReqInfo;

/**
 * TRJサーバ状態チェッカー用のメインのクラス。
 *
 */
public class TRJServerCheckerMain
{
	/** サーバーアドレス */
	private String server;

	/** ポート番号 */
	private int port;

	/**
	 * メイン・メソッド。
	 */
	public static void main(final String[] argv)
	{
		// With fewer than two arguments, the usage text is printed and nothing connects; arguments
		// after the second are ignored.
		if (2 <= argv.length)
		{
			final TRJServerCheckerMain main = new TRJServerCheckerMain();

			main.setServer(argv[0]);

			/** ポート番号 */
			try
			{
				main.setPort(Integer.parseInt(argv[1]));
			}
			catch (final NumberFormatException e)
			{
				System.err.println("ポート番号が不正です(" + argv[1] + ")");
				// A port that is not an integer exits with status 1 before any connection is made.
				System.exit(1);
			}

			main.start();
		}
		else
		{
			System.out.println("引数：アドレス ポートNo.");
		}
	}

	/**
	 * server設定。
	 */
	public void setServer(final String server)
	{
		this.server = server;
	}

	/**
	 * server取得。
	 * @return サーバーアドレス
	 */
	public String getServer()
	{
		return server;
	}

	/**
	 * port設定。
	 * @param port 
	 */
	public void setPort(final int port)
	{
		this.port = port;
	}

	/**
	 * port取得。
	 * @return ポート番号
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * サーバに状態を問い合わせ、結果を出力する。
	 */
	public void start()
	{
		final TRJMain main = new TRJMain();

		// ネットワーククライアントを作成
		final TRJNetClient netClient = new TRJNetClient(main, new TRJAnswerHandler(main));
		netClient.setHostNameString(getServer());
		netClient.setPortNumber(getPort());
		main.setNetClient(netClient);

		// サーバ接続
		netClient.start();

		// リクエスト発行
		final TRJReqInfo reqMsg = new TRJReqInfo(main);
		// The handler is built with this checker, which is what gives it access to printOutput.
		reqMsg.setHandler(reqMsg.createHandler(this));
		main.getNetClient().getMsgStack().add(reqMsg);

		// タイムアウト待ち
		try
		{
			// This two-second sleep is the only timeout. If no earlier call ended the process, the
			// server is reported as stopped.
			Thread.sleep(2000);
		}
		catch (final InterruptedException e)
		{
		}

		printOutput(null);

		System.exit(0);
	}

	/**
	 * 出力を行う。
	 * @param ansMsg サーバからの回答。タイムアウトの場合はnull。
	 */
	public void printOutput(final TRJAnsInfo ansMsg)
	{
		if (ansMsg == null)
		{
			System.out.println(String.format("%s\t%d\t停止中", getServer(), getPort()));
			System.exit(0);
			return;
		}

		// Steps at or above STEP_WAIT_CONNECT print the full line with map, levels and counts;
		// lower steps print only the step and server version.
		if (ansMsg.getStep() >= CGFGameData.STEP_WAIT_CONNECT)
		{
			// ゲーム終了 or 開催中 or 募集中 → 詳細情報
			System.out.println(
				String.format("%s\t%d\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%d\t%d\t%d",
					getServer(),
					getPort(),
					getStepString(ansMsg.getStep()),
					CGFUtil.nvl(ansMsg.getServerVersion(), "-"),
					CGFUtil.nvl(ansMsg.getAdminUser(), "-"),
					CGFUtil.nvl(ansMsg.getMapTitle(), "-"),
					TRJVictoryConditionManager.getMacLevelName(ansMsg.getMcLevel()),
					TRJPlayer.getDifficultyText(ansMsg.getHumanDfc()),
					TRJPlayer.getDifficultyText(ansMsg.getAiDfc()),
					ansMsg.getNinzu(),
					ansMsg.getViewers() - 1,
					ansMsg.getHumans()));
		}
		else
		{
			// 開催待ち → 概要のみ
			System.out.println(
				String.format("%s\t%d\t%s\t%s",
					getServer(),
					getPort(),
					getStepString(ansMsg.getStep()),
					CGFUtil.nvl(ansMsg.getServerVersion(), "-")));
		}

		// Exits with status 0 whether the full or the short line was printed.
		System.exit(0);
	}

	/**
	 * ゲーム進捗状態から文字列を生成する。
	 * @param step ゲーム進捗状態
	 * @return ゲーム進捗状態
	 */
	public String getStepString(final int step)
	{
		// Steps map as follows: 0, 1 and 2 each have their own label, 3 and 4 mean a game in
		// progress, and any other value, including negatives, falls through to game over. For
		// example, step 4 gives ゲーム実施中.
		if (step == 0)
		{
			return "開催待ち(空)";
		}
		else if (step == 1)
		{
			return "参加募集中";
		}
		else if (step == 2)
		{
			return "参加募集締切";
		}
		else if (3 <= step && step < 5)
		{
			return "ゲーム実施中";
		}

		return "ゲーム終了";
	}

}
