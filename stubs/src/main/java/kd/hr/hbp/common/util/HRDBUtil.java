/* Stand-in for the host platform: runs SQL through JDBC on the route's database. */
package kd.hr.hbp.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.KDException;

public final class HRDBUtil {

    private HRDBUtil() {
    }

    /** The route's URL is the system property hpbs.db.<routeKey>.url, else an in-memory H2 database. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        String key = route.getRouteKey();
        String url = System.getProperty("hpbs.db." + key + ".url", "jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
        try (Connection connection = DriverManager.getConnection(url);
                PreparedStatement statement = connection.prepareStatement(sql)) {
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
            }
            try (ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (Exception e) {
            throw new KDException("Query failed on route " + key + ": " + e.getMessage(), e);
        }
    }
}
