/*
 * Saves only the changed detail rows of each bill during the savedraft operation's transaction.
 * The caller passes the changed rows as a JSON set of zero-based row indexes in the
 * changeEntryRowIndex variable. Each bill's adjapprdetailentry collection is filtered down to
 * those rows and handed to DecAdjApprGridHelper, together with the hcdm_adjapprperson type and the
 * entry's own type. Any other operation key does nothing.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

import org.apache.commons.lang3.StringUtils;

public class DecAdjSaveDraftOp extends SWCCoreBaseBillOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        // Looked up before the switch, so it is fetched for every operation key and shared by all
        // bills in the batch.
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
        switch (operationKey) {
            case "savedraft":{
                DynamicObject[] dataEntities = args.getDataEntities();
                for (DynamicObject dataEntity : dataEntities) {
                    DynamicObjectCollection adjPersonEntryObjs =
                            dataEntity.getDynamicObjectCollection("adjapprdetailentry");
                    // The same variable is read for each bill, so every bill in a batch is
                    // filtered by one index set.
                    String changedEntryRowIndexes = getOption().getVariableValue(
                            "changeEntryRowIndex", null);
                    // If the variable is missing or empty, the bill is skipped and nothing is
                    // written for it here.
                    if (StringUtils.isNotEmpty(changedEntryRowIndexes)) {
                        // The value is parsed into a set, so duplicates collapse: "[0,2,2]"
                        // becomes {0,2}.
                        Set<Integer> changedEntryRowIndexSet =
                                JSON.parseObject(changedEntryRowIndexes,
                                        new TypeReference<Set<Integer>>() {}, Feature.OrderedField);


                        // With indexes {0,2}, the rows kept are those with seq 1 and 3. An index
                        // that matches no row is ignored.
                        List<DynamicObject> adjPersonEntryObjList =
                                adjPersonEntryObjs.stream().filter(obj -> {
                                    // seq starts at 1, row indexes start at 0
                                            return changedEntryRowIndexSet.contains(obj.getInt("seq") - 1);
                                        }
                                ).collect(Collectors.toList());
                        EntityType adjPersonEntryEntityType = (EntityType)adjPersonEntryObjs.getDynamicObjectType();
                        DecAdjApprGridHelper.saveAdjApprChangedEntryRows(adjPersonEntryObjList, entityType, adjPersonEntryEntityType);
                    }
                }
            }
            default:
                break;
        }
    }
}
