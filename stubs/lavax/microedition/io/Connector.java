/*
 * Stand-in for the phone's SMS gateway (the premium-SMS billing), which no package registry
 * serves. It always refuses: open throws, so every purchase ends unpaid and nothing is sent.
 */
package lavax.microedition.io;

import java.io.IOException;

public class Connector
{
    public static Object open(String address) throws IOException {
        throw new IOException("SMS gateway not available: " + address);
    }
}
