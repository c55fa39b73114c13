/*
 * Checked exception with a message, raised for malformed FTP replies.
 */
package ftp;

public final class FtpException extends Exception{
  FtpException(String s) {
    super (s);
  }
}
