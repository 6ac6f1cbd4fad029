package event

/** Posted when the user switched between the light and the dark theme. */
class ThemeChangedEvent
