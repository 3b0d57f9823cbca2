/*
 * Runs the home screen: it loads the farms from DataSource, picks the current farm (the stored
 * farm id if it matches, otherwise the first farm), and shows that farm's child nodes in a
 * two-column grid through MenuAdapter. Sync runs as a chain of EventBus events. Each
 * FileUploadedEvent uploads the first pending attached file, or, once none are left, starts a full
 * or incremental sync through NetService. DataSyncSuccess reloads the farms and queues any media
 * URIs with DownloadManager, and the loading overlay stays up until every queued download reports
 * completion. Events are only handled between onStart and onStop, and the signed-in user and the
 * current farm are also reported to Intercom.
 */
package nz.co.fenriria.agrecord.views.home;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import io.intercom.android.sdk.Company;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.realm.Case;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.AppEvents;
import nz.co.fenriria.agrecord.common.CacheTool;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.Network.NetService;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.commonUI.ActionSheet;
import nz.co.fenriria.agrecord.commonUI.AppAlert;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.commonUI.SelectorView;
import nz.co.fenriria.agrecord.models.FileAttachedModel;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.UserInfoModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

// Main application activity

public class HomeActivity extends BaseActivity implements ActionSheet.ActionSheetListener{

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. It sets the two-day reminder threshold and converts
     * elapsed time to whole days in the reminder text.
     */
    private static final long DAY_IN_MILLISECONDS = 1000 * 60 * 60 * 24;
    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper. Runnables posted to it run after the current click callback returns.
     */
    final Handler delayHandler = new Handler();
    /**
     * Live Realm results for all farms. It is nulled in clearData before DataSource.clear, because
     * Realm objects must not be read once the data is cleared.
     */
    RealmResults<NodeModel> farmsData;
    /**
     * The farm whose menu is shown. Its objId is kept mirrored in AppData's current farm id so the
     * choice survives a restart.
     */
    NodeModel currentFarm;
    /**
     * The child nodes of currentFarm that back the menu grid. It is null when no farm is selected.
     */
    RealmResults<NodeModel> menuData;
    MenuAdapter listAdapter;
    RecyclerView menuList;
    TextView farmNameText;
    TextView syncText;
    Button selectButton;
    /** The update reminder on screen, so a menu refresh does not stack a second one. */
    AlertDialog updateReminder;
    ImageView settingsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creates home activity

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Two columns, scrolling vertically. Fixed size is allowed because the grid's own size
        // does not depend on how many items it holds.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        menuList = (RecyclerView) findViewById(R.id.homeMenuList);
        menuList.setLayoutManager(layoutManager);
        menuList.setHasFixedSize(true);

        settingsButton = (ImageView) findViewById(R.id.activitySettingsAction);

        // The settings icon is looked up defensively, and no action sheet is wired if the layout
        // lacks it.
        if (settingsButton != null) {

            // The order of these titles fixes the indices onOtherButtonClick receives: 0 sync, 1
            // force sync, 2 web, 3 logout.
            settingsButton.setOnClickListener(view -> ActionSheet.createBuilder(this, getFragmentManager())
                    .setCancelButtonTitle(R.string.home_menu_cancel)
                    .setOtherButtonTitles(getString(R.string.home_menu_sync),
                            getString(R.string.home_menu_force_sync),
                            getString(R.string.home_menu_web),
                            getString(R.string.home_menu_logout))
                    .setCancelableOnTouchOutside(true).setListener(this).show());
        }

        farmNameText = (TextView) findViewById(R.id.homeFarmName);
        syncText = (TextView) findViewById(R.id.homeSyncDate);

        selectButton = (Button) findViewById(R.id.homeFarmSelectButton);
        selectButton.setText(getString(R.string.home_selector_title));

        // Must run before onStart, whose setMenuAdapter(currentFarm) call depends on the farm
        // chosen here.
        prepareRealmData();

        registerIntercomUser();
    }

    /**
     * Rebinds the screen to nodeModel: it stores the farm id, loads the farm's children into the
     * grid, updates the sync label, and may show the update reminder or start a first sync. A null
     * nodeModel clears the stored id and empties the grid.
     */
    protected void setMenuAdapter(NodeModel nodeModel) {
        // Sets menu adapter with selected farm

        if (nodeModel != null) {

            if (currentFarm != null) {

                // The id is written only when the farm really changes, so re-binding the same farm
                // on every onStart costs no write.
                if(currentFarm.getObjId().compareTo(nodeModel.getObjId()) != 0) {
                    // Current farm is changed. Remember the new farm id

                    AppData.share().setCurrentFarmId(nodeModel.getObjId());
                }

            } else {
                AppData.share().setCurrentFarmId(nodeModel.getObjId());
            }

            currentFarm = nodeModel;

            menuData = DataSource.share().getChilds(currentFarm.getObjId());
            listAdapter = new MenuAdapter(menuData, AgRecordApplication.getAppContext());
            menuList.setAdapter(listAdapter);

            // Set text fields

            farmNameText.setText(currentFarm.getName());

            updateIntercomFarm(currentFarm.getObjId(), currentFarm.getName());

        } else {

            // With no stored id, the next prepareRealmData falls back to the first farm.
            AppData.share().setCurrentFarmId(null);

            menuData = null;
            farmNameText.setText(null);
            listAdapter = null;
            menuList.setAdapter(null);
        }

        // Synced means the label shows the last sync time, and the update reminder is considered.
        // Never synced means a sync starts immediately.
        if(AppData.isSynced()) {

            syncText.setText(String.format(getString(R.string.home_sync_info), Utils.dateToStrShortDateTime(AppData.share().getSyncDate())));

            DateTime updateDate = AppData.share().getUpdateDate();

            // A zero epoch value is treated as "no update date set", which suppresses the
            // reminder.
            if (updateDate.getMillis() > 0) {
                // Check if update date is real

                long timeDifference = DateTime.now().getMillis() - updateDate.getMillis();

                // Example: an update date 3 days ago gives 259,200,000 ms, which is above
                // 172,800,000, so the dialog shows and says 3 / 1 + 1 = 4 days. A dialog that is
                // still visible blocks a second one.
                if (timeDifference > DAY_IN_MILLISECONDS * 2 && (updateReminder == null || !updateReminder.isShowing())) {

                    AlertDialog.Builder alertBuilder;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The dialog is attached to AppData's top activity rather than to this, so
                        // it appears over whatever screen is in front.
                        alertBuilder = new AlertDialog.Builder(AppData.share().getTopActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        alertBuilder = new AlertDialog.Builder(AppData.share().getTopActivity());
                    }

                    updateReminder = alertBuilder.setTitle(getString(R.string.alert_update_title))
                            .setMessage(getString(R.string.alert_update_info, timeDifference / DAY_IN_MILLISECONDS + 1))
                            .setPositiveButton(getString(R.string.alert_update_button_now), (dialogInterface, i) -> {

                                // Posted rather than run inline, so the dismiss below happens
                                // before the overlay appears and the sync chain starts.
                                delayHandler.postDelayed(() -> {
                                    showLoadingOverlay(getString(R.string.locker_message_loading));
                                    EventBus.getDefault().post(new AppEvents.FileUploadedEvent());
                                }, 20);

                                dialogInterface.dismiss();

                            }).setNeutralButton(getString(R.string.alert_update_button_later), (dialogInterface, i) -> {

                                // Moves the reference date 2 hours ahead, so the reminder returns
                                // once more than 50 hours have passed from now.
                                AppData.share().setNewUpdateDate(DateTime.now().plusHours(2));
                                dialogInterface.dismiss();

                            }).setNegativeButton(getString(R.string.alert_update_button_skip), (dialogInterface, i) -> {

                                // Moves the reference date 24 hours ahead, so the reminder returns
                                // after more than 72 hours.
                                AppData.share().setNewUpdateDate(DateTime.now().plusHours(24));
                                dialogInterface.dismiss();

                            }).show();
                }
            }

        } else {

            syncText.setText(getString(R.string.home_sync_never));
            showLoadingOverlay(getString(R.string.locker_message_loading));
            // Starts the sync chain: pending uploads first, then the data sync.
            EventBus.getDefault().post(new AppEvents.FileUploadedEvent());
        }

        // With no farm, the adapter is built over null data and shows zero items. With a farm, the
        // adapter created above is simply pointed at the same menuData again.
        if (listAdapter == null) {
            listAdapter = new MenuAdapter(menuData, AgRecordApplication.getAppContext());
            menuList.setAdapter(listAdapter);
        } else {

            listAdapter.updateDataSource(menuData);
        }
    }

    /**
     * Offers the first sync now (the same delayed overlay-and-event start as the reminder) or
     * later, which only closes the dialog.
     */
    private void showWelcomeDialog() {

        AlertDialog.Builder alertBuilder;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertBuilder = new AlertDialog.Builder(AppData.share().getTopActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertBuilder = new AlertDialog.Builder(AppData.share().getTopActivity());
        }

        alertBuilder.setTitle(getString(R.string.alert_first_title))
                .setMessage(getString(R.string.alert_first_info))
                .setPositiveButton(getString(R.string.alert_first_button_now), (dialogInterface, i) -> {

                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            showLoadingOverlay(getString(R.string.locker_message_loading));
                            EventBus.getDefault().post(new AppEvents.FileUploadedEvent());
                        }
                    }, 20);

                    dialogInterface.dismiss();

                }).setNegativeButton(getString(R.string.alert_first_button_later), (dialogInterface, i) -> dialogInterface.dismiss()).show();
    }

    /**
     * Loads the farms and picks the current farm: the one matching the stored id, otherwise the
     * first farm, whose id is then stored. It also wires the farm picker. With no farms, nothing
     * changes and the picker stays unwired.
     */
    private void prepareRealmData() {
        // Prepares Realm data for initial start

        farmsData = DataSource.share().getFarms();

        if (farmsData != null && farmsData.size() > 0) {

            if (AppData.share().getCurrentFarmId() != null) {
                // The objId match is case-sensitive, and a stored id that no longer exists yields
                // null, which triggers the fallback below.
                currentFarm = farmsData.where().equalTo("objId", AppData.share().getCurrentFarmId(), Case.SENSITIVE).findFirst();
            }

            if (currentFarm == null) {
                currentFarm = farmsData.first();
                AppData.share().setCurrentFarmId(currentFarm.getObjId());
            }

            // Re-attaching replaces the previous listener, so repeated calls after each sync do
            // not stack handlers.
            selectButton.setOnClickListener(view -> {

                // Checked at click time because clearData can null farmsData after this listener
                // was attached.
                if (farmsData == null || farmsData.size() == 0) {
                    return;
                }

                LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                View customView = inflater.inflate(R.layout.selector_view, null);

                SelectorView wheelView = (SelectorView) customView.findViewById(R.id.wheel_view_wv);
                // 30 is only an initial capacity, and the list grows for larger farm counts.
                ArrayList<String> items = new ArrayList<>(30);

                for (NodeModel node : farmsData) {
                    items.add(node.getName());
                }

                wheelView.setItems(items);

                if (currentFarm == null) {
                    // If first item from the list. Wheel view is starting to populate items from 1

                    wheelView.setSeletion(0);

                } else {
                    // Positions the wheel on the current farm's index within farmsData.
                    wheelView.setSeletion(farmsData.indexOf(currentFarm)); // Set current farm item on the list;
                }

                // Attach right action listener

                wheelView.setOnWheelViewListener(new SelectorView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        // Wheel view indexes start from 1, so shift the index down by 1

                        new Handler(HomeActivity.this.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                setMenuAdapter(farmsData.get(selectedIndex - 1));
                            }
                        });
                    }
                });

                // Show dialog and close it on select button

                AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this).setView(customView).show();
                TextView selectButton = (TextView) customView.findViewById(R.id.selectButton);

                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            });
        }
    }

    @Override
    public void onStart() {
        // Starts activity events

        super.onStart();

        // Registration is paired with unregister in onStop. setMenuAdapter on every start
        // refreshes the sync label and re-checks the reminder.
        EventBus.getDefault().register(this);
        setMenuAdapter(currentFarm);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStop() {
        // Stops activity events

        EventBus.getDefault().unregister(this);

        try {
            // The receiver is registered only while downloads run, and it unregisters itself when
            // they finish. In every other case, unregisterReceiver throws
            // IllegalArgumentException, which is caught here.
            unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) {
            Log.d("HomeActivity", "DownloadReceiver not registered");
        }

        super.onStop();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean b) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

        if (index == 0) {
            // Synchronize data

            showLoadingOverlay(getString(R.string.locker_message_loading));
            // User info is refreshed alongside the normal upload-then-sync chain.
            NetService.share().syncUserInfo(false);
            EventBus.getDefault().post(new AppEvents.FileUploadedEvent());

        } else if (index == 1) {
            // Prepare data and re-sync

            AlertDialog.Builder alertBuilder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertBuilder = new AlertDialog.Builder(AppData.share().getTopActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                alertBuilder = new AlertDialog.Builder(AppData.share().getTopActivity());
            }

            alertBuilder.setTitle(getString(R.string.alert_force_title))
                    .setMessage(getString(R.string.alert_force_info))
                    .setPositiveButton(getString(R.string.alert_button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    showLoadingOverlay(getString(R.string.locker_message_loading));
                                    // clearData resets the sync version to 0, so once no files are
                                    // pending, the FileUploadedEvent handler picks a full
                                    // syncInData.
                                    clearData();
                                    EventBus.getDefault().post(new AppEvents.FileUploadedEvent());
                                }
                            }, 20);

                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.alert_button_cancel), (dialogInterface, i) -> dialogInterface.dismiss()).show();

        } else if (index == 2) {
            // Go to the web

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.home_web_link)));
            startActivity(intent);

        } else if (index == 3) {
            // Logout from account

            AppData.share().setUserToken(null);
            AppData.share().setCurrentFarmId(null);
            Intercom.client().logout();

            // Logout has already dropped the token, the farm id and the Intercom session. The
            // login screen opens first, and this activity finishes 300 ms later.
            startActivity(IntentFactory.getLogin());
            delayHandler.postDelayed(this::finish, 300);

        } else if (index == 4) {

            // Synchronize data

            showLoadingOverlay(getString(R.string.locker_message_loading));
            EventBus.getDefault().post(new AppEvents.FileUploadedEvent());

        } else if (index == 5) {

            FileAttachedModel firstFile = DataSource.share().getFirstFile();

            if (firstFile != null) {
                Log.e("TEST", "####File Name - " + firstFile.getObjId());
            } else {
                Log.e("TEST", "####Empty Data-");
            }
        }
    }

    /**
     * Farms are reloaded because the sync can add, remove or replace them. The overlay is hidden
     * now when there are no media files, otherwise only after every download completes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.DataSyncSuccess event) {
        // Data sync was successful

        prepareRealmData();
        setMenuAdapter(currentFarm);

        List<Uri> mediaFiles = event.getUris();

        if(mediaFiles == null || mediaFiles.size() == 0) {

            hideLoadingOverlay();

        } else {

            try {

                // Throws when DownloadManager is unavailable, which ends in the snackbar and a
                // hidden overlay.
                downloadFiles(this, event.getUris());

            } catch (Exception e) {
                e.printStackTrace();

                // Show something went wrong

                Snackbar.make(farmNameText, R.string.error_unable_to_download, Snackbar.LENGTH_LONG).show();
                hideLoadingOverlay();
            }
        }
    }

    /**
     * Ids of queued downloads still in progress. Each completion broadcast removes one, and an
     * empty list ends the loading state.
     */
    List<Long> downloadRefs;

    /**
     * Registers the completion receiver, then queues one DownloadManager request per URI and
     * records each returned id.
     */
    private void downloadFiles(Context context, List<Uri> mediaFiles) throws Exception {
        // Downloads files

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (downloadManager == null) {
            throw new Exception("Download Manager is not available in this device");
        }

        IntentFilter receiverFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered before any enqueue, so no completion broadcast can arrive unheard.
        context.registerReceiver(downloadReceiver, receiverFilter);

        downloadRefs = new ArrayList<Long>();

        for (Uri uri: mediaFiles){

            DownloadManager.Request request = new DownloadManager.Request(uri);

            List<String> segments = uri.getPathSegments();
            // For example, a URI ending in /media/photo.jpg is saved as photo.jpg in the root of
            // the app's external files directory, because the type is null.
            String fileName = segments.get(segments.size() - 1);

            request.setDestinationInExternalFilesDir(context, null, fileName);
            request.setTitle(getString(R.string.home_download_file_title));

            long downloadRef = downloadManager.enqueue(request);

            downloadRefs.add(downloadRef);
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Boxing the id selects List.remove(Object), so it removes by value rather than by
            // index. Ids not in the list, such as -1 or other apps' downloads, leave it unchanged.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            downloadRefs.remove(Long.valueOf(downloadId));

            // The overlay is hidden and the receiver unregistered only once the last queued
            // download finishes.
            if (downloadRefs.size() == 0) {

                hideLoadingOverlay();
                context.unregisterReceiver(downloadReceiver);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ServerError event) {
        // Sync is false

        hideLoadingOverlay();
        // Any sync failure ends the loading state before the warning is shown.
        AppAlert.showSyncWarning(getString(R.string.error_sync));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ConnectionError event) {
        // Show a connection message

        hideLoadingOverlay();
        AppAlert.showSyncWarning(getString(R.string.error_connection));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.FileUploadErrorEvent event) {
        // Upload error. Stop spinner and prevent sync operation from being executed

        hideLoadingOverlay();
        // Hiding the overlay without posting another event stops the chain, so no data sync
        // follows a failed upload.
        AppAlert.showSyncWarning(getString(R.string.error_file_upload));
    }

    /**
     * Drives the sync chain. It uploads the first pending file, or, when none are left, starts the
     * data sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.FileUploadedEvent event) {

        // Check for attached files not yet uploaded to the server

        FileAttachedModel file = DataSource.share().getFirstFile();

        if (file != null) {

            // Upload to server

            String fileName = CacheTool.share().getPath(file.getObjId());
            NetService.share().uploadFile(fileName, file);

        } else {

            // No more files attached

            if (AppData.share().getSyncVersion() == 0) {

                NetService.share().syncInData( false);

            } else {

                NetService.share().syncRequest(false);
            }
        }
    }

    /**
     * Resets the sync state and the local database, then detaches every view and field that still
     * refers to Realm objects.
     */
    protected void clearData() {
        // Clears app mainData

        AppData.share().setSyncDate(null);
        AppData.share().setSyncVersion(0L);
        // Pushes the update reminder 24 hours out so it does not fire right after a reset.
        AppData.share().setNewUpdateDate(DateTime.now().plusHours(24));

        // Remember not to clear selected farm id because it's important
        // to restore farm id state properly after clean up data

        /* When Realm data is clear you should not access Realm Objects again!!!
         * NodeModel, 'HashMap', 'RealmResult' are all Realm Objects and must be
         * nullified before clearing up methods
         */

        AppData.share().setTimesheetUser(null);

        DataSource.share().clear();

        syncText.setText(getString(R.string.home_sync_never));
        farmNameText.setText(null);
        listAdapter = null;
        menuList.setAdapter(null);

        farmsData = null;
        menuData = null;
        currentFarm = null;
    }

    /**
     * Identifies the stored user to Intercom by user id, then sets name, email and a visible
     * launcher. Nothing is registered when no user info is stored.
     */
    private void registerIntercomUser() {
        // Registers intercom user
        UserInfoModel info = AppData.share().getUserInfo();
        if (info == null) {
            return;
        }

        String userID = String.valueOf(info.getUserId());

        Registration registration = Registration.create().withUserId(userID);
        Intercom.client().registerIdentifiedUser(registration);

        UserAttributes userAttributes = new UserAttributes.Builder()
                .withName(getUserName(info))
                .withEmail(info.getEmail())
                .build();
        Intercom.client().updateUser(userAttributes);
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        Intercom.client().handlePushMessage();
    }

    /**
     * Example: "Ana" and "Li" give "Ana Li". Only when both parts are empty is the stored full
     * name used instead.
     */
    private String getUserName(UserInfoModel userInfo) {
        String firstName = userInfo.getFirstName();
        String lastName = userInfo.getLastName();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return userInfo.getName();
        }
        return firstName + " " + lastName;
    }

    /**
     * Reports the current farm to Intercom as the user's company. Farms with an empty id or name
     * are not reported.
     */
    private void updateIntercomFarm(String farmId, String farmName) {
        if (TextUtils.isEmpty(farmId) || TextUtils.isEmpty(farmName)) {
            return;
        }
        Company company = new Company.Builder()
                .withCompanyId(farmId)
                .withName(farmName)
                .build();
        UserAttributes userAttributes = new UserAttributes.Builder()
                .withCompany(company)
                .build();
        Intercom.client().updateUser(userAttributes);
    }
}
