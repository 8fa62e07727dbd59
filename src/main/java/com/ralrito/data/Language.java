/*
 * Holds a language's id, display name and code as mutable strings, set either after the empty
 * constructor or all at once. Two languages are equal only when all three fields match, nulls
 * included.
 */
package com.ralrito.data;

/**
 * One language the user can pick; code is the ISO code sent to the server, e.g. "en_US".
 */
public class Language {

    private String id;
    private String name;
    private String code;

    public Language() {
    }

    public Language(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Language that = (Language) o;

        // Each field is compared null-safely: two nulls count as equal, while a null against a
        // value does not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return code != null ? code.equals(that.code) : that.code == null;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone; this stays consistent with equals, since equal languages always
        // share an id, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
