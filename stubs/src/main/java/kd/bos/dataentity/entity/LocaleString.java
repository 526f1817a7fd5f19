/* Stand-in for the host platform: a text in the user's language (the stand-in keeps one language). */
package kd.bos.dataentity.entity;

public class LocaleString {

    private String localeValue;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.localeValue = value;
    }

    public String getLocaleValue() {
        return localeValue;
    }

    @Override
    public String toString() {
        return localeValue == null ? "" : localeValue;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocaleString && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
