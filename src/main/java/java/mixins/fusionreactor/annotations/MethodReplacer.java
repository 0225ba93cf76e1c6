package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Both members default to empty, so only the name or the parameters being changed need to be
 * given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodReplacer {
	/**
	 * The new name of the method.
	 * @return string
	 */
	String newMethodName() default "";

	/**
	 * The name mapping between new and old parameter names.
	 * Only the parameters that need to be renamed need to be included.
	 * @return Mapping[]
	 */
	Mapping[] mappings() default {};

}
