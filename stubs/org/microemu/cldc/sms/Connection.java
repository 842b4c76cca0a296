/*
 * Stand-in for the operator's premium-SMS billing. MicroEmulator opens "sms://..." with this class
 * (org.microemu.cldc.<scheme>.Connection). Each send is a charge, and it answers unpaid: it refuses every
 * send with a SecurityException, as a phone does when a charge is refused. Only a test's own call sets
 * paid; then it keeps the last message sent, for the test to read.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	public static boolean paid;
	public static String sentAddress, sentText;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		return new Connection();
	}
	public Message newMessage(String type) {
		// Any type but "text", binary included, gives null here, while JSR 120 returns a
		// BinaryMessage or throws IllegalArgumentException.
		return TEXT_MESSAGE.equals(type) ? new Text() : null;
	}
	public void send(Message msg) throws IOException {
		if (!paid) {
			throw new SecurityException("premium SMS refused");
		}
		sentAddress = ((Text) msg).address;
		sentText = ((Text) msg).text;
	}
	public void close() {
	}

	static class Text implements TextMessage {
		String address, text;

		public void setAddress(String addr) {
			address = addr;
		}
		public void setPayloadText(String data) {
			text = data;
		}
	}
}
