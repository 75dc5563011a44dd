/*
 * Shows the merchants the logged-in guest has saved as favourites. bindView opens the login screen
 * when no token is stored. Whenever a token exists, onResume posts Q_MyFavMernos with it, so the
 * list refreshes after login and on every return. onResponse maps resBody.datas into
 * CollectionBean objects and binds them through MyAdapter. The adapter fills in each merchant's
 * name and address and loads its logo over Volley from the image server.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.NetworkImageView;
import com.ht.client.bean.CollectionBean;
import com.ht.client.http.Config;
import com.ht.client.http.Request;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.MyApplication;
import com.ht.client.util.BitmapCache;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends BaseTitleActivity {
    private List<CollectionBean> cList;
    private ListView listView;
    /**
     * Refreshed from preferences in onResume before getData reads it, so every request carries the
     * most recently stored token.
     */
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_collection);
        bindView();
    }

    private void bindView() {
        setTitle("我的收藏");
        // This check only decides whether to open the login screen; the request waits for
        // onResume, which runs after onCreate and again when login returns.
        token = PreferenceUtils.getString("token");
        if (TextUtils.isEmpty(token)) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread so a token saved by the login screen is picked up without recreating the
        // activity.
        token = PreferenceUtils.getString("token");
        if (!TextUtils.isEmpty(token)) {
            getData();
        }
    }

    /**
     * Builds the request from the token field alone; callers must only invoke it once the token is
     * non-empty.
     */
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trxcode", Request.Q_MyFavMernos);
            jsonObject.put("token", token);
            doPost(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResponse(String response, String url) {
        super.onResponse(response, url);
        LogUtil.e("response:" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.getString("resCode");
            // Any code other than 0000 shows resMessage; a missing field in any item throws, the
            // catch only logs it, and the previous list stays on screen.
            if (code.equals("0000")) {
                JSONObject jsonBody = jsonObject.getJSONObject("resBody");
                JSONArray jsonArray = jsonBody.getJSONArray("datas");
                // Rebuilt from scratch on each successful reply, so favourites removed elsewhere
                // disappear on the next resume.
                cList = new ArrayList<CollectionBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    CollectionBean cBean = new CollectionBean();
                    String merno_id = json.getString("merno_id");
                    cBean.setMerno_id(merno_id);
                    String merno_name = json.getString("merno_name");
                    cBean.setMerno_name(merno_name);
                    String place_longitude = json.getString("place_longitude");
                    cBean.setPlace_longitude(place_longitude);
                    String place_latitude = json.getString("place_latitude");
                    cBean.setPlace_latitude(place_latitude);
                    String logo_image = json.getString("logo_image");
                    cBean.setLogo_image(logo_image);
                    String place_address = json.getString("place_address");
                    cBean.setPlace_address(place_address);
                    cList.add(cBean);
                }
                // A new adapter replaces the whole list on each reply; resource id 0 is unused,
                // because getView inflates its own layout.
                MyAdapter adapter = new MyAdapter(this, 0, cList);
                listView.setAdapter(adapter);
            } else {
                String mes = jsonObject.getString("resMessage");
                ToastUtil.show(this, mes);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class MyAdapter extends ArrayAdapter<CollectionBean> {
        RequestQueue mQueue;

        public MyAdapter(Context context, int resource,
                         List<CollectionBean> objects) {
            super(context, resource, objects);
            // Taken from the application-wide instance, so image loads from every row share one
            // request queue.
            mQueue = MyApplication.getInstance().getRequestQueue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // Rows are inflated only when nothing is recycled; the holder kept as the tag saves
            // repeated view lookups.
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.listview_item_collection, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.tvAddress = (TextView) convertView
                        .findViewById(R.id.tv_address);
                holder.tvDistance = (TextView) convertView
                        .findViewById(R.id.tv_distance);
                holder.niIcon = (NetworkImageView) convertView
                        .findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(getItem(position).getMerno_name());
            String address = getItem(position).getPlace_address();

            holder.tvAddress.setText(address);
            double latitude = Double.parseDouble(getItem(
                    position).getPlace_latitude());
            double longitude = Double.parseDouble(getItem(
                    position).getPlace_longitude());


            // A cache and loader are made for each bound row and handed to the row's
            // NetworkImageView together with the URL.
            ImageCache imageCache = new BitmapCache();
            ImageLoader imageLoader = new ImageLoader(mQueue, imageCache);
            // logo_image is appended as is, so it must carry its own leading slash; for example,
            // /logo/1.png yields SERVER_HOST followed by /diancan/logo/1.png.
            holder.niIcon.setImageUrl(Config.IMG_SERVER_ADDRESS + getItem(position).getLogo_image(), imageLoader);

            return convertView;

        }

        class ViewHolder {
            NetworkImageView niIcon;
            TextView tvTitle, tvAddress, tvDistance;
        }
    }
}
