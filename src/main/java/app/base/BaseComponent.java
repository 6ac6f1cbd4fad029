/*
 * Abstract coroutine-dispatcher base; the public constructor ignores its marker argument and runs
 * the private no-argument constructor.
 */
package app.base;

import kotlinx.coroutines.MainCoroutineDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseComponent extends MainCoroutineDispatcher {

    private BaseComponent() {}

    public BaseComponent(DefaultConstructorMarker marker) {
        this();
    }
}
