package jp.sellalin.common.util.amf.decoder;

import java.util.HashMap;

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
