package app.base;

import app.coroutine.BaseScope;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseComponent extends BaseScope {

    /**
     * The only no-argument constructor is private, so subclasses must pass through the marker
     * constructor.
     */
    private BaseComponent() {}

    public BaseComponent(DefaultConstructorMarker marker) {
        this();
    }
}
