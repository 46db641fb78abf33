/*
 * Immutable name and value pair, used by ConnectThread to build form parameters for
 * HttpUtil.postForm. Equality compares both name and value.
 */
package com.aldano.parentcytransport;

import java.io.Serializable;

public class NameValuePair implements Cloneable, Serializable {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        // A null name is replaced by the literal "Name", so name is never null, while value may be
        // null.
        if (name == null) {
            name = "Name";
        }
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NameValuePair)) {
            return false;
        }
        NameValuePair other = (NameValuePair) obj;
        if (!this.name.equals(other.name) || !this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A null value prints only the name; otherwise the result is "name=value", with the
        // builder sized to that exact length, so "mac=AABB" needs 8 characters.
        if (this.value == null) {
            return this.name;
        }
        StringBuilder buffer = new StringBuilder(((this.name.length() + 1) + this.value.length()));
        buffer.append(this.name);
        buffer.append("=");
        buffer.append(this.value);
        return buffer.toString();
    }
}
