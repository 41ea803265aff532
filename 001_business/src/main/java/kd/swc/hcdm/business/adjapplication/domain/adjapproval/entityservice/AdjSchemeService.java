/*
 * Reads adjustment approval schemes from hcdm_adjapprovescm and adjustment field configuration
 * from hcdm_adjfieldcfg and hcdm_adjdetailfield. Scheme queries go through the class's helper,
 * while each configuration query builds a helper for its own entity.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 调薪审批方案Service
 */
@HrDomainEntity
public class AdjSchemeService {

    public static final String ENTITY_NUMBER = "hcdm_adjapprovescm";

    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);

    /**
     * 根据id查询调薪审批方案，未指定查询字段时加载完整对象
     */
    public DynamicObject[] queryAdjSchemaByIds(String selectProperties, Collection<Long> schemaIds) {
        // A null or empty id collection returns an empty array without running a query.
        if (CollectionUtils.isEmpty(schemaIds)) {
            return new DynamicObject[0];
        }
        // Without a property list the full objects are loaded; otherwise only the named properties
        // are queried.
        if (StringUtils.isEmpty(selectProperties)) {
            return serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", schemaIds)});
        }
        return serviceHelper.query(selectProperties, new QFilter[]{new QFilter("id", "in", schemaIds)});
    }

    /**
     * 获取有权限且已启用的adj字段配置
     */
    public DynamicObject[] getAdjFieldCfgWithPerm(Long createOrgId, String attributionType) {
        ArrayList<QFilter> qfilters = Lists.newArrayList();

        // Base data permission filter for the create organization; when it is null, no
        // organization restriction is applied.
        QFilter useOrgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hcdm_adjfieldcfg", createOrgId);
        if (useOrgFilter != null) {
            qfilters.add(useOrgFilter);
        }
        // Only enabled configurations of the given attribution type are returned.
        qfilters.add(new QFilter("attributiontype", "=", attributionType));
        qfilters.add(new QFilter("enable", "=", "1"));
        SWCDataServiceHelper cfgServiceHelper = new SWCDataServiceHelper("hcdm_adjfieldcfg");
        return cfgServiceHelper.loadDynamicObjectArray(qfilters.toArray(new QFilter[0]));
    }

    /**
     * 获取adj字段配置根据id
     */
    public DynamicObject getAdjFieldCfgById(Long pkId) {
        SWCDataServiceHelper cfgServiceHelper = new SWCDataServiceHelper("hcdm_adjfieldcfg");
        // Looks up a single configuration row by primary key.
        return cfgServiceHelper.queryOne(pkId);
    }


    /**
     * 获取配置的adj明细字段
     */
    public DynamicObject[] queryAdjDetailField(String attributionType) {
        // This local helper hides the field of the same name and queries hcdm_adjdetailfield with
        // no enable or permission filter.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjdetailfield");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("attributiontype", "=", attributionType)});
    }
}
