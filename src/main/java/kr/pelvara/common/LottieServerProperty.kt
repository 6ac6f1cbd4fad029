/*
 * An empty class that @Keep saves from being stripped or renamed.
 */
package kr.pelvara.common

import androidx.annotation.Keep

@Keep
class LottieServerProperty
