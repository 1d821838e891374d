/*
 * Debug console command that dumps game state values from the main object's game data, one per
 * line, followed by the live thread count. Any arguments are ignored.
 */
package telroro.trj.console;

public class TRJInfoCommand implements TRJConsoleCommand {

	private static final String COMMAND_NAME = "info";
	
	private TRJConsole console;
	
	public TRJInfoCommand(TRJConsole console) {
		setConsole(console);
	}

	public void execute(String commandList) {
		String str = null;
		// Turn, player and phase numbers exist only while a turn manager is set, so those three
		// lines are skipped whenever it is null.
		if (getConsole().getMain().getGameData().getTurnManager() != null) {
			str = String.format("turn = %d", getConsole().getMain().getGameData().getTurnManager().getTurn());
			getConsole().appendText("Comp.", str, 0);			
			str = String.format("player no = %d", getConsole().getMain().getGameData().getTurnManager().getPlayerNo());
			getConsole().appendText("Comp.", str, 0);			
			str = String.format("phase no = %d", getConsole().getMain().getGameData().getTurnManager().getPhaseNo());
			getConsole().appendText("Comp.", str, 0);			
		}
		// The %d patterns need integral values from these getters; anything else makes
		// String.format throw.
		str = String.format("msgid = %d", getConsole().getMain().getGameData().getMsgid());
		getConsole().appendText("Comp.", str, 0);			

		str = String.format("step = %d", getConsole().getMain().getGameData().getStep());
		getConsole().appendText("Comp.", str, 0);			

		str = String.format("netMode = %d", getConsole().getMain().getGameData().getNetMode());
		getConsole().appendText("Comp.", str, 0);			

		// Thread.activeCount is only an estimate, and it counts the calling thread's group rather
		// than the whole JVM.
		str = String.format("threadCount = %d", Thread.activeCount());
		getConsole().appendText("Comp.", str, 0);			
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
		return "ゲーム中の様々な状態を一覧表示する(debug用)";
	}

}
