/*
 * Gives Redisson's RedisCommand a $fr$getName method, which the FieldGetter annotation ties to the
 * command's name field.
 */
package java.mixins.fusionreactor.api.redison;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;

@ClassMatcher(value = "org/redisson/client/protocol/RedisCommand")
public interface RedisCommand {
    @FieldGetter(value = "name")
    String $fr$getName();
}
