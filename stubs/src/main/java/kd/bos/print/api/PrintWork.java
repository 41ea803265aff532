// Stand-in for the platform class kd.bos.print.api.PrintWork: only the members this project calls.
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintWork {
    private final List<PrintTask> tasks = new ArrayList<>();
    private String printLang;
    private String expType;
    private Map<String, Object> extParam = new HashMap<>();

    public void add(PrintTask task) {
        tasks.add(task);
    }

    public List<PrintTask> getTasks() {
        return tasks;
    }

    public String getPrintLang() {
        return printLang;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public Map<String, Object> getExtParam() {
        return extParam;
    }

    public void setExtParam(Map<String, Object> extParam) {
        this.extParam = extParam;
    }
}
