package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is an annotation for mixinClasses - where a mixin class is defined as starting with the prefix
 * IMixinConstants.MIXIN_CONTEXT_PREFIX or _  prefix
 * 
 * This annotation allows for renaming of parameters in a given method. Use sparingly, i.e. only
 * when necessary.
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MixinMethod {

	/**
	 * The mappings between the new and old parameter name.
	 * @return Mapping[]
	 */
	Mapping[] mappings() default {};

}
