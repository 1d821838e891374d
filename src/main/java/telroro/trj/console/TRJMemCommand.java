/*
 * Console command that prints the memory usage text built by the main object as a single console
 * line. Arguments are ignored, and its one-line summary is also its full help.
 */
package telroro.trj.console;

public class TRJMemCommand implements TRJConsoleCommand {

	private static final String COMMAND_NAME = "mem";
	
	private TRJConsole console;
	
	public TRJMemCommand(TRJConsole console) {
		setConsole(console);
	}

	public void execute(String commandList) {
		String str = getConsole().getMain().getMemText();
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
		return "メモリの使用状況を表示する";
	}

}
