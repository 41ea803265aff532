// Stand-in for the platform annotation kd.hr.hbp.common.util.HrDomainEntity: only the members this project calls.
package kd.hr.hbp.common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a domain service that DomainFactory hands out. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HrDomainEntity {
}
