/*
 * Installs a map, stored as a zip raw resource, into the game's worlds folder on external storage.
 * The install button checks the storage permission and then either extracts at once or requests
 * it. PopWindowFragment shows the rationale and app-settings dialogs, and their tag string comes
 * back in onDialogPositiveClick or onDialogNegativeClick. Extraction runs on a background thread
 * that reports start, progress, failure and completion codes to InstallMapHandler, which applies
 * them to the views. After a successful extraction, a dialog offers to launch the game.
 */
package net.solsatec.manpac;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class includes functions to install map
 */

public class MapPageActivity extends FragmentActivity implements PermissionTest, PopWindowFragment.PopWindowDialogListener {

    private Button installMapButton;
    private ProgressBar progressBar;
    private ImageView imageViewInstalled;
    /**
     * The extraction streams and current entry are kept in fields and are used only by the
     * background thread started in afterHandler.
     */
    private ZipEntry zipEntry;
    private ZipInputStream zip;
    private InputStream zipFile;
    /**
     * One 1024-byte buffer per page; each read copies at most that many bytes of an entry.
     */
    private byte[] buffer = new byte[1024];
    private File dir;
    private static String archiveName;
    private static String archiveNameExt;
    private FileChannel fileChannel;
    /**
     * Request code shared by the runtime permission request and the app settings screen, so both
     * onRequestPermissionsResult and onActivityResult recognise their own result.
     */
    private static final int MY_PERMISSIONS_REQUEST = 12;
    private String[] requiredPermsForApp;
    /**
     * Permissions refused in the last request. The first name decides whether the rationale dialog
     * or the settings dialog appears. The list is cleared only after a full grant, so repeated
     * refusals can add the same name again.
     */
    private ArrayList<String> deniedPerms = new ArrayList<>();
    private InterstitialAd mInterstitialAd;
    private Ad adTools;
    /**
     * Set in prepareInstallMap, then handed to the handler and read by the extraction thread.
     */
    private Resources resources;
    /**
     * Built in onCreate without a looper argument, so it delivers messages on the UI thread even
     * when the extraction thread sends them.
     */
    public Handler mhandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_map);

        requiredPermsForApp = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        getResources().getIdentifier("screen1", "drawable", getPackageName());
        TextView textViewInfo = findViewById(R.id.map_description);
        textViewInfo.setText(Html.fromHtml(getString(R.string.description_map)));
        installMapButton = findViewById(R.id.install_map);
        progressBar = findViewById(R.id.extractZip);
        imageViewInstalled = findViewById(R.id.installed);
        // The handler copies resources when it is constructed, so prepareInstallMap must run
        // first; otherwise the handler would keep a null reference.
        prepareInstallMap();
        mhandler = new InstallMapHandler(installMapButton, resources, progressBar, imageViewInstalled);
    }

    private void setArchive() {

        archiveName = "myc";
        archiveNameExt = archiveName + ".zip"; //name archive in res= name archive in raw
    }

    /*Starts Minecraft PE if it is installed*/

    public void startMCPE() {

        Intent intent = new Intent();
        // Names the game's main activity explicitly, by package and class name.
        intent.setComponent(new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity"));

        if (getPackageManager().resolveActivity(intent, 0) != null) { // >= 1 app going to handle this intent
            startActivity(intent);
        } else {
            // Shown when no activity resolves, meaning the game is not installed.
            Toast.makeText(this, getText(R.string.not_game),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /*Dialog with button which starts Minecraft PE after installing the map */

    public void dialogStartMcpe() {

        // The tag dialogStartMcpe makes onDialogPositiveClick start the game when OK is pressed;
        // Cancel does nothing for this tag.
        PopWindowFragment ale = new PopWindowFragment();
        ale.initialise(getString(R.string.launch_game), getString(R.string.map_installed), "dialogStartMcpe");
        // Called from the extraction thread, which may end after the page was stopped or closed.
        getFragmentManager().beginTransaction().add(ale, "ale2").commitAllowingStateLoss();
    }

    /* sets the archive name and the resources */

    public void prepareInstallMap(){

        setArchive();
        resources = getResources();
    }

    /* function that works after pressing the install map button */

    public void installMap(View view) {

        // If access is already granted, extraction starts directly. Otherwise the request path
        // returns to afterHandler from onRequestPermissionsResult or from onActivityResult.
        if (hasPermissions()) {
            afterHandler();
        } else {
            requestPermissionWithRational();
        }
    }

    /* function extracting the bundled map archive into the Minecraft worlds folder */

    @Override
    public void afterHandler() {

        // Runs on the UI thread, resetting the views and locking the button before the background
        // thread starts sending progress, so a second tap cannot start a second extraction.
        installMapButton.setEnabled(false);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        imageViewInstalled.setVisibility(View.INVISIBLE);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Handler codes: 121 start, 122 progress (arg1 is the maximum, arg2 the current
                // count), 123 failed, 124 done.
                mhandler.sendMessage(mhandler.obtainMessage(121));
                // Target folder under the external storage root; it is created below if missing.
                String pathForExtract = Environment
                        .getExternalStorageDirectory() +
                        "/games/com.mojang/minecraftWorlds";

                try {

                    // The raw archive is opened twice: this stream is used for extraction, and the
                    // second one only counts the entries.
                    zipFile = resources.openRawResource(R.raw.myc);
                    zip = new ZipInputStream(zipFile);
                    InputStream zipFileStream = resources.openRawResource(R.raw.myc);
                    ZipInputStream zipReader = new ZipInputStream(zipFileStream);
                    ZipEntry countEntry = zipReader.getNextEntry();
                    // Both counters start at 1, and numberFiles gains one per entry. For 3 entries
                    // the maximum becomes 4 and the first progress is 1 of 4; each extracted entry
                    // then adds one, ending at 4 of 4.
                    int currentFile = 1;
                    int numberFiles = 1;
                    while (countEntry != null) {
                        numberFiles++;
                        countEntry = zipReader.getNextEntry();
                    }
                    zipReader.closeEntry();
                    zipReader.close();
                    // The first progress message sets the bar's maximum to the counted total
                    // before any file is written.
                    mhandler.sendMessage(mhandler.obtainMessage(122, numberFiles, currentFile));

                    dir = new File(pathForExtract);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    zipEntry = zip.getNextEntry();

                    /*extract the archive entries */

                    while (zipEntry != null) {
                        String nameZipEntry = zipEntry.getName();
                        // Entry names are joined to the target path as they stand, which keeps the
                        // archive's folder layout.
                        File fileExtract = new File(pathForExtract + "/" + nameZipEntry);
                        // Directory entries only create the folder and advance the counter; they
                        // send no progress message.
                        if (zipEntry.isDirectory()) {
                            fileExtract.mkdir();
                            zipEntry = zip.getNextEntry();
                            currentFile++;
                            continue;
                        }
                        // Parent folders are created here as well, so a file still gets its folder
                        // when the folder's own entry comes later in the archive or is missing.
                        new File(fileExtract.getParent()).mkdirs();
                        FileOutputStream fosZipData = new FileOutputStream(fileExtract);
                        currentFile++;
                        int lenByte;
                        try {
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // each output file receives only that entry's bytes.
                            while ((lenByte = zip.read(buffer)) > 0) {
                                fosZipData.write(buffer, 0, lenByte);
                            }
                            // Progress is reported only after the whole file has been written.
                            mhandler.sendMessage(mhandler.obtainMessage(122, numberFiles, currentFile));
                        } finally {
                            // The output file is closed even when reading or writing throws; that
                            // IOException then reaches the outer catch.
                            fosZipData.close();
                        }
                        zipEntry = zip.getNextEntry();
                    }

                    zip.closeEntry();
                    zip.close();
                    zipFile.close();
                    // The done message is sent before the dialog, so the button and the views are
                    // reset through the handler first.
                    mhandler.sendMessage(mhandler.obtainMessage(124));
                    dialogStartMcpe(); // start dialog if map is installed
                } catch (IOException e) {
                    // Any IOException, whether from opening, counting or writing, ends the run
                    // with code 123 and no dialog.
                    mhandler.sendMessage(mhandler.obtainMessage(123));
                }
            }
        });

        thread.start();
    }

    /**
     * Applies the extraction thread's messages to the views on the UI thread. Being static, it
     * holds only the views and resources passed to its constructor.
     */
    public static class InstallMapHandler extends Handler {

        Button installMapButton;
        Resources resources;
        ProgressBar progressBar;
        ImageView imageViewInstalled;

        public InstallMapHandler(Button installMapButton,
                                 Resources resources, ProgressBar progressBar, ImageView imageViewInstalled){

            this.installMapButton = installMapButton;
            this.resources = resources;
            this.progressBar = progressBar;
            this.imageViewInstalled = imageViewInstalled;
        }

        @Override
        public void handleMessage(Message msg) {

                if (msg.what == 121) {
                    // Until the first progress message arrives, the bar shows 1 of 100.
                    progressBar.setMax(100);
                    progressBar.setProgress(1);
                    installMapButton.setEnabled(false);
                    installMapButton.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                    installMapButton.setText(R.string.loadingWait);
                }
                if (msg.what == 122) {
                    // For example, arg1 4 and arg2 2 fill the bar halfway.
                    progressBar.setMax(msg.arg1);
                    progressBar.setProgress(msg.arg2);
                }
                // Restores the button and tells that the map was not installed.
                if (msg.what == 123) {
                    installMapButton.setBackgroundColor(resources.getColor(R.color.buttonMainBg));
                    installMapButton.setEnabled(true);
                    installMapButton.setText(R.string.install_map);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(installMapButton.getContext(), R.string.install_failed, Toast.LENGTH_LONG).show();
                }
                // Completion resets the button the same way as failure, but shows the installed
                // mark instead of a toast.
                if (msg.what == 124){
                    installMapButton.setBackgroundColor(resources.getColor(R.color.buttonMainBg));
                    installMapButton.setEnabled(true);
                    installMapButton.setText(R.string.install_map);
                    imageViewInstalled.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
        }
    }

    /* ***************** Functions from PermissionTest Interface ********************** */



    @Override
    public boolean hasPermissions() {

        // Returns false at the first permission that is not granted, and true only after every
        // required permission passes.
        int res;
        for (String per : getRequiredPermsForApp()) {
            res = this.checkCallingOrSelfPermission(per);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void requestPermissionWithRational() {
        // The rationale dialog is offered only after a refusal recorded in deniedPerms, and only
        // when the system says a rationale should be shown; otherwise the system request is made
        // directly.
        if (deniedPerms.size() > 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPerms.get(0))) {

                PopWindowFragment ale = new PopWindowFragment();
                ale.initialise(getString(R.string.denied_perms), getString(R.string.attention), "requestPermissionWithRational");
                // OK calls requestPerms through onDialogPositiveClick; Cancel shows the denied
                // toast through onDialogNegativeClick.
                ale.show(getFragmentManager(), "ale");
            } else {
                requestPerms();
            }
        } else {
            requestPerms();
        }
    }

    public String[] getRequiredPermsForApp() {
        return requiredPermsForApp;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String funCall) {
        // funCall is the tag that was passed to initialise; each branch compares it with an exact
        // string.
        if (funCall.equals("requestPermissionWithRational")) {
            requestPerms();
        }
        if (funCall.equals("showDialogRequestPermsFromSettings")) {
            // Opens this app's page in system settings; the result returns to onActivityResult
            // with MY_PERMISSIONS_REQUEST.
            Intent appSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivityForResult(appSettingIntent, MY_PERMISSIONS_REQUEST);
        }
        if (funCall.equals("dialogStartMcpe")) {
            startMCPE();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, String funCall) {
        if (funCall.equals("requestPermissionWithRational")) {
            Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();
        }
        if (funCall.equals("showDialogRequestPermsFromSettings")) {
            Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();
        }
    }

    /* Returning from the app settings screen starts the installation again if access was granted */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            if (hasPermissions()) {
                afterHandler();
            } else {
                Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void requestPerms() {

        // Below API 23, permissions are not requested at runtime, so no request is made and no
        // result callback follows.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(getRequiredPermsForApp(), MY_PERMISSIONS_REQUEST);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allow = true;
        // A result counts as a grant only if it carries this request code, has one entry per
        // required permission, and every entry is granted. A cancelled request delivers empty
        // arrays and is treated as a refusal.
        if ((grantResults.length == getRequiredPermsForApp().length)) {
            if (requestCode == MY_PERMISSIONS_REQUEST) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allow = false;
                        deniedPerms.add(permissions[i]);
                    }
                }

            } else {
                allow = false;
            }
        } else {
            allow = false;
        }
        if (allow) {
            // Extraction starts, and the denied list is then emptied for the next request.
            afterHandler();
            deniedPerms.clear();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (deniedPerms.size() > 0) {
                    // If the system no longer shows a rationale after a refusal, the user has
                    // chosen not to be asked again, so the dialog points to the settings screen
                    // instead.
                    if (shouldShowRequestPermissionRationale(deniedPerms.get(0))) {
                        Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();
                    } else {
                        showDialogRequestPermsFromSettings();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void showDialogRequestPermsFromSettings() {

        // OK opens the app settings through onDialogPositiveClick; Cancel shows the denied toast.
        PopWindowFragment ale = new PopWindowFragment();
        ale.initialise(getString(R.string.perms_from_settings), getString(R.string.attention), "showDialogRequestPermsFromSettings");
        ale.show(getFragmentManager(), "ale");
    }
}
