/*
 * Wraps a single FTP data transfer. openDataConnection asks the FtpClient for a socket to a path,
 * getInputStream opens that socket's input stream once and caches it, and close releases the
 * stream, the socket and then the client. Because close disconnects the client and drops it, any
 * later openDataConnection on the same object returns false. Failures are printed and end in close
 * rather than being thrown.
 */
package app;

import ftp.FtpClient;
import ftp.FtpException;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.SocketConnection;

public final class FtpStream {
    private SocketConnection socket = null;
    private InputStream      input  = null;
    private DataInputStream  dataInput = null;
    private FtpClient        client;

    public FtpStream(FtpClient client) {
        this.client = client;
    }

    public final boolean openDataConnection(String path) {
        if (client == null) {
            return false;
        }

        // These are cleared first, so if openSocket throws, socket stays null and getInputStream
        // returns null.
        input     = null;
        dataInput = null;
        socket    = null;

        try {
            socket = client.openSocket(path);
        }
        catch (FtpException e) {
            e.printStackTrace();
            close();
        }
        catch (Exception e) {
            e.printStackTrace();
            close();
        }

        return true;
    }

    public final InputStream getInputStream() {
        if (socket == null) return null;

        try {
            // The stream is opened once; later calls return the same stream.
            if (input == null) {
                input = socket.openInputStream();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            close();
        }

        return input;
    }

    public final void close() {
        try {
            if (input != null) {
                input.close();
                input = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }

            // Disconnect errors are logged separately, so the stream and socket are released even
            // when disconnecting fails.
            try {
                if (client != null) {
                    client.disconnect();
                    client = null;
                }
            }
            catch (Exception e) {
                ErrorLog.logError("FTP Disconnect Error:", e);
            }
        }
        catch (Exception e) {
            // If closing the stream or socket throws, the references are dropped anyway, but the
            // client is left connected.
            e.printStackTrace();

            input = null;
            socket = null;
        }
    }
}
