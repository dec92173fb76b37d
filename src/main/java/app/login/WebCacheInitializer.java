/*
 * Registers two objects with the delegate, in this order: one built from the context and "/web/",
 * then a d_2 built from the absolute path of the device data directory.
 */
package app.login;

import android.content.Context;
import android.os.Environment;

import h.i0.a.i.h.c_2;
import h.i0.a.i.m.d_2;

public class WebCacheInitializer implements c_2 {
    @Override
    public void a(Context context, c_2.a delegate) {
        delegate.b(new h.i0.a.i.m.a(context, "/web/"));
        String absolutePath = Environment.getDataDirectory().getAbsolutePath();
        delegate.b(new d_2(absolutePath));
    }
}
