package telroro.trj.console;

/**
 * コンソール上で実行されるコマンドのインターフェース。
 * !に続くコマンド文字列を解釈して実行するための
 * インターフェース。
 *
 */
public interface TRJConsoleCommand {
    /**
     * このコマンドの名前を取得する。
     * @return 名称
     */
    public abstract String getCommandName();
    /**
     * このコマンドの実行内容。
     * コンソールにて"!"に続く文字列から、
     * 一致するコマンドを検索しあった場合、このメソッドが呼び出される。
     * 引数には、コマンド文字列そのものが渡される。
     * 引数の文字列はユーザーが用意したものであり、
     * 実行する毎に正しい文字列とは限らないので注意することが重要。
     * @param commandLine 実行時に指定したコマンド
     */
    public abstract void execute(String commandLine);
    /**
     * コンソール上で表示する、
     * ごく簡単な説明(1行程度)。
     * @return 説明文
     */
    public abstract String getOneLineHelp();
    /**
     * コンソール上で表示する、
     * 詳細な説明。
     */
    public abstract void dispHelp();
}
