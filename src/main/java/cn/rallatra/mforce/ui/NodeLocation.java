/*
 * Location picker that can save the chosen place onto a node. createIntent carries the contact id,
 * a property id, and flags saying whether separate longitude and latitude properties also exist;
 * onCreate copies them into fields. Tapping the title-bar right button builds a NodeInfoHolder
 * with one position entry plus optional longitude and latitude entries, then submits it through
 * DataSubmitter and shows a progress dialog while it runs. onResponse defers the reply by half a
 * second to resultHandler, and handleResult closes the dialog and either returns RESULT_OK or
 * shows the error.
 */
package cn.rallatra.mforce.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.DataSubmitter;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.transport.data.MetaData2;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class NodeLocation extends BaseLocation implements ActionClickListener {
    private String contactId;
    private String propertyId;

    /**
     * Set from boolean extras; when true, onClick adds a separate o_longitude or o_latitude entry
     * besides the combined position.
     */
    private boolean hasLongitude;
    private boolean hasLatitude;
    private String longitudeId;
    private String latitudeId;

    private ProgressDialog progressDialog;

    /**
     * Receives the delayed responses posted by onResponse.
     */
    private final ResultHandler resultHandler = new ResultHandler(this);

    public static Intent createIntent(Context context, String contactId, String propertyId,
            boolean hasLongitude, boolean hasLatitude,
            String longtiudeId, String latitudeId) {
        return new Intent(context, NodeLocation.class)
                .putExtra("contact_id", contactId)
                .putExtra("property_id", propertyId)
                .putExtra("longitude", hasLongitude)
                .putExtra("latitude", hasLatitude)
                .putExtra("longitude_id", longtiudeId)
                .putExtra("latitude_id", latitudeId);
    }

    public static Intent createLocationIntent(Context context, double longitude, double latitude,
            String address) {
        return new Intent(context, NodeLocation.class)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("address", address)
                .putExtra("need_locate", false);
    }

    /**
     * Reuses one lazily created dialog and updates only its message, so repeated submissions do
     * not stack dialogs.
     */
    private synchronized void showProgress(CharSequence message) {
        if (progressDialog == null) {
            progressDialog = ViewUtils.createProgressDialog(this);
        }

        progressDialog.setMessage(message);

        InputUtils.hideKeyboard(progressDialog);

        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Each extra is read only if present, so missing ones leave the fields at null or false.
        if (intent != null) {
            if (intent.hasExtra("contact_id")) {
                contactId = intent.getStringExtra("contact_id");
            }

            if (intent.hasExtra("property_id")) {
                propertyId = intent.getStringExtra("property_id");
            }

            if (intent.hasExtra("longitude")) {
                hasLongitude = intent.getBooleanExtra("longitude", false);
            }

            if (intent.hasExtra("latitude")) {
                hasLatitude = intent.getBooleanExtra("latitude", false);
            }

            if (intent.hasExtra("longitude_id")) {
                longitudeId = intent.getStringExtra("longitude_id");
            }

            if (intent.hasExtra("latitude_id")) {
                latitudeId = intent.getStringExtra("latitude_id");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog before dropping the reference keeps a showing dialog from
        // outliving the activity's window.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = null;
        }
    }

    @Override
    protected final String getSubmitButtonText() {
        return getString(R.string.submit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right_btn:
            // Nothing is sent unless there is a contact id and a current location with a non-empty
            // address; a tap without them does nothing.
            if (contactId != null && currentLocation != null
                    && !StringUtils.isEmpty(currentLocation.getAddress())) {
                DataSubmitter submitter = new DataSubmitter(this);

                // The contact id must be a decimal number, because Long.parseLong throws
                // NumberFormatException otherwise; the same holds for the non-empty property ids
                // below.
                long cid = Long.parseLong(contactId);
                NodeInfoHolder holder = new NodeInfoHolder();
                NodeInfo nodeInfo = new NodeInfo();
                List<MetaData2> metaList = new ArrayList<MetaData2>();

                MetaData2 locationMeta = new MetaData2();
                LocationData locationData = new LocationData();
                locationData.setLatitude(currentLocation.getLatitude());
                locationData.setLongitude(currentLocation.getLongitude());
                locationData.setAddress(currentLocation.getAddress());
                // The position entry stores latitude, longitude and address as JSON and is always
                // added first; a property id is attached only when one was given.
                locationMeta.setKey("o_position");
                locationMeta.setNodeId(Long.valueOf(cid));
                locationMeta.setObj(locationData.toJson());
                if (!StringUtils.isEmpty(propertyId)) {
                    locationMeta.setPropertyId(Long.valueOf(Long.parseLong(propertyId)));
                }
                metaList.add(locationMeta);

                // Example: with both flags set, metaList holds three entries, o_position,
                // o_longitude and o_latitude, all on the same node id.
                if (hasLongitude) {
                    MetaData2 meta = new MetaData2();
                    meta.setKey("o_longitude");
                    meta.setNodeId(Long.valueOf(cid));
                    meta.setObj(currentLocation.getLongitude());
                    if (!StringUtils.isEmpty(longitudeId)) {
                        meta.setPropertyId(Long.valueOf(Long.parseLong(longitudeId)));
                    }
                    metaList.add(meta);
                }

                if (hasLatitude) {
                    MetaData2 meta = new MetaData2();
                    meta.setKey("o_latitude");
                    meta.setNodeId(Long.valueOf(cid));
                    meta.setObj(currentLocation.getLatitude());
                    if (!StringUtils.isEmpty(latitudeId)) {
                        meta.setPropertyId(Long.valueOf(Long.parseLong(latitudeId)));
                    }
                    metaList.add(meta);
                }

                nodeInfo.setNodeMetaDatas(metaList);
                holder.setNodeInfo(nodeInfo);

                // The progress dialog appears only when submit reports that the request was
                // started.
                if (submitter.submit(holder, UserInfo.getInstance().getUserId(),
                        new RequestCallback(this))) {
                    showProgress(getString(R.string.submitting_data));
                }
            }
            break;

        default:
            super.onClick(v);
            break;
        }
    }

    /**
     * Returns early once the activity is finishing, so a late response neither touches the dialog
     * nor calls finish twice.
     */
    protected final void handleResult(Response response) {
        if (isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Only header type 1537 is acted on: result code 1 closes the screen with RESULT_OK, and
        // any other code is shown through ErrorHandler. Other types are ignored once the dialog is
        // dismissed.
        switch (response.getHeader().getType()) {
        case 1537:
            if (response.getResultCode() == 1) {
                setResult(RESULT_OK);
                finish();
            } else {
                ErrorHandler.showError(this, response);
            }
            break;
        }
    }

    @Override
    public final void onResponse(Response response) {
        // Posts the response as message 2 with a 500 ms delay instead of handling it directly.
        resultHandler.sendMessageDelayed(
                resultHandler.obtainMessage(2, response), 500);
    }
}
