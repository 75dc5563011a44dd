/*
 * A full-screen tip overlay with no title bar, shown over a partly see-through background, that
 * closes on any tap of its root layout.
 */
package com.ht.client.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class TipActivity extends Activity {
	  @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
            // Must come before setContentView for the window to be created without a title.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_tip);
	        LinearLayout llRoot = (LinearLayout)findViewById(R.id.ll_root);
	        // An alpha of 200 out of 255 leaves the background partly see-through.
	        llRoot.getBackground().setAlpha(200);
	        // A tap anywhere on the root layout closes the overlay.
	        llRoot.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
	    }
}
