package event

/** Posted when a PREMIUM push says the user became premium. */
class PremiumEvent
