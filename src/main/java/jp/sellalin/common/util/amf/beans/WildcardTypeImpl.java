/*
 * Concrete WildcardType holding upper and lower bound arrays, with a null array taken as empty.
 * Both getters return copies of the arrays. equals compares both bound arrays with any
 * WildcardType, and hashCode XORs the two array hashes so it agrees with equals.
 */
package jp.sellalin.common.util.amf.beans;

import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Arrays;

public class WildcardTypeImpl implements WildcardType {

    private Type[] upperBounds;

    private Type[] lowerBounds;

    public WildcardTypeImpl(Type[] upperTypes, Type[] lowerTypes) {
        upperBounds = upperTypes == null ? new Type[0] : upperTypes;
        lowerBounds = lowerTypes == null ? new Type[0] : lowerTypes;
    }

    public Type[] getUpperBounds() {
        return upperBounds.clone();
    }

    public Type[] getLowerBounds() {
        return lowerBounds.clone();
    }

    public String toString() {
        // With no lower bound and either no upper bound or Object as the first upper bound, the
        // wildcard prints as a bare "?".
        if (lowerBounds.length == 0
                && (upperBounds.length == 0 || upperBounds[0].equals(Object.class))) {
            return "?";
        }

        StringBuilder buf = new StringBuilder();
        Type[] boundTypes = null;

        // A lower bound takes precedence: lower {Integer} gives "? super java.lang.Integer",
        // otherwise upper {Number} gives "? extends java.lang.Number", and several bounds are
        // joined with " & ".
        if (lowerBounds.length > 0) {
            buf.append("? super ");
            boundTypes = lowerBounds;
        } else {
            buf.append("? extends ");
            boundTypes = upperBounds;
        }

        boolean first = true;
        for (Type t : boundTypes) {
            if (!first) {
                buf.append(" & ");
            } else {
                first = false;
            }
            buf.append(t instanceof Class<?> ? ((Class<?>) t).getName() : t.toString());
        }

        return buf.toString();
    }

    public boolean equals(Object object) {
        if (object instanceof WildcardType) {
            WildcardType otherInstance = (WildcardType) object;
            return Arrays.equals(lowerBounds, otherInstance.getLowerBounds())
                    && Arrays.equals(upperBounds, otherInstance.getUpperBounds());
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        return Arrays.hashCode(lowerBounds) ^ Arrays.hashCode(upperBounds);
    }

}
