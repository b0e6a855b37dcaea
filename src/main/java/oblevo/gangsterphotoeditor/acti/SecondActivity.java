/*
 * Home screen activity: onCreate builds a full-screen layout, starts loading an interstitial and,
 * when online, a native ad, runs a one-time startup task tracked in shared preferences, and wires
 * the menu and "my creation" buttons. An image picked through a chooser comes back in
 * onActivityResult, which decodes it, scales it to the display and leaves it in the static
 * ImageHolder.selectedBitmap for the editor screen it then opens. Sharing writes a bundled banner
 * to the external cache and sends it with the store link. On Android 6 and later sharing first
 * asks for READ_EXTERNAL_STORAGE with request code 1, and onRequestPermissionsResult finishes the
 * share after a grant. The interstitial is shown after navigation only when it has already loaded,
 * and it reloads itself each time it is closed.
 */
package oblevo.gangsterphotoeditor.acti;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oblevo.gangsterphotoeditor.R;
import oblevo.gangsterphotoeditor.data.ImageHolder;
import oblevo.gangsterphotoeditor.parser.AppUtils;
import oblevo.gangsterphotoeditor.task.RemoteFetchTask;

public class SecondActivity extends AppCompatActivity
 implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance of this activity; runFirstLaunchTask assigns it
     * before each use.
     */
    static SharedPreferences.Editor prefsEditor;
    static SharedPreferences prefs;
    /**
     * Last value read from the "gm" preference: "0" until the startup task has been started while
     * online, "1" after.
     */
    String gmValue;
    ImageView menuButton;
    ImageView myCreationButton;
    private InterstitialAd interstitialAd;
    private LinearLayout nativeAdContainer;
    private NativeAd nativeAd;
    private LinearLayout nativeAdView;
    /**
     * Request code for the image picker; onActivityResult acts only on results carrying this code.
     */
    private int pickRequestCode = 1;

    /**
     * Fits the bitmap to the display along its longer side and keeps the aspect ratio. On a
     * 1080x1920 display a 1000x2000 portrait image becomes 960x1920 (1000*1920/2000), and a
     * 2000x1000 landscape image becomes 1080x540. Square images take the landscape branch. The
     * other side is not clamped, so a 900x1000 portrait image becomes 1728x1920. Multiplying
     * before dividing keeps integer division from truncating the ratio to zero.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        if (bitmap.getHeight() > bitmap.getWidth()) {
            // Multiplies first, so the result is truncated only once.
            int scaledWidth = bitmap.getWidth() * height / bitmap.getHeight();
            // Passing false turns off bilinear filtering, so the image is resampled
            // nearest-neighbour.
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, height, false);
        } else {
            int scaledHeight = bitmap.getHeight() * width / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, width, scaledHeight, false);
        }
        return bitmap;
    }

    // Runs the task once, on the first launch with a network connection
    private void runFirstLaunchTask(String appName) {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        gmValue = prefs.getString("gm", "");
        // The empty default means the key has never been written; it is seeded with "0" and then
        // re-read so gmValue holds the stored value.
        if (gmValue.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            // commit writes synchronously, so the value is on disk before the network check below.
            editor.commit();
            gmValue = prefs.getString("gm", "");
        }
        // While offline the flag stays "0", so the task is tried again on a later launch.
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                if (gmValue.equals("0")) {
                    new RemoteFetchTask(getApplicationContext()).execute(new String[]{appName});
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    // If execute throws, this line is skipped and the flag stays "0".
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Below Android 6 nothing is requested. Results for code 786 fall into the empty default
     * branch of onRequestPermissionsResult, so the answer triggers nothing.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
        }
    }

    private void initViews() {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        menuButton = findViewById(R.id.menu);
        // Clicks go to this activity's onClick, which opens the popup menu.
        menuButton.setOnClickListener(this);
    }

    /**
     * Opens AppUtils.moreAppsUrl with ACTION_VIEW. The popup path checks the network and that the
     * URL is non-null before calling this.
     */
    private void openStoreListing() {
        Uri uri = Uri.parse(AppUtils.moreAppsUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The chooser result returns to onActivityResult under pickRequestCode.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);
    }

    private void openMyCreation() {
        startActivity(new Intent(this, MyCreationActivity.class));
        // Runs after startActivity, so navigation happens whether or not an ad is ready.
        showInterstitialIfReady();
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            // An interstitial can be shown only once, so a new load starts as soon as it is closed
            // and the next showInterstitialIfReady has an ad.
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        return interstitial;
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Decodes the bundled banner, overwrites image.png in the external cache and sends it with the
     * store link. A write failure is rethrown as a RuntimeException instead of sending a missing
     * file. The quality value 100 has no effect for lossless PNG.
     */
    private void share() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        File file = new File(getExternalCacheDir() + "/image.png");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        // Other apps can read the file only through the FileProvider's content Uri and this grant.
        intent.putExtra(Intent.EXTRA_STREAM, AppUtils.shareableUri(this, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * isLoaded is false while a load is running and after a show until onAdClosed's reload
     * completes, so most calls simply do nothing.
     */
    private void showInterstitialIfReady() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Public and taking a View, the signature an android:onClick layout handler needs.
     */
    public void createvideo(View view) {
        pickImage();
    }

    /**
     * The market: scheme needs a store app; without one, startActivity throws
     * ActivityNotFoundException and a toast is shown instead.
     */
    public void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offline, no request is made and the container keeps its layout content.
     */
    public void loadNativeAdIfOnline() {
        if (AppUtils.isNetworkAvailable(this)) {
            loadFacebookNativeAd();
        }
    }

    public void loadFacebookNativeAd() {
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            // Inflates ad_unit without attaching it (false), clears the container so a repeat load
            // replaces the old ad, then fills the views from the loaded ad.
            @Override
            public void onAdLoaded(Ad ad) {
                LayoutInflater layoutInflater = LayoutInflater.from(SecondActivity.this);
                nativeAdView = (LinearLayout) layoutInflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                if (nativeAdContainer != null) {
                    nativeAdContainer.removeAllViews();
                }
                nativeAdContainer.addView(nativeAdView);

                ImageView adIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                TextView adTitle = nativeAdView.findViewById(R.id.native_ad_title);
                MediaView adMedia = nativeAdView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView adBody = nativeAdView.findViewById(R.id.native_ad_body);
                Button adCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

                adTitle.setText(nativeAd.getAdTitle());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBody());
                adCallToAction.setText(nativeAd.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
                adMedia.setNativeAd(nativeAd);

                LinearLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
                adChoicesContainer.addView(new AdChoicesView(SecondActivity.this, nativeAd, true));

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);
                // The whole container is tracked for impressions, but only the title and the
                // call-to-action button take clicks.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            // A failed load is ignored and leaves the container unchanged.
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Same as openStoreListing, but without the network or null-URL check the popup performs.
     */
    public void more(View view) {
        Uri uri = Uri.parse(AppUtils.moreAppsUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Results with code 101 from the editor match no branch and are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data Uri is ignored.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri imageUri = data.getData();
            try {
                // Decodes the image at full size before scaleBitmap shrinks it; the static holder
                // is how the editor screen receives it.
                ImageHolder.selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                ImageHolder.selectedBitmap = scaleBitmap(ImageHolder.selectedBitmap);
                startActivityForResult(new Intent(SecondActivity.this, BoyPhotoEditorActivity.class), 101);
                showInterstitialIfReady();
            } catch (IOException e) {
                // On a decode failure the user stays on this screen and the editor is not opened.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ExitActivity.class);
        // super is not called, so Back always opens ExitActivity in a fresh task instead of
        // finishing.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the menu button is routed here; other ids do nothing.
        switch (view.getId()) {
            case R.id.menu:
                showPopup(view);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second);
        // The ad must exist before loadInterstitialAd, which dereferences the field.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
        runFirstLaunchTask(getString(R.string.app_name));
        // Sets nativeAdContainer before the native ad load starts, because onAdLoaded adds the ad
        // view to it.
        initViews();
        loadNativeAdIfOnline();
        myCreationButton = findViewById(R.id.ll_mycreation);
        myCreationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests write access but does not wait for the answer; openMyCreation runs at
                // once either way.
                requestStoragePermission();
                openMyCreation();
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 comes from the share paths that request READ_EXTERNAL_STORAGE. A denial is left as
        // it is, and an interrupted request gives empty arrays; neither shares.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share();
                }
            default:
        }
    }

    public void rateus(View view) {
        openMarketPage();
    }

    /**
     * Same branching as the popup's share item: with the permission granted it shares now,
     * otherwise it requests it with code 1 and onRequestPermissionsResult shares after a grant.
     */
    public void share(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                share();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } else {
            share();
        }
    }

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.splash_menu, popup.getMenu());
        try {
            // Makes the popup's internal "mPopup" field accessible
            Class.forName(popup.getClass().getName()).getDeclaredField("mPopup").setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // "More" and "privacy policy" need a network connection and a non-null URL, otherwise a
        // toast is shown. The privacy item opens WebActivity.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.more:
                        if (AppUtils.isNetworkAvailable(SecondActivity.this) && AppUtils.moreAppsUrl != null) {
                            openStoreListing();
                        } else
                            Toast.makeText(SecondActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.share:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                share();
                            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            share();
                        }
                        break;
                    case R.id.rate:
                        openMarketPage();
                        break;
                    case R.id.privacy_policy:
                        if (AppUtils.isNetworkAvailable(SecondActivity.this) && AppUtils.privacyPolicyUrl != null) {
                            Intent i = new Intent(SecondActivity.this, WebActivity.class);
                            startActivity(i);
                        } else
                            Toast.makeText(SecondActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // Returns true for every item, including unknown ids, so each click counts as
                // handled.
                return true;
            }
        });
        popup.show();
    }
}
