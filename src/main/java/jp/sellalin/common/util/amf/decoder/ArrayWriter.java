/*
 * Builds the proxy that collects an array's elements for a given target type and expected length.
 * An array target gets a Java array of its component type. Any other target gets a Collection,
 * made in this order: by the option's factory for that exact raw class, by instantiating a
 * concrete Collection class, or by the option's factory for Collection. Each proxy reports the
 * element type and takes elements one at a time through addElement.
 */
package jp.sellalin.common.util.amf.decoder;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.Collection;

import jp.sellalin.common.util.amf.beans.ClassUtil;

public class ArrayWriter implements IArrayWriter {

    private final ArrayWriterOption option;

    public ArrayWriter() {
        this(ArrayWriterOption.getDefault());
    }

    public ArrayWriter(ArrayWriterOption option) {
        this.option = option;
    }

    @Override
    public IArrayProxy getArrayProxy(Type type, int len) {

        Class<?> rawClass = ClassUtil.getRawClass(type);
        if (rawClass.isArray()) {

            // For a generic array such as List<String>[], the element keeps its type argument,
            // List<String>; for a plain array class it is the raw component type.
            Type heteroType = type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType() : rawClass.getComponentType();
            return new ArrayProxyImpl(heteroType, len);

        } else {

            Type heteroType;

            if (Collection.class.isAssignableFrom(rawClass)) {

                // The element type is the first resolved parameter type of add(Object), for
                // example String for an ArrayList<String> target.
                heteroType = ClassUtil.resolveActualParameterTypes(type, "add", Object.class)[0];

            } else {

                // Targets that are not Collections, such as Object, take untyped elements.
                heteroType = Object.class;
            }

            CollectionProxyImpl array = null;

            // try get factory
            ArrayWriterOption.IArrayFactory<Collection<Object>> factory = option.getFactory(rawClass);
            // The lookup matches the exact raw class only, so a subclass of ArrayList misses the
            // ArrayList factory and is instantiated below instead.
            if (factory != null) {

                // found factory class
                array = new CollectionProxyImpl(factory.newInstance(len), heteroType);

            } else {

                // An interface with no registered factory, or a class for which
                // ClassUtil.newInstance returns null, leaves array null.
                if (rawClass.isInterface() == false && Collection.class.isAssignableFrom(rawClass)) {

                    Collection<?> instance = (Collection<?>) ClassUtil.newInstance(rawClass);
                    if (instance != null) {
                        array = new CollectionProxyImpl(instance, heteroType);
                    }
                }
            }

            if (array == null) {

                // use default factory
                ArrayWriterOption.IArrayFactory<Collection<Object>> defFactory = option.getFactory(Collection.class);
                return new CollectionProxyImpl(defFactory.newInstance(len), heteroType);

            } else {

                return array;
            }
        }
    }

    /**
     * Fills a Java array in order. A negative length defers allocation until setSize, which may
     * run only while no array exists.
     */
    private static class ArrayProxyImpl implements IArrayProxy {

        private final Type heteroType;
        private Object array;
        private int index;

        public ArrayProxyImpl(Type heteroType, int length) {

            this.heteroType = heteroType;
            this.index = 0;

            if (length >= 0) {
                setInstance(length);
            }
        }

        private void setInstance(int length) {

            Class<?> type = ClassUtil.getRawClass(heteroType);
            // The array is built from the raw class, so a List<String> element type produces a
            // List[].
            this.array = Array.newInstance(type, length);
        }

        @Override
        public void setSize(int length) {

            // A second allocation would discard the elements written so far, so it is rejected.
            if (array != null)
                throw new IllegalStateException();

            setInstance(length);
        }

        @Override
        public Type getElementType() {
            return heteroType;
        }

        @Override
        public void addElement(Object value) {

            // The index only grows. Adding past the allocated length makes Array.set throw
            // ArrayIndexOutOfBoundsException, and a value of the wrong type makes it throw
            // IllegalArgumentException.
            Array.set(array, index++, value);
        }

        @Override
        public Object getInstance() {
            return array;
        }

        @Override
        public void setInstance(Object instance) {
            array = instance;
        }
    }

    /**
     * Wraps a ready-made collection that grows as elements arrive, so setSize has nothing to do.
     * getInstance starts as the collection; after setInstance it returns the new object, while
     * addElement keeps adding to the original collection.
     */
    private static class CollectionProxyImpl implements IArrayProxy {

        private final Collection<Object> collection;
        private final Type heteroType;
        private Object instance;

        public CollectionProxyImpl(Collection<?> collection, Type heteroType) {

            this.collection = (Collection<Object>) collection;
            this.instance = collection;
            this.heteroType = heteroType;
        }

        @Override
        public Type getElementType() {
            return heteroType;
        }

        @Override
        public void addElement(Object value) {
            collection.add(value);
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
        public void setSize(int size) {
            // do nothing...
        }
    }
}
