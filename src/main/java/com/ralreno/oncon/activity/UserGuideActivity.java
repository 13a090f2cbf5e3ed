/*
 * The user guide: shows guidePages one after another, a tap going to the next; a tap on the last
 * page closes the guide.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.R;

public class UserGuideActivity extends BaseActivity {

    public static int[] guidePages = {R.drawable.guide_1, R.drawable.guide_2};

    private ImageView pageView;
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.user_guide);
        pageView = (ImageView) findViewById(R.id.guide_page);
        pageView.setImageResource(guidePages[page]);
    }

    @Override
    public void onClick(View v) {
        if (++page < guidePages.length) {
            pageView.setImageResource(guidePages[page]);
        } else {
            finish();
        }
    }
}
