/*
 * Adds $fr$getMap, exposed through IJsonObject, to Vert.x JsonObject. It returns the object's own
 * map field by reference, and it needs no mappings because no proxy types appear.
 */
package java.mixins.fusionreactor.api.vertx;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.Map;

@ClassMatcher(value = "io/vertx/core/json/JsonObject", interfaceType = FRVertxJsonObject.IJsonObject.class)
public abstract class FRVertxJsonObject{
    Map map;

    @MixinMethod
    Map $fr$getMap(){
        return map;
    }

    public interface IJsonObject {
        Map $fr$getMap();
    }
}
