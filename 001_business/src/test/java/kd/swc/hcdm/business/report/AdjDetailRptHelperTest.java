/*
 * Tests how the adjustment detail report prepares its query. setUp stores a display scheme with
 * two columns, then puts it, a date range and a page id on a ReportQueryParam. handleRptQueryParam
 * turns that parameter into an AdjDetailRptQueryInfo. The tests check the columns, row meta and
 * sort map taken from the scheme. They also run the returned filters against stored query-entity
 * records to see which records are kept, then feed the kept id to AdjDetailReportDisplayHelper to
 * build the detail data set.
 */
package kd.swc.hcdm.business.report;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.report.entity.AdjDetailRptColumnInfo;
import kd.swc.hcdm.business.report.entity.AdjDetailRptQueryInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AdjDetailRptHelperTest {
    private static final String QUERY_ENTITY = "hcdm_adjrecordrptqentity";
    private final ReportQueryParam param = new ReportQueryParam();
    /**
     * The filter belongs to param, so the items added here and in the tests are what
     * handleRptQueryParam reads.
     */
    private final FilterInfo filter = param.getFilter();
    private DynamicObject org;
    private DynamicObject group;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = saved("bos_org", "name", "Org");
        // An enabled employee group for hcdm; every person stored by record points to it.
        group = saved("hbss_empgroup", "enable", "1", "applicableapp", "hcdm");
        DynamicObject scheme = obj("hcdm_detaildisplay");
        // Sort type 1 comes back as ASC and sort type 2 as DESC in the order-by map asserted
        // below.
        column(scheme, "hcdm_decadjrelperson.personname", "text", null, 1, 1);
        // The alias item_77 yields item id 77 through getItemId, and its secondary header becomes
        // the column's only parent header.
        column(scheme, "item_77", "amount", "Items", 2, 2);
        filter.addFilterItem("displayscheme", id(new SWCDataServiceHelper("hcdm_detaildisplay").saveOne(scheme)));
        // The range runs from 0 to 100 ms after the epoch; records start at 10 to fall inside it
        // or at 200 to fall outside it.
        filter.addFilterItem("date_startdate", new Date(0));
        filter.addFilterItem("date_enddate", new Date(100));
        param.getCustomParam().put("pageid", "P1");
    }

    private static void column(DynamicObject scheme, String alias, String type, String header, int sort, int sortType) {
        DynamicObject row = scheme.getDynamicObjectCollection("entryentity").addNew();
        row.set("fieldalias", alias);
        row.set("displayname", alias);
        row.set("fieldtype", type);
        row.set("secondaryheader", header);
        row.set("sort", sort);
        row.set("sorttype", sortType);
    }

    /**
     * Stores a person in the given org and an audited (status C) query-entity record that points
     * at that person, with bsled 50 ms after bsed.
     */
    private DynamicObject record(String name, DynamicObject recordOrg, long bsed, String amount) {
        DynamicObject person = saved("hcdm_decadjrelperson", "personname", name, "empnumber", "E-" + name, "org", recordOrg,
                "empgroup", group);
        return saved(QUERY_ENTITY, "hcdm_decadjrelperson", person, "status", "C", "initstatus", " ", "datastatus", "1",
                "hisversion", "V1", "enable", "1", "iscurrentversion", "0", "bsed", new Date(bsed), "bsled", new Date(bsed + 50),
                "amount", new BigDecimal(amount));
    }

    @Test
    void theSchemeGivesTheColumnsAndTheFiltersPickTheRecordsOfTheDetail() {
        DynamicObjectCollection orgs = new DynamicObjectCollection();
        orgs.add(org);
        filter.addFilterItem("org", orgs);
        // The names are split on semicolons, and each piece is matched against the person name.
        filter.addFilterItem("personfield", "Zh;Li");
        // Only Zhang passes. Li is in another org, Wang matches neither name, and Lina matches Li
        // but starts at 200, after the end date of 100.
        DynamicObject zhang = record("Zhang", org, 10, "100");
        record("Li", saved("bos_org", "name", "Other"), 10, "200");
        record("Wang", org, 10, "300");
        record("Lina", org, 200, "400");

        AdjDetailRptQueryInfo info = new AdjDetailRptHelper().handleRptQueryParam(param);

        List<AdjDetailRptColumnInfo> columns = info.getSalaryRptColumnInfoList();
        assertEquals(77L, columns.get(1).getItemId());
        assertEquals(List.of("Items"), columns.get(1).getParentHeaders());
        assertArrayEquals(new String[] {"hcdm_decadjrelperson.personname", "item_77"}, info.getRowMeta().getFieldNames());
        assertEquals(Map.of("hcdm_decadjrelperson.personname", "ASC", "item_77", "DESC"), info.getOrderByFieldMap());
        assertEquals("P1", info.getPageId());
        // The filters are applied by querying the store, so the test checks their effect rather
        // than their form.
        DynamicObject[] found = new SWCDataServiceHelper(QUERY_ENTITY).query("id", info.getFilters().toArray(new QFilter[0]));
        assertEquals(List.of(id(zhang)), Arrays.stream(found).map(o -> o.getLong("id")).collect(java.util.stream.Collectors.toList()));

        List<String> fields = new ArrayList<>(List.of("hcdm_decadjrelperson.personname", "amount"));
        // The data set is built from the given record ids and field list, and try-with-resources
        // closes it.
        try (DataSet rows = new AdjDetailReportDisplayHelper().buildDetailDataSet(new QueryEntityType(QUERY_ENTITY),
                List.of(id(zhang)), fields, Map.of(), info.getDataTypeMap())) {
            Row row = rows.next();
            assertEquals("Zhang", row.getString("hcdm_decadjrelperson.personname"));
            assertEquals(0, new BigDecimal("100").compareTo(row.getBigDecimal("amount")));
        }
        // The helper appends relpersonid to the caller's field list, which is why fields is a
        // mutable ArrayList.
        assertEquals("relpersonid", fields.get(2));
    }

    @Test
    void aSuperUserWithoutOrgsSeesEveryOrgAndAnUnknownSchemeStops() {
        // With no org item on the filter, records from both orgs pass, as the test name states for
        // a super user.
        record("Zhang", org, 10, "100");
        record("Li", saved("bos_org", "name", "Other"), 10, "200");

        AdjDetailRptQueryInfo info = new AdjDetailRptHelper().handleRptQueryParam(param);
        assertEquals(2, new SWCDataServiceHelper(QUERY_ENTITY).query("id", info.getFilters().toArray(new QFilter[0])).length);

        ReportQueryParam unknown = new ReportQueryParam();
        // A scheme id that no stored scheme has makes handleRptQueryParam throw KDBizException.
        unknown.getFilter().addFilterItem("displayscheme", 5L);
        assertThrows(KDBizException.class, () -> new AdjDetailRptHelper().handleRptQueryParam(unknown));
    }
}
