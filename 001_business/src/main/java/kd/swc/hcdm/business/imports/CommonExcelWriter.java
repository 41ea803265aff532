/*
 * Lets an ExcelWriter be built around an already created streaming SXSSF workbook.
 */
package kd.swc.hcdm.business.imports;

import kd.bos.mvc.export.ExcelWriter;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class CommonExcelWriter  extends ExcelWriter {

    public CommonExcelWriter(SXSSFWorkbook wb) {
        this.wb = wb;
    }
}
