/*
 * Character reader that adds readLine on top of an input stream; a line ends at \n, at \r, or at
 * \r\n. When a bare \r is followed by some other character, that character is held back. Every
 * read, skip and ready call returns or counts it first, so no text after the \r is lost. Mark and
 * reset are not supported.
 */
package ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class LineReader extends InputStreamReader{
  private boolean hasPending = false;
  private char pending;

  public LineReader(InputStream inputStream) {
    super(inputStream);
  }
  public final boolean markSupported (){
    return false;
  }
  public final void mark (int readAheadLimit) { }
  public final int read () throws IOException{
    if (hasPending) {
      hasPending = false;
      return pending;
    }
    else {
      return super.read ();
    }
  }
  /**
   * The held character goes into c[0] and the stream fills the rest; with one held character and 3
   * characters read, the result is 4.
   */
  public final int read (char[] c) throws IOException{
    int pos = 0;
    if (hasPending) {
      c[0] = pending;
      pos++;
      hasPending = false;
    }

    int count = super.read (c, pos, c.length - pos);
    // At the end of the stream the held-back character is still returned.
    return count < 0 && pos > 0 ? pos : count + pos;
  }
  public final int read (char[] c, int offset, int len) throws IOException{
    int extra = 0;

    if (hasPending) {
      c[offset] = pending;
      offset++;
      // len shrinks by one so the call still fills at most len slots in total.
      if (len > 0) {
        len--;
      }
      extra = 1;
      hasPending = false;
    }

    int count = super.read (c, offset, len);
    return count < 0 && extra > 0 ? extra : count + extra;
  }
  public final void reset() throws IOException{
    throw new IOException ("Mark is not supported");
  }
  public final long skip(long n) throws IOException{
    long skipped = 0;

    // The held character counts as one skipped character.
    if (hasPending && n > 0) {
      hasPending = false;
      skipped++;
      n--;
    }
    if (n > 0) {
      skipped += super.skip (n);
    }

    return skipped;
  }
  public final boolean ready() throws IOException{
    if (hasPending) {
      return true;
    }
    else {
      return super.ready ();
    }
  }
  public final String readLine() throws IOException{

    StringBuffer str = new StringBuffer();
    int i;

    // Reading stops at end of stream (-1), at a NUL character, or at either line terminator; the
    // terminator is not kept in the line.
    while (((i=read ()) > 0) && (i != '\n') && (i != '\r')) {
      str.append ((char)(i));
    }

    // 单独的 '\r' 后读到的字符留给下次读取
    if ((i == '\r') && (((i=read()) != '\n') && (i > 0))) {
      pending = (char)i;
      hasPending = true;
    }
    return str.toString();
  }
}
