// Stand-in for the platform class kd.bos.servicehelper.AttachmentServiceHelper: only the members this project calls.
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.fileservice.FileItem;
import kd.bos.host.TempFileService;

public class AttachmentServiceHelper {
    // "entity|pk|attKey" -> bound attachments
    private static final Map<String, List<Map<String, Object>>> BOUND = new ConcurrentHashMap<>();

    private static String key(String entity, Object pk, String attKey) {
        return entity + "|" + pk + "|" + attKey;
    }

    /** Copies an uploaded temporary file into the file service and returns its stored path. */
    public static String saveTempToFileService(String tempUrl, String appId, String entity, Object pk, String name,
            boolean deleteTemp) {
        TempFileService files = TempFileService.get();
        String path = "/" + appId + "/" + entity + "/" + pk + "/" + name;
        try (InputStream in = files.getInputStream(tempUrl)) {
            path = files.upload(new FileItem(name, path, in));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        if (deleteTemp) {
            files.delete(tempUrl);
        }
        return path;
    }

    public static Map<String, Object> genBindingParam(String entity, String pk, List<AttDto> dtos) {
        Map<String, Object> param = new HashMap<>();
        param.put("entityNumber", entity);
        param.put("pkId", pk);
        param.put("attachments", new ArrayList<>(dtos));
        return param;
    }

    @SuppressWarnings("unchecked")
    public static void bindingAttachment(Map<String, Object> param) {
        String entity = (String) param.get("entityNumber");
        String pk = String.valueOf(param.get("pkId"));
        for (AttDto dto : (List<AttDto>) param.get("attachments")) {
            Map<String, Object> att = new HashMap<>();
            att.put("name", dto.getFileName());
            att.put("url", TempFileService.fullUrl(dto.getPath()));
            att.put("size", dto.getSize());
            att.put("creator", dto.getCreateUserId());
            att.put("entryPkId", dto.getEntryPkId());
            BOUND.computeIfAbsent(key(entity, pk, dto.getAttKey()), k -> new ArrayList<>()).add(att);
        }
    }

    public static List<Map<String, Object>> getAttachments(String entity, Object pk, String attKey, boolean withTemp) {
        List<Map<String, Object>> list = BOUND.get(key(entity, String.valueOf(pk), attKey));
        List<Map<String, Object>> copy = new ArrayList<>();
        if (list != null) {
            list.forEach(m -> copy.add(new HashMap<>(m)));
        }
        return copy;
    }
}
