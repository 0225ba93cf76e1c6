package java.mixins.fusionreactor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Deprecated. Annotation members cannot default to null, so the string "Constant null" marks an
 * unset exceptions or signature value.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Deprecated
public @interface BridgedMixinAnnotation {
	
	/**
	 * Optional array of exceptions (Class name only not extends) that are thrown by the original method.
	 * Defaults to the "Constant null" marker when not needed.
	 */
	String[] exceptions() default {"Constant null"};

	/**
	 * E.g.((Ljava/lang/String;Ljava/lang/Object;)ZDES
	 * 
	 * If using this annotation within the mixin.
	 * 
	 * public static boolean _mixinUtils_concurrenthashmap$putIfPresent(ConcurrentHashMap hashmap, String modAccessControl, Object modName) {
	 * 
	 * The bridge should have descriptor: ((Ljava/util/Map;Ljava/lang/String;Ljava/lang/Object;)Z
	 * 
	 * Key difference being the referencing class..
	 * 
	 * If using this annotation outside the mixin but bridging a mixin method
	 * 
	 * e.g.
	 * (Lorg/apache/felix/framework/Felix;[Lorg/osgi/framework/Bundle;)Ljava/util/List;
	 * 
	 * The bridge should have descriptor: (Ljava.lang.Object;[Ljava.lang.Object)Ljava/util/List
	 * 
	 * The difference being that the referencing class desc should be Object. This will break if trying to use on overloads 
	 * of a single target method.  
	 */
	String desc();
	
	
	// The "Constant null" default means that no generic signature is given.
	String signature() default "Constant null";
}
