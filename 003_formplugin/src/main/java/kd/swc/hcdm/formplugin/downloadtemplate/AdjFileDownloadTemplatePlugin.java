/*
 * Builds a downloadable Excel import template for salary adjustment file records and returns
 * whatever the writer's flush yields, or an empty string when no template id is given. A streaming
 * workbook builder is filled in one chain: first the template's data fields, then an explanation
 * sheet, then reference data for organizations, countries, standard schemes, employee groups and
 * admin orgs, each read through the model's base data service. Header cells in the fourth row of
 * the first sheet then get explanatory comments for two fields before the workbook is handed to
 * the writer.
 */
package kd.swc.hcdm.formplugin.downloadtemplate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.IBaseDataService;
import kd.swc.hcdm.business.imports.CommonExcelWriter;
import kd.swc.hcdm.business.imports.builder.AdjFileSXSSFWorkbookBuilder;
import kd.swc.hsbp.common.entity.SWCI18NParam;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class AdjFileDownloadTemplatePlugin extends AbstractDownloadTemplatePlugin {

    private static Log log = LogFactory.getLog(AdjFileDownloadTemplatePlugin.class);

    /**
     * Header text for the file number column, loaded through loadKDString each time it is
     * compared, so the match follows the current language.
     */
    private static final SWCI18NParam STATIC_ADJFILENUMBER =
        new SWCI18NParam("档案编号", "AdjFileDownloadTemplatePlugin_5", "swc-hcdm-formplugin");

    /**
     * The leading asterisk is part of the compared text, so only a header cell carrying it exactly
     * gets the business number comment.
     */
    private static final SWCI18NParam STATIC_BIZNUMBER =
        new SWCI18NParam("*业务编码", "AdjFileDownloadTemplatePlugin_6", "swc-hcdm-formplugin");

    @Override
    public String export(String templateId,
                         String routeAppId,
                         String formId,
                         String plugin,
                         String dataField,
                         String fileName) {
        try {
            // The double negative amounts to a blank check: null, empty or whitespace-only ids
            // return an empty string without building any workbook.
            if (!StringUtils.isNotBlank(templateId)) {
                return "";
            }
            // 说明页 标题
            String title = ResManager.loadKDString(
                "定调薪档案基本信息引入说明", "AdjFileDownloadTemplatePlugin_0",
                "swc-hcdm-formplugin");
            // 说明页 说明
            String importInfoMsg = AdjFileSXSSFWorkbookBuilder.buildAdjFileInfoImportInfoMsg();
            // 说明页 说明数组
            String[][] importInfoEntryArray = AdjFileSXSSFWorkbookBuilder.getAdjFileInfoImportInfoEntryArray();
            IBaseDataService baseDataService = this.getModel()
                .getService(IBaseDataService.class);
            // Each prepare step but the first takes the same base data service and the entity key
            // it reads from; most also take a labelled property from propertie, while the scheme
            // step takes only the key.
            SXSSFWorkbook wb = AdjFileSXSSFWorkbookBuilder.newInstance()
                .prepareExportData(routeAppId, formId, templateId, plugin, dataField)
                .prepareExportExplain(title, importInfoMsg, importInfoEntryArray,22)
                .prepareExportBusinessOrg(baseDataService, "bos_org",
                    AdjFileSXSSFWorkbookBuilder.propertie("bos_org",
                        ResManager.loadKDString("薪酬管理组织",
                            "AdjFileDownloadTemplatePlugin_4", "swc-hcdm-formplugin")))
                .prepareExportCountry(baseDataService, "bd_country",
                    AdjFileSXSSFWorkbookBuilder.propertie("bd_country",
                        ResManager.loadKDString("薪酬管理属地",
                            "AdjFileDownloadTemplatePlugin_1", "swc-hcdm-formplugin")))
                .prepareExportStdScm(baseDataService, "hcdm_stdscm")
                .prepareExportDepemp(baseDataService, "hbss_empgroup",
                    AdjFileSXSSFWorkbookBuilder.propertie("hbss_empgroup",
                        ResManager.loadKDString("薪酬管理人员组",
                            "AdjFileDownloadTemplatePlugin_2", "swc-hcdm-formplugin")))
                .prepareExportAdminOrg(baseDataService, "haos_adminorghr",
                    AdjFileSXSSFWorkbookBuilder.propertie("haos_adminorghr",
                        ResManager.loadKDString("挂靠行政组织",
                            "AdjFileDownloadTemplatePlugin_3", "swc-hcdm-formplugin")))
                .build();

            // Comments must be attached before flushing, because the writer only receives the
            // workbook once.
            setCellCommon(wb);
            CommonExcelWriter excelWriter = new CommonExcelWriter(wb);

            // The view model's data entity type goes to the writer along with the file name.
            return excelWriter.flush(getView().getModel().getDataEntityType(), fileName);
        } catch (Exception e) {
            // Only the message is logged; the cause is kept by wrapping it, so callers see a
            // failure rather than an empty result.
            log.error("export template error: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    private void setCellCommon(SXSSFWorkbook wb) {
        // Expects field headers on the first sheet at row index 3, that is the fourth row.
        SXSSFRow fieldRow = wb.getSheetAt(0).getRow(3);

        // Indices run from 0 to the physical cell count minus one, so with five filled cells,
        // cells 0 through 4 are checked.
        for (int i = 0; i < fieldRow.getPhysicalNumberOfCells(); i++) {
            SXSSFCell cell = fieldRow.getCell(i);
            String value = cell.getStringCellValue();

            // 档案编号字段，添加批注
            if (SWCStringUtils.equals(STATIC_ADJFILENUMBER.loadKDString(), value)) {
                // Passes null where the business number branch passes a heading; the body holds
                // two numbered cases split by CRLF.
                addXSSFComment(cell, null, ResManager.loadKDString(
                    "1.新增档案：此字段非必填；\r\n" + "2.更新档案：此字段必填，可从已建立的人员定调薪档案基本信息处查找档案编号信息",
                    "AdjFileDownloadTemplateComment_1",
                    "swc-hcdm-formplugin"));
            }

            // A separate if rather than else, so both checks run for every cell.
            if (SWCStringUtils.equals(STATIC_BIZNUMBER.loadKDString(), value)) {
                // The {0} and {1} placeholders both become CRLF, putting each numbered case on its
                // own line.
                addXSSFComment(cell,
                    ResManager.loadKDString("业务编码:识别人员任职经历的唯一编码",
                        "AdjFileDownloadTemplateComment_2",
                        "swc-hcdm-formplugin"),
                    ResManager.loadKDString(
                        "{0}1.新增档案：通过新增档案页面- -人员弹窗中查找；{1}2.更新档案：通过已建立的档案基本信息处查找。",
                        "AdjFileDownloadTemplateComment_0",
                        "swc-hcdm-formplugin", new Object[] {"\r\n", "\r\n"}));
            }

        }
    }
}
