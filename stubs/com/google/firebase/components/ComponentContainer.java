// Stand-in for Firebase components' ComponentContainer (firebase-components is not in the build).
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Set<T> setOf(Class<T> type);
}
