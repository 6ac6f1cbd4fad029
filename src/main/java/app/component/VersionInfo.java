package app.component;

public final class VersionInfo {

    /**
     * Returns null rather than throwing, so callers must accept a null version.
     */
    public static String getVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError error) {
            // The class is not available at runtime
            return null;
        }
    }
}
