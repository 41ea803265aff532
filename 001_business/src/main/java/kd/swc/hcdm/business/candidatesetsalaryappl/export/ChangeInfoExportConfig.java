/*
 * Holds the shared settings and hand-off state for exporting candidate change details to a
 * spreadsheet. One producer fills the bounded data queue with row maps and then sets the
 * prepare-complete flag. A consumer drains the queue until that flag is set and the queue is
 * empty. The header list and the file name built here decide the sheet's columns and title.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.export;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.swc.hcdm.business.export.HeaderInfo;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * Description: 单个候选人定薪申请-信息变动差异详情导出 导出参数配置
 */
public class ChangeInfoExportConfig {

    /**
     * Column keys: each HeaderInfo in getHeader uses one, and each row map put on the data queue
     * must use the same key for its value to land in that column.
     */
    public static final String HEADER_BILLNUM = "billNum";

    public static final String HEADER_CANDNUM = "candNum";

    public static final String HEADER_NAME = "name";

    public static final String HEADER_ISCHANGE = "isChange";

    public static final String HEADER_CHANGEMSG = "changeMsg";

    //激活变动信息的申请ids
    private List<Long> ids;

    private IFormView progressView;

    private boolean isPrepareComplete;

    /**
     * Batch size: the number of apply ids loaded per query, the most extra rows drained per export
     * pass, and the initial capacity of the data queue.
     */
    private int pageSize = 500;

    private Map<String, Object> customParas;

    /**
     * Capacity is taken from pageSize when the object is built, so a later setPageSize does not
     * resize this queue. The producer adds to it with add, which throws once it holds this many
     * rows, so a consumer must be draining it at the same time.
     */
    private LinkedBlockingQueue<Map<String, Object>> dataQueue = new LinkedBlockingQueue<>(pageSize);

    public ChangeInfoExportConfig(List<Long> ids, IFormView progressView) {
        this.ids = ids;
        this.progressView = progressView;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public IFormView getProgressView() {
        return progressView;
    }

    public void setProgressView(IFormView progressView) {
        this.progressView = progressView;
    }

    public boolean isPrepareComplete() {
        return isPrepareComplete;
    }

    public void setPrepareComplete(boolean prepareComplete) {
        isPrepareComplete = prepareComplete;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Map<String, Object> getCustomParas() {
        return customParas;
    }

    public void setCustomParas(Map<String, Object> customParas) {
        this.customParas = customParas;
    }

    public LinkedBlockingQueue<Map<String, Object>> getDataQueue() {
        return dataQueue;
    }

    public void setDataQueue(LinkedBlockingQueue<Map<String, Object>> dataQueue) {
        this.dataQueue = dataQueue;
    }


    /**
     * Appends the current time in yyyyMMdd-HHmmss form to the localized title, so exports made in
     * different seconds get different names. The result is also used as the sheet name.
     */
    public String getFileName() {
        String fileName = ResManager.loadKDString("信息变动详情", "ChangeInfoExportConfig_0", "swc-hcdm-business", new Object[0]);
        Date date = new Date();
        //拼接当前时间
        String dateStr = SWCDateTimeUtils.format(date, "yyyyMMdd-HHmmss");
        return fileName + dateStr;
    }

    /**
     * Columns are returned in display order: bill number, candidate number, name, changed flag,
     * change message.
     */
    public List<HeaderInfo> getHeader() {
        List<HeaderInfo> headList = Lists.newArrayListWithExpectedSize(10);
        HeaderInfo billNumHeader = new HeaderInfo(HEADER_BILLNUM, ResManager.loadKDString("申请单编号", "ChangeInfoExportConfig_1", "swc-hcdm-business", new Object[0]), "text");
        headList.add(billNumHeader);
        HeaderInfo candNumHeader = new HeaderInfo(HEADER_CANDNUM, ResManager.loadKDString("候选人编号", "ChangeInfoExportConfig_2", "swc-hcdm-business", new Object[0]), "text");
        headList.add(candNumHeader);
        HeaderInfo nameHeader = new HeaderInfo(HEADER_NAME, ResManager.loadKDString("候选人姓名", "ChangeInfoExportConfig_3", "swc-hcdm-business", new Object[0]), "text");
        headList.add(nameHeader);
        // The changed flag is the only boolean column and is the one centered horizontally.
        HeaderInfo isChangeHeader = new HeaderInfo(HEADER_ISCHANGE, ResManager.loadKDString("是否有变动", "ChangeInfoExportConfig_4", "swc-hcdm-business", new Object[0]), "boolean", HorizontalAlignment.CENTER, 3);
        headList.add(isChangeHeader);
        HeaderInfo changeMsgHeader = new HeaderInfo(HEADER_CHANGEMSG, ResManager.loadKDString("信息变动详情", "ChangeInfoExportConfig_0", "swc-hcdm-business", new Object[0]), "text", 10);
        headList.add(changeMsgHeader);
        return headList;
    }
}
