@file:JvmName("ChatPartner")

package app.common

import session.OtherNickname
import session.OtherUserId

/** The user the chat is with: the one a row's report or mail is about. */
fun currentUserId(): Long? = OtherUserId

/** Who the disconnect row offers to mail: the partner's nickname. */
fun recommendMailAddress(): String? = OtherNickname
