/*
 * Lists the guest's usable coupons in one of two modes, chosen by the launching intent. With
 * isUser true, each row offers a use action: if the passed amount reaches the coupon's need_amt,
 * the coupon bean goes back to the caller under item with result code 10. Otherwise each row opens
 * CreateCodeActivity with the coupon number. The list loads in onResume from a
 * Q_GuestCouponsCanUse request carrying the stored token. It therefore reloads every time the
 * screen returns, including after the login screen that bindView may launch.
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

import com.ht.client.bean.MyCouponBean;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.HTUtil;
import com.ht.client.util.LoadingDialog;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//优惠卷
public class CodeActivity extends BaseTitleActivity {
    private ListView listView;
    private List<MyCouponBean> cList;
    private String token;
    /**
     * Read once from the intent; it decides which row action is visible and whether the use tap
     * does anything.
     */
    private boolean isUser = false;
    /**
     * The order amount that coupon thresholds are compared against; it is 0 when the caller passes
     * none, so every coupon with a positive need_amt is refused.
     */
    private int totel = 0;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_announcement);
        bindView();
    }

    private void bindView() {
        setTitle("优惠卷");
        isUser = getIntent().getBooleanExtra("isUser", false);
        totel = getIntent().getIntExtra("amount", 0);
        listView = (ListView) findViewById(R.id.listview);
        token = PreferenceUtils.getString("token");
        // With no token only the login screen is opened and nothing is requested; onResume repeats
        // the token check when the user comes back.
        if (TextUtils.isEmpty(token)) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread because the login screen may have stored a token while this screen was in the
        // background.
        token = PreferenceUtils.getString("token");
        if (!TextUtils.isEmpty(token)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("trxcode", "Q_GuestCouponsCanUse");
                token = PreferenceUtils.getString("token");
                jsonObject.put("token", token);
                jsonObject.put("merno_id", "");
                doPost(jsonObject);
                // The dialog is created after doPost, and onResponse dismisses it, so each resume
                // that posts pairs one dialog with its reply.
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String response, String url) {
        super.onResponse(response, url);
        LogUtil.e("response:" + response);
        // Dismissed before parsing, so the dialog closes even when the reply fails to parse or
        // carries an error code.
        loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.getString("resCode");
            if (code.equals("0000")) {
                JSONObject jsonBody = jsonObject.getJSONObject("resBody");
                JSONArray jsonArray = jsonBody.getJSONArray("datas");
                // Replaced on each successful reply, so repeated resumes show the latest coupons
                // without duplicating rows.
                cList = new ArrayList<MyCouponBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    MyCouponBean cBean = new MyCouponBean();
                    String coupon_no = json.getString("coupon_no");
                    cBean.setCoupon_no(coupon_no);
                    String merno_id = json.getString("merno_id");
                    cBean.setMerno_id(merno_id);
                    String need_amt = json.getString("need_amt");
                    cBean.setNeed_amt(need_amt);
                    String cut_amt = json.getString("cut_amt");
                    cBean.setCut_amt(cut_amt);
                    String end_date = json.getString("end_date");
                    cBean.setEnd_date(end_date);
                    cList.add(cBean);
                }
                // Resource id 0 is unused, since getView inflates listview_item_mycoupon itself.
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

    class MyAdapter extends ArrayAdapter<MyCouponBean> {

        public MyAdapter(Context context, int resource, List<MyCouponBean> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.listview_item_mycoupon, null);
                holder = new ViewHolder();
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.tvTip = (TextView) convertView
                        .findViewById(R.id.tv_dinner);
                holder.tvUser = (TextView) convertView
                        .findViewById(R.id.tv_user);
                holder.tvShiyong = (TextView) convertView
                        .findViewById(R.id.tv_shiyong);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Exactly one of the two actions is shown per row, matching the mode fixed in
            // bindView.
            if (isUser) {
                holder.tvUser.setVisibility(View.VISIBLE);
                holder.tvShiyong.setVisibility(View.GONE);
            } else {
                holder.tvUser.setVisibility(View.GONE);
                holder.tvShiyong.setVisibility(View.VISIBLE);
            }
            // The end date passes through HTUtil.rulesTime for display, while the tip line shows
            // need_amt and cut_amt exactly as received.
            holder.tvTime.setText("到期时间:" + HTUtil.rulesTime(getItem(position).getEnd_date()));
            holder.tvTip.setText("满" + getItem(position).getNeed_amt()
                    + "送" + getItem(position).getCut_amt());

            // A new listener is attached on every bind, so a recycled row acts on its current
            // position, which is captured through the final parameter.
            holder.tvUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isUser) {
                        // need_amt arrives as a string and is parsed as a whole number; for
                        // example, need_amt 100 passes with totel 120, while totel 80 shows a
                        // toast naming 100.
                        int user = Integer.parseInt(getItem(position)
                                .getNeed_amt());
                        LogUtil.e("user:" + user);
                        LogUtil.e("totel:" + totel);
                        // the coupon applies once the amount reaches the threshold
                        if (user <= totel) {
                            Intent intent = new Intent();
                            // The bean itself is the extra, so MyCouponBean must be Serializable
                            // or Parcelable, because putExtra has no other overload for an object.
                            intent.putExtra("item", getItem(position));
                            setResult(10, intent);
                            finish();
                        } else {
                            ToastUtil.show(CodeActivity.this, "对不起,您的消费金额没达到" + getItem(position).getNeed_amt());
                        }
                    }
                }
            });
            // Attached to every row but reachable only when isUser is false, since the view is
            // hidden otherwise.
            holder.tvShiyong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(CodeActivity.this, CreateCodeActivity.class);
                    // Only the coupon number string is passed, under the key code.
                    intent.putExtra("code", getItem(position).getCoupon_no());
                    startActivity(intent);
                }
            });
            return convertView;

        }

        class ViewHolder {
            TextView tvTime;
            TextView tvTip;
            TextView tvUser;
            TextView tvShiyong;
        }

    }

}
