// Stand-in for the platform class kd.hr.impt.common.plugin.AfterInitContextArgs: only the members this project calls.
package kd.hr.impt.common.plugin;

public class AfterInitContextArgs {
    private int callopStandExpense;

    public int getCallopStandExpense() {
        return callopStandExpense;
    }

    public void setCallopStandExpense(int callopStandExpense) {
        this.callopStandExpense = callopStandExpense;
    }
}
