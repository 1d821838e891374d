/*
 * Starts the game server from the command line. The optional first argument sets the TCP port, and
 * 8301 is used without it. start builds a TRJMain in server mode, starts listening on the port and
 * then installs the setup phase list.
 */
package telroro.trj;

/**
 * TRJサーバ用のメインのクラス。
 *
 */
public class TRJServerMain
{
	/** デフォルトTCPポート */
	public static final int DEFAULT_PORT = 8301;

	/** TCPポート。 */
	private int port = DEFAULT_PORT;

	/**
	 * メイン・メソッド。引数からパラメータを読み取ってサーバーを起動する。
	 */
	public static void main(final String[] argv)
	{
		/** TCPポート */
		int port = DEFAULT_PORT;

		if (argv.length > 0)
		{
			try
			{
				port = Integer.parseInt(argv[0]);
			}
			catch (final NumberFormatException e)
			{
				System.err.println("ポート番号が不正です(" + argv[0] + ")");
				// A port that is not an integer exits with status 1 and the server does not start.
				System.exit(1);
			}
		}

		final TRJServerMain main = new TRJServerMain();
		main.setPort(port);
		main.start();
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
	 * サーバーモードでTRJMainを初期化し、サーバーを起動する。
	 */
	public void start()
	{
		final TRJMain main = new TRJMain();
		// Server mode is set before serverStart is called.
		main.setServerMode(true);

		// サーバー待ち受け開始
		main.serverStart(getPort());

		// セットアップ用のフェーズリストを設定する
		main.getSetupServer().setPhaseList(main.getSetupServer().getSetupPhaseList());

	}

}
