/*
 * Picks the proxy that receives a decoded object's content, based on the target type and the
 * object's alias. The ArrayCollection alias gets a proxy that reads an inner array as its external
 * body. Otherwise the chosen class is matched, in order, to a registered proxy factory, a Map, an
 * Externalizable or a bean. Anything that cannot be built falls back to an AmfObject map tagged
 * with the alias. Each proxy either takes named properties through setProperty or reads itself
 * through readExternal, as isExternalizable reports.
 */
package jp.sellalin.common.util.amf.decoder;

import java.io.Externalizable;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.sellalin.common.util.amf.AmfDecoder;
import jp.sellalin.common.util.amf.AmfObject;
import jp.sellalin.common.util.amf.Converter;
import jp.sellalin.common.util.amf.IllegalDataFormat;
import jp.sellalin.common.util.amf.beans.BeanInfo;
import jp.sellalin.common.util.amf.beans.ClassUtil;
import jp.sellalin.common.util.amf.util.Wrapper;

public class ObjectWriter implements IObjectWriter {

    private final static String ARRAY_COLLECTION = "flex.messaging.io.ArrayCollection";
    private final ObjectWriterOption option;

    public ObjectWriter() {
        this(ObjectWriterOption.getDefault());
    }

    public ObjectWriter(ObjectWriterOption option) {
        this.option = option;
    }

    @Override
    public IObjectProxy getObjectProxy(Type heteroType, String alias) {

        // This check comes before any class lookup, so this alias is handled the same way for
        // every target type.
        if (ARRAY_COLLECTION.equals(alias)) {
            return new ArrayCollectionProxy(heteroType);
        } else {

            Class<?> rawClass = ClassUtil.getRawClass(heteroType);

            Class<?> aliasType = null;
            // Only a class the option allows is looked up by its alias; any other alias stays a name.
            if (alias != null && alias.length() > 0 && option.isAllowed(alias)) {
                Class<?> c = ClassUtil.findClass(alias);
                // A class that does not fit the target type is ignored, and the target's raw class
                // is used instead.
                if (ClassUtil.isAssignable(c, heteroType)) {
                    aliasType = c;
                }
            }

            if (aliasType == null) {
                aliasType = rawClass;
            }

            // A registered factory takes priority over every built-in choice; it is looked up by
            // exact class.
            IObjectProxy proxy = option.getProxy(aliasType);
            if (proxy == null) {

                if (Map.class.isAssignableFrom(aliasType)) {

                    // A Map interface gets a LinkedHashMap, which keeps keys in arrival order.
                    if (aliasType.isInterface()) {
                        proxy = new MapProxy(new LinkedHashMap<Object, Object>(), heteroType);
                    } else {
                        @SuppressWarnings("unchecked")
                        Map<Object, Object> map = (Map<Object, Object>) ClassUtil.newInstance(aliasType);
                        if (map != null) {
                            proxy = new MapProxy(map, heteroType);
                        }
                    }

                } else if (!aliasType.equals(Object.class)) {

                    Object obj = ClassUtil.newInstance(aliasType);
                    if (obj != null) {
                        if (obj instanceof Externalizable) {
                            proxy = new ExternalizableProxy((Externalizable) obj);
                        } else {
                            // When the alias chose the class, bean properties come from that
                            // class; otherwise they come from the generic target type, so
                            // parameterized property types stay resolved.
                            proxy = new BeanProxy(obj, (aliasType != rawClass) ? aliasType : heteroType);
                        }
                    }
                }

                // This is reached for Object targets or when instantiation returns null. For
                // example, an alias the option does not allow, with an Object target, yields an
                // AmfObject carrying that alias.
                if (proxy == null) {
                    proxy = new AmfObjectProxy(alias);
                }
            }

            return proxy;
        }
    }

    /**
     * Collects properties by name into an AmfObject, and every property reports type Object.
     * setInstance changes only what getInstance returns; setProperty still writes to the map.
     */
    private static class AmfObjectProxy implements IObjectProxy {

        static final int DEFAULT_INITIAL_CAPACITY = 16;

        private Map<String, Object> map;
        private Object instance;

        public AmfObjectProxy(String alias) {
            this(alias, DEFAULT_INITIAL_CAPACITY);
        }

        public AmfObjectProxy(String alias, int initialCapacity) {

            this.map = new AmfObject(alias, initialCapacity);
            this.instance = map;
        }

        @Override
        public Object getInstance() {
            return instance;
        }

        @Override
        public void setInstance(Object instance) {
            this.instance = instance;
        }

        @Override
        public void readExternal(AmfDecoder decoder) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Type getPropertyType(String propertyName) {
            return Object.class;
        }

        @Override
        public void setProperty(String propertyName, Object value) {
            this.map.put(propertyName, value);
        }

        @Override
        public boolean isExternalizable() {
            return false;
        }
    }

    /**
     * Writes each property through BeanInfo for the given type, and reports the property's write
     * type so the value can be typed before it is set.
     */
    private static class BeanProxy implements IObjectProxy {

        private Object instance;
        private BeanInfo beanInfo;

        public BeanProxy(Object instance, Type heteroType) {

            if (instance == null) {
                throw new IllegalArgumentException();
            }

            this.instance = instance;
            this.beanInfo = BeanInfo.getBeanInfo(heteroType);
        }

        @Override
        public Object getInstance() {
            return instance;
        }

        @Override
        public void setInstance(Object instance) {
            this.instance = instance;
        }

        @Override
        public void readExternal(AmfDecoder decoder) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Type getPropertyType(String propertyName) {

            return beanInfo.getProperty(propertyName).getWriteType();
        }

        @Override
        public void setProperty(String propertyName, Object value) {

            beanInfo.getProperty(propertyName).setValue(instance, value);
        }

        @Override
        public boolean isExternalizable() {
            return false;
        }
    }

    /**
     * The object reads its own content, with the decoder passed as its ObjectInput; named
     * properties are unsupported.
     */
    private static class ExternalizableProxy implements IObjectProxy {

        private Externalizable externalizable;
        private Object instance;

        public ExternalizableProxy(Externalizable externalizable) {

            this.externalizable = externalizable;
            this.instance = externalizable;
        }

        @Override
        public Object getInstance() {
            return instance;
        }

        @Override
        public void setInstance(Object instance) {
            this.instance = instance;
        }

        @Override
        public void readExternal(AmfDecoder decoder) throws IOException {

            try {

                externalizable.readExternal(decoder);

            } catch (ClassNotFoundException e) {
                // readExternal may declare only IOException here, so the checked
                // ClassNotFoundException is wrapped in an unchecked exception.
                throw new RuntimeException(e);
            }
        }

        @Override
        public Class<?> getPropertyType(String propertyName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setProperty(String propertyName, Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isExternalizable() {
            return true;
        }
    }

    /**
     * Reads its body as one array, decoded against the target type; named properties are
     * unsupported.
     */
    private static class ArrayCollectionProxy implements IObjectProxy {

        private Type type;
        private Wrapper instance;

        public ArrayCollectionProxy(Type type) {

            this.type = type;
            this.instance = new Wrapper();
        }

        @Override
        public Object getInstance() {
            return instance.getInstance();
        }

        @Override
        public void setInstance(Object instance) {
            this.instance.setInstance(instance);
        }

        @Override
        public Type getPropertyType(String propertyName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setProperty(String propertyName, Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void readExternal(AmfDecoder decoder) throws IOException {

            // The first byte of the body must be 0x09; any other value rejects the data before the
            // array is read.
            int b = decoder.readUnsignedByte();
            if (b != 0x09) {
                // bad format
                throw new IllegalDataFormat();
            } else {
                // The wrapper is passed to readAmfArray, and getInstance returns whatever the
                // wrapper holds afterwards.
                decoder.readAmfArray(type, instance);
            }
        }

        @Override
        public boolean isExternalizable() {
            return true;
        }
    }

    /**
     * Key and value classes come from resolving put(Object, Object) on the target type;
     * Map<Integer, Date>, for example, gives Integer keys and Date values. setProperty passes each
     * property name and value through the shared default Converter to those classes before putting
     * them.
     */
    private static class MapProxy implements IObjectProxy {

        private static Converter converter = Converter.getDefault();

        private Map<Object, Object> map;
        private Object instance;
        private Class<?> keyClass;
        private Class<?> valueClass;
        private Type valueType;

        public MapProxy(Map<Object, Object> map, Type type) {

            this.map = map;
            this.instance = map;
            Type[] types = ClassUtil.resolveActualParameterTypes(type, "put", Object.class, Object.class);
            this.keyClass = ClassUtil.getRawClass(types[0]);
            this.valueClass = ClassUtil.getRawClass(types[1]);
            // valueType keeps type arguments, such as List<String>, for getPropertyType, while
            // valueClass stays raw for conversion.
            this.valueType = types[1];
        }

        @Override
        public Object getInstance() {
            return instance;
        }

        @Override
        public void setInstance(Object instance) {
            this.instance = instance;
        }

        @Override
        public void readExternal(AmfDecoder decoder) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Type getPropertyType(String propertyName) {
            return this.valueType;
        }

        @Override
        public void setProperty(String propertyName, Object value) {

            map.put(converter.convert(keyClass, propertyName),
                    converter.convert(valueClass, value));
        }

        @Override
        public boolean isExternalizable() {
            return false;
        }
    }
}
