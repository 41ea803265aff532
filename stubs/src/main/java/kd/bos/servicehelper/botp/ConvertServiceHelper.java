// Stand-in for the platform class kd.bos.servicehelper.botp.ConvertServiceHelper: only the members this project calls.
package kd.bos.servicehelper.botp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.MemoryStore;
import kd.bos.id.ID;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Bill conversion by the conversion rules (the platform's conversion metadata) that the files
 * kd-convert-rules.properties give, a rule per source and target entity:
 * {@code <source>.<target>.entry} the target entry that one row per source bill fills,
 * {@code .fields} the static source-field-to-entry-field map that fills it,
 * {@code .param.<head field>} a custom parameter of the push (a Base64 map of source id to value),
 * {@code .value.<head field>} a fixed value of the target bill,
 * {@code .complete} the static method that completes the converted bills (id to bill) before they
 * are saved through the target's save operation. A source bill without a rule fails with that reason.
 */
public class ConvertServiceHelper {
    private static Properties rules;

    public static ConvertOperationResult pushAndSave(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String source = args.getSourceEntityNumber();
        String target = args.getTargetEntityNumber();
        String rule = source + "." + target + ".";
        if (rules().getProperty(rule + "entry") == null) {
            String msg = ResManager.loadKDString("未找到从{0}到{1}的单据转换规则。", "ConvertServiceHelper_0", "bos-botp",
                    source, target);
            for (ListSelectedRow row : args.getSelectedRows()) {
                report(result, row.getPrimaryKeyValue(), msg);
            }
            return result;
        }
        Map<String, String> fields = (Map<String, String>) member(rules().getProperty(rule + "fields"), null);
        Map<Long, DynamicObject> converted = new LinkedHashMap<>();
        Map<Long, Object> sourceIds = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject bill = MemoryStore.find(source, row.getPrimaryKeyValue());
            if (bill == null) {
                report(result, row.getPrimaryKeyValue(), "No " + source + " " + row.getPrimaryKeyValue());
                continue;
            }
            DynamicObject targetBill = MemoryStore.newObject(target);
            targetBill.set("id", ID.genLongId());
            DynamicObject line = targetBill.getDynamicObjectCollection(rules().getProperty(rule + "entry")).addNew();
            fields.forEach((from, to) -> line.set(to, "id".equals(from) ? bill.getPkValue() : bill.get(from)));
            for (String key : rules().stringPropertyNames()) {
                if (key.startsWith(rule + "param.")) {
                    Map<?, ?> values = (Map<?, ?>) SerializationUtils.deSerializeFromBase64(
                            args.getCustomParams().get(rules().getProperty(key)));
                    targetBill.set(key.substring((rule + "param.").length()), values == null ? null : values.get(bill.getPkValue()));
                } else if (key.startsWith(rule + "value.")) {
                    targetBill.set(key.substring((rule + "value.").length()), rules().getProperty(key));
                }
            }
            converted.put((Long) targetBill.getPkValue(), targetBill);
            sourceIds.put((Long) targetBill.getPkValue(), row.getPrimaryKeyValue());
        }
        if (converted.isEmpty()) {
            return result;
        }
        String complete = rules().getProperty(rule + "complete");
        Map<Long, DynamicObject> bills = complete == null ? converted : (Map<Long, DynamicObject>) member(complete, converted);
        OperationResult saved = OperationServiceHelper.executeOperate("save", target,
                bills.values().toArray(new DynamicObject[0]), OperateOption.create());
        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : saved.getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        for (Map.Entry<Long, Object> entry : sourceIds.entrySet()) {
            boolean ok = saved.getSuccessPkIds().contains(entry.getKey());
            if (ok) {
                result.getTargetBillIds().add(entry.getKey());
            }
            report(result, entry.getValue(), ok ? null : String.join(",", messages));
        }
        return result;
    }

    /** The static field (no argument) or the result of the static method (one argument) "class#name". */
    private static Object member(String spec, Object arg) {
        try {
            Class<?> type = Class.forName(spec.substring(0, spec.indexOf('#')), true,
                    Thread.currentThread().getContextClassLoader());
            String name = spec.substring(spec.indexOf('#') + 1);
            if (arg == null) {
                return type.getField(name).get(null);
            }
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1) {
                    return method.invoke(null, arg);
                }
            }
            throw new IllegalStateException("No method " + spec);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The rules come from every kd-convert-rules.properties on the class path, read once and then
     * cached, and a later file overrides keys an earlier one set. The platform instead takes its
     * conversion rules from its metadata.
     */
    private static synchronized Properties rules() {
        if (rules == null) {
            Properties all = new Properties();
            try {
                Enumeration<URL> files = ConvertServiceHelper.class.getClassLoader().getResources("kd-convert-rules.properties");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        all.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            rules = all;
        }
        return rules;
    }

    private static void report(ConvertOperationResult result, Object billId, String failure) {
        SourceBillReport report = new SourceBillReport(billId);
        if (failure != null) {
            report.getFailMessages().add(failure);
        }
        result.getBillReports().add(report);
    }
}
