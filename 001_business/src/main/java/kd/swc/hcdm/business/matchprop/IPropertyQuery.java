/*
 * Declares one query contract that turns an input map into a loaded-data map.
 */
package kd.swc.hcdm.business.matchprop;

import java.util.Map;

/**
 * 数据查询
 */
public interface IPropertyQuery {

   Map<String,Object> loadData(Map<String,Object> dataMap);


}
