package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is an annotation for both types and fields. If used on a field then
 * whatever values are supplied here are combined with any class level settings.
 * 
 * If arrays are supplied here then they are merged with any class level array names.
 * 
 * This only needs to be used at class level when it is a Mixin so as to identify the target class to
 * insert the mixin and interface into.
 * 
 * This is ONLY allowed on fields contained in a Mixin class.
 * I.e. it will only employ logic to match it against if its owning class
 * IMixinConstants.MIXIN_CONTEXT_PREFIX   prefix
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ClassMatcher {

	/**
	 * Class Names that must match this mixin.
	 * This does not include the system key for the class.
	 * E.g. RFAdaptiveDispatchServer
	 * 
	 * This supports * at the end of the name.
	 *
	 * If blank disregard this matcher.
	 */
	String[] value() default {};


	/**
	 * The interface this class must implement
	 */
	Class interfaceType() default ClassMatcher.class;

	
	
	/**
	 * The array of interfaces as strings this class must implement.
	 * 
	 * This supports
	 * 
	 * * as a match - e.g. "org/apache/felix/framework/Logger$LoggerLogger"
	 * AND 
	 *  * as a last character - e.g. "org/apache/felix/framework/Logger$*"
	 * 
	 * If blank disregard this matcher. If any pane then they are OR'ed together.
	 */
	String[] implementz() default {};
	
	/**
	 * This is specified via a system property or environment variable
	 * This is defined in the MixinClassScanner as mixin.match.
	 * 
	 * If supplied then it must be defined by a system property.
	 * 
	 * Use the property like so e.g. -Dmixin.match.example=true
	 * 
	 * The "mixin.match." is a prefix - this helps if you want to specifically match (activate) 
	 * a specific mixin via the command line. You cannot set (mixin.)match.* (i.e. matching all mixins)
	 */
	String[] systemKey() default {};
	
	/**
	 * Whether the mixin this is on is active. Defaults to TRUE 
	 */
	boolean active() default true;  
	
	/**
	 * The array of packages to further match the supplied class names.  
	 * 
	 * If any package is matched then it is a match. OR
	 */
	String[] packageRestraint() default {};
	
	/**
	 * The array of classes to exclude based on the supplied class names.  
	 */
	String[] clazzExcludes() default {};
	
	
}
