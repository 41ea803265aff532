// Stand-in for the platform's HR import engine (kd.hr.impt), its part after parsing: runs the registered import plug-ins over parsed rows, then the submit operations they name.
package kd.hr.impt.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.MemoryStore;
import kd.bos.host.PlugInRegistry;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * One batch of parsed bills of an import. A bill's data holds, by entity number, its header part (an
 * object) and its entry parts (arrays of rows, each given an id if it has none). The plug-ins that
 * {@code import.<entity>} registers run in the engine's order: afterInitContext; beforeInitValidator,
 * then each validator they set (but those whose role is IGNORE) over the bills, logging row errors;
 * bills with an error drop out. The entry rows of the others become data objects of their entity
 * (the header part stays as parsed); a reference (a JSON object) to base data that the entity's type
 * knows is queried by its id, number or name, afterQueryRefBd sees what was found for each base data,
 * and the reference takes the first match; one to unknown base data keeps its id. Then
 * beforeCallOperation, and each submit operation they name runs on the data objects of its entity; a
 * failed one logs its message on every bill.
 */
public final class HRImportEngine {
    private static final String[] KEYS = {"id", "number", "name"};

    private HRImportEngine() {
    }

    public static ImportLog run(String entity, List<ImportBillData> bills) {
        for (ImportBillData bill : bills) {
            for (Object part : bill.getData().values()) {
                if (part instanceof JSONArray) {
                    ((JSONArray) part).forEach(row -> ((JSONObject) row).putIfAbsent("id", ID.genLongId()));
                }
            }
        }
        List<HRImportPlugin> plugIns = new ArrayList<>();
        for (String className : PlugInRegistry.importPlugIns(entity)) {
            plugIns.add((HRImportPlugin) TypesContainer.createInstance(className));
        }
        AfterInitContextArgs initArgs = new AfterInitContextArgs();
        plugIns.forEach(plugIn -> plugIn.afterInitContext(initArgs));
        BeforeInitValidatorEventArgs validatorArgs = new BeforeInitValidatorEventArgs(new ConcurrentHashMap<>());
        plugIns.forEach(plugIn -> plugIn.beforeInitValidator(validatorArgs));
        ImportLog log = new ImportLog();
        for (AbstractValidateHandler validator : validatorArgs.getValidators().values()) {
            if (validator.setValidatorRole() != ValidatorOrderEnum.IGNORE) {
                validator.validate(bills, log);
            }
        }
        List<ImportBillData> passed = new ArrayList<>();
        for (ImportBillData bill : bills) {
            Map<Integer, List<String>> errors = log.getRowErrors().getOrDefault(bill.getSheetName(), Map.of());
            if (errors.keySet().stream().noneMatch(row -> row >= bill.getStartIndex() && row <= bill.getEndIndex())) {
                passed.add(bill);
            }
        }
        if (passed.isEmpty()) {
            return log;
        }
        Object[] objects = toDataObjects(passed, plugIns);
        BeforeCallOperationEventArgs callArgs =
                new BeforeCallOperationEventArgs(validatorArgs.getCustomParams(), passed, objects);
        plugIns.forEach(plugIn -> plugIn.beforeCallOperation(callArgs));
        Map<String, String> submitOPs = callArgs.getSubmitOPs() == null ? Map.of() : callArgs.getSubmitOPs();
        for (Map.Entry<String, String> op : submitOPs.entrySet()) {
            List<DynamicObject> dataEntities = new ArrayList<>();
            for (Object parts : objects) {
                Object rows = ((Map<?, ?>) parts).get(op.getKey());
                if (rows instanceof DynamicObjectCollection) {
                    dataEntities.addAll((DynamicObjectCollection) rows);
                }
            }
            if (dataEntities.isEmpty()) {
                continue;
            }
            OperationResult result = OperationServiceHelper.executeOperate(op.getValue(), op.getKey(),
                    dataEntities.toArray(new DynamicObject[0]), OperateOption.create());
            if (!result.isSuccess()) {
                passed.forEach(bill -> log.writeRowLog(bill.getSheetName(), bill.getStartIndex(), bill.getEndIndex(),
                        bill.getStartIndex(), result.getMessage()));
            }
        }
        return log;
    }

    /** Per bill, a map of entity number to the data objects of its entry rows. */
    private static Object[] toDataObjects(List<ImportBillData> bills, List<HRImportPlugin> plugIns) {
        Object[] objects = new Object[bills.size()];
        // base data entity -> the rows' references to it: {row, field, key, value}
        Map<String, List<Object[]>> refs = new LinkedHashMap<>();
        for (int i = 0; i < objects.length; i++) {
            HashMap<String, Object> parts = new HashMap<>();
            for (Map.Entry<String, Object> part : bills.get(i).getData().entrySet()) {
                if (!(part.getValue() instanceof JSONArray)) {
                    continue;
                }
                MainEntityType type = EntityMetadataCache.getDataEntityType(part.getKey());
                DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
                for (Object item : (JSONArray) part.getValue()) {
                    DynamicObject row = new DynamicObject(type);
                    for (Map.Entry<String, Object> field : ((JSONObject) item).entrySet()) {
                        if (field.getKey().startsWith("$")) {
                            continue;
                        }
                        if (!(field.getValue() instanceof JSONObject)) {
                            row.set(field.getKey(), field.getValue());
                            continue;
                        }
                        JSONObject ref = (JSONObject) field.getValue();
                        IDataEntityProperty prop = type.getProperty(field.getKey());
                        String baseEntity = prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId() : null;
                        if (baseEntity == null) {
                            if (ref.get("id") != null) {
                                row.set(field.getKey(), ref.get("id"));
                            }
                            continue;
                        }
                        for (String key : KEYS) {
                            if (ref.get(key) != null) {
                                refs.computeIfAbsent(baseEntity, k -> new ArrayList<>())
                                        .add(new Object[] {row, field.getKey(), key, String.valueOf(ref.get(key))});
                                break;
                            }
                        }
                    }
                    rows.add(row);
                }
                parts.put(part.getKey(), rows);
            }
            objects[i] = parts;
        }
        for (Map.Entry<String, List<Object[]>> baseData : refs.entrySet()) {
            QFilter filter = null;
            for (Object[] ref : baseData.getValue()) {
                QFilter one = new QFilter((String) ref[2], "=", ref[3]);
                filter = filter == null ? one : filter.or(one);
            }
            AfterQueryRefBdEventArgs args = new AfterQueryRefBdEventArgs(baseData.getKey(),
                    MemoryStore.load(baseData.getKey(), new QFilter[] {filter}, null, -1).toArray(new DynamicObject[0]));
            plugIns.forEach(plugIn -> plugIn.afterQueryRefBd(args));
            for (Object[] ref : baseData.getValue()) {
                for (DynamicObject data : args.getDatas()) {
                    if (ref[3].equals(data.getString((String) ref[2]))) {
                        ((DynamicObject) ref[0]).set((String) ref[1], data);
                        break;
                    }
                }
            }
        }
        return objects;
    }
}
