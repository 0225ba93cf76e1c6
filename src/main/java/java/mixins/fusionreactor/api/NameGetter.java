package java.mixins.fusionreactor.api;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;

/**
 * This interface will be mixined into the target test class NamedItem.
 * 
 * It will mix in a getter method {@link #$fr$getName()}.
 * A nice thing about this is that FR internals do not know if this
 * was on the target class by default or if it was injected by a mixin.
 *  
 */

@ClassMatcher("com/intergral/test/NamedItem")
public interface NameGetter {

	/**
	 * This has a name prefix of $fr$ to separate these FR interface/mixins
	 * from the target's own fields and methods when re-constructing classes via ASM.
	 */
	@FieldGetter(value="name", fieldType="java/lang/String")
	String $fr$getName();
}
