/*
 * Two fixed integer resource ids, kept as compile-time constants.
 */
package app.res;

public final class ResourceIds {


    public static final int primaryId = 2131427330;
    public static final int secondaryId = 2131427352;
}
