/*
 * Copies the given view strategies into its own list, and batchSetVisibility applies each
 * strategy's view settings in list order.
 */
package kd.swc.hcdm.business.salarystandard.viewStrategy.content;

import java.util.ArrayList;
import java.util.List;

import kd.swc.hcdm.business.salarystandard.viewStrategy.strategy.AbstractViewStrategy;

public class VisibilityContent {

    protected List<AbstractViewStrategy> strategyList;

    public VisibilityContent(List<AbstractViewStrategy> strategys) {
        strategyList = new ArrayList<>(strategys);
    }

    public void batchSetVisibility() {
        for (AbstractViewStrategy strategy : strategyList) {
            strategy.setViewProperty();
        }
    }
}
