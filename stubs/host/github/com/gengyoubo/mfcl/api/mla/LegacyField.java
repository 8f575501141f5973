/* Stand-in for MFCL's LegacyField binding annotation (not the real MFCL). */
package github.com.gengyoubo.mfcl.api.mla;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LegacyField {
    String name();
    String descriptor();
    boolean isStatic() default false;
}
