/*
 * Lets the user pick the location stored in NfmPreferences by city search or device location,
 * starting from the stored values. Typed text or the search button queries the autocomplete
 * service. Its city results fill webData, which the CityName adapter lists, and tapping a row sets
 * the coordinates and name. A device fix takes the same path, plus a Geocoder lookup for city and
 * country. Both paths ask the Google time zone service for a zone id. The shown name, the
 * coordinate texts and the time zone tag are the shared state that saveAllSetting parses back into
 * preferences after each time zone reply and on every pause.
 */
package com.dl.nevermissfajr.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.nevermissfajr.Database.dbHelper;
import com.dl.nevermissfajr.Downloads.Downloads;
import com.dl.nevermissfajr.Downloads.OnWebRequestComplete;
import com.dl.nevermissfajr.Downloads.WebRequestParms;
import com.dl.nevermissfajr.Models.CityInfo;
import com.dl.nevermissfajr.Models.NfmPreferences;
import com.dl.nevermissfajr.R;
import com.dl.nevermissfajr.Utility.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment itself is the TYPE1 listener for autocomplete replies; time zone replies arrive
 * through a separate TYPE2 listener.
 */
public class LocatioSettingFragment extends FragmentRoot implements OnWebRequestComplete {

	private View root;
	/**
	 * Backing list for the adapter. CityName reads this list directly instead of ArrayAdapter's
	 * own storage, so it is cleared and refilled in place.
	 */
	private ArrayList<CityInfo> webData;
	private NfmPreferences pref;
	private CityName adapter;
	private AutoCompleteTextView autoView;
	private TextView lat, lng, cityCountryName, timeZoneText;
	private AdapterOnItemClickSelectListener adapterClick;
	private ImageView locationTag;
	/**
	 * Latest autocomplete task, kept so that a newer query can cancel it.
	 */
	private Downloads download;
	private TextWatcherOfView textWatcher;

	// flag for GPS status
	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	// flag for whether a location can be obtained
	boolean canGetLocation = false;

	/**
	 * Fix found by getLocation; it is reset to null at the start of each call.
	 */
	private Location location;
	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 0;

	// Declaring a Location Manager
	protected LocationManager locationManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the view is kept so onActivityCreated can look up children in
		// it.
		root = inflater.inflate(R.layout.location_ui, null);
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		utility.showLog("onPause");
		// Every pause writes the current screen values, so the time zone tag must already be set;
		// populateDefaultValues sets it.
		saveAllSetting();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		utility.showLog("onDetach");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs root from onCreateView, and pref must be loaded before populateDefaultValues reads
		// it.
		pref = NfmPreferences.getInstance(getActivity());
		webData = new ArrayList<CityInfo>();
		locationTag = (ImageView) root.findViewById(R.id.yourLocationText);
		lat = (TextView) root.findViewById(R.id.latVari);
		lng = (TextView) root.findViewById(R.id.longVari);
		cityCountryName = (TextView) root.findViewById(R.id.cityCountryName);
		timeZoneText = (TextView) root.findViewById(R.id.timeZoneText);
		root.findViewById(R.id.searchbutton).setOnClickListener(this);
		root.findViewById(R.id.curLocbutton).setOnClickListener(this);
		adapter = new CityName(getActivity(), R.layout.city_drop_down);
		autoView = (AutoCompleteTextView) root.findViewById(R.id.searchText);
		adapterClick = new AdapterOnItemClickSelectListener();
		textWatcher = new TextWatcherOfView();
		autoView.setAdapter(adapter);
		// Every text change sends a new autocomplete request, which cancels the previous one.
		autoView.addTextChangedListener(textWatcher);
		// Runs after all views are found, because it writes to them and sets the tag that
		// saveAllSetting splits.
		populateDefaultValues();
		setFont();
	}

	private void setFont() {
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fontName));
		lat.setTypeface(font);
		lng.setTypeface(font);
		cityCountryName.setTypeface(font);
		timeZoneText.setTypeface(font);
		((TextView) root.findViewById(R.id.latText)).setTypeface(font);
		((TextView) root.findViewById(R.id.longText)).setTypeface(font);
	}

	private void changeCityViewSetting() {
		cityCountryName.setEllipsize(TextUtils.TruncateAt.END);
		cityCountryName.setLines(1);
	}

	private void populateDefaultValues() {
		// Doubles become strings here: 21.43 becomes "21.43", which setLatLngText then pads.
		setLatLngText(pref.getLatitude() + "", pref.getLongitude() + "");
		setCityCountryName();
		// false shows the zone and sets the tag without saving, so opening the screen writes
		// nothing.
		setTimezone(pref.getTimeZonePattern(), false);
		setLocationTagImage();
	}

	private void setLocationTagImage() {
		// The image marks whether the location came from the device (auto) or from a chosen city.
		if (pref.isAuto())
			locationTag.setImageResource(R.drawable.your_location_text);
		else
			locationTag.setImageResource(R.drawable.your_selected_location);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.curLocbutton) {
			getLocation();
		} else if (v.getId() == R.id.searchbutton) {
			autocompleteWebRequest(autoView.getText().toString());
		}
	}

	/**
	 * Values of 8 or more characters are shown unchanged; shorter ones are padded, "21.43" to
	 * "21.430000". A parse failure only logs and leaves the previous text.
	 */
	private void setLatLngText(String lat, String lng) {
		// Latin digits and a dot whatever the device's language, as saveAllSetting parses them back.
		DecimalFormat df = new DecimalFormat("00.000000", DecimalFormatSymbols.getInstance(Locale.US));
		// With two minimum integer digits, "5.5" formats as "05.500000".
		df.setMinimumIntegerDigits(2);
		df.setMinimumFractionDigits(6);
		try {
			// Length alone decides: "-5.1" (4 chars) becomes "-05.100000", while "1.23456789" is
			// kept with all of its digits.
			if (lat.length() < 8)
				this.lat.setText(df.format(df.parse(lat)));
			else
				this.lat.setText(lat);
		} catch (Exception e) {
			utility.printException(e);
		}
		try {
			if (lng.length() < 8)
				this.lng.setText(df.format(df.parse(lng)));
			else
				this.lng.setText(lng);
		} catch (Exception e) {
			utility.printException(e);
		}
	}

	public void onAutoViewClick(View view) {
		try {
			// The tag is set in CityName.getView and can be null for a missing item; the resulting
			// exception is caught below.
			CityInfo info = (CityInfo) view.getTag();
			utility.showLog("Select: " + info.getName());
			// Asynchronous call; its reply sets the time zone and then saves everything.
			googleTimezoneApiCall(info);
			setLatLngText(info.getLatitude(), info.getLongitude());
			// Clearing the text fires onTextChanged, which sends one more autocomplete request
			// with an empty query.
			autoView.setText("");
			autoView.dismissDropDown();
			cityCountryName.setText(info.getName());
			// Marks the location as manually chosen; this is written on the next save.
			pref.setAuto(false);
			setLocationTagImage();
			hideKeyBoard();
		} catch (Exception e) {
			utility.printException(e);
		}
	}

	private void googleTimezoneApiCall(CityInfo info) {
		if (info != null) {
			String link = "https://maps.googleapis.com/maps/api/timezone/json?location=";
			link += info.getLatitude() + "," + info.getLongitude() + "&";
			// The timestamp is the current time in whole seconds (milliseconds divided by 1000),
			// so the reply reflects the offset in force now.
			link += "timestamp=" + (new Date().getTime() / 1000) + "&sensor=false";
			WebRequestParms params = new WebRequestParms(link);
			// TYPE2 makes Downloads call listener 2 instead of this fragment's own
			// onWebRequestComplete.
			params.setType(WebRequestParms.COMPLETION.TYPE2);
			params.setCompleteListener2(new OnWebRequestComplete() {
				@Override
				public void onWebRequestComplete(String webReply) {
					onWebRequestComplete2(webReply);
				}
			});
			// This task is not stored in download, so a new search does not cancel it.
			new Downloads(params).execute();
		}
	}

	private void onWebRequestComplete2(String webReply) {
		if (webReply != null) {
			utility.showLog(webReply);
			try {
				JSONObject object = new JSONObject(webReply);
				// A reply without timeZoneId throws here, and the error is logged; the displayed
				// zone and the tag stay as they were.
				String timeZoneId = object.getString("timeZoneId");
				setTimezone(timeZoneId, true);
			} catch (Exception e) {
				utility.printException(e);
			}
		}
	}

	/**
	 * The city is everything before the last comma, and the country is everything after it;
	 * "Paris, France" gives "Paris" and " France". A text with no comma, such as "Monaco", is both.
	 * The timezone tag must be in the form "id,offset".
	 */
	private void saveAllSetting() {
		String[] cityCountry = cityCountryName.getText().toString().split(",");
		String text = cityCountryName.getText().toString();
		pref.setCity(text.contains(",") ? text.substring(0, text.lastIndexOf(",")) : text);
		// split drops trailing empty strings, so "Paris," yields only "Paris", and the country is
		// also set to "Paris".
		pref.setCountry(cityCountry[cityCountry.length - 1]);
		pref.setLatitude(utility.getDoubleFromString(lat.getText().toString()));
		pref.setLongitude(utility.getDoubleFromString(lng.getText().toString()));
		// The tag has the form "Asia/Kolkata,+05.30". The part after the dot is minutes, not a
		// fraction of an hour.
		String[] timeZoneIdOffset = ((String) timeZoneText.getTag()).split(",");
		pref.setTimeZonePattern(timeZoneIdOffset[0]);
		pref.setTimeZone(utility.getDoubleFromString(timeZoneIdOffset[1]));
		pref.save(getActivity());
	}

	private void setTimezone(String timeZoneId, boolean isSave) {
		// An id that TimeZone does not recognise yields GMT, so the display falls back to +00:00.
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
		Calendar cal = GregorianCalendar.getInstance(timeZone);
		// The offset is taken at the current instant, so daylight saving in force now is included.
		int offsetInMillis = timeZone.getOffset(cal.getTimeInMillis());
		// Division truncates toward zero, so each part can take abs separately: -12600000 ms gives
		// hours 3 and minutes abs(-210 % 60) = 30, shown as "-03:30".
		int hours = Math.abs(offsetInMillis / 3600000);
		int mint = Math.abs((offsetInMillis / 60000) % 60);
		// Locale.US keeps Latin digits in the tag that saveAllSetting parses.
		String offset = String.format(Locale.US, "%02d:%02d", hours, mint);
		offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
		String decimalOffset = offset.replace(":", ".");
		utility.showLog(offset);
		timeZoneText.setText("UTC/GMT " + offset);
		// Read back by saveAllSetting, which splits at the comma into id and decimal offset.
		timeZoneText.setTag(timeZoneId + "," + decimalOffset);
		// Only time zone replies pass true, so each reply is saved as soon as it arrives.
		if (isSave)
			saveAllSetting();
	}

	private void autocompleteWebRequest(String text) {
		utility.showLog("autocompleteWebRequest: " + text);
		WebRequestParms params = new WebRequestParms(
				"http://autocomplete.wunderground.com/aq?query=" + utility.getEncodedVal(text));
		// Uses the default TYPE1, so the reply goes to this fragment's onWebRequestComplete.
		params.setCompleteListener(this);
		if (download != null) {
			// With AsyncTask, a cancelled task calls onCancelled instead of onPostExecute, so the
			// stale reply never reaches the list.
			download.cancel(true);
			download = null;
		}
		download = new Downloads(params);
		download.execute();
		utility.showLog("autoComplete: " + text);
	}

	@Override
	public void onWebRequestComplete(String webReply) {
		try {
			if (webReply != null) {
				JSONObject object = new JSONObject(webReply);
				// A reply without RESULTS throws here, before the clear, so the earlier
				// suggestions stay.
				JSONArray array = object.getJSONArray("RESULTS");
				int len = array.length();
				webData.clear();
				for (int i = 0; i < len; i++) {
					JSONObject obj = array.getJSONObject(i);
					try {
						String type = obj.getString("type");
						// Only entries of type "city" (any case) are kept. The inner catch skips a
						// malformed entry without dropping the rest.
						if (type.toLowerCase().equals("city")) {
							CityInfo info = new CityInfo();
							info.setName(obj.getString("name"));
							info.setLatitude(obj.getString("lat"));
							info.setLongitude(obj.getString("lon"));
							webData.add(info);
						}
					} catch (Exception e) {
						utility.printException(e);
					}
				}

				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
				// The drop-down opens even when no cities matched.
				autoView.showDropDown();
			}
		} catch (Exception e) {
			utility.printException(e);
		}
	}

	public Location getLocation() {
		// Each request starts afresh, so an earlier fix does not stand in for GPS.
		location = null;
		try {
			locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

			// getting GPS status
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With neither provider enabled, the settings prompt is shown only when
			// dbHelper.isAppStart returns false.
			if (!isGPSEnabled && !isNetworkEnabled) {
				// no network provider is enabled
				utility.showLog("===> no network provider is enabled");
				if (!dbHelper.isAppStart(getReadOnlyDatabase()))
					showSettingsAlert();
			} else {
				utility.showLog("===> Gps/Netword enabled");
				this.canGetLocation = true;
				// The network provider is tried first, and only its last known location is read;
				// no fresh updates are requested.
				if (isNetworkEnabled) {
					utility.showLog("===> NetWork enabled");
					if (locationManager != null) {
						utility.showLog("Network");
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							utility.showLog("location is not null");
							onLocationChanged(location);
						} else
							utility.showLog("location is null");
					} else
						utility.showLog("LocationManager is null");
				}

				// If GPS enabled, get latitude/longitude using GPS Services
				if (isGPSEnabled && location == null) {
					utility.showLog("===> Gps enabled");
					Criteria criteria = new Criteria();
					criteria.setAccuracy(Criteria.ACCURACY_FINE);
					// The best provider is only logged; the GPS provider is queried directly
					// below.
					String bestProvider = locationManager.getBestProvider(criteria, false);
					utility.showLog("bestProvider: " + bestProvider);
					Log.d("GPS Enabled", "GPS Enabled");
					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null)
							onLocationChanged(location);
						else
							utility.showLog("location is null");
					} else
						utility.showLog("LocationManager is null");
				}
			}

		} catch (Exception e) {
			utility.printException(e);
		}

		// Null when no provider is enabled or no last known fix exists; in those cases the screen
		// is left unchanged.
		return location;
	}

	private void onLocationChanged(Location location) {
		if (location != null) {
			// Coordinates are wrapped in a CityInfo as strings, so this uses the same formatting
			// and time zone path as a searched city.
			CityInfo info = new CityInfo();
			info.setLatitude(location.getLatitude() + "");
			info.setLongitude(location.getLongitude() + "");
			setLatLngText(info.getLatitude(), info.getLongitude());

			pref.setAuto(true);
			setLocationTagImage();
			// Fills city and country from the geocoder and saves them at once; the time zone
			// arrives later.
			setCityName(location.getLatitude(), location.getLongitude());
			googleTimezoneApiCall(info);
		}
	}

	@Override
	public SQLiteDatabase getReadOnlyDatabase() {
		return new dbHelper(getActivity()).getReadableDatabase();
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		utility.showLog("Gps Dialog Box");
		// Setting Dialog Title
		alertDialog.setTitle("GPS is settings");

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			// Opens the system location settings; the user has to come back and press the button
			// again.
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	private void setCityCountryName() {
		// Joined with ", ", which saveAllSetting splits at the last comma to recover city and
		// country.
		cityCountryName.setText(pref.getCity() + ", " + pref.getCountry());
	}

	private void setCityName(double latitude, double longitude) {
		Geocoder gc = new Geocoder(getActivity());
		try {
			// At most one address is asked for. With an empty result, preferences and the display
			// are left unchanged.
			List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
			StringBuilder sb = new StringBuilder();
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				// The builder is used only for logging; the display is built from preferences by
				// setCityCountryName.
				sb.append(address.getLocality()).append(" , ");
				sb.append(address.getCountryName());
				pref.setCity(address.getLocality());
				pref.setCountry(address.getCountryName());
				// City and country are written now, separately from the full save in
				// saveAllSetting.
				pref.save(getActivity());
				setCityCountryName();
				utility.showLog(sb.toString());
			}
			utility.showLog(sb.toString());
		} catch (Exception e) {
			utility.printException(e);
		}
	}

	/**
	 * Adapter whose count and items come from webData rather than ArrayAdapter's internal list.
	 */
	class CityName extends ArrayAdapter<CityInfo> {
		private int resourceId;

		@Override
		public int getCount() {
			int size = 0;
			try {
				size = webData.size();
			} catch (Exception e) {
				utility.printException(e);
			}
			return size;
		}

		@Override
		public CityInfo getItem(int position) {
			CityInfo info = null;
			try {
				// An out-of-range position is logged and returns null, and getView then handles
				// the null.
				info = webData.get(position);
			} catch (Exception e) {
				utility.printException(e);
			}
			return info;
		}

		public CityName(Context context, int resource) {
			super(context, resource);
			resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityInfo info = getItem(position);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Every row is inflated anew, and convertView is not reused.
			View view = inflater.inflate(resourceId, null);
			if (info != null) {
				utility.showLog(this.getClass().getName() + ": info != null");
				((TextView) view).setText(info.getName());
				// A row tap goes to adapterClick.onClick, which applies the city stored in the
				// tag.
				view.setOnClickListener(adapterClick);
			} else
				utility.showLog(this.getClass().getName() + ": info == null");
			// The tag carries the CityInfo, or null, that onAutoViewClick reads back.
			view.setTag(info);
			return view;
		}
	}

	/**
	 * Every entry point forwards the tapped view to onAutoViewClick.
	 */
	class AdapterOnItemClickSelectListener implements AdapterView.OnItemClickListener,
			AdapterView.OnItemSelectedListener, View.OnClickListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			utility.showLog("onItemSelected");
			onAutoViewClick(arg1);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			utility.showLog("onItemClick");
			onAutoViewClick(arg1);
		}

		@Override
		public void onClick(View v) {
			utility.showLog("onClick");
			onAutoViewClick(v);
			// Closes the drop-down again, in case onAutoViewClick threw before its own dismiss.
			autoView.dismissDropDown();
		}
	}

	class TextWatcherOfView implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The query is read from the field rather than from s, and each keystroke starts a
			// request.
			autocompleteWebRequest(autoView.getText().toString());
		}
	}

	private void hideKeyBoard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// With no focused view, getCurrentFocus returns null; the exception is caught and the
			// keyboard stays open.
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			utility.printException(e);
		}
	}
}
