/*
 * Immutable name and version pair made through create; it does not override equals or hashCode, so
 * two instances with the same values are distinct members of a HashSet.
 */
package app.component;

/** A library name with its version. */
public final class Dependency {
    private final String name;
    private final String version;

    private Dependency(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Dependency create(String name, String version) {
        return new Dependency(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
