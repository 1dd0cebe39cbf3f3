package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.common.api.internal.zabx;

public abstract class ReceiverCompat extends ContextCompat {
    public static void registerReceiver(Context context, zabx receiver, IntentFilter filter) {
        int i = Build.VERSION.SDK_INT;
        // From API 33 the overload taking receiver flags is used. Older versions register without
        // flags.
        if (i >= 33) {
            context.registerReceiver(receiver, filter, i >= 33 ? 2 : 0);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

}
