package bus

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The app-wide event bus: an event posted anywhere reaches the current subscribers of its class.
 */
object RxBus {
    /**
     * Serialized so that concurrent posts arrive one at a time; a late subscriber misses earlier
     * events.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()

    @JvmStatic
    fun getInstance(): RxBus = this

    fun post(event: Any) = subject.onNext(event)

    fun <T : Any> toObservable(type: Class<T>): Observable<T> = subject.ofType(type)
}
