// Stand-in for the phone's JSR-120 Wireless Messaging API, which no registry serves:
// only what the game calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks receive and setMessageListener, which JSR-120 declares.
 */
public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
