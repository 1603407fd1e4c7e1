/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface of the same name, which no package
 * registry serves. Only the members SceneNav calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection
{
    Message newMessage(String type);

    void send(Message message) throws IOException;

    void close() throws IOException;
}
