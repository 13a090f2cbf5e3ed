/*
 * An on/off switch that tells its own listener of each change the user makes; setChecked before a
 * listener is set tells no one.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class ToggleButton extends android.widget.ToggleButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleButton buttonView, boolean isChecked);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(ToggleButton.this, isChecked);
            }
        });
    }
}
