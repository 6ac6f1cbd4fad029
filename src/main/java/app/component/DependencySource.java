/*
 * Single eager instance holding a set of Dependency values; getDependencies returns a read-only
 * view over the live set, so it reflects later changes but rejects writes.
 */
package app.component;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The process-wide set of library versions. */
public final class DependencySource {
    private static final DependencySource INSTANCE = new DependencySource();
    private final Set<Dependency> dependencies = new HashSet<>();

    public static DependencySource getInstance() {
        return INSTANCE;
    }

    public Set<Dependency> getDependencies() {
        return Collections.unmodifiableSet(dependencies);
    }
}
