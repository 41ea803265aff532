// Stand-in for the platform interface kd.bos.dataentity.entity.ILocaleString: only the members this project calls.
package kd.bos.dataentity.entity;

import java.util.Map;

/** A text per language code. */
public interface ILocaleString extends Map<String, String> {
}
