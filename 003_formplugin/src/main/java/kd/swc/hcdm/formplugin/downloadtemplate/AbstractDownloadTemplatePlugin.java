package kd.swc.hcdm.formplugin.downloadtemplate;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.url.UrlService;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * 引入模板下载插件基类
 * Base of the plug-ins that build an import template: a click on the download button passes the
 * template named by the form's custom parameters to {@link #export} and downloads the file it
 * stores.
 */
public abstract class AbstractDownloadTemplatePlugin extends AbstractFormPlugin {
    /**
     * Key of the only control this base listens to; the click handler compares against the same
     * constant.
     */
    private static final String BTN_DOWNLOAD = "btndownload";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_DOWNLOAD);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Clicks on other controls go to the superclass only.
        if (StringUtils.equals(((Control) evt.getSource()).getKey(), BTN_DOWNLOAD)) {
            this.downloadTemplate();
        }
    }

    /**
     * 下载引入模板
     */
    private void downloadTemplate() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // A blank routeAppId or formId falls back to the form's own service app and entity. An
        // absent parameter is treated like a blank one.
        String routeAppId = this.getCustomParam("routeAppId");
        String formId = this.getCustomParam("formId");
        String url = this.export(this.getCustomParam("templateId"),
            StringUtils.isBlank(routeAppId) ? showParameter.getServiceAppId() : routeAppId,
            StringUtils.isBlank(formId) ? this.getView().getEntityId() : formId,
            this.getCustomParam("plugin"), this.getCustomParam("dataField"), this.getCustomParam("fileName"));
        // 没有模板时不下载
        if (StringUtils.isNotBlank(url)) {
            // export returns a file-service path, which must be widened to a full URL before the
            // view can download it.
            this.getView().download(UrlService.getAttachmentFullUrl(url));
        }
    }

    private String getCustomParam(String key) {
        Object value = this.getView().getFormShowParameter().getCustomParam(key);
        // Absent parameters stay null. String.valueOf on a null Object would give the text "null",
        // which isBlank does not catch.
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 生成引入模板文件
     *
     * @param templateId 引入模板id
     * @param routeAppId 路由应用
     * @param formId     引入模板的单据
     * @param plugin     引入插件
     * @param dataField  扩展数据
     * @param fileName   文件名称
     * @return 文件服务中的模板文件路径，无模板时为空
     */
    public abstract String export(String templateId, String routeAppId, String formId, String plugin,
        String dataField, String fileName);

    /**
     * 单元格添加批注：标题（可为空）在前，之后为批注内容
     *
     * @param cell    单元格
     * @param title   批注标题，加粗
     * @param content 批注内容
     */
    protected void addXSSFComment(Cell cell, String title, String content) {
        Drawing<?> drawing = cell.getSheet().createDrawingPatriarch();
        // The comment box spans from the cell to 3 columns right and 6 rows down. For example, a
        // cell at column 2, row 1 gets a box ending at column 5, row 7.
        Comment comment = drawing.createCellComment(new XSSFClientAnchor(0, 0, 0, 0, cell.getColumnIndex(),
            cell.getRowIndex(), cell.getColumnIndex() + 3, cell.getRowIndex() + 6));
        String titleText = StringUtils.defaultString(title);
        XSSFRichTextString text = new XSSFRichTextString(titleText + StringUtils.defaultString(content));
        // Only the title characters are bolded. For the title "Note:" that is characters 0 to 4,
        // and the content keeps the default font.
        if (!titleText.isEmpty()) {
            // Each titled comment adds another font to the workbook.
            Font boldFont = cell.getSheet().getWorkbook().createFont();
            boldFont.setBold(true);
            text.applyFont(0, titleText.length(), boldFont);
        }
        comment.setString(text);
        comment.setAuthor("template");
        cell.setCellComment(comment);
    }
}
