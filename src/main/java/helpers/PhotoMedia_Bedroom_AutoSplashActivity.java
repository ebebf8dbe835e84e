/*
 * Shows an animated splash screen, makes sure storage and camera permissions are granted, then
 * decides where to go. onCreate builds the views and, on Android 6.0 and later, asks for any
 * missing permission. The result callback then proceeds, closes the screen, or asks again after a
 * delay. openNextScreen runs once the permissions are in place, or straight away on older Android.
 * Online, it hands control to AppSettings.showDialog. Offline, it copies the settings cached in
 * shared preferences into AppSettings' static fields, then starts the start screen or shows a
 * dialog.
 */
package helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.photomedia.bedroom.photoeditor.PhotoMedia_Bedroom_Start_Activity;
import com.photomedia.bedroom.photoeditor.R;
import com.wang.avi.AVLoadingIndicatorView;

@SuppressLint("NewApi")
public class PhotoMedia_Bedroom_AutoSplashActivity extends Activity {

    ImageView logoView;
    TextView appNameView;

    AVLoadingIndicatorView loadingIndicator;

    ConnectionChecker checker;
    /**
     * The order read, write, camera matters, because onRequestPermissionsResult checks
     * grantResults by index 0 to 2 in this order.
     */
    public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    void openNextScreen()
    {
        // When online, the dialog is the only step here; this method does not start the next
        // screen.
        if(checker.isConnected())
        {
            AppSettings.showDialog(this,"");
        }
        else
        {
            // Offline, values saved under "MyPREFERENCES" are copied into AppSettings. A missing
            // key falls back to the default given, so a first run without saved data keeps ads and
            // app status on (true) and the strings empty.
            SharedPreferences sharedPrefs = this.getSharedPreferences("MyPREFERENCES", MODE_PRIVATE);
            AppSettings.sharingText = sharedPrefs.getString("sharingText","");
            AppSettings.adsStatus=sharedPrefs.getBoolean("adsStatus",true);
            AppSettings.appStatus = sharedPrefs.getBoolean("appStatus",true);
            AppSettings.newAppLink = sharedPrefs.getString("newAppLink","");

            // Ad unit values are replaced only when the saved flag changeAdsStatus is true;
            // otherwise AppSettings keeps whatever ad values it already holds.
            if (sharedPrefs.getBoolean("changeAdsStatus",false)) {
                AppSettings.bannerAds = sharedPrefs.getString("bannerAds", "");
                AppSettings.fullAds = sharedPrefs.getString("fullAds", "");
                AppSettings.nativeAds = sharedPrefs.getString("nativeAds", "");
                AppSettings.accountIdAds = sharedPrefs.getString("accountIdAds", "");
            }

            // With appStatus false the start screen is never opened, and the dialog gets the saved
            // sharing text and new app link instead.
            if(!AppSettings.appStatus){
                AppSettings.showDialog(this,AppSettings.sharingText,AppSettings.newAppLink);
            }
            else {
                Intent intent = new Intent(getApplicationContext(), PhotoMedia_Bedroom_Start_Activity.class);
                startActivity(intent);
                // finish removes the splash, so Back from the start screen does not return here.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.photomedia_bedroom_activity_splash);
        // The checker must exist before openNextScreen, which may run at the end of this method.
        checker = new ConnectionChecker(getApplicationContext());
        logoView = findViewById(R.id.logo);
        Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_logo_animation);
        logoView.setAnimation(logoAnimation);
        appNameView = findViewById(R.id.app_name);
        Animation appNameAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_app_name_animation);
        appNameView.setAnimation(appNameAnimation);
        appNameView.setText(R.string.app_name);

        String indicator = getIntent().getStringExtra("indicator");
        loadingIndicator = findViewById(R.id.loader);
        loadingIndicator.setIndicator(indicator);
        // Below API 23 permissions are granted at install, so the screen goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 comes back into onRequestPermissionsResult, which reuses it for
                // the repeat request.
                requestPermissions(permissions, 1);
            } else {
                openNextScreen();
            }
        }
        else
        {
            openNextScreen();
        }

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        // Needs at least three results, all granted. An empty array, as from an interrupted
        // request, falls to the else branch.
        if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            openNextScreen();
        } else {
            Toast.makeText(getApplicationContext(), "Please Give Permission To Use Application", Toast.LENGTH_SHORT).show();
            // A permission refused for good can't be asked again, so the splash closes.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
                    finish();
                    return;
                }
            }
            // After 2000 ms the same request code asks again, so a refusal, or an interrupted
            // request, repeats the prompt.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    requestPermissions(permissions, requestCode);
                }
            }, 2000);
        }
    }

}
