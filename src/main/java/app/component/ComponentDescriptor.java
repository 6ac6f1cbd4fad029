/*
 * Registers a Firebase component that gathers every Dependency contributed to the container's set
 * and builds a space-separated name/version label from them once, at construction. Each describe()
 * call adds to that label whatever entries DependencySource holds at that moment. For example,
 * entries a/1.0 and b/2 give the label "a/1.0 b/2", in the set's iteration order.
 */
package app.component;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.ComponentContainer;

public class ComponentDescriptor implements Component {

    private final String label;
    private final DependencySource dependencySource;

    ComponentDescriptor(Set<Dependency> dependencies, DependencySource dependencySource) {
        this.label = joinDependencies(dependencies);
        this.dependencySource = dependencySource;
    }

    public static com.google.firebase.components.Component<Component> component() {
        return com.google.firebase.components.Component.builder(Component.class)
                .add(com.google.firebase.components.Dependency.setOf(Dependency.class))
                .factory(container -> createComponent(container))
                .build();
    }

    private static Component createComponent(ComponentContainer container) {
        return new ComponentDescriptor(container.setOf(Dependency.class), DependencySource.getInstance());
    }

    /**
     * A space goes only between entries, never after the last one, so an empty set yields an empty
     * string.
     */
    private static String joinDependencies(Set<Dependency> dependencies) {
        StringBuilder componentLabelBuilder = new StringBuilder();
        Iterator<Dependency> it = dependencies.iterator();
        while (it.hasNext()) {
            Dependency dependency = it.next();
            componentLabelBuilder
                    .append(dependency.getName())
                    .append('/')
                    .append(dependency.getVersion());
            if (it.hasNext()) {
                componentLabelBuilder.append(' ');
            }
        }
        return componentLabelBuilder.toString();
    }

    @Override
    public String describe() {
        // With no source entries, the label is returned unchanged; if the label is empty but the
        // source is not, the result starts with a space.
        if (dependencySource.getDependencies().isEmpty()) {
            return label;
        }

        return label + " " + joinDependencies(dependencySource.getDependencies());
    }
}
