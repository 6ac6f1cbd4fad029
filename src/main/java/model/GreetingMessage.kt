package model

/** An auto greeting as stored; [id] is null until it is stored. */
data class GreetingMessage(val id: Long?, val text: String)
