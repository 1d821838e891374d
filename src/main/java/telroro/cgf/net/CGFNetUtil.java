/*
 * Frames XML messages on a socket stream: sendMsg writes one message as UTF-8 followed by a
 * newline, and recvMsg reads lines until one of them closes the msg element.
 */
package telroro.cgf.net;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import telroro.cgf.CGFUtil;

public class CGFNetUtil {
	public static void sendMsg(String msg, OutputStream out) throws IOException {
		out.write(msg.getBytes("UTF-8"));
		out.write('\n');
	}

	/**
	 * Trims each line, skips blank lines and joins the rest with CGFUtil.BR; a multi-line message
	 * is read up to the line "</msg>" or a self-closing msg tag. Returns null if the stream ends
	 * first.
	 */
	public static String recvMsg(InputStream in) throws IOException {
		StringBuffer buf = new StringBuffer(1000);
		while (true) {
			String str = readLine(in);
			if (str == null) return null;
			
			str = str.trim();
			if ("".equals(str)) {
				continue;
			}
			
			buf.append(str + CGFUtil.BR);
			// メッセージ終端（終了タグまたは空要素タグ）まで読む
			if ("</msg>".equals(str) || str.matches("<msg.*/>$")) {
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Collects the bytes up to the newline before decoding, so multi-byte UTF-8 characters stay
	 * whole; null only when the stream ends before any byte.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		if (b == -1 && line.size() == 0) return null;
		return line.toString("UTF-8");
	}

}
