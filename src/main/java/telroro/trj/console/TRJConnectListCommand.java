/*
 * Prints, on the server only, one row per client receive thread held by the net server. Each row
 * shows the connection number, client name, IP address and host name in fixed-width columns under
 * a header.
 */
package telroro.trj.console;

import java.util.Iterator;

import telroro.cgf.net.CGFRecieveThread;

/**
 * 'conlist'コンソールコマンド。
 * ・既にサーバーと接続しているクライアントに関する情報を表示する。
 *
 */
public class TRJConnectListCommand implements TRJConsoleCommand {
    public static final String COMMAND_NAME = "conlist";
    private TRJConsole console;

    public TRJConnectListCommand(TRJConsole console) {
        setConsole(console);
    }

    @Override
    public void execute(String commandList) {
        if(getConsole().getMain().getNetServer()==null){
            getConsole().appendText("Comp.", "サーバーでのみ実行可能です", 0);
            return;
        }
        getConsole().appendText("Comp.", "接続一覧", 0);
        // The header widths match the row format below: the number is right-aligned in 6
        // characters and each text column is padded to 15.
        getConsole().appendText("Comp.", String.format("%-6s %-15s %-15s %-15s", "No.", "接続名", "IPアドレス", "ホスト名"), 0);
        // The list is raw, so each element is cast to CGFRecieveThread.
        Iterator ite = getConsole().getMain().getNetServer().getRecieveThreadList().iterator();
        while(ite.hasNext()){
            CGFRecieveThread reciever = (CGFRecieveThread)ite.next();
            String line = String.format(
                    "%6d %-15s %-15s %-15s",
                    reciever.getConnectNo(),
                    reciever.getClientName(),
                    reciever.getInetAddress().getHostAddress(),
                    reciever.getInetAddress().getHostName());
            getConsole().appendText("Comp.", line, 0);
        }

    }

    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }
    /**
     * 処理セット。
     * @param console 処理セット
     */
    public void setConsole(TRJConsole console) {
        this.console = console;
    }
    /**
     * 処理の取得。
     * @return 処理
     */
    public TRJConsole getConsole() {
        return console;
    }
    @Override
    public void dispHelp() {
        getConsole().appendText("Comp.", getOneLineHelp(), 0);
    }
    @Override
    public String getOneLineHelp() {
        return "現在ネット接続中のコネクション一覧を表示する(サーバーのみ)";
    }
}
