/*
 * Abstract base that ties a Play services lifecycle callback to a dialog cancel listener, leaving
 * onCancel to subclasses.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public abstract class DialogLifecycleCallback extends LifecycleCallback implements DialogInterface.OnCancelListener {
    protected DialogLifecycleCallback(com.google.android.gms.common.api.internal.LifecycleFragment fragment) { super(fragment); }
}
