/*
 * Lets the server reassign who controls one player: the AI, the server's own host, or a named
 * client connection. The command line is parsed into an optional "-ai" flag, a player number and
 * an optional connection name. The player is looked up, and the code notes whether it is the turn
 * player at a step where control matters. The player's control fields are then rewritten. An open
 * "setup3" dialog is refreshed, and if the turn player was reassigned, the current phase's default
 * mode is cancelled and the phase restarted.
 */
package telroro.trj.console;

import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFGameData;
import telroro.trj.TRJPlayer;
import telroro.trj.action.TRJSetup3DialogAction;

/**
 * 'assign'コンソールコマンド。
 * ・使い方は以下の通り。
 *   assign [-ai] 引数...
 *
 */
public class TRJAssignCommand implements TRJConsoleCommand {
    public static final String COMMAND_NAME = "assign";
    private TRJConsole console;
    public TRJAssignCommand(TRJConsole console) {
        setConsole(console);
    }
    @Override
    public void execute(String commandList) {
        // A client has no net server object, so it gets an error message and nothing is changed.
        if(getConsole().getMain().getNetServer()==null){
            getConsole().appendText("Comp.", "サーバーでのみ実行可能です", 0);
            return;
        }
        // Index 0 is the command token itself, so the arguments start at index 1.
        String[] lineList = commandList.split("\\s");
        if(lineList.length<2){
            getConsole().appendText("Comp.", "引数:[-ai] プレイヤーNo [接続名]", 0);
            return;
        }
        String playerNo = lineList[1];
        String connectName = null;
        boolean isAi = false;
        // With "-ai" the number moves to index 2 and no connection name is read. So "!assign -ai
        // 3" gives player "3" as AI, "!assign 2 pc2" gives player "2" with name "pc2", and
        // "!assign 1" leaves both unset so the server host is used.
        if("-ai".equals(playerNo)){
            isAi = true;
            if(lineList.length>2){
                playerNo = lineList[2];
            }else{
                getConsole().appendText("Comp.", "プレイヤーNoを指定してください", 0);
                return;
            }
        }else{
            if(lineList.length>2) connectName = lineList[2];
        }
        // Players are looked up by the number string exactly as typed, and null means no player
        // matched.
        TRJPlayer player = (TRJPlayer)getConsole().getMain().getGameData().getPlayer(playerNo);
        if(player==null){
            getConsole().appendText("Comp.", "プレイヤーNoが該当しません(" + playerNo + ")", 0);
            return;
        }
        // This check must run before the fields are rewritten below, because the AI branch resets
        // the connect net mode to 0 and the turn player may be this same player.
        TRJPlayer turnPlayer = (TRJPlayer)getConsole().getMain().getGameData().getTurnManager().getTurnPlayer();
        boolean isTurnPlayer = false;
        if(turnPlayer.getNo().equals(player.getNo())){
            // The player counts as active only while the game waits for an operation, or while in
            // game when the turn player's connect net mode is 1.
            if(getConsole().getMain().getGameData().getStep()==CGFGameData.STEP_WAIT_OPERATION
                ||(turnPlayer.getConnectNetMode()==1
                && getConsole().getMain().getGameData().getStep()==CGFGameData.STEP_IN_GAME)){
                isTurnPlayer = true;
            }
        }
        // The AI flag is cleared first, so both human branches end with "0" and only the AI branch
        // sets "1".
        player.setAi("0");
        if(connectName==null){
            if(isAi){
                player.setConnectNetMode(0);
                player.setConnect(0);
                player.setHostName(null);
                player.setAi("1");
                // The default AI difficulty is applied only while the step is below STEP_IN_GAME.
                // Mid-game, the player keeps its existing difficulty.
                if(getConsole().getMain().getGameData().getStep()<CGFGameData.STEP_IN_GAME)
                    player.setDifficulty(getConsole().getMain().getGameData().getDefaultAiDfc());
            }else{
                // With no connection name, assign is called with mode 1 and the server's own host
                // name. A given name uses mode 2 with that name.
                String name = getConsole().getMain().getNetServer().getHostName();
                player.assign(1, name);
            }
        }else{
            player.assign(2, connectName);
        }
        // The dialog is refreshed only when the current mode is the dialog mode and it is showing
        // "setup3".
        CGFDialogMode mode = (CGFDialogMode)getConsole().getMain().getGameData().getModeList().get("DialogMode");
        if("DialogMode".equals(getConsole().getMain().getGameData().getCurrentMode().getModeName())
            &&"setup3".equals(mode.getDialogName())){
            TRJSetup3DialogAction action = (TRJSetup3DialogAction)mode.getAction("setup3");
            action.updateParts();
            mode.repaintDialog();
        }

        // The default mode is cancelled before the phase restarts, so the reassigned turn player's
        // phase begins again.
        if(isTurnPlayer){
            getConsole().getMain().getGameData().getPhaseManager().getCurrentPhase().getDefaultMode().cancel();
            getConsole().getMain().getGameData().getPhaseManager().getCurrentPhase().restart();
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
    public void dispHelp(){
        getConsole().appendText("Comp.", getOneLineHelp(), 0);
        getConsole().appendText("Comp.", "!assign [-ai] プレイヤーNo [接続名]", 0);
        getConsole().appendText("Comp.", "例１：プレイヤー１をサーバーで人間が操作するように変更する", 0);
        getConsole().appendText("Comp.", "   !assign 1", 0);
        getConsole().appendText("Comp.", "例２：プレイヤー２を接続名'pc2'で人間が操作するように変更する", 0);
        getConsole().appendText("Comp.", "   !assign 2 pc2", 0);
        getConsole().appendText("Comp.", "例３：プレイヤー３をコンピュータが操作するように変更する", 0);
        getConsole().appendText("Comp.", "   !assign -ai 3", 0);
    }
    @Override
    public String getOneLineHelp() {
        return "プレイヤーの担当をAIや他のホストに変更する(サーバーのみ)";
    }
}
