/*
 * Test screen for the skin loader: it shows its layout, fills the detail text with a fixed sample
 * string, and sets the image through the ThemeColors singleton instead of reading the drawable
 * straight from resources.
 */
package com.drarario.daily.ui.skin;

import skin.loader.lib.core.manager.ThemeColors;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;

public class SkinTestActivity extends BaseFragmentActivity {

	private TextView mDetailText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_test);
        
        this.mDetailText = (TextView) this.findViewById(R.id.detail_text);
        this.mDetailText.setText("\u751f\u547d\u4e2d\u7684\u7f8e\u597d\u90fd\u662f\u514d\u8d39\u7684,\u751f\u547d\u4e2d\u7684\u7f8e\u597d\u90fd\u662f\u514d\u8d39\u7684,\u751f\u547d\u4e2d\u7684\u7f8e\u597d\u90fd\u662f\u514d\u8d39\u7684");
        
        ImageView imageView = (ImageView) this.findViewById(R.id.imageview);
        // The drawable is looked up by resource id through ThemeColors, so the image shows
        // whatever that manager returns for ic_more.
        imageView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_more));
	}
}
