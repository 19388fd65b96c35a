package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;
import java.util.Locale;

/**
 * A location: shown as given ("latitude", "longitude", "address", "need_locate" false), or found
 * from the device's location providers (with the address Geocoder gives, else the coordinates) and
 * given back with the title bar's right button as the doubles "latitude" and "longitude" and the
 * "address". Subclasses name that button and may do otherwise with the location.
 */
public class BaseLocation extends MFBaseFragmentActivity implements View.OnClickListener, LocationListener {

    /** The location shown; null while none is found. */
    protected LocationData currentLocation;

    private LocationManager locationManager;
    private TextView addressView;
    private TextView coordinatesView;

    /** Finds the device's location, to give it back. */
    public static Intent createIntent(Context context) {
        return new Intent(context, BaseLocation.class);
    }

    /** Shows the given location. */
    public static Intent createIntent(Context context, double latitude, double longitude, String address) {
        return new Intent(context, BaseLocation.class)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("address", address)
                .putExtra("need_locate", false);
    }

    /** The text of the button that gives the location back. */
    protected String getSubmitButtonText() {
        return getString(R.string.ok);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        ViewUtils.setLeftButton(getWindow().getDecorView(), this);
        ViewUtils.setTitle(this, R.string.location_title);
        addressView = (TextView) findViewById(R.id.location_address);
        coordinatesView = (TextView) findViewById(R.id.location_coordinates);
        Intent intent = getIntent();
        if (!intent.getBooleanExtra("need_locate", true)) {
            showLocation(String.valueOf(intent.getDoubleExtra("latitude", 0.0)),
                    String.valueOf(intent.getDoubleExtra("longitude", 0.0)), intent.getStringExtra("address"));
            return;
        }
        Button submit = ViewUtils.setRightButton(getWindow().getDecorView(), this);
        submit.setText(getSubmitButtonText());
        addressView.setText(R.string.location_locating);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            android.location.Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                android.location.Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                locationManager.requestLocationUpdates(provider, 0L, 0f, this);
            }
            if (last != null) {
                onLocationChanged(last);
            }
        } catch (SecurityException e) {
            addressView.setText(R.string.location_unavailable);
        }
    }

    private void showLocation(String latitude, String longitude, String address) {
        currentLocation = new LocationData();
        currentLocation.setLatitude(latitude);
        currentLocation.setLongitude(longitude);
        currentLocation.setAddress(address);
        addressView.setText(address != null ? address : "");
        coordinatesView.setText(getString(R.string.location_coordinates, latitude, longitude));
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        String address = null;
        try {
            List<Address> found = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                address = found.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // no geocoder reachable: the coordinates stand for the address
        }
        showLocation(latitude, longitude, StringUtils.isEmpty(address)
                ? getString(R.string.location_coordinates, latitude, longitude) : address);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            finish();
            break;
        case R.id.title_right_btn:
            if (currentLocation != null) {
                setResult(RESULT_OK, new Intent()
                        .putExtra("latitude", Double.parseDouble(currentLocation.getLatitude()))
                        .putExtra("longitude", Double.parseDouble(currentLocation.getLongitude()))
                        .putExtra("address", currentLocation.getAddress()));
                finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
