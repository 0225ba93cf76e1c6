/*
 * Stand-in for the monitoring agent's entry point (the agent itself can't be had): hands the
 * recording host to Management and installs the weaver.
 */
package agent;

import java.lang.instrument.Instrumentation;
import java.management.fusionreactor.Management;

public class Agent {
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        Management.setTransactionFactory(Host.INSTANCE);
        Management.setSystemUtils(Host.INSTANCE);
        Management.setCatalinaClassLoaderLogManager(Host.INSTANCE);
        instrumentation.addTransformer(new Weaver());
    }
}
