// Stand-in for the phone's SMS billing: MicroEmulator's Connector loads this class for "sms://".
// It answers unpaid: every send throws IOException, except as many sends as a test's own call to
// allowSends lets through. It keeps each sent message's address and text for the test to read.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	private static int allowed = 0;
	/** One {address, text} pair for each message sent. */
	public static final Vector sent = new Vector();

	private String address;

	/** For tests only: the next count sends go through. */
	public static synchronized void allowSends(int count) {
		allowed = count;
	}

	public javax.microedition.io.Connection open(String name) {
		Connection connection = new Connection();
		connection.address = name.substring(name.indexOf("://") + 3);
		return connection;
	}

	/**
	 * Ignores type and always gives a text message, unlike JSR-120, where BINARY_MESSAGE asks for
	 * a binary one.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) throws IOException {
		synchronized (Connection.class) {
			if (allowed <= 0) {
				throw new IOException("SMS refused: not paid");
			}
			allowed--;
			sent.addElement(new String[] {address, ((Text) message).text});
		}
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		String text;

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
