/*
 * Accepts client connections on one listening port and gives each one its own CGFRecieveThread,
 * which answers requests through the shared CGFRequestHandler. run loops until the stop flag is
 * set, waking from accept every 500 ms so it can also prune the client list. Receive threads can
 * remove entries at the same time, so run's copy and replacement of the list and
 * removeRecieveThread both lock this server. When run ends, every remaining receive thread is
 * stopped and the listening socket is closed.
 */
package telroro.cgf.net;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import telroro.cgf.CGFMain;
import telroro.cgf.net.msg.CGFNetMsg;

public class CGFNetServer implements Runnable {
	/**
	 * CGFNetClient also uses this as its default port; it is public and not final, so its value
	 * can change at run time.
	 */
	public static int DEFAULT_PORT = 8301;
	/**
	 * Used as the accept timeout, which limits how long a stop request waits before the loop
	 * notices it.
	 */
	private static final int SLEEP_TIME = 500;
	private static final int DEFAULT_MAX_CONNECTION = 10;
	
	private CGFMain main;
	private CGFRequestHandler handler;
	private InetAddress inetAddress;
	private int port = DEFAULT_PORT;
	private boolean stop;
	/** 接続済クライアント一覧(CGFRecieveThreadのリスト)  */
	private List recieveThreadList = new ArrayList();
	/**
	 * Serial number given to each new receive thread, used to tell apart two connections that
	 * report the same client name.
	 */
	private int connectNo = 0;

	public CGFNetServer(CGFMain main, CGFRequestHandler handler) {
		this.setMain(main);
		this.setHandler(handler);
	}

	public void run() {
		System.out.println("NetServer START");
		ServerSocket serverSocket = null;
		try {
			// If the port cannot be opened, a dialog is shown and stop is set, so the loop below
			// never runs.
			serverSocket = new ServerSocket(getPort());
			serverSocket.setSoTimeout(SLEEP_TIME);
			setInetAddress(InetAddress.getLocalHost());
		} catch (BindException e1) {
			getMain().showMsgDialog("ポートが既に使用されています", "ERROR", JOptionPane.ERROR_MESSAGE);
			setStop(true);
		} catch (IOException e1) {
			e1.printStackTrace();
			getMain().showMsgDialog("ポートが開けません", "ERROR", JOptionPane.ERROR_MESSAGE);
			setStop(true);
		}

		try {
			while (!isStop()) {
				try {
					Socket socket = null;
					// accept gives up after 500 ms with SocketTimeoutException, which is ignored,
					// so the cleanup below runs about twice a second even when no client connects.
					socket = serverSocket.accept();
					if (socket != null) {
						CGFRecieveThread recieveThread = new CGFRecieveThread(this, socket, getHandler(), getConnectNo());
						setConnectNo(getConnectNo() + 1);
						recieveThread.start();
						
						// 最大接続数超過
						if (getRecieveThreadList().size() >= getMaxConnection()) {
							recieveThread.ansError(CGFNetMsg.STATUS_OVER_MAX_CONNECTION);
						}
						getRecieveThreadList().add(recieveThread);
					}
				} catch (SocketTimeoutException e) {
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				List newList = new ArrayList();
				// 受信スレッドが一覧を空にすることがある(ゲーム中断時)ので、写しを走査する
				Iterator ite;
				synchronized (this) {
					ite = new ArrayList(getRecieveThreadList()).iterator();
				}
				while (ite.hasNext()) {
					CGFRecieveThread recieveThread = (CGFRecieveThread) ite.next();
					// A closed socket stops its thread, a thread that has ended is dropped from
					// the list, and every other thread is kept.
					if (!recieveThread.checkSocket()) {
						recieveThread.setStop(true);
					}
					if (!recieveThread.isAlive()) {
						try {
							recieveThread.join(1);
						} catch (InterruptedException e) {
						}
						continue;
					}
					newList.add(recieveThread);
				}
				synchronized (this) {
					// retainAll drops entries that removeRecieveThread took out while the copy was
					// being checked, so a concurrent removal is not undone.
					newList.retainAll(getRecieveThreadList());
					setRecieveThreadList(newList);
				}
				checkConnections();
			}
		} finally {
			// setStop also closes each thread's socket, which ends a read that is blocked.
			Iterator ite = getRecieveThreadList().iterator();
			while (ite.hasNext()) {
				CGFRecieveThread recieveThread = (CGFRecieveThread) ite.next();
				recieveThread.setStop(true);
			}
			try {
				serverSocket.close();
			} catch (Exception e) {
			}
			// getInetAddress is null whenever the server is not running.
			setInetAddress(null);
			System.out.println("NetServer FINISH");
		}
	}

	/**
	 * Empty here; run calls it after every cleanup pass.
	 */
	public void checkConnections() {
	}

	public void setMain(CGFMain main) {
		this.main = main;
	}

	public CGFMain getMain() {
		return main;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isStop() {
		return stop;
	}

	public void setHandler(CGFRequestHandler handler) {
		this.handler = handler;
	}

	public CGFRequestHandler getHandler() {
		return handler;
	}

	public List getRecieveThreadList() {
		return recieveThreadList;
	}

	private void setRecieveThreadList(List newList) {
		recieveThreadList = newList;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	/**
	 * Empty here; receive threads call it with the client name when a connection closes.
	 */
	public void dispCloseMessage(String client) {
	}

	public int getMaxConnection() {
		return DEFAULT_MAX_CONNECTION;
	}

	/**
	 * Linear search that returns the first thread with this name, or null when the name is null or
	 * no thread matches.
	 */
	public CGFRecieveThread getRecieveThreadByClientName(String clientName) {
		if (clientName == null) return null;
		
		Iterator ite = getRecieveThreadList().iterator();
		while (ite.hasNext()) {
			CGFRecieveThread recieveThread = (CGFRecieveThread) ite.next();
			if (clientName.equals(recieveThread.getClientName())) {
				return recieveThread;
			}
		}
		return null;
	}

	public void setConnectNo(int connectNo) {
		this.connectNo = connectNo;
	}

	public int getConnectNo() {
		return connectNo;
	}

	public int getConnectionCount() {
		return getRecieveThreadList().size();
	}

	public void removeRecieveThread(CGFRecieveThread otherThread) {
		otherThread.dispCloseMessage();
		synchronized (this) {
			getRecieveThreadList().remove(otherThread);
		}
	}

}
