/*
 * A base fragment that gives subclasses an AutoDispose scope tied to the fragment's own lifecycle.
 */
package se.synenia.media.reader.fragment

import androidx.fragment.app.Fragment
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

/**
 * The app's base fragment; lifecycleScopeProvider ends a subscription at the lifecycle event that
 * matches the one it started in.
 */
open class BaseFragment : Fragment() {
    @JvmField
    val lifecycleScopeProvider: AndroidLifecycleScopeProvider = AndroidLifecycleScopeProvider.from(this)
}
