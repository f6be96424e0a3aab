// Stand-in for the not-served library io.mattcarroll.hover:hover (HoverMenuService): a service that,
// when started, puts a HoverView in an overlay window and hands it to onHoverMenuLaunched() to set
// its menu; the window is removed when the service is destroyed.
package io.mattcarroll.hover.window;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import io.mattcarroll.hover.HoverView;

public abstract class HoverMenuService extends Service {

    private HoverView hoverView;
    private boolean isRunning;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No foreground notification is started here, whereas the library's service calls
        // startForeground when it is given a notification.
        if (!isRunning) {
            isRunning = true;
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            hoverView = new HoverView(this);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(hoverView, params);
            onHoverMenuLaunched(intent == null ? new Intent() : intent, hoverView);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (hoverView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (hoverView.getParent() != null || hoverView.isAttachedToWindow()) {
                windowManager.removeView(hoverView);
            }
            hoverView = null;
        }
        isRunning = false;
        super.onDestroy();
    }

    /** Called with the overlay's HoverView once the service has put it on screen. */
    protected void onHoverMenuLaunched(Intent intent, HoverView hoverView) {
    }
}
