/*
 * Console command that prints either a one-line summary of every command in the console's command
 * list or the detailed help of one named command.
 */
package telroro.trj.console;

import java.util.Iterator;

public class TRJHelpCommand implements TRJConsoleCommand {

	public static final String COMMAND_NAME = "help";
	
	private TRJConsole console;
	
	public TRJHelpCommand(TRJConsole console) {
		setConsole(console);
	}

	public void execute(String commandList) {
		String [] lineList = commandList.split("\\s");
		// With no argument, each row is the command name left-aligned in a ten-character field,
		// followed by its summary.
		if (lineList.length == 1) {
			Iterator ite = getConsole().getCommandList().iterator();
			while (ite.hasNext()) {
				TRJConsoleCommand cmd = (TRJConsoleCommand)ite.next();
				String str = String.format("%-10s %s", cmd.getCommandName(), cmd.getOneLineHelp());
				getConsole().appendText("Comp.", str, 0);
			}
			return;
		} 
		Iterator ite = getConsole().getCommandList().iterator();
		while (ite.hasNext()) {
			TRJConsoleCommand cmd = (TRJConsoleCommand)ite.next();
			// Names must match exactly and case-sensitively. The first match prints its help and
			// ends the call, and an unmatched name is reported as unknown.
			if (cmd.getCommandName().equals(lineList[1])) {
				cmd.dispHelp();
				return;
			}
		}
		getConsole().appendText("Comp.", lineList[1] + "は未知のコマンドです", 0);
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
		getConsole().appendText("Comp.", "!help [コマンド名]", 0);
		getConsole().appendText("Comp.", "コマンド名を省略するとコマンド一覧を表示する", 0);
	}
	
	public String getOneLineHelp() {
		return "コマンド一覧やコマンドの使用方法を表示する";
	}

}
