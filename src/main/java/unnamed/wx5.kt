package unnamed

import timber.log.Timber

/** The carousel's log calls, whose messages were lost. */
object wx5 {
    @JvmStatic
    fun A() = Timber.w("Carousel: no params, or no item to delete")

    @JvmStatic
    fun B() = Timber.e("Carousel: EventBus registration failed")

    @JvmStatic
    fun x() = Timber.e("Carousel: historic issues not loaded")
}
