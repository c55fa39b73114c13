/*
 * Prints the given message, then the exception's stack trace.
 */
package app;

public final class ErrorLog {
    public ErrorLog() {
    }

    public static void logError(String msg, Exception e) {
        System.out.println(msg);
        e.printStackTrace();
    }
}
