/*
 * Shows the intro for one PrenlyCmp taken from its arguments; accept all and reject all save
 * through PrenlyConsentStorage and close, while settings opens PrenlyCmpSettingsDialog for the
 * same CMP and closes this one.
 */
package se.synenia.media.reader.consentmanagement.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import io.reactivex.rxjava3.core.Completable

import se.synenia.media.reader.R
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

/**
 * The app's own consent intro: the configured title and description, with accept all, reject all
 * and settings. It stays until the user picks one.
 */
class PrenlyCmpIntroDialog : DialogFragment() {

    /**
     * Decoded once, on first use after newInstance has set the arguments.
     */
    private val prenlyCmp by lazy { prenlyCmpArgument() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and taps outside don't dismiss it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_prenly_cmp_intro, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Application context, so the storage isn't handed the activity.
        val storage = PrenlyConsentStorage.instance(context = requireContext().applicationContext)
        ViewCompat.requireViewById<TextView>(view, R.id.prenly_cmp_title).text = prenlyCmp.config.texts.title
        ViewCompat.requireViewById<TextView>(view, R.id.prenly_cmp_description).text = prenlyCmp.config.texts.description
        ViewCompat.requireViewById<View>(view, R.id.prenly_cmp_accept_all).setOnClickListener { save(storage.saveAllAccepted(prenlyCmp)) }
        ViewCompat.requireViewById<View>(view, R.id.prenly_cmp_reject_all).setOnClickListener { save(storage.saveAllRejected(prenlyCmp)) }
        ViewCompat.requireViewById<View>(view, R.id.prenly_cmp_settings).setOnClickListener {
            // Shown on the activity's fragment manager rather than this dialog's child manager, so
            // it stays after this dialog is dismissed.
            PrenlyCmpSettingsDialog.newInstance(prenlyCmp).show(requireActivity())
            dismiss()
        }
    }

    private fun save(saving: Completable) {
        // The save runs on its own; dismiss doesn't wait for it to finish.
        saving.subscribe()
        dismiss()
    }

    /**
     * Adds the dialog synchronously under TAG.
     */
    fun showNow(activity: FragmentActivity) = showNow(activity.supportFragmentManager, TAG)

    companion object {
        const val TAG = "PrenlyCmpIntroDialog"

        fun newInstance(prenlyCmp: PrenlyCmp) = PrenlyCmpIntroDialog().apply { arguments = prenlyCmp.toArguments() }
    }
}
