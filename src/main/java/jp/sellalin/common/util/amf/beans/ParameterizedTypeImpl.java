/*
 * Concrete ParameterizedType built from explicit type arguments, a raw class and an owner type, so
 * generic types can be assembled at run time. A null argument array becomes an empty one, and
 * getActualTypeArguments hands out a copy so callers cannot alter the stored arguments. equals
 * accepts any ParameterizedType with the same owner, raw type and arguments, so an instance can
 * equal one made by the JDK with the same parts.
 */
package jp.sellalin.common.util.amf.beans;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public class ParameterizedTypeImpl implements ParameterizedType {

    private final Type[] actualTypeArguments;

    private final Class<?> rawType;

    private final Type ownerType;

    public ParameterizedTypeImpl(Type[] typeArgs, Class<?> rawClass, Type ownerType) {
        if (typeArgs == null) {
            typeArgs = new Type[0];
        }
        actualTypeArguments = typeArgs;
        rawType = rawClass;
        this.ownerType = ownerType;
    }

    public Type[] getActualTypeArguments() {
        return actualTypeArguments.clone();
    }

    public Type getRawType() {
        return rawType;
    }

    public Type getOwnerType() {
        return ownerType;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ParameterizedType) {
            ParameterizedType otherInstance = (ParameterizedType) object;
            Type otherOwnerType = otherInstance.getOwnerType();
            Type otherRawType = otherInstance.getRawType();
            if (!((ownerType == null) ? (otherOwnerType == null) : ownerType.equals(otherOwnerType))) {
                return false;
            }
            if (!((rawType == null) ? (otherRawType == null) : rawType.equals(otherRawType))) {
                return false;
            }
            if (!Arrays.equals(actualTypeArguments, otherInstance.getActualTypeArguments())) {
                return false;
            }
            return true;
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        // XORs the hashes of the same three parts that equals compares; a null owner or raw type
        // contributes 0.
        return Arrays.hashCode(actualTypeArguments)
                ^ (ownerType == null ? 0 : ownerType.hashCode())
                ^ (rawType == null ? 0 : rawType.hashCode());
    }

    /**
     * Builds a readable name, for example raw java.util.Map with String and Integer gives
     * java.util.Map<java.lang.String, java.lang.Integer>.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();

        if (ownerType != null) {
            buf.append(ownerType instanceof Class<?> ? ((Class<?>) ownerType).getName() : ownerType.toString());
            buf.append(".");

            // A parameterized owner's text already includes the outer class name, so the "Outer$"
            // prefix is stripped from the nested class name: owner pkg.Outer<T> with raw
            // pkg.Outer$Inner prints pkg.Outer<T>.Inner.
            if (ownerType instanceof ParameterizedType) {
                String rawTypeName = rawType.getName();

                Type type = ((ParameterizedType)ownerType).getRawType();
                String prefix = ((Class<?>)type).getName() + "$";

                rawTypeName = rawTypeName.replace(prefix, "");

                buf.append(rawTypeName);

            } else {
                buf.append(rawType.getName());
            }
        }
        else {
            buf.append(rawType.getName());
        }

        // Class arguments print by getName and others by their own toString, separated by commas.
        if (actualTypeArguments != null &&
                actualTypeArguments.length > 0) {
            buf.append("<");

            boolean first = true;

            for (Type t : actualTypeArguments) {
                if (!first) {
                    buf.append(", ");
                } else {
                    first = false;
                }

                buf.append(t instanceof Class<?> ? ((Class<?>) t).getName() : t.toString());
            }

            buf.append(">");
        }

        return buf.toString();
    }

}
