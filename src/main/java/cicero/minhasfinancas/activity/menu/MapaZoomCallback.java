/*
 * Camera callback that, when an animation finishes, animates the activity's map to zoom level 10
 * over 200 ms. Cancelling does nothing.
 */
package cicero.minhasfinancas.activity.menu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

class MapaZoomCallback implements GoogleMap.CancelableCallback {

    MapaActivity activity;

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
        activity.map.animateCamera(CameraUpdateFactory.zoomTo(10), 200, null);
    }
}
