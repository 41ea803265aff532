// Stand-in for the platform class kd.bos.context.RequestContext: only the members this project calls.
package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

/**
 * The current user, org, tenant ... of a request. One JVM-wide context that a run sets (its setters, or
 * {@link #setCurrent}); {@link #set}/{@link #copyAndSet} put a context on the current thread only, and
 * set(null) falls back to the JVM-wide one.
 */
public class RequestContext {
    private static volatile RequestContext current = new RequestContext();
    private static final ThreadLocal<RequestContext> THREAD = new ThreadLocal<>();

    private long currUserId = 1L;
    private long orgId = 1L;
    private String tenantId = "tenant";
    private String accountId = "account";
    private String client = "web";
    private String globalSessionId = UUID.randomUUID().toString();
    private String requestId = UUID.randomUUID().toString();
    private String traceId = UUID.randomUUID().toString();
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        RequestContext ctx = THREAD.get();
        return ctx != null ? ctx : current;
    }

    public static RequestContext getOrCreate() {
        return get();
    }

    public static void setCurrent(RequestContext ctx) {
        current = ctx;
    }

    public static void set(RequestContext ctx) {
        if (ctx == null) {
            THREAD.remove();
        } else {
            THREAD.set(ctx);
        }
    }

    public static RequestContext copyAndSet(RequestContext ctx) {
        RequestContext copy = ctx.copy();
        set(copy);
        return copy;
    }

    public RequestContext copy() {
        RequestContext c = new RequestContext();
        c.currUserId = currUserId;
        c.orgId = orgId;
        c.tenantId = tenantId;
        c.accountId = accountId;
        c.client = client;
        c.globalSessionId = globalSessionId;
        c.requestId = requestId;
        c.traceId = traceId;
        c.lang = lang;
        return c;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTraceId() {
        return traceId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
