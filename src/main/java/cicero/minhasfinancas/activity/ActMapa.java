/*
 * Shows the user's saved expenses that have coordinates as pins on a map, each coloured by payment
 * status, and lets the user add an expense at the current position or at a long-pressed point.
 * onCreate registers for platform location updates and requests the map asynchronously. When the
 * map is ready, onMapLoaded configures listeners and the info-window adapter, zooms to the last
 * known position and loads the pins from the expense data layer. Each pin's title carries the
 * expense id, which the info window and its click handler use to reload the expense. Returning
 * from the new-expense screen clears the map and marker list and reloads every pin, and the camera
 * auto-centres only on the first usable fix.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.ShowTip;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own listener for platform location updates and for map long-click,
 * info-window and my-location callbacks; its plain view onClick and onLongClick do nothing.
 */
@SuppressLint("NewApi")
public class ActMapa extends AppCompatActivity implements LocationListener, OnClickListener, OnLongClickListener,
		OnInfoWindowClickListener, OnMapLongClickListener, OnMyLocationChangeListener {

	/**
	 * Null until onMapReady delivers it; code that touches it either checks for null or runs only
	 * after LoadMap has confirmed it.
	 */
	private GoogleMap myMap;
	boolean isInit = true;
	/**
	 * Becomes true the first time onMyLocationChange centres the camera; after that both location
	 * callbacks ignore new positions, so the camera auto-centres only once.
	 */
	boolean currentLocationDefined = false;
	/**
	 * True only after LoadMap has configured a non-null map; this flag gates pin loading and the
	 * tip.
	 */
	private boolean mapSupported = false;
	/**
	 * Assigned in setProviderLocationListener; finish and onDestroy unregister this activity from
	 * it so no more location callbacks arrive.
	 */
	private LocationManager locationManager;
	MarkerOptions markerOptions;
	LatLng latLng;
	/**
	 * Result of the latest query in carregarPines, shared by the pin loop and the list dialog's
	 * adapter.
	 */
	List<Gasto> allGastos;
	/**
	 * Built lazily on first use and then reused; onActivityResult sets it back to null so the next
	 * opening rebuilds it from the reloaded list.
	 */
	Dialog dialogGastos;

	/**
	 * Markers returned by the map, kept so removeMarker can find and remove them; cleared together
	 * with the map on reload.
	 */
	private List<Marker> markers;

	View rootView;

	@Override
	public void finish() {
		if (locationManager != null)
			locationManager.removeUpdates(this);

		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (locationManager != null)
			locationManager.removeUpdates(this);

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mapa);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		markers = new ArrayList<Marker>();

		// Runs before the map exists, so the location callbacks it triggers find myMap null and do
		// nothing yet; the chosen provider name, or null, is handed on to onMapLoaded for the
		// first zoom.
		String provider = setProviderLocationListener(false);

		// Checa se o mapa eh suportado. The map handle arrives asynchronously; the zoom, pins and
		// tip are set up once it is ready.
		mapSupported = false;
		final String mapProvider = provider;
		SupportMapFragment myMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		// Without the map fragment there is no map at all, so only a compatibility alert is shown
		// and no pins are loaded.
		if (myMapFragment == null) {
			App.showAppMsg(ActMapa.this, getString(R.string.compatibilidade), Style.ALERT);
			return;
		}
		myMapFragment.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				myMap = googleMap;
				onMapLoaded(mapProvider);
			}
		});
	}

	/**
	 * Called from onMapReady on the main thread. mapSupported is reset first and set true only if
	 * LoadMap succeeds, so a null map shows the alert and skips the pins and the tip.
	 */
	private void onMapLoaded(String provider) {
		mapSupported = false;
		if (LoadMap()) {

			// Setta o Zoom para o local atual
			if (provider != null) {
				// locationManager is non-null here, because a non-null provider can only come from
				// the try block after it was assigned.
				Location location = locationManager.getLastKnownLocation(provider);

				if (location != null) {
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(13).build();

					// Moves to the last known fix at street-level zoom 13 over 2000 ms; with no
					// fix the camera stays where the map opened.
					myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
				}
			}

			mapSupported = true;
		}

		if (mapSupported) {

			carregarPines();

			// Mostra uma dica de como cadastrar despesas através do mapa
			ShowTip.showTip(this, R.drawable.ic_tip_hand, true, R.string.dica, R.string.novo_gasto_mapa_tip, "TIP_NOVO_GASTO_MAPA");
		}

	}

	/**
	 * Queries every expense with coordinates, not only the current month, disposing the data
	 * object straight after the list is read.
	 */
	private void carregarPines() {
		// Busca as despesas
		Gastos oGastosDAO = new Gastos();
		Filtro oFiltro = new Filtro();
		oFiltro.setTodos(true);
		oFiltro.setOnlyCoordenates(true);
		oFiltro.setApenasMesAtual(false);
		allGastos = oGastosDAO.Listar(oFiltro);
		oGastosDAO.Dispose();

		// Adiciona as despesas com coordenadas no mapa
		if (allGastos.size() > 0) {

			App.ProgressDialogShow(ActMapa.this, getString(R.string.loading));

			// Both callers run on the main thread, so runOnUiThread runs this immediately and the
			// progress dialog is shown and dismissed in the same pass.
			runOnUiThread(new Runnable() {
				public void run() {
					for (int i = 0; i < allGastos.size(); i++) {
						// Pins are added without animation so loading many expenses does not move
						// the camera for each one.
						AddMarker(allGastos.get(i), false);
					}
					App.ProgressDialogDimiss();
				}
			});
		} else {
			App.showAppMsg(ActMapa.this, getString(R.string.data_none_gastos), Style.INFO);
		}
	}

	/**
	 * An empty or missing list only shows an info message; otherwise the dialog and its adapter
	 * are built once and shown again on later calls.
	 */
	private void showGastosMapa() {
		if (allGastos == null || allGastos.size() == 0) {
			App.showAppMsg(this, getString(R.string.data_none_gastos), Style.INFO);
		} else {
			if (dialogGastos == null) {
				dialogGastos = new Dialog(this, R.style.RoundedDialogTheme);
				dialogGastos.setContentView(R.layout.dialog_gastos_mapa_lista);
				final ListView list = (ListView) dialogGastos.findViewById(R.id.listView);
				App.ProgressDialogShow(ActMapa.this, getString(R.string.loading));
				runOnUiThread(new Runnable() {
					public void run() {
						// Rows reuse the info-window layout, filled in by
						// GastosListAdapter.getView.
						GastosListAdapter adapter = new GastosListAdapter(ActMapa.this, R.layout.view_info_window, allGastos);
						list.setAdapter(adapter);
						App.ProgressDialogDimiss();
					}
				});
			}
			dialogGastos.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mapa, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;
		Intent intent;

		switch (item.getItemId()) {

		/* VOLTAR */
		case android.R.id.home:
			finish();
			break;

		case (R.id.add_aqui):
			// Needs the map's own my-location fix, which exists only once LoadMap has enabled it;
			// without it the GPS alert is shown instead.
			if (myMap == null || myMap.getMyLocation() == null) {
				App.showAppMsg(this, getString(R.string.alert_gps), Style.ALERT);
			} else {
				intent = new Intent(this, ActNovoGasto.class);
				intent.putExtra("NewGasto", "NewGasto");
				intent.putExtra("lat", myMap.getMyLocation().getLatitude());
				intent.putExtra("lng", myMap.getMyLocation().getLongitude());
				// Request code 1 makes onActivityResult rebuild the pins after the new expense is
				// saved.
				startActivityForResult(intent, 1);
			}
			break;

		case (R.id.gastos):
			showGastosMapa();
			break;

		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Runs for any request and result code, cancel included, so the map, the marker list and the
	 * cached dialog are always rebuilt from the data layer.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Limpa o mapa e Recarrega os marcadores
		if (myMap != null)
			myMap.clear();

		if (markers != null)
			markers.clear();

		dialogGastos = null;

		carregarPines();
	}

	@Override
	public boolean onLongClick(View view) {

		return false;
	}

	/**
	 * The marker title holds the expense id written by AddMarker; it is parsed back and the full
	 * expense is reloaded before opening the details screen.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {

		String idGasto = marker.getTitle();

		Gastos oGastosDAO = new Gastos();
		Gasto oGasto = oGastosDAO.Carregar(Long.parseLong(idGasto), null);
		oGastosDAO.Dispose();

		Intent intent = new Intent(this, ActInformacoesAdicionais.class);
		intent.putExtra("Gasto", oGasto);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// Checked on every resume so a missing or outdated Play services install is reported again
		// each time the screen returns.
		checkGooglePlayServicesAvailability();
		super.onResume();
	}

	// Verifica quando localizaçao do usuario mudar, Atualizar o mapa
	@Override
	public void onLocationChanged(Location location) {
		// This method does not set currentLocationDefined; onMyLocationChange does, so it keeps
		// acting until that callback has fired or updates are removed below.
		if (location != null && myMap != null && !currentLocationDefined) {

			isInit = false;
			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude()))
					.zoom(13).build();

			myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 100, null);

			// Stops platform updates after the first usable fix, since the camera needs only one
			// automatic move.
			locationManager.removeUpdates(this);
		}

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Selects a provider again with forceAll true, that is, among enabled providers only, and
		// re-registers for updates.
		setProviderLocationListener(true);
	}

	@Override
	public void onMapLongClick(final LatLng point) {

		// Vibra o telefone
		App.Vibrate();

		// Mostra mensagem para adicionar uma despesa nesse local
		showDialogQuestionNovoGasto(point);
	}

	/**
	 * Returns false only for a null map; otherwise it enables the my-location layer, registers
	 * this activity for map callbacks and installs the custom info-window content, then returns
	 * true.
	 */
	private boolean LoadMap() {

		// myMap was handed over by getMapAsync. A null map means the map cannot be shown on this
		// device, and the caller then skips loading any pins.

		if (myMap == null) {
			App.showAppMsg(ActMapa.this, getString(R.string.compatibilidade), Style.ALERT);
			return false;
		} else {

			// Enables the blue-dot layer whose fix feeds getMyLocation in the add-here menu item
			// and onMyLocationChange.
			myMap.setMyLocationEnabled(true);
			myMap.setOnMyLocationChangeListener(this);
			myMap.setOnInfoWindowClickListener(this);
			myMap.setOnMapLongClickListener(this);

			// Change the look of the default Info Window
			myMap.setInfoWindowAdapter(new InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					// Returning null keeps the default window frame, so the map calls
					// getInfoContents for the inner view.
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {

					View myContentsView = getLayoutInflater().inflate(R.layout.view_info_window, null);

					if (marker != null) {

						ImageView imgStatus = (ImageView) myContentsView.findViewById(R.id.status);
						TextView description = ((TextView) myContentsView.findViewById(R.id.description));
						TextView valor = (TextView) myContentsView.findViewById(R.id.title);
						TextView data = (TextView) myContentsView.findViewById(R.id.snippet);

						// The expense is reloaded from its id every time a window opens, so it
						// reflects the stored data rather than the data at pin creation.
						String idGasto = marker.getTitle();

						Gastos oGastosDAO = new Gastos();
						Gasto oGasto = oGastosDAO.Carregar(Long.parseLong(idGasto), null);
						oGastosDAO.Dispose();

						// Formata as informações para cada despesa
						description.setText(Html.fromHtml("<b>" + oGasto.getDescricao(false) + "</b>"));
						App.setTextData(data, oGasto.getDataVencReceb(), true);

						valor.setText(Html.fromHtml("<b>" + App.formatNumberCurrency(oGasto.getTotalGastos()) + "</b>"));

						// The first matching status wins: paid, then due soon, then overdue,
						// otherwise unpaid in grey.
						if (oGasto.getStatus().equals(App.getResourceString(R.string.tipo_pago))) {
							description.setTextColor(getResources().getColor(R.color.verde2_flat));
							imgStatus.setImageResource(R.drawable.gasto_pago);

						} else if (oGasto.isProximoVencer()) {
							description.setTextColor(getResources().getColor(R.color.laranja1_flat));
							imgStatus.setImageResource(R.drawable.gasto_prox);

						} else if (oGasto.isVencido()) {
							description.setTextColor(getResources().getColor(R.color.vermelho));
							imgStatus.setImageResource(R.drawable.gasto_vencido);

						} else {
							description.setTextColor(getResources().getColor(R.color.cinza4_flat));
							imgStatus.setImageResource(R.drawable.gasto_nao_pago);
						}
					}

					return myContentsView;
				}
			});

		}

		return true;
	}

	/**
	 * Builds the pin for one expense, choosing its icon with the same status precedence as the
	 * info window, and optionally animates the camera to it.
	 */
	private void AddMarker(Gasto pGasto, boolean animate) {

		markerOptions = new MarkerOptions();

		markerOptions.position(new LatLng(pGasto.getLatitude(), pGasto.getLongitude()));

		// Altera o ícone do pin de acordo com o status do gasto
		if (pGasto.getStatus().equals(getString(R.string.tipo_pago))) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_pago));

		} else if (pGasto.isProximoVencer()) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_prox));

		} else if (pGasto.isVencido()) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_venc));

		} else {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_nao_venc));
		}

		// Seta o ID do gasto como título para ser usado no click do marcador
		markerOptions.title(String.valueOf(pGasto.getId()));

		// Adiciona o marcador e salva em uma lista
		markers.add(myMap.addMarker(markerOptions));

		myMap.addMarker(markerOptions);

		// Se foi solicitado, aplica zoom no novo marcador
		if (animate) {

			// Zoom is captured before the move; the pan keeps it, and onFinish then zooms to 16 if
			// it was lower. For example, at 13 the camera pans at 13 for 3000 ms and then zooms to
			// 16 over 400 ms, while at 17 it stays at 17.
			final float currente_zoom = myMap.getCameraPosition().zoom;

			myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pGasto.getLatitude(), pGasto.getLongitude()), currente_zoom), 3000,
					new CancelableCallback() {

						@Override
						public void onFinish() {
							// Se o zoom for menor que 16, foca a camera
							if (currente_zoom < 16)
								myMap.animateCamera(CameraUpdateFactory.zoomTo(16), 400, null);
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	/**
	 * Matches the marker's own id against the argument, removes it from the map and the list, and
	 * returns at once so the shifted indices are never read; returns false when nothing matches.
	 */
	private boolean removeMarker(String id) {
		for (int i = 0; i < markers.size(); i++) {

			if (markers.get(i).getId().equals(id)) {
				markers.get(i).remove();
				markers.remove(i);
				return true;
			}
		}

		return false;
	}

	/**
	 * forceAll is passed as getBestProvider's enabled-only flag, so true picks among enabled
	 * providers only and false accepts disabled ones too. Returns the chosen provider, or null if
	 * none exists or any step throws.
	 */
	private String setProviderLocationListener(boolean forceAll) {
		String provider = null;
		try {
			// Get location manager
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// Set up criteria to select GPS first
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			provider = locationManager.getBestProvider(criteria, forceAll);

			if (provider != null) {

				// Tell the locationManager to notify us when the user's
				// location changes
				locationManager.requestLocationUpdates(provider, 2000, 50, this);

				// Set up current location using last known location
				Location loc = locationManager.getLastKnownLocation(provider);

				// Use the last known location to set up the map
				onLocationChanged(loc);
				// onLocationChanged must run first, because onMyLocationChange sets
				// currentLocationDefined, which would make onLocationChanged ignore the same fix.
				onMyLocationChange(loc);
			}
		} catch (Exception e) {
			// Any failure, including one from requesting updates, yields null, and onMapLoaded
			// then skips the initial zoom.
			provider = null;
		}

		return provider;
	}

	/*
	 * Exibe o Play Services na tela caso o mesmo não esteja disponível para uso
	 */
	public void checkGooglePlayServicesAvailability() {

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {
			try {

				// The dialog is made non-cancelable so the user has to act on it; any failure to
				// build or show it is swallowed and only the result code is logged.
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 69);
				errorDialog.setCancelable(false);
				errorDialog.show();
			} catch (Exception e) {

			}
		}
		Log.d("GooglePlayServicesUtil Check", "Result is: " + resultCode);
	}

	/**
	 * Map-layer callback that centres on the first fix only, using the same two-step pan then
	 * zoom-to-16 as animated pins.
	 */
	@Override
	public void onMyLocationChange(Location location) {

		// Centraliza o mapa na localizaçao atual se ela ainda nao foi definida
		if (location != null && !currentLocationDefined && myMap != null) {

			currentLocationDefined = true;

			final float currente_zoom = myMap.getCameraPosition().zoom;

			myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), currente_zoom),
					3000, new CancelableCallback() {

						@Override
						public void onFinish() {

							// Se o zoom for menor que 16, foca a camera
							if (currente_zoom < 16)
								myMap.animateCamera(CameraUpdateFactory.zoomTo(16), 400, null);
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	/**
	 * Reverse-geocodes one coordinate with the platform Geocoder, keeping the coordinate so it can
	 * retry with the web task.
	 */
	private class GeocoderTaskLatLng extends AsyncTask<LatLng, Void, List<Address>> {

		LatLng coord;

		private String msg_erro = "";

		@Override
		protected List<Address> doInBackground(LatLng... locationName) {

			// Creating an instance of Geocoder class
			Geocoder geocoder = new Geocoder(getBaseContext());
			List<Address> addresses = null;

			coord = locationName[0];
			try {

				// Busca no maximo 1 endereço para as coordenadas
				addresses = geocoder.getFromLocation(locationName[0].latitude, locationName[0].longitude, 1);

			} catch (IOException e) {

				msg_erro = e.getMessage();
				Log.e("GEO_CORD", msg_erro);

			} catch (Exception e) {

				msg_erro = e.getMessage();
				Log.e("GEO_TASK", e.getMessage());
			}

			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			// A null list means the Geocoder call failed, so the same coordinate is passed to the
			// web-based task.
			if (addresses == null) {

				// Tenta novamente pela API web de geocodificação
				new GeocoderTaskLatLngJSon().execute(coord);

			} else if (addresses.size() == 0) {

			} else {

				if (addresses.get(0) != null) {

					if (addresses.size() == 1) {

						if (addresses.get(0) != null) {

						}
					}
				}

			}

		}

	}

	/**
	 * Reverse-geocodes one coordinate through the geocoding JSON web API on a background thread
	 * and hands the resulting list to onPostExecute.
	 */
	private class GeocoderTaskLatLngJSon extends AsyncTask<LatLng, Void, List<Gasto>> {

		private String msg_erro = "";

		@Override
		protected List<Gasto> doInBackground(LatLng... locationName) {

			List<Gasto> addresses = null;
			StringBuilder stringBuilder = new StringBuilder();

			try {

				// Consulta o endereço das coordenadas na API de geocodificação
				String query_uri = String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true", locationName[0].latitude, locationName[0].longitude);

				HttpGet httpGet = new HttpGet(query_uri);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);

				StatusLine placeSearchStatus = response.getStatusLine();

				// Any status other than 200 skips parsing, and the method returns null.
				if (placeSearchStatus.getStatusCode() == 200) {

					HttpEntity placesEntity = response.getEntity();

					InputStream placesContent = placesEntity.getContent();
					InputStreamReader placesInput = new InputStreamReader(placesContent);
					BufferedReader placesReader = new BufferedReader(placesInput);

					// Read the input
					String lineIn;

					while ((lineIn = placesReader.readLine()) != null)
						stringBuilder.append(lineIn);

					JSONObject jsonObject = new JSONObject(stringBuilder.toString());
					JSONArray results = (JSONArray) jsonObject.get("results");

					if (results != null) {

						addresses = new ArrayList<Gasto>();

						double lng;
						double lat;
						JSONArray components;

						int max = results.length();
						// The second condition limits parsing to the first result, however many
						// the response holds.
						for (int i = 0; (i < max && i < 1); i++) {

							lng = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
							lat = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

							String endereco, bairroCidadeUF, CidadeUF;

							components = results.getJSONObject(i).getJSONArray("address_components");

							int i_bairro = 1;

							// If the first component, with hyphens removed, parses as a number, it
							// is treated as a house number. For example, "1200-1300" becomes
							// 12001300 and the address reads component 1 + ", " + component 0,
							// with the neighbourhood at index 2. Otherwise component 0 is the
							// street and the neighbourhood is at index 1.
							try {
								Double.parseDouble(components.getJSONObject(0).getString("long_name").replace("-", ""));
								i_bairro = 2;
								endereco = components.getJSONObject(1).getString("long_name") + ", "
										+ components.getJSONObject(0).getString("long_name");
							} catch (Exception e) {
								endereco = components.getJSONObject(0).getString("long_name");
							}

							bairroCidadeUF = endereco + " - " + components.getJSONObject(i_bairro).getString("long_name");

							// The remaining parts are read at fixed offsets from i_bairro; a
							// shorter component array throws a JSONException, which is logged
							// below.
							CidadeUF = components.getJSONObject(i_bairro + 1).getString("long_name");
							CidadeUF += " - " + components.getJSONObject(i_bairro + 2).getString("short_name");

							CidadeUF += ", " + components.getJSONObject(i_bairro + 4).getString("long_name");

							LatLng coord = new LatLng(lat, lng);
						}
					}
				}

			} catch (ClientProtocolException e) {

				// Each failure is only logged; the list keeps whatever state it reached, which is
				// null if parsing never began.
				Log.e("GEO_TASK", e.getMessage());

			} catch (JSONException e) {

				Log.e("GEO_TASK", e.getMessage());

			} catch (IOException e) {

				Log.e("GEO_TASK", e.getMessage());

			} catch (Exception e) {

				Log.e("GEO_TASK", e.getMessage());
			}

			return addresses;
		}

		/**
		 * A marker is added, with camera animation, only when the list holds exactly one non-null
		 * entry.
		 */
		@Override
		protected void onPostExecute(List<Gasto> addresses) {
			if (addresses == null) {

			} else if (addresses.size() == 0) {

			} else {

				if (addresses.get(0) != null) {

					// Adiciona o marcador quando ha exatamente um resultado
					if (addresses.size() == 1) {

						if (addresses.get(0) != null) {

							AddMarker(addresses.get(0), true);
						}
					}
				}

			}

		}

	}

	/*
	 * Mostra a mensagem de confirmaçao para cadastrar uma despesa no local
	 */
	private void showDialogQuestionNovoGasto(final LatLng location) {

		final MFDialog dialog = new MFDialog(this);
		dialog.setTextTitle(R.string.novo_gasto);
		dialog.setIdIcon(R.drawable.ic_question);
		dialog.setTextButton1(R.string.sim);
		dialog.setTextButton2(R.string.nao);
		dialog.setTextMessage(R.string.novo_gasto_mapa);

		dialog.setOnclickListenerButton1(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(ActMapa.this, ActNovoGasto.class);
				intent.putExtra("NewGasto", "NewGasto");
				intent.putExtra("lat", location.latitude);
				intent.putExtra("lng", location.longitude);
				startActivityForResult(intent, 1);
			}
		});
		dialog.setOnclickListenerButton2(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/* ADAPTER PADRÃO PARA A LISTA DE RECEITA / DESPESA */
	private class GastosListAdapter extends ArrayAdapterMinhasFinancas<Gasto> {

		/**
		 * Adapter for the expense list dialog; rows reuse the info-window layout and are filled by
		 * getView.
		 */
		public GastosListAdapter(Context context, int textViewResourceId, List<Gasto> items) {

			super(context, textViewResourceId, items);
		}

		/**
		 * Reuses convertView when given, but rebinds the listeners and fields on every call,
		 * because a recycled row may still carry another expense's data.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.view_info_window, null);
			}

			final Gasto oGasto = items.get(position);

			// EVENTO PARA POSICIONAR A CAMERA NA LOCALIZAÇÃO DO PIN E FECHAR
			// O DIALOG
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping a row centres the map on that expense at zoom 13 and closes the list
					// dialog.
					CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(oGasto.getLatitude(), oGasto.getLongitude()))
							.zoom(13).build();

					myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);

					if (dialogGastos != null)
						dialogGastos.dismiss();
				}
			});

			// EVENTO PARA ABRIR TELA COM MAIS INFORMAÇÕES
			v.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Unlike the info-window click, this passes the list's own expense object
					// without reloading it from the data layer.
					Intent intent = new Intent(ActMapa.this, ActInformacoesAdicionais.class);
					intent.putExtra("Gasto", oGasto);
					startActivity(intent);

					return true;
				}
			});

			// CARREGA TODAS AS INFORMAÇÕES
			ImageView imgStatus = (ImageView) v.findViewById(R.id.status);
			TextView description = ((TextView) v.findViewById(R.id.description));
			TextView valor = (TextView) v.findViewById(R.id.title);
			TextView data = (TextView) v.findViewById(R.id.snippet);

			description.setText(oGasto.getDescricao(false));
			App.setTextData(data, oGasto.getDataVencReceb(), true);

			valor.setText(App.formatNumberCurrency(oGasto.getTotalGastos()));

			// Uses the same status precedence as the info window but shows the pin drawables and
			// plain, unbolded text.
			if (oGasto.getStatus().equals(App.getResourceString(R.string.tipo_pago))) {
				description.setTextColor(getResources().getColor(R.color.verde2_flat));
				imgStatus.setImageResource(R.drawable.ic_pin_pago);

			} else if (oGasto.isProximoVencer()) {
				description.setTextColor(getResources().getColor(R.color.laranja1_flat));
				imgStatus.setImageResource(R.drawable.ic_pin_prox);

			} else if (oGasto.isVencido()) {
				description.setTextColor(getResources().getColor(R.color.vermelho));
				imgStatus.setImageResource(R.drawable.ic_pin_venc);

			} else {
				description.setTextColor(getResources().getColor(R.color.cinza4_flat));
				imgStatus.setImageResource(R.drawable.ic_pin_nao_venc);
			}

			return v;
		}
	}

}
