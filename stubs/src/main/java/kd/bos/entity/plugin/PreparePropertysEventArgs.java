// Stand-in for the platform class kd.bos.entity.plugin.PreparePropertysEventArgs: only the members this project calls.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/** The field keys the operation plug-ins ask to have loaded on the data entities. */
public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
