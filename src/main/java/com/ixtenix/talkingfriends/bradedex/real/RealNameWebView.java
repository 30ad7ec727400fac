/*
 * A full-screen activity that shows one web page, whose address comes in the launching intent,
 * inside a WebView with a close button and a loading spinner. onCreate first measures the display
 * to decide whether to reveal a spacer view for tall screens. It then lays out and wires the
 * views, configures the WebView and loads the page. The inner client keeps every navigation in the
 * same view and hides the spinner when a page finishes. The initialized and tallScreen fields hold
 * the screen check's result, so the else branch reuses it instead of measuring again.
 */
package com.ixtenix.talkingfriends.bradedex.real;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixtenix.talkingfriends.bradedex.DisplayUtil;
import com.ixtenix.talkingfriends.bradedex.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class RealNameWebView extends Activity {
    public WebView webView;
    public ImageView close;
    public ProgressBar loadingBar;
    public String url;
    /**
     * Set once the screen has been measured; while it is true, onCreate copies tallScreen instead
     * of measuring again.
     */
    public volatile boolean initialized = false;
    public volatile boolean tallScreen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.real_name_webiew);

        new RelativeLayout(this).setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        boolean isNotchScreen = false;
        if (!initialized) {
            initialized = true;
            tallScreen = false;
            // getRealSize is only used from Lollipop on; on older releases isNotchScreen stays
            // false and the spacer stays hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float width = 0f;
                float height = 0f;
                WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    Point point = new Point();
                    display.getRealSize(point);
                    // The shorter side is taken as width whatever the orientation, so a landscape
                    // 2340x1080 display is measured as 1080 by 2340.
                    if (point.x < point.y) {
                        width = point.x;
                        height = point.y;
                    } else {
                        width = point.y;
                        height = point.x;
                    }
                    // A ratio of at least 1.97 counts as tall: 2340/1080 is about 2.17 and
                    // qualifies, while 1920/1080 is about 1.78 and does not.
                    if (height / width >= 1.97f) {
                        tallScreen = true;
                    }
                }
                isNotchScreen = tallScreen;
            }
        } else {
            isNotchScreen = tallScreen;
        }
        if (isNotchScreen) {
            RelativeLayout phoneBangHeightLayout = findViewById(R.id.LawWebView_PhoneBangHeight);
            phoneBangHeightLayout.setVisibility(View.VISIBLE);
        }

        webView = findViewById(R.id.webView_real);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        close = findViewById(R.id.WebViewClose);
        RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpClose.rightMargin = DisplayUtil.dpToPx(this, 15f); // right distance from edge of screen
        lpClose.topMargin = DisplayUtil.dpToPx(this, 15f); // top distance from top
        // The 8dp padding enlarges the close view on every side around its icon.
        close.setPadding(DisplayUtil.dpToPx(this, 8f), DisplayUtil.dpToPx(this, 8f), DisplayUtil.dpToPx(this, 8f), DisplayUtil.dpToPx(this, 8f));
        close.setLayoutParams(lpClose);
        close.setBackgroundResource(R.drawable.icon_close_real);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealNameWebView.this.finish();
            }
        });

        loadingBar = findViewById(R.id.WebViewLoading);
        // The spinner's 70 by 70 size is in raw pixels, not converted through DisplayUtil like the
        // close button's margins.
        RelativeLayout.LayoutParams lpLoadingBar = new RelativeLayout.LayoutParams(70, 70);
        lpLoadingBar.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingBar.setLayoutParams(lpLoadingBar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(true);
        // A missing or empty extra finishes the screen.
        url = getIntent().getStringExtra("WebViewUrl");
        if (TextUtils.isEmpty(url)) {
            this.finish();
        } else {
            webView.loadUrl(url);
        }

        // finish() does not return from onCreate, so the url is still logged and both clients are
        // still attached even when the screen is closing.
        Log.i("LogUtils_TheLawWebview", "url  " + url);
        webView.setWebViewClient(new LawWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.i("LogUtils_TheLawWebview", "onReceivedTitle  " + title);
                if (!TextUtils.isEmpty(title)) {
                    if (title.contains("网页无法打开")) {
                    }
                }
            }
        });
    }

    public class LawWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every requested navigation is loaded into this same view, and returning true tells
            // the WebView the request was handled, so links open here rather than being handed
            // off.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("LogUtils_TheLawWebview", "Page开始  " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("LogUtils_TheLawWebview", "Page结束  " + url);
            // Nothing shown makes the spinner visible again, so once a page finishes it stays
            // hidden for any later navigation.
            loadingBar.setVisibility(View.INVISIBLE);
        }
    }

}
