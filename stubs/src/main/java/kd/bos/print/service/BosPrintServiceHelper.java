// Stand-in for the platform class kd.bos.print.service.BosPrintServiceHelper: only the members this project calls.
package kd.bos.print.service;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Printing without a rendering engine: each task becomes a plain-text file in the attachment file
 * service listing, per printed object, its field values. Templates are the stored
 * "bos_manageprinttpl" objects, found by "number".
 */
public class BosPrintServiceHelper {
    /** printer id, then the stored files it was sent, in order. */
    private static final List<String[]> PRINTED = Collections.synchronizedList(new ArrayList<>());

    public static String getTplIdByNum(String number) {
        DynamicObject[] tpls = new SWCDataServiceHelper("bos_manageprinttpl").query("id",
                new QFilter[] {new QFilter("number", "=", number)});
        return tpls.length == 0 ? null : String.valueOf(tpls[0].getLong("id"));
    }

    public static PrtAttach execPrint(PrintWork work) {
        PrtAttach attach = new PrtAttach();
        for (PrintTask task : work.getTasks()) {
            StringBuilder text = new StringBuilder();
            text.append("template ").append(task.getTplId()).append(", form ").append(task.getFormId()).append('\n');
            if (task.getFormId() != null && !task.getPkIds().isEmpty()) {
                for (DynamicObject obj : new SWCDataServiceHelper(task.getFormId()).loadDynamicObjectArray(
                        new QFilter[] {new QFilter("id", "in", task.getPkIds())})) {
                    text.append('\n');
                    for (IDataEntityProperty prop : obj.getDataEntityType().getProperties()) {
                        Object value = obj.get(prop.getName());
                        if (value instanceof DynamicObject) {
                            value = ((DynamicObject) value).getPkValue();
                        }
                        text.append(prop.getName()).append(": ").append(value).append('\n');
                    }
                }
            }
            byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
            String name = task.getFormId() + "_" + System.nanoTime() + ".txt";
            String path = FileServiceFactory.getAttachmentFileService()
                    .upload(new FileItem(name, "/print/" + name, new ByteArrayInputStream(bytes)));
            attach.getAttachDetail().add(new PrtAttach.AttachDetail(path));
        }
        return attach;
    }

    public static void doPrintDirect(String printerId, PrintWork work) {
        for (PrtAttach.AttachDetail detail : execPrint(work).getAttachDetail()) {
            PRINTED.add(new String[] {printerId, detail.getFilePath()});
        }
    }

    /** What was sent to printers: pairs of printer id and stored file path. */
    public static List<String[]> getPrinted() {
        return new ArrayList<>(PRINTED);
    }
}
