// Stand-in for the platform class kd.bos.form.operate.FormOperate: only the members this project calls.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** An operation a form runs: its key, option and, on a list, the selected rows. */
public class FormOperate {
    private final IFormView view;
    private final String operateKey;
    private final OperateOption option;
    private final ListSelectedRowCollection listSelectedData;

    public FormOperate(IFormView view, String operateKey, OperateOption option,
        ListSelectedRowCollection listSelectedData) {
        this.view = view;
        this.operateKey = operateKey;
        this.option = option;
        this.listSelectedData = listSelectedData;
    }

    public IFormView getView() {
        return view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
