package kd.swc.hcdm.business.salarystandard;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.swc.hsbp.common.entity.EntryColumnContainer;

public class SalaryStandardImportHelper {
    public static List<Map<Integer, String>> getSourceHeadData(List<EntryColumnContainer> containers, int headHeight, IDataModel model) {
        throw new UnsupportedOperationException("TODO bizB");
    }

    public static boolean isEqualCollection(List<Map<Integer, String>> source, List<Map<Integer, String>> target) {
        throw new UnsupportedOperationException("TODO bizB");
    }
}
