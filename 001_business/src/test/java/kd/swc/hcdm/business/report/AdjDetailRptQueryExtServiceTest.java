/*
 * Checks that a QFilter already on the report's FilterInfo passes through handleRptQueryParam
 * unchanged. The only other inputs are a bare stored scheme and an openway item; no org, date or
 * person items are given, so the resulting filter list holds just that QFilter.
 */
package kd.swc.hcdm.business.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The report's extra-filter extension point: with no customer extension its default adds no filter. */
class AdjDetailRptQueryExtServiceTest {

    @Test
    void customFiltersPassTheDefaultExtensionUnchanged() {
        Host.reset();
        DynamicObject scheme = new DynamicObject(MemoryStore.type("hcdm_detaildisplay"));
        scheme.set("name", "scheme");
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("openway", "2");
        filterInfo.addFilterItem("displayscheme", scheme.getLong("id"));
        QFilter custom = new QFilter("bsed", ">", new Date(0));
        filterInfo.getQFilters().add(custom);
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);

        List<QFilter> filters = new AdjDetailRptHelper().handleRptQueryParam(queryParam).getFilters();

        // Equality with a one-element list shows that neither the helper nor the default extension
        // added any filter.
        assertEquals(List.of(custom), filters);
    }
}
