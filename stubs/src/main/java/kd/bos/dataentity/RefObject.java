// Stand-in for the platform class kd.bos.dataentity.RefObject: only the members this project calls.
package kd.bos.dataentity;

/** A holder for one value, used as an out-parameter. */
public class RefObject<T> {
    private T value;

    public RefObject() {
    }

    public RefObject(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
