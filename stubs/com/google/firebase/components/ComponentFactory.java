// Stand-in for Firebase components' ComponentFactory (firebase-components is not in the build).
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
