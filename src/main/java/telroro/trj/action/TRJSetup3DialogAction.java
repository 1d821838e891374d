/*
 * Shows and edits the player roster while players join a game, in one of three network modes: 1
 * for the server, 2 for a client, 0 for standalone. updateParts reads the game data and writes
 * labels and enable flags to nine rows of parts keyed "setup3.<key><n>", plus the shared buttons.
 * createHandlerMap registers click handlers under the same keys. On the server or standalone, a
 * handler changes the game data directly and repaints; on a client it queues a request on the net
 * client's message stack. isInputEnable limits edits to the STEP_WAIT_CONNECT step, and lastUpdate
 * and lastMsgid record when the parts were last refreshed.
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
import telroro.cgf.CGFGameData;
import telroro.cgf.CGFPlayer;
import telroro.cgf.CGFUIHandler;
import telroro.cgf.CGFUIImage;
import telroro.cgf.CGFUtil;
import telroro.trj.TRJMain;
import telroro.trj.TRJPlayer;
import telroro.trj.net.TRJNetClient;
import telroro.trj.net.TRJNetServer;
import telroro.trj.net.msg.TRJReqAssignPlayer;
import telroro.trj.net.msg.TRJReqCloseJoin;
import telroro.trj.net.msg.TRJReqPlayerData;
import telroro.trj.net.msg.TRJReqStartGame;
import telroro.trj.net.msg.TRJReqStop;

/**
 * 第３設定ダイアログ
 */
public class TRJSetup3DialogAction extends CGFDialogAction {
	/** 更新間隔（ミリ秒） */
	public static final long UPDATE_INTERVAL = 1000;
	/** スレッドチェック間隔 */
	public static final long THREAD_INTERVAL = 300;
	/** ダイアログ名 */
	public static final String DIALOG_NAME = "setup3";
	/** 非活性時の背景色 */
	public static final Color DISABLE_COLOR = new Color( 255,255,255,0);

	/** メッセージ */
	private String message = "";
	/** 最終更新日時 */
	private long lastUpdate;
	/** 最終メッセージID */
	private int lastMsgid;

	/**
	 * コンストラクタ
	 * @param main 親
	 */
	public TRJSetup3DialogAction( TRJMain main) {
		// Stores the parent; getMain casts it back to TRJMain, and every handler reaches the game
		// data and network objects through it.
		setMain( main);
	}

	@Override
	public String getDialogName() {
		// "setup3" is also the prefix of every part and handler key used by this dialog.
		return DIALOG_NAME;
	}

	@Override
	public void setup() {
		// パーツ更新
		updateParts();
	}

	/**
	 * 親を取得
	 * @return 親
	 */
	@Override
	public TRJMain getMain() {
		// The cast holds because the constructor only accepts a TRJMain.
		return (TRJMain)super.getMain();
	}

	/**
	 * パーツ更新
	 * <pre>
	 * ★Key
	 * [no*] プレイヤーNo
	 * [name*] プレイヤー名
	 * [connect*] 接続状態
	 * [difficulty*] 難易度
	 * [hostname*] ホスト名
	 * [select*] 選択
	 * [chara*] 選択キャラ
	 * [next] 次へボタン
	 * [prev] 戻るボタン
	 * [selchara] キャラ選択ボタン
	 * [message1] 接続情報
	 * [message2] メッセージ
	 * [tweet] Twitterボタン
	 * </pre>
	 */
	public void updateParts() {
		// Handlers in client mode also reset this time right after queueing a request.
		setLastUpdate( System.currentTimeMillis());

		// 最終更新メッセージID設定
		setLastMsgid( getMain().getGameData().getMsgid());

		// プレイヤー追加
		List playerList = getMain().getGameData().getPlayerList();
		// Pads the player list up to ninzu without removing entries. For example, a list of size 2
		// with ninzu 4 gains players numbered "3" and "4".
		for (int i = playerList.size(); i < getMain().getGameData().getNinzu(); i++) {
			// プレイヤーを追加する
			CGFPlayer player = new TRJPlayer( getMain(), String.valueOf(i+1));
			playerList.add( player);
		}

		// プレイヤーを反映
		for (int i = 0; i < 9; i++) {
			if (i < getMain().getGameData().getNinzu()) {
				TRJPlayer player = (TRJPlayer)playerList.get(i);
				CGFUIImage part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.no"+(i+1));
				// A missing "no" part ends the whole refresh, so the buttons and messages below
				// are not updated either.
				if (part == null) {
					// パーツが無い場合は何もしない
					return;
				}
				part.setLabel( player.getNo());

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.name"+(i+1));
				part.setLabel( player.getName());
				part.setBgColor( player.getColor());

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.connect"+(i+1));
				part.setLabel( player.getConnectString());
				part.setEnable( true);

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.hostname"+(i+1));
				// A player with no host name shows "-" as the fallback.
				part.setLabel( CGFUtil.nvl( player.getHostName(), "-"));
				part.setEnable( true);

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.difficulty"+(i+1));
				part.setLabel( player.getDifficultyText());
				part.setEnable( true);

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.chara"+(i+1));
				// The character name is shown only when ai is "1"; any other player shows "-".
				if ("1".equals( player.getAi())) {
					part.setLabel( player.getCharaName());
				} else {
					part.setLabel( "-");
				}
				part.setEnable( true);

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.select"+(i+1));
				if (isInputEnable()) {
					// Select is clickable only while input is open and the player's connect value
					// is not 1.
					part.setEnable( player.getConnect() != 1);
				} else {
					part.setEnable( false);
				}
			} else {
				CGFUIImage part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.no"+(i+1));
				part.setLabel( "");

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.name"+(i+1));
				part.setLabel( "");
				// DISABLE_COLOR has alpha 0, so unused name rows show no background.
				part.setBgColor( DISABLE_COLOR);

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.connect"+(i+1));
				part.setEnable( false);

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.hostname"+(i+1));
				part.setLabel( "");
				part.setEnable( false);

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.difficulty"+(i+1));
				part.setLabel( "");
				part.setEnable( false);

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.chara"+(i+1));
				part.setLabel( "");
				part.setEnable( false);

				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.select"+(i+1));
				part.setEnable( false);
			}
		}

		// 戻るボタン
		CGFUIImage part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.prev");
		// Going back is only allowed during the wait-connect step.
		if (isInputEnable()) {
			part.setEnable( true);
		} else {
			part.setEnable( false);
		}

		// 次へボタン
		if (!(getMain().getGameData().getNetMode() == 1
			|| (getMain().getGameData().getNetMode() == 2 && getMain().getNetClient().getClientName().equals( getMain().getAdminUser())))) {

			// 管理者以外のクライアント、スタンドアロンの場合
			if (getMain().getGameData().getNetMode() != 0) {
				// 接続メッセージ
				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.message1");
				// Non-admin clients see the server's host and port. Standalone mode (0) also
				// enters the outer branch but skips this block, so its next and selchara buttons
				// keep their current enable state.
				TRJNetClient netClient = getMain().getNetClient();

				String connectMessage = String.format( "サーバー[%s] ポートNo[%d]に接続しました", netClient.getHostNameString(), netClient.getPort());
				part.setLabel( connectMessage);

				// 次へ
				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.next");
				part.setEnable( false);

				// キャラ選択
				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.selchara");
				part.setEnable( false);
			}

		} else {
			// サーバーメッセージ
			if (getMain().getGameData().getNetMode() == 1) {
				// Only the server shows its own address and port; an admin client skips this
				// message.
				part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.message1");
				TRJNetServer netServer = getMain().getNetServer();

				String waitMessage = String.format( "IPアドレス[%s] ポートNo[%d]でプレイヤーの接続を待っています・・・",
					netServer.getInetAddress().getHostAddress(),
					netServer.getPort());
				part.setLabel( waitMessage);
			}

			// 次へ
			part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.next");
			// Next stays enabled for the server and the admin client even after input closes,
			// because a later click starts the game.
			part.setEnable( true);

			// キャラ選択
			part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.selchara");
			part.setEnable( isInputEnable());
		}

		// メッセージ
		part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.message2");
		// Shows whatever setMessage last stored; an empty string leaves the label blank.
		part.setLabel( getMessage());

		// Twitter
		part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.tweet");
		// Only the admin client may open the tweet dialog; the server, standalone mode and other
		// clients get it disabled.
		if (getMain().getGameData().getNetMode() == 2 && getMain().getNetClient().getClientName().equals( getMain().getAdminUser())) {
			part.setEnable( true);
		} else {
			part.setEnable( false);
		}
	}

	/**
	 * 名前ラベルをプレイヤーに反映する
	 */
	@Override
	public void commit() {
		// Copies the name labels back into the first ninzu players. NextHandler calls this before
		// it closes entries, so edits made to the labels are kept.
		List playerList = getMain().getGameData().getPlayerList();
		for (int i = 0; i < getMain().getGameData().getNinzu(); i++) {
			CGFPlayer player = (CGFPlayer)playerList.get(i);
			CGFUIImage part = (CGFUIImage)getDialog().getPartsMap().get( "setup3.name"+(i+1));
			player.setName( part.getLabel());
		}
	}

	@Override
	public Map createHandlerMap() {
		// Handler names equal the part keys, which is how a clicked part finds its handler.
		Map map = new HashMap();

		CGFUIHandler handler = new PrevHandler();
		map.put( handler.getName(), handler);

		handler = new NextHandler();
		map.put( handler.getName(), handler);

		handler = new SelCharaHandler();
		map.put( handler.getName(), handler);

		handler = new TweetHandler();
		map.put( handler.getName(), handler);

		// Per-row handlers are built for getMaxPlayer, not ninzu. NameHandler, DfcHandler and
		// CharaHandler therefore check ninzu themselves before touching the list.
		for (int i = 0; i < getMain().getGameData().getMaxPlayer(); i++) {
			handler = new NameHandler( i);
			map.put( handler.getName(), handler);

			handler = new DfcHandler( i);
			map.put( handler.getName(), handler);

			handler = new CharaHandler( i);
			map.put( handler.getName(), handler);

			handler = new SelectHandler( i);
			map.put( handler.getName(), handler);
		}

		return map;
	}

	/**
	 * 入力可能かどうかを判定する
	 * @return true:入力可能
	 */
	public boolean isInputEnable() {
		// ステップ1の時のみ入力可
		if (getMain().getGameData().getStep() == CGFGameData.STEP_WAIT_CONNECT) {
			// Once NextHandler moves the step to STEP_WAIT_START, this returns false and every
			// edit handler stops.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * メッセージ設定
	 * @param message メッセージ
	 */
	public void setMessage( String message) {
		// The text appears only on the next updateParts call.
		this.message = message;
	}

	/**
	 * メッセージ取得
	 * @return メッセージ
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 最終更新日時を設定する
	 * @param lastUpdate 日時
	 */
	public void setLastUpdate( long lastUpdate) {
		// Set on every refresh and after each request a client queues from this dialog.
		this.lastUpdate = lastUpdate;
	}

	/**
	 * 最終更新日時を取得する
	 * @return 最終更新日時
	 */
	public long getLastUpdate() {
		return lastUpdate;
	}

	@Override
	public synchronized void closeDialog() {
		// Delegates to the game data by dialog name, synchronized on this action.
		getMain().getGameData().closeDialog( getDialogName());
	}


	/**
	 * 最終メッセージIDを設定する
	 * @param lastMsgid 最終メッセージID
	 */
	public void setLastMsgid(int lastMsgid) {
		// Holds the game data's message ID as it was at the last updateParts call.
		this.lastMsgid = lastMsgid;
	}

	/**
	 * 最終メッセージIDを取得する
	 * @return 最終メッセージID
	 */
	public int getLastMsgid() {
		return lastMsgid;
	}
	/**
	 * 戻るボタン操作ハンドラ
	 */
	public class PrevHandler implements CGFUIHandler {
		/** ハンドラ名 */
		public static final String HANDLER_NAME = "setup3.prev";

		@Override
		public String getName() {
			// Matches the key of the prev button part.
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// The server steps its setup back one phase.
			if (getMain().getGameData().getNetMode() == 1) {
				getMain().getSetupServer().returnPrevPhase();
			} else if (getMain().getGameData().getNetMode() == 2) {
				// The admin client does not go back locally; after confirming, it asks for the
				// game to be stopped.
				if (getMain().getNetClient().getClientName().equals( getMain().getAdminUser())) {
					// 管理者はゲームを中断する
					int rtn = JOptionPane.showConfirmDialog( null,
						"ゲームを中断して、新しいゲームを選択します。" + CGFUtil.BR + "よろしいですか？",
						"確認",
						JOptionPane.OK_CANCEL_OPTION);
					// With OK_CANCEL_OPTION, OK returns OK_OPTION, which has the same value as
					// YES_OPTION; cancel or closing the box returns here.
					if (rtn != JOptionPane.YES_OPTION) {
						return;
					}

					// 停止メッセージ送信要求
					TRJReqStop reqMsg = new TRJReqStop( getMain());
					// The stop request is queued on the client's message stack rather than sent
					// inline.
					getMain().getNetClient().getMsgStack().add( reqMsg);

				} else {
					// A client that is not the admin goes back in its own client setup.
					getMain().getSetupClient().returnPrevPhase();
				}
			} else {
				// Standalone mode goes back in the local setup.
				getMain().getSetup().returnPrevPhase();
			}
		}

		@Override
		public void onRightClick() {
			// 何もしない
		}

		@Override
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * 次へボタン操作ハンドラ
	 */
	public class NextHandler implements CGFUIHandler {
		/** ハンドラー名 */
		public static final String HANDLER_NAME = "setup3.next";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// Mouse input is blocked while the click is handled. Every path below reaches the
			// re-enable at the end, since this method has no early return.
			getDialogMode().setMouseEnable( false);

			// The first click, during wait-connect, closes entries; a later click, after the step
			// has changed, starts the game.
			if (isInputEnable()) {
				// The server commits names, moves to STEP_WAIT_START, shuffles the first ninzu
				// players, records the change, announces the close and refreshes. Because the step
				// changed, updateParts then disables prev, select and selchara.
				if (getMain().getGameData().getNetMode() == 1) {
					// サーバー作業
					commit();

					// フェーズ設定
					getMain().getGameData().setStep( CGFGameData.STEP_WAIT_START);
					// プレイヤーをシャッフルする
					CGFUtil.shuffleList( getMain().getGameData().getPlayerList(), getMain().getGameData().getNinzu());
					// 更新
					getMain().getGameData().addChangeDataWaitStart();

					// システムメッセージ
					getMain().getGameData().sendSystemMessage( "参加者の受付を締めきりました");

					// パーツ更新
					updateParts();
					// 再描画
					getDialogMode().repaintDialog();

				} else if (getMain().getGameData().getNetMode() == 2 && getMain().getNetClient().getClientName().equals( getMain().getAdminUser())) {
					// 参加受付終了
					TRJReqCloseJoin reqMsg = new TRJReqCloseJoin( getMain());
					// The admin client asks the server to close joining instead of changing local
					// data.
					getMain().getNetClient().getMsgStack().add( reqMsg);

				}
			} else {
				if (getMain().getGameData().getNetMode() == 1) {
					// The server finishes its current setup phase to start the game.
					getMain().getSetupServer().getCurrentPhase().finish();
				} else if (getMain().getGameData().getNetMode() == 2 && getMain().getNetClient().getClientName().equals( getMain().getAdminUser())) {
					// ゲーム開始
					TRJReqStartGame reqMsg = new TRJReqStartGame( getMain());
					// The admin client asks the server to start the game.
					getMain().getNetClient().getMsgStack().add( reqMsg);
				} else {
					// Reached in standalone mode, and by non-admin clients, whose Next button
					// updateParts disables.
					getMain().getSetup().getCurrentPhase().finish();
				}
			}
			getDialogMode().setMouseEnable( true);
		}

		@Override
		public void onRightClick() {
			// 何もしない
		}

		@Override
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * プレイヤー選択ハンドラ
	 */
	public class SelectHandler implements CGFUIHandler {
		/** プレイヤーIndex(0～) */
		private int ix;
		/** ハンドラ名 */
		private String name;


		/**
		 * コンストラクタ
		 * @param ix プレイヤーIndex(0～)
		 */
		public SelectHandler( int ix) {
			// ix is the zero-based list index; the key uses ix+1, so index 0 handles
			// "setup3.select1".
			setIx( ix);
			setName( "setup3.select" + (ix+1));
		}

		@Override
		public void onClick() {
			getDialogMode().setMouseEnable( false);

			// Fetches the player at ix without checking ninzu.
			TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayerList().get( getIx());

			if (getMain().getGameData().getNetMode() == 1) {
				// The server assigns the player to itself with connect value 1, using its own host
				// name.
				String connectName = getMain().getNetServer().getHostName();

				// サーバーで自分を選択する
				player.assign( 1, connectName);

				// Mouse input is re-enabled before the refresh, and only on this server path.
				getDialogMode().setMouseEnable( true);
				updateParts();
				getDialogMode().repaintDialog();

			} else {
				// クライアント
				setLastUpdate( System.currentTimeMillis());

				// A client asks for the player by number rather than by index.
				TRJReqAssignPlayer msg = new TRJReqAssignPlayer( getMain(), player.getNo());
				// The message builds its own handler, which is attached before the message is
				// queued.
				msg.setHandler( msg.createHandler());
				getMain().getNetClient().getMsgStack().add( msg);
			}

		}

		@Override
		public void onMove() {
			// 何もしない
		}

		@Override
		public void onRightClick() {
			// 何もしない
		}

		/**
		 * プレイヤーIndex(0～)を設定する
		 * @param ix プレイヤーIndex(0～)
		 */
		public void setIx(int ix) {
			// Zero-based index into the player list.
			this.ix = ix;
		}

		/**
		 * プレイヤーIndex(0～)を取得する
		 * @return プレイヤーIndex(0～)
		 */
		public int getIx() {
			return ix;
		}

		/**
		 * ハンドラ名を設定する
		 * @param name ハンドラ名
		 */
		public void setName(String name) {
			// Set once by the constructor; it must match the part key for clicks to reach this
			// handler.
			this.name = name;
		}

		/**
		 * ハンドラ名を取得する
		 * @return ハンドラ名
		 */
		public String getName() {
			return name;
		}
	}

	/**
	 * キャラ選択ボタン操作ハンドラ
	 */
	public class SelCharaHandler implements CGFUIHandler {
		/** ハンドラ名 */
		public static final String HANDLER_NAME = "setup3.selchara";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			if (isInputEnable()) {
				// キャラ選択
				// 入力可能の時だけ実行可能とする
				CGFDialogMode mode = getDialogMode();
				// The return action lets the character dialog come back to this dialog when it
				// closes.
				TRJSelCharaDialogAction action = (TRJSelCharaDialogAction)mode.getAction( "selchara");
				action.setReturnAction( TRJSetup3DialogAction.this);
				mode.dispDialog( action);
			}
		}

		@Override
		public void onRightClick() {
			// 何もしない
		}

		@Override
		public void onMove() {
			// 何もしない
		}
	}

	/**
	 * キャラパーツ操作ハンドラ
	 */
	public class CharaHandler implements CGFUIHandler {
		/** ハンドラ名 */
		public static final String HANDLER_NAME = "setup3.chara";

		/** プレイヤーIndex(0～) */
		private int ix;
		/** ハンドラ名 */
		private String handlerName;


		/**
		 * コンストラクタ
		 * @param ix プレイヤーIndex(0～)
		 */
		public CharaHandler( int ix) {
			setIx( ix);
			// For example, index 2 gives the name "setup3.chara3".
			setName( HANDLER_NAME+(ix+1));
		}

		/**
		 * キャラを次・前に変更する
		 * @param plus true:次 false:前
		 */
		private void changeValue( boolean plus) {
			// Left click moves to the next character and right click to the previous one, only
			// while input is open.
			if (isInputEnable()) {
				// Ignores rows that exist in the parts but have no player, since handlers are
				// built for the maximum player count.
				if (getMain().getGameData().getNinzu() <= getIx()) {
					// プレイヤーが未設定
					return;
				}
				TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayerList().get( getIx());

				// Only players with ai "1" have a selectable character.
				if (!"1".equals(player.getAi())) {
					// AI未設定時はキャラ変更できない
					return;
				}

				int netMode = getMain().getGameData().getNetMode();
				// Non-admin clients are blocked; the server, standalone mode and the admin client
				// continue.
				if (netMode == 2 && !getMain().getNetClient().getClientName().equals( getMain().getAdminUser())) {
					// クライアントの場合、ルームの管理者だけが変更できる
					return;
				}

				// プレイヤーのキャラを設定する
				List charaList = getMain().getAiDocument().getAiCharaNoList();
				// Finds the index of the player's current character. If it is not in the list,
				// charaIx ends equal to the list size.
				int charaIx = 0;
				for (Iterator ite = charaList.iterator(); ite.hasNext();) {
					String charaNo = (String)ite.next();
					if (charaNo.equals( player.getChara())) {
						break;
					}
					charaIx++;
				}
				// Wraps in both directions. With 5 characters at index 2, next gives 3 and
				// previous gives (2+4)%5=1. With no match (index 5), next gives 1 and previous
				// gives 4.
				charaIx = (charaIx + (plus ? 1 : charaList.size() - 1)) % charaList.size();
				player.changeChara( (String)charaList.get( charaIx));

				// 画面反映・送信
				if (netMode == 2) {
					// 要求を送信する
					TRJReqPlayerData req = new TRJReqPlayerData( getMain(), player);
					// The client sends the whole player's data to the server.
					getMain().getNetClient().getMsgStack().add( req);
					// 最終更新日時をリセットする
					setLastUpdate( System.currentTimeMillis());
				} else {
					// 変更ラベルを設定する
					getMain().getGameData().addChangeDataPlayer();
					// The handler name equals the part key, so the clicked label is updated in
					// place.
					CGFUIImage part = (CGFUIImage)getDialog().getPartsMap().get( getName());
					part.setLabel( player.getCharaName());

					// 再描画
					getDialogMode().repaintDialog();
				}
			}
		}

		@Override
		public String getName() {
			return handlerName;
		}

		/**
		 * ハンドラ名を設定する
		 * @param name ハンドラ名
		 */
		public void setName(String name) {
			this.handlerName = name;
		}

		@Override
		public void onClick() {
			changeValue( true);
		}

		@Override
		public void onRightClick() {
			changeValue( false);
		}

		@Override
		public void onMove() {
			// 何もしない
		}

		/**
		 * プレイヤーIndex(0～)を設定する
		 * @param ix プレイヤーIndex(0～)
		 */
		public void setIx(int ix) {
			this.ix = ix;
		}

		/**
		 * プレイヤーIndex(0～)を取得する
		 * @return プレイヤーIndex(0～)
		 */
		public int getIx() {
			return ix;
		}
	}


	/**
	 * 難易度パーツ操作ハンドラ
	 */
	public class DfcHandler implements CGFUIHandler {
		/** ハンドラ名 */
		public static final String HANDLER_NAME = "setup3.difficulty";

		/** プレイヤーIndex(0～) */
		private int ix;
		/** ハンドラ名 */
		private String handlerName;


		/**
		 * コンストラクタ
		 * @param ix プレイヤーIndex(0～)
		 */
		public DfcHandler( int ix) {
			setIx( ix);
			// For example, index 0 gives the name "setup3.difficulty1".
			setName( HANDLER_NAME+(ix+1));
		}

		/**
		 * 難易度を+1,-1する
		 * @param plus true:+1 false:-1
		 */
		private void changeValue( boolean plus) {
			if (isInputEnable()) {
				// Ignores rows without a player.
				if (getMain().getGameData().getNinzu() <= getIx()) {
					// プレイヤーが未設定
					return;
				}
				// Difficulty cycles through 0 to 3: plus adds 1 and minus adds 3, both taken mod
				// 4. For example, 3 becomes 0 on click, and 0 becomes 3 on right click.
				TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayerList().get( getIx());

				int netMode = getMain().getGameData().getNetMode();
				// Only the admin client may change difficulty when in client mode.
				if (netMode == 2 && !getMain().getNetClient().getClientName().equals( getMain().getAdminUser())) {
					// クライアントの場合、ルームの管理者だけが変更できる
					return;
				}

				// プレイヤーの難易度を設定する
				player.setDifficulty( (player.getDifficulty()+(plus ? 1 : 3)) % 4);

				// 画面反映・送信
				if (netMode == 2) {
					// 要求を送信する
					TRJReqPlayerData req = new TRJReqPlayerData( getMain(), player);
					// The change is applied locally and the full player data is also queued for
					// the server.
					getMain().getNetClient().getMsgStack().add( req);
					// 最終更新日時をリセットする
					setLastUpdate( System.currentTimeMillis());
				} else {
					// サーバーもしくは単独モード

					// 変更ラベルを設定する
					getMain().getGameData().addChangeDataPlayer();
					// Refreshes only the clicked label, not the whole dialog.
					CGFUIImage part = (CGFUIImage)getDialog().getPartsMap().get( getName());
					part.setLabel( player.getDifficultyText());

					// 再描画
					getDialogMode().repaintDialog();
				}
			}
		}

		@Override
		public String getName() {
			return handlerName;
		}

		/**
		 * ハンドラ名を設定する
		 * @param name ハンドラ名
		 */
		public void setName(String name) {
			this.handlerName = name;
		}

		@Override
		public void onClick() {
			changeValue( true);
		}

		@Override
		public void onRightClick() {
			changeValue( false);
		}

		@Override
		public void onMove() {
			// 何もしない
		}

		/**
		 * プレイヤーIndex(0～)を設定する
		 * @param ix プレイヤーIndex(0～)
		 */
		public void setIx(int ix) {
			this.ix = ix;
		}

		/**
		 * プレイヤーIndex(0～)を取得する
		 * @return プレイヤーIndex(0～)
		 */
		public int getIx() {
			return ix;
		}
	}

	/**
	 * 名前パーツ操作ハンドラ
	 */
	public class NameHandler implements CGFUIHandler {
		/** プレイヤーIndex(0～) */
		private int ix;
		/** ハンドラ名 */
		private String handlerName;


		/**
		 * コンストラクタ
		 * @param ix プレイヤーIndex(0～)
		 */
		public NameHandler( int ix) {
			setIx( ix);
			// For example, index 1 gives the name "setup3.name2".
			setName( "setup3.name"+(ix+1));
		}

		@Override
		public String getName() {
			return handlerName;
		}

		/**
		 * ハンドラ名を設定する
		 * @param name ハンドラ名
		 */
		public void setName(String name) {
			this.handlerName = name;
		}

		@Override
		public void onClick() {
			// Names can only be edited while entries are open.
			if (!isInputEnable()) {
				return;
			}

			// Ignores rows without a player.
			if (getMain().getGameData().getNinzu() <= getIx()) {
				// プレイヤーが未設定
				return;
			}

			CGFUIImage label = (CGFUIImage)getDialog().getPartsMap().get( getName());
			TRJPlayer player = (TRJPlayer)getMain().getGameData().getPlayerList().get( getIx());

			// 自分のもの以外は更新しない
			// サーバーもしくは自配下のクライアントでなければ、名前変更しない
			int netMode = getMain().getGameData().getNetMode();
			// A player joined from a client (connect net mode 2) can only be renamed by that same
			// client, matched by host name. Any other player can only be renamed on the server or
			// in standalone mode.
			if (player.getConnectNetMode() == 2) {
				// クライアント
				if (netMode != 2) {
					return;
				}
				if (!getMain().getNetClient().getClientName().equals( player.getHostName())) {
					return;
				}
			} else {

				if (netMode != 1 && netMode != 0) {
					return;
				}
			}
				
			// テキスト入力ボックスを表示する
			String input = JOptionPane.showInputDialog( "名前を入力してください", label.getLabel());
			// A null return means the input box was cancelled, and nothing changes. An empty
			// string is accepted as a name.
			if (input != null) {
				// Both the label and the player are updated, so commit later copies the same
				// value.
				label.setLabel( input);
				player.setName( input);

				// 再描画
				getDialogMode().repaintDialog();

				// 画面反映・送信
				if (netMode == 2) {
					// 要求を送信する
					TRJReqPlayerData req = new TRJReqPlayerData( getMain(), player);
					// A client also sends the new name to the server.
					getMain().getNetClient().getMsgStack().add( req);
					// 最終更新日時をリセットする
					setLastUpdate( System.currentTimeMillis());
				}
				// 変更ラベルを設定する
				getMain().getGameData().addChangeDataPlayer();
			}
		}

		@Override
		public void onRightClick() {
			// 何もしない
		}

		@Override
		public void onMove() {
			// 何もしない
		}

		/**
		 * プレイヤーIndex(0～)を設定する
		 * @param ix プレイヤーIndex(0～)
		 */
		public void setIx(int ix) {
			this.ix = ix;
		}

		/**
		 * プレイヤーIndex(0～)を取得する
		 * @return プレイヤーIndex(0～)
		 */
		public int getIx() {
			return ix;
		}
	}

	/**
	 * Twitter操作ハンドラ
	 */
	public class TweetHandler implements CGFUIHandler {
		/** ハンドラ名 */
		public static final String HANDLER_NAME = "setup3.tweet";

		@Override
		public String getName() {
			return HANDLER_NAME;
		}

		@Override
		public void onClick() {
			// Fetches the dialog mode from the game data's mode list, then prepares the Twitter
			// dialog for a game start and sets this dialog as the one to return to.
			CGFDialogMode mode = (CGFDialogMode)getMain().getGameData().getModeList().get( "DialogMode");
			TRJTwitterDialogAction action = (TRJTwitterDialogAction)mode.getAction( "twitter");
			action.initForGameStart();
			action.setReturnDialogAction( TRJSetup3DialogAction.this);
			mode.dispDialog( action);
		}

		@Override
		public void onRightClick() {
			// 何もしない
		}

		@Override
		public void onMove() {
			// 何もしない
		}
	}
}
