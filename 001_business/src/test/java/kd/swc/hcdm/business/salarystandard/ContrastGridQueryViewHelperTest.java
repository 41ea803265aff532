/*
 * Tests the compare query page opened for a salary standard. It checks how the form parameter is
 * built and which flex panels initPrivewPage leaves visible for the default preview style,
 * including when a registered extension plugin changes that default and hides a style. Each test
 * resets the host, builds the form through ContrastGridViewHelper and shows it. It then reads the
 * visibility of a fixed list of flex keys.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetPreviewStyleEvent;
import kd.sdk.swc.hcdm.common.stdtab.PreviewStyleEnum;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.entity.salarystandard.PreviewStyleEntity;

class ContrastGridQueryViewHelperTest {

    /**
     * The flex keys whose visibility the tests check; their order sets the order of the list that
     * shown() returns.
     */
    private static final List<String> FLEXES = List.of("vectorap", "vectorapclick", "vectorap2", "vectorapclick2", "previewap",
            "previewapclick", "contrastgridflex1", "previewchartflex", "displaytype1", "displaytype2");

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static List<String> shown(FormView view) {
        List<String> shown = new ArrayList<>();
        FLEXES.forEach(key -> {
            // A key counts as shown unless its visibility is explicitly false, so a key that was
            // never set (null) also counts as shown.
            if (!Boolean.FALSE.equals(view.getVisible(key))) {
                shown.add(key);
            }
        });
        return shown;
    }

    @Test
    void compareFormOfAStandardOpensInItsOwnTabAsAListPreview() {
        FormShowParameter form = ContrastGridViewHelper.getStandardCompareForm("p1", 77L, "hcdm_salarystandard");
        FormView view = FormView.show(form);

        PreviewStyleEntity style = ContrastGridQueryViewHelper.initPrivewPage(view, "1");

        assertEquals("hcdm_salarystdqueryview", form.getFormId());
        // The page id joins the parent page id "p1", a fixed text and the standard id 77.
        assertEquals("p1suffixPageIdStandardCompare77", view.getPageId());
        assertEquals(ShowType.MainNewTabPage, form.getOpenStyle().getShowType());
        assertEquals(PreviewStyleEnum.LIST, style.getDefaultPrivewStyle());
        assertEquals(List.of("vectorapclick", "vectorap2", "previewap", "contrastgridflex1", "displaytype1"), shown(view));
        // Only hcdm_salarystandard gives the query form; hcdm_stdscm gives a parameter with no
        // form id.
        assertNull(ContrastGridViewHelper.getStandardCompareForm("p1", 77L, "hcdm_stdscm").getFormId());
    }

    @Test
    void stylesAnExtensionHidesLoseTheirSwitchesWhateverTheStyleShown() {
        // The plugin is registered under the full name of the extension-point method. It makes
        // LISTSECOND the default style and adds PREVIEW to the hidden set.
        HRPlugInProxyFactory.register("kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetPreviewStyle",
                new DefaultStdTableExtPlugin() {
                    @Override
                    public void onGetPreviewStyle(OnGetPreviewStyleEvent evt) {
                        evt.setDefaultPrivewStyle(PreviewStyleEnum.LISTSECOND);
                        evt.setNeedHiddenPrivewStyleSet(Set.of(PreviewStyleEnum.PREVIEW));
                    }
                });
        FormView view = FormView.show(ContrastGridViewHelper.getStandardCompareForm("p1", 77L, "hcdm_salarystandard"));

        PreviewStyleEntity style = ContrastGridQueryViewHelper.initPrivewPage(view, "1");
        // With LISTSECOND as the default, the second-list flexes are shown and none of the preview
        // flexes are.
        assertEquals(List.of("vectorap", "vectorapclick2", "contrastgridflex1", "displaytype2"), shown(view));

        // Switching to LIST applies visibility again with the hidden set taken from the style.
        // previewap therefore stays hidden, although the LIST layout in the first test shows it.
        ContrastGridQueryViewHelper.setVisibleByHiddenExt(view, ContrastGridQueryViewHelper.getHiddenFlexs(style), PreviewStyleEnum.LIST);
        assertEquals(List.of("vectorapclick", "vectorap2", "contrastgridflex1", "displaytype1"), shown(view));
    }
}
