// Stand-in for Firebase components' Dependency (firebase-components is not in the build).
package com.google.firebase.components;

/** A type a component needs: one required instance, or the set of all instances. */
public final class Dependency {
    public final Class<?> type;
    public final boolean set;

    private Dependency(Class<?> type, boolean set) {
        this.type = type;
        this.set = set;
    }

    public static Dependency required(Class<?> type) {
        return new Dependency(type, false);
    }

    public static Dependency setOf(Class<?> type) {
        return new Dependency(type, true);
    }
}
