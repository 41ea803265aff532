/*
 * Tests several designer helpers. It covers drawing item and contrast-prop labels into a flex, and
 * mapping dynamic grid field keys to their generation parameter type and field edit. It also
 * covers finding controls inside nested containers, building the designer bill parameters, and
 * listing enabled job schemes. labels() reads the items that label drawing left in a flex's
 * control metadata, each as "key name radius".
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.utils.MetaUtils;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FieldEditGenerationParam;

class SalaryStandardDrawLabelHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @SuppressWarnings("unchecked")
    private static List<String> labels(FormView view, String flex) {
        // drawLabel leaves its items under the flex's "items" metadata as maps with key, name and
        // radius.
        List<Map<String, Object>> items = (List<Map<String, Object>>) view.getControlMetadata(flex).get("items");
        return items.stream().map(label -> label.get("key") + " " + label.get("name") + " " + label.get("radius")).toList();
    }

    @Test
    void itemsUsingRanksAndContrastPropsAreDrawnAsLabels() {
        SalaryStandardEntryData data = DesignerFixture.data(SalaryStandardTypeEnum.SALARYCOUNT, CalculationMethodEnum.GRADE_RANK);
        FormView view = new FormView();
        long itemId = data.getItemEntities().get(0).getSalaryItemId();

        // Three label lists are drawn from the same fixture data into three flexes: items that use
        // ranks, contrast props, and items that use salary count.
        SalaryStandardDrawLabelHelper.drawLabel(view, "flexitem", SalaryStandardDrawLabelHelper.buildUseRankItemLabelGenParm(data.getItemEntities()));
        SalaryStandardDrawLabelHelper.drawLabel(view, "flexprop", SalaryStandardDrawLabelHelper.buildContrastpsLabelGenParm(data.getContrastPropEntities()));
        SalaryStandardDrawLabelHelper.drawLabel(view, "flexcount", SalaryStandardDrawLabelHelper.buildUseCountItemLabelGenParm(data.getItemEntities()));

        // The fixture's one item uses ranks, so its label has the salary item id and radius
        // "0pxs"; the contrast-prop label gets "9px".
        assertEquals(List.of(itemId + " Base 0pxs"), labels(view, "flexitem"));
        assertEquals(List.of(data.getContrastPropEntities().get(0).getPropConfigId() + " Org 9px"), labels(view, "flexprop"));
        // The item does not use salary count, so nothing is drawn in that flex.
        assertEquals(List.of(), labels(view, "flexcount"));
    }

    @Test
    void fieldIdsOfTheGridsGiveTheirParametersAndFieldTypesTheirEdits() {
        // The two key shapes used by the grid tests map to the group and tabular parameter types.
        assertInstanceOf(DynamicFieldIdGenerationParamForGroup.class, DynamicGridFieldIdChecker.checkGenerationParamByKey("dgdf_1_amountfield_31_21_1"));
        assertInstanceOf(DynamicFieldIdGenerationParamForTabular.class, DynamicGridFieldIdChecker.checkGenerationParamByKey("dgdf_3_amountfield_31_1"));
        FieldEditGenerationParam param = new FieldEditGenerationParam();
        param.setKey("dgdf_1_amountfield_31_21_1");
        param.setEntryKey("entryentity");

        // With AMOUNT_FIELD_TYPE the generator returns an AmountEdit carrying the key and entry
        // key of the param.
        FieldEdit edit = FieldGenerator.invokeCreateFieldEdit(param, FieldGenerator.AMOUNT_FIELD_TYPE);

        assertInstanceOf(AmountEdit.class, edit);
        assertEquals(List.of("dgdf_1_amountfield_31_21_1", "entryentity"), List.of(edit.getKey(), edit.getEntryKey()));
        // A field type the generator does not handle, such as datefield, gives null.
        assertNull(FieldGenerator.invokeCreateFieldEdit(param, "datefield"));
    }

    @Test
    void controlIsFoundInsideNestedContainers() {
        Control inner = new Control();
        inner.setKey("amount");
        Container panel = new Container();
        panel.setKey("panel");
        panel.getItems().add(inner);
        Control other = new Control();
        other.setKey("other");

        // findControl looks inside the panel's items. fetchFieldEdit flattens the same tree into
        // its leaf controls, other and then inner.
        assertSame(inner, MetaUtils.findControl(List.of(other, panel), "amount"));
        assertEquals(List.of(other, inner), MetaUtils.fetchFieldEdit(List.of(other, panel)));
        // findControlIndex does not look inside containers, so the nested control gives -1.
        assertEquals(-1, MetaUtils.findControlIndex(List.of(other, panel), "amount"));
    }

    @Test
    void designerOpensANewStandardToAddAndAStoredOneByItsKey() {
        // Pk id 0 opens the designer in ADDNEW status. A non-zero id opens that stored standard
        // and passes the use org id as the custom parameter "useorgId".
        BillShowParameter added = (BillShowParameter) StdShowFormHelper.getDesginEditParameter(0L, "100", "hcdm_salarystandard");
        BillShowParameter edited = (BillShowParameter) StdShowFormHelper.getDesginEditParameter(77L, "100", "hcdm_salarystandard");

        assertEquals(BillOperationStatus.ADDNEW, added.getBillStatus());
        assertEquals(77L, edited.getPkId());
        assertEquals("100", edited.getCustomParam("useorgId"));
    }

    @Test
    void onlyEnabledJobSchemesAreListedByNumber() {
        // Each pair is a number and an enable flag; the scheme "00" is disabled.
        for (String[] scheme : new String[][]{{"02", "1"}, {"01", "1"}, {"00", "0"}}) {
            DynamicObject saved = new DynamicObject(MemoryStore.type("hbjm_jobscmhr"));
            saved.set("number", scheme[0]);
            saved.set("enable", scheme[1]);
            MemoryStore.save(null, new DynamicObject[]{saved});
        }

        // The result is ordered by number and leaves out the disabled scheme.
        assertEquals(List.of("01", "02"), Arrays.stream(SalaryStandardContrastRelationSettingHelper.queryJobscmInfos())
                .map(scheme -> scheme.getString("number")).toList());
    }
}
