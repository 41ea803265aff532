/*
 * Verifies that at least one contrast row exists and that every contrast row gives a value for
 * each contrast property. doValidate pulls the property list and the row list from the context
 * data and passes them to veriContrastDataSetContProp. For each row it gathers the property config
 * ids whose value list is missing or empty, and turns the matching property names into one
 * bracketed, comma-joined string keyed by the 1-based row index. buildContrastEmptyMsg then
 * formats one message per row.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.CompleteValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 对照属性完整性校验
 */
public class StdContrastPropCompleteValidator extends CompleteValidator<SalaryStandardEntryData> {
    public StdContrastPropCompleteValidator(ValidateContext<SalaryStandardEntryData> context,
                                            ErrorLevel errorLevel) {
        super(context, errorLevel);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = this.getContext();
        SalaryStandardEntryData data = context.getData();
        return this.veriContrastDataSetContProp(data.getContrastPropEntities(),
                data.getContrastRowEntities());
    }

    public ValidateResult veriContrastDataSetContProp(List<ContrastPropEntity> contrastPropEntities,
                                                      List<ContrastRowDataEntity> contrastRows) {
        // 校验：设置对照关系是否全部填写
        ValidateResult result = new ValidateResult(this.getLevel());
        // A null or empty row list skips the per-row checks and adds the single "no contrast
        // relation set" message instead.
        if (contrastRows != null && !contrastRows.isEmpty()) {
            // Insertion order keeps the messages in row order; two rows sharing the same row index
            // would leave only the later one's names.
            Map<Integer, String> emptyMsgMap = new LinkedHashMap<>(16);
            Iterator<ContrastRowDataEntity> rowIterator = contrastRows.iterator();

            while(rowIterator.hasNext()) {
                ContrastRowDataEntity entry = rowIterator.next();
                Map<Long, List<Long>> stdPropValueMap = entry.getStdPropValueMap();
                Set<Long> contIdWhereNotSetValue = Sets.newHashSetWithExpectedSize(stdPropValueMap.size());
                Iterator<ContrastPropEntity> propIterator = contrastPropEntities.iterator();

                while(propIterator.hasNext()) {
                    ContrastPropEntity propEntity = propIterator.next();
                    Long propConfigId = propEntity.getPropConfigId();
                    // A property with no entry in the row's map and one mapped to an empty list
                    // are both treated as unfilled.
                    List<Long> longs = stdPropValueMap.get(propConfigId);
                    if (CollectionUtils.isEmpty(longs)) {
                        contIdWhereNotSetValue.add(propConfigId);
                    }
                }

                Integer rowIndex = entry.getRowIndex() + 1;
                List<String> errNameList = new ArrayList<>(10);
                // A second pass over the property list, rather than over the id set, keeps the
                // names in property-list order.
                Iterator<ContrastPropEntity> contPropIterator = contrastPropEntities.iterator();

                while(contPropIterator.hasNext()) {
                    ContrastPropEntity contProp = contPropIterator.next();
                    if (contIdWhereNotSetValue.contains(contProp.getPropConfigId())) {
                        errNameList.add(contProp.getPropConfigEntity().getName());
                    }
                }

                if (!errNameList.isEmpty()) {
                    // For example, with properties A (id 1) and B (id 2) and a row of index 0
                    // whose map holds only 1 -> [5], the set is {2}, the names are [B], and row 1
                    // is stored with B inside full-width brackets.
                    StringJoiner sj = new StringJoiner("，", "（", "）");
                    errNameList.forEach((name) -> {
                        sj.add(name);
                    });
                    emptyMsgMap.put(rowIndex, sj.toString());
                }
            }

            if (!emptyMsgMap.isEmpty()) {
                result.addErrorMsgs(buildContrastEmptyMsg(emptyMsgMap));
            }
        } else {
            result.addErrorMsg(ResManager.loadKDString("未设置对照关系。", "SalaryStandardVeriHelper_7", "swc-hcdm-business", new Object[0]));
        }

        return result;
    }

    private static List<String> buildContrastEmptyMsg(Map<Integer, String> emptyMsgMap) {
        List<String> list = new ArrayList<>(emptyMsgMap.size());
        String arg = ResManager.loadKDString("设置对照关系第{0}行的{1}未填写。", "SalaryStandardVeriHelper_8", "swc-hcdm-business", new Object[0]);
        Iterator<Map.Entry<Integer, String>> entryIterator = emptyMsgMap.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry<Integer, String> emptyMsg = entryIterator.next();
            // The pattern's {0} receives the row number and {1} the bracketed names, giving one
            // message per map entry.
            list.add(MessageFormat.format(arg, new Object[]{emptyMsg.getKey(), emptyMsg.getValue()}));
        }

        return list;
    }
}
