// Part of the stand-in host: the one in-process H2 database behind every DB route, its schema and SQL dialect.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TXHandle;

/**
 * Every route leads to the same H2 database (MSSQLServer mode). The tables come from the schema file
 * {@value #SCHEMA} on the classpath, run once on first use. Statements run on the connection of the
 * current transaction ({@link TXHandle}) if there is one, else on a connection of their own.
 */
public final class SqlStore {
    public static final String SCHEMA = "hcdm-schema.sql";
    private static final String URL = "jdbc:h2:mem:hcdm;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private static final Pattern DATE_FN = Pattern.compile("(?i)\\bdate\\s*\\(\\s*('[^']*')\\s*\\)");
    private static final Pattern IF_NOT_EXISTS_INDEX = Pattern.compile(
            "(?is)^\\s*IF\\s+NOT\\s+EXISTS\\s*\\(\\s*SELECT\\s+1\\s+FROM\\s+KSQL_INDEXES\\s+WHERE\\s+KSQL_INDNAME\\s*=\\s*'[^']*'\\s*\\)\\s*CREATE\\s+INDEX\\s+(.*)$");
    private static boolean ready;

    private SqlStore() {
    }

    /** A new connection to the database, the schema created if this is the first one. */
    public static synchronized Connection connect() throws SQLException {
        Connection con = DriverManager.getConnection(URL, "sa", "");
        if (!ready) {
            runScript(con, readSchema());
            ready = true;
        }
        return con;
    }

    /** Drops every row of every table of the schema (for tests). */
    public static synchronized void clear() {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
                    + " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE'")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String t : tables) {
                st.execute("DELETE FROM \"" + t + "\"");
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a script of statements separated by ';' at line ends (comment lines start with --). */
    private static void runScript(Connection con, String script) throws SQLException {
        StringBuilder sb = new StringBuilder();
        try (Statement st = con.createStatement()) {
            for (String line : script.split("\\R")) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                sb.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    st.execute(sb.toString().trim().replaceAll(";$", ""));
                    sb.setLength(0);
                }
            }
            if (!sb.toString().trim().isEmpty()) {
                st.execute(sb.toString());
            }
        }
    }

    private static String readSchema() {
        try (InputStream in = SqlStore.class.getClassLoader().getResourceAsStream(SCHEMA)) {
            if (in == null) {
                throw new IllegalStateException("schema file " + SCHEMA + " not on the classpath");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The platform SQL dialect the code writes, put into H2's. */
    static String translate(String sql) {
        String s = sql.trim();
        while (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        Matcher m = IF_NOT_EXISTS_INDEX.matcher(s);
        if (m.matches()) {
            s = "CREATE INDEX IF NOT EXISTS " + m.group(1);
        }
        return DATE_FN.matcher(s).replaceAll("CAST($1 AS TIMESTAMP)");
    }

    static Object param(Object p) {
        if (p instanceof Boolean) {
            return ((Boolean) p) ? "1" : "0";
        }
        if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)) {
            return new java.sql.Timestamp(((java.util.Date) p).getTime());
        }
        return p;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, param(params[i]));
            }
        }
    }

    public interface Work<T> {
        T run(Connection con) throws Exception;
    }

    /** Runs work on the current transaction's connection, or on a connection of its own. */
    public static <T> T withConnection(Work<T> work) {
        Connection txCon = TXHandle.currentConnection();
        try {
            if (txCon != null) {
                return work.run(txCon);
            }
            try (Connection con = connect()) {
                return work.run(con);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static boolean execute(String sql, Object[] params) {
        return withConnection(con -> {
            try (PreparedStatement ps = con.prepareStatement(translate(sql))) {
                bind(ps, params);
                boolean result = ps.execute();
                EntityTables.written(sql);
                return result;
            }
        });
    }

    public static int[] executeBatch(String sql, List<Object[]> paramsList) {
        return withConnection(con -> {
            try (PreparedStatement ps = con.prepareStatement(translate(sql))) {
                if (paramsList == null || paramsList.isEmpty()) {
                    return new int[0];
                }
                for (Object[] params : paramsList) {
                    bind(ps, params);
                    ps.addBatch();
                }
                int[] result = ps.executeBatch();
                EntityTables.written(sql);
                return result;
            }
        });
    }

    public static DataSet queryDataSet(String sql, Object[] params) {
        return query(sql, params, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            String[] names = new String[md.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = md.getColumnLabel(i + 1);
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return new RowDataSet(names, rows);
        });
    }

    public static <T> T query(String sql, Object[] params, ResultSetHandler<T> handler) {
        return withConnection(con -> {
            try (PreparedStatement ps = con.prepareStatement(translate(sql))) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        });
    }
}
