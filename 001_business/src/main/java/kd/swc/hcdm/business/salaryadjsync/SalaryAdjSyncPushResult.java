/*
 * Tracks one push of salary-adjustment sync details. It holds the detail rows, an index of them by
 * bizdatacode, and a message per detail id read and written through the inherited bizMsg calls.
 * Details are registered with addSyncDetails or addSyncDetailsWith, and batch messages and the
 * remote reply are then applied through setMessage and mergeRpcRes. detailsWithStatus finally
 * writes status and error fields onto the rows, and merge joins the results of several pushes.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.common.enums.BizDataFailStatusEnum;
import kd.swc.hsbp.common.model.BatchResult;
import kd.swc.hsbp.common.model.Message;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 调薪同步推送
 */
public class SalaryAdjSyncPushResult extends BatchResult<Long> {
    // 待推送需要更新状态的调薪同步明细
    private List<DynamicObject> syncDetails;
    // 待推送或错误定位用
    private Map<String, DynamicObject> detailsOfBizCode;

    public SalaryAdjSyncPushResult(List<Long> data, Message message) {
        super(data, message);
    }

    /**
     * Only a push result that holds details adds anything here. If this one has none yet, it takes
     * over the other result's list and code index as they are, without copying them. Otherwise
     * their entries are appended, and a detail with an already indexed bizdatacode replaces the
     * earlier one in the index.
     */
    @Override
    public void merge(BatchResult<Long> result) {
        super.merge(result);
        if (!(result instanceof SalaryAdjSyncPushResult)) {
            return;
        }
        SalaryAdjSyncPushResult pushRes = (SalaryAdjSyncPushResult) result;
        if (pushRes.syncDetails == null) {
            return;
        }
        if (this.syncDetails == null) {
            this.syncDetails = pushRes.syncDetails;
            this.detailsOfBizCode = pushRes.detailsOfBizCode;
        } else {
            this.syncDetails.addAll(pushRes.syncDetails);
            this.detailsOfBizCode.putAll(pushRes.detailsOfBizCode);
        }
    }

    /**
     * The batch message is copied to each detail unless the detail already has a message with an
     * equal or higher status. For example, a detail holding status 1 takes a new message with
     * status 2, but one holding status 3 keeps its own.
     */
    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        if (message == null) {
            return;
        }
        // 明细尚无状态或已有状态低于该状态时, 给明细设置该状态
        if (CollectionUtils.isEmpty(syncDetails)) {
            return;
        }
        for (DynamicObject detail : syncDetails) {
            long detailId = detail.getLong("id");
            Message msg = bizMsg(detailId);
            if (msg == null || message.getStatus() > msg.getStatus()) {
                bizMsg(detailId, message);
            }
        }
    }

    // 合并远程推送结果
    public void mergeRpcRes(Map<String, Object> rpcRes) {
        // Nothing is recorded until details have been registered with addSyncDetails or
        // addSyncDetailsWith.
        if (syncDetails == null) {
            return;
        }
        boolean success = MapUtils.getBooleanValue(rpcRes, "success", false);
        // On a failed call, the reply's message becomes a status-400 message, falling back to the
        // FAILSTATUS_0 code when the reply has none. It goes only to details that carry no message
        // yet, so errors recorded earlier are kept.
        if (!success) {
            String message = MapUtils.getString(rpcRes, "message", BizDataFailStatusEnum.FAILSTATUS_0.getCode());
            Message messageObj = new Message(message, 400);
            for (DynamicObject syncDetail : syncDetails) {
                long detailId = syncDetail.getLong("id");
                Message msg = bizMsg(detailId);
                if (msg == null) {
                    bizMsg(detailId, messageObj);
                }
            }
            return;
        }
        // Each entry of a successful reply is matched to a detail by its bizdatacode, and codes
        // not registered here are skipped.
        List<Map<String, Object>> result = (List<Map<String, Object>>) rpcRes.get("result");
        if (CollectionUtils.isEmpty(result)) {
            return;
        }
        for (Map<String, Object> map : result) {
            DynamicObject detail = detailsOfBizCode.get(MapUtils.getString(map, "bizdatacode"));
            if (detail == null) {
                continue;
            }
            long id = detail.getLong("id");
            // Status "1" clears the detail's message, and any other status records the entry's
            // errorcode as a status-400 message.
            if ("1".equals(MapUtils.getString(map, "status"))) {
                bizMsg(id, null);
            } else {
                bizMsg(id, new Message(MapUtils.getString(map, "errorcode"), 400));
            }
        }
    }

    /**
     * 待更新状态的详情, 会设置状态成功与失败
     */
    public List<DynamicObject> detailsWithStatus() {
        if (CollectionUtils.isEmpty(this.syncDetails)) {
            return this.syncDetails;
        }
        for (DynamicObject detail : syncDetails) {
            // Details already at status "3" keep all their fields as they are.
            if ("3".equals(detail.get("status"))) {
                continue;
            }
            long id = detail.getLong("id");
            Message message = bizMsg(id);
            if (message != null) {
                // A message marks the row "3" when isSuccess holds and "1" otherwise, and the
                // message text goes into errormsg.
                if (message.isSuccess()) {
                    detail.set("status", "3");
                } else {
                    detail.set("status", "1");
                }
                detail.set("errormsg", message.getMsg());
                // 非1002错误码时，按错误码更新明细错误描述
                if(!AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1002.getCode().equals(message.getMsg())){
                    String errorDesc = AdjSalarySynHelper.getErrorDescByCode(message.getMsg());
                    detail.set("errormessage", errorDesc);
                }

            } else {
                // A detail with no message is set to "3" and both error fields are cleared.
                detail.set("status", "3");
                detail.set("errormsg", "");
                detail.set("errormessage", "");
            }
        }
        return this.syncDetails;
    }

    public void addSyncDetails(DynamicObject[] syncDetails) {
        addSyncDetails(syncDetails, null);
    }

    /**
     * The first call creates the list and the code index, sized to this array, and later calls
     * append to both. Each detail is indexed by its bizdatacode, with a repeated code replacing
     * the earlier entry. When a message is given, it is recorded against every detail id in the
     * array.
     */
    public void addSyncDetails(DynamicObject[] syncDetails, Message message) {
        if (syncDetails == null) {
            return;
        }
        if (this.syncDetails == null) {
            this.syncDetails = Lists.newArrayList(syncDetails);
            detailsOfBizCode = Maps.newHashMapWithExpectedSize(syncDetails.length);
        } else {
            this.syncDetails.addAll(Lists.newArrayList(syncDetails));
        }
        if (message != null) {
            for (DynamicObject detail : syncDetails) {
                detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
                bizMsg(detail.getLong("id"), message);
            }
        } else {
            for (DynamicObject detail : syncDetails) {
                detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
            }
        }
    }

    /**
     * Works like addSyncDetails, but when a message is given each detail also gets errormessage
     * from employeErrMap, looked up by its employee id. detailsWithStatus leaves that text in
     * place when the message text equals the 1002 code.
     */
    public void addSyncDetailsWith(DynamicObject[] syncDetails, Message message, Map<Long, String> employeErrMap) {
        if (syncDetails == null) {
            return;
        }
        if (this.syncDetails == null) {
            this.syncDetails = Lists.newArrayList(syncDetails);
            detailsOfBizCode = Maps.newHashMapWithExpectedSize(syncDetails.length);
        } else {
            this.syncDetails.addAll(Lists.newArrayList(syncDetails));
        }
        if (message != null) {
            for (DynamicObject detail : syncDetails) {
                detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
                long employeeId = detail.getLong("employee.id");
                detail.set("errormessage", employeErrMap.get(employeeId));
                bizMsg(detail.getLong("id"), message);
            }
        } else {
            for (DynamicObject detail : syncDetails) {
                detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
            }
        }
    }
}
