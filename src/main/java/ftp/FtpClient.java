package ftp;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * One FTP session over a control connection to port 21 of host (or to the port that host names
 * as "host:port"). Every reply is read whole, multi-line replies included, and a reply code of 4xx
 * or 5xx raises FtpException. Files come over passive data connections in binary mode.
 */
public final class FtpClient {
  private SocketConnection control;
  private LineReader reader;
  private OutputStream output;
  // The closing reply of a RETR, read before the next command
  private boolean transferPending = false;

  public FtpClient(String host) throws IOException, FtpException {
    String address = host.indexOf(':') < 0 ? host + ":21" : host;
    control = (SocketConnection) Connector.open("socket://" + address);
    reader = new LineReader(control.openInputStream());
    output = control.openOutputStream();
    // The greeting
    readReply();
  }

  public final void setUser(String user) throws IOException, FtpException {
    command("USER " + user);
  }

  public final void setPassword(String password) throws IOException, FtpException {
    command("PASS " + password);
  }

  /**
   * Sends TYPE with the given type code ('a', 'i', 'l', ...); the byte size goes with the local
   * type 'l' only. Throws when the link is gone or the server refuses.
   */
  public final void ping(char type, int byteSize) throws IOException, FtpException {
    String code = String.valueOf(type).toUpperCase();
    command("TYPE " + code + (code.equals("L") ? " " + byteSize : ""));
  }

  /**
   * Opens a passive data connection that delivers the file at path, sent in binary mode.
   */
  public final SocketConnection openSocket(String path) throws IOException, FtpException {
    ping('i', 8);
    String reply = command("PASV");
    // 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)
    int open = reply.indexOf('(');
    int close = reply.indexOf(')', open + 1);
    if (open < 0 || close < 0) {
      throw new FtpException("FtpMe received badly formatted answer to PASV command");
    }
    PasvReply pasv = new PasvReply(reply.substring(open + 1, close));
    SocketConnection data = (SocketConnection) Connector.open("socket://" + pasv.host + ":" + pasv.port);
    try {
      command("RETR " + path);
    } catch (FtpException e) {
      data.close();
      throw e;
    }
    transferPending = true;
    return data;
  }

  /**
   * Says QUIT and closes the control connection, also when the server no longer answers.
   */
  public final void disconnect() throws IOException, FtpException {
    if (control == null) {
      return;
    }
    try {
      command("QUIT");
    } finally {
      control.close();
      control = null;
    }
  }

  // Sends one command and returns its reply, after any reply still owed for a transfer
  private String command(String line) throws IOException, FtpException {
    if (control == null) {
      throw new FtpException("FTP connection is closed");
    }
    if (transferPending) {
      transferPending = false;
      readReply();
    }
    output.write((line + "\r\n").getBytes());
    output.flush();
    return readReply();
  }

  // Reads a whole reply; a multi-line reply "123-..." ends at the line that starts "123 "
  private String readReply() throws IOException, FtpException {
    String line = reader.readLine();
    if (line.length() < 3) {
      throw new FtpException("FTP connection lost: \"" + line + "\"");
    }
    if (line.length() > 3 && line.charAt(3) == '-') {
      String end = line.substring(0, 3) + " ";
      String next;
      do {
        next = reader.readLine();
        if (next.length() == 0) {
          throw new FtpException("FTP connection lost");
        }
      } while (!next.startsWith(end));
      line = next;
    }
    if (line.charAt(0) == '4' || line.charAt(0) == '5') {
      throw new FtpException(line);
    }
    return line;
  }
}
