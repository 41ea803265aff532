/*
 * Fails each record in the batch that the current user may not operate on under the data
 * permission of the given app and entity. Each record's id is read, by default from its id field
 * or through a function set with ofIdGenFunc. The ids are then queried again through the user's
 * data rule filters and, unless the user holds every org, an org filter. Any id the query does not
 * return gets a fatal error, with text from ofMsgGenFunc or a default message. The two builder
 * methods must be called before validate to have any effect.
 */
package kd.swc.hcdm.opplugin.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

public class CustomDataScopeValidator extends AbstractValidator {
    private final String appId;
    private final String entityName;
    private final String permissionStatus;
    private final String orgViewType;
    private Function<ExtendedDataEntity, Long> idGenFunc;
    private Function<ExtendedDataEntity, String> msgGenFunc;

    public CustomDataScopeValidator(String appId, String entityName, String permissionStatus, String orgViewType) {
        this.appId = appId;
        this.entityName = entityName;
        this.permissionStatus = permissionStatus;
        this.orgViewType = orgViewType;
    }

    /**
     * Optional; returns this so the calls can be chained after the constructor.
     */
    public CustomDataScopeValidator ofIdGenFunc(Function<ExtendedDataEntity, Long> idGenFunc) {
        this.idGenFunc = idGenFunc;
        return this;
    }

    public CustomDataScopeValidator ofMsgGenFunc(Function<ExtendedDataEntity, String> msgGenFunc) {
        this.msgGenFunc = msgGenFunc;
        return this;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // The default is stored back in the field, so the same function maps records to ids both
        // for the query and for the final check.
        idGenFunc = idGenFunc == null? data -> data.getDataEntity().getLong("id"): idGenFunc;
        Set<Long> ids = Arrays.stream(dataEntities).map(data -> idGenFunc.apply(data)).collect(Collectors.toSet());
        QFilter filter = new QFilter("id", "in", ids);
        List<QFilter> permissionFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(appId,entityName,permissionStatus);
        if(permissionFilter != null){
            for(QFilter authFilter : permissionFilter) {
                filter.and(authFilter);
            }
        }else{
            // With no rule filter list, the condition 1 != 1 matches no row, so every record in
            // the batch fails.
            filter.and(new QFilter("1","!=",1));
        }
        HasPermOrgResult permOrgRes = SWCPermissionServiceHelper.getPermOrgs(orgViewType, appId, entityName, permissionStatus);
        // The org restriction is added only when the user lacks permission on all orgs.
        if(!permOrgRes.hasAllOrgPerm()) {
            List<Long> hasPermOrg = permOrgRes.getHasPermOrgs();
            QFilter qFilter = new QFilter("org","in",hasPermOrg);
            filter.and(qFilter);
        }
        // The default message is loaded once and reused for every failing record.
        String msg = msgGenFunc == null? ResManager.loadKDString("您没有该数据的操作权限。","CustomDataScopeValidator_0",
                "swc-hcdm-opplugin"): null;
        msgGenFunc = msgGenFunc == null? entity -> msg: msgGenFunc;
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        DynamicObject[] hasPermIds = helper.queryOriginalArray("id",new QFilter[]{filter});
        // An empty result fails the whole batch.
        if(ArrayUtils.isEmpty(hasPermIds)){
            for (ExtendedDataEntity entity : dataEntities) {
                this.addFatalErrorMessage(entity, msgGenFunc.apply(entity));
            }
        }else{
            // A record passes only if its id, found by the same idGenFunc, is among the ids
            // returned under the permission filters.
            Set<Long> id = Arrays.stream(hasPermIds).map(object -> object.getLong("id")).collect(Collectors.toSet());
            for (ExtendedDataEntity entity : dataEntities) {
                if(!id.contains(idGenFunc.apply(entity))){
                    this.addFatalErrorMessage(entity, msgGenFunc.apply(entity));
                }
            }
        }
    }
}
