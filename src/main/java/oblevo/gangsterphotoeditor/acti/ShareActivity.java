/*
 * Result screen shown after an edit: onCreate loads an AdView into the ad container, decides
 * whether to show the rate dialog, then binds the buttons, shows
 * BoyPhotoEditorActivity.editedBitmap and fills a progress bar to 100 over about three seconds
 * before revealing the home button. Every share button sends the same ACTION_SEND built in
 * onClick, carrying the Uri this activity was started with. The rate dialog depends on two
 * preferences: "dialog_count" decides when it appears and "isRated" decides whether that count
 * advances. The dialog's three buttons rewrite both.
 */
package oblevo.gangsterphotoeditor.acti;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import oblevo.gangsterphotoeditor.R;
import oblevo.gangsterphotoeditor.data.AppConstants;
import oblevo.gangsterphotoeditor.parser.AppUtils;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * In-memory copy of the "dialog_count" preference, read in checkRateDialog and incremented by
     * the dialog's rate button.
     */
    int dialogCount;
    private ImageView shareImageView;
    private ProgressBar progressBar;
    private TextView saveText;
    private ImageView homeButton;
    private ImageView moreButton;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView instaButton;
    private ImageView whatsappButton;
    private LinearLayout adContainer;
    /**
     * Written by the counting thread and read by the main-thread runnables it posts.
     */
    private int progress = 0;
    /**
     * Created on the main thread when the activity is constructed, so runnables posted to it touch
     * views on the UI thread.
     */
    private Handler handler = new Handler();

    private void bindViews() {
        homeButton = findViewById(R.id.icHome);
        homeButton.setOnClickListener(this);
        shareImageView = findViewById(R.id.main_share_image);
        progressBar = findViewById(R.id.progressBar);
        saveText = findViewById(R.id.txt_save);
        moreButton = findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);
        facebookButton = findViewById(R.id.ivFacebook);
        facebookButton.setOnClickListener(this);
        twitterButton = findViewById(R.id.ivTwitter);
        twitterButton.setOnClickListener(this);
        instaButton = findViewById(R.id.ivInsta);
        instaButton.setOnClickListener(this);
        whatsappButton = findViewById(R.id.ivWhatsapp);
        whatsappButton.setOnClickListener(this);
        // Both calls come after the lookups above because they use shareImageView, progressBar,
        // saveText and homeButton.
        showSharedImage();
        startProgressAnimation();
    }

    private void showSharedImage() {
        // A static field filled by the editor; when it is null the layout's own image stays.
        if (BoyPhotoEditorActivity.editedBitmap != null) {
            shareImageView.setImageBitmap(BoyPhotoEditorActivity.editedBitmap);
        }
    }

    /**
     * 100 steps of 30 ms take about three seconds. An interruption is only logged and the count
     * continues.
     */
    private void startProgressAnimation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress < 100) {
                    progress++;
                    try {
                        Thread.sleep(30);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Each runnable reads progress when it runs, not when it was posted. The
                    // reveal at 100 happens by the final post at the latest, possibly also in an
                    // earlier one.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            if (progress == 100) {
                                saveText.setText(null);
                                saveText.setText("Image Has Been Saved.");
                                homeButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The dialog shows only when the stored count is 1. With isRated true the count then advances
     * and wraps from 6 to 1. Stored 1 shows the dialog and stores 2; visits at 2, 3, 4 and 5 store
     * up to 6, which becomes 1, so it shows every fifth visit. With isRated false the count never
     * moves: a stored 1 shows it on every visit, and a stored 0 never does.
     */
    private void checkRateDialog() {
        dialogCount = AppUtils.getIntPref(ShareActivity.this, "dialog_count");

        Log.d("rrb", "onCreate: pref" + dialogCount);

        if (dialogCount == 1 && !isFinishing()) {
            Log.d("rrb", "onCreate: pref");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may finish, or be destroyed by a rotation,
                    // during the 3 second delay.
                    if (!isFinishing() && !isDestroyed()) {
                        showRateDialog();
                    }
                }
            }, 3000);
        }

        boolean israted = AppUtils.getBooleanPref(this, "isRated");

        if (israted) {
            dialogCount++;
            if (dialogCount == 6) {
                dialogCount = 1;
            }
            AppUtils.setIntPref(ShareActivity.this, "dialog_count", dialogCount);
        }
    }

    /**
     * Creates a 359x250 dp AdView with the admob_native unit id and starts loading it before it is
     * attached. Any earlier view in the container is replaced.
     */
    public void loadNativeAd(Context context, LinearLayout adContainer) {

        AdView ad = new AdView(context);
        ad.setAdSize(new AdSize(359, 250));
        ad.setAdUnitId(context.getString(R.string.admob_native));
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        adContainer.addView(ad);


    }

    /**
     * Built on every call but shown only while AppUtils.rateDialogEnabled is true. It is not
     * cancelable, so only its three buttons close it.
     */
    public void showRateDialog() {
        final Dialog rateDialog = new Dialog(ShareActivity.this, android.R.style.Theme_Translucent);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The dialog fills the display; on a 1080x1920 screen it is 1080x1920.
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        rateDialog.setCancelable(false);
        rateDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        rateDialog.getWindow().setLayout(width, height);
        rateDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        rateDialog.setContentView(R.layout.rate_dialog);

        TextView rateText = rateDialog.findViewById(R.id.rate);
        TextView remindMeLater = rateDialog.findViewById(R.id.remindlater);
        TextView nothanks = rateDialog.findViewById(R.id.nothanks);
        ImageView img = rateDialog.findViewById(R.id.img);

        Animation blink = AnimationUtils.loadAnimation(ShareActivity.this, R.anim.blink_splash);
        img.setAnimation(blink);

        rateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                openMarketPage();

                // Adds one to the in-memory count, which checkRateDialog may already have
                // advanced, so the stored value is never 1 afterwards and isRated true keeps it
                // cycling.
                dialogCount = dialogCount + 1;
                AppUtils.setIntPref(ShareActivity.this, "dialog_count",dialogCount);
                AppUtils.setBooleanPref(ShareActivity.this, "isRated", true);

                rateDialog.dismiss();
            }
        });

        remindMeLater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The static flag is not stored in preferences, so it hides the dialog only while
                // this process keeps it; the stored count of 1 with isRated false brings the
                // dialog back on every later visit once the flag allows it.
                AppUtils.rateDialogEnabled = false;
                AppUtils.setBooleanPref(ShareActivity.this, "isRated", false);
                AppUtils.setIntPref(ShareActivity.this, "dialog_count", 1);

                rateDialog.cancel();
            }
        });

        nothanks.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // 0 never matches the 1 that shows the dialog, and with isRated false it is not
                // advanced, so the dialog does not come back.
                AppUtils.setBooleanPref(ShareActivity.this, "isRated", false);
                AppUtils.setIntPref(ShareActivity.this, "dialog_count", 0);

                rateDialog.cancel();
            }
        });

        if (AppUtils.rateDialogEnabled) {
            rateDialog.show();
        }

    }

    /**
     * Without a store app, ActivityNotFoundException is caught and a toast is shown.
     */
    public void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; Back always opens a fresh SecondActivity task that clears this one.
        Intent i = new Intent(this, SecondActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // One base intent serves every button. EXTRA_TEXT is built from AppConstants.shareMessage
        // and the store link; EXTRA_STREAM is the saved picture's content Uri, which the editor
        // hands on as this screen's data, readable through the grant.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                AppConstants.shareMessage + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_STREAM, getIntent().getData());
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        switch (v.getId()) {
            case R.id.icHome:
                // Same as Back: the task is cleared and SecondActivity starts fresh.
                Intent intent = new Intent(ShareActivity.this, SecondActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.ivMore:
                // No package is set, so the chooser lists every app that accepts the intent.
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;
            case R.id.ivFacebook:
                try {
                    // setPackage limits the intent to this one package; when it is not installed,
                    // startActivity throws and the catch shows a toast.
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);

                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.ivTwitter:
                try {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);

                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivInsta:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);

                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivWhatsapp:
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);

                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        adContainer = findViewById(R.id.ll_Adview);
        // The container must be looked up first because loadNativeAd adds the AdView to it.
        loadNativeAd(ShareActivity.this, adContainer);
        // Runs before bindViews; any dialog appears only after its three-second delay.
        checkRateDialog();
        bindViews();
    }
}
