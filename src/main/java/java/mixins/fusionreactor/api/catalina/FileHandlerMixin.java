/*
 * Exposes the prefix and suffix fields of org/apache/juli/FileHandler through IFileHandler, each
 * getter naming its field in @FieldGetter. It shares its system key with the ClassLoaderLogManager
 * mixin.
 */
package java.mixins.fusionreactor.api.catalina;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;

@ClassMatcher(value = {"org/apache/juli/FileHandler"}, interfaceType =
        FileHandlerMixin.IFileHandler.class, systemKey =
        {"fr.mixin.juli.logging"})
public class FileHandlerMixin {

    @FieldGetter(value = "prefix") String $fr$getPrefix(){
        return null;
    }

    @FieldGetter(value = "suffix") String $fr$getSuffix(){
        return null;
    }


    public static interface IFileHandler {

        String $fr$getPrefix();

        String $fr$getSuffix();

    }

}
