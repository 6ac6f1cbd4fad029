/*
 * Reports whether the device looks rooted and whether the active network uses a VPN. isRooted
 * first reads a stored flag and then tries to launch su. If that throws, hasSuInShell runs a shell
 * find, falls back to fixed su paths, and the result is written back to the flag. isVpnConnected
 * reads the active network's capabilities and returns false on old API levels, missing services or
 * any error.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import app.common.CommonApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootUtils {
    private static final String[] suPaths = {
            "/system/bin/su",
            "/system/xbin/su",
            "/system/app/SuperUser.apk",
            "/data/data/com.noshufou.android.su",
    };

    private static boolean hasSuInShell() {
        boolean success = false;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("find / -name su");
            BufferedReader br =
                new BufferedReader(new InputStreamReader(p.getInputStream()));

            // Returning here also skips the suPaths fallback below; the finally block still
            // destroys the process.
            if (!br.ready())
                return false;

            String line = br.readLine();

            // Only the first output line is read; if find printed nothing, readLine gives null,
            // the exception is swallowed, and the path check decides.
            if (line.contains("/su"))
                success = true;
        } catch (Exception ignore) {
        } finally {
            if (p != null)
                p.destroy();
        }

        if (!success)
            success = anyPathExists(suPaths);

        return success;
    }

    private static boolean anyPathExists(String[] paths) {
        boolean exists = false;

        for (String path : paths) {
            File suFile = new File(path);

            // A path that exists as a directory does not count.
            if (suFile.exists() && suFile.isFile()) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    public static boolean isRooted() {
        // The flag defaults to true; once stored as false, the check is skipped and false is
        // returned.
        if (!PrefUtils.getBoolean("rooting.device", true))
            return false;

        boolean success = false;
        try {
            // A successful exec counts as rooted and the process is destroyed at once; the flag is
            // written only in the catch branch, so this result is not stored.
            Runtime.getRuntime().exec("su").destroy();
            success = true;
        } catch (Exception ignore) {
            success = hasSuInShell();
            PrefUtils.putBoolean("rooting.device", success);
        }

        return success;
    }

    public static boolean isVpnConnected() {
        boolean connected = false;
        try {
            // getActiveNetwork needs API 23, so older versions report no VPN.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return false;

            Context context = CommonApp.application;

            ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null)
                return false;

            NetworkCapabilities networkCapabilities
                = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            if (networkCapabilities == null)
                return false;

            connected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception ex) {
        }

        return connected;
    }
}
