// Stand-in for Firebase components' Component (firebase-components is not in the build): only what app.component calls.
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** How to make one value: what it needs and the factory that builds it. */
public final class Component<T> {
    public final Set<Dependency> dependencies;
    public final ComponentFactory<T> factory;

    private Component(Set<Dependency> dependencies, ComponentFactory<T> factory) {
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>();
    }

    public static <T> Builder<T> intoSetBuilder(Class<T> type) {
        return new Builder<>();
    }

    public static <T> Component<T> intoSet(T value, Class<T> type) {
        return new Component<>(Collections.emptySet(), container -> value);
    }

    public static final class Builder<T> {
        private final Set<Dependency> dependencies = new HashSet<>();
        private ComponentFactory<T> factory;

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            // Builds without a factory, unlike Firebase, whose build() throws if none was set.
            return new Component<>(dependencies, factory);
        }
    }
}
