/*
 * Exercises the reply-line reader on mixed line endings, and the PASV parser on one good reply and
 * three malformed ones.
 */
package ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The reply-line reader and the PASV reply parser that FtpClient rests on. */
public class FtpPartsTest {
    @Test
    public void lineReaderSplitsAtLoneCrAndKeepsTheNextCharacter() throws Exception {
        // Input trace: a lone CR ends "227 a" without consuming 'b'. The CRLF after 'b' counts as
        // one terminator and gives "", then "c" ends at LF.
        LineReader reader = new LineReader(new ByteArrayInputStream("227 a\rb\r\nc\n".getBytes()));
        assertEquals("227 a", reader.readLine());
        assertEquals('b', reader.read());
        assertEquals("", reader.readLine());
        assertEquals("c", reader.readLine());
        // Once input is exhausted, readLine gives an empty string rather than null.
        assertEquals("", reader.readLine());
    }

    @Test
    public void pasvReplyGivesHostAndPortAndRefusesBadlyFormedOnes() throws Exception {
        PasvReply reply = new PasvReply("127,0,0,1,4,1");
        assertEquals("127.0.0.1", reply.host);
        // The last two numbers form the port as high times 256 plus low: 4 * 256 + 1 = 1025.
        assertEquals(1025, reply.port);
        // Fewer than six numbers, or a trailing comma, must throw FtpException.
        for (String bad : new String[] {"127,0,0,1", "127,0,0,1,4", "127,0,0,1,4,1,"}) {
            try {
                new PasvReply(bad);
                fail(bad);
            } catch (FtpException expected) {
            }
        }
    }
}
