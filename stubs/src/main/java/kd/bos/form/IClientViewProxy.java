// Stand-in for the platform interface kd.bos.form.IClientViewProxy: only the members this project calls.
package kd.bos.form;

/** Sends commands to the client side of a view. */
public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);
}
