// Stand-in for the platform interface kd.bos.form.IPageCache: only the members this project calls.
package kd.bos.form;

/** Strings kept for one page while it is open. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
