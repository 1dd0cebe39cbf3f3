/*
 * Base class for fragments that draw their own top bar from a layout resource. Each fragment stays
 * registered with the default EventBus from onCreate to onDestroy, so subclasses receive events
 * for the fragment's whole life, not only while its view exists. The label comes from a
 * TopBarParameters parcel in the arguments, with a string resource as the fallback. The colours
 * come from the current config in the shared configuration repository.
 */
package se.synenia.media.reader.fragment

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import de.greenrobot.event.EventBus
import org.koin.android.ext.android.inject
import unnamed.ColorMappers
import unnamed.ColorValue
import unnamed.ConfigurationRepository

/**
 * A fragment with its own top bar: the label from its TopBarParameters and the top bar colours of
 * the current app config. It receives EventBus events (onEventMainThread) while it exists.
 */
abstract class TopBarFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    /**
     * Resolved lazily from Koin on first use, so this is the same single instance that the app
     * module declares.
     */
    private val configurationRepository: ConfigurationRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering here pairs with the registration in onCreate; without it the bus would keep
     * delivering events to a destroyed fragment.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Returns the fallback when there are no arguments, no parcel under the key, or a parcel whose
     * label is null.
     */
    fun getFragmentLabel(@StringRes fallback: Int): String =
        arguments?.let { BundleCompat.getParcelable(it, ARG_EXTRA_TOP_BAR_PROPERTIES, TopBarParameters::class.java) }
            ?.label ?: getString(fallback)

    /**
     * When no config is loaded yet, null is passed to the mapper.
     */
    fun getTopBarBackgroundColor(): ColorValue =
        ColorMappers.toTopBarBackgroundColor(configurationRepository.config?.topBarBackgroundColor)

    fun getTopBarTextColor(): ColorValue =
        ColorMappers.toTopBarTextColor(configurationRepository.config?.topBarTextColor)

    data class TopBarParameters(val label: String?) : Parcelable {
        override fun describeContents() = 0

        // Writes exactly one string. createFromParcel must read in the same order, so adding a
        // field means changing both.
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(label)

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<TopBarParameters> {
                override fun createFromParcel(source: Parcel) = TopBarParameters(source.readString())
                override fun newArray(size: Int) = arrayOfNulls<TopBarParameters>(size)
            }
        }
    }

    companion object {
        const val ARG_EXTRA_TOP_BAR_PROPERTIES = "ARG_EXTRA_TOP_BAR_PROPERTIES"
    }
}
