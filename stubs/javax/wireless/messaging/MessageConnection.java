/*
 * Stand-in for the wireless messaging API (JSR 120), which MicroEmulator does not ship:
 * the connection that Connector.open("sms://...") gives. Only the members the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
