/*
 * Single-fragment host that starts a WeexFragment with the intent's skin button, appid and url,
 * and routes the back key to it. onCreate sets the layout before initFragment so that
 * fragment_container exists when the fragment is added.
 */
package com.ralreno.oncon.weex;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralreno.core.util.AppConstants;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;

import unnamed.SkinParserButtonBean;

public class WeexFragmentActivity extends FragmentBaseActivity {
    public Fragment fragment;
    private String url;
    private SkinParserButtonBean skinParserButtonBean;
    private String appid;

    private void initFragment() {
        // When extras exist they become the fragment's arguments, so the puts below rewrite keys
        // already there; a new Bundle is made only when there are no extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("skinparserbuttonbean")) {
                skinParserButtonBean = (SkinParserButtonBean) bundle.get("skinparserbuttonbean");
            }
            if(bundle.containsKey("appid")){
                appid  = bundle.getString("appid");
            }
            if(bundle.containsKey("url")){
                url =bundle.getString("url");
            }
        }
        // The WEEX action (WeexSDK.openWeexActivity) brings the url as the intent's data.
        if (getIntent().getData() != null) {
            url = getIntent().getDataString();
        }

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager already holds a fragment in the container, so a
        // new one is added only when none is found.
        fragment = fm.findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment =  new WeexFragment();
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (skinParserButtonBean != null) {
                bundle.putSerializable("skinparserbuttonbean", skinParserButtonBean);
            }
            if(!TextUtils.isEmpty(appid)){
                bundle.putString("appid", appid);
            }
            if(!TextUtils.isEmpty(url)){
                bundle.putString("url", url);
            }
            // false tells the fragment it is not in a ViewPager, so it marks itself visible and
            // loads as soon as its view is created.
            bundle.putBoolean("inViewPager", false);
            fragment.setArguments(bundle);
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // With backPressedDefault off and a WeexFragment present, the key goes to the page's
        // goBack handler and the activity does not finish on its own.
        if (AppConstants.backPressedDefault) {
            super.onBackPressed();
        } else {
            if (fragment != null && ((fragment instanceof WeexFragment))) {
                ((WeexFragment) fragment).goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        initFragment();
    }
}
