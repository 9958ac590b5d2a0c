/*
 * Runs the app's main menu: two buttons lead to the player or the favorites list, sometimes after
 * a full-screen interstitial ad, and other taps open a privacy page, a remote app list, the store
 * page or an exit dialog. onCreate sets up the views, starts an ad load, reads the stored version
 * and update URL, and may show a blocking update dialog when a network is up. The loaded ad, the
 * wait dialog and the button backgrounds are shared state. loadAd fills interstitialAd and swaps
 * the backgrounds, the start handlers show the wait dialog, and the ad's dismiss callback closes
 * it and navigates. Each move to another screen also finishes this activity.
 */
package com.elsato.hassanshakosh;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;

public class menuActivity extends AppCompatActivity {


    ImageView singerImage;
    LinearLayout btn_start,btn_favorite;
    Context context;
    /**
     * Favorites table controller; only its count() is used here, to decide whether the favorites
     * screen has anything to show.
     */
    TableControllerMusic tc_music;
    /**
     * WebView of whichever privacy or app-list dialog was opened last; each opening replaces the
     * reference.
     */
    WebView mWebView;
    /**
     * Null until a load succeeds, and null again when a load fails. The start handlers check it to
     * choose between showing an ad and navigating at once.
     */
    public InterstitialAd interstitialAd;
    String PreferanceName;
    //AppBuild
    String AppVersion = "online";
    /**
     * Must be set before loadAd runs, since the ad request uses it.
     */
    public String AD_UNIT_ID;
    /**
     * Filled by GetData; each is null when its preference key was never stored.
     */
    String version,update_url;
    /**
     * Null until the first tap that finds a loaded ad, so code that dismisses it must only run
     * after that.
     */
    Dialog Pdialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_layout);

        // Read first because loadAd, a few lines below, needs the unit id.
        AD_UNIT_ID = getResources().getString(R.string.interstitial_id);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        singerImage = findViewById(R.id.singerImg);
        btn_start = findViewById(R.id.btn_start);
        btn_favorite = findViewById(R.id.btn_favorite);


        // The rounded corners are chosen to match how the buttons are laid out in each orientation.
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        {
            btn_start.setBackgroundResource(R.drawable.rnd_topleft);
            btn_favorite.setBackgroundResource(R.drawable.rnd_topright);

        }
        else
        {
            btn_start.setBackgroundResource(R.drawable.rnd_toptotal);
            btn_favorite.setBackgroundResource(R.drawable.rnd_not);
        }


        // Set before isNetworkAvailable and the toasts use it.
        context = this;
        // The preferences file name is the package name plus "PF", for example
        // "com.elsato.hassanshakoshPF". Whatever stores "version" and "update_url" must use the
        // same name.
        PreferanceName = getApplicationContext().getPackageName()+"PF";
        tc_music = new TableControllerMusic(context);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loadAd();
        // GetData must run after PreferanceName is built and before UpdateTest, which compares the
        // version it reads.
        GetData();
        // The update dialog is only considered with a cellular, Wi-Fi or Ethernet connection, or
        // any connected network below Android 10, so offline launches never see it.
        if (isNetworkAvailable(context)){ UpdateTest(); }

    }



    /**
     * The load is asynchronous and results arrive on the callbacks, so a button tapped right after
     * launch can still find interstitialAd null and navigate without an ad.
     */
    public void loadAd(){

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The interstitialAd reference stays null until
                // an ad is loaded.
                menuActivity.this.interstitialAd = interstitialAd;

                // Once an ad is ready, both buttons switch to these shapes whatever the
                // orientation.
                btn_start.setBackgroundResource(R.drawable.menu_left_btn);
                btn_favorite.setBackgroundResource(R.drawable.menu_right_btn);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });

    }

    /**
     * Runs 1000 ms after the wait dialog appears. With an ad held it closes that dialog first and
     * then shows the ad; without one it only starts a new load.
     */
    private void showInterstitial() {
        if (interstitialAd != null) {
            Pdialog.dismiss();
            interstitialAd.show(this);
        } else {
            loadAd();
        }
    }


    /**
     * Starts a load only when no ad is held, so an ad that is already loaded is not replaced.
     */
    private void reloadAds() {

        if (interstitialAd == null) {
            loadAd();
        }
    }



    /**
     * Layout click handler. After a 300 ms delay it either shows the wait dialog and the ad,
     * navigating once the ad closes, or goes straight to the player. Timing example: tap at 0 ms,
     * dialog at 300 ms, ad shown at about 1300 ms.
     */
    public void StartMusicPlayer(View v){

        new Handler().postDelayed(new Runnable() {
            public void run() {

                // A tap while the wait dialog is up is ignored, so one ad is shown once.
                if (Pdialog != null && Pdialog.isShowing()) return;

                if (interstitialAd != null)
                {

                    // The wait dialog is kept in a field so showInterstitial and the dismiss
                    // callback can close it later. Each tap that gets here replaces the reference.
                    Pdialog = new Dialog(menuActivity.this);
                    Pdialog.setContentView(R.layout.waitads_dialog);
                    Pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Pdialog.setCanceledOnTouchOutside(false);
                    Pdialog.show();

                    // Scheduled before the content callback below is attached. Both run on the
                    // main thread, so the callback is already in place when showInterstitial runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();
                        }
                    }, 1000);


                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Navigation happens only after the ad is closed, or fails to show. The
                            // buttons then go back to the shapes used before an ad was loaded.
                            StartNextActivity();
                            Pdialog.dismiss();

                            btn_start.setBackgroundResource(R.drawable.rnd_topleft);
                            btn_favorite.setBackgroundResource(R.drawable.rnd_topright);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            onAdDismissedFullScreenContent();
                        }
                    });
                }
                else
                {
                    StartNextActivity();
                }

            }}, 300);


    }

    /**
     * Same flow as StartMusicPlayer but ends in StartFavoriteActivity, which itself falls back to
     * the player when the favorites list is empty.
     */
    public void StartFavoritePlayer(View v){

        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (Pdialog != null && Pdialog.isShowing()) return;

                if (interstitialAd != null)
                {

                    Pdialog = new Dialog(menuActivity.this);
                    Pdialog.setContentView(R.layout.waitads_dialog);
                    Pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Pdialog.setCanceledOnTouchOutside(false);
                    Pdialog.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();
                        }
                    }, 1000);


                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            StartFavoriteActivity();
                            Pdialog.dismiss();

                            btn_start.setBackgroundResource(R.drawable.rnd_topleft);
                            btn_favorite.setBackgroundResource(R.drawable.rnd_topright);

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            onAdDismissedFullScreenContent();
                        }
                    });

                }
                else { StartFavoriteActivity(); }
            }}, 300);



    }


    /**
     * Opens the player and finishes the menu in every branch, so Back from the player does not
     * return here. From API 21 the transition depends on orientation: a fade in landscape, and in
     * portrait a shared-element transition of singerImage named "imageTransition". That transition
     * only animates if the player's layout has a view with the same transition name.
     */
    public void StartNextActivity(){

        Intent myIntent = new Intent(menuActivity.this, playerActivity.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
            {
                startActivity(myIntent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
            else
            {
                startActivity(myIntent, ActivityOptions.makeSceneTransitionAnimation(menuActivity.this,
                        new Pair<View, String>(singerImage, "imageTransition")).toBundle());
                finish();

            }


        }else{

            startActivity(myIntent);
            finish();
        }
    }


    /**
     * Back does not leave directly; it opens the exit dialog, and only that dialog's exit button
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        onExitApp();
    }


    /**
     * Reuses the exit_dialog layout. The home and minimise slots are relabelled and given new
     * icons to act as rate and share, while the pub and rate slots are hidden. Listeners are
     * attached after show(); clicks are delivered later on the main thread, so none are missed.
     */
    private void onExitApp() {

        Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.exit_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);

        LinearLayout btn_rate = dialog.findViewById(R.id.btn_rate);

        LinearLayout btn_pub = dialog.findViewById(R.id.pub_btn);

        LinearLayout btn_share = dialog.findViewById(R.id.btn_minimise);

        LinearLayout btn_exit = dialog.findViewById(R.id.btn_exit);

        LinearLayout btn_rate_us = dialog.findViewById(R.id.btn_home);

        ImageView img_share = dialog.findViewById(R.id.icMinimise);

        ImageView img_rate_us = dialog.findViewById(R.id.icHome);



        // Corner shapes for the exit button and the bottom rate button, so the visible buttons
        // form the dialog's rounded outline.
        btn_exit.setBackground(getDrawable(R.drawable.rnd_not));

        btn_rate_us.setBackground(getDrawable(R.drawable.rnd_down));



        TextView txt_exit = dialog.findViewById(R.id.txt_exit);
        TextView txt_share = dialog.findViewById(R.id.txt_minimise);
        TextView txt_rate = dialog.findViewById(R.id.txt_home);


        txt_exit.setText("إغلاق التطبيق");

        txt_share.setText("شارك التطبيق الآن");

        txt_rate.setText("قيمنا + ترك تعليق");

        img_share.setImageDrawable(getDrawable(R.drawable.ic_share));

        img_rate_us.setImageDrawable(getDrawable(R.drawable.ic_rate));

        btn_pub.setVisibility(View.GONE);


        dialog.show();


        //*****************************//
        //        Share Button         //
        //*****************************//
        btn_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Any failure while building or launching the chooser is swallowed, so the dialog
                // simply stays open.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    String sAux = "";
                    // Subject and body are built from the singer_name and bitly_link string
                    // resources, so the shared text follows the app's resources.
                    i.putExtra(Intent.EXTRA_SUBJECT,menuActivity.this.getString(R.string.singer_name) + "2020 أغاني بدون نت");
                    sAux = sAux + "\n  أغاني " + menuActivity.this.getString(R.string.singer_name) +"  القديمة والجديدة في تطبيق واحد \n\n" +
                            "حمله الآن من متجر بلاي ستور   \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux + menuActivity.this.getString(R.string.bitly_link) + "\n\n");
                    startActivity(Intent.createChooser(i, "شارك التطبيق عبر ..."));
                } catch (Exception e) {
                }

            }

        });

        btn_rate_us.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The market scheme is handled by an installed store app; with none, startActivity
                // throws ActivityNotFoundException.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                // Without a store app to open the link, the dialog stays open.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        //*****************************//
        //          Exit Button        //
        //*****************************//
        btn_rate.setVisibility(View.GONE);
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismissing before finish keeps the dialog's window from outliving the activity.
                dialog.dismiss();
                finish();

            }
        });
    }


    /**
     * Static so any context can use it; a null context or a missing connectivity service yields
     * false. On Android 10 and later it reads the active network's capabilities and accepts only
     * cellular, Wi-Fi or Ethernet transports, so any other transport, or null capabilities, falls
     * through to false. Earlier versions use NetworkInfo.isConnected, and any exception is logged
     * and treated as offline.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if(context == null) return false;


        ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null)
                {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    {
                        return true;
                    }
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    {
                        return true;
                    }
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    {
                        return true;
                    }
                }
            }
            else
            {
                try
                {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                    {
                        Log.i("update_statut", "Network is available : true");
                        return true;
                    }
                }
                catch (Exception e)
                {
                    Log.i("update_statut", "" + e.getMessage());
                }
            }
        }
        // Reached by every false result; true results log only on the pre-Android 10 path.
        Log.i("update_statut", "Network is available : FALSE ");
        return false;
    }


    /**
     * Layout click handler. Offline it shows a short toast. Online it opens a dialog with the
     * privacy page loaded from the app's assets, which closes only through its cancel button
     * because outside taps are ignored.
     */
    public void onPrivacyTap(View v)
    {

        if (!isNetworkAvailable(context)) {

            Toast toast = Toast.makeText(context, "عليك تفعيل خدمة الانترنت للمواصلة", Toast.LENGTH_SHORT);

            // The red background and centered white text are applied only below Android 10; from
            // 10 on the toast keeps its default look.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                View view = toast.getView();
                view.setBackgroundResource(R.drawable.bg_toast_red);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(Color.parseColor("#FFFFFF"));
                text.setGravity(Gravity.CENTER);

            }

            toast.show();




        }else {

            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.privacy_dialog);
            mWebView = dialog.findViewById(R.id.wv_content);
            mWebView.loadUrl("file:///android_asset/privacy_policy.html");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);

            ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);
            dialog.show();

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
        }
    }


    /**
     * Same gate as onPrivacyTap, but this dialog fills the screen, gets a new title, enables
     * JavaScript and loads a remote page instead of a bundled asset.
     */
    public void MoreApps(View v)
    {



        if (!isNetworkAvailable(context)) {

            Toast toast = Toast.makeText(context, "عليك تفعيل خدمة الانترنت للمواصلة", Toast.LENGTH_SHORT);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {

                View view = toast.getView();
                view.setBackgroundResource(R.drawable.bg_toast_red);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(Color.parseColor("#FFFFFF"));
                text.setGravity(Gravity.CENTER);

            }

            toast.show();


        }else {

            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.privacy_dialog);
            // Set on the window so the reused privacy layout is stretched to the full screen for
            // the app list.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            mWebView = dialog.findViewById(R.id.wv_content);
            mWebView.getSettings().setJavaScriptEnabled(true);

            TextView txt_title = dialog.findViewById(R.id.txt_rate);
            txt_title.setText("مكتبة تطبيقاتنا");

            mWebView.loadUrl("https://moreapps.example/android/MusicAr/moreapp/index.html");

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);


            ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);

            dialog.show();

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
        }
    }

    /**
     * Opens the app's store listing through a market URI. If no activity handles it, the exception
     * is swallowed and nothing happens.
     */
    public void ShareApp(View v)
    {


        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * An empty favorites table (count() == 0) shows a long toast and sends the user to the player
     * instead. Otherwise it opens the favorites screen with the same orientation-based transitions
     * as StartNextActivity, but only from API 28 (P); below that it starts plainly and finishes.
     */
    public void StartFavoriteActivity(){

        if (tc_music.count() == 0)
        {

            Toast toast = Toast.makeText(context, "قائمتك المفضلة فارغة .. توجيه لقائمة الأغاني", Toast.LENGTH_LONG);

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {

                View view = toast.getView();
                view.setBackgroundResource(R.drawable.bg_toast_red);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(Color.parseColor("#FFFFFF"));
                text.setGravity(Gravity.CENTER);

            }

            toast.show();

            StartNextActivity();



        } else  {

            Intent myIntent = new Intent(menuActivity.this, FavoriteActivity.class);
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {

                if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                {
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
                else
                {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(menuActivity.this,
                            new Pair<View, String>(singerImage, "imageTransition"));

                    startActivity(myIntent, options.toBundle());
                    finish();

                }

            }else{

                startActivity(myIntent);
                finish();
            }
        }
    }


    ///****** AppBuild **** ///

    public void GetData()
    {

        // Reads from the preferences file whose name was built in onCreate; either key yields null
        // when it was never stored.
        SharedPreferences prefs =  getApplicationContext().getSharedPreferences(PreferanceName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        version = prefs.getString("version", null);
        editor.apply();

        update_url = prefs.getString("update_url", null);
        editor.commit();

    }


    /**
     * Builds the update dialog on every call but shows it only when the stored version differs
     * from AppVersion. For example, a stored "online" skips it, while null (never stored) or any
     * other value shows it. Back and outside taps cannot cancel it, so the user must choose update
     * or exit, and both close the activity.
     */
    public void UpdateTest()
    {

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.update_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (!AppVersion.equals(version))
        {

            LinearLayout btn_update = dialog.findViewById(R.id.btn_update);
            LinearLayout btn_exitupdate = dialog.findViewById(R.id.btn_exitupdate);

            btn_update.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // update_url comes from preferences and can be null if it was never stored;
                    // then the app's store page is opened, as the exit dialog's rate button does.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update_url != null ? update_url : "market://details?id=" + getPackageName()));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    // The menu finishes whether or not a browser or store app was found for the
                    // intent.
                    finish();
                }
            });


            btn_exitupdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();

                }
            });

            dialog.show();

        }
        else
        {
            // The dialog was never shown on this path, so this only discards it.
            dialog.dismiss();
        }

    }


    /**
     * Forwards the activity's resume, and below its pause, to IronSource so the SDK follows this
     * screen's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }


}
