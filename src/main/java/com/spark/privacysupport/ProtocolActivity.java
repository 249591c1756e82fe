/*
 * Shows a single agreement full screen, reading its title and HTML body from the launching
 * intent's extras under EXTRA_TITLE and EXTRA_CONTENT. onCreate runs initWindow before
 * setContentView so the window is edge-to-edge with a transparent status bar and no action bar,
 * then fills the two text views.
 */
package com.spark.privacysupport;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * @description <弹窗过后的协议详情Activity>
 * ================================================
 */
public class ProtocolActivity extends Activity {
    /**
     *  标题
      */
    public static final String EXTRA_TITLE = "title";
    /**
     * 协议内容
     */
    public static final String EXTRA_CONTENT = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_agreement);
        TextView title = findViewById(R.id.title);
        TextView content = findViewById(R.id.content);
        Bundle bundle = getIntent().getExtras();
        // Missing extras or empty strings leave the layout's own text in place instead of clearing
        // the views.
        String name = null, protocol = null;
        if (bundle != null) {
            name = bundle.getString(EXTRA_TITLE);
            protocol = bundle.getString(EXTRA_CONTENT);
        }
        if (!TextUtils.isEmpty(name)) {
            title.setText(name);
        }
        if (!TextUtils.isEmpty(protocol)) {
            // The body is parsed as HTML, so tags such as headings and paragraphs render as styled
            // text rather than raw markup.
            content.setText(Html.fromHtml(protocol));
        }
    }

    private void initWindow() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect; with
        // LAYOUT_FULLSCREEN the content draws beneath the transparent bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
