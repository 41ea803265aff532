/*
 * Builds the tip shown for a salary standard item. The single shared instance runs the
 * onGetSalaryStdItemTips extension point through its proxy and reads the tip text a plugin puts on
 * the event. createTips turns that text into a plain text Tips, and absent or empty text yields
 * null.
 */
package kd.swc.hcdm.business.salarystandard;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemTipsEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description 获取标准项目的tips
 */
public class FieldTipsHelper{

    /**
     * Created on the first getInstance call and reused afterwards, so all callers share one proxy.
     */
    private static FieldTipsHelper instance;

    /**
     * 薪酬标准扩展开放点proxy
     */
    private HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(
            new DefaultStdTableExtPlugin(), IStdTableExtPlugin.class,
            "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetSalaryStdItemTips", null);

    public static FieldTipsHelper getInstance(){
        if (instance == null) {
            instance = new FieldTipsHelper();
        }
        return instance;
    }

    /**
     * 获取标准项目字段tips
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Tips getSalaryStdItemTips(SalaryStdItemEntity salaryStdItemEntity, SalaryStandardBaseEntity stdBaseEntity){

        // Starts empty and is replaced only when a plugin sets tips on the event. Otherwise
        // createTips receives the empty string and returns null.
        String tipContent = "";
        OnGetItemTipsEvent evt = new OnGetItemTipsEvent(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(salaryStdItemEntity);
        // 调用开放点onGetSalaryStdItemTips
        proxy.callReplaceIfPresent(plugin -> {
            plugin.onGetSalaryStdItemTips(evt);
            return null;
        });

        if (evt.getTips() != null) {
            tipContent = evt.getTips();
        }

        return createTips(tipContent);
    }

    /**
     * 创建tips，内容为空时返回null
     * @param content 内容
     */
    protected static Tips createTips(String content) {
        // Content that SWCStringUtils.isEmpty reports as empty gives null rather than an empty
        // tip, so callers must handle a null result.
        if(SWCStringUtils.isEmpty(content)){
            return null;
        }
        Tips tips = new Tips();
        tips.setType("text");
        tips.setContent(new LocaleString(content));
        return tips;
    }

}
