/*
 * Checks which toolbar buttons a status code shows and enables, reading each button back from the
 * form view as "visible/enable". The factory picks one strategy per status. The states are written
 * either by that strategy's setViewProperty or by a VisibilityContent that applies several
 * strategies in list order.
 */
package kd.swc.hcdm.business.salarystandard.viewStrategy.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import kd.swc.hcdm.business.salarystandard.viewStrategy.content.VisibilityContent;
import kd.swc.hcdm.business.salarystandard.viewStrategy.strategy.AuditToolbarStrategy;

class ToolBarStrategyFactoryTest {

    private static String state(FormView view, String bar) {
        // Concatenation prints "null" for an enable state that was never set, which is how the
        // hidden modify button's state shows.
        return view.getVisible(bar) + "/" + view.getEnable(bar);
    }

    @Test
    void submittedStandardCanBeUnsubmittedAndCheckedButNotSubmittedAgain() {
        FormView view = new FormView();

        ToolBarStrategyFactory.getInstance(view, "B").setViewProperty();

        assertEquals("true/false", state(view, "baritemap_submit"));
        assertEquals("true/true", state(view, "baritem_unsubmit"));
        assertEquals("true/true", state(view, "bar_check"));
        assertEquals("false/null", state(view, "baritemap_modify"));
    }

    @Test
    void laterStrategyWinsAndUnknownStatusesGetTheAuditedToolbar() {
        FormView view = new FormView();

        assertInstanceOf(AuditToolbarStrategy.class, ToolBarStrategyFactory.getInstance(view, "X"));
        // The strategies are applied in list order, so where "C" and "-5" both set a button, the
        // "-5" value is the one asserted below.
        new VisibilityContent(List.of(ToolBarStrategyFactory.getInstance(view, "C"), ToolBarStrategyFactory.getInstance(view, "-5")))
                .batchSetVisibility();

        assertEquals("true/true", state(view, "baritemap_submit"));
        assertEquals("true/false", state(view, "baritem_unsubmit"));
        assertEquals("false/true", state(view, "bar_disable"));
    }
}
