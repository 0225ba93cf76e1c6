package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a mixin interface method to the named target method; with the default empty description,
 * only the name identifies it.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface BridgedMethod {
	/**
	 * This is the bridged method name. This will match the name of the method
	 * of the class being mixed in, on the mixin interface.
	 *
	 */
	String value();
	
	/**
	 * This should contain the descriptor AND signature (if any) of the target 
	 * method. The following is an example if the target class implements invoke:
	 * ( * d is the description part) 
	 * 
	 * public java.lang.Object coldfusion.xml.rpc.CFCInvocationHandler.invoke
	 * d-- (Ljava/lang/Object;Ljava/lang/reflect/Method;[Ljava/lang/Object;)
    *d-- Ljava/lang/Object;
	 * 
	 */
	String description() default "";
	
}
