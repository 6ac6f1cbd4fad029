/*
 * The subject is serialized, so post may be called from several threads without overlapping onNext
 * calls.
 */
package eventbus

import io.reactivex.rxjava3.subjects.PublishSubject
import kr.pelvara.common.fcm.dto.AbstractFcmDto

/** Every push message, once handled. */
object FcmEventBus {
    private val subject = PublishSubject.create<AbstractFcmDto>().toSerialized()

    fun post(dto: AbstractFcmDto) = subject.onNext(dto)
}
