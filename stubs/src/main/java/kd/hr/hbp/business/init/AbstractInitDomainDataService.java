// Stand-in for the platform class kd.hr.hbp.business.init.AbstractInitDomainDataService: only the members this project calls.
package kd.hr.hbp.business.init;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;

/**
 * An application's part of data initialisation: validate and save the rows of a batch, mark the
 * batch done, or roll it back (all of it, or selected rows). CommonInitConsumer drives it.
 */
public abstract class AbstractInitDomainDataService {
    private InitInParam initInParam;
    private final InitOutParam initOutParam = new InitOutParam();
    private Map<String, Object> infoWithDynamicObject = new HashMap<>();
    private Map<String, List<Long>> bizIdMapByExecTaskId = new HashMap<>();
    private List<QFilter> rollbackQFilters = new ArrayList<>();

    /** Hands the service its batch: the rows ("data", "idmapping"), the rows to roll back and their filters. */
    public void init(InitInParam in, Map<String, Object> info, Map<String, List<Long>> bizIdMap,
            List<QFilter> rollbackFilters) {
        this.initInParam = in;
        this.infoWithDynamicObject = info == null ? new HashMap<>() : info;
        this.bizIdMapByExecTaskId = bizIdMap == null ? new HashMap<>() : bizIdMap;
        this.rollbackQFilters = rollbackFilters == null ? new ArrayList<>() : rollbackFilters;
    }

    public InitInParam getInitInParam() {
        return initInParam;
    }

    public InitOutParam getInitOutParam() {
        return initOutParam;
    }

    /** "data": the batch's rows (List of DynamicObject); "idmapping": row id -> intermediate ids. */
    public Map<String, Object> getInfoWithDynamicObject() {
        return infoWithDynamicObject;
    }

    /** Business id (as text) -> intermediate ids, of the rows chosen for rollback. */
    public Map<String, List<Long>> getBizIdMapByExecTaskId() {
        return bizIdMapByExecTaskId;
    }

    public List<QFilter> getRollbackQFilters() {
        return rollbackQFilters;
    }

    public abstract void validate();

    public abstract void save();

    public abstract void changeSuccessStatus();

    protected abstract void rollbackAll();

    protected abstract void rollbackSelectedData();

    protected abstract void rollbackSelecthandle(Map<String, List<Long>> bizIdMap);

    /** Runs one step of the initialisation: validate, save, changeSuccessStatus, rollbackAll or rollbackSelected. */
    public void execute(String step) {
        switch (step) {
            case "validate":
                validate();
                break;
            case "save":
                save();
                break;
            case "changeSuccessStatus":
                changeSuccessStatus();
                break;
            case "rollbackAll":
                rollbackAll();
                break;
            case "rollbackSelected":
                rollbackSelectedData();
                break;
            default:
                throw new IllegalArgumentException("unknown initialisation step " + step);
        }
    }
}
