/*
 * Runtime-retained annotation naming an adapter class, with nullSafe defaulting to true.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TypeAdapterAnnotation {
   Class value();

   boolean nullSafe() default true;
}
