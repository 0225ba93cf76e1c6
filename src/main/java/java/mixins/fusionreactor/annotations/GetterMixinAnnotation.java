/*
 * Runtime method annotation naming a field, with a JVM descriptor and return type that both
 * default to java.lang.Object.
 */
package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Deprecated
public @interface GetterMixinAnnotation {
    String desc() default "()Ljava/lang/Object;";
    String fieldName();
    String returnType() default "Ljava/lang/Object;";

}
