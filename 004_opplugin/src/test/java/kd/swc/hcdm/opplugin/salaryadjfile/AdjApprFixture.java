/*
 * Builds stored input for the approval bill tests: files with one usable version, approval
 * schemes, bills with one detail row, and persons with one amount row. It also offers a runner
 * that turns name and value pairs into option variables. Each builder saves through Fixture.save
 * and returns the saved object, so tests later read the operations' results back by primary key
 * through stored. A file or scheme needs its primary key before boid or sourcevid can point at
 * itself, hence each is saved, set and saved again.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/** Input for the approval bill tests: stored objects built as the forms would leave them. */
final class AdjApprFixture {
    /**
     * One fixed instant serves as the effective, salary start and exchange-rate date, so all of
     * them match across the objects built here.
     */
    static final Date DAY = new Date(1700000000000L);

    private AdjApprFixture() {
    }

    static DynamicObject stored(String entity, DynamicObject obj) {
        // Reads the store by primary key, so it shows what the operations wrote rather than the
        // caller's copy; the delete test expects null after a removal.
        return MemoryStore.find(entity, obj.getPkValue());
    }

    /** A current adjustment file with one usable version from 1970 on. */
    static DynamicObject file(String number) {
        // The first save assigns the primary key that the second save records as the file's own
        // boid.
        DynamicObject file = save(obj("hcdm_adjfileinfo", "number", number, "iscurrentversion", true));
        file.set("boid", file.getPkValue());
        save(file);
        // The version runs from epoch 0 to the maximum end date, so any test date falls inside it.
        save(obj("hcdm_adjfileinfo", "boid", file.getPkValue(), "iscurrentversion", false, "enable", "1",
                "datastatus", "1", "bsed", new Date(0L), "bsled", SWCDateTimeUtils.getMaxBsled()));
        return file;
    }

    /** An approval scheme that is its own version. */
    static DynamicObject scheme(boolean approvalWorkflow, boolean enableConfirm) {
        DynamicObject scheme = save(obj("hcdm_adjapprovescm", "isapprwf", approvalWorkflow, "enableconfirm", enableConfirm));
        scheme.set("boid", scheme.getPkValue());
        scheme.set("sourcevid", scheme.getPkValue());
        return save(scheme);
    }

    /** A stored bill of the attribution type ("1" decision, "2" adjustment) with one detail row and one person. */
    static DynamicObject bill(String name, String attributionType, DynamicObject scheme) {
        // Each bill gets its own new country and reason. The bill number is "NO-" plus the name,
        // which is why refusal messages start with, for example, "NO-B1".
        DynamicObject bill = obj("hcdm_adjapprbill", "billname", name, "billno", "NO-" + name, "billstatus", "A",
                "auditstatus", "A", "isdraft", false, "totalperson", 1, "effectivedate", DAY,
                "salaryadjrsn", save(obj("hcdm_salaryadjrsn", "attributiontype", attributionType)),
                "salaryadjscm", scheme, "country", save(obj("bd_country", "number", "CN")));
        // One blank detail row; the empty-bill test clears it to reach a further refusal.
        bill.getDynamicObjectCollection("adjapprdetailentry").addNew();
        return save(bill);
    }

    static DynamicObject person(DynamicObject bill, DynamicObject file, String amount) {
        // The name is "P" and the number "E" followed by the file number, so file F1 gives PF1 and
        // EF1, which appear in the messages.
        DynamicObject person = obj("hcdm_adjapprperson", "adjapprbill", bill.getPkValue(), "adjfile", file,
                "name", "P" + file.getString("number"), "number", "E" + file.getString("number"));
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
        entry.set("standarditem", save(obj("hsbs_standarditem", "name", "base")));
        entry.set("salbsed", DAY);
        entry.set("amount", new BigDecimal(amount));
        return save(person);
    }

    /** Runs the operation with the option variables given as name, value pairs. */
    static OperationResult run(String key, String entity, DynamicObject obj, String... variables) {
        OperateOption option = OperateOption.create();
        // Reads the variables in pairs, so an odd count fails: with three values, i reaches 2 and
        // variables[3] is out of bounds.
        for (int i = 0; i < variables.length; i += 2) {
            option.setVariableValue(variables[i], variables[i + 1]);
        }
        return run(key, entity, obj, option);
    }

    static OperationResult run(String key, String entity, DynamicObject obj, OperateOption option) {
        return OperationServiceHelper.executeOperate(key, entity, new DynamicObject[]{obj}, option);
    }
}
