/*
 * Loads images over FTP from a fixed server directory, using one static FtpClient that is created
 * on first use and replaced when a ping throws. loadImage appends the name to basePath, opens an
 * FtpStream on the shared client, decodes its input with Image.createImage and closes the stream.
 * Every method is synchronized on the class, so only one transfer uses the client at a time.
 * Errors are logged, and null is returned in place of an image.
 */
package app;

import ftp.FtpClient;

import javax.microedition.lcdui.Image;

public final class RemoteImages {
    /**
     * Server directory that every requested image name is appended to.
     */
    private static String basePath = "/MyLegend/";
    // The system property "ftp.host" (a host, or host:port) points the client at another server.
    private static String host     = System.getProperty("ftp.host") != null ? System.getProperty("ftp.host") : "203.0.113.10";
    private static String user     = "ftpuser";
    private static String password = "PASSWORD_PLACEHOLDER";
    private static FtpClient client = null;

    /**
     * Replaces the client with a new one logged in with the static credentials; on any exception
     * it logs and returns false, and callers here ignore the result.
     */
    private static synchronized boolean connect() {
        try {
            // 创建连接
            client = new FtpClient(host);

            // 登录
            client.setUser(user);
            client.setPassword(password);

            return true;
        }
        catch (Exception e) {
            ErrorLog.logError("FTP Init Error:", e);
            return false;
        }
    }

    private static synchronized void checkConnection() {
        if (client == null) {
            // 第一次连接，保持打开
            connect();
        }
        else {
            // 检查连接状态
            try {
                // A ping that throws counts as a dead connection, so the client is disconnected,
                // dropped and created anew.
                client.ping('i', 8);
            }
            catch (Exception e) {
                try {
                    client.disconnect();
                    client = null;
                }
                catch (Exception ex) {
                }

                connect();
            }
        }
    }

    private static synchronized FtpStream openFile(String dir, String name) {
        // Runs first, so the stream gets either a new client or one that just answered a ping.
        checkConnection();
        FtpStream stream = new FtpStream(client);

        // On false the stream is closed, which also disconnects the shared client, and null is
        // returned.
        if (stream.openDataConnection(dir + name) == false) {
            // 连接失败
            stream.close();
            stream = null;
        }

        return stream;
    }

    private static synchronized FtpStream openResource(String name) {
        return openFile(basePath, name);
    }

    public static synchronized Image loadImage(String name) {
        FtpStream stream = null;
        try {
            stream = openResource(name);
            // If openResource gave null, this line throws, and the catch logs the error and
            // returns null.
            Image image = Image.createImage(stream.getInputStream());
            stream.close();
            return image;
        }
        catch (Exception e) {
            ErrorLog.logError("FTP GetImage Error:" + name, e);
            // A file that is no image leaves the stream open here; closing it also disconnects.
            if (stream != null) {
                stream.close();
            }
            return null;
        }
    }
}
