/*
 * Stand-in for the wireless messaging API (JSR 120), which MicroEmulator does not ship:
 * a message that a MessageConnection sends. Only the member the game calls.
 */
package javax.wireless.messaging;

public interface Message {
	void setAddress(String addr);
}
