/*
 * Receives connector messages, pulls out the event name and parameters, and routes each event to
 * one of two receivers chosen by the "_o" origin parameter.
 */
package analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;

import diagnostics.Logger;

import eventlog.EventReceiver;

import java.util.Locale;

class AnalyticsListener implements AnalyticsConnector.Listener {
  private EventReceiver defaultSink;
  private EventReceiver crashlyticsSink;

  private static void dispatchTo(EventReceiver sink, String name, Bundle params) {
    if (sink == null) {
      return;
    }

    sink.onEvent(name, params);
  }

  private void dispatchEvent(String name, Bundle params) {
    // Only an exact "clx" goes to crashlyticsSink; a missing "_o" or any other value goes to
    // defaultSink. Until a setter has run, the chosen sink is null and dispatchTo drops the event.
    boolean isCrashlyticsOrigin = ("clx".equals(params.getString("_o")));

    EventReceiver sink = isCrashlyticsOrigin ? crashlyticsSink : defaultSink;

    dispatchTo(sink, name, params);
  }

  @Override
  public void onMessage(int id, Bundle extras) {
    Logger.getLogger().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", id, extras));

    if (extras == null) {
      return;
    }
    String name = extras.getString("name");

    if (name == null) {
      return;
    }

    Bundle params = extras.getBundle("params");

    // A message without params still dispatches with an empty bundle, so dispatchEvent can read
    // "_o" without a null check.
    if (params == null) {
      params = new Bundle();
    }

    dispatchEvent(name, params);
  }

  public void setDefaultSink(EventReceiver sink) {
    this.defaultSink = sink;
  }

  public void setCrashlyticsSink(EventReceiver sink) {
    this.crashlyticsSink = sink;
  }
}
