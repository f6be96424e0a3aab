package cicero.minhasfinancas.fragment;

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
import androidx.fragment.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import cicero.minhasfinancas.activity.ActInformacoesAdicionais;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.ShowTip;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapa fragment. View with Google Map inside.
 * Show a filtered list of Expenses of current month.
 * You can create new Expenses pressing long in the map.
 *
 * @see FragmentMF
 * @see OnInfoWindowClickListener
 * @see OnMyLocationChangeListener
 * @see OnMapLongClickListener
 * @see LocationListener
 */
@SuppressLint("NewApi")
public class MapaFragment extends FragmentMF implements //Classes pai
		LocationListener, // Atualizações do GPS
		OnClickListener
		, OnLongClickListener,
		OnInfoWindowClickListener, // Click na info window do pino
		OnMapLongClickListener, // Listener de add novo gasto do mapa
		OnMyLocationChangeListener
{

	/**
	 * View root
	 */
	View rootView;
	/**
	 * View Dialog list of expenses of the current month.
	 */
	Dialog dialogGastos;
	/**
	 * View to move the selected month of the log.
	 */
	private View btnBackMonth;
	/**
	 * View to move the selected month front of the log.
	 */
	private View			  btnNextMonth;
	/**
	 * View to confirm the select expenses else closes the dialog.
	 */
	private View              btnOK;
	/**
	 * Displays the selected date of the filter.
	 */
	private TextView          txtMonth;
	/**
	 * MarkerOptions represents options for a marker. When a marker is added to the map, it is represented by a Marker object (see the link). This class is used to define the properties of a Marker when added to a GoogleMap.
	 * The only required options for a marker are position and icon.
	 */
	MarkerOptions markerOptions;
	/**
	 * List of markers displayed on the map. Coordinates maintained on this list to facilitate future transactions.
	 */
	private List<Marker> markers;
	/**
	 * View map GoogleMap.
	 */
	private GoogleMap myMap;//Mapa
	/**
	 * LatLng represents a feature of the coordinates in latitude / longitude pair. This class is an instantaneous immutable and so can not be modified after creation.
	 */
	LatLng latLng;//Coordenada
	/**
	 * LocationManager allows the application to obtain periodic updates of time the device's geographic location or to be notified when the device enters a given area (proximity alert). This class is instantiated by requesting an instance of LOCATION_SERVICE.
	 */
	private LocationManager locationManager;//GPS
	/**
	 * DateFormat it is an abstract class for date / time formatting in \ in a language-independent manner. The classes that extend the date formatting subclasses implement a specific way, such as SimpleDateFormat-based Gregorian calendar. \
	 * Date formatting involves two types of formatting:
	 * Formatting: the date object converted to its textual representation.
	 * Parsing: text is converted to a date object. <br>
	 * Both types of formatting is based on a particular pattern.
	 */
	private SimpleDateFormat formatMonth;
	/**
	 * List of all expenses. Static so it can be filled by <code> LoadExpenses </ code>.
	 *
	 * @see Gasto
	 * @see LoadExpenses
	 */
	static List<Gasto> allGastos;
	/**
	 * LocalDateTime represents the end date in the filter for the expense. This date is the last day of the month.
	 *
	 * @see DateUtils#getEndOfMonth(Date)
	 */
	private static LocalDateTime vFimMonth;
	/**
	 * {@link org.joda.time.LocalDate} represents the start date of the filter for the expense. This date is one of your choice <code> month </ code> <code> year </ code>.
	 *
	 * @see Gastos
	 */
	private static LocalDate vInicioMonth;
	boolean isInit = true;
	boolean currentLocationDefined = false;
	private boolean  mapSupported  = false;

	public MapaFragment() {
	}

	/**
	 * Called when the hardware / on-screen back button.
	 * @return <code>true</code> if was handled.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean finish() {
		if (locationManager != null) {
			// Stops GPS callbacks into this fragment once it finishes.
			locationManager.removeUpdates(this);
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mapa, null, false);
		markers = new ArrayList<Marker>();
		String provider = setProviderLocationListener(false);
		mapSupported = false;
		LocalDate hoje = LocalDate.now();
		// The filter window starts on day 1 of the current month and ends at
		// DateUtils.getEndOfMonth of that day. For example, a date in March gives a start of March
		// 1 and an end at the end of March.
		vInicioMonth = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);///INICIO
		vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());///FIM MES
		// The map handle arrives asynchronously; the zoom and the expenses are set up once it is
		// ready.
		final String mapProvider = provider;
		SupportMapFragment myMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		if (myMapFragment != null) {
			myMapFragment.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					myMap = googleMap;
					onMapLoaded(mapProvider);
				}
			});
		}
		return rootView;
	}

	private void onMapLoaded(String provider) {
		boolean loadMap = false;
		mapSupported = false;
		loadMap = LoadMap();
		if (loadMap) {
			if (provider != null) {
				Location location = locationManager.getLastKnownLocation(provider);

				if (location != null) {
					CameraPosition cp = new CameraPosition.Builder().target(
							new LatLng(location.getLatitude(),
									location.getLongitude())).zoom(13).build();

					// Animating to the last known position
					myMap.animateCamera(
							CameraUpdateFactory.newCameraPosition(cp), 2000, null);
				}
			}
			mapSupported = true;
		}
		loadExpenses();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FragmentManager fm = getChildFragmentManager();
		SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		if (mapFragment != null) {
			// Removes the nested map fragment when the view is destroyed. Without this, the next
			// onCreateView could find an old instance under the same id.
			fm.beginTransaction().remove(mapFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadExpenses();
	}

	private void loadExpenses() {
		// mapSupported is set once the map is ready, so expenses are loaded only when a GoogleMap
		// was obtained.
		if (mapSupported) {
			LoadExpenses loadExpenses = new LoadExpenses();
			loadExpenses.onPostExecuteListener = new LoadExpenses.OnPostExecuteListener() {
				@Override
				public void onPostExecute() {
					// Pins are drawn only after the background load has filled allGastos. Drawing
					// them earlier would leave the map empty or use stale data.
					carregarPines();
					ShowTip.showTip(getActivity(), R.drawable.ic_tip_hand, true, R.string.dica, R.string.novo_gasto_mapa_tip, "TIP_NOVO_GASTO_MAPA");
				}
			};
			loadExpenses.execute();
		}

	}

	/**
	 * Responsible for adding the pins in the map in accordance with the filter chosen. This is only possible if you have a list of all the expenses in memory.
	 * The pins are added on the UI thread.
	 * @see #allGastos
	 * @see Gastos#Listar(Filtro)
	 */
	private void carregarPines() {//AddMarker
		// This can run from an async callback after the fragment is detached. It returns early in
		// that case, because getActivity() and the map may be gone.
		if (!isAdded() || myMap == null)
			return;
		// Clearing first keeps pins from being duplicated when this is called again after a reload
		// or a return from another activity.
		myMap.clear();

		if (allGastos != null && allGastos.size() > 0) {
			App.ProgressDialogShow(getActivity(), getString(R.string.loading));
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < allGastos.size(); i++) {
						AddMarker(allGastos.get(i), false);
					}
					App.ProgressDialogDimiss();
				}
			});
		} else {
			// An empty or null allGastos shows an info message instead of pins.
			App.showAppMsg(getActivity(), getString(R.string.data_none_gastos), Style.INFO);
		}

	}

	/**
	 * Responsible for loading expenses in a <code> ListView </ code> with expenses to be added if the expense is marked "latitude" and "longitude" properties.
	 *
	 * @param listView
	 *            Parameter that will be filled. The adapter is an instance of {@link GastosListAdapter}.
	 * @see Gastos#Listar(Filtro)
	 * @see Gasto
	 * @see GastosListAdapter
	 */
	private void carregarLista(final ListView listView) {
		App.ProgressDialogShow(getActivity(), getString(R.string.loading));
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GastosListAdapter adapter = new GastosListAdapter(getActivity(),
						R.layout.view_info_window, allGastos);
				listView.setAdapter(adapter);
				App.ProgressDialogDimiss();
			}
		});

	}

	/**
	 * Method that shows the <code> Dialog </ code> of the expenses of interest coordinates.
	 * To be possible this show, will be created if it is the first occurrence of method call and you will be able to fill \
	 * the <code> ListView </ code> using {@link #carregarLista(ListView)}.
	 */
	private void showGastosMapa() {

		// The dialog and its listeners are built only once and reused on later calls, until
		// onActivityResult resets dialogGastos.
		if (dialogGastos == null) {//Cria apenas 1x
			dialogGastos = new Dialog(getActivity(), R.style.RoundedDialogTheme);
			dialogGastos.setCancelable(false);
			dialogGastos.setContentView(R.layout.dialog_gastos_mapa_lista);

			btnBackMonth = dialogGastos.findViewById(R.id.btnBackMonth);
			btnNextMonth = dialogGastos.findViewById(R.id.btnNextMonth);
			btnOK = dialogGastos.findViewById(R.id.btnMostrar);
			txtMonth = (TextView) dialogGastos.findViewById(R.id.txtMonth);
			ListView list = (ListView) dialogGastos.findViewById(R.id.listView);
			
			// The list shows whatever allGastos holds right now. Month changes reload it and
			// refill this same ListView.
			carregarLista(list);

			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming redraws the pins from allGastos, which may now hold a different
					// month than the one loaded at startup.
					carregarPines();
					dialogGastos.dismiss();
				}
			});

			formatMonth = new SimpleDateFormat("MMM/yyyy");
			String textMonth = formatMonth.format(vInicioMonth.toDate());
			txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));


			txtMonth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the month label jumps back to the current month and reloads.
					vInicioMonth = new LocalDate(LocalDate.now().getYear(), LocalDate.now().getMonthOfYear(), 1);
					vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
					String textMonth = formatMonth.format(vInicioMonth.toDate());
					txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
					LoadExpenses loadExpenses = new LoadExpenses();
					loadExpenses.onPostExecuteListener = new LoadExpenses.OnPostExecuteListener() {
						@Override
						public void onPostExecute() {
							carregarLista(list);
						}
					};
					loadExpenses.execute();
				}
			});

			btnBackMonth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// After moving a month, the end is computed from the new date, and the start
					// is then normalised to day 1. The end is based on the un-normalised date,
					// which is fine as long as getEndOfMonth depends only on the month.
					vInicioMonth = DateUtils.GetPreviousMonth(vInicioMonth);
					YoYo.with(Techniques.FadeIn).playOn(txtMonth);
					String textMonth = formatMonth.format(vInicioMonth.toDate());
					txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
					vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
					vInicioMonth = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(), 1);
					LoadExpenses loadExpenses = new LoadExpenses();
					loadExpenses.onPostExecuteListener = new LoadExpenses.OnPostExecuteListener() {
						@Override
						public void onPostExecute() {
							carregarLista(list);
						}
					};
					loadExpenses.execute();
				}
			});

			btnNextMonth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vInicioMonth = DateUtils.GetNextMonth(vInicioMonth);
					YoYo.with(Techniques.FadeIn).playOn(txtMonth);
					String textMonth = formatMonth.format(vInicioMonth.toDate());
					txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
					vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
					vInicioMonth = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(), 1);
					LoadExpenses loadExpenses = new LoadExpenses();
					loadExpenses.onPostExecuteListener = new LoadExpenses.OnPostExecuteListener() {
						@Override
						public void onPostExecute() {
							carregarLista(list);
						}
					};
					loadExpenses.execute();
				}
			});
		}
		dialogGastos.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.mapa, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.add_aqui:
				// getMyLocation() is null until the map has a fix. Without a fix the user is
				// alerted instead of starting a new expense at an unknown spot.
				if (myMap == null || myMap.getMyLocation() == null) {
					App.showAppMsg(getActivity(), getString(R.string.alert_gps), Style.ALERT);
				} else {
					Intent intent = new Intent(getActivity(), ActNovoGasto.class);
					intent.putExtra("NewGasto", "NewGasto");
					intent.putExtra("lat", myMap.getMyLocation().getLatitude());
					intent.putExtra("lng", myMap.getMyLocation().getLongitude());
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.gastos:
				showGastosMapa();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code other than this one causes the map markers, the marker list and the
		// cached dialog to be cleared and rebuilt. Setting the dialog to null forces
		// showGastosMapa to build a new dialog next time.
		if (requestCode != 262166) {

			if (myMap != null) {
				myMap.clear();
			}
			if (markers != null) {
				markers.clear();
			}

			// Discarding the dialog means its list and month label are recreated from the current
			// allGastos and vInicioMonth.
			dialogGastos = null;

			loadExpenses();
		}

	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The marker title holds the expense id, as set in AddMarker. A title that is not numeric
		// makes parseLong throw.
		String idGasto = marker.getTitle();
		Gastos oGastosDAO = new Gastos();
		Gasto oGasto = oGastosDAO.Carregar(Long.parseLong(idGasto), null);
		oGastosDAO.Dispose();

		Intent intent = new Intent(getActivity(), ActInformacoesAdicionais.class);
		intent.putExtra("Gasto", oGasto);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// Runs before super.onResume. When Play Services are not usable, it shows a non-cancelable
		// error dialog.
		checkGooglePlayServicesAvailability();
		super.onResume();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only centres the camera while the location is still undefined. Updates are removed after
		// the first usable fix. isInit is cleared here, but currentLocationDefined is set only in
		// onMyLocationChange.
		if (location != null && myMap != null && !currentLocationDefined) {
			isInit = false;
			CameraPosition cp = new CameraPosition.Builder().target(
					new LatLng(location.getLatitude(),
							location.getLongitude())).zoom(13).build();
			myMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(cp), 100, null);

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
		// Any provider status change re-queries the best provider, restricted to enabled ones, and
		// registers for updates again.
		setProviderLocationListener(true);
	}

	@Override
	public void onMapLongClick(final LatLng location) {
		App.Vibrate();
		showDialogQuestionNovoGasto(location);
	}

	private boolean LoadMap() {
		boolean loaded = true;
		// myMap was handed over by getMapAsync (see onCreateView).

		// A null map means the device cannot display it. The caller then skips the pins and the
		// initial camera move.
		if (myMap == null) {
			App.showAppMsg(getActivity(), getString(R.string.compatibilidade), Style.ALERT);
			loaded = false;
		} else {
			myMap.setMyLocationEnabled(true);
			myMap.setOnMyLocationChangeListener(this);
			myMap.setOnInfoWindowClickListener(this);
			myMap.setOnMapLongClickListener(this);
			myMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					// Returning null here keeps the default window frame, so only getInfoContents
					// supplies the body.
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {
					View customView = getActivity().getLayoutInflater().inflate(
							R.layout.view_info_window, null);

					if (marker != null) {
						ImageView imgStatus = (ImageView) customView
								.findViewById(R.id.status);
						TextView description = (TextView) customView
								.findViewById(R.id.description);
						TextView valor = (TextView) customView.findViewById(R.id.title);
						TextView data = (TextView) customView.findViewById(R.id.snippet);

						Gasto oGasto;
						String idGasto = marker.getTitle();
						Gastos oGastosDAO = new Gastos();
						// Each time the info window opens, the expense is loaded from the database
						// by the id in the marker title.
						oGasto = oGastosDAO.Carregar(Long.parseLong(idGasto), null);
						oGastosDAO.Dispose();

						description.setText(Html.fromHtml("<b>" + oGasto.getDescricao(false) + "</b>"));
						App.setTextData(data, oGasto.getDataVencReceb(), true);

						valor.setText(Html.fromHtml("<b>" + App.formatNumberCurrency(oGasto.getTotalGastos()) + "</b>"));

						// Status precedence is paid, then due soon, then overdue, then not paid.
						// The pin icons in AddMarker and the list rows follow the same order.
						if (oGasto.isPago()) {
							description.setTextColor(getActivity().getResources().getColor(R.color.verde2_flat));
							imgStatus.setImageResource(R.drawable.gasto_pago);
						} else {
							if (oGasto.isProximoVencer()) {
								description.setTextColor(getActivity().getResources().getColor(R.color.laranja1_flat));
								imgStatus.setImageResource(R.drawable.gasto_prox);
							} else {
								if (oGasto.isVencido()) {
									description.setTextColor(getActivity().getResources().getColor(R.color.vermelho));
									imgStatus.setImageResource(R.drawable.gasto_vencido);
								} else {
									description.setTextColor(getActivity().getResources().getColor(R.color.cinza4_flat));
									imgStatus.setImageResource(R.drawable.gasto_nao_pago);
								}
							}
						}
					}

					return customView;
				}
			});
		}
		return loaded;
	}

	private void AddMarker(Gasto pGasto, boolean animateCamera) {
		markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(pGasto.getLatitude(), pGasto.getLongitude()));

		if (pGasto.isPago()) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_pago));
		} else {
			if (pGasto.isProximoVencer()) {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_prox));
			} else {
				if (pGasto.isVencido()) {
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_venc));
				} else {
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_nao_venc));
				}
			}
		}
		// The id is stored as the title so the info window and its click handler can look the
		// expense up again.
		markerOptions.title(String.valueOf(pGasto.getId()));
		markers.add(myMap.addMarker(markerOptions));


		if (animateCamera) {
			// Zoom in, animating the camera.
			final float currente_zoom = myMap.getCameraPosition().zoom;

			myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					pGasto.getLatitude(), pGasto.getLongitude()),
					currente_zoom), 3000,
					new CancelableCallback() {

						@Override
						public void onFinish() {
							if (currente_zoom < 16) {
								myMap.animateCamera(
										CameraUpdateFactory.zoomTo(16), 400, null);
							}
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	private boolean removeMarker(String id) {
		boolean removed = false;

		for (int i = 0; i < markers.size(); i++) {
			// This compares the map-assigned marker id, not the expense id kept in the title.
			if (markers.get(i).getId().equals(id)) {
				markers.get(i).remove();
				// Stops after the first match, so removing by index inside the loop does not skip
				// elements.
				markers.remove(i);
				removed = true;
				break;
			}
		}
		return removed;
	}

	private String setProviderLocationListener(boolean isOnlyEnable) {
		String provider;
		try {
			locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			Criteria crit = new Criteria();
			crit.setAccuracy(Criteria.ACCURACY_FINE);
			// With isOnlyEnable false, the best provider may currently be disabled. Any exception,
			// such as a missing permission, results in a null provider.
			provider = locationManager.getBestProvider(crit, isOnlyEnable);
			if (provider != null) {
				// Updates are requested every 2000 ms or 50 m. The last known fix is then pushed
				// through both handlers at once, so the camera can centre without waiting.
				locationManager.requestLocationUpdates(provider, 2000, 50, this);
				Location loc = locationManager.getLastKnownLocation(provider);
				onLocationChanged(loc);
				onMyLocationChange(loc);
			}
		} catch (Exception e) {
			provider = null;
		}
		return provider;
	}

	public void checkGooglePlayServicesAvailability() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			int requestCode = 69;
			try {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), requestCode);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception ex) {

			}
		}
		Log.d("GooglePlayServicesUtil Check", "Result is: " + resultCode);

	}

	@Override
	public void onMyLocationChange(Location location) {
		// Only the first non-null location centres the camera. The flag stops later fixes from
		// moving a map the user is panning.
		if (location != null && !currentLocationDefined && myMap != null) {
			currentLocationDefined = true;
			final float currente_zoom = myMap.getCameraPosition().zoom;

			myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					location.getLatitude(), location.getLongitude()),
					currente_zoom), 3000,
					new CancelableCallback() {

						@Override
						public void onFinish() {
							if (currente_zoom < 16) {
								myMap.animateCamera(
										CameraUpdateFactory.zoomTo(16), 400, null);
							}
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	private void showDialogQuestionNovoGasto(final LatLng location) {
		final MFDialog dialog = new MFDialog(getActivity());
		dialog.setTextTitle(R.string.novo_gasto);
		dialog.setIdIcon(R.drawable.ic_question);
		dialog.setTextButton1(R.string.sim);
		dialog.setTextButton2(R.string.nao);
		dialog.setTextMessage(R.string.novo_gasto_mapa);
		dialog.setOnclickListenerButton1(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(), ActNovoGasto.class);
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

	/*
     * AsyncTask: Recupera informação do endereço baseando-se em uma latitude e longitude.
     */
	private class GeocoderTaskLatLng extends AsyncTask<LatLng, Void, List<Address>> {
		private String msg_erro = "";
		LatLng coord;

		@Override
		protected List<Address> doInBackground(LatLng... locations) {
			Geocoder geocoder = new Geocoder(getActivity().getBaseContext());
			List<Address> addresses = null;
			// The coordinate is kept so onPostExecute can hand it to the fallback task.
			coord = locations[0];

			try {
				addresses = geocoder.getFromLocation(locations[0].latitude, locations[0].longitude, 1);
			} catch (IOException e) {
				msg_erro = e.getMessage();
				Log.e("GEO_CORD",
						msg_erro);
			} catch (Exception e) {
				msg_erro = e.getMessage();
				Log.e("GEO_TASK", e.getMessage());
			}

			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			// A null list means the platform Geocoder threw. In that case the lookup is retried
			// through the HTTP geocoding task with the same coordinate.
			if (addresses == null) {
				new GeocoderTaskLatLngJSon().execute(coord);
			} else {

				if (addresses.size() == 0 || addresses.get(0) == null) {

				} else {
					try {
						if (addresses.size() == 1 && addresses.get(0) != null) {

						}

					} catch (Exception ex) {
					}
				}
			}
		}
	}

	private class GeocoderTaskLatLngJSon extends AsyncTask<LatLng, Void, List<Gasto>> {
		private String msg_erro = "";

		@Override
		protected List<Gasto> doInBackground(LatLng... locations) {
			List<Gasto> addresses = null;
			try {
				StringBuilder stringBuilder = new StringBuilder();
				// Any failure below is logged and leaves addresses null, or empty if results was
				// present. onPostExecute then treats both cases as having nothing to add.
				String query_uri = String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true", locations[0].latitude, locations[0].longitude);
				HttpGet httpGet = new HttpGet(query_uri);

				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				StatusLine placeSearchStatus = response.getStatusLine();

				if (placeSearchStatus.getStatusCode() == 200) {
					HttpEntity placesEntity = response.getEntity();
					InputStream placesContent = placesEntity.getContent();
					InputStreamReader placesInput = new InputStreamReader(placesContent);
					BufferedReader placesReader = new BufferedReader(placesInput);

					String lineIn;
					while ((lineIn = placesReader.readLine()) != null) {
						stringBuilder.append(lineIn);
					}
					JSONObject jsonObject = new JSONObject(stringBuilder.toString());
					JSONArray results = (JSONArray) jsonObject.get("results");

					if (results != null) {
						addresses = new ArrayList<Gasto>();

						int max = results.length();
						for (int i = 0; i < max; i++) {
							// Only the first result, index 0, is read. Later results are ignored.
							if (i < 1) {
								double lon = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
								double lat = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
								JSONArray components = results.getJSONObject(i).getJSONArray("address_components");

								String endereco = "";
								int i_bairro = 1;
								//Tenta pegar o numero, se der erro é porque não tem número.
								try {
									// If the first component parses as a number once dashes are
									// removed, it is taken as the street number. The street name
									// then comes from index 1, and the neighbourhood index moves
									// from 1 to 2.
									Double.parseDouble(components.getJSONObject(0).getString("long_name").replace("-", ""));
									i_bairro = 2;
									endereco = components.getJSONObject(1).getString("long_name") + ", " + components.getJSONObject(0).getString("long_name");
								} catch (Exception ex) {
									endereco = components.getJSONObject(0).getString("long_name");
								}

								// The city, state and country are read at fixed offsets after the
								// neighbourhood index. The country is read at offset +4, so with
								// i_bairro = 2 the components array needs at least 7 entries. A
								// shorter array throws, the exception is logged, and the task
								// returns whatever addresses holds at that point.
								String bairro = components.getJSONObject(i_bairro).getString("long_name");
								String cidade = components.getJSONObject(i_bairro + 1).getString("long_name");
								String estado = components.getJSONObject(i_bairro + 2).getString("short_name");
								String pais = components.getJSONObject(i_bairro + 4).getString("long_name");

								String mAddress = endereco + " - " + bairro;
								mAddress += ", " + cidade + " - " + estado;
								mAddress += ", " + pais;

								LatLng latLng = new LatLng(lat, lon);
							}
						}
					}
				}
			} catch (ClientProtocolException e) {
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

		@Override
		protected void onPostExecute(List<Gasto> addresses) {
			if (addresses == null || addresses.size() == 0 || addresses.get(0) == null) {

			} else {
				// A marker is added, with the camera animated, only when exactly one non-null
				// entry came back.
				if (addresses.size() == 1 && addresses.get(0) != null) {
					AddMarker(addresses.get(0), true);
				}
			}
		}
	}

	/**
	 * Sets a custom view to display a <code> ListView </ code>.
	 */
	private class GastosListAdapter extends ArrayAdapterMinhasFinancas<Gasto> {

		public GastosListAdapter(Context context, int textViewResourceId,
								 List<Gasto> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.view_info_window, null);
			}
			// Every row, recycled or not, is rebound, and its click listeners are reset to the
			// expense at this position.
			final Gasto oGasto = items.get(position);

			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a row centres the map on that expense at zoom 13 and closes the
					// dialog. A long press opens its details.
					CameraPosition cp = new CameraPosition.Builder().target(
							new LatLng(oGasto.getLatitude(),
									oGasto.getLongitude())).zoom(13).build();
					myMap.animateCamera(
							CameraUpdateFactory.newCameraPosition(cp), 2000, null);
					if (dialogGastos != null) {
						dialogGastos.dismiss();
					}
				}
			});

			v.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Intent intent = new Intent(getActivity(), ActInformacoesAdicionais.class);
					intent.putExtra("Gasto", oGasto);
					getActivity().startActivity(intent);
					return true;
				}
			});
			ImageView imgStatus = (ImageView) v.findViewById(R.id.status);
			TextView description = (TextView) v.findViewById(R.id.description);
			TextView valor = (TextView) v.findViewById(R.id.title);
			TextView data = (TextView) v.findViewById(R.id.snippet);

			description.setText(oGasto.getDescricao(false));
			App.setTextData(data, oGasto.getDataVencReceb(), true);
			valor.setText(App.formatNumberCurrency(oGasto.getTotalGastos()));
			if (oGasto.isPago()) {
				description.setTextColor(getActivity().getResources().getColor(R.color.verde2_flat));
				imgStatus.setImageResource(R.drawable.ic_pin_pago);
			} else {
				if (oGasto.isProximoVencer()) {
					description.setTextColor(getActivity().getResources().getColor(R.color.laranja1_flat));
					imgStatus.setImageResource(R.drawable.ic_pin_prox);
				} else {
					if (oGasto.isVencido()) {
						description.setTextColor(getActivity().getResources().getColor(R.color.vermelho));
						imgStatus.setImageResource(R.drawable.ic_pin_venc);
					} else {
						description.setTextColor(getActivity().getResources().getColor(R.color.cinza4_flat));
						imgStatus.setImageResource(R.drawable.ic_pin_nao_venc);
					}
				}
			}
			return v;

		}
	}

    /**
     * Classe assincrona que vai carregar os gastos do filtro.
     * Usa um listener para ser inicializado na uma view e executar o que quiser no onPostExecute().
     * É uma classe sem referência da view para que o seu objeto executa-lo independente das views.
     */
    private static class LoadExpenses extends AsyncTask<Void,Void,Void>{

        /**
         * Interface callback chamada após carregar todos os gastos em background.
         */
        public interface OnPostExecuteListener {
            /**
             * Ação do que fazer após o carregamento. Exemplo: Carregar a lista.
             */
            public void onPostExecute();
        }

        /**
         * Ação do que fazer após o carregamento. Exemplo: Carregar a lista.
         */
        public OnPostExecuteListener onPostExecuteListener;

        @Override
        protected Void doInBackground(Void... voids) {
            carregarGastos();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The listener is optional. Without one the task only refreshes allGastos.
            if (onPostExecuteListener != null) {
                onPostExecuteListener.onPostExecute();
            }
        }

        /**
         * Runs on the background thread and overwrites the static allGastos. It reads the static
         * vInicioMonth and vFimMonth, so those must be set before execute() is called. Only
         * expenses that have coordinates and fall inside that window are listed.
         */
        private void carregarGastos() {

			Gastos oGastosDAO = new Gastos();
			Filtro oFiltro = new Filtro();
            oFiltro.setOnlyCoordenates(true);
			oFiltro.setInicio(vInicioMonth.toDate());
			oFiltro.setFim(vFimMonth.toDate());
			allGastos = oGastosDAO.Listar(oFiltro);
			oGastosDAO.Dispose();

        }
    }
}
