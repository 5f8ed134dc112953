/*
 * Declares only the text type, with no receive or listener.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

/**
 * Stand-in for WMA's MessageConnection, the billing path of the game's SMS purchases.
 * MicroEmulator has no "sms" transport, so Connector.open("sms://...") fails and every purchase
 * answers unpaid; only a connection that a test registers itself can take a message.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
