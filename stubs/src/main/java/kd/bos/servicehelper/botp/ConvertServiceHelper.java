// Stand-in for the platform class kd.bos.servicehelper.botp.ConvertServiceHelper: only the members this project calls.
package kd.bos.servicehelper.botp;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * Bill conversion. The conversion rules are platform metadata that the stand-in does not have, so
 * no source bill finds a rule: each is reported failed with that reason and nothing is saved.
 */
public class ConvertServiceHelper {
    public static ConvertOperationResult pushAndSave(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String msg = ResManager.loadKDString("未找到从{0}到{1}的单据转换规则。", "ConvertServiceHelper_0", "bos-botp",
                args.getSourceEntityNumber(), args.getTargetEntityNumber());
        for (ListSelectedRow row : args.getSelectedRows()) {
            SourceBillReport report = new SourceBillReport(row.getPrimaryKeyValue());
            report.getFailMessages().add(msg);
            result.getBillReports().add(report);
        }
        return result;
    }
}
