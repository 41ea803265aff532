// Part of the stand-in host: replacement for the platform MetadataService (import-template header), built from the form's entity metadata.
package kd.bos.host.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.web.actions.export.ExportWriterFormat;

/**
 * getExportWriter(formId, templateId, plugin, extenddata) answers the import template's columns as
 * JSON of ExportWriterFormat: the form's own fields (not id or seq), then one nested format per entry.
 */
class MetadataService implements RemoteServices.Service {
    @Override
    public Object call(String method, Object[] args) {
        if (!"getExportWriter".equals(method)) {
            throw RemoteServices.noMethod("MetadataService", method);
        }
        String formId = (String) args[0];
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(formId);
        List<ExportWriterFormat> formats = new ArrayList<>();
        formats.add(format(formId, type));
        return JSON.toJSONString(formats);
    }

    private static ExportWriterFormat format(String key, DynamicObjectType type) {
        ExportWriterFormat format = new ExportWriterFormat();
        format.entityKey = key;
        LocaleString caption = type.getDisplayName();
        format.caption = caption == null ? key : caption.toString();
        format.properties = new LinkedHashMap<>();
        format.next = new ArrayList<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp) {
                format.next.add(format(prop.getName(), ((EntryProp) prop).getDynamicCollectionItemPropertyType()));
                continue;
            }
            if ("id".equals(prop.getName()) || "seq".equals(prop.getName())) {
                continue;
            }
            Map<String, Object> attrs = new HashMap<>();
            LocaleString name = prop.getDisplayName();
            attrs.put("displayName", name == null ? prop.getName() : name.toString());
            if (prop instanceof DecimalProp) {
                Map<String, Object> decimal = new HashMap<>();
                decimal.put("precision", ((DecimalProp) prop).getScale());
                attrs.put("DecimalFormat", decimal);
            }
            format.properties.put(prop.getName(), attrs);
        }
        return format;
    }
}
