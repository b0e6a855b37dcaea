/*
 * Makes a bare WebView the whole content view and loads AppUtils.privacyPolicyUrl into it; nothing
 * else is set up.
 */
package oblevo.gangsterphotoeditor.acti;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import oblevo.gangsterphotoeditor.parser.AppUtils;

/**
 * Shows the privacy policy.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppUtils.privacyPolicyUrl);
    }
}
