// Stand-in for the platform class kd.bos.mvc.SessionManager: only the members this project calls.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

/** The open views of the session by page id: the form host's view puts itself here when it opens. */
public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();
    private boolean requestThread;

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public static void putView(String pageId, IFormView view) {
        CURRENT.views.put(pageId, view);
    }

    public static void removeView(String pageId) {
        CURRENT.views.remove(pageId);
    }

    /** Forgets every open view (for a fresh run). */
    public static void clear() {
        CURRENT.views.clear();
    }

    public void setRequestThread(boolean requestThread) {
        this.requestThread = requestThread;
    }

    public boolean isRequestThread() {
        return requestThread;
    }

    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }
}
