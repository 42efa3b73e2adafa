package service

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [get] gives a value; fails with [failure]'s text after about [millis] ms. */
fun <T> await(millis: Int = 10_000, failure: () -> String = { "timed out" }, get: () -> T?): T {
    repeat(millis / 10) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError(failure())
}
