package app.component;

/** Describes the libraries in use, e.g. for a user-agent string. */
public interface Component {
    /**
     * Returns one text describing every library.
     */
    String describe();
}
