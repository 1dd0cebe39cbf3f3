/*
 * Shows a one-button alert telling the user that a subscription is needed; callers create it with
 * newInstance and show it under TAG.
 */
package se.synenia.media.reader.dialog

import android.app.Dialog
import android.os.Bundle
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import se.synenia.media.reader.R

/**
 * Tells the user that the content needs a subscription.
 */
class SubscriptionModalDialog : DialogFragment() {

    /**
     * The OK button has no listener, so pressing it only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.subscription_required_title)
            .setMessage(R.string.subscription_required_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        // A fixed tag lets a FragmentManager find a copy that is already shown.
        const val TAG = "SubscriptionModalDialog"

        fun newInstance() = SubscriptionModalDialog()
    }
}
