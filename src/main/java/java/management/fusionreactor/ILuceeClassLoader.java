/*
 * Declares one callback, classLoaded, which takes a raw Class.
 */
package java.management.fusionreactor;

public interface ILuceeClassLoader {
    public void classLoaded(Class clazz);
}
