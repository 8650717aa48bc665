// Stand-in for the phone's JSR-120 Wireless Messaging API, which no registry serves:
// only what the game calls.
package javax.wireless.messaging;

/**
 * Lacks getPayloadText, which JSR-120 declares.
 */
public interface TextMessage extends Message {
	void setPayloadText(String text);
}
