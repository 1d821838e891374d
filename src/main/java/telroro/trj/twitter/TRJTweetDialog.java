/*
 * Shows a modal dialog where the user edits a tweet text while a label counts down the characters
 * left against a limit given by the caller. The constructor builds the label, the text area and
 * two buttons, and takes their fonts from the main object's font manager. It hooks the text area's
 * document and input method events to updateCounterLabel. OK stores the text in msgValue and
 * Cancel stores null; either one hides the dialog, after which getMsgValue holds the outcome.
 */
package telroro.trj.twitter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import telroro.trj.TRJMain;

import twitter4j.util.CharacterUtil;

public class TRJTweetDialog extends JDialog implements InputMethodListener {
	/**
	 * Counter text color while the remaining count is zero or more; MINUS_COUNTER_COLOR takes over
	 * once it drops below zero.
	 */
	public static final Color NORMAL_COUNTER_COLOR =
			new Color(0, 0, 0, 254);
	public static final Color MINUS_COUNTER_COLOR =
			new Color(254, 0, 0, 254);
	
	private static final long serialVersionUID = -6643001575607139022L;
	
	private TRJMain main;
	private JTextArea inputArea;
	private JLabel counterLabel;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Limit the counter counts down from; it is set before the layout is built, so the first
	 * updateCounterLabel call already uses it.
	 */
	private int maxCount;
	/**
	 * Result of the dialog: null until OK is pressed, and Cancel sets it back to null, so null
	 * means no text was confirmed.
	 */
	private String msgValue = null;
	
	public TRJTweetDialog(TRJMain main, String msg, int maxCount) {
		super();
		setMain(main);
		setMaxCount(maxCount);
		setSize(300, 200);
		setTitle("Tweet\u30e1\u30c3\u30bb\u30fc\u30b8\u7de8\u96c6");

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gc = null;

		JPanel topPanel = new JPanel(layout);
		setCounterLabel(
				new JLabel("\u6b8b\u308a", JLabel.RIGHT));
		getCounterLabel().setSize(300, 16);
		
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		// Pads the label's width by 220 pixels so the right-aligned count sits near the right edge
		// of the top panel instead of in a narrow centered cell.
		gc.ipadx = 220;
		layout.setConstraints(getCounterLabel(), gc);


		topPanel.add(getCounterLabel());
		this.add(topPanel, BorderLayout.NORTH);
		
		JPanel centerPanel = new JPanel();
        setInputArea(new JTextArea(4, 25));
		getInputArea().setLineWrap(true);
		getInputArea().setWrapStyleWord(false);
		getInputArea().setText(msg);
		centerPanel.add(getInputArea(), BorderLayout.CENTER);
		this.add(centerPanel, BorderLayout.CENTER);
	
		JPanel bottomPanel = new JPanel();
		setCancelButton(new JButton("\u53d6\u6d88"));
		bottomPanel.add(getCancelButton(), BorderLayout.WEST);
		setOkButton(new JButton("\u78ba\u5b9a"));
		bottomPanel.add(getOkButton(), BorderLayout.EAST);
		this.add(bottomPanel, BorderLayout.SOUTH);
		
		getCounterLabel().setFont(getMain().getFontManager().getNormalFont());
		// The starting text was put in with setText before the document listener below is
		// attached, so this call is what computes its count.
		updateCounterLabel();
		
		getInputArea().setFont(getMain().getFontManager().getNormalFont());
		getInputArea().setEditable(true);
		getInputArea().addInputMethodListener(this);
		// Every insert, removal or attribute change in the text reruns the count, which covers
		// typing, pasting and deleting.
		getInputArea().getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateCounterLabel();
			}
			public void removeUpdate(DocumentEvent e) {
				updateCounterLabel();
			}
			public void changedUpdate(DocumentEvent e) {
				updateCounterLabel();
			}
		});
		getCancelButton().setFont(getMain().getFontManager().getNormalFont());
		getCancelButton().addActionListener(new CancelButtonListener());

		getOkButton().setFont(getMain().getFontManager().getNormalFont());
		getOkButton().addActionListener(new OkButtonListener());

		// Modal, so setVisible(true) blocks until one of the button listeners hides the dialog, by
		// which time msgValue is settled.
		this.setModal(true);
	}
	
	public void setMain(TRJMain main) {
		this.main = main;
	}
	public TRJMain getMain() {
		return this.main;
	}
	
	public void setCounterLabel(JLabel label) {
		this.counterLabel = label;
	}
	public JLabel getCounterLabel() {
		return this.counterLabel;
	}
	public void setInputArea(JTextArea inputArea) {
		this.inputArea = inputArea;
	}
	public JTextArea getInputArea() {
		return this.inputArea;
	}
	
	/**
	 * Required by InputMethodListener; moving the caret does not change the count.
	 */
	public void caretPositionChanged(InputMethodEvent ev) {
		// 何もしない
	}


	public void updateCounterLabel() {
		// The length comes from twitter4j's CharacterUtil rather than String.length(); for example
		// with maxCount 140 and 145 counted characters cnt is -5, so the label shows its prefix
		// followed by -5 in red.
		int cnt = this.getMaxCount() - CharacterUtil.count(getInputArea().getText());

		String msg = new StringBuilder("\u6b8b\u308a").append(String.valueOf(cnt)).toString();
		if(cnt >= 0) {
			this.getCounterLabel().setForeground(NORMAL_COUNTER_COLOR);
		} else {
			this.getCounterLabel().setForeground(MINUS_COUNTER_COLOR);
		}
		this.getCounterLabel().setText(msg);
		
	}
	
	/**
	 * The counter is refreshed here, on every document change, and once in the constructor.
	 */
	public void inputMethodTextChanged(InputMethodEvent ev) {
		this.updateCounterLabel();
	}
	
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	public int getMaxCount() {
		return this.maxCount;
	}
	public void setOkButton(JButton okButton) {
		this.okButton = okButton;
	}
	public JButton getOkButton() {
		return this.okButton;
	}
	public void setCancelButton(JButton cancelButton) {
		this.cancelButton = cancelButton;
	}
	public JButton getCancelButton() {
		return this.cancelButton;
	}

	public void setMsgValue(String msgValue) {
		this.msgValue = msgValue;
	}
	public String getMsgValue() {
		return this.msgValue;
	}
	
	
   ///////////////////////////////////////////////////////////
   // アクションリスナ
	public class OkButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			// Takes the text before hiding, so the value is ready when the modal call returns.
			setMsgValue(getInputArea().getText());
			setVisible(false);
		}
	}
	
	public class CancelButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			// Clears any earlier value so null can be read as cancelled.
			setMsgValue(null);
			setVisible(false);
		}
	}

}
