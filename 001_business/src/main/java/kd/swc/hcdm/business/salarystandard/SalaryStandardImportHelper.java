/*
 * Builds the header rows of an entry import template and compares two such headers.
 * getSourceHeadData turns the nested column tree into leaf paths, depth first, with one path per
 * template column. It then fills each row map from the leaf's key, from the entity that declares
 * that key in the model, and from the captions along the path. isEqualCollection compares rows as
 * unordered multisets of trimmed, non-blank texts, so column order does not matter but repeated
 * captions do.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.swc.hsbp.common.entity.EntryColumnContainer;

import org.apache.commons.collections.CollectionUtils;

/**
 * 分录导入模板辅助类
 */
public class SalaryStandardImportHelper {

    /**
     * 按分录列生成模板表头：第 1 行字段标识，第 2 行字段所在实体，之后每个列层级一行标题；
     * 模型中找不到字段所在实体时该格为空
     *
     * @param containers 分录列（可带下级列）
     * @param headHeight 表头行数
     * @param model      分录所在的数据模型
     * @return 每行 列号 -> 文本
     */
    public static List<Map<Integer, String>> getSourceHeadData(List<EntryColumnContainer> containers, int headHeight,
            IDataModel model) {
        // One LinkedHashMap per header row is created up front, so every row exists even when no
        // columns are given; each row map keeps columns in insertion order.
        List<Map<Integer, String>> result = new ArrayList<>(headHeight);
        for (int i = 0; i < headHeight; i++) {
            result.add(new LinkedHashMap<>(16));
        }
        // Each path runs from a top-level column down to one leaf, so a path's list index is its
        // column number. Example: A with children B and C, followed by leaf D, gives paths [A,B],
        // [A,C], [D] for columns 0, 1 and 2.
        List<List<EntryColumnContainer>> paths = paths(containers, new ArrayList<>(), new ArrayList<>());
        // Negative when headHeight is below 2, and then the caption loop below does not run.
        int captionRows = headHeight - 2;
        for (int col = 0; col < paths.size(); col++) {
            List<EntryColumnContainer> path = paths.get(col);
            EntryColumnContainer leaf = path.get(path.size() - 1);
            if (headHeight > 0) {
                result.get(0).put(col, nullToEmpty(leaf.getKey()));
            }
            if (headHeight > 1) {
                result.get(1).put(col, nullToEmpty(findEntityName(model, leaf.getKey())));
            }
            for (int level = 0; level < captionRows; level++) {
                // Paths shorter than the caption rows repeat the leaf's caption in the deeper
                // rows. With headHeight 4 and the paths above, column 0 gets captions A then B,
                // while column 2 gets D in both caption rows.
                EntryColumnContainer container = path.get(Math.min(level, path.size() - 1));
                result.get(2 + level).put(col, nullToEmpty(container.getCaption()));
            }
        }
        return result;
    }

    /**
     * 两个表头是否一致：行数相同，且每行的非空文本（去掉首尾空白）作为集合相同，不计列的顺序；
     * source 中没有任何文本的行不比较
     */
    public static boolean isEqualCollection(List<Map<Integer, String>> source, List<Map<Integer, String>> target) {
        if (source == null || target == null) {
            // Two nulls are equal; one null against a list is not.
            return source == target;
        }
        if (source.size() != target.size()) {
            return false;
        }
        for (int i = 0; i < source.size(); i++) {
            List<String> sourceValues = texts(source.get(i));
            // A source row with no text, such as an entity row left blank, places no constraint on
            // the target row.
            if (sourceValues.isEmpty()) {
                continue;
            }
            // Counts of each text matter, so ["a","a"] does not equal ["a"], while ["a","b"]
            // equals ["b","a"].
            if (!CollectionUtils.isEqualCollection(sourceValues, texts(target.get(i)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Values of one row with nulls removed, surrounding whitespace trimmed and blank strings
     * dropped; a null row counts as empty.
     */
    private static List<String> texts(Map<Integer, String> row) {
        if (row == null) {
            return new ArrayList<>(0);
        }
        return row.values().stream().filter(Objects::nonNull).map(String::trim).filter(StringUtils::isNotEmpty)
                .collect(Collectors.toList());
    }

    /**
     * Returns the name of the first entity, in the iteration order of getAllEntities, that has a
     * property named fieldKey. Returns null when the model, its entity type or the key is missing,
     * or when nothing matches.
     */
    private static String findEntityName(IDataModel model, String fieldKey) {
        if (model == null || fieldKey == null || model.getDataEntityType() == null) {
            return null;
        }
        for (EntityType entityType : model.getDataEntityType().getAllEntities().values()) {
            for (IDataEntityProperty property : entityType.getProperties()) {
                if (fieldKey.equals(property.getName())) {
                    return entityType.getName();
                }
            }
        }
        return null;
    }

    /**
     * Depth-first walk that appends to out the prefix plus each leaf, visiting children in list
     * order. getChildren must not return null, while a null list at any level adds nothing.
     */
    private static List<List<EntryColumnContainer>> paths(List<EntryColumnContainer> containers,
            List<EntryColumnContainer> prefix, List<List<EntryColumnContainer>> out) {
        if (containers == null) {
            return out;
        }
        for (EntryColumnContainer container : containers) {
            // A fresh copy per container keeps sibling paths from sharing one list.
            List<EntryColumnContainer> path = new ArrayList<>(prefix);
            path.add(container);
            if (container.getChildren().isEmpty()) {
                out.add(path);
            } else {
                paths(container.getChildren(), path, out);
            }
        }
        return out;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
