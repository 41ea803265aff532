/*
 * Rewrites the standard page's contrast data entry from a list of contrast rows, on the given view
 * or on its parent.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 * 对照关系设置表格辅助类
 */
public class ContrastRelationSettingGridHelper {

    /**
     * 用对照行重写标准表页面的汇总数据分录
     *
     * @param contrastRowEntities 对照行
     * @param view                当前页面
     * @param isParentView        当前页面即标准表页面；为 false 时写入其父页面
     */
    public static void updateToParentEntry(List<ContrastRowDataEntity> contrastRowEntities, IFormView view,
            boolean isParentView) {
        // When called from a child page the target is the parent; if there is no parent, nothing
        // is changed.
        IFormView parentView = isParentView ? view : view.getParentView();
        if (parentView == null) {
            return;
        }
        IDataModel model = parentView.getModel();
        String entryName = SalaryStandardConstants.ENT_CONTRASTDATA;
        TableValueSetter setter = StdTabValSetHelper.getContrastpsDataTableSetter(contrastRowEntities);
        // Existing rows are deleted first so the batch create replaces the entry instead of
        // appending to it.
        model.deleteEntryData(entryName);
        model.batchCreateNewEntryRow(entryName, setter);
        // Refreshes the entry cache after the batch create so the model holds the new rows.
        model.updateEntryCache(model.getEntryEntity(entryName));
        if (!isParentView) {
            // Sends the parent view's actions through this view so the parent page shows the
            // rewritten rows.
            view.sendFormAction(parentView);
        }
    }
}
