/*
 * Declares a single String predicate reporting whether the input is excluded.
 */
package java.mixins.fusionreactor.annotations;

public interface IMixinExcludeChecker {
    boolean isExcluded(String input);
}
