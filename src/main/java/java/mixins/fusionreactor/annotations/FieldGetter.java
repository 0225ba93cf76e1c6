package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation will be used to identify a instance or static getter method
 * that we want to bolt into another class as a getter method.
 * 
 * From the mixin we need the following:
 * 	- target class name
 * 	- getters name
 * 	- getter return type

 * NOTE null method bodies: these mixin/at interface types must be interfaces and the
 * interface method should have no body. 
 * 
 * The new interface will mirror the get/set/field with the name of mixins
 * target field. e.g. java.lang.String nameGetter(); 
 * 
 * The advantage is that we can alter the underlying field type in the mixin target class
 * and not affect any helper code using the mixin. This annotation can also be used on static methods. 
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldGetter {
	/**
	 * This will match the name of the field inside the target class. If this is not
	 * supplied then we will search the hierarchy for the first field of that name.
	 *
	 */
	String value();
	
/*
		* But could be String or any type previously defined by consumer. LONG or Timestamp
		* cannot specify one for new interface here
	*/
	String fieldType() default "";
	
}
