// Stand-in for the platform interface kd.hr.impt.common.plugin.HRImportPlugin: only the members this project calls.
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {
    default void afterInitContext(AfterInitContextArgs args) {
    }

    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }

    default void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
    }

    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }
}
