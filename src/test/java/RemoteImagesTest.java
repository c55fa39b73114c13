/*
 * Starts an Apache FtpServer on loopback with one user whose home holds MyLegend/pic.png, and
 * points the game at it through the ftp.host system property. loadImage is then called by name for
 * that bare file name. A real PNG must decode to its 7x5 size. A file that is not an image, a
 * missing file (logged as FtpException 550) and a login after the user is deleted must each give
 * null. The finally block stops the server even when an assertion fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.Test;

/** Job 17: RemoteImages.loadImage over a real FTP server on loopback. */
public class RemoteImagesTest {
    @Test
    public void fetchesImageAndGivesNullForMissingFileOrRefusedLogin() throws Exception {
        File home = Files.createTempDirectory("ftp").toFile();
        new File(home, "MyLegend").mkdir();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(home, "MyLegend/pic.png"));
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed so the FTP
        // listener can take that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("ftpuser");
        user.setPassword("PASSWORD_PLACEHOLDER");
        user.setHomeDirectory(home.getPath());
        users.save(user);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        System.setProperty("ftp.host", "127.0.0.1:" + port);
        try {
            Phone phone = Phone.start(240, 320, null);
            Class<?> remote = Class.forName("app.RemoteImages", true, phone.canvas.getClass().getClassLoader());
            Image image = (Image) Phone.call(remote, "loadImage", "pic.png");
            assertEquals(7, image.getWidth());
            assertEquals(5, image.getHeight());
            Files.writeString(new File(home, "MyLegend/bad.png").toPath(), "no image");
            assertNull(Phone.call(remote, "loadImage", "bad.png"));
            FtpStatistics stats = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
            // Waits until the server counts no open connections after the failed decode, so the
            // next fetch opens a connection of its own.
            phone.await("the connection closed", () -> stats.getCurrentConnectionNumber() == 0, 3000);
            assertNull(Phone.call(remote, "loadImage", "missing.png"));
            assertTrue(Phone.errors().contains("FtpException: 550"));  // the failure is logged
            // After failures, a good file still loads.
            assertEquals(7, ((Image) Phone.call(remote, "loadImage", "pic.png")).getWidth());
            // Deleting the user makes the next login fail, and loadImage gives null.
            users.delete("ftpuser");
            assertNull(Phone.call(remote, "loadImage", "pic.png"));
        } finally {
            server.stop();
        }
    }
}
