/*
 * Builds Firebase components that each add one Dependency to the set that ComponentDescriptor
 * reads. Either the version is fixed up front, or it is computed from the Context when the
 * container creates the component.
 */
package app.component;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;

public class ComponentFactory {

    public static Component<?> of(String name, String version) {
        return Component.intoSet(Dependency.create(name, version), Dependency.class);
    }

    public static Component<?> withContext(String name, Resolver<Context> versionResolver) {
        return Component.intoSetBuilder(Dependency.class)
                .add(com.google.firebase.components.Dependency.required(Context.class))
                .factory(container -> create(name, versionResolver, container))
                .build();
    }

    /**
     * The resolver is called only when the container runs the factory, and never at build time.
     */
    private static Dependency create(String name, Resolver versionResolver, ComponentContainer container) {
        return Dependency.create(name, versionResolver.resolve(container.get(Context.class)));
    }

    public interface Resolver<T> {
        String resolve(T input);
    }
}
