/*
 * Adds $fr$getMap, exposed through IBsonObject, to the Vert.x Mongo JsonObjectBsonAdapter and
 * returns the map held by the adapter's obj field. The mapping renames Proxy$1 to JsonObject, so
 * the getMap call resolves against the real JsonObject.
 */
package java.mixins.fusionreactor.api.vertx;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.Map;

@ClassMatcher(value = "io/vertx/ext/mongo/impl/JsonObjectBsonAdapter", interfaceType = BsonAdapter.IBsonObject.class)
public class BsonAdapter {
    private final Proxy$1 obj = null;

    private class Proxy$1 {
        public Map<String,Object> getMap() {return null;}
    }

    @MixinMethod(mappings = @Mapping(oldName = "java/mixins/fusionreactor/api/vertx/BsonAdapter$Proxy$1", newName = "io/vertx/core/json/JsonObject"))
    Map $fr$getMap() {
        return obj.getMap();
    }

    public interface IBsonObject {
        Map $fr$getMap();
    }
}
