// Stand-in for the platform class kd.bos.logging.LogFactory: only the members this project calls.
package kd.bos.logging;

import java.io.PrintStream;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new StderrLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new StderrLog(name);
    }

    private static final class StderrLog implements Log {
        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        private void write(String level, String msg, Object[] args) {
            StringBuilder sb = new StringBuilder();
            String text = String.valueOf(msg);
            int used = 0;
            int from = 0;
            int at;
            while (args != null && used < args.length && (at = text.indexOf("{}", from)) >= 0) {
                sb.append(text, from, at).append(args[used++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            PrintStream err = System.err;
            // Every level goes straight to System.err here with no level threshold, so debug lines
            // always print; the platform logger instead passes messages to its configured logging
            // back end, where levels can be filtered out.
            err.println(level + " " + name + " - " + sb);
            if (args != null && used < args.length && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace(err);
            }
        }

        @Override
        public void debug(String msg) {
            write("DEBUG", msg, null);
        }

        @Override
        public void debug(String msg, Object... args) {
            write("DEBUG", msg, args);
        }

        @Override
        public void info(String msg) {
            write("INFO", msg, null);
        }

        @Override
        public void info(String msg, Object... args) {
            write("INFO", msg, args);
        }

        @Override
        public void warn(String msg) {
            write("WARN", msg, null);
        }

        @Override
        public void warn(String msg, Object... args) {
            write("WARN", msg, args);
        }

        @Override
        public void error(String msg) {
            write("ERROR", msg, null);
        }

        @Override
        public void error(String msg, Throwable e) {
            write("ERROR", msg, new Object[] {e});
        }

        @Override
        public void error(String msg, Object... args) {
            write("ERROR", msg, args);
        }

        @Override
        public void error(Throwable e) {
            write("ERROR", String.valueOf(e), new Object[] {e});
        }
    }
}
