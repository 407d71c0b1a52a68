/*
 * Grid cell for one insurer. It inflates choiceinsure_item into itself and implements Checkable by
 * showing selected_icon when checked and hiding it otherwise. setBg sets the logo, and the adapter
 * writes the name through the package-visible text field.
 */
package com.lanravik.server.rescue.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;

class GridItem extends RelativeLayout implements Checkable {
    private ImageView image; // grid image of insurances
    private ImageView selected_icon;
    private boolean isChecked = false;
    /**
     * Name label, set directly by ChoiceInsureActivity's adapter.
     */
    TextView text;



    public GridItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.choiceinsure_item, this);
        image = (ImageView) findViewById(R.id.image);
        selected_icon = (ImageView)findViewById(R.id.selected_icon);
        text = (TextView) findViewById(R.id.baoxian_name);
    }


    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean ischecked) {
        // The flag and the icon change together, keeping isChecked in step with what is drawn.
        isChecked = ischecked;
        if (ischecked) {
            selected_icon.setVisibility(View.VISIBLE);
        } else {
            selected_icon.setVisibility(View.GONE);
        }
    }

    @Override
    public void toggle() {
        isChecked = !isChecked;
        if (isChecked) {
            selected_icon.setVisibility(View.VISIBLE);
        } else {
            selected_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the call if the inflated layout has no image view.
     */
    public void setBg(int bgId) {
        if (image != null) {
            image.setImageResource(bgId);
        }
    }

}
