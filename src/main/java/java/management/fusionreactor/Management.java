/*
 * Acts as a static registry through which agent-side objects are published and later looked up.
 * Each setter stores one reference in a static field, and its paired getter returns it. A getter
 * returns null until its setter has run, and a later set replaces the earlier value. Callers must
 * therefore set each object before relying on its getter.
 */
package java.management.fusionreactor;

import java.lang.reflect.InvocationHandler;

/**
 * Provides access to agent constructs.
 */

public class Management {
    private static InvocationHandler __fusionreactorAgent = null;
    private static ITransactionFactory transactionFactory;
    private static ISystemUtils systemUtils;
    private static ILuceeClassLoader luceeClassLoader;
    private static ICatalinaClassLoaderLogManager catalinaClassLoaderLogManager;

    public static InvocationHandler getFusionReactorAgent() {
        return __fusionreactorAgent;
    }

    public static void setFusionReactorAgent(InvocationHandler proxyFactory) {
        __fusionreactorAgent = proxyFactory;
    }

    /**
     * Takes Object and casts, so an argument that does not implement ITransactionFactory fails
     * here with ClassCastException, while null is stored as null.
     */
    public static void setTransactionFactory(Object txFactory) {
        transactionFactory = (ITransactionFactory) txFactory;
    }
    
    public static ITransactionFactory getTransactionFactory() {
        return transactionFactory;
    }

    /**
     * The same cast-on-set rule as setTransactionFactory applies here, for ISystemUtils.
     */
    public static void setSystemUtils(Object systemUtils) {
        Management.systemUtils = (ISystemUtils) systemUtils;
    }

    public static ISystemUtils getSystemUtils() {
        return systemUtils;
    }

    public static void setLuceeClassLoader(ILuceeClassLoader luceeClassLoader){
        Management.luceeClassLoader = luceeClassLoader;
    }

    public static ILuceeClassLoader getLuceeClassLoader(){
        return Management.luceeClassLoader;
    }

    public static ICatalinaClassLoaderLogManager getCatalinaClassLoaderLogManager(){
        return Management.catalinaClassLoaderLogManager;
    }

    public static void setCatalinaClassLoaderLogManager(ICatalinaClassLoaderLogManager catalinaClassLoaderLogManager){
        Management.catalinaClassLoaderLogManager = catalinaClassLoaderLogManager;
    }

}
