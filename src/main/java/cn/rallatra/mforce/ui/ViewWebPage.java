package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Shows a web page ("url") under the title bar ("title", or the page's own title once loaded).
 */
public class ViewWebPage extends MFBaseFragmentActivity {

    public static Intent createIntent(Context context, String title, String url) {
        return new Intent(context, ViewWebPage.class).putExtra("title", title).putExtra("url", url);
    }

    /**
     * A path on the app's server ("/news/1.html") becomes its full address.
     */
    public static Intent prepareIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        if (url != null && url.startsWith("/")) {
            intent.putExtra("url", AvatarUrls.buildUrl(url));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_web_page);
        final String title = getIntent().getStringExtra("title");
        ViewUtils.setTitle(this, title != null ? title : "");
        WebView page = (WebView) findViewById(R.id.web_view);
        page.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (title == null && view.getTitle() != null) {
                    ViewUtils.setTitle(ViewWebPage.this, view.getTitle());
                }
            }
        });
        page.loadUrl(getIntent().getStringExtra("url"));
    }
}
