// Stand-in for the Android SDK's androidx.annotation.RecentlyNonNull (only in the SDK's android.jar, not served here).
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {}
