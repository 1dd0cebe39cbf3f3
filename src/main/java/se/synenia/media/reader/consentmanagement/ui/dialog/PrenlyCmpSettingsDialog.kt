/*
 * Lists the PrenlyCmp's configured purposes as checkboxes and, on save, writes every purpose back
 * with its checkbox's state through PrenlyConsentStorage, then closes. Closing it another way
 * saves nothing.
 */
package se.synenia.media.reader.consentmanagement.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import se.synenia.media.reader.R
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

/**
 * The app's own consent settings: a checkbox per configured purpose, ticked when approved and
 * disabled when the user cannot change it, and save.
 */
class PrenlyCmpSettingsDialog : DialogFragment() {

    private val prenlyCmp by lazy { prenlyCmpArgument() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_prenly_cmp_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val purposesView = ViewCompat.requireViewById<LinearLayout>(view, R.id.prenly_cmp_purposes)
        // Checkboxes are made in purpose order, which the save handler relies on; having no ids,
        // they lose unsaved ticks when the view is rebuilt.
        val checkBoxes = prenlyCmp.config.texts.purposes.map { purpose ->
            CheckBox(view.context).apply {
                text = purpose.title
                isChecked = purpose.approved
                // A disabled checkbox keeps its initial tick, so a purpose the user can't change
                // is saved as configured.
                isEnabled = purpose.changeable
                purposesView.addView(this)
            }
        }
        ViewCompat.requireViewById<View>(view, R.id.prenly_cmp_save).setOnClickListener {
            // zip pairs purposes and checkboxes by index; copy keeps every field but approved.
            val purposes = prenlyCmp.config.texts.purposes.zip(checkBoxes) { purpose, checkBox ->
                purpose.copy(approved = checkBox.isChecked)
            }
            PrenlyConsentStorage.instance(context = requireContext().applicationContext)
                .saveConsents(prenlyCmp, purposes)
                .subscribe()
            // Dismissed without waiting for the save to finish.
            dismiss()
        }
    }

    fun show(activity: FragmentActivity) = show(activity.supportFragmentManager, TAG)

    companion object {
        const val TAG = "PrenlyCmpSettingsDialog"

        fun newInstance(prenlyCmp: PrenlyCmp) = PrenlyCmpSettingsDialog().apply { arguments = prenlyCmp.toArguments() }
    }
}
