/*
 * Drives the second setup dialog, where each seat in play gets a name, a human-or-AI flag, a
 * difficulty and, for AI seats, a character. setup seeds the shared player list and difficulties,
 * and updateParts redraws the nine seat rows and the buttons from that list. The nested handlers,
 * registered by createHandlerMap under the same keys as the dialog parts, edit the list and the
 * matching parts in step. The inputEnable flag splits the dialog into two stages: the first Next
 * click commits names, locks editing and reorders players, and a later Next click finishes the
 * current setup phase. While comparison data is chosen (getCmpData non-null), character and
 * difficulty edits are refused and AI toggling is restricted.
 */
package telroro.trj.action;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import telroro.cgf.CGFDialogAction;
import telroro.cgf.CGFDialogMode;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJAI;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;

/**
 * setup2ダイアログのアクションクラス
 *
 */
public class TRJSetup2DialogAction extends CGFDialogAction {
	
	public static final String DIALOG_NAME = "setup2";
	/**
	 * Fully transparent (alpha 0); it is used as the name background of seats beyond the
	 * participant count, so those rows show no colour.
	 */
	public static final Color DISABLE_COLOR = new Color(255, 255, 255, 0);
	/**
	 * True while seat settings may be edited. setup sets it, the first Next click clears it, and
	 * every editing handler returns early while it is false.
	 */
	private boolean inputEnable = true;
	
	/**
	 * チェックしている状態のイメージパス
	 */
	private static final String CHECK_ON_IMAGE_PATH = "resource/checkon.png";

	/**
	 * チェックしていない状態のイメージパス
	 */
	private static final String CHECK_OFF_IMAGE_PATH = "resource/checkoff.png";

	/**
	 * コンストラクタ
	 * @param pmain CGFMainオブジェクト(TRJMain)
	 */
	public TRJSetup2DialogAction(TRJMain pmain) {
		super ();
		// Stores the main object; getMain later casts it back to TRJMain, so it must be of that
		// type.
		setMain(pmain);
	}
	
	/* (非 Javadoc)
	 * @see telroro.cgf.CGFDialogAction#getDialogName()
	 */
	public String getDialogName() {
		return DIALOG_NAME;
	}

	/* (非 Javadoc)
	 * @see telroro.cgf.CGFDialogAction#setup()
	 */
	public void setup() {
		
		// Reopening the dialog unlocks editing even if an earlier pass left it locked.
		setInputEnable (true);
		
		// 難易度の初期値設定
		List plist = getMain ().getGameData ().getPlayerList ();
		// Pads the shared player list with new players numbered from size+1 up to the participant
		// count, so the gets and casts below never run past its end; e.g. 2 players and a count of
		// 4 adds players "3" and "4". Players beyond the count are kept.
		for (int i = plist.size (); i < getMain ().getGameData ().getNinzu (); i++) {
			plist.add (new TRJPlayer (getMain (), String.valueOf (i + 1)));
		}
		for (int i = 0; i < getMain ().getGameData ().getNinzu (); i++) {
			TRJPlayer player = (TRJPlayer) plist.get (i);
		
			// Difficulty is reset from the defaults on each setup, overriding earlier choices: AI
			// seats (flag "1") get the AI default and all others get the human default.
			if ("1".equals (player.getAi ())) {
				player.setDifficulty (getMain ().getGameData ().getDefaultAiDfc ());
			} else {
				player.setDifficulty (getMain ().getGameData ().getDefaultHumanDfc ());
			}
		}
		
		updateParts ();
	}
		
	/* (非 Javadoc)
	 * @see telroro.cgf.CGFDialogAction#getMain()
	 */
	public TRJMain getMain () {
		return (TRJMain)super.getMain ();
	}
	
	/**
	 * Redraws every seat row and the Prev and selection buttons from the player list and
	 * inputEnable. Each part lookup is dereferenced without a null check, so the dialog's parts
	 * map must already hold every key used here.
	 */
	public void updateParts () {
		
		List plist = getMain ().getGameData ().getPlayerList ();
		
		// プレイヤーリスト(TRJGameData.playerList)を設定
		// 参加人数が変わっていると更新されていないので
		for (int i = plist.size (); i < getMain ().getGameData ().getNinzu (); i++) {
			CGFPlayer player = new TRJPlayer (getMain (), String.valueOf (i + 1));
			plist.add (player);
		}

		// 各パーツを設定
		for (int i = 0; i < 9; i++) {
			if (i < getMain ().getGameData ().getNinzu ()) {
				TRJPlayer player = (TRJPlayer)plist.get (i);
				
				// No
				CGFUIImage part = (CGFUIImage) getDialog ().getPartsMap ().get ("setup2.no" + (i + 1));
				part.setLabel (player.getNo ());
				
				// 名前
				part = (CGFUIImage) getDialog ().getPartsMap ().get ("setup2.name" + (i + 1));
				part.setLabel (player.getName ());
				part.setBgColor (player.getColor ());
				
				// AI設定
				part = (CGFUIImage) getDialog ().getPartsMap ().get ("setup2.ai" + (i + 1));
				if ("1".equals (player.getAi ())) {
					part.setImagePath (CHECK_ON_IMAGE_PATH);
					
				} else {
					part.setImagePath (CHECK_OFF_IMAGE_PATH);
				}
				part.setEnable (true);
				
				// AIレベル
				part = (CGFUIImage) getDialog ().getPartsMap ().get (DfcHandler.HANDLER_NAME + (i + 1));
				part.setLabel (player.getDifficultyText ());
				part.setEnable (true);
				
				// AIキャラ
				part = (CGFUIImage) getDialog ().getPartsMap ().get (CharaHandler.HANDLER_NAME + (i + 1));
				// AI seats show their TRJAI character name and human seats show "-", the same
				// values AIHandler writes when it toggles a seat.
				if ("1".equals (player.getAi ())) {
					TRJAI ai = getMain ().getGameData ().getAI (player.getNo ());
					part.setLabel (ai.getCharaName (player.getNo ()));
				} else {
					// 人間の場合
					part.setLabel ("-");
				}
				part.setEnable (true);
				


			} else {
				
				// No
				CGFUIImage part = (CGFUIImage) getDialog ().getPartsMap ().get ("setup2.no" + (i + 1));
				part.setLabel ("");
	
				// 名前
				part = (CGFUIImage) getDialog ().getPartsMap ().get ("setup2.name" + (i + 1));
				part.setLabel ("");
				part.setBgColor ( DISABLE_COLOR );
	
				// AI設定
				part = (CGFUIImage) getDialog ().getPartsMap ().get ("setup2.ai" + (i + 1));
				part.setEnable (false);
				
				// AIレベル
				part = (CGFUIImage) getDialog ().getPartsMap ().get (DfcHandler.HANDLER_NAME + (i + 1));
				part.setLabel ("");
				part.setEnable (false);
	
				// AIキャラ
				part = (CGFUIImage) getDialog ().getPartsMap ().get (CharaHandler.HANDLER_NAME + (i + 1));
				part.setLabel ("");
				part.setEnable (false);
	
			}
		}

		// 前へボタン
		CGFUIImage part = (CGFUIImage) getDialog ().getPartsMap ().get (PrevHandler.HANDLER_NAME);
		// Prev stays usable only until the first Next click locks input.
		if (isInputEnable ()) {
			part.setEnable (true);
		} else {
			part.setEnable (false);
		}
		
		// 過去データと対戦可能
		part = (CGFUIImage) getDialog ().getPartsMap ().get (SelCharaHandler.HANDLER_NAME);
		// Picking comparison data is offered only while editing is open and no comparison data has
		// been chosen yet.
		if ((!isInputEnable ()) || (getMain ().getGameData ().getCmpData () != null)) {
			part.setEnable (false);
		} else {
			part.setEnable (true);
		}

	}
	
	/* (非 Javadoc)
	 * @see telroro.cgf.CGFDialogAction#commit()
	 */
	public void commit () {
		
		// プレイヤーリスト(TRJGameData.playerList)を設定
		List plist = getMain ().getGameData ().getPlayerList ();
		
		// Copies each in-play seat's name label back into its player. Seats past the participant
		// count are left untouched.
		for (int i = 0; i < getMain ().getGameData ().getNinzu (); i++) {
			CGFPlayer player = (CGFPlayer)plist.get (i);
			CGFUIImage part = (CGFUIImage) getDialog ().getPartsMap ().get ("setup2.name" + (i + 1));
			player.setName (part.getLabel ());
		}
	}
	
	/* (非 Javadoc)
	 * @see telroro.cgf.CGFDialogAction#createHandlerMap()
	 */
	public Map createHandlerMap () {
		// Each key is the handler's getName, the same string as its dialog part key, so a click on
		// part "setup2.ai3" reaches the AIHandler built for index 2.
		Map map = new HashMap ();
		CGFUIHandler handler;
		
		handler = new PrevHandler ();
		map.put (handler.getName (), handler);
		
		handler = new NextHandler ();
		map.put (handler.getName (), handler);

		// 過去対戦データのキャラ選択
		handler = new SelCharaHandler ();
		map.put (handler.getName (), handler);

		// 各参加者に対して
		for (int i = 0; i < getMain ().getGameData ().getMaxPlayer (); i++) {
			handler = new NameHandler (i);
			map.put (handler.getName (), handler);
			
			handler = new AIHandler (i);
			map.put (handler.getName (), handler);
			
			handler = new DfcHandler (i);
			map.put (handler.getName (), handler);
			
			handler = new CharaHandler (i);
			map.put (handler.getName (), handler);
		}

		return map;
	}

	public boolean isInputEnable() {
		return inputEnable;
	}

	public void setInputEnable(boolean inputEnable) {
		this.inputEnable = inputEnable;
	}

	/**
	 * 「次へ」ボタンハンドラ
	 */
	public class NextHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup2.next";

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#getName()
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onClick()
		 */
		public void onClick () {
			// Acts as a two-stage button. The first click saves names, locks editing, passes the
			// in-play player count to CGFUtil.shuffleList and redraws so the new order shows; any
			// later click finishes the current setup phase.
			if (isInputEnable ()) {
				// commit runs before the list is reordered, so typed names are stored on their
				// players before the players move.
				commit ();
				setInputEnable (false);
				CGFUtil.shuffleList (getMain ().getGameData ().getPlayerList (), getMain ().getGameData ().getNinzu ());
				updateParts ();
				getDialogMode ().repaintDialog ();
				
			} else {
				getMain ().getSetup ().getCurrentPhase ().finish (); 
			}
		}


		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onMove()
		 */
		public void onMove() {
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onRightClick()
		 */
		public void onRightClick() {
		}
	}
	
	/**
	 * 「前へ」ボタンハンドラ
	 */
	public class PrevHandler implements CGFUIHandler {
		public static final String HANDLER_NAME = "setup2.prev";

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#getName()
		 */
		public String getName() {
			return HANDLER_NAME;
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onClick()
		 */
		public void onClick () {
			// Calls execute on the current setup phase. No inputEnable check is made here, but
			// updateParts disables this button once input is locked.
			getMain ().getSetup ().getCurrentPhase ().execute ();
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onMove()
		 */
		public void onMove() {
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onRightClick()
		 */
		public void onRightClick() {
		}
	}
	
	/**
	 * プレイヤー名ハンドラ
	 */
	public class NameHandler implements CGFUIHandler {
		private String handlerName;
		private int ix;


		/**
		 * コンストラクタ
		 * @param ix 座席番号(0-8) 
		 */
		public NameHandler (int ix) {
			setIx (ix);
			// The handler name is "setup2.name" plus the 1-based seat number, matching the seat's
			// part key while ix stays 0-based.
			setName ("setup2.name" + (ix + 1));
		}
		
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#getName()
		 */
		public String getName() {
			return handlerName;
		}
		
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#setName(java.lang.String)
		 */
		public void setName(String pname) {
			handlerName = pname;
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onClick()
		 */
		public void onClick() {
			// Ignored once input is locked, and for seats at or past the participant count, whose
			// rows are blank.
			if (! isInputEnable ()) {
				return;
			}
			
			if (getMain ().getGameData ().getNinzu () <= getIx ()) {
				return;
			}
			
			CGFUIImage part = (CGFUIImage) getDialog ().getPartsMap ().get (getName ());
			String name = JOptionPane.showInputDialog ("名前を入力してください", part.getLabel ());
			// showInputDialog returns null on cancel, which leaves the name and label unchanged;
			// an empty string is accepted as a name.
			if (name != null) {
				part.setLabel (name);
			
				CGFPlayer player = (CGFPlayer)getMain ().getGameData ().getPlayerList ().get (getIx ()); 
				// The player is updated at once as well as the label, so the new name holds even
				// before commit copies the labels back.
				player.setName (name);
				getDialogMode ().repaintDialog ();
			}
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onMove()
		 */
		public void onMove() {
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onRightClick()
		 */
		public void onRightClick() {
		}

		/**
		 * 座席番号を取得する。
		 * @return 座席番号(0-). 
		 */
		public int getIx() {
			return ix;
		}
		
		/**
		 * 座席番号を設定する。
		 * @param pix 座席番号(0-).
		 */
		public void setIx(int pix) {
			this.ix = pix;
		}
	}

	/**
	 * AI設定ハンドラ
	 */
	public class AIHandler implements CGFUIHandler {

		private String handlerName;
		private int ix;


		/**
		 * コンストラクタ
		 * @param ix 座席番号(0-8) 
		 */
		public AIHandler (int ix) {
			setIx (ix);
			setName ("setup2.ai" + (ix + 1) );
		}
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#getName()
		 */
		public String getName() {
			return handlerName;
		}
		
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#setName(java.lang.String)
		 */
		public void setName(String pname) {
			handlerName = pname;
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onClick()
		 */
		public void onClick() {
			
			if (! isInputEnable ()) {
				return;
			}
			
			if (getMain ().getGameData ().getNinzu () <= getIx ()) {
				return;
			}
			
			// 過去対戦データが選択されていたときは普段の操作を許さない
			// (AIを人間に変更するときは許す)
			if (getMain ().getGameData ().getCmpData () != null) {
				CGFPlayer player = (CGFPlayer)getMain ().getGameData ().getPlayerList ().get (getIx ());
				if (!"1".equals (player.getAi ())) {
					return;
				}
			}
			
			CGFUIImage part = (CGFUIImage) getDialog ().getPartsMap ().get (getName ());
			CGFUIImage part2 = (CGFUIImage) getDialog ().getPartsMap ().get (CharaHandler.HANDLER_NAME + ( getIx () + 1 ));
			TRJPlayer player = (TRJPlayer)getMain ().getGameData ().getPlayerList ().get (getIx ());
			// AI to human: flag "0", unchecked image, the human default difficulty and "-" in the
			// character column.
			if ("1".equals (player.getAi ())) {
				player.setAi ("0");
				part.setImagePath (CHECK_OFF_IMAGE_PATH);
				player.setDifficulty (getMain ().getGameData ().getDefaultHumanDfc ());
				CGFUIImage part3 = (CGFUIImage) getDialog ().getPartsMap ().get (DfcHandler.HANDLER_NAME + ( getIx () + 1 ));
				part3.setLabel (player.getDifficultyText ());
				part2.setLabel ("-");
				
				// 過去対戦データが選択されているときは、他の人間のプレイヤーをAIに設定する。
				if (getMain ().getGameData ().getCmpData () != null) {
					for (int i = 0; i < getMain ().getGameData ().getNinzu (); i++) {
						if (getIx () != i) {
							TRJPlayer player2 = (TRJPlayer)getMain ().getGameData ().getPlayerList ().get (i);
							if (!"1".equals (player2.getAi ())) {
								part = (CGFUIImage) getDialog ().getPartsMap ().get ("setup2.ai" + ( i + 1 ));
								part2 = (CGFUIImage) getDialog ().getPartsMap ().get (CharaHandler.HANDLER_NAME + ( i + 1 ));
								player2.setAi ("1");
								part.setImagePath (CHECK_ON_IMAGE_PATH);
								player2.setDifficulty (getMain ().getGameData ().getDefaultAiDfc ());
								part3 = (CGFUIImage) getDialog ().getPartsMap ().get (DfcHandler.HANDLER_NAME + ( i + 1 ));
								part3.setLabel (player2.getDifficultyText ());
								part2.setLabel (getMain ().getGameData ().getAI (player2.getNo ()).getCharaName (player2.getNo ()));
							}
						}
					}
				}
			} else {
				// Human to AI: checked image, the AI default difficulty and the character name
				// taken from the seat's TRJAI.
				player.setAi ("1");
				part.setImagePath (CHECK_ON_IMAGE_PATH);
				player.setDifficulty (getMain ().getGameData ().getDefaultAiDfc ());
				CGFUIImage part3 = (CGFUIImage) getDialog ().getPartsMap ().get (DfcHandler.HANDLER_NAME + ( getIx () + 1 ));
				part3.setLabel (player.getDifficultyText ());
				part2.setLabel (getMain ().getGameData ().getAI (player.getNo ()).getCharaName (player.getNo ()));
			}
			getDialogMode ().repaintDialog ();
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onMove()
		 */
		public void onMove() {
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onRightClick()
		 */
		public void onRightClick() {
		}

		/**
		 * 座席番号を取得する。
		 * @return 座席番号(0-). 
		 */
		public int getIx() {
			return ix;
		}
		
		/**
		 * 座席番号を設定する。
		 * @param pix 座席番号(0-).
		 */
		public void setIx(int pix) {
			this.ix = pix;
		}
	}
	
	/**
	 * AIキャラ変更ハンドラ
	 */
	public class CharaHandler implements CGFUIHandler {
		
		/**
		 * Prefix only; each instance appends its 1-based seat number, and updateParts and
		 * AIHandler use the same prefix to find the character parts.
		 */
		public static final String HANDLER_NAME = "setup2.chara";
		private String handlerName;
		private int ix;
		
		/**
		 * コンストラクタ
		 * @param ix 座席番号(0-8) 
		 */
		public CharaHandler (int ix) {
			setIx (ix);
			setName (HANDLER_NAME + (ix + 1) );
		}
		
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#getName()
		 */
		public String getName() {
			return handlerName;
		}
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#setName(java.lang.String)
		 */
		public void setName(String pname) {
			handlerName = pname;
		}
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onMove()
		 */
		public void onMove() {
		}
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onClick()
		 */
		public void onClick() {
			
			// 過去対戦データが選択されていたときは操作を許さない
			if (getMain ().getGameData ().getCmpData () != null) {
				return;
			}
			// A left click passes true to step forward; onRightClick passes false to step back.
			changeValue (true);
		}
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onRightClick()
		 */
		public void onRightClick() {
			// 過去対戦データが選択されていたときは操作を許さない
			if (getMain ().getGameData ().getCmpData () != null) {
				return;
			}
			changeValue (false);
		}
		
		/**
		 * Moves the seat's AI to the next or previous character number in the AI document's list,
		 * wrapping at both ends. Human seats and seats past the participant count are ignored. The
		 * list must not be empty, since its size is the modulus.
		 */
		private void changeValue (boolean pinc) {
			
			if (! isInputEnable ()) {
				return;
			}
			
			if (getMain ().getGameData ().getNinzu () <= getIx ()) {
				return;
			}

			TRJPlayer player = (TRJPlayer)getMain ().getGameData ().getPlayerList ().get (getIx ());
			if (! "1".equals (player.getAi ())) {
				return;
			}
			
			List aiCharaNoList = getMain ().getAiDocument ().getAiCharaNoList ();
			// Linear search for the current character. If it is not found, ix ends equal to the
			// list size, so a forward step lands on index 1 (for two or more entries) and a
			// backward step on the last entry.
			int ix = 0;
			for (Iterator ite = aiCharaNoList.iterator (); ite.hasNext (); ) {
				String no = (String)ite.next ();
				if (no.equals (player.getChara ())) {
					break;
				}
				ix++;
				
			}
			
			// E.g. with 5 characters and the current one at index 4, forward gives (4+1)%5 = 0 and
			// backward gives (4+5-1)%5 = 3. Adding the size first keeps the backward result
			// non-negative when stepping back from index 0.
			if (pinc) {
				ix = (ix + 1) % aiCharaNoList.size ();
			} else {
				ix = ((ix + aiCharaNoList.size ()) - 1) % aiCharaNoList.size ();
			}
			
			// The player receives the character number, and the label is refreshed from the
			// player's own getCharaName.
			player.changeChara ((String)aiCharaNoList.get (ix));
			CGFUIImage part = (CGFUIImage) getDialog ().getPartsMap ().get (getName ());
			part.setLabel (player.getCharaName ());

			getDialogMode ().repaintDialog ();
		}

		/**
		 * 座席番号を取得する。
		 * @return 座席番号(0-). 
		 */
		public int getIx() {
			return ix;
		}
		
		/**
		 * 座席番号を設定する。
		 * @param pix 座席番号(0-).
		 */
		public void setIx(int pix) {
			this.ix = pix;
		}
	}

	/**
	 * 難易度変更ハンドラ
	 */
	public class DfcHandler implements CGFUIHandler {
		
		public static final String HANDLER_NAME = "setup2.difficulty";
		private String handlerName;
		private int ix;
		
		/**
		 * コンストラクタ
		 * @param ix 座席番号(0-8) 
		 */
		public DfcHandler (int ix) {
			setIx (ix);
			setName (HANDLER_NAME + (ix + 1) );
		}
		
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#getName()
		 */
		public String getName() {
			return handlerName;
		}
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#setName(java.lang.String)
		 */
		public void setName(String pname) {
			handlerName = pname;
		}
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onMove()
		 */
		public void onMove() {
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onClick()
		 */
		public void onClick() {
			// 過去対戦データが選択されていたときは操作を許さない
			if (getMain ().getGameData ().getCmpData () != null) {
				return;
			}
			changeValue (true);
		}
		
		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onRightClick()
		 */
		public void onRightClick() {
			// 過去対戦データが選択されていたときは操作を許さない
			if (getMain ().getGameData ().getCmpData () != null) {
				return;
			}
			changeValue (false);
		}
		/**
		 * Unlike the character handler, this changes difficulty for human seats as well as AI
		 * seats.
		 */
		private void changeValue (boolean pinc) {
			if (! isInputEnable ()) {
				return;
			}
			
			if (getMain ().getGameData ().getNinzu () <= getIx ()) {
				return;
			}

			TRJPlayer player = (TRJPlayer)getMain ().getGameData ().getPlayerList ().get (getIx ());
			// The ternary binds as pinc ? 1 : 3, so a forward step adds 1 and a backward step adds
			// 3, both mod 4. This cycles through 0-3 for non-negative values; e.g. 3 forward gives
			// 0 and 0 backward gives 3.
			player.setDifficulty ((player.getDifficulty () + (pinc ? 1 : -1 + 4)) % 4);
			CGFUIImage part = (CGFUIImage) getDialog ().getPartsMap ().get (getName ());
			part.setLabel (player.getDifficultyText ());

			getDialogMode ().repaintDialog ();
		}

		/**
		 * 座席番号を取得する。
		 * @return 座席番号(0-). 
		 */
		public int getIx() {
			return ix;
		}
		
		/**
		 * 座席番号を設定する。
		 * @param pix 座席番号(0-).
		 */
		public void setIx(int pix) {
			this.ix = pix;
		}
	}
	
	/**
	 * Button that opens the "selchara" dialog for choosing comparison data, after registering this
	 * action with setReturnAction. The cast requires the dialog mode to hold a
	 * TRJSelCharaDialogAction under that name.
	 */
	public class SelCharaHandler implements CGFUIHandler {
		
		public static final String HANDLER_NAME = "setup2.selchara";
		
		public String getName() {
			return HANDLER_NAME;
		}

		public void onClick () {
			
			// Ignored once input is locked. updateParts also disables this part in that case, and
			// whenever comparison data is already chosen.
			if (!isInputEnable ()) {
				return;
			}
			
			CGFDialogMode mode = getDialogMode ();
			
			TRJSelCharaDialogAction action = (TRJSelCharaDialogAction)mode.getAction ("selchara");
			action.setReturnAction (TRJSetup2DialogAction.this);
			mode.dispDialog (action);
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onRightClick()
		 */
		public void onRightClick() {
		}

		/* (非 Javadoc)
		 * @see telroro.cgf.CGFUIHandler#onMove()
		 */
		public void onMove() {
		}
	}
}
