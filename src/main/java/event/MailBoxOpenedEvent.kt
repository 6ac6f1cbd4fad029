package event

/** Posted when the mailbox opens. */
class MailBoxOpenedEvent
