/*
 * Checks several small runtime helpers, each on its own: coroutine context composition, a
 * composite of disposables, the analytics bridge that waits for a connector, a Parcel record with
 * its creator, and null-aware comparators. Each test builds its own objects and shares no state
 * with the others, and Robolectric supplies Bundle and Parcel.
 */
package runtime

import analytics.AnalyticsBridge
import android.app.Application
import android.os.Bundle
import android.os.Parcel
import app.disposable.CompositeDisposable
import app.disposable.Disposable
import compare.compareNullable
import compare.naturalOrder
import connector.AnalyticsConnector
import coroutine.AbstractContextElement
import coroutine.Continuation
import coroutine.ContinuationInterceptor
import coroutine.CoroutineContext
import coroutine.EmptyCoroutineContext
import deferred.DeferredValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import parcel.ParcelRecord
import parcel.RecordCreator

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RuntimePiecesTest {
    /**
     * A context element whose key is chosen per instance, so KeyA and KeyB can hold different
     * elements. toString gives the name that the string and fold asserts compare.
     */
    private class Named(val name: String, key: CoroutineContext.Key<*>) : AbstractContextElement(key) {
        override fun toString() = name
    }
    private object KeyA : CoroutineContext.Key<Named>
    private object KeyB : CoroutineContext.Key<Named>
    /**
     * An element that is also a ContinuationInterceptor. Its get and minusKey take
     * ContinuationInterceptor's versions rather than AbstractContextElement's. Its dispatch is
     * empty, because the test only needs the element's position in toString.
     */
    private class Interceptor : AbstractContextElement(ContinuationInterceptor), ContinuationInterceptor {
        override fun dispatch(continuation: Continuation<*>) {}
        override fun <T> interceptContinuation(continuation: Continuation<T>) = continuation
        override fun <E : CoroutineContext.Element?> get(key: CoroutineContext.Key<E>): E? = super<ContinuationInterceptor>.get(key)
        override fun minusKey(key: CoroutineContext.Key<*>) = super<ContinuationInterceptor>.minusKey(key)
        override fun toString() = "i"
    }

    @Test fun contextPlusMinusFold() {
        val a = Named("a", KeyA)
        val b = Named("b", KeyB)
        val ab = a + b
        assertSame(a, ab[KeyA])
        assertSame(b, ab[KeyB])
        // Removing KeyA from a + b gives back b itself, with no wrapper around it. Removing the
        // only key gives the empty context singleton.
        assertSame(b, ab.minusKey(KeyA))
        assertSame(EmptyCoroutineContext.INSTANCE, a.minusKey(KeyA))
        // toString lists the elements in the order they were added.
        assertEquals("[a, b]", ab.toString())
        // Adding a2 under KeyA replaces a, and fold then visits b before a2 to give "ba2". The
        // replacing element therefore goes to the end, not into a's place.
        assertEquals("ba2", (ab + Named("a2", KeyA)).fold("") { acc, e -> acc + e })
        // The interceptor is added first but is listed last, so the interceptor is kept at the end
        // of the context.
        assertEquals("[a, b, i]", (Interceptor() + a + b).toString())
    }

    /**
     * Counts dispose calls, so the test can see that a deleted item was disposed exactly once.
     */
    private class Counted : Disposable {
        var count = 0
        override fun dispose() { count++ }
        override fun isDisposed() = count > 0
    }

    @Test fun disposablesAddDeleteAndDispose() {
        val all = CompositeDisposable()
        val kept = Counted()
        val deleted = Counted()
        assertTrue(all.add(kept) && all.add(deleted))
        // delete takes the item out of the composite and also disposes it, so its count becomes 1.
        assertTrue(all.delete(deleted))
        assertEquals(1, deleted.count)
        all.dispose()
        assertTrue(all.isDisposed && kept.isDisposed)
        val late = Counted()
        // Once the composite is disposed, add refuses with false and disposes the new item at
        // once.
        assertFalse(all.add(late))
        assertTrue(late.isDisposed)
    }

    @Test fun analyticsBridgeForwardsOnceTheConnectorComes() {
        val logged = mutableListOf<String>()
        var listener: AnalyticsConnector.Listener? = null
        // Builds the bundle the connector's listener receives: a name, plus params whose _o entry
        // is the origin, possibly null.
        fun message(name: String, origin: String?) = Bundle().apply {
            putString("name", name)
            putBundle("params", Bundle().apply { putString("_o", origin) })
        }
        val connector = object : AnalyticsConnector {
            // Keeps the listener the bridge registers, so the test can call it directly later.
            override fun registerListener(origin: String, l: AnalyticsConnector.Listener): AnalyticsConnector.Handle {
                listener = l
                return object : AnalyticsConnector.Handle {}
            }
            // Records origin:name and then echoes the event back to the listener with the same
            // origin and id 0.
            override fun logEvent(origin: String, name: String, params: Bundle) {
                logged += "$origin:$name"
                listener!!.onMessage(0, message(name, origin))
            }
        }
        var arrive: DeferredValue.Handler<AnalyticsConnector>? = null
        // The bridge hands out a handler for the connector's arrival, and the test keeps it to
        // supply the connector later.
        val bridge = AnalyticsBridge { arrive = it }
        val seen = mutableListOf<String>()
        bridge.createListenerSink().register { name, _ -> seen += name }
        // This event is logged before any connector exists, and the later assert on logged shows
        // it is never forwarded.
        bridge.createEventForwarder().logEvent("early", Bundle())
        arrive!!.handle { connector }
        val started = System.nanoTime()
        bridge.createEventForwarder().logEvent("_ae", Bundle())
        // Forwarding once the connector is there must return within 400 ms, so logEvent does not
        // block.
        assertTrue(System.nanoTime() - started < 400_000_000)
        // The bridge logs under origin clx. The echoed _ae, with origin clx and id 0, does not
        // reach the sink, while the later screen_view with no origin does.
        assertEquals(listOf("clx:_ae"), logged)
        listener!!.onMessage(1, message("screen_view", null))
        assertEquals(listOf("screen_view"), seen)
    }

    @Test fun parcelRecordRoundTrip() {
        val parcel = Parcel.obtain()
        ParcelRecord("feature", 3, 7L).writeToParcel(parcel, 0)
        // An extra int after the record checks that createFromParcel reads exactly the fields
        // writeToParcel wrote. It must leave the position just after them.
        parcel.writeInt(99)
        parcel.setDataPosition(0)
        val record = RecordCreator().createFromParcel(parcel) as ParcelRecord
        assertEquals(listOf("feature", 3, 7L), listOf(record.name, record.oldVersion, record.version))
        assertEquals(99, parcel.readInt())
        parcel.recycle()
    }

    @Test fun comparisons() {
        // Two nulls compare equal, and a null sorts before any value.
        assertEquals(0, compareNullable<String>(null, null))
        assertTrue(compareNullable(null, "a") < 0 && compareNullable("a", null) > 0)
        assertTrue(compareNullable("b", "a") > 0)
        assertEquals(listOf(1, 2, 3), listOf(3, 1, 2).sortedWith(naturalOrder()))
    }
}
