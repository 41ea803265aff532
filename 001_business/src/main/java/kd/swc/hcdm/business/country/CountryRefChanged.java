package kd.swc.hcdm.business.country;

import java.util.StringJoiner;

/**
 *  本接口用于定调薪引用国家的主数据，变更国家后的处理，各实现类都是一个具体的主数据，
 *  实现相应的变更国家后，应该清理哪些字段，默认应该清理国家对应的引用字段
 */

public interface CountryRefChanged {


    /**
     * 当doCustom 为true且清理策略 为非 DELETE_DATA_ONLY 模式时，需要实现此方法返回需要添加列表的内容
     *
     * @param isGeneral 虚拟关联字段
     */
    default StringJoiner getChangedInfoOfRefField(boolean isGeneral) {
        // The default returns an empty joiner; implementations add one line per item, joined with
        // "\n".
        return new StringJoiner("\n");
    }

    /**
     * 这个用来处理定制删除（doCustom 为true时）
     */
    default boolean clearCountryRefData() {
        // The default does nothing and reports true.
        return true;
    }


}
