// Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members the game calls.
// MicroEmulator has no sms:// connection, so Connector.open never hands one out and sending always fails.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
