package app.component;

import android.content.Context;

import z8.q_2;

public class ComponentFactory {

    /**
     * Registers a dependency whose name and version are fixed when this is called.
     */
    public static z8.d_2<?> of(String name, String version) {
        return z8.d_2.i(Dependency.create(name, version), Dependency.class);
    }

    public static z8.d_2<?> withContext(String name, Resolver<Context> versionResolver) {
        return z8.d_2.j(Dependency.class)
                .b(q_2.j(Context.class))
                .f(container -> create(name, versionResolver, container))
                .d();
    }

    /**
     * The version is whatever the resolver returns for the Context taken from the container,
     * passed on unchanged.
     */
    private static Dependency create(String name, Resolver versionResolver, z8.e_2 container) {
        return Dependency.create(name, versionResolver.resolve(container.a(Context.class)));
    }

    public interface Resolver<T> {
        String resolve(T input);
    }
}
