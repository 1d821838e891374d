/*
 * Lets the server change one player's money. "+N" adds N, "-N" subtracts N and then calls doLoan,
 * and a bare N sets the balance outright. Any unparsable amount prints an error and leaves the
 * money unchanged. After a successful change, the game data is told through addChangeDataPlayer
 * that player data changed.
 */
package telroro.trj.console;

import telroro.trj.TRJPlayer;

/**
 * 'cmoney'コンソールコマンド。
 * ・使い方は以下の通り。
 *   cmoney プレイヤーNo [+-][金額]
 *
 */
public class TRJChangeMoneyCommand implements TRJConsoleCommand {
    public static final String COMMAND_NAME = "cmoney";
    private TRJConsole console;
    public TRJChangeMoneyCommand(TRJConsole console) {
        setConsole(console);
    }
    @Override
    public void dispHelp(){
        getConsole().appendText("Comp.", getOneLineHelp(), 0);
        getConsole().appendText("Comp.", "!cmoney プレイヤーNo [+-]金額", 0);
        getConsole().appendText("Comp.", "例１：プレイヤー１の資金を１００増やす", 0);
        getConsole().appendText("Comp.", "   !cmoney 1 +100", 0);
        getConsole().appendText("Comp.", "例２：プレイヤー２の資金を５０減らす", 0);
        getConsole().appendText("Comp.", "   !cmoney 2 -50", 0);
        getConsole().appendText("Comp.", "例３：プレイヤー３の資金を３３にする", 0);
        getConsole().appendText("Comp.", "   !cmoney 3 33", 0);
        getConsole().appendText("Comp.", "注意：クライアントプレイヤーの手番中に、", 0);
        getConsole().appendText("Comp.", "そのプレイヤーの資金を変更しても反映されません", 0);
        getConsole().appendText("Comp.", "他のプレイヤーの手番中に変更してください。", 0);
    }
    @Override
    public void execute(String commandList) {
        // A client has no net server object, so the command is rejected there.
        if(getConsole().getMain().getNetServer()==null){
            getConsole().appendText("Comp.", "サーバーでのみ実行可能です", 0);
            return;
        }
        // The split is on runs of whitespace, so extra spaces do not create empty arguments. Any
        // tokens after index 2 are ignored.
        String[] lineList = commandList.split("\\s+");
        if(lineList.length<3){
            getConsole().appendText("Comp.", "引数：プレイヤーNo [+-]金額", 0);
            return;
        }
        String playerNo = lineList[1];
        String moneyString = lineList[2];
        TRJPlayer player = (TRJPlayer)getConsole().getMain().getGameData().getPlayer(playerNo);
        if(player==null){
            getConsole().appendText("Comp.", "プレイヤーNoが該当しません(" + playerNo + ")", 0);
            return;
        }
        int money = 0;
        // Tokens after index 0 from this split are never empty, so charAt(0) always has a
        // character to read.
        if('-'==moneyString.charAt(0)){
            // A lone sign such as "-" or "+" is rejected before parsing.
            if(moneyString.length()<=1){
                getConsole().appendText("Comp.", "金額の指定が正しくありません。(" + moneyString + ")", 0);
                return;
            }
            try{
                // Only the part after the sign is parsed. For example, "-50" on a balance of 120
                // gives money 50 and a new balance of 70.
                money = Integer.parseInt(moneyString.substring(1));
            }catch(NumberFormatException e){
                getConsole().appendText("Comp.", "金額の指定が正しくありません。(" + moneyString + ")", 0);
                return;
            }
            player.setMoney(player.getMoney()-money);
            // doLoan runs only on the subtraction path, after the reduced balance is stored.
            player.doLoan();
        }else if('+'==moneyString.charAt(0)){
            if(moneyString.length()<=1){
                getConsole().appendText("Comp.", "金額の指定が正しくありません。(" + moneyString + ")", 0);
                return;
            }
            try{
                money = Integer.parseInt(moneyString.substring(1));
            }catch(NumberFormatException e){
                getConsole().appendText("Comp.", "金額の指定が正しくありません。(" + moneyString + ")", 0);
                return;
            }
            // For example, "+100" on a balance of 20 gives 120. No loan handling happens on this
            // path.
            player.setMoney(player.getMoney()+money);
        }else{
            try{
                money = Integer.parseInt(moneyString);
            }catch(NumberFormatException e){
                getConsole().appendText("Comp.", "金額の指定が正しくありません。(" + moneyString + ")", 0);
                return;
            }
            // For example, "33" sets the balance to 33 whatever it was before.
            player.setMoney(money);
        }

        // Reached only after a successful update, because every error path returns earlier.
        getConsole().getMain().getGameData().addChangeDataPlayer();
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
    public String getOneLineHelp() {
        return "プレイヤーの所持金を変更する(サーバーのみ)";
    }
}
