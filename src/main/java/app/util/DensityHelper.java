package app.util;

import android.util.TypedValue;

import id.CommonApp;

public final class DensityHelper  {
    public static final DensityHelper INSTANCE;

    private DensityHelper() {
    }

    public static final float dpToPx(float dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so at density 2.0, 16dp gives 32px.
        return TypedValue.applyDimension(1, dp, CommonApp.INSTANCE.getApplication().getResources().getDisplayMetrics());
    }

    /** The same conversion, truncated to whole px. */
    public static int dpToPx(int dp) {
        return (int) dpToPx((float) dp);
    }

    static {
        DensityHelper densityHelper = new DensityHelper();
        INSTANCE = densityHelper;
    }
}
