// Stand-in for the platform annotation kd.bos.bd.annotation.BaseDataCtrlBusinessSPIParam: only the members this project calls.
package kd.bos.bd.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Registers a base-data control business check for the named entities, in order. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BaseDataCtrlBusinessSPIParam {
    int order() default 0;

    String[] entityIds() default {};

    String[] templateNumbers() default {};
}
