/*
 * Provides a window with a read-only styled log above a one-line input field, used for console
 * commands and chat. The constructor registers the command objects and builds the layout. Enter in
 * the input field reaches actionPerformed. Lines starting with "!" go to executeCommand, which
 * matches the first token against each command's name. Other lines are chat: the server broadcasts
 * them and echoes them locally, and a client queues them as a request message. appendText writes
 * each colored line, and lastMsgno is the response number that startRequest uses to begin polling
 * the server for console text.
 */
package telroro.trj.console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import telroro.cgf.CGFUtil;
import telroro.trj.TRJMain;
import telroro.trj.net.msg.TRJReqMessage;
import telroro.trj.net.msg.TRJReqNextMessage;

/**
 * クライアントのコンソール機能、
 * 及び、サーバーとクライアント間のチャット機能を担当する。
 *
 */
public class TRJConsole extends JFrame implements ActionListener {
    private static final long serialVersionUID = 2751232001074293315L;
    private static final Color CONSOLE_BG_COLOR = new Color(31,31,31,255);
    private static final Color INPUT_BG_COLOR = new Color(191,191,191,255);
    private static final Color INPUT_FG_COLOR = new Color(31,31,31,191);
    private static final Color SELF_COLOR = new Color(255, 191, 191, 255);
    private static final Color HOST_COMP_COLOR = new Color(191, 255, 127, 255);
    private static final Color OTHER_COLOR = new Color(191, 191, 191, 255);
    private static final Color CLIENT_COMP_COLOR = new Color(191, 191, 255, 255);
    private TRJMain main;
    private JTextPane ConsoleArea;
    private JTextField inputArea;
    private JScrollPane scrollPane;
    private int lastMsgno;
    /**
     * Holds TRJConsoleCommand objects in registration order. executeCommand searches in this
     * order, so the first name match wins.
     */
    private List commandList = new ArrayList();
    /**
     * コンストラクタ
     * @param main 処理セット
     */
    public TRJConsole(TRJMain main) {
        setMain(main);
        // Each command is given this console so it can print output and reach the main object.
        getCommandList().add(new TRJMemCommand(this));
        getCommandList().add(new TRJInfoCommand(this));
        getCommandList().add(new TRJConnectListCommand(this));
        getCommandList().add(new TRJDisconnectCommand(this));
        getCommandList().add(new TRJAssignCommand(this));
        getCommandList().add(new TRJNetInfoCommand(this));
        getCommandList().add(new TRJPlayerListCommand(this));
        getCommandList().add(new TRJChangeMoneyCommand(this));
        getCommandList().add(new TRJHelpCommand(this));
        // フレームのタイトルを設定
        setTitle("Tokyo Railways コンソール");
        // スクロールペインと、コンソール、入力欄の作成
        setScrollPane(new JScrollPane());
        // A styled document lets appendText give each line its own foreground color.
        setConsoleArea(new JTextPane(new DefaultStyledDocument()));
        setInputArea(new JTextField());
        getConsoleArea().setBackground(CONSOLE_BG_COLOR);
        getInputArea().setBackground(INPUT_BG_COLOR);
        getInputArea().setForeground(INPUT_FG_COLOR);
        getScrollPane().getViewport().add(getConsoleArea());
        getScrollPane().setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        Rectangle consoleBounds = getConsoleArea().getBounds();
        getScrollPane().setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        Rectangle bounds = scrollPane.getBounds();
        // The scroll pane size is the console area size plus the scroll pane's left/right and
        // top/bottom insets.
        bounds.width =
            consoleBounds.width
                + getScrollPane().getInsets().left
                + getScrollPane().getInsets().right;
        bounds.height =
            consoleBounds.height
                + getScrollPane().getInsets().top
                + getScrollPane().getInsets().bottom;

        getScrollPane().setBounds(bounds);
        // ボーダーレイアウトで各パーツを配置
        add(getScrollPane(), BorderLayout.CENTER);
        add(getInputArea(), BorderLayout.SOUTH);
        // 背景を設定
        setBackground(CONSOLE_BG_COLOR);
        // フォント設定
        getConsoleArea().setFont(getMain().getFontManager().getNormalFont());
        getInputArea().setFont(getMain().getFontManager().getNormalFont());
        // Only the input field accepts typing, and the log is changed only through appendText.
        getConsoleArea().setEditable(false);
        getInputArea().setEditable(true);
        // 入力エリアにリスナーを設定
        getInputArea().addActionListener(this);
    }

    /**
     * 処理セット。
     * @param main 処理セット
     */
    public void setMain(TRJMain main) {
        this.main = main;
    }
    /**
     * 処理の取得。
     * @return 処理
     */
    public TRJMain getMain() {
        return main;
    }
    /**
     * コンソールエリアのセット。
     * @param ConsoleArea コンソールエリア
     */
    public void setConsoleArea(JTextPane ConsoleArea) {
        this.ConsoleArea = ConsoleArea;
    }
    /**
     * コンソールエリアの取得。
     * @return コンソールエリア
     */
    public JTextPane getConsoleArea() {
        return ConsoleArea;
    }
    /**
     * 入力エリアのセット。
     * @param inputArea 入力エリア
     */
    public void setInputArea(JTextField inputArea) {
        this.inputArea = inputArea;
    }
    /**
     * 入力エリアの取得。
     * @return 入力エリア
     */
    public JTextField getInputArea() {
        return inputArea;
    }

    /**
     * スクロールペインのサイズ設定
     */
    public void autofit() {
        // The content area is a fixed 400x300, plus the frame insets, the input field height and a
        // 10-pixel margin.
        final int WIDTH = 400;
        final int HEIGHT = 300;
        int width = WIDTH + getInsets().left + getInsets().right + 10;
        int height =
            HEIGHT
                + getInputArea().getHeight()
                + getInsets().top
                + getInsets().bottom
                + 10;

        // システムで使用可能な領域の矩形を取得
        GraphicsEnvironment env =
            GraphicsEnvironment.getLocalGraphicsEnvironment();
        // getMaximumWindowBounds gives the screen area usable by windows, excluding areas such as
        // taskbars.
        Rectangle allBounds = env.getMaximumWindowBounds();
        // 本体のダイアログの矩形を取得
        Rectangle mainBounds = getMain().getMainFrame().getBounds();

        // The window goes 20 pixels below the top, right-aligned to the usable area, unless the
        // main frame ends further left. For example, with a usable area at x 0 and width 1920, and
        // a width of 426, x is 1494. A main frame spanning 0 to 800 moves x to 800.
        int x = allBounds.x + allBounds.width - width;
        int y = allBounds.y + 20;
        if (mainBounds.x + mainBounds.width < x) {
            x = mainBounds.x + mainBounds.width;
        }
        setBounds(x, y, width, height);
    }
    /**
     * ウィンドウの表示設定
     * @param show 表示の場合true、非表示の場合false
     */
    public void setShow(boolean show) {
        // Autofit runs after the frame is shown, so it reads the insets and input field height of
        // the displayed window.
        super.setVisible(show);
        if(show)
            autofit();
    }
    /**
     * 何もしない。表示の切り替えにはsetShowを使用する。
     */
    @Override
    public void setVisible(boolean visible) {
    }
    /**
     * スクロールペインのセット。
     * @param scrollPane スクロールペイン
     */
    public void setScrollPane(JScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }
    /**
     * スクロールペインの取得。
     * @return スクロールペイン
     */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }
    /**
     * 入力エリアにてコマンド入力/文字列入力自動認識の上、
     * 対応した処理を実行する。
     */
    public void actionPerformed(ActionEvent e) {
        // 入力エリアのリストアップ
        String text = getInputArea().getText();
        // The field is cleared before handling, so even ignored blank input disappears.
        getInputArea().setText("");
        // Whitespace-only input is dropped, which also guarantees charAt(0) below has a character.
        if(text==null||text.trim().length()==0){
            return;
        }
        // !はコマンド扱い
        if('!'==text.charAt(0)){
            // The "!" must be the very first character. Input such as " !info" is treated as chat.
            executeCommand(text);
        }else{
            // Net mode 1 is the server: the text is broadcast with type 2 under "*" plus the host
            // name, then echoed into this log. In net mode 2 the text is only queued for the
            // server, and in any other mode it is dropped.
            if(getMain().getGameData().getNetMode()==1){
                getMain().getNetServer().appendMessage(text, 2,
                        "*"+getMain().getNetServer().getHostName());
                getMain().getConsole().appendText("*"+getMain().getNetServer().getHostName(), text, 2);

            }else if(getMain().getGameData().getNetMode()==2){
                TRJReqMessage req = new TRJReqMessage(getMain(), text);
                getMain().getNetClient().getMsgStack().add(req);
            }
        }
    }
    /**
     * コマンド入力時の処理。
     * @param commandLine ユーザーが入力したコマンドライン
     */
    public void executeCommand(String commandLine){
        // A bare "!" is ignored, and so is a line whose first token is only "!", such as "! info".
        if(commandLine.length()<=1) return;
        // コマンドと引数を分割
        String[] lineList = commandLine.split("\\s");
        if(lineList[0].length()<=1) return;
        // For example, "!assign -ai 3" yields "assign". The full line is echoed, and then the
        // whole line is passed to execute, which splits it again.
        String lineCmd = lineList[0].substring(1);
        Iterator ite = getCommandList().iterator();
        while(ite.hasNext()){
            TRJConsoleCommand cmd = (TRJConsoleCommand)ite.next();
            if(cmd.getCommandName().equals(lineCmd)){
                appendText("Comp.",commandLine,0);
                cmd.execute(commandLine);
                return;
            }
        }
        // Reached only when no registered command has that name.
        String msg = "コマンド " + lineCmd + " は見つかりません";
        appendText("Comp.",msg,0);
    }
    /**
     * メッセージをウィンドウ下部に追加する。
     * 発信源の後に": "を付けた文字列をメッセージの頭につける。
     * @param source 発信源
     * @param msg 追加するメッセージ
     * @param type メッセージのタイプ
     */
    public synchronized void appendText(String source, String msg, int type){
        // Types map to colors as follows: 0 is the client-side "Comp." color, 1 the host color, 2
        // the self color and 3 the other color. The method is synchronized on this console so
        // concurrent callers cannot interleave the insert and the caret move.
        Color color = null;
        if(type==0){
            color = CLIENT_COMP_COLOR;
        }else if(type==1){
            color = HOST_COMP_COLOR;
        }else if(type==2){
            color = SELF_COLOR;
        }else if(type==3){
            color = OTHER_COLOR;
        }
        try{
            SimpleAttributeSet attribute = new SimpleAttributeSet();
            attribute.addAttribute(StyleConstants.Foreground, color);

            // Appends "source: msg" plus the line break at the end of the document. Moving the
            // caret to the end afterwards makes the scroll pane follow the newest line.
            getConsoleArea().getDocument().insertString(
                    getConsoleArea().getDocument().getLength(),
                    source + ": " + msg + CGFUtil.BR,
                    attribute);
            Rectangle rect = getConsoleArea().getBounds();
            rect.y += rect.height -10;
            rect.width = 10;
            rect.height = 10;
            getConsoleArea().setCaretPosition(
                    getConsoleArea().getDocument().getLength());
        }catch(BadLocationException ex){
            // On a bad insert position, the stack trace is printed and the line is not shown.
            ex.printStackTrace();
        }
    }
    /**
     * コマンドリストを取得する。
     * @return  コマンドリスト
     */
    public List getCommandList() {
        return commandList;
    }

    /**
     * サーバーに情報要求する際のレスポンス番号のセット
     * @param lastMsgno セットするレスポンス番号。
     */
    public void setLastMsgno(int lastMsgno) {
        this.lastMsgno = lastMsgno;
    }

    /**
     * サーバーに情報要求する際のレスポンス番号の取得
     * @return レスポンス番号。
     */
    public int getLastMsgno() {
        return lastMsgno;
    }

    /**
     * 最初のサーバーへのコンソール情報要求。
     */
    public void startRequest(){
        // Pending client messages are discarded first. A TRJReqNextMessage starting from the last
        // response number is then queued, with a handler for console responses.
        getMain().getNetClient().getMsgStack().clear();
        TRJReqNextMessage req = new TRJReqNextMessage(main, main.getConsole().getLastMsgno());
        req.setHandler(req.createConsoleHandler());
        getMain().getNetClient().getMsgStack().add(req);
    }

}
