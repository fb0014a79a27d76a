/*
 * Holds decoding settings for ObjectWriter: proxy factories keyed by exact class, and the set of
 * class names that an alias may resolve to. getProxy makes a fresh proxy from the matching factory
 * on each call, or returns null when no factory is registered for that class. No class is allowed
 * at first, so an alias names no class until allowClass registers one. The shared default instance
 * starts out empty.
 */
package jp.sellalin.common.util.amf.decoder;

import java.util.HashMap;
import java.util.HashSet;

/**
 * read decoding option
 * 
 */
public class ObjectWriterOption {

    private static final ObjectWriterOption DEFAULT_OPTION = new ObjectWriterOption();

    public static ObjectWriterOption getDefault() {

        return DEFAULT_OPTION;
    }

    private HashMap<Class<?>, IObjectProxyFactory> factories = new HashMap<Class<?>, IObjectProxyFactory>();

    public void putFactory(Class<?> cl, IObjectProxyFactory factory) {

        factories.put(cl, factory);
    }

    private HashSet<String> allowedClassNames = new HashSet<String>();

    /**
     * allow objects whose alias names this class to decode to it
     */
    public void allowClass(Class<?> cl) {

        // Names are stored in getName form, so a nested class is matched as Outer$Inner.
        allowedClassNames.add(cl.getName());
    }

    public boolean isAllowed(String className) {

        return allowedClassNames.contains(className);
    }

    public IObjectWriter.IObjectProxy getProxy(Class<?> cl) {

        IObjectProxyFactory factory = factories.get(cl);
        if (factory != null) {
            return factory.newProxy();
        } else {
            return null;
        }
    }

    public interface IObjectProxyFactory {

        /**
         * create new proxy
         */
        public IObjectWriter.IObjectProxy newProxy();
    }
}
