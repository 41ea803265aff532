package kd.swc.hcdm.opplugin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Input of the operation tests: objects built from name/value pairs, saved in the store or not; what a result says. */
public final class Fixture {
    private Fixture() {
    }

    /**
     * nameValues alternate name, value. Names must be Strings, and an odd count fails on the last
     * name. The object is not saved and has no id yet.
     */
    public static DynamicObject obj(String entity, Object... nameValues) {
        DynamicObject obj = new DynamicObject(MemoryStore.type(entity));
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        return obj;
    }

    /** Stores the object (it gets its id) and gives it back. */
    public static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Same as obj, but the object is stored, so it has a primary key when returned.
     */
    public static DynamicObject saved(String entity, Object... nameValues) {
        return save(obj(entity, nameValues));
    }

    /** A new salary standard of type A: the item (identity 31), grades G1, G2 (11, 12), ranks R1, R2 (21, 22), amounts 100, 110, 200, 220. */
    public static DynamicObject standard(DynamicObject item) {
        // graderankseqmap gives identities 11 and 21 sequence position 1, and 12 and 22 position
        // 2; the stddata keys pair those positions with "&".
        DynamicObject std = obj("hcdm_salarystandard", "type", "A", "isusesalaryrank", true,
                "graderankseqmap", "{\"grade\":{\"11\":1,\"12\":2},\"rank\":{\"21\":1,\"22\":2}}");
        DynamicObject stdItem = std.getDynamicObjectCollection("salarystditem").addNew();
        stdItem.set("itemidentity", 31L);
        stdItem.set("salaryitem", item);
        stdItem.set("itemisusesalaryrank", true);
        stdItem.set("itemlabel", "STANDARD");
        for (int i = 1; i <= 2; i++) {
            DynamicObject grade = std.getDynamicObjectCollection("salarygrade").addNew();
            grade.set("gradeidentity", 10L + i);
            grade.set("gradename", "G" + i);
            grade.set("gradeindex", i);
            DynamicObject rank = std.getDynamicObjectCollection("salaryrank").addNew();
            rank.set("rankidentity", 20L + i);
            rank.set("rankname", "R" + i);
            rank.set("rankindex", i);
            rank.set("rankisuserset", true);
        }
        DynamicObject data = std.getDynamicObjectCollection("salarystddata_a").addNew();
        // Ties this data row to the item through itemidentity 31; change both together.
        data.set("salarystditemid_a", 31L);
        data.set("stddata", "{\"1&1\":{\"n\":\"100\"},\"1&2\":{\"n\":\"110\"},\"2&1\":{\"n\":\"200\"},\"2&2\":{\"n\":\"220\"}}");
        return std;
    }

    /** {@link #standard} with one contrast property, conf, and one contrast row covering all cells: what its save accepts. */
    public static DynamicObject completeStandard(DynamicObject item, DynamicObject conf) {
        DynamicObject std = standard(item);
        DynamicObject ps = std.getDynamicObjectCollection("contrastps").addNew();
        ps.set("pscontrastpropconf", conf);
        ps.set("pspropindex", 1);
        DynamicObject row = std.getDynamicObjectCollection("contrastsumdata").addNew();
        // Keyed by the pk of conf, so conf must already be saved; otherwise its unset pk value
        // becomes the key.
        row.set("standardpropvalue", "{\"" + conf.getPkValue() + "\":[5]}");
        // Two grades times two ranks give 4 cells, so the range 0-3 covers all of them.
        row.set("graderankrange", "{\"gradeNum\":2,\"rankNum\":2,\"rangeCode\":\"0-3\"}");
        return std;
    }

    /** Every message of the result, in order. */
    public static List<String> messages(OperationResult result) {
        // Errors and validation messages in the order the result lists them; tests compare whole
        // lists, so the order matters.
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }
}
