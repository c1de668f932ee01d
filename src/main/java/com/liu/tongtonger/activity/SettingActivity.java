/*
 * Settings menu screen. initView binds the menu rows and the logout button, and clicks on the hide
 * and about rows each open another activity through skipToNewAcitvity. goBack closes the screen.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.liu.tongtonger.R;

public class SettingActivity extends Activity implements OnClickListener {
    /**
     * initView attaches listeners only to layout_hide and layout_about. The other two rows and
     * btn_logout get no click handling in this class.
     */
    private RelativeLayout layout_hide, layout_help, layout_law, layout_about;
    private Button btn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        layout_hide = (RelativeLayout) findViewById(R.id.layout_hide);
        layout_help = (RelativeLayout) findViewById(R.id.layout_help);
        layout_law = (RelativeLayout) findViewById(R.id.layout_law);
        layout_about = (RelativeLayout) findViewById(R.id.layout_about);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        layout_hide.setOnClickListener(this);
        layout_about.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Any id other than the two listed rows falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.layout_hide:
                skipToNewAcitvity(AboutServiceActivity.class);
                break;
            case R.id.layout_about:
                skipToNewAcitvity(AboutActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the given activity on top of this one, which stays on the back stack.
     */
    private void skipToNewAcitvity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    public void goBack(View v) {
        finish();
    }
}
