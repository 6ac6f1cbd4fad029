package event

/** Asks the payment screen to read the points and purchases again. */
class RefreshPurchasesEvent
