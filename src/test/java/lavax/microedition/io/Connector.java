package lavax.microedition.io;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Test-only SMS gateway: it refuses like the stand-in in stubs/ until a test sets paid, then it
 * takes every message and counts it.
 */
public class Connector
{
    public static boolean paid;
    public static int sent;

    public static Object open(String address) throws IOException {
        if (!paid) {
            throw new IOException("SMS gateway not available: " + address);
        }
        return new MessageConnection() {
            public Message newMessage(String type) {
                return new TextMessage() {
                    public void setAddress(String a) {
                    }

                    public void setPayloadText(String text) {
                    }
                };
            }

            public void send(Message message) {
                sent++;
            }

            public void close() {
            }
        };
    }
}
