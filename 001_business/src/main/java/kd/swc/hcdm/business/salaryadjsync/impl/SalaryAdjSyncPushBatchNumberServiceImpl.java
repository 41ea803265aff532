/*
 * Pushes sync records selected by batch number or by id. newInstance turns the argument into a
 * list through adapterParams, whose returned class picks the field to match. It loads the matching
 * records into the service. Values that match no hcdm_adjsalsyn record are kept so that
 * subValidate can report them.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;

/**
 * 推送定调薪同步记录根据批次号
 */
public class SalaryAdjSyncPushBatchNumberServiceImpl extends SalaryAdjSyncPushFilterServiceImpl {

    /**
     * Given values with no matching sync record; set only by newInstance.
     */
    private Collection<Object> notExistRecord;

    public SalaryAdjSyncPushBatchNumberServiceImpl(DynamicObject[] syncRecords) {
        super(syncRecords);
    }

    public static SalaryAdjSyncPushService newInstance(Object bathNumbers) {
        List<Object> params = Lists.newLinkedList();
        Class<?> paramClazz = adapterParams(bathNumbers, params);
        Collection<Object> notExistRecord;
        QFilter filter;
        // One value is matched with "=", several with "in".
        if (paramClazz == String.class) {
            notExistRecord = notExistBaseData("hcdm_adjsalsyn", "batchnumber", params);
            if (params.size() == 1) {
                filter = new QFilter("batchnumber", "=", params.get(0));
            } else {
                filter = new QFilter("batchnumber", "in", params);
            }
        } else if (paramClazz == Long.class) {
            notExistRecord = notExistBaseData("hcdm_adjsalsyn", "id", params);
            if (params.size() == 1) {
                filter = new QFilter("id", "=", params.get(0));
            } else {
                filter = new QFilter("id", "in", params);
            }
        } else {
            // Any other element type yields null instead of a service, so callers must check for
            // null.
            return null;
        }
        SalaryAdjSyncPushBatchNumberServiceImpl service = new SalaryAdjSyncPushBatchNumberServiceImpl(querySynRecord(filter));
        // Set after construction because the constructor only takes the loaded records.
        service.notExistRecord = notExistRecord;
        return service;
    }

    @Override
    protected String subValidate() {
        // Null or empty means every value matched, and validation passes with null.
        if (CollectionUtils.isEmpty(this.notExistRecord)) {
            return null;
        }
        // Lists the unmatched values joined by commas, e.g. B1,B2.
        return ResManager.loadKDString("参数中定调薪同步记录【{0}】无效，请核对。", "SalaryAdjSyncPushBatchNumberServiceImpl_0",
                "swc-hcdm-business", StringUtils.join(this.notExistRecord.toArray(new Object[0]), ","));
    }
}
