/*
 * Fills the in-memory store with a salary structure and a current scheme, then builds three
 * unsaved adjustment files whose persons and relation objects are saved. All three files go
 * through a single save operation of hcdm_adjfileinfo. The program prints whether the operation
 * succeeded, the saved ids and each refused file with its message. It then lists every stored
 * file. Helpers either create objects of a store type or save them in place, so saved references
 * already carry ids when later objects use them.
 */
package kd.swc.hcdm.opplugin.example;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * README's example: does the host's part for one operation. It puts three persons with their job
 * relations and a salary scheme (first start 2024-01-01) into the store, runs the save operation of
 * hcdm_adjfileinfo on a file of each through OperationServiceHelper.executeOperate (a draft, a draft
 * starting before the scheme, an effective file that meets the licence check), and prints the
 * operation result and the files the store then holds.
 */
public class AdjFileSaveExample {
    /**
     * One formatter both parses the input dates and formats the stored bsed values, so printed
     * dates use the same yyyy-MM-dd form as the input.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    public static void main(String[] args) throws ParseException {
        // The reset empties the store, so the final listing shows only what this run saved.
        Host.reset();
        DynamicObject structure = object("hsbs_salarystructure");
        structure.set("name", "月薪结构");
        save(structure);
        DynamicObject scheme = object("hcdm_stdscm");
        scheme.set("name", "总部薪酬体系");
        scheme.set("firstbsed", DAY.parse("2024-01-01"));
        scheme.set("iscurrentversion", Boolean.TRUE);
        // The scheme refers to the structure twice: through this multi-basedata collection, built
        // on the scheme's own entry type, and through an entryentity row further down.
        MulBasedataDynamicObjectCollection structures = new MulBasedataDynamicObjectCollection(
                MemoryStore.type("hcdm_stdscm").entryType("salaystructure"), scheme);
        DynamicObject structureRow = new DynamicObject(structures.getDynamicObjectType());
        structureRow.set("fbasedataid", structure);
        // The id is set next to the object itself; structure already has an id because it was
        // saved before the scheme is built.
        structureRow.set("fbasedataid_id", structure.getPkValue());
        structures.add(structureRow);
        scheme.set("salaystructure", structures);
        DynamicObject schemeRow = new DynamicObject(MemoryStore.type("hcdm_stdscm").entryType("entryentity"));
        schemeRow.set("salstructurent", structure);
        scheme.getDynamicObjectCollection("entryentity").add(schemeRow);
        save(scheme);

        // The files differ only in person, status and start date: two use status "A", one uses
        // "C", and the second starts 2023-06-01, before the scheme's 2024-01-01.
        DynamicObject[] files = {
            file(person("张三", 9001L), structure, scheme, "A", "2024-03-01"),
            file(person("李四", 9002L), structure, scheme, "A", "2023-06-01"),
            file(person("王五", 9003L), structure, scheme, "C", "2024-03-01")};
        // All three files go through one operation call, so validation errors are told apart by
        // their data entity index rather than by separate results.
        OperationResult result = OperationServiceHelper.executeOperate("save", "hcdm_adjfileinfo", files,
                OperateOption.create());

        System.out.println("save hcdm_adjfileinfo: success=" + result.isSuccess() + ", saved ids="
                + result.getSuccessPkIds());
        for (OperateErrorInfo info : result.getValidateResult().getAllErrorInfo()) {
            // The data entity index is 0-based and follows the array order, so adding 1 prints
            // files 1 to 3 in the order they were built.
            System.out.println("  file " + (info.getDataEntityIndex() + 1) + " refused: " + info.getMessage());
        }
        System.out.println("store hcdm_adjfileinfo:");
        // A null filter selects every hcdm_adjfileinfo row, so drafts and effective files that
        // were saved are both printed.
        for (DynamicObject stored : MemoryStore.select("hcdm_adjfileinfo", null)) {
            // person.name and stdscm.name are read through the stored references, which shows the
            // referenced objects travelled with the saved file.
            System.out.println("  id=" + stored.getPkValue() + " number=" + stored.getString("number") + " status="
                    + stored.getString("status") + " bsed=" + DAY.format(stored.getDate("bsed")) + " person="
                    + stored.getString("person.name") + " scheme=" + stored.getString("stdscm.name"));
        }
    }

    private static DynamicObject person(String name, long personIndexId) {
        DynamicObject person = object("hrpi_person");
        person.set("name", name);
        person.set("personindexid", personIndexId);
        person.set("iscurrentversion", Boolean.TRUE);
        return save(person);
    }

    /**
     * The file itself is not saved here; only its two relation objects are, as new empty rows, so
     * each file gets its own distinct empposorgrel and depemp.
     */
    private static DynamicObject file(DynamicObject person, DynamicObject structure, DynamicObject scheme, String status,
            String bsed) throws ParseException {
        DynamicObject file = object("hcdm_adjfileinfo");
        file.set("number", "");
        file.set("person", person);
        file.set("empposorgrel", save(object("hrpi_empposorgrel")));
        file.set("depemp", save(object("hrpi_depemp")));
        file.set("salaystructure", structure);
        file.set("stdscm", scheme);
        file.set("bsed", DAY.parse(bsed));
        file.set("status", status);
        file.set("enable", "1");
        return file;
    }

    private static DynamicObject object(String entity) {
        return new DynamicObject(MemoryStore.type(entity));
    }

    /**
     * The save happens in place and the same object is returned, so calls such as
     * save(object(...)) can be nested and the caller then holds an object with an id.
     */
    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
