/*
 * Gives callers an event forwarder and a handler registry right away, before an analytics
 * connector exists, and upgrades both once the connector arrives. The constructor installs no-op
 * placeholders and asks the deferred connector for a callback. Handlers registered in the meantime
 * are queued. When the callback runs, a listener is registered on the connector, the queued
 * handlers are replayed into a real receiver, and both volatile fields are swapped under the
 * object lock. The objects returned by the two create methods read the fields on every call, so
 * they follow the swap without being recreated.
 */
package analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;

import deferred.DeferredValue;
import deferred.ValueProvider;

import diagnostics.Logger;

import eventlog.ConnectorEventLogger;
import eventlog.EventLogger;
import eventlog.HandlerEventReceiver;
import eventlog.TimedEventLogger;
import eventlog.UnavailableEventLogger;

import handlers.EventHandler;
import handlers.HandlerRegistry;
import handlers.NoOpHandlerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * AnalyticsConnector가 사용 가능해지면 이벤트 전달자와 핸들러 등록기를
 * 실제 구현으로 교체하는 헬퍼 클래스.
 */
public class AnalyticsBridge {

  private final DeferredValue<AnalyticsConnector> connectorProvider;
  private final List<EventHandler> pendingListeners;
  private volatile HandlerRegistry listenerSink;
  /**
   * forwardEvent reads this field without locking, and volatile makes the replacement written by
   * onConnectorAvailable visible to other threads.
   */
  private volatile EventLogger eventForwarder;

  public AnalyticsBridge(DeferredValue<AnalyticsConnector> connectorProvider) {
    this(connectorProvider, new NoOpHandlerRegistry(), new UnavailableEventLogger());
  }

  public AnalyticsBridge(
      DeferredValue<AnalyticsConnector> connectorProvider,
      HandlerRegistry listenerSink,
      EventLogger eventForwarder
  ) {
    this.connectorProvider = connectorProvider;
    this.listenerSink = listenerSink;
    this.pendingListeners = new ArrayList<>();
    this.eventForwarder = eventForwarder;

    registerWithConnector();
  }

  private void registerWithConnector() {
    connectorProvider.whenAvailable(provider -> AnalyticsBridge.this.onConnectorAvailable(provider));
  }

  private void forwardEvent(String name, Bundle params) {
    eventForwarder.logEvent(name, params);
  }

  private void addListener(EventHandler listener) {
    synchronized (this) {
      // While the placeholder registry is installed, the handler is kept for replay. After the
      // swap this check fails and the handler goes straight to the real receiver. Holding the lock
      // here and during the swap means no handler can be added between the replay and the field
      // update.
      if (listenerSink instanceof NoOpHandlerRegistry) {
        pendingListeners.add(listener);
      }
      listenerSink.register(listener);
    }
  }

  private void onConnectorAvailable(ValueProvider provider) {
    Logger.getLogger().debug("AnalyticsConnector now available.");
    AnalyticsConnector firebaseAnalytics =
        (AnalyticsConnector) provider.get();
    ConnectorEventLogger directLogger = new ConnectorEventLogger(firebaseAnalytics);

    AnalyticsListener listener = new AnalyticsListener();

    // If neither origin can be registered, nothing is swapped and the placeholders stay in place.
    if (registerCrashlyticsListener(firebaseAnalytics, listener) != null){
      Logger.getLogger().debug("Registered Firebase Analytics listener.");

      HandlerEventReceiver listenerSink = new HandlerEventReceiver();
      // Wraps the direct connector logger with a 500 millisecond setting. This object becomes the
      // receiver for events whose origin is "clx".
      TimedEventLogger eventForwarder = new TimedEventLogger(directLogger, 500, TimeUnit.MILLISECONDS);

      synchronized (this) {
        for (EventHandler pendingListener : pendingListeners) {
          listenerSink.register(pendingListener);
        }

        listener.setDefaultSink(listenerSink);
        listener.setCrashlyticsSink(eventForwarder);

        this.listenerSink = listenerSink;
        this.eventForwarder = eventForwarder;
      }
    } else {
      Logger.getLogger().warn("Could not register Firebase Analytics listener; a listener is already registered.");
    }
  }

  private static AnalyticsConnector.Handle registerCrashlyticsListener(
      AnalyticsConnector analytics,
      AnalyticsListener listener
  ) {
    AnalyticsConnector.Handle registration =
        analytics.registerListener("clx", listener);

      // The "clx" origin is tried first, and "crash" is tried only when that returns null. A null
      // from both is returned to the caller as failure.
      if (registration == null) {
        Logger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");

        registration =
            analytics.registerListener("crash", listener);

        if (registration != null) {
          Logger.getLogger()
              .warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
        }
      }

    return registration;
  }

  public EventLogger createEventForwarder() {
    return (name, params) -> AnalyticsBridge.this.forwardEvent(name, params);
  }
  public HandlerRegistry createListenerSink() {
    return listener -> AnalyticsBridge.this.addListener(listener);
  }
}
