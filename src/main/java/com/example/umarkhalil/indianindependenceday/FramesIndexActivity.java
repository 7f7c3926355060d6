/*
 * Lets the user take or pick a photo, crop it to a square with the CropImage library, and open
 * FramesActivity with the cropped image's URI. Each button first asks PermissionModule for its
 * permissions and either starts the crop flow or requests them. A broadcast receiver listening for
 * "permission_granted" restarts the camera or gallery flow named by its "action" extra. The
 * receiver is registered on the application context in onCreate and unregistered in onDestroy. A
 * banner ad is set up here, and the shared interstitial from InterstitialAdsSingleton is
 * initialised here and shown once FramesActivity starts.
 */
package com.example.umarkhalil.indianindependenceday;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.umarkhalil.indianindependenceday.ads.InterstitialAdsSingleton;
import com.example.umarkhalil.indianindependenceday.permissions.PermissionModule;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class FramesIndexActivity extends AppCompatActivity {

    PermissionModule permissionModule;
    Toolbar mToolbar;
    Context context;
    AdView adView;

    /**
     * The sender must supply the "action" extra. Only "camera" and "gallery" start a flow, and any
     * other value is ignored.
     */
    BroadcastReceiver permissionGrantedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action.equals("camera")) {
                launchCamera();
            }
            if (action.equals("gallery")) {
                launchGallery();
            }
        }
    };

    /**
     * Differs from launchCamera only in the second argument to CropImage.activity. Both fix the
     * crop box to a square and return through onActivityResult.
     */
    private void launchGallery() {
        CropImage.activity(null, false)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(100, 100)
                .setActivityTitle(getString(R.string.app_name))
                .start(this);
    }

    private void launchCamera() {
        CropImage.activity(null, true)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(100, 100)
                .setActivityTitle(getString(R.string.app_name))
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled crop matches neither result branch and does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // FramesActivity reads this URI from the "selected_image" extra.
                Intent intent=new Intent(FramesIndexActivity.this,FramesActivity.class);
                intent.putExtra("selected_image",resultUri.toString());
                startActivity(intent);
                // The interstitial is shown after FramesActivity is started, so it appears over
                // the framing screen.
                showInterstitialAd();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, "Cropping Failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant result to PermissionModule, which owns the follow-up after a request.
        permissionModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames_index);
        // The application context is kept because the receiver is registered on it, and onDestroy
        // must unregister it from that same context.
        this.context = getApplicationContext();
        initToolbar();
        // Initialises the shared interstitial early so it has time to load before a crop finishes.
        InterstitialAdsSingleton.getInstance().init(context);
        permissionModule = new PermissionModule(this);
        context.registerReceiver(permissionGrantedReceiver, new IntentFilter(
                "permission_granted"));

        adView = findViewById(R.id.adView_frmes_index);
        initializeAds();

        RelativeLayout cameraButton = findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permissionModule.checkCameraPermission()) {
                    launchCamera();
                }
                else {
                    // The camera flow asks for camera and storage-write access together. The
                    // gallery flow below asks only for storage-write access.
                    String [] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    permissionModule.requestPermission(permissions, 33);
                }
            }
        });

        RelativeLayout loadImgFromGallery = findViewById(R.id.local_gallery_button);
        loadImgFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permissionModule.checkReadWritePermission()) {
                    launchGallery();
                }
                else {
                    String [] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    permissionModule.requestPermission(permissions, 22);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is required; without it, a destroyed activity would keep receiving grant
        // broadcasts through the application context.
        context.unregisterReceiver(permissionGrantedReceiver);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Shows the interstitial only when a network is reported and the ad has already loaded.
     * Otherwise nothing happens and no load is retried.
     */
    private void showInterstitialAd(){
        if(isNetworkConnected()) {
            if(InterstitialAdsSingleton.getInstance().getAd().isLoaded()){
                InterstitialAdsSingleton.getInstance().getAd().show();
            }
        }
    }

    /**
     * The banner stays invisible until onAdLoaded confirms an ad and a network. Failures leave it
     * hidden.
     */
    private void initializeAds(){
        if(isNetworkConnected()) {
            adView.setVisibility(View.INVISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.INVISIBLE);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(isNetworkConnected()) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initToolbar closes this screen.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar(){
        mToolbar = findViewById(R.id.tool_bar);
        mToolbar.setTitle("Select Photo from following");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
