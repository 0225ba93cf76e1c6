package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One old-to-new name pair, used in the mappings arrays of MethodReplacer and MixinMethod.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Mapping {

	/**
	 * the old name being swapped - i.e. the one in it's source
	 */
	String oldName();

	/**
	 * the new name it is being changed to - i.e. the one in its destination 
	 */
	String newName();

}
