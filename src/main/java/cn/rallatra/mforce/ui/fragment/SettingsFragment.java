/*
 * Settings screen. It wires rows for profile, password, update check, company settings, an
 * optional operation entry and an optional data-export button, and keeps two notification toggles
 * in sync with per-user settings. onViewCreated attaches click listeners. onActivityCreated
 * restores the toggle states, decides which optional rows to show and registers a content
 * observer; onDestroyView removes that observer and dismisses open dialogs. Update checks are
 * asynchronous: checkUpdate sends a request and shows a spinner, and onResponse handles the reply.
 * A double-tap gesture, counted by DoubleTapListener in the shared doubleTapCount field, copies
 * the app's data files to external storage through backupData.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.NotificationSettings;
import cn.rallatra.mforce.logic.QueryFileUploader;
import cn.rallatra.mforce.logic.UpdateChecker;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.logic.store.ProviderUris;
import cn.rallatra.mforce.logic.transport.callback.MessageTransport;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.ui.CompanySetting;
import cn.rallatra.mforce.ui.ResetPassword;
import cn.rallatra.mforce.ui.UpdateDetail;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.io.File;
import java.util.List;

public class SettingsFragment extends BaseFragment2 implements View.OnClickListener,
 CompoundButton.OnCheckedChangeListener {

    /**
     * Number of double taps counted so far on the title. DoubleTapListener reads and increments
     * it, and it is never reset here.
     */
    int doubleTapCount;
    private TextView versionView;
    private ContentObserver contentObserver;
    private ContactIcon avatarIcon;
    /**
     * Created by syncData together with setting syncing; while syncing is true, further syncData
     * calls do nothing.
     */
    ProgressDialog syncDialog;
    private ProgressDialog progressDialog;
    private AlertDialog logoutDialog;
    private AlertDialog updateDialog;
    boolean syncing;
    private View companyView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtils.setTitle(view, R.string.settings_title);        

        // The left button is relabelled as home; its click goes to AppsFragment.showHome.
        Button backBtn = ViewUtils.setLeftButton(view, this);
        backBtn.setText(R.string.home);

        // The user-info row may be absent from the layout, hence the null check; the other rows
        // are looked up without one.
        View userInfoBtn = view.findViewById(R.id.user_info);
        if (userInfoBtn != null) {
            userInfoBtn.setOnClickListener(this);
        }

        view.findViewById(R.id.check_update).setOnClickListener(this);
        view.findViewById(R.id.modify_pwd).setOnClickListener(this);
        companyView = view.findViewById(R.id.company_setting);
        companyView.setOnClickListener(this);

        versionView = (TextView) view.findViewById(R.id.version);

        avatarIcon = (ContactIcon) view.findViewById(R.id.icon);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();        

        FragmentActivity activity = getActivity();
        String userId = UserInfo.getInstance().getUserId();

        // Each toggle's state is set before its listener is attached, so restoring it neither
        // writes the setting back nor triggers the vibration in onCheckedChanged. A stored "1"
        // means on; any other value, including null, shows off.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_is_sound_on);
        checkBox.setChecked("1".equals(NotificationSettings.getSound(activity, userId)));
        checkBox.setOnCheckedChangeListener(this);

        checkBox = (CheckBox) view.findViewById(R.id.chk_is_shock_on);
        checkBox.setChecked("1".equals(NotificationSettings.getShock(activity, userId)));
        checkBox.setOnCheckedChangeListener(this);

        String identity = UserInfo.getInstance().getAccount();
        // The export button stays hidden unless the account starts with that prefix and the role
        // allows data export for the current user.
        if (identity != null && identity.startsWith("55556666")) {
        	if (UserRole.isDataExportEnabled(getActivity(), UserInfo.getInstance().getUserId())) {
        		View getDataBtn = view.findViewById(R.id.get_data);
        		getDataBtn.setVisibility(View.VISIBLE);
        		getDataBtn.setOnClickListener(this);
        	}
        }
        // 连续双击标题栏可导出数据
        DoubleTapListener tapListener = new DoubleTapListener(this);
        // The detector passes double taps on the title text to DoubleTapListener, which runs
        // backupData silently once enough taps have been counted.
        GestureDetectorCompat gestDector = new GestureDetectorCompat(getActivity(), tapListener);
        View operationView = ViewUtils.getTitleText(view);
        operationView.setOnTouchListener(new DoubleTapTouchListener(this, gestDector));

        showVersion();

        // refreshOperationView must run before the operation row is set up below, because that
        // setup checks whether the company row was made visible.
        refreshOperationView();
        // The observer watches the provider URI and its descendants; onDestroyView unregisters it.
        contentObserver = new SettingsContentObserver(this, new Handler());
        getActivity().getContentResolver()
                .registerContentObserver(ProviderUris.CONTENT_URI, true, contentObserver);
        operationView = getView().findViewById(R.id.operation_view);
        if (operationView != null) {
            FragmentActivity a = getActivity();
            String userId2 = UserInfo.getInstance().getUserId();
            // The operation row appears only for role 1 and only when an app entry with that id
            // exists. Its label is the entry's name, or a default string when the name is empty.
            if (UserRole.getCurrentRole() == 1) {
                AppEntry entry = AppEntry.findApp(getActivity(), "1131",
                		UserInfo.getInstance().getUserId());
                if (null != entry) {
                    String operationTitle = entry.getName();
                    operationTitle = StringUtils.isEmpty(operationTitle) 
                            ? getString(R.string.settings_action_operation_view) : operationTitle;
                    operationView.setVisibility(View.VISIBLE);

                    // When the company row is also visible, the operation row drops its top margin
                    // and takes a divider background, so the two rows sit together as one group.
                    if (companyView.getVisibility() == View.VISIBLE) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                operationView.getLayoutParams();
                        params.topMargin = 0;
                        operationView.setLayoutParams(params);
                        ViewUtils.setBackground(operationView, R.drawable.bg_pref_item_divider);
                    }
                    operationView.setOnClickListener(this);
                    TextView textView = (TextView) operationView.findViewById(R.id.operation_view_key);
                    textView.setText(operationTitle);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering here pairs with the registration in onActivityCreated; nulling the field
        // keeps a second call from unregistering the same observer again.
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }

        // Each dialog is dismissed only if it is showing and is then dropped, so a recreated view
        // builds fresh dialogs.
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }

            updateDialog = null;
        }

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = null;
        }

        if (syncDialog != null) {
            if (syncDialog.isShowing()) {
                syncDialog.dismiss();
            }

            syncDialog = null;
        }

        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }

            logoutDialog = null;
        }
    }

    /**
     * onCreateView inflates whatever this returns, so a subclass can override it to supply a
     * different layout.
     */
    protected int getLayoutId() {
        return R.layout.settings_official;
    }

    /**
     * Resolves the app's private database file by name and hands it to copyFile.
     */
    private static void copyDatabase(Activity a, String dbFile, String oFile){
    	final File bakF = a.getDatabasePath(dbFile);
    	copyFile(a, bakF, oFile);
    }

    /**
     * Copies only when the source exists. The target is the given relative path under the app's
     * external files directory, and missing parent directories are created first.
     */
    private static void copyFile(Activity a, final File bakF, final String path) {
    	if (bakF.exists()) {
    		File file = new File(a.getExternalFilesDir(null), path);
    		file.getParentFile().mkdirs();
    		FileUtils.copy(bakF, file);
    	}
    }
    
    /**
     * Copies the main and message databases, the per-user message cache database and the message
     * transport cache file to external storage. It returns false without copying when storage is
     * unavailable, and false after logging when any copy throws; copies made before the failure
     * stay in place. silent suppresses the success and failure toasts, which the double-tap
     * gesture relies on.
     */
    boolean backupData(boolean silent) {
    	boolean result = false;
    	if (FileUtils.isStorageAvailable()) {
    		try {
    			copyDatabase(getActivity(), "Main.db", "cn.ixdevan.sxyf/tmp");
    			copyDatabase(getActivity(), "Msg.db", "cn.ixdevan.sxyf/msgtmp");
    			// The cache database sits in a private directory named after the current user id.
    			File parentDir = getActivity().getDir(UserInfo.getInstance().getUserId(), Context.MODE_PRIVATE);
    			File bakF = new File(parentDir, "MsgCache.db");
    			if (bakF.exists()) {
    				Activity a = getActivity();
    				String filePath = "cn.ixdevan.sxyf/msgcachedb";
    				copyFile(a, bakF, filePath);
    			}
    			
    			// The transport cache file name is derived from the user id.
    			File messageCacceFile = new File(getActivity().getFilesDir(),
    					MessageTransport.getCacheFileName(UserInfo.getInstance().getUserId()));
    			if (messageCacceFile.exists()) {
    				File file = new File(getActivity().getExternalFilesDir(null), "cn.ixdevan.sxyf/msgcache");
    				FileUtils.copy(messageCacceFile, file);
    			}
    			if (!silent) {
    				showToast(R.string.action_successful);
    			}
    			result = true;
    		} catch (Exception e) {
    			Logger.error( "SettingsFragment", "Get data failed", e);
    			if (!silent) {
    				showToast(R.string.action_failed);
    			}
    		}
    	}
    	return result;
    }

    /**
     * Shows versionName through the formatted version label; if the lookup fails, the error is
     * only logged and the label keeps its previous text.
     */
    private void showVersion() {
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            String version = getString(R.string.settings_version_title_format,
                    pi.versionName);
            versionView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("SettingsFragment", "getPackageInfo error.", e);
        }
    }

    /**
     * Loads the current user's contact record; with no record, neither the avatar nor the company
     * row changes. The company row is made visible for user type 2 and is never hidden here.
     */
    protected void refreshOperationView() {
        if (avatarIcon != null || companyView != null) {
            final ContactInfo2 contact = ContactInfo2.find(getActivity(),
                    UserInfo.getInstance().getUserId());
            if (contact != null) {
                if (avatarIcon != null) {
                    avatarIcon.setContact(-1,
                            UserInfo.getInstance().getUserId(),
                            contact.getAvatar());
                }

                if (companyView != null) {
                    if (contact.getUserType() == 2) {
                        companyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the network is unavailable. While an update download is in progress it
     * only shows a toast. Otherwise it sends the check request and shows a spinner only if the
     * request was accepted, reusing one dialog across checks; the reply arrives in onResponse as
     * type 512.
     */
    private synchronized void checkUpdate() {
        FragmentActivity activity = getActivity();
        if (ErrorHandler.isNetworkAvailable(activity)) {
            boolean downloading = false;
            UpdateChecker updateChecker = UpdateChecker.getInstance(activity.getApplicationContext());
            if (updateChecker != null && updateChecker.isDownloading()) {
                downloading = true;
                showToast(R.string.settings_downloading_update);
            }

            if (!downloading) {
                QueryFileUploader checkUpdateC = new QueryFileUploader(getActivity());
                if (checkUpdateC.check(new RequestCallback(this))) {
                    if (progressDialog == null) {
                        progressDialog = ViewUtils.createProgressDialog(getActivity());
                    }
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.settings_checking_update));
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        }
    }

    /**
     * The syncing flag blocks a second sync while it is true. It is set here and not cleared in
     * this class, and each sync creates a new progress dialog.
     */
    final synchronized void syncData() {
        if (!syncing) {
            syncing = true;
            syncDialog = ViewUtils.createProgressDialog(getActivity());
            syncDialog.show();
            ErrorHandler.sync(getActivity(), new SyncCallback(this), true);
        }
    }

    /**
     * The dialog is built once and reused. The cancel button has no listener, so it only closes
     * the dialog; OK goes to LogoutConfirmListener.
     */
    private synchronized void confirmLogout() {
        if (logoutDialog == null) {
            logoutDialog = ViewUtils.createAlertDialog(getActivity());
            logoutDialog.setTitle(R.string.tip);
            logoutDialog.setMessage(getString(R.string.settings_logout_confirm));
            logoutDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            logoutDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new LogoutConfirmListener(this));
        }
        logoutDialog.show();
    }

    @Override
    public final void onResponse(Response response) {
        super.onResponse(response);

        // Replies that arrive after the fragment is detached are ignored here, though the base
        // class has already seen them.
        if (!isAdded()) {
            return;
        }

        switch (response.getHeader().getType()) {
            // Update-check reply; the spinner is dismissed first. Status 2 with result code 1 is a
            // valid reply: the first listed version opens UpdateDetail when it has a download URI,
            // and an empty list or a version without a URI shows the no-update toast. Any other
            // status, a missing body or another result code shows the check-failed toast.
            case 512: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                boolean isError = true;

                if (2 == response.getStatus()) {
                    CheckVersionUpdateResp respData = (CheckVersionUpdateResp) response.getData();
                    if (respData != null && 1 == respData.getResultCode()) {
                        List<CheckVersionUpdateResp.VersionInfo> versions = respData.getVersions();
                        if (versions != null && !versions.isEmpty()) {
                            CheckVersionUpdateResp.VersionInfo v = versions.get(0);
                            if (!StringUtils.isEmpty(v.getDownloadUri())) {
                                isError = false;
                                Intent intent = UpdateDetail.newIntent(getActivity(), v);
                                startActivity(intent);
                            } else {
                                showToast(R.string.settings_no_client_update);
                            }
                            isError = false;
                        } else {
                            showToast(R.string.settings_no_client_update);
                            isError = false;
                        }
                        isError = false;
                    }
                }

                if (isError) {
                    showToast(R.string.settings_err_check_update);
                }
                break;
            }
            // Type 514 only refreshes the version label.
            case 514: {
                showVersion();
                break;
            }
            default:
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn: {
            	 AppsFragment.showHome(this);
                break;
            }
            case R.id.user_info: {
                Intent intent = cn.rallatra.mforce.ui.UserInfo.newIntent(getActivity());
                startActivity(intent);
                break;
            }
             case R.id.modify_pwd: {
            	 startActivity(ResetPassword.newIntentFromLogin(getActivity(), false));
            	break;
            }
            case R.id.check_update: {
                checkUpdate();
                break;
            }
            case R.id.company_setting: {
                Intent intent = CompanySetting.newIntent(getActivity());
                startActivity(intent);
                break;
            }
            case R.id.operation_view: {
                FragmentActivity a = getActivity();
                String userId = UserInfo.getInstance().getUserId();
                // The app entry and its behavior are looked up again at click time; if either is
                // missing, only a warning is logged and nothing opens.
                AppEntry appEntry = AppEntry.findApp(a, "1131", userId);
                if (appEntry == null) {
                    Logger.warn( "SettingsFragment", "app[OPERATION_VIEW] not found");
                } else {
                    String behaviorId = appEntry.getBehaviorId();
                    if (!StringUtils.isEmpty(behaviorId)
                            && AppBehavior.exists(a, behaviorId, userId)) {
                        // The widget is opened as the company, with the client id resolved for the
                        // current user.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("bt_is_company_id", true);
                        bundle.putString("bt_client_id",
                        		UserRole.getClientId(a, userId));
                        Intent intent = WidgetActivity.newIntent(a, appEntry.getAppId(), null, behaviorId, bundle);
                        startActivity(intent);
                    } else {
                        Logger.warn( "SettingsFragment", "app[OPERATION_VIEW] behavior not found");
                    }
                }
                break;
            }
            case R.id.get_data :{
            	// Unlike the gesture, this export reports success or failure with a toast.
            	backupData(false);
            	break;
            }

            case R.id.logout: {
                confirmLogout();
                break;
            }
            default:
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String key = null;
        switch (buttonView.getId()) {
            case R.id.chk_is_sound_on:
                key = "is_sound_on";
                break;
            case R.id.chk_is_shock_on:
                // Turning vibration on plays a sample pattern: no delay, 150 ms on, 350 ms off,
                // 150 ms on, with -1 meaning no repeat.
                if (isChecked) {
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(new long[] {0, 150, 350, 150}, -1);
                }
                key = "is_shock_on";
                break;
            default:
        }

        // Other buttons leave key null and nothing is stored; the two toggles save "1" or "0" for
        // the current user.
        if (!StringUtils.isEmpty(key)) {
            NotificationSettings.put(getActivity(), key, isChecked ? "1" : "0",
            		UserInfo.getInstance().getUserId());
        }
    }

}
