package app.util;

import android.util.TypedValue;

import app.common.CommonApp;

public final class DensityHelper  {
    public static final DensityHelper INSTANCE;

    private DensityHelper() {
    }

    public static final float dpToPx(float dp) {
        // At density 2.0, 16dp gives 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, CommonApp.INSTANCE.getApplication().getResources().getDisplayMetrics());
    }

    /** The same conversion, truncated to whole px. */
    public static int dpToPx(int dp) {
        return (int) dpToPx((float) dp);
    }

    static {
        INSTANCE = new DensityHelper();
    }
}
