/*
 * Immutable description of a class's traits: a class name, whether dynamic members are allowed,
 * whether it is externalizable, and an ordered list of property names. The constructor turns a
 * null name into an empty string and a null list into an empty list, so neither getter returns
 * null. equals treats two instances as equal only when all four parts match, with property order
 * counting, and hashCode is built to agree with it.
 */
package jp.sellalin.common.util.amf;

import java.util.Collections;
import java.util.List;

public class TraitsInfo {

    /** クラス名 */
    private final String className;

    /** 動的プロパティを許可するかどうか */
    private final boolean dynamic;

    /** {@link Externalizable}を使用するかどうか */
    private final boolean externalizable;
    /**
     * Ordered property names, held as a read-only view of the list passed in, so later changes to
     * that list still show through here.
     */
    private final List<String> properties;

    public TraitsInfo(String className, boolean dynamic, boolean externalizable, List<String> properties) {
        super();

        this.className = ((className != null) ? className : "");
        this.dynamic = dynamic;
        this.externalizable = externalizable;
        if (properties != null) {
            this.properties = Collections.unmodifiableList(properties);
        } else {
            this.properties = Collections.emptyList();
        }
    }

    public int hashCode() {
        // Uses only the name and the property count, which stays consistent with equals since
        // equal instances share both; two traits of one class with 3 differently named properties
        // still hash alike.
        return this.className.hashCode() * 31 + this.properties.size();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof TraitsInfo) {
            TraitsInfo otherInstance = (TraitsInfo) object;
            if (!(className.equals(otherInstance.className))) {
                return false;
            }
            if (!(dynamic == otherInstance.dynamic)) {
                return false;
            }
            if (!(externalizable == otherInstance.externalizable)) {
                return false;
            }
            // The same list instance means the same contents, so the per-element check can be
            // skipped.
            if (this.properties == otherInstance.properties) {
                return true;
            }
            int propertiesSizeThis = this.properties.size();
            if (propertiesSizeThis != otherInstance.properties.size()) {
                return false;
            }
            // Compares names position by position, so the same names in a different order make the
            // traits unequal.
            for (int index = 0; index < propertiesSizeThis; index++) {
                if (!(this.properties.get(index).equals(otherInstance.properties.get(index)))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * クラス名
     * @return
     */
    public String getClassName() {
		return className;
	}

    /**
     * 動的プロパティ
     * @return
     */
	public boolean isDynamic() {
		return dynamic;
	}

	/**
	 * {@link Externalizable}を利用するかどうか
	 * @return
	 */
	public boolean isExternalizable() {
		return externalizable;
	}

	/**
	 * 標準プロパティ
	 * @return
	 */
	public List<String> getProperties() {
		return properties;
	}

}
