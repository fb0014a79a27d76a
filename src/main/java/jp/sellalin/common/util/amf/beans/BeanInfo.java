/*
 * Discovers the readable and writable properties of a Java type by reflection and caches one
 * result per Type in a shared pool. The constructor resolves the raw class, gathers its public
 * getters, is-getters, setters and public fields into an insertion-ordered map of Property
 * objects, and then keeps the readable ones as read-only name and property lists. Callers obtain
 * instances through getBeanInfo, then read or write values through getProperty or
 * getReadProperties, and create objects with newInstance, which needs a public no-argument
 * constructor. Each Property holds the getter, setter or field for one name and resolves its
 * generic types against the owning type.
 */
package jp.sellalin.common.util.amf.beans;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.sellalin.common.util.amf.util.CachePool;

/**
 * クラス情報の格納
 */
public class BeanInfo {

	/**
	 * Shared by all threads; every read or write of the pool is synchronized on the pool itself.
	 */
	private static final CachePool<Type, BeanInfo> POOL = new CachePool<>(1024);
    private Class<?> clazz;

    /**
     * Volatile so that a thread that sees true also sees the constructor value written before it.
     */
    private volatile boolean constructorInitialized;
    private Constructor<?> constructor;

    private List<String> readPropertyNames;
    private List<IProperty> readProperties;
    private Map<String, Property> propertyMap;

    /**
	 * 対象の型
	 */
    private Type type;

    /**
     * {@link BeanInfo}の取得
     * @param type
     * @return
     */
	public static BeanInfo getBeanInfo(Type type) {

		BeanInfo beanInfo = null;

		final CachePool<Type, BeanInfo> pool = POOL;

		synchronized (pool) {
			beanInfo = pool.get(type);
		}

		// The BeanInfo is built outside the lock so slow reflection does not block other callers;
		// if two threads race, the re-check under the lock keeps whichever was stored first, so
		// callers end up sharing one instance per type.
		if (beanInfo == null) {
			beanInfo = new BeanInfo(type);
			synchronized (pool) {
				if (pool.containsKey(type)) {
					beanInfo = pool.get(type);
				} else {
					pool.put(type, beanInfo);
				}
			}
		}

		return beanInfo;
	}

	/**
     * キャッシュのクリア
     */
	public static void clearCache() {

		final CachePool<Type, BeanInfo> pool = POOL;

		synchronized (pool) {
			pool.clear();
		}
	}

	/**
     * プロパティの読み込み用コンストラクタ
     * @param type
     */
	public BeanInfo(final Type type) {
		this.type = type;

		this.clazz = ClassUtil.getRawClass(type);

		Map<String, Property> map = new LinkedHashMap<String, Property>();
		addClassProperties(map, this.clazz);

		// Readable entries are counted first so both lists can be sized exactly.
		int count = 0;
		for (Map.Entry<String, Property> entry : map.entrySet()) {
			if (entry.getValue().isReadable()) {
				count++;
			}
		}

		List<String> names = new ArrayList<String>(count);
		List<IProperty> propertyList = new ArrayList<IProperty>(count);

		for (Map.Entry<String, Property> entry : map.entrySet()) {
			if (entry.getValue().isReadable()) {
				names.add(entry.getKey());
				propertyList.add(entry.getValue());
			}
		}

		// The two lists hold only readable properties, while propertyMap keeps every entry,
		// write-only ones included, for getProperty.
		this.readPropertyNames = Collections.unmodifiableList(names);
		this.readProperties = Collections.unmodifiableList(propertyList);
		this.propertyMap = map;
	}

	/**
     * プロパティの追加
     * @param map
     * @param clazz
     */
	private void addClassProperties(Map<String, Property> map, Class<?> clazz) {
		// getMethods returns only public methods, inherited ones included.
		Method[] methods = clazz.getMethods();

		for (Method method : methods) {
			int modifier = method.getModifiers();

			if (Modifier.isStatic(modifier)) {
				continue;
			}

			if (Modifier.isTransient(modifier)) {
				continue;
			}

			if (method.isSynthetic()) {
				continue;
			}

			if (method.isBridge()) {
				continue;
			}

			// Skips getClass and other Object methods, so no "class" property appears.
			if (method.getDeclaringClass().equals(Object.class)) {
				continue;
			}

			String methodName = method.getName();

			// The prefix length, 3 or 2, marks where the property name starts in the method name.
			if (methodName.startsWith("get")) {
				addMethodAsGetter(map, methodName, 3, method);
			} else if (methodName.startsWith("is")) {
				addMethodAsGetter(map, methodName, 2, method);
			} else if (methodName.startsWith("set")) {
				addMethodAsSetter(map, methodName, 3, method);
			}
		}

		// Fields are added after all methods, so a field only fills in what the accessors left
		// missing (see Property.setField).
		Field[] fields = clazz.getFields();

		for (Field field : fields) {
			int modifier = field.getModifiers();

			if (Modifier.isStatic(modifier)) {
				continue;
			}

			if (Modifier.isTransient(modifier)) {
				continue;
			}

			if (field.isSynthetic()) {
				continue;
			}

			if (field.getDeclaringClass().equals(Object.class)) {
				continue;
			}

			addField(map, field);
		}
	}

	/**
     * getter procedure methodのうち、プロパティ名とみなすメソッドを追加します。
     * @param map
     * @param methodName
     * @param index
     * @param method
     */
    private void addMethodAsGetter(Map<String, Property> map, String methodName, int index, Method method) {
    	// An uppercase letter must follow the prefix: getName qualifies, but get, getter or
    	// isolate do not.
    	if (!(methodName.length() > index && Character.isUpperCase(methodName.charAt(index)))) {
    		return;
    	}

    	if (method.getParameterTypes().length != 0) {
    		return;
    	}

    	if (method.getReturnType().equals(void.class)) {
    		return;
    	}

    	// If two getters map to one name, such as getFoo and isFoo, whichever is seen first is
    	// kept, because setGetter ignores later ones.
    	String propertyName = toPropertyName(methodName, index);
    	Property property = map.get(propertyName);
    	if (property == null) {
    		property = new Property(this.type, propertyName);
    		map.put(propertyName, property);
    	}

    	property.setGetter(method);
    }

    /**
     * setter procedure methodのうち、プロパティ名とみなすメソッドを追加します。
     * @param map
     * @param methodName
     * @param index
     * @param method
     */
	private void addMethodAsSetter(Map<String, Property> map, String methodName, int index, Method method) {
    	// The return type is not checked, so a one-argument setX that returns a value still counts
    	// as a setter.
    	if (!(methodName.length() > index && Character.isUpperCase(methodName.charAt(index)))) {
    		return;
    	}

    	if (!(method.getParameterTypes().length == 1)) {
    		return;
    	}

    	String propertyName = toPropertyName(methodName, index);
    	Property property = map.get(propertyName);
    	if (property == null) {
    		property = new Property(this.type, propertyName);
    		map.put(propertyName, property);
    	}

    	property.setSetter(method);
	}

	/**
	 * プロパティ名として取得
	 * @param methodName
	 * @param index
	 * @return
	 */
	private String toPropertyName(String methodName, int index) {
		// Lowercases only the first letter after the prefix: getURL gives uRL, and isActive gives
		// active.
		return methodName.substring(index, index + 1).toLowerCase().concat(methodName.substring(index + 1));
	}

	/**
     * 取得対象の設定
     * @param map
     * @param field
     */
	private void addField(Map<String, Property> map, Field field) {
    	// The field name is used as is, so a field and its accessors share one Property only when
    	// the names match exactly.
    	String fieldName = field.getName();
    	Property property = map.get(fieldName);
    	if (property == null) {
    		property = new Property(this.type, fieldName);
    		map.put(fieldName, property);
    	}

    	property.setField(field);
	}

	/**
	 * Creates an object through a public no-argument constructor and returns null when there is
	 * none or when construction throws; after a throw the constructor is cleared, so later calls
	 * also return null.
	 */
	public Object newInstance() {

		if (!this.constructorInitialized) {
			try {
				this.constructor = this.clazz.getConstructor((Class<?>[]) null);
			} catch (Exception e) {
				this.constructor = null;
			}
			// Set only once the lookup is done, so no other thread sees it with no constructor yet.
			this.constructorInitialized = true;
		}

		if (this.constructor == null) {
			return null;
		}

		try {
			return this.constructor.newInstance((Object[]) null);
		} catch (Exception e) {
			this.constructor = null;
			return null;
		}
	}

	public List<String> getReadPropertyNames() {
		return this.readPropertyNames;
	}

	public List<IProperty> getReadProperties() {
		return this.readProperties;
	}

	/**
	 * Searches the full map, so write-only properties are found too; an unknown name throws
	 * instead of returning null.
	 */
	public IProperty getProperty(String name) {
		IProperty property = this.propertyMap.get(name);
		if (property == null) {
			throw new NoSuchPropertyException(this.clazz, name);
		}
		return property;
	}

    /**
     * プロパティとみなされる要素を持つクラスです。
     */
	private static class Property implements IProperty {
		private Type type;

		private String propertyName;

		private boolean readable;
		private boolean writable;

		private Type readPropertyType;
		private Type writePropertyType;

		private Method getter;

		private Method setter;

		private Field field;

		/**
		 * コンストラクタ
		 * @param type
		 * @param propertyName
		 */
		public Property(Type type, String propertyName) {
			super();
			this.type = type;
			this.propertyName = propertyName;
		}

		/**
		 * ゲッターの設定
		 * @param getter
		 */
		public void setGetter(Method getter) {
			// 設定対象がない場合もしくは既に設定済みの場合
			if (getter == null || this.getter != null) {
				return;
			}

			this.getter = getter;
			this.readable = true;
			// The owning type, not the getter's declaring class, is what the return type is
			// resolved against.
			this.readPropertyType = ClassUtil.resolveActualReturnType(this.type, getter);
		}

		/**
		 * セッターの設定
		 * @param setter
		 */
		public void setSetter(Method setter) {
			// 設定対象がない場合もしくは既に設定済みの場合
			if (setter == null || this.setter != null) {
				return;
			}

			this.setter = setter;
			this.writable = true;
			this.writePropertyType = ClassUtil.resolveActualParameterType(this.type, setter, 0);
		}

		public void setField(Field field) {
			// 設定対象がない場合、既に設定済みの場合、ゲッターとセッターの両方が存在する場合
			if (field == null || this.field != null || (setter != null && getter != null)) {
				return;
			}

			this.field = field;

			// フィールドから抽出
			Type propertyType = ClassUtil.resolveActualFieldType(this.type, field);

			// For a public field with only a getter, reads use the getter and writes use the
			// field.
			if (setter == null) {
				this.writePropertyType = propertyType;
				this.writable = true;
			}

			if (getter == null) {
				this.readPropertyType = propertyType;
				this.readable = true;
			}
		}

		@Override
		public String getPropertyName() {
			return this.propertyName;
		}

		@Override
		public Type getPropertyType() {
			// Prefers the read type and falls back to the write type for write-only properties.
			return this.readPropertyType != null ? this.readPropertyType : this.writePropertyType;
		}

		@Override
		public Type getReadType() {
			return this.readPropertyType;
		}

		@Override
		public Type getWriteType() {
			return this.writePropertyType;
		}

		@Override
		public Object getValue(Object obj) {
			// The getter wins over the field; reflection failures are wrapped in RuntimeException,
			// and a property with neither returns null.
			if (this.getter != null) {
				try {
					return this.getter.invoke(obj, (Object[]) null);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				}
			}
			if (this.field != null) {
				try {
					return this.field.get(obj);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			return null;
		}

		@Override
		public void setValue(Object obj, Object value) {
			// The setter wins over the field; reflection failures are wrapped in RuntimeException,
			// and with neither present the call does nothing.
			if (this.setter != null) {
				try {
					this.setter.invoke(obj, value);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				}
				return;
			}
			if (this.field != null) {
				try {
					this.field.set(obj, value);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				return;
			}
		}

		@Override
		public boolean isReadable() {
			return this.readable;
		}

		@Override
		public boolean isWritable() {
			return this.writable;
		}



	}


}
