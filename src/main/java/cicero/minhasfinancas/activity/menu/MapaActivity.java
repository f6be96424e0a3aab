/*
 * Shows expenses from the last 30 days as map markers and opens an expense's details when its info
 * window is tapped. onCreate waits 500 ms on the app handler before asking the map fragment for
 * its map. Once the map is ready, the listeners are installed and expenses load on a new thread,
 * which posts marker creation back to the handler. Each marker's title is its expense's list
 * index, and both the info-window adapter and the click handler parse it to find the expense.
 * Every resume checks Google Play services availability.
 */
package cicero.minhasfinancas.activity.menu;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesaDetalhesActivity_;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class MapaActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener {

    /**
     * Filled by the loading thread. Marker titles are indexes into this list, so its order must
     * match the markers.
     */
    private List<Despesa> expenses;

    GoogleMap map;

    private List<Marker> markers;

    /**
     * Adds a marker titled with the expense index. With moveMap set, it pans to the point at the
     * current zoom over 3 s, then zooms to 16 over 400 ms if the starting zoom was below 16. For
     * example, from zoom 12 the camera pans at 12 and then moves to 16, while from zoom 17 it
     * stays at 17.
     */
    private void addMarker(int indice, Despesa d, boolean moveMap) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(d.getLatitude(), d.getLongitude()));
        markerOptions.title(String.valueOf(indice));
        markers.add(map.addMarker(markerOptions));
        map.addMarker(markerOptions);
        if (moveMap) {

            // Captured before the animation, so the finish callback compares against the zoom at
            // the start.
            final float zoom = map.getCameraPosition().zoom;

            GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    if(zoom < 16){
                        map.animateCamera(CameraUpdateFactory.zoomTo(16), 400, null);
                    }
                }
            };
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(d.getLatitude(), d.getLongitude()), zoom), 3000, callback);
        }
    }

    private void addExpenseMarkers() {
        // Moves marker creation from the loading thread onto the app handler's thread.
        App.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // An empty result only shows a toast, and no markers are added.
                if (expenses.size() > 0) {
                    for (int i = 0; i < expenses.size(); i++) {
                        // Index i becomes the marker title, tying each marker to expenses.get(i).
                        addMarker(i, expenses.get(i), false);
                    }
                } else {
                    UIUtils.showToast(MapaActivity.this, getString(R.string.data_none_despesas));
                }
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The title holds the index set in addExpenseMarkers. parseInt turns it back into a list
        // position.
        String inxId = marker.getTitle();
        Transacao transacao = expenses.get(Integer.parseInt(inxId));
        DespesaDetalhesActivity_.intentFor(this).transacaoId(transacao.getId()).start();
    }

    protected void loadExpenses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Despesas despesas = new Despesas();

                Filtro filtro = new Filtro();
                // The filter spans from 30 days before today up to today. Both dates are Joda
                // LocalDate values turned into java.util.Date at the start of the day in the
                // default time zone.
                filtro.setStartDate(LocalDate.now().minusDays(30).toDate());
                filtro.setEndDate(LocalDate.now().toDate());

                expenses = despesas.listForMap(filtro);

                // The data source is disposed before the markers are posted. The list it already
                // returned is used afterwards.
                despesas.dispose();

                addExpenseMarkers();
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa);
        markers = new ArrayList<>();

        if (getSupportActionBar() != null) {
            setTitleRes(R.string.mapa);
            UIUtils.setSubtitle(this, getSupportActionBar(), getString(R.string.ultimos_trinta_dias));
        }

        // Obtain the map asynchronously after a short delay
        App.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                        // A null map only shows a compatibility toast, and nothing else is set up.
                        if (map == null) {
                            UIUtils.showToast(MapaActivity.this, getString(R.string.compatibilidade));
                            return;
                        }
                        map.setOnInfoWindowClickListener(MapaActivity.this);
                        // getInfoWindow returns null, so the default window frame is kept and
                        // getInfoContents supplies its body.
                        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoContents(Marker marker) {
                                // A fresh view is inflated for every info window shown.
                                View v = getLayoutInflater().inflate(R.layout.view_info_window, null);
                                if (marker != null) {
                                    TextView txtDescricao = (TextView) v.findViewById(R.id.description);
                                    TextView txtValor = (TextView) v.findViewById(R.id.txtValor);
                                    TextView txtData = (TextView) v.findViewById(R.id.txtData);
                                    TextView txtCategoria = (TextView) v.findViewById(R.id.txtCategoria);

                                    String inxId = marker.getTitle();

                                    Despesa despesa = expenses.get(Integer.parseInt(inxId));

                                    txtDescricao.setText(despesa.getDescricao());
                                    txtCategoria.setText(despesa.getCategoria().getNome());
                                    txtCategoria.setTextColor(despesa.getCategoria().getCor());
                                    txtData.setText(DateUtils.formatDayMonth(despesa.getDataVencimento()));
                                    txtValor.setText(NumberUtil.formatCurrency(despesa.getValorTotalComParcelas()));
                                }
                                return v;
                            }

                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }

                        });

                        // Loading starts only after the map is ready, so addMarker always has a
                        // map to draw on.
                        loadExpenses();
                    }
                });
            }
        }, 500);

    }

    @Override
    public void onResume() {
        // The check runs before super.onResume on every resume.
        checkPlayServices();

        super.onResume();
    }

    public void checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS shows a dialog that cannot be cancelled, with request code
        // 69. Exceptions while building or showing the dialog are ignored, so the screen continues
        // without it.
        if (status != ConnectionResult.SUCCESS) {
            try {
                int requestCode = 69;
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }
        Log.d("GooglePlayServicesUtil", "Result is: " + status);
    }

    @Override
    protected String getScreenName() {
        return MapaActivity.class.getSimpleName();
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Despesas_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Despesas;
    }
}
