/*
 * Console command that shows or changes net connection limits. With no argument it prints
 * maxconnect (server only) and the servermulti and clientmulti flags. Otherwise each argument is a
 * name=value pair that is checked and applied on its own, so a bad pair is reported and the rest
 * still run.
 */
package telroro.trj.console;

public class TRJNetInfoCommand implements TRJConsoleCommand {

	public static final String COMMAND_NAME = "netinfo";

	private TRJConsole console;

	public TRJNetInfoCommand(TRJConsole console) {
		setConsole(console);
	}

	public void execute(String commandList) {
		String[] lineList = commandList.split("\\s");
		if (lineList.length == 1) {
			if (getConsole().getMain().getNetServer() != null) {
				int value = getConsole().getMain().getNetServer().getMaxConnection();
				getConsole().appendText("Comp.", "最大接続数(maxconnect) = " + value, 0);
			}

			// The flags are booleans in game data, shown as "1" for true and "0" for false.
			String value = (getConsole().getMain().getGameData().canServerDuplicateJoin() ? "1" : "0");
			getConsole().appendText("Comp.", "サーバーで複数プレイヤー選択(servermulti) = " + value,
					0);

			value = (getConsole().getMain().getGameData().canClientDuplicateJoin() ? "1" : "0");
			getConsole().appendText("Comp.", "クライアントで複数プレイヤー選択(clientmulti) = " + value,
					0);
			return;
		}

		for (int i = 1; i < lineList.length; i++) {
			int loc = lineList[i].indexOf('=');
			// Rejects tokens with no '=' or with '=' first (loc below 1), and tokens ending in '='
			// (loc at the last index). For example, "maxconnect=" has loc 10 and length 11, so it
			// fails.
			if (loc < 1 || loc >= lineList[i].length() - 1) {
				getConsole().appendText("Comp.", "引数には[変数=値]の形式で設定してください", 0);
				continue;
			}

			// Splitting at the first '=' keeps any later ones in the value, so "a=b=c" gives name
			// "a" and value "b=c".
			String cmd = lineList[i].substring(0, loc);
			String value = lineList[i].substring(loc + 1);
			if ("maxconnect".equals(cmd)) {
				// サーバーでのみ変更可能
				if (getConsole().getMain().getNetServer() == null) {
					getConsole().appendText("Comp.", "maxconnectはサーバーでのみ設定可能です", 0);
					continue;
				}

				try {
					int intValue = Integer.parseInt(value);
					if (intValue < 1 || intValue > 255) {
						getConsole().appendText("Comp.", "maxconnectには1〜255の数値を指定してください", 0);
						continue;
					}
					// ユーザー設定に保存
					getConsole().getMain().getUserSetting().getValueMap().put("maxconnect", value);
				} catch (NumberFormatException e) {
					getConsole().appendText("Comp.", "maxconnectには1〜255の数値を指定してください", 0);
					continue;
				}
			} else if ("servermulti".equals(cmd)) {
				// Only the exact strings "1" and "0" are accepted, and unlike maxconnect this flag
				// has no server check.
				if ("1".equals(value) || "0".equals(value)) {
					getConsole().getMain().getGameData().setServerDuplicateJoin("1".equals(value));
				} else {
					getConsole().appendText("Comp.", "servermultiには'1'か'0'を設定してください", 0);
				}
			} else if ("clientmulti".equals(cmd)) {
				if ("1".equals(value) || "0".equals(value)) {
					getConsole().getMain().getGameData().setClientDuplicateJoin("1".equals(value));
				} else {
					getConsole().appendText("Comp.", "clientmultiには'1'か'0'を設定してください", 0);
				}
			} else {
				getConsole().appendText("Comp.", "変数名(" + cmd + ")が無効です", 0);
			}
		}
	}

	public String getCommandName() {
		return COMMAND_NAME;
	}

	public void setConsole(TRJConsole console) {
		this.console = console;
	}

	public TRJConsole getConsole() {
		return console;
	}

	public void dispHelp() {
		getConsole().appendText("Comp.", getOneLineHelp(), 0);
		getConsole().appendText("Comp.", "!netinfo [変数名=値] ", 0);
		getConsole().appendText("Comp.", "例１：ネット接続の諸制限値を一覧表示する", 0);
		getConsole().appendText("Comp.", "   !netinfo", 0);
		getConsole().appendText("Comp.", "例２：最大接続数(maxconnect)を20に変更する", 0);
		getConsole().appendText("Comp.", "   !netinfo maxconnect=20", 0);
	}

	public String getOneLineHelp() {
		return "ネット接続の諸制限値を表示／変更する(サーバーのみ)";
	}

}
