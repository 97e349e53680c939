/*
 * Stand-in for the host platform's RequestContext: the signed-in user and account of this JVM.
 */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();
    private long userId;

    public static RequestContext get() {
        return CONTEXT;
    }

    /** Signs a user in. */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getAccountId() {
        return System.getProperty("kd.accountId", "local");
    }
}
