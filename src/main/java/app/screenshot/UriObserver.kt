/*
 * Forwards ContentObserver change callbacks, on the Handler the caller supplies, to a single
 * UriChangeListener; nothing is forwarded until setListener has been called.
 */
package app.screenshot

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.util.Log

class UriObserver(handler: Handler) : ContentObserver(handler) {
    private var listener: UriChangeListener? = null

    fun setListener(listener: UriChangeListener) {
        this.listener = listener
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        Log.e("CaptureScreenUtils", "UriObserver===$selfChange,  $uri")
        listener?.let {

            // Notifications without a URI are dropped because the listener needs one.
            if (null != uri)
                it.onUriChanged(selfChange, uri)

        }
    }

    interface UriChangeListener {
        fun onUriChanged(selfChange: Boolean, uri: Uri)
    }
}
