/*
 * Stand-in for the wireless messaging API (JSR 120), which MicroEmulator does not ship:
 * a text message. Only the members the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}
