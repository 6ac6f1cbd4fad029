/*
 * Forwards every OkHttp request unchanged and turns the network and file exceptions it catches
 * into a synthetic response instead of letting them propagate. Each failure branch posts a dialog
 * or toast to the main thread as fire-and-forget, then builds a response with code 0 whose message
 * and body carry the same localized text. Any exception type not caught here still reaches the
 * caller.
 */
package chat.network

import app.util.showDialog
import app.common.CommonApp
import kr.pelvara.common.R
import kr.pelvara.common.utils.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.FileNotFoundException
import java.net.ConnectException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

class ErrorHandlerInterceptor : Interceptor {

    /**
     * Catch order matters here: a subclass caught after its superclass would never run. So
     * ConnectException stays above SocketException, and SSLHandshakeException stays above
     * SSLException.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            // Real server responses pass through untouched, including HTTP 4xx and 5xx codes; only
            // thrown exceptions are replaced.
            return chain.proceed(chain.request())
        } catch (e: SocketTimeoutException) {
            // 네트워크 문제 발생 시 처리
            CoroutineScope(Dispatchers.Main).launch {
                // The interceptor runs on an OkHttp worker thread, so UI work is launched on
                // Dispatchers.Main. The error response is returned without waiting for the dialog
                // to appear. Each failure creates a new scope that is not bound to any lifecycle.
                supervisorScope {
                    CommonApp.currentActivity.showDialog(
                        message = CommonApp.context.getString(R.string.network_unavailable)
                    )
                }
            }
            // 네트워크 오류에 대한 예외 처리
            return createErrorResponse(
                chain.request(),
                CommonApp.context.getString(R.string.network_unavailable)
            )   // 네트워크 오류 메시지 반환
        } catch (e: UnknownHostException) {
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    CommonApp.currentActivity.showDialog(
                        message = CommonApp.context.getString(R.string.network_unavailable)
                    )
                }
            }
            // 다른 네트워크 예외
            return createErrorResponse(
                chain.request(),
                CommonApp.context.getString(R.string.network_unavailable)
            )   // 네트워크 오류 메시지 반환
        } catch (e: ConnectException) {
            // This branch must stay ahead of the SocketException catch, because ConnectException
            // is its subclass.
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    CommonApp.currentActivity.showDialog(
                        message = CommonApp.context.getString(R.string.network_unavailable)
                    )
                }
            }
            // 다른 네트워크 예외
            return createErrorResponse(
                chain.request(),
                CommonApp.context.getString(R.string.network_unavailable)
            )   // 네트워크 오류 메시지 반환
        } catch (e: SSLHandshakeException) {
            // This branch must stay ahead of the SSLException catch, because SSLHandshakeException
            // is its subclass. Both branches still show the same network_unavailable text.
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    CommonApp.currentActivity.showDialog(
                        message = CommonApp.context.getString(R.string.network_unavailable)
                    )
                }
            }
            // 다른 네트워크 예외
            return createErrorResponse(
                chain.request(),
                CommonApp.context.getString(R.string.network_unavailable)
            )   // 네트워크 오류 메시지 반환
        } catch (e: SocketException) {
            // This branch handles socket failures other than ConnectException, which is caught
            // earlier.
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    CommonApp.currentActivity.showDialog(
                        message = CommonApp.context.getString(R.string.network_unavailable)
                    )
                }
            }
            // 다른 네트워크 예외
            return createErrorResponse(
                chain.request(),
                CommonApp.context.getString(R.string.network_unavailable)
            )   // 네트워크 오류 메시지 반환
        } catch (e: SSLException) {
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    CommonApp.currentActivity.showDialog(
                        message = CommonApp.context.getString(R.string.network_unavailable)
                    )
                }
            }
            // 다른 네트워크 예외
            return createErrorResponse(
                chain.request(),
                CommonApp.context.getString(R.string.network_unavailable)
            )   // 네트워크 오류 메시지 반환
        } catch (e: ProtocolException) {
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    CommonApp.currentActivity.showDialog(
                        message = CommonApp.context.getString(R.string.network_unavailable)
                    )
                }
            }
            // 다른 네트워크 예외
            return createErrorResponse(
                chain.request(),
                CommonApp.context.getString(R.string.network_unavailable)
            )   // 네트워크 오류 메시지 반환
        } catch (e: FileNotFoundException) {
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    // If there is no current activity, no toast is shown, but the error response
                    // is still returned below.
                    CommonApp.currentActivity?.let {
                        it.showToast(
                            R.string.invalid_file
                        )
                    }
                }
            }
            // File errors reuse the same synthetic response shape, with invalid_file text in place
            // of the network message.
            return createErrorResponse(
                chain.request(),
                CommonApp.context.getString(R.string.invalid_file)
            )
        }
    }

    // 에러 메시지와 함께 Response 객체를 생성하는 메소드
    private fun createErrorResponse(request: Request, message: String): Response {
        // Example: after a SocketTimeoutException, the caller receives code 0 and an HTTP/1.1
        // protocol, and both message and body hold the network_unavailable string. Because 0 lies
        // outside 200..299, isSuccessful is false, so callers follow their failure path rather
        // than an exception path. Response.Builder rejects negative codes, which makes 0 the
        // lowest code it will accept.
        return Response.Builder()
            .protocol(Protocol.HTTP_1_1)   // HTTP 프로토콜 설정
            .request(request)  // 원래 요청을 설정
            .message(message)  // 응답 메시지 설정
            .body(
                message.toResponseBody()
            )  // 응답 본문에 에러 메시지 설정
            .code(0)             // 에러 코드 설정 (200-299는 성공을 의미, 여기서는 0 사용)
            .build()   // Response 객체 생성
    }
}
