/*
 * Hosts the app's three top-level screens as tabs, each tab running its activity from an Intent.
 * getTabHostItem builds each tab's indicator from an icon and a label, and the tabs are added in
 * order.
 */
package com.ht.client.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class TabManagerActivity extends TabActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_content);

        TabHost tabhost = getTabHost();
        // The host is prepared before any tab is added.
        tabhost.setup();

        // The first tab added is shown first. The tag strings only name the tabs.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        TabHost.TabSpec tab = tabhost.newTabSpec("status")
                .setIndicator(getTabHostItem(R.drawable.tab_main_select, "首页"))
                .setContent(intent);
        tabhost.addTab(tab);

        intent = new Intent();
        intent.setClass(this, PayActivity.class);
        tab = tabhost.newTabSpec("setUp").setIndicator(getTabHostItem(R.drawable.tab_pay_select, "买单"))
                .setContent(intent);
        tabhost.addTab(tab);

        intent = new Intent();
        intent.setClass(this, MyActivity.class);
        tab = tabhost.newTabSpec("advanced").setIndicator(getTabHostItem(R.drawable.tab_my_select, "我的"))
                .setContent(intent);
        tabhost.addTab(tab);
    }

    /**
     * Inflates a fresh tab layout and fills in the icon and label, giving each tab its own view.
     */
    public View getTabHostItem(final int resouceId, final String tabItem)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.tablayout, null);
        ImageView tabImg = (ImageView)view.findViewById(R.id.tab_image);
        TextView tabTitle = (TextView)view.findViewById(R.id.tab_text);
        tabImg.setImageResource(resouceId);
        tabTitle.setText(tabItem);
        return view;
    }

}
