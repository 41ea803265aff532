package kd.swc.hcdm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;

/**
 * @Description 动态对象值工具类
 */
public class DynamicObjectValueHelper {

	/**
	 * 值模型判断字段是否存在，存在则赋值。
	 * @param model 模型 
	 * @param key 字段
	 * @param value 字段值
	 * @param rowIndex 行号
	 */
	public static void modelSetValueIfExist(IDataModel model, String key, Object value, int rowIndex) {
		// Only the existence of the field is checked; a missing key is skipped silently instead of
		// reaching setValue.
		IDataEntityProperty property = model.getProperty(key);
		if (property != null) {
			model.setValue(key, value, rowIndex);
		}
	}

	/**
	 * 值模型判断mainProp字段是否存在，存在则取key字段值。
	 * @param billModel 模型 
	 * @param key
	 * @param rowIndex
	 * @param mainProp mainProp字段
	 */
	public static <T> T modelGetValueIfExist(IDataModel billModel, String key, int rowIndex, String mainProp) {
		IDataEntityProperty property = billModel.getProperty(mainProp);
		if (property != null) {
			// The existence check is on mainProp, but the value is read from key, so key must
			// belong to the same model; the cast is unchecked.
			return (T) billModel.getValue(key, rowIndex);
		}
		return null;
	}

	/**
	 * 值对象判断mainProp字段是否存在，存在则取key字段值。（mainProp为空时判断key字段）
	 * @param dynamicObject 对象实体
	 * @param key
	 * @param mainProp mainProp字段
	 */
	public static <T> T dyObjGetValueIfExist(DynamicObject dynamicObject, String key, String mainProp) {
		// A null mainProp falls back to key, so a plain call checks and reads the same field.
		mainProp = mainProp == null ? key : mainProp;
		if (dynamicObject.containsProperty(mainProp)) {
			return (T) dynamicObject.get(key);
		}
		return null;
	}
}
