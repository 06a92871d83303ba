/*
 * Stand-in for the host platform's request context: the current thread's context, null where
 * none was set.
 */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String accountId;

    public RequestContext(String accountId) {
        this.accountId = accountId;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    /**
     * Makes the given context the current thread's; null clears it.
     */
    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public String getAccountId() {
        return accountId;
    }
}
