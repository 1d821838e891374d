/*
 * Serves one accepted client socket for CGFNetServer. run reads one framed request at a time,
 * checks the client name against the other connections, passes the document to CGFRequestHandler
 * and writes back its answer, until it is stopped or the stream fails. ansError instead sends a
 * single error answer and closes the streams. setStop closes the socket, which unblocks a pending
 * read and lets the server's cleanup pass drop this thread.
 */
package telroro.cgf.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import org.w3c.dom.Document;

import telroro.cgf.CGFMain;
import telroro.cgf.CGFUtil;
import telroro.cgf.CGFXMLUtil;
import telroro.cgf.net.msg.CGFAnsError;
import telroro.cgf.net.msg.CGFNetMsg;

public class CGFRecieveThread extends Thread {
	private Socket socket;
	private CGFNetServer netServer;
	private CGFRequestHandler handler;
	private long startTime;
	/**
	 * Volatile because the server thread and other receive threads set it.
	 */
	private volatile boolean isStop = false;
	private InetAddress inetAddress = null;
	private String clientName = null;
	/**
	 * Compared in the duplicate-name check so that a thread never treats itself as another
	 * connection.
	 */
	private int connectNo;

	public CGFRecieveThread(CGFNetServer netServer, Socket socket,
			CGFRequestHandler handler, int connectNo) {
		this.setNetServer(netServer);
		this.setSocket(socket);
		this.setHandler(handler);
		this.setConnectNo(connectNo);
		try {
			// TCP keep-alive lets an idle connection whose peer has gone away eventually fail.
			getSocket().setKeepAlive(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		setStartTime(System.currentTimeMillis());

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = getSocket().getInputStream();
			outputStream = getSocket().getOutputStream();

			while (!isStop()) {
				String str = CGFNetUtil.recvMsg(inputStream);
				Document recieveDoc = CGFXMLUtil.parseXMLString(str);
				String clientName = CGFNetMsg.readClientName(recieveDoc);

				// 同名クライアントの重複接続チェック
				CGFRecieveThread otherThread = getNetServer()
						.getRecieveThreadByClientName(clientName);
				// When another connection already uses this name, a client from a different
				// address is refused with STATUS_DUPLICATION, while the same address takes over:
				// the old thread is stopped and removed from the server's list.
				if (otherThread != null
						&& otherThread.getConnectNo() != getConnectNo()) {
					if (!otherThread.getInetAddress().equals(getInetAddress())) {
						ansError(CGFNetMsg.STATUS_DUPLICATION);

						// ansErrorでストリームは閉じ済み
						inputStream = null;
						outputStream = null;
						return;
					}

					otherThread.setStop(true);
					getNetServer().removeRecieveThread(otherThread);
				}
				// A message without a client name keeps the name from earlier messages.
				if (clientName != null) {
					setClientName(clientName);
				}

				Document answerDoc = execute(recieveDoc);
				str = CGFXMLUtil.formatXMLString(answerDoc);
				CGFNetUtil.sendMsg(str, outputStream);
			}
		} catch (SocketException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
			this.dispCloseMessage();
		}
	}

	public void dispCloseMessage() {
		// The server is told only once the connection has a non-empty client name.
		if (!CGFUtil.isEmpty(getClientName())) {
			getNetServer().dispCloseMessage(getClientName());
		}
	}

	public Document execute(Document recieveDoc) {
		// Without a handler the answer document is null.
		if (getHandler() == null) return null;
		return getHandler().execute(recieveDoc, this);
	}

	/**
	 * The peer address recorded here is what the duplicate-name check compares; the socket must
	 * not be null.
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
		setInetAddress(socket.getInetAddress());
	}

	public Socket getSocket() {
		return socket;
	}

	public CGFMain getMain() {
		return getNetServer().getMain();
	}

	public void setHandler(CGFRequestHandler handler) {
		this.handler = handler;
	}

	public CGFRequestHandler getHandler() {
		return handler;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
		// Closing the socket makes a read blocked in run fail, so the thread ends without waiting
		// for another message.
		if (isStop) {
			try {
				getSocket().close();
			} catch (IOException e) {
			}
		}
	}

	public boolean isStop() {
		return isStop;
	}

	private void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientName() {
		return clientName;
	}

	public void setNetServer(CGFNetServer netServer) {
		this.netServer = netServer;
	}

	public CGFNetServer getNetServer() {
		return netServer;
	}

	/**
	 * The server calls this on a thread whose run loop is already active; closing the socket's
	 * streams also closes the socket, so run's blocked read fails and checkSocket then returns
	 * false.
	 */
	public void ansError(int status) {
		setStartTime(System.currentTimeMillis());

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = getSocket().getInputStream();
			outputStream = getSocket().getOutputStream();

			CGFAnsError msg = new CGFAnsError(getMain(), status);
			Document answerDoc = msg.formatDocument();
			String str = CGFXMLUtil.formatXMLString(answerDoc);
			CGFNetUtil.sendMsg(str, outputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
			this.dispCloseMessage();
		}
	}

	public void setConnectNo(int connectNo) {
		this.connectNo = connectNo;
	}

	public int getConnectNo() {
		return connectNo;
	}

	public boolean checkSocket() {
		// Socket.isClosed becomes true only after a local close, so a peer that hangs up does not
		// make this return false.
		if (this.getSocket().isClosed()) {
			return false;
		}
		return true;
	}

}
