/*
 * Carries a web tab's settings through an Android Parcel. writeToParcel and CREATOR must handle
 * the five fields in the same order and with the same encodings, or every later field is misread.
 */
package se.synenia.media.reader.screens.startpage.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A tab of the app; only the web tab's properties are joined here.
 */
sealed interface TabPage {

    /**
     * A web tab: its URL, the names of the session headers sent with it, whether it shows the
     * browser top bar, adds content to the start page and offers the page the JS bridge.
     */
    data class CustomTabProperties(
        val showBrowserNavigator: Boolean,
        val contributesContentToStartPage: Boolean,
        val extraHttpHeaders: List<String>,
        val url: String,
        val enableJsBridge: Boolean,
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * Booleans are written as the ints 1 or 0, the header names as a string list and the URL
         * as a string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (showBrowserNavigator) 1 else 0)
            dest.writeInt(if (contributesContentToStartPage) 1 else 0)
            dest.writeStringList(extraHttpHeaders)
            dest.writeString(url)
            dest.writeInt(if (enableJsBridge) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CustomTabProperties> {
                // Any int other than 1 reads back as false, and a null list or URL comes back
                // empty rather than null.
                override fun createFromParcel(source: Parcel) = CustomTabProperties(
                    source.readInt() == 1,
                    source.readInt() == 1,
                    source.createStringArrayList().orEmpty(),
                    source.readString().orEmpty(),
                    source.readInt() == 1,
                )

                // The framework uses this array, and all its slots start null.
                override fun newArray(size: Int) = arrayOfNulls<CustomTabProperties>(size)
            }
        }
    }
}
