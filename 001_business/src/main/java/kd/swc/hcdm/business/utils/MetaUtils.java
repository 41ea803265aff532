/*
 * Helpers for walking a tree of form controls, where any Container holds further controls in
 * getItems. fetchFieldEdit flattens the tree into its leaf controls, findControl searches it at
 * every depth, setControlView pushes one IFormView into every control at every level, and
 * findControlIndex looks only at the list it is given.
 */
package kd.swc.hcdm.business.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class MetaUtils {

    /**
     * 递归展开容器，获取其中所有非容器组件
     */
    public static List<Control> fetchFieldEdit(List<Control> fieldEdits) {
        // Leaves come out in depth-first order and the containers themselves are dropped, so [A,
        // C(B, D(E))] yields [A, B, E].
        List<Control> controlList = new ArrayList<>();
        fetchFieldEditRecursion(fieldEdits, controlList);
        return controlList;
    }

    /**
     * Pre-order search that returns the first control whose key equals the given one, checking a
     * container's own key before its items; it returns null when nothing matches, and a null key
     * matches a control whose key is null.
     */
    public static Control findControl(List<Control> controls, String key) {
        for (Control control : controls) {
            String target = control.getKey();
            if (StringUtils.equals(target, key)) {
                return control;
            }
            if (control instanceof Container) {
                Container container = (Container) control;
                Control subResult = findControl(container.getItems(), key);
                if (subResult != null) {
                    return subResult;
                }
            }
        }
        return null;
    }

    public static void setControlView(List<Control> controls, IFormView view) {
        // A null or empty list ends this branch of the recursion at once.
        if (CollectionUtils.isEmpty(controls)) {
            return;
        }
        for (Control control : controls) {
            control.setView(view);
            if (control instanceof Container) {
                setControlView(((Container) control).getItems(), view);
            }
        }
    }

    /**
     * Searches only the top-level list, not inside containers, and returns the first matching
     * position or -1.
     */
    public static int findControlIndex(List<Control> controls, String key) {
        int index = -1;
        for (int i = 0; i < controls.size(); i++) {
            String target = controls.get(i).getKey();
            if (StringUtils.equals(target, key)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private static void fetchFieldEditRecursion(List<Control> edits, List<Control> controlList) {
        for (Control edit : edits) {
            if (edit instanceof Container) {
                Container container = ((Container) edit);
                List<Control> items = container.getItems();
                fetchFieldEditRecursion(items, controlList);
            } else {
                controlList.add(edit);
            }
        }
    }


}
