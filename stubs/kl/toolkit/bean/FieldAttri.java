/*
 * Stand-in for kl.toolkit.bean.FieldAttri of the kl.toolkit library (its author's own toolkit,
 * which no registry serves). The app only marks fields with it.
 */
package kl.toolkit.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldAttri {
}
