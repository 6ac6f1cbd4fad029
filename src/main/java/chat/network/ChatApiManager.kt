/*
 * Builds one shared Retrofit client for the chat server and turns failed HTTP responses into UI
 * reactions. The object's init runs initApiAdapter once, building an OkHttp client whose
 * interceptors run in the order they are added, with body logging only in debug builds.
 * getChattingApi then creates service proxies from that adapter. ErrorInterceptor returns each
 * response unchanged but, for selected error codes, starts main-thread coroutines that show
 * dialogs, open payment or open the store page, so callers must still handle the failed response
 * themselves.
 */
package chat.network

import app.common.CommonApp
import app.util.showDialog
import app.api.ChattingServerApi
import kr.pelvara.common.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kr.pelvara.common.http.ErrorDto
import kr.pelvara.common.utils.showToast
import kr.pelvara.common.utils.startPaymentActivity
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ChatApiManager {
    /**
     * Set in init before any call can reach getChattingApi, so the lateinit access there cannot
     * happen early.
     */
    private lateinit var apiAdapter: Retrofit
    /**
     * Used only to parse error bodies; API payloads go through apiGson with its date format
     * instead.
     */
    private val gson = Gson()

    init {
        initApiAdapter()
    }

    private fun initApiAdapter() {
        // Application interceptors run outermost-first in the order added, so ErrorInterceptor,
        // added after the other two, sees each response before them.
        val builder = OkHttpClient.Builder()
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(15000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .addInterceptor(ErrorHandlerInterceptor())
            .addInterceptor(CommonHeaderInterceptor())
            .addInterceptor(ErrorInterceptor())

        if (CommonApp.isDebug()) {
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            builder.addInterceptor(loggingInterceptor)
        }

        // The Z pattern expects a numeric offset such as +0900; setLenient lets slightly malformed
        // JSON still parse.
        val apiGson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").setLenient().create()
        apiAdapter = Retrofit.Builder()
            .baseUrl(System.getProperty("chat.api.url") ?: "https://api.chatserver.example/")
            .addConverterFactory(GsonConverterFactory.create(apiGson))
            .client(builder.build())
            .build()
    }

    private class ErrorInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // isSuccessful covers codes 200 to 299; all other codes fall through to the UI
            // handling below.
            val response = chain.proceed(chain.request())
            if (response.isSuccessful) {
                return response
            }

            // A fresh scope is made on each failure and its launches are not awaited, so intercept
            // returns at once while dialogs appear later. Codes not listed, such as 409 or 501,
            // get no UI reaction.
            CoroutineScope(Dispatchers.Main).run {
                when (response.code) {
                    400, 403, 404, 405 -> {
                        // peekBody copies at most 4096 bytes without consuming the body, so the
                        // caller can still read it; it is read here on the network thread, before
                        // the coroutine starts.
                        val responseBody = response.peekBody(4096).string()
                        launch {
                            supervisorScope {
                                var errorDto: ErrorDto
                                // a null result (e.g. an empty body) also ends up in the fallback
                                try {
                                    errorDto = gson.fromJson(responseBody, ErrorDto::class.java)
                                } catch (e: Exception) {
                                    // Any parse failure, such as truncated JSON, shows the generic
                                    // server_error text instead.
                                    errorDto = ErrorDto(CommonApp.application.getString(R.string.server_error))
                                }
                                CommonApp.currentActivity.showDialog(message = errorDto.message)
                            }
                        }
                    }
                    401 -> launch {
                        supervisorScope {
                            // Confirming the dialog finishes every activity in the current task
                            // via finishAffinity.
                            CommonApp.currentActivity.showDialog(CommonApp.application.getString(R.string.unauthorized_title),
                                    CommonApp.application.getString(R.string.unauthorized_message), onPositiveFunc = {
                                CommonApp.currentActivity?.finishAffinity()
                            })
                        }
                    }
                    402 -> launch {
                        supervisorScope {
                            val topActivity = CommonApp.currentActivity
                            if (topActivity != null) {
                                // With no foreground activity, a toast is shown in place of the
                                // payment screen.
                                topActivity.startPaymentActivity()
                            } else {
                                CommonApp.application.showToast(R.string.payment_required)
                            }
                        }
                    }
                    426 -> launch {
                        supervisorScope {
                            CommonApp.currentActivity.showDialog(CommonApp.application.getString(R.string.update_required_title),
                                    CommonApp.application.getString(R.string.update_required_message),
                                    CommonApp.application.getString(R.string.open_store),
                                    onPositiveFunc = {
                                        CommonApp.currentActivity?.let {
                                            it.startActivity(Intent(Intent.ACTION_VIEW).apply {
                                                data = Uri.parse("market://details?id=${CommonApp.currentActivity?.packageName}")
                                            })
                                        }
                                    })
                        }
                    }
                    500, 502, 503, 504 -> launch {
                        supervisorScope {
                            CommonApp.currentActivity.showDialog(message = CommonApp.application.getString(R.string.server_error))
                        }
                    }
                }
            }

            return response
        }
    }

    @Synchronized fun getChattingApi(): ChattingServerApi = apiAdapter.create(ChattingServerApi::class.java)
}
