/*
 * Console command that prints a header and then one row per player, taking the first getNinzu()
 * entries of the game data's player list. Arguments are ignored.
 */
package telroro.trj.console;

import telroro.cgf.CGFUtil;
import telroro.trj.TRJPlayer;

public class TRJPlayerListCommand implements TRJConsoleCommand {
	public static final String COMMAND_NAME = "playerlist";
	
	private TRJConsole console;
	
	public TRJPlayerListCommand(TRJConsole console) {
		setConsole(console);
	}

	public void execute(String commandList) {
		getConsole().appendText("Comp.", "【プレイヤー一覧】", 0);
		String str = String.format("%-3s %-12s %-2s %-12s %-8s %-8s", "No.", "プレイヤー名", "AI", "接続名", "難易度", "性格");
		getConsole().appendText("Comp.", str, 0);
		// The list must hold at least getNinzu() players, or get(i) throws.
		for (int i = 0; i < getConsole().getMain().getGameData().getNinzu(); i++) {
			TRJPlayer player = (TRJPlayer)getConsole().getMain().getGameData().getPlayerList().get(i);
			// Unlike the left-aligned header, the number is right-aligned in three columns. A
			// missing host name goes through CGFUtil.nvl with "-" as the fallback. Widths count
			// characters, so full-width names may not line up.
			str = String.format("%3s %-12s %-2s %-12s %-8s %-8s",
					player.getNo(), 
					player.getName(), 
					player.getAi(), 
					CGFUtil.nvl(player.getHostName(), "-"), 
					player.getDifficultyText(), 
					player.getCharaName());
			getConsole().appendText("Comp.", str, 0);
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
	}
	
	public String getOneLineHelp() {
		return "プレイヤー一覧を表示する";
	}

}
