/* Stand-in for the host platform: the current request's context (user id from a system property). */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext INSTANCE = new RequestContext();

    public static RequestContext get() {
        return INSTANCE;
    }

    public String getUserId() {
        return System.getProperty("hpbs.userId", "1");
    }
}
