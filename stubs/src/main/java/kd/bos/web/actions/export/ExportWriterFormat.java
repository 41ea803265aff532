// Stand-in for the platform class kd.bos.web.actions.export.ExportWriterFormat: only the members this project calls.
package kd.bos.web.actions.export;

import java.util.List;
import java.util.Map;

/** One entity's columns of an import template: its key, caption, fields (key -> attributes) and nested entries. */
public class ExportWriterFormat {
    public String entityKey;
    public String caption;
    public Map<String, Map<String, Object>> properties;
    public List<ExportWriterFormat> next;
}
