/*
 * Runs with Tomcat JULI as the log manager and checks the woven manager's callbacks. Loggers
 * created after a callback is set are handed to the host. Loggers created earlier are handed over
 * when the callback is set. reset reports the root logger and the logger map. A JULI FileHandler
 * is also checked for its prefix and suffix.
 */
package mixins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.api.catalina.FileHandlerMixin;
import java.mixins.fusionreactor.api.catalina.JuliClassLoaderLogManagerMixin;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.juli.FileHandler;
import org.junit.Test;

import agent.Host;

/** Runs in its own JVM with Tomcat JULI as java.util.logging.manager (see pom.xml). */
public class JuliLoggingTest {
    private static final Host HOST = Host.INSTANCE;

    @Test
    public void loggersReachTheCallbackKeptOnesOnceAndResetToo() {
        assertTrue(LogManager.getLogManager() instanceof JuliClassLoaderLogManagerMixin.IFRClassLoaderLogManager);
        // Clearing the callback first means "juli.kept" is created with no receiver, so it can
        // reach the host only when the callback is set below.
        Management.setCatalinaClassLoaderLogManager(null);
        Logger kept = Logger.getLogger("juli.kept");
        int before = HOST.loggers.size();
        Management.setCatalinaClassLoaderLogManager(HOST);
        Logger first = Logger.getLogger("juli.first");
        List<Logger> handed = new ArrayList<>(HOST.loggers.subList(before, HOST.loggers.size()));
        assertSame(first, handed.get(0));
        assertTrue(handed.contains(kept));
        Logger second = Logger.getLogger("juli.second");
        // Only the new logger follows, so loggers already handed over are not sent again.
        assertEquals(Collections.singletonList(second), HOST.loggers.subList(before + handed.size(), HOST.loggers.size()));

        LogManager.getLogManager().reset();
        Object[] reset = HOST.resets.get(HOST.resets.size() - 1);
        // The latest reset entry holds the root logger first and the name-to-logger map second.
        assertSame(Logger.getLogger(""), reset[0]);
        assertSame(first, ((Map<?, ?>) reset[1]).get("juli.first"));
    }

    @Test
    public void fileHandlerGivesItsPrefixAndSuffix() throws Exception {
        File dir = Files.createTempDirectory("juli").toFile();
        FileHandler handler = new FileHandler(dir.getPath(), "app.", ".log");
        try {
            FileHandlerMixin.IFileHandler mixin = (FileHandlerMixin.IFileHandler) (Object) handler;
            assertEquals("app. .log", mixin.$fr$getPrefix() + " " + mixin.$fr$getSuffix());
        } finally {
            handler.close();
        }
    }
}
