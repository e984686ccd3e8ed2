package ops.hungerbox.com.hungerboxops.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

/**
 * Opens the company's sign-in page in a WebView. When the page moves on to a URL that carries
 * "token", the token (and "user_name" when given) is stored in "share_pref" and the screen
 * finishes with RESULT_OK. Back leaves it with the default RESULT_CANCELED.
 */
public class SSOLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                storeTokenAndFinish(url);
            }
        });
        int companyId = DbHandler.getDbHandler(getApplicationContext()).getConfig().getSso_company_id();
        webView.loadUrl(UrlConstant.BASE_URL + "api/sso/login?company_id=" + companyId);
    }

    /**
     * Does nothing for pages without a token, such as the sign-in form itself.
     */
    private void storeTokenAndFinish(String url) {
        Uri uri = Uri.parse(url);
        String token = uri.isHierarchical() ? uri.getQueryParameter("token") : null;
        if (token == null || token.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences("share_pref", MODE_PRIVATE).edit();
        editor.putString("user_token", token);
        String userName = uri.getQueryParameter("user_name");
        if (userName != null) {
            editor.putString("user_name", userName.trim());
        }
        editor.apply();
        setResult(RESULT_OK);
        finish();
    }
}
