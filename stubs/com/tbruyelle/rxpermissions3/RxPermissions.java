// Replacement for RxPermissions 3 (not served here): request(...) emits true once if every permission is
// granted, asking the user through Android's permission request (a headless fragment) when one is missing.
// Under Robolectric: grant beforehand with shadowOf(application).grantPermissions(...), or answer as the
// framework does: take shadowOf(activity).nextStartedActivityForResult (action
// android.content.pm.action.REQUEST_PERMISSIONS) and shadowOf(activity).receiveResult(it.intent, RESULT_OK,
// Intent with extras android.content.pm.extra.REQUEST_PERMISSIONS_NAMES / _RESULTS).
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import io.reactivex.rxjava3.core.Observable;
import java.util.ArrayDeque;
import java.util.function.Consumer;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            boolean all = true;
            for (String p : permissions) all &= isGranted(p);
            if (all) {
                emitter.onNext(true);
                emitter.onComplete();
            } else {
                fragment().ask(permissions, granted -> {
                    emitter.onNext(granted);
                    emitter.onComplete();
                });
            }
        });
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RxPermissionsFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment f = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new RxPermissionsFragment();
            fm.beginTransaction().add(f, TAG).commitNow();
        }
        return f;
    }

    public static class RxPermissionsFragment extends Fragment {
        private final ArrayDeque<Consumer<Boolean>> waiting = new ArrayDeque<>();
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    Consumer<Boolean> callback = waiting.poll();
                    if (callback != null) callback.accept(!result.isEmpty() && !result.containsValue(false));
                });

        void ask(String[] permissions, Consumer<Boolean> callback) {
            waiting.add(callback);
            launcher.launch(permissions);
        }
    }
}
