/*
 * Registers a Play services broadcast receiver in a way that works across Android versions. From
 * TIRAMISU on, the receiver is registered as exported. Older versions use the two-argument
 * overload, because the RECEIVER_EXPORTED flag constant only exists from TIRAMISU.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.common.api.internal.zabx;

public abstract class ReceiverCompat extends ContextCompat {
    public static void registerReceiver(Context context, zabx receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

}
