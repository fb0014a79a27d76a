/*
 * Holds a generic array type built from a component type; it equals any GenericArrayType with an
 * equal component, hashes by the component, and prints the component followed by "[]".
 */
package jp.sellalin.common.util.amf.beans;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

public class GenericArrayTypeImpl implements GenericArrayType {

    private final Type componentType;

    public GenericArrayTypeImpl(Type componentType) {
        this.componentType = componentType;
    }

    public Type getGenericComponentType() {
        return componentType;
    }

    public boolean equals(Object object) {
        // Compares against any GenericArrayType, including those the JDK makes.
        if (object instanceof GenericArrayType) {
            Type other = ((GenericArrayType) object).getGenericComponentType();
            // Two null components count as equal, and hashCode gives 0 for null to match.
            return componentType == null ? other == null : componentType.equals(other);
        }
        return false;
    }

    public int hashCode() {
        return componentType == null ? 0 : componentType.hashCode();
    }

    public String toString() {
        // A Class component prints by getName, so String gives java.lang.String[].
        return (componentType instanceof Class<?> ? ((Class<?>) componentType).getName() : String.valueOf(componentType)) + "[]";
    }

}
