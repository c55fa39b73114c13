/*
 * Parses the numbers of a PASV reply, given as h1,h2,h3,h4,p1,p2, into a dotted host string and a
 * port. Every non-comma character before the fourth comma goes into host, so answer must start at
 * the first address number.
 */
package ftp;

public final class PasvReply {
    public String host;
    public int port;

    public PasvReply (String answer) throws FtpException {
        // 提取IP地址
        int i = 0, commaCount = 0;
        StringBuffer sb = new StringBuffer();
        // The first three commas become dots, and the fourth only ends the loop, leaving i just
        // past it.
        for (; (commaCount < 4) && (i < answer.length()); i++) {
            char c = answer.charAt(i);
            if (c != ',') {
                sb.append (c);
            }
            else {
                if (commaCount < 3) {
                    sb.append('.');
                }

                commaCount++;
            }
        }

        // An answer that runs out before the fourth comma, or right after it, has no port part.
        if (i >= answer.length()) {
            throw new FtpException ("FtpMe received badly formatted answer to PASV command");
        }

        host = sb.toString();

        // Extract the port number
        int portSegment = 0;
        int h=0, l=0;
        for (; (portSegment < 2) && (i < answer.length()); i++) {
            char c = answer.charAt(i);
            if (c != ',') {
                // 是数字
                if (portSegment == 0) {
                    h = h*10 + (c-'0');
                }
                else {
                    l = l*10 + (c-'0');
                }
            }
            else {
                // 换低字节
                portSegment++;
            }
        }
        // Exactly one comma must separate the high and low port bytes.
        if (portSegment != 1) {
            throw new FtpException ("FtpMe received badly formatted answer to PASV command");
        }
        // The port is high*256 + low; for example, 4,1 gives 1025.
        port = (h << 8) + l;
    }
}
