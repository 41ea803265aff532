/*
 * Checks that a salary adjustment file part's effective range overlaps the ranges of the file's
 * other parts. doValidate first fills any missing start or end date in place with wide defaults.
 * It then gathers the date ranges of the other parts and reports the first part whose range does
 * not overlap. Only the base-info part is loaded from storage, so any other part contributes no
 * range.
 */
package kd.swc.hcdm.business.salaryadjfile.validator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.LegalValidator;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 相同基本信息、定薪档案卡片日期重叠校验
 * 
 *
 */
public class AdjFileDateValidator extends LegalValidator<AdjFileInfo> {

private static Log logger = LogFactory.getLog(AdjFileDateValidator.class);

public AdjFileDateValidator(ValidateContext<AdjFileInfo> context, ErrorLevel level) {
    super(context, level);
}

@Override
protected ValidateResult doValidate() {
    ValidateResult result = new ValidateResult(this.getLevel());
    ValidateContext<AdjFileInfo> context = this.getContext();
    // The validated AdjFileInfo is changed in place when its dates are filled with defaults.
    AdjFileInfo data = context.getData();
    //获取生失效范围
    setDateIfNull(data);
    
    long fileId = data.getId();
    SalaryAdjFilePartEnum[] allFileParts = SalaryAdjFilePartEnum.values();
    // 获取该档案所有部分日期
    List<AdjFileInfo> allInfos = new ArrayList<>(allFileParts.length);
    String selectFields = "bsed,bsled";
    // The data's own part is skipped, so a record is never compared with itself.
    for (SalaryAdjFilePartEnum filePart : allFileParts) {
        DynamicObject fileInfo = null;
        if (data.getAdjFilePart() != filePart) {
            // 基础信息
            if (filePart == SalaryAdjFilePartEnum.baseInfo) {
                fileInfo = SalaryAdjFileServiceHelper.queryFileDataByFileId(selectFields, fileId);
            }
          
            // Any part other than base info leaves fileInfo null here and is skipped.
            if (fileInfo == null) {
                continue;
            }
            AdjFileInfo partInfo = new AdjFileInfo();
            partInfo.setBsed(fileInfo.getDate("bsed"));
            partInfo.setBsled(fileInfo.getDate("bsled"));
            partInfo.setAdjFilePart(filePart);
            // Missing stored dates get the same wide defaults, so a part with no end date is
            // treated as open-ended.
            setDateIfNull(partInfo);
            allInfos.add(partInfo);
        }
    }
    // 判断是否重叠
    for (AdjFileInfo adjFileInfo : allInfos) {
        // The ranges must overlap. A part whose range lies entirely before or after the data's
        // range causes the error.
        if (isOverlapping(data, adjFileInfo)) {
            continue;
        } else {
            // 不符合提交规则,进行报错,并返回
            result.addErrorMsg(getErrorMsg(adjFileInfo));
            // Returns at the first failing part, so at most one message is added.
            return result;
        }
    }
    // 符合提交规则
    return result;
}

private String getErrorMsg(AdjFileInfo adjFileInfo) {
    Map<SalaryAdjFilePartEnum, String> msgMap = new EnumMap<>(SalaryAdjFilePartEnum.class);
    msgMap.put(SalaryAdjFilePartEnum.baseInfo,
        ResManager.loadKDString("定薪生失效日期需在档案生失效日期内。", "AdjFileDateValidator_0",
                "swc-hcdm-business", new Object[0]));
    msgMap.put(SalaryAdjFilePartEnum.decideSalaryInfo,
        ResManager.loadKDString("定薪生失效日期需在档案生失效日期内。", "AdjFileDateValidator_0",
        "swc-hcdm-business", new Object[0]));
    // Both parts currently map to the same text, and a part that is absent from the map yields
    // null.
    return msgMap.get(adjFileInfo.getAdjFilePart());
}

/**
 * Both bounds are inclusive because after() and before() are strict. If one range ends at the same
 * instant the other starts, the method returns true.
 */
private boolean isOverlapping(AdjFileInfo data, AdjFileInfo adjFileInfo) {
    Date bsed = data.getBsed();
    Date bsled = data.getBsled();
    Date bsed2 = adjFileInfo.getBsed();
    Date bsled2 = adjFileInfo.getBsled();
    // 两个日期区间不相离即为重叠
    return !((bsed.after(bsled2)) || (bsled.before(bsed2)));
}

/**
 * Replaces only null dates, using 1900-01-01 as the start and 2999-12-31 as the end. If parsing
 * fails, the date stays null and only a log entry is written.
 */
private void setDateIfNull(AdjFileInfo data){
	 Date bsed = data.getBsed();
     Date bsled = data.getBsled();
     if(bsed == null){
         try {
 			bsed = SWCDateTimeUtils.parseDate("1900-01-01");
 			data.setBsed(bsed);
 		} catch (ParseException e) {
 			logger.error("setBsedError: {}", e.getMessage());
 		}
     }
     if(bsled == null){
         try {
         	bsled = SWCDateTimeUtils.parseDate("2999-12-31");
         	data.setBsled(bsled);
         } catch (ParseException e) {
         	logger.error("setBsledError: {}", e.getMessage());
         }
     }
    
}

}
