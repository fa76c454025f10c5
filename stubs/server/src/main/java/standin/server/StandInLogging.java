// Stand-in server: prints log records to standard output as "[LEVEL] message", colour codes removed.
package standin.server;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Replaces a logger's handlers with one that prints records of level INFO and above to standard
 * output as a bracketed level and the message without section-sign codes, followed by any stack
 * trace.
 */
final class StandInLogging {
    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9a-fk-orx]");

    private StandInLogging() {
    }

    /** Text without "§" colour and format codes. */
    static String plain(String text) {
        return CODES.matcher(text).replaceAll("");
    }

    static void install(Logger logger) {
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers()) logger.removeHandler(handler);
        Formatter formatter = new Formatter() {
            @Override
            public String format(LogRecord record) {
                StringBuilder line = new StringBuilder("[").append(record.getLevel().getName()).append("] ").append(plain(formatMessage(record)));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line.append('\n').append(trace.toString().trim());
                }
                return line.append('\n').toString();
            }
        };
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() < java.util.logging.Level.INFO.intValue()) return;
                synchronized (System.out) {
                    System.out.print(formatter.format(record));
                    System.out.flush();
                }
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
    }
}
