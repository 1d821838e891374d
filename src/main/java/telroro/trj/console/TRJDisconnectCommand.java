/*
 * Console command that, only when this process runs the net server, asks the receive thread with a
 * given connection number to stop. It searches the server's thread list, matching the number as
 * text, stops at the first match and reports each outcome on the console.
 */
package telroro.trj.console;

import java.util.Iterator;

import telroro.cgf.net.CGFRecieveThread;

public class TRJDisconnectCommand implements TRJConsoleCommand {

	public static final String COMMAND_NAME = "discon";
	
	private TRJConsole console;
	
	public TRJDisconnectCommand(TRJConsole console) {
		setConsole(console);
	}

	public void execute(String commandList) {
		if (getConsole().getMain().getNetServer() == null) {
			getConsole().appendText("Comp.", "サーバーでのみ実行可能です", 0);
			return;
		}
		// Index 0 holds the command name itself, so the connection number is the token right after
		// it.
		String [] lineList = commandList.split("\\s");
		if (lineList.length < 2) {
			getConsole().appendText("Comp.", "引数に接続No.を指定してください", 0);
			return;
		}
		String no = lineList[1];
		
		Iterator ite = getConsole().getMain().getNetServer().getRecieveThreadList().iterator();
		while (ite.hasNext()) {
			CGFRecieveThread reciever = (CGFRecieveThread)ite.next();
			// The match is textual, so an argument like "01" does not find connection 1.
			if (no.equals(String.valueOf(reciever.getConnectNo()))) {
				reciever.setStop(true);
				// Waits for the thread to end for at most three 500 ms sleeps, 1.5 seconds in all.
				// The disconnect message is shown whether or not the thread has ended.
				for (int i = 0; i < 3 && reciever.isAlive() ; i++) {
					try {
						Thread.sleep(500);
					} catch(InterruptedException e) {}
				}
				getConsole().appendText("Comp.", no + "を切断しました", 0);
				return;
			}
		}
		getConsole().appendText("Comp.", "指定した接続No.が見つかりません", 0);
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
		getConsole().appendText("Comp.", "!discon 接続No.", 0);
		getConsole().appendText("Comp.", "例：接続No.1のコネクションを切断する", 0);
		getConsole().appendText("Comp.", "   !discon 1", 0);
 	}
	
	public String getOneLineHelp() {
		return "ネット接続を指定して切断する(サーバーのみ)";
	}
	
}
