// Stand-in for the platform class kd.hr.hbp.common.init.InitInParam: only the members this project calls.
package kd.hr.hbp.common.init;

/** What an initialisation run is given: its batch number. */
public class InitInParam {
    private final Long batchNumber;

    public InitInParam(Long batchNumber) {
        this.batchNumber = batchNumber;
    }

    public Long getBatchNumber() {
        return batchNumber;
    }
}
