// Stand-in for the platform class kd.bos.mvc.export.ExcelWriter: only the members this project calls.
package kd.bos.mvc.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.entity.MainEntityType;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;

/** Writes a workbook into the attachment file service. */
public class ExcelWriter {
    protected SXSSFWorkbook wb;

    public SXSSFWorkbook getWb() {
        return wb;
    }

    /** Stores the workbook as "fileName.xlsx" under the entity's folder and returns its stored path. */
    public String flush(MainEntityType entityType, String fileName) throws IOException {
        String name = (fileName == null || fileName.isEmpty() ? entityType.getName() : fileName) + ".xlsx";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        wb.dispose();
        wb.close();
        String path = "/export/" + entityType.getName() + "/" + System.nanoTime() + "/" + name;
        return FileServiceFactory.getAttachmentFileService()
                .upload(new FileItem(name, path, new ByteArrayInputStream(out.toByteArray())));
    }
}
