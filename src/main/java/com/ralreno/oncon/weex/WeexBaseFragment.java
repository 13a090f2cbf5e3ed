/*
 * The base of the fragments that show a Weex page: the skin data and skin button they show, the
 * title bar (shown once initTitle gives it a title, in the skin's colours), the network check, and
 * what their host asks of the page.
 */
package com.ralreno.oncon.weex;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralreno.oncon.R;

import unnamed.NetworkUtils;
import unnamed.SkinParserBean;
import unnamed.SkinParserButtonBean;

public abstract class WeexBaseFragment extends Fragment {

    protected SkinParserBean skinParserBean;
    protected SkinParserButtonBean skinParserButtonBean;
    private SkinParserBean titleSkin;
    private String title;

    /** The title bar shows homeTitle in the skin's colours; before the view exists, once it does. */
    protected void initTitle(SkinParserBean skin, String homeTitle) {
        titleSkin = skin;
        title = homeTitle;
        if (getView() != null) {
            showTitle(getView());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (title != null) {
            showTitle(view);
        }
    }

    private void showTitle(View view) {
        View bar = view.findViewById(R.id.weex_title_bar);
        TextView text = view.findViewById(R.id.weex_title);
        text.setText(title);
        if (titleSkin != null && !TextUtils.isEmpty(titleSkin.titleBgColor)) {
            bar.setBackgroundColor(Color.parseColor(titleSkin.titleBgColor));
        }
        if (titleSkin != null && !TextUtils.isEmpty(titleSkin.titleTextColor)) {
            text.setTextColor(Color.parseColor(titleSkin.titleTextColor));
        }
        bar.setVisibility(View.VISIBLE);
    }

    public boolean isNetWorkConnected() {
        return NetworkUtils.isNetworkConnected(getActivity());
    }

    /** The back key, handed to the page. */
    public abstract void goBack();

    public abstract void reload();

    /** netType: the connected network's ConnectivityManager type (0 mobile, 1 Wi-Fi), else none. */
    public abstract void onNetChange(int netType);

    public abstract void load(String url);
}
