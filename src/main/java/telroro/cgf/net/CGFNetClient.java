/*
 * Runs the client side of one connection on its own thread. start resets the state and launches
 * run, which opens a socket to the configured host and port and then works through a shared queue
 * of outgoing messages. Other threads add CGFNetMsg objects to getMsgStack. run sends each one as
 * UTF-8 XML, waits for a single reply, turns the reply into an answer through CGFAnswerHandler,
 * and hands that answer to the message's own handler on a new thread. An error or a non-OK reply
 * ends the loop, closes the socket and leaves STATUS_ERROR, while setStop ends it with
 * STATUS_NON_CONNECT.
 */
package telroro.cgf.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

import telroro.cgf.CGFMain;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.msg.CGFNetMsg;

public class CGFNetClient implements Runnable {
	/** 待機時間(単位：ミリ秒) */
	private final int WAIT_INTERVAL = 100;
	/** 待機回数 */
	private final int WAIT_COUNT = 10;

	/** 接続ステータス－未接続 */
	public static final int STATUS_NON_CONNECT = 0;
	/** 接続ステータス－接続済み */
	public static final int STATUS_CONNECT = 1;
	/** 接続ステータス－エラー */
	public static final int STATUS_ERROR = -1;

	private CGFMain main;
	/**
	 * Volatile so that a stop requested from another thread is seen by the run loop.
	 */
	private volatile boolean stop;
	private InetAddress inetAddress;
	private String hostNameString = "";
	private String clientNameString = null;
	private int portNumber = CGFNetServer.DEFAULT_PORT;
	private boolean clientNameAsHostName = true;
	private CGFAnswerHandler handler = null;
	private Socket socket = null;
	/**
	 * run takes entries from index 0, so messages are sent in the order they were added.
	 */
	private List msgStack = Collections.synchronizedList(new ArrayList()); // 送信データ
																		  // FIFO
																		  // Queue
	private int status = STATUS_NON_CONNECT;

	/**
	 * Presets the stored client name from the short local host name; if the lookup fails, the name
	 * stays null and only a stack trace is printed.
	 */
	public CGFNetClient(CGFMain main, CGFAnswerHandler handler) {
		this.setMain(main);
		this.setHandler(handler);

		try {
			this.setClientNameString(getClientHostName());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public void setStop(boolean b) {
		stop = b;
	}

	public boolean isStop() {
		return stop;
	}

	public void run() {
		try {
			// This local shadows the field, and the field is set only after the connection
			// succeeds, so a failed connect leaves getSocket null and the finally block has
			// nothing to close.
			Socket socket = new Socket(this.getHostNameString(), this.getPort());
			this.dispConnectMessage();
			this.setSocket(socket);

			while (true) {
				if (isStop()) {
					setStatus(CGFNetClient.STATUS_NON_CONNECT);
					break;
				}
				// Set on every pass, so the status reads connected only while the loop is running.
				setStatus(CGFNetClient.STATUS_CONNECT);

				// 送信データ待ち
				for (int wc = 0; wc < WAIT_COUNT; wc++) {
					if (getMsgStack().size() != 0)	break;
					try {
						Thread.sleep(WAIT_INTERVAL);
					} catch (InterruptedException e) {
					}
				}

				// 送信データがあったか
				if (getMsgStack().size() != 0) {
					CGFNetMsg msg = (CGFNetMsg) getMsgStack().get(0);
					// The message leaves the queue before it is sent.
					getMsgStack().remove(0);

					Document reqDoc = msg.formatDocument();
					String str = CGFXMLUtil.formatXMLString(reqDoc);
					CGFNetUtil.sendMsg(str, getSocket().getOutputStream());
					
					// Requests and replies are strictly paired: the next queued message is not
					// sent until this reply has been read.
					try {
						str = CGFNetUtil.recvMsg(getSocket().getInputStream());
						Document xml = CGFXMLUtil.parseXMLString(str);
						CGFNetMsg ans = getHandler().createAnsMsg(xml);

						// エラーチェック
						if (ans == null || ans.getStatus() != CGFNetMsg.STATUS_OK) {
							if (ans != null) dispError(ans.getStatus());
							setStatus(CGFNetClient.STATUS_ERROR);
							if (msg.getHandler() != null) {
								msg.getHandler().setAnsMsg(null);
								new Thread(msg.getHandler()).start();
							}
							break;
						}
						
						if (msg.getHandler() != null) {
							msg.getHandler().setAnsMsg(ans);
							new Thread(msg.getHandler()).start();
						}
					} catch (Exception e) {
						setStatus(CGFNetClient.STATUS_ERROR);
						if (msg.getHandler() != null) {
							msg.getHandler().setAnsMsg(null);
							new Thread(msg.getHandler()).start();
						}
						throw e;
					}
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			setStatus(CGFNetClient.STATUS_ERROR);
		} catch (IOException e) {
			setStatus(CGFNetClient.STATUS_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			setStatus(CGFNetClient.STATUS_ERROR);
		} finally {
			// The socket is closed and cleared so that start can be called again.
			if (this.getSocket() != null) {
				try {
					this.getSocket().close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					this.setSocket(null);
				}
			}

			// Messages still in the queue are not sent; each pending handler runs once without
			// setAnsMsg being called, and the queue ends empty.
			while (getMsgStack().size() != 0) {
				CGFNetMsg msg = (CGFNetMsg) getMsgStack().get(0);
				if (msg.getHandler() != null) {
					new Thread(msg.getHandler()).start();
				}
				getMsgStack().remove(0);
			}
		}
	}

	/**
	 * エラーメッセージの表示
	 * @param sts
	 */
	private void dispError(int sts) {
		// The dialog runs on its own thread, so this network thread is not blocked while it is
		// open; the text reaches the anonymous Runnable through setMsg.
		final String msg = CGFNetMsg.getErrorStatusMsg(sts);
		Runnable runner = new Runnable() {
			private String msg;
			public Runnable setMsg(String msg) {
				this.msg = msg;
				return this;
			}
			@Override
			public void run() {
				getMain().showMsgDialog(msg, "接続エラー", JOptionPane.ERROR_MESSAGE);
			}
		}.setMsg(msg); 
		new Thread(runner).start();
	}

	/**
	 * Empty here; run calls it once, right after the connection opens.
	 */
	public void dispConnectMessage() {
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public void setHostNameString(String hostName) {
		this.hostNameString = hostName;
	}

	public String getHostNameString() {
		return hostNameString;
	}

	public void setClientNameString(String clientName) {
		this.clientNameString = clientName;
	}

	public String getClientNameString() {
		return clientNameString;
	}

	public void setPortNumber(int port) {
		portNumber = port;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setClientNameAsHostName(boolean clientNameAsHostName) {
		this.clientNameAsHostName = clientNameAsHostName;
	}

	public boolean isClientNameAsHostName() {
		return clientNameAsHostName;
	}

	/**
	 * When clientNameAsHostName is true, the name is looked up fresh on every call and falls back
	 * to the stored name if the lookup fails; otherwise the stored name is returned.
	 */
	public String getClientName() {
		if (isClientNameAsHostName()) {
			try {
				return getClientHostName();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return getClientNameString();
	}

	/**
	 * Keeps only the part before the first dot, so "alpha.lan" gives "alpha"; a name with no dot,
	 * or one that starts with a dot, is returned whole.
	 */
	private String getClientHostName() throws UnknownHostException {
		String clientHostName = InetAddress.getLocalHost().getHostName();
		int ix = clientHostName.indexOf('.');
		if (ix > 0) {
			clientHostName = clientHostName.substring(0, ix);
		}
		return clientHostName;
	}

	public int getPort() {
		return getPortNumber();
	}

	public void setMain(CGFMain main) {
		this.main = main;
	}

	public CGFMain getMain() {
		return main;
	}

	public void setHandler(CGFAnswerHandler handler) {
		this.handler = handler;
	}

	public CGFAnswerHandler getHandler() {
		return handler;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public Socket getSocket() {
		return socket;
	}

	public List getMsgStack() {
		return msgStack;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Clears the stop flag, the status and any queued messages before launching, so messages
	 * queued before start are discarded; the thread is returned to the caller.
	 */
	public Thread start() {
		setStop(false);
		setStatus(CGFNetClient.STATUS_NON_CONNECT);
		getMsgStack().clear();
		
		Thread thread = new Thread(this);
		thread.start();
		return thread;
	}
}
