/*
 * Hooks two methods of JULI's ClassLoaderLogManager so that a callback from
 * Management.getCatalinaClassLoaderLogManager hears about logger resets and additions. Each
 * replacement also runs the $fr$-prefixed method of the same name: after the callback for resets,
 * and before it for additions. Loggers added while no callback exists are held in
 * $fr$pendingLoggers and replayed on the next addLogger call that finds one. Callback failures are
 * logged and swallowed, so the manager's own call still completes.
 */
package java.mixins.fusionreactor.api.catalina;

import java.management.fusionreactor.ICatalinaClassLoaderLogManager;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.api.MixinUtils;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Mixin to reset configuration that we've set on log node.
 *
 */
@ClassMatcher(value = {"org/apache/juli/ClassLoaderLogManager"}, interfaceType =
        JuliClassLoaderLogManagerMixin.IFRClassLoaderLogManager.class, systemKey =
        {"fr.mixin.juli.logging"})
public class JuliClassLoaderLogManagerMixin {

    // Mirrors only the rootNode and loggers fields that resetLoggers reads; @Mapping ties it to
    // ClassLoaderLogManager$ClassLoaderLogInfo.
    protected static class Proxy$ClassLoaderLogInfo {

        final Proxy$LogNode rootNode = null;

        final Map<String, Logger> loggers = null;

    }

    protected static class Proxy$LogNode {

        Logger logger = null;

    }

    // Keep a local list of Loggers added
    // so we can apply FR when a Callback is available
    @FieldMixin
    private Set<Logger> $fr$pendingLoggers;

    // The try covers only the callback part, so $fr$resetLoggers still runs when the callback is
    // missing or throws.
    @MethodReplacer(mappings = {
            @Mapping(newName = "org/apache/juli/ClassLoaderLogManager$ClassLoaderLogInfo", oldName =
                    "java/mixins/fusionreactor/api/catalina/JuliClassLoaderLogManagerMixin$Proxy" +
                            "$ClassLoaderLogInfo"),
            @Mapping(newName = "org/apache/juli/ClassLoaderLogManager$LogNode", oldName =
                    "java/mixins/fusionreactor/api/catalina/JuliClassLoaderLogManagerMixin$Proxy$LogNode"
            )
    })
    private void resetLoggers(Proxy$ClassLoaderLogInfo clInfo) {

        try {

            ICatalinaClassLoaderLogManager callback = Management.getCatalinaClassLoaderLogManager();

            if (callback != null) {

                // Passes the root node's logger and the whole loggers map; a null rootNode throws
                // here and is caught below.
                callback.resetLoggers(clInfo.rootNode.logger, clInfo.loggers);

            }

        } catch (Throwable t) {

            MixinUtils.debugLogError("Failed to resetLoggers", t);

        }

        $fr$resetLoggers(clInfo);

    }

    private void $fr$resetLoggers(Proxy$ClassLoaderLogInfo clInfo) {

    }

    public synchronized boolean $fr$addLogger(Logger logger) {

        return false;

    }

    // Synchronized on the manager, so concurrent addLogger calls do not interleave their reads and
    // writes of the HashSet in $fr$pendingLoggers.
    @MethodReplacer
    public synchronized boolean addLogger(final Logger logger) {

        // Runs first, and its result is returned unchanged whatever happens with the callback
        // afterwards.
        boolean rtn = $fr$addLogger(logger);

        try {

            ICatalinaClassLoaderLogManager callback = Management.getCatalinaClassLoaderLogManager();

            if (callback != null) {

                callback.addLogger(logger);

                // Hands the pending loggers over once, on the first call made with the callback present.
                if ($fr$pendingLoggers != null && !$fr$pendingLoggers.isEmpty()) {

                    // Pass on the loggers collected before the callback was available
                    for (Logger l : $fr$pendingLoggers) {

                        // If the callback throws partway through, clear is skipped and the whole
                        // set is kept, so loggers already passed on may be passed again on a later
                        // call.
                        callback.addLogger(l);

                    }

                    $fr$pendingLoggers.clear();

                }

            }

            else {

                // Created on first need, so a manager that always finds a callback never allocates
                // the set.
                if ($fr$pendingLoggers == null) {

                    $fr$pendingLoggers = new HashSet<Logger>();

                }

                // Caps the set at 500 entries. With 500 already pending, a new logger is not
                // stored and only a debug error is logged, so it never reaches the callback.
                // Adding the same logger again does not grow the HashSet.
                if ($fr$pendingLoggers.size() < 500) {

                    $fr$pendingLoggers.add(logger);

                } else {

                    MixinUtils.debugLogError("$fr$pendingLoggers limit hit", null);

                }

            }

        }

        catch (Throwable t) {

            MixinUtils.debugLogError("Failed to addLogger", t);

        }

        return rtn;

    }

    public static interface IFRClassLoaderLogManager {

    }

}
