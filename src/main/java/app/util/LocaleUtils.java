/*
 * Locale display helpers plus a relative-time formatter that chooses minutes, hours or a date
 * stamp by the age of a date.
 */
package app.util;

import kr.pelvara.common.R;

import app.common.CommonApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocaleUtils {
    public static String getCountryName(String iso) {
        if (StringUtils.isAnyEmpty(iso))
            return "";

        // An empty language with the region code makes getDisplayCountry return that region's name
        // in the default locale.
        Locale locale = new Locale("", iso);
        return locale.getDisplayCountry();
    }

    public static String timeAgo(Date date) {
        if (date == null)
            return "";

        Date currentDate = new Date();

        long diff = currentDate.getTime() - date.getTime();
        // Integer division truncates, so 59 min 59 s counts as 59 minutes and 90 minutes becomes 1
        // hour; from 1440 minutes on, a yy.MM.dd HH:mm stamp is used.
        long minutes = diff / 1000 / 60;

        if (minutes < 60) {
            // A date in the future gives negative minutes, which are clamped to 0.
            long min = Math.max(minutes, 0);

            return String.format( CommonApp.application.getString(R.string.minutesAgo), min);
        }
        else if (minutes / 60 < 24) {
            return String.format( CommonApp.application.getString(R.string.hoursAgo), (minutes / 60));
        }
        else {
            SimpleDateFormat fmt = new SimpleDateFormat("yy.MM.dd HH:mm");
            return fmt.format(date);
        }
    }

    public static String getDisplayLanguage(String code) {
        Locale locale = new Locale(code);
        return locale.getDisplayLanguage();
    }
}
