/*
 * Shows one merchant's menu so the user can order. On start it posts a Q_FoodTypes request for the
 * merchant id from the intent; onResponse picks the branch by the trxcode in the reply, fills the
 * ribbon menu with categories, and then posts Q_MernoFoods for the first category, or later for
 * the one tapped. The dishes of the current category sit in mList, which backs both views: a
 * foldable list whose picture tap unfolds a details panel, and a page-flip view. Add and reduce
 * buttons in either view change a dish's amount, the running total and aList, which the confirm
 * button passes with the total to OrderSureActivity.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.aphidmobile.flip.FlipViewController;
import com.azcltd.fluffycommons.adapters.ItemsAdapter;
import com.azcltd.fluffycommons.utils.Views;
import com.ht.client.bean.FoodTypeBean;
import com.ht.client.comback.TipBack;
import com.ht.client.dialog.TipDialog;
import com.ht.client.http.Config;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.MyApplication;
import com.ht.client.util.AlertUtils;
import com.ht.client.util.BitmapCache;
import com.ht.client.util.LogUtil;
import com.ht.client.util.ToastUtil;
import com.ht.client.view.foldablelayout.UnfoldableView;
import com.ht.client.view.foldablelayout.item.Painting;
import com.ht.client.view.foldablelayout.shading.GlanceFoldShading;
import com.ht.client.view.ribbomenu.RibbonMenuView;
import com.ht.client.view.ribbomenu.iRibbonMenuCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianCanActivity extends BaseTitleActivity implements
		OnClickListener, iRibbonMenuCallback,TipBack {
	/**
	 * Unfolds mDetailsLayout over the tapped list picture and folds it back; its folding listener,
	 * set in bindView, keeps the interceptor and the details panel in step with the animation.
	 */
	private UnfoldableView mUnfoldableView;
	private ListView listView;
	private FlipViewController flipView;
	/**
	 * Clickable only while an unfold or fold-back animation is running, and not clickable at rest
	 * in either state.
	 */
	private View mListTouchInterceptor;
	private View mDetailsLayout;
	private RibbonMenuView mRibbonMenuView;
	private FrameLayout flFlip;
	private ImageView ivFold, ivBook;
	private ImageLoader imageLoader;
	private TextView tvType, tvAmount, tvTip;
	private LinearLayout llTotal, llTip;
	/**
	 * Dishes the user has added at least once, kept across category switches. An entry stays even
	 * after its amount is reduced back to 0. The whole list goes to OrderSureActivity as the
	 * "list" extra.
	 */
	private List<Painting> aList;
	private List<FoodTypeBean> fList;
	private PaintingsAdapter paintingsAdapter;
	private TravelAdapter travelAdapter;
	/**
	 * Dishes of the current category. Both adapters are built over this same list, so a changed
	 * amount shows in either view once that view's adapter is notified.
	 */
	private List<Painting> mList;
	/**
	 * Running order total in whole price units. It rises by the parsed price on each add and falls
	 * on each reduce of an amount above zero. For example, two adds of a dish priced "12" and then
	 * one reduce leave 12.
	 */
	private int totle = 0;
	private TipDialog tipDialog;
	private RequestQueue mQueue;
	/**
	 * isFood comes from the selected category and is set before that category's dishes are
	 * requested. The value "0" hides the taste, ingredient and description rows in both the
	 * details panel and the flip pages.
	 */
	private String mernoId, isFood,name;
	/**
	 * Tracks whether the ribbon menu is shown. It starts true because the categories reply opens
	 * the menu.
	 */
	private boolean isOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_diancan);
		bindView();
	}

	/**
	 * Reads the id, notice and name extras and wires every view and listener. It creates empty
	 * lists and adapters first, so the view-switch buttons have adapters to notify before any data
	 * arrives. Only then does it show the loading dialog and post the categories request.
	 */
	private void bindView() {
		mernoId = getIntent().getStringExtra("id");
		String notice = getIntent().getStringExtra("notice");
		LogUtil.e("notice:" + notice);
		name = getIntent().getStringExtra("name");
		 setTitle(name);

		mQueue = MyApplication.getInstance().getRequestQueue();
		// One image loader, using the application's request queue and a bitmap cache, serves both
		// adapters and the details image.
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		listView = (ListView) findViewById(R.id.list_view);
		mListTouchInterceptor = Views.find(this, R.id.touch_interceptor_view);
		mListTouchInterceptor.setClickable(false);
		mDetailsLayout = Views.find(this, R.id.details_layout);
		// Hidden until an unfold starts. The folding listener shows it on unfolding and hides it
		// again once it has folded back.
		mDetailsLayout.setVisibility(View.INVISIBLE);
		mUnfoldableView = (UnfoldableView) Views.find(this, R.id.unfoldable_view);
		Bitmap glance = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.custom_foldable_unfold_glance)).getBitmap();
		mUnfoldableView.setFoldShading(new GlanceFoldShading(this, glance));
		mUnfoldableView
				.setOnFoldingListener(new UnfoldableView.SimpleFoldingListener() {

					@Override
					public void onUnfolding(UnfoldableView unfoldableView) {
						mListTouchInterceptor.setClickable(true);
						mDetailsLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onUnfolded(UnfoldableView unfoldableView) {
						mListTouchInterceptor.setClickable(false);
					}

					@Override
					public void onFoldingBack(UnfoldableView unfoldableView) {
						mListTouchInterceptor.setClickable(true);
					}

					@Override
					public void onFoldedBack(UnfoldableView unfoldableView) {
						mListTouchInterceptor.setClickable(false);
						mDetailsLayout.setVisibility(View.INVISIBLE);
					}
				});
		mRibbonMenuView = (RibbonMenuView) findViewById(R.id.ribbonMenuView1);
		mRibbonMenuView.setMenuClickCallback(this);

		flFlip = (FrameLayout) findViewById(R.id.fl_flip);
		flipView = new FlipViewController(this, 1);
		flFlip.addView(flipView);

		findViewById(R.id.btn_sure).setOnClickListener(this);
		ivFold = (ImageView) findViewById(R.id.btn_fold);
		ivFold.setOnClickListener(this);
		ivBook = (ImageView) findViewById(R.id.btn_books);
		ivBook.setOnClickListener(this);

		tvType = (TextView) findViewById(R.id.tv_type);
		tvAmount = (TextView) findViewById(R.id.tv_amount);
		findViewById(R.id.tv_menu).setOnClickListener(this);
		tvTip = (TextView) findViewById(R.id.tv_notice);
		llTotal = (LinearLayout) findViewById(R.id.ll_totel);
		llTip = (LinearLayout) findViewById(R.id.ll_tip);

		// A null or empty notice hides the whole tip bar; otherwise the notice text is shown in
		// it.
		if (TextUtils.isEmpty(notice)) {
			llTip.setVisibility(View.GONE);
		} else {
			tvTip.setText(notice);
		}

		aList = new ArrayList<Painting>();
		mList = new ArrayList<Painting>();
		// These starting adapters are replaced with new ones each time a category's dishes arrive.
		travelAdapter = new TravelAdapter(this, 0, mList);
		paintingsAdapter = new PaintingsAdapter(this, mList);

		JSONObject jsonObject = new JSONObject();
		try {
			// The loading dialog stays up until a dishes reply, an error reply or an empty
			// category list dismisses it.
			AlertUtils.showLoadingDialog(this, R.string.loading);
			jsonObject.put("trxcode", "Q_FoodTypes");
			jsonObject.put("merno_id", mernoId);
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the dishes request for this merchant and category type. The reply rebuilds mList in
	 * onResponse.
	 */
	private void getItemData(String food_type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("trxcode", "Q_MernoFoods");
			jsonObject.put("merno_id", mernoId);
			jsonObject.put("food_type", food_type);
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles both replies, choosing the branch by the echoed trxcode. Any resCode other than
	 * "0000" shows resMessage as a toast and dismisses the loading dialog. On a JSONException the
	 * stack trace is printed and the rest of the handling is skipped.
	 */
	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);

		LogUtil.e("response：" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			if (resCode.equals("0000")) {
				String trxcode = jsonObject.getString("trxcode");

				JSONObject josnBody = jsonObject.getJSONObject("resBody");
				if (trxcode.equals("Q_FoodTypes")) {

					JSONArray jsonArray = josnBody.getJSONArray("datas");

					// Replaced on every categories reply, so the ribbon only ever shows the latest
					// set.
					fList = new ArrayList<FoodTypeBean>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						FoodTypeBean tBean = new FoodTypeBean();
						String type = json.getString("type");
						String name = json.getString("name");
						String isFood = json.getString("isFood");
						tBean.setType(type);
						tBean.setName(name);
						tBean.setIsFood(isFood);
						fList.add(tBean);
					}
					mRibbonMenuView.setMenuItems(fList);
					// Opens the ribbon, which matches isOpen starting as true.
					mRibbonMenuView.toggleMenu();
					// The first category is selected automatically: its isFood flag and name are
					// applied, and its dishes are requested while the loading dialog stays up. If
					// there are no categories, a tip dialog appears instead, and its button leads
					// to tipBack.
					if (fList.size()>0) {
						isFood = fList.get(0).getIsFood();
						tvType.setText(fList.get(0).getName());
						getItemData(fList.get(0).getType());
					} else {
						tipDialog = new TipDialog(this, this);
						tipDialog.setStatue(name+"还在完善菜品中,欢迎下次光临");
						tipDialog.setTitle("提示");
						tipDialog.show();
						tipDialog.setBtnTxt("确定");
						AlertUtils.dismissLoadingDialog();
					}
					
					
				
				} else if (trxcode.equals("Q_MernoFoods")) {
					JSONArray jsonArray = josnBody.getJSONArray("datas");
					// Cleared before refilling so it holds only the dishes of this category.
					mList.clear();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Painting painting = new Painting();
						String Food_id = json.getString("food_id");
						painting.setFood_id(Food_id);
						String Food_name = json.getString("food_name");
						painting.setFood_name(Food_name);
						String Unit = json.getString("unit");
						painting.setUnit(Unit);
						String Price = json.getString("price");
						painting.setPrice(Price);
						String Image = json.getString("image");
						painting.setImage(Image);

						String food_chengfen = json.getString("food_chengfen");
						painting.setFood_chengfen(food_chengfen);
						String food_kouwei = json.getString("food_kouwei");
						painting.setFood_kouwei(food_kouwei);
						String food_reliang = json.getString("food_reliang");
						painting.setFood_reliang(food_reliang);
						String food_remark = json.getString("food_remark");
						painting.setFood_remark(food_remark);
						// mList is rebuilt with new Painting objects on every category load.
						// Counts already chosen are copied back from aList by food_id so the shown
						// amounts survive a category switch, and the new object takes the aList
						// entry's place so later changes reach aList. A stored amount of zero or
						// less shows as 0.
						for (int a = 0; a < aList.size(); a++) {
							String id = aList.get(a).getFood_id();
							if (id.equals(Food_id)) {
								int amount = aList.get(a).getAmount();
								if (amount > 0) {
									painting.setAmount(amount);
								} else {
									painting.setAmount(0);
								}
								aList.set(a, painting);
								break;
							}
						}

						mList.add(painting);
					}
					// New adapters are set on both views rather than notifying the old ones, so
					// both the list and the flip pages start again from the fresh mList.
					paintingsAdapter = new PaintingsAdapter(this, mList);
					listView.setAdapter(paintingsAdapter);
					travelAdapter = new TravelAdapter(this, 0, mList);
					flipView.setAdapter(travelAdapter);
					AlertUtils.dismissLoadingDialog();
				}
			} else {
				String resMessage = jsonObject.getString("resMessage");
				ToastUtil.show(this, resMessage);
				AlertUtils.dismissLoadingDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The ribbon toggle, the two view switches and the confirm button are handled here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_menu:
			// Hiding also sets the ribbon GONE, and showing sets it VISIBLE again, with isOpen
			// recording the choice.
			if (isOpen) {
				mRibbonMenuView.hideMenu();
				mRibbonMenuView.setVisibility(View.GONE);
				isOpen = false;
			} else {
				mRibbonMenuView.toggleMenu();
				mRibbonMenuView.setVisibility(View.VISIBLE);
				isOpen = true;
			}
			break;
		// Switches to the foldable list and hides the flip pages. Both adapters are notified so
		// amounts changed in the flip view show up in the list.
		case R.id.btn_fold:
			listView.setVisibility(View.VISIBLE);
			mDetailsLayout.setVisibility(View.GONE);
			mUnfoldableView.setVisibility(View.VISIBLE);
			flFlip.setVisibility(View.GONE);
			ivFold.setBackgroundResource(R.drawable.list_selected);
			ivBook.setBackgroundResource(R.drawable.book_normal);
			travelAdapter.notifyDataSetChanged();
			paintingsAdapter.notifyDataSetChanged();
			break;
		// Switches to the flip pages and hides the list and details panel. Both adapters are
		// notified so amounts changed in the list show up here.
		case R.id.btn_books:
			listView.setVisibility(View.GONE);
			mDetailsLayout.setVisibility(View.GONE);
			mUnfoldableView.setVisibility(View.GONE);
			flFlip.setVisibility(View.VISIBLE);
			ivFold.setBackgroundResource(R.drawable.list_normal);
			ivBook.setBackgroundResource(R.drawable.book_selected);
			travelAdapter.notifyDataSetChanged();
			paintingsAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_sure:
			Intent intent = new Intent();
			intent.setClass(this, OrderSureActivity.class);
			// aList is an ArrayList, which is why the cast to Serializable holds. It may include
			// dishes whose amount is back to 0.
			intent.putExtra("list", (Serializable) aList);
			intent.putExtra("amount", totle);
			intent.putExtra("merno_id", mernoId);
			startActivity(intent);

			break;

		default:
			break;
		}

	}

	/**
	 * Called from the list adapter's picture click with the tapped picture and its dish. It fills
	 * the details panel and unfolds it from that picture.
	 */
	public void openDetails(View coverView, Painting painting) {
		NetworkImageView image = (NetworkImageView) Views.find(mDetailsLayout,
				R.id.details_image);
		image.setDefaultImageResId(R.drawable.diner_default);
		image.setImageUrl(
				Config.IMG_SERVER_ADDRESS + painting.getImage(),
				imageLoader);
		TextView title = (TextView) Views.find(mDetailsLayout, R.id.details_title);
		title.setText(painting.getFood_name());
		TextView description = (TextView) Views.find(mDetailsLayout,
				R.id.details_text);
		// A price "12" with unit "bowl" reads "12元/bowl".
		description.setText(painting.getPrice() + "元/" + painting.getUnit());

		TextView tvKouwei = (TextView) Views.find(mDetailsLayout, R.id.details_kouwei);
		tvKouwei.setText(painting.getFood_kouwei());
		TextView tvChengfen = (TextView) Views.find(mDetailsLayout,
				R.id.details_chengfen);
		tvChengfen.setText(painting.getFood_chengfen());
		TextView tvIntrodece = (TextView) Views.find(mDetailsLayout,
				R.id.details_introduce);
		tvIntrodece.setText(painting.getFood_remark());

		LinearLayout llKouwei = (LinearLayout) Views.find(mDetailsLayout,
				R.id.ll_kouwei);
		LinearLayout llReliang = (LinearLayout) Views.find(mDetailsLayout,
				R.id.ll_reliang);
		LinearLayout llShicai = (LinearLayout) Views.find(mDetailsLayout,
				R.id.ll_shicai);
		LinearLayout llJieshao = (LinearLayout) Views.find(mDetailsLayout,
				R.id.ll_jieshao);
		View viewKouwei = Views.find(mDetailsLayout, R.id.view_kouwei);
		View viewShicai = Views.find(mDetailsLayout, R.id.view_shicai);
		View viewJieshao = Views.find(mDetailsLayout, R.id.view_jieshao);

		LogUtil.e("openDetails--->isFood" + isFood);
		// When isFood is "0", the rows and their separator views are set GONE, so the panel closes
		// up around the title and price.
		if (isFood.equals("0")) {
			llKouwei.setVisibility(View.GONE);
			llReliang.setVisibility(View.GONE);
			llShicai.setVisibility(View.GONE);
			llJieshao.setVisibility(View.GONE);
			viewKouwei.setVisibility(View.GONE);
			viewShicai.setVisibility(View.GONE);
			viewJieshao.setVisibility(View.GONE);
		} else {
			llKouwei.setVisibility(View.VISIBLE);
			llReliang.setVisibility(View.VISIBLE);
			llShicai.setVisibility(View.VISIBLE);
			llJieshao.setVisibility(View.VISIBLE);
			viewKouwei.setVisibility(View.VISIBLE);
			viewShicai.setVisibility(View.VISIBLE);
			viewJieshao.setVisibility(View.VISIBLE);
		}

		mUnfoldableView.unfold(coverView, mDetailsLayout);
	}

	/**
	 * ArrayAdapter over mList for the flip view. The resource id 0 is never used, because getView
	 * inflates its own page layout.
	 */
	class TravelAdapter extends ArrayAdapter<Painting> {
		public TravelAdapter(Context context, int textViewResourceId,
				List<Painting> objects) {
			super(context, textViewResourceId, objects);

		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup arg2) {

			ViewHolder holder;

			// A page is inflated and its views found only once; a recycled page gets its holder
			// back from the tag.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.activity_flip_complex, null);
				holder = new ViewHolder();

				holder.tvItemName = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvFenliang = (TextView) convertView
						.findViewById(R.id.tv_fenliang);

				holder.tvKouwei = (TextView) convertView
						.findViewById(R.id.tv_kouwei);
				holder.tvChengfen = (TextView) convertView
						.findViewById(R.id.tv_chengfen);
				holder.iView = (NetworkImageView) convertView
						.findViewById(R.id.details_image);
				holder.tvIntroduce = (TextView) convertView
						.findViewById(R.id.tv_introduce);
				holder.tvAmount = (TextView) convertView
						.findViewById(R.id.tv_amount);
				holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
				holder.ivReduce = (ImageView) convertView
						.findViewById(R.id.iv_reduction);
				holder.tvReliangzhishu = (TextView) convertView
						.findViewById(R.id.tv_reliangzhishu);
				
				holder.llKouwei= (LinearLayout) convertView.findViewById(R.id.ll_kouwei);
				holder.llReliang= (LinearLayout) convertView.findViewById(R.id.ll_reliang);
				holder.llShicai= (LinearLayout) convertView.findViewById(R.id.ll_shicai);
				holder.llJieshao= (LinearLayout) convertView.findViewById(R.id.ll_jieshao);
				
				holder.viewKouwei = convertView.findViewById(R.id.view_kouwei);
				holder.viewReliang = convertView.findViewById(R.id.view_reliang);
				holder.viewJieshao = convertView.findViewById(R.id.view_jieshao);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// In the flip page the rows become INVISIBLE, not GONE, so the page keeps its layout
			// when isFood is "0".
			if (isFood.equals("0")) {

				holder.llKouwei.setVisibility(View.INVISIBLE);
				holder.llReliang.setVisibility(View.INVISIBLE);
				holder.llShicai.setVisibility(View.INVISIBLE);
				holder.llJieshao.setVisibility(View.INVISIBLE);
				holder.viewKouwei.setVisibility(View.INVISIBLE);
				holder.viewReliang.setVisibility(View.INVISIBLE);
				holder.viewJieshao.setVisibility(View.INVISIBLE);
			} else {
				holder.llKouwei.setVisibility(View.VISIBLE);
				holder.llReliang.setVisibility(View.VISIBLE);
				holder.llShicai.setVisibility(View.VISIBLE);
				holder.llJieshao.setVisibility(View.VISIBLE);
				holder.viewKouwei.setVisibility(View.VISIBLE);
				holder.viewReliang.setVisibility(View.VISIBLE);
				holder.viewJieshao.setVisibility(View.VISIBLE);
			}
			holder.iView.setDefaultImageResId(R.drawable.diner_default);
			holder.iView.setImageUrl(Config.IMG_SERVER_ADDRESS
					+ getItem(position).getImage(), imageLoader);

			holder.tvItemName.setText(getItem(position).getFood_name());
			holder.tvFenliang.setText(getItem(position).getPrice() + "元/"
					+ getItem(position).getUnit());
		

			holder.tvKouwei.setText(getItem(position).getFood_kouwei());
			holder.tvChengfen.setText(getItem(position).getFood_chengfen());
			LogUtil.e("amount:" + getItem(position).getAmount());
			holder.tvAmount.setText(getItem(position).getAmount() + "");
			holder.tvAmount.invalidate();
			holder.tvIntroduce.setText(getItem(position).getFood_remark());

			int amount = getItem(position).getAmount();

			// The reduce button and the count show only while the amount is above zero, and an
			// update follows each notifyDataSetChanged.
			if (amount > 0) {
				holder.ivReduce.setVisibility(View.VISIBLE);
				holder.tvAmount.setVisibility(View.VISIBLE);
			} else {
				holder.ivReduce.setVisibility(View.GONE);
				holder.tvAmount.setVisibility(View.GONE);
			}
			// The listener keeps this page's position; getItem reads the live mList entry when the
			// tap happens.
			holder.ivAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Painting painting = getItem(position);
					int size = painting.getAmount();
					size++;
					painting.setAmount(size);
					// Puts the same object back at its position, so mList's contents do not
					// change.
					mList.set(position, painting);
					// The price string is read with Integer.parseInt, so the total counts whole
					// units. It shows the total bar from the first add onwards.
					totle += Integer.parseInt(painting.getPrice());
					llTotal.setVisibility(View.VISIBLE);
					tvAmount.setText("合计:" + totle + "元");
					notifyDataSetChanged();

					// Adds the dish to aList only if no entry with the same food_id exists. An
					// existing entry is this very object, either added earlier or swapped in when
					// the category loaded, so it already has the new amount.
					for (int i = 0; i < aList.size(); i++) {

						if (aList.get(i).getFood_id()
								.equals(getItem(position).getFood_id())) {

							return;
						}
					}
					aList.add(painting);

				}
			});

			holder.ivReduce.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Painting painting = getItem(position);
					int size = painting.getAmount();
					LogUtil.e("size:" + size);
					// Reducing at zero changes neither the amount nor the total.
					if (size > 0) {
						size--;
						totle -= Integer.parseInt(painting.getPrice());
					}
					LogUtil.e("size:" + size);
					painting.setAmount(size);
					mList.set(position, painting);
					tvAmount.setText("合计:" + totle + "元");
					// The total bar hides only when the whole order is back to 0, not when just
					// this dish reaches 0.
					if (totle == 0) {
						llTotal.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
					// Writes the new amount to the matching aList entry. No entry is ever removed,
					// so a dish reduced to 0 stays in the list.
					for (int i = 0; i < aList.size(); i++) {

						if (aList.get(i).getFood_id()
								.equals(getItem(position).getFood_id())) {
							aList.get(i).setAmount(size);

							break;
						}

					}
				}
			});

			return convertView;
		}

		/**
		 * Holds the views of one flip page, found once when the page is inflated.
		 */
		class ViewHolder {

			NetworkImageView iView;
			TextView tvItemName;
			TextView tvFenliang;
			TextView tvKouwei;
			TextView tvChengfen;
			TextView tvIntroduce;
			TextView tvAmount;
			ImageView ivAdd;
			ImageView ivReduce;
			TextView tvReliangzhishu;
			LinearLayout llFenliang;
			View viewFenliang;
			
			LinearLayout llKouwei;
			LinearLayout llReliang;
			LinearLayout llShicai;
			LinearLayout llJieshao;
			View viewKouwei;
			View viewReliang;
			View viewShicai;
			View viewJieshao;
			
		}
	}

	/**
	 * Adapter for the foldable list. createView inflates a row, finds its views and attaches its
	 * listeners; bindView fills the row for the item at that position, using the holder that
	 * createView stored as the row's tag. The adapter also handles picture clicks by opening the
	 * details panel.
	 */
	class PaintingsAdapter extends ItemsAdapter<Painting> implements
			OnClickListener {

		public PaintingsAdapter(Context context, List<Painting> pList) {
			super(context);
			setItemsList(pList);
		}

		@Override
		protected View createView(final Painting item, final int pos,
				ViewGroup parent, LayoutInflater inflater) {
			View convertView = null;
			ViewHolder vh;

			if (parent != null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.activity_custom_foldable_list_item,
								parent, false);

				vh.ivPic = (NetworkImageView) Views.find(convertView,
						R.id.list_item_image);

				vh.tvFoodName = (TextView) Views
						.find(convertView, R.id.tv_foodname);
				vh.tvPrice = (TextView) Views.find(convertView, R.id.tv_price);
				vh.tvAmount = (TextView) Views.find(convertView, R.id.tv_amount);
				vh.ivAdd = (ImageView) Views.find(convertView, R.id.iv_add);
				vh.ivReduce = (ImageView) Views.find(convertView,
						R.id.iv_reduction);
			} else {
				vh = (ViewHolder) parent.getTag();
			}

			vh.ivPic.setDefaultImageResId(R.drawable.diner_default);
			
			vh.ivPic.setDefaultImageResId(R.drawable.default_icon);
			// The picture's click goes to this adapter's onClick, which reads the dish from the
			// picture's tag.
			vh.ivPic.setOnClickListener(this);

			vh.ivAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row may have been reused for another dish since it was made, so the dish
					// is the one bindView last put on the picture.
					Painting painting = (Painting) vh.ivPic.getTag();

					int size = painting.getAmount();
					size++;
					painting.setAmount(size);
					// Same total update as the flip view. There is no mList.set here because the
					// tagged dish is already the list's own object.
					totle += Integer.parseInt(painting.getPrice());
					llTotal.setVisibility(View.VISIBLE);
					tvAmount.setText("合计:" + totle + "元");
					notifyDataSetChanged();
					// As in the flip view, a dish joins aList only if no entry has the same
					// food_id yet.
					for (int i = 0; i < aList.size(); i++) {

						if (aList.get(i).getFood_id()
								.equals(painting.getFood_id())) {
							return;
						}
					}
					aList.add(painting);
				}
			});

			vh.ivReduce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Painting painting = (Painting) vh.ivPic.getTag();
					int size = painting.getAmount();
					LogUtil.e("size:" + size);
					// At zero, neither the amount nor the total changes, and the total bar hides
					// only once the whole total is 0.
					if (size > 0) {
						size--;
						totle -= Integer.parseInt(painting.getPrice());
					}
					LogUtil.e("size:" + size);
					painting.setAmount(size);
					tvAmount.setText("合计:" + totle + "元");
					if (totle == 0) {
						llTotal.setVisibility(View.GONE);
					}
					notifyDataSetChanged();

					// Copies the reduced amount to the aList entry with the same food_id, leaving
					// the entry in place.
					for (int i = 0; i < aList.size(); i++) {

						if (aList.get(i).getFood_id()
								.equals(painting.getFood_id())) {
							aList.get(i).setAmount(size);

							break;
						}
					}
				}
			});

			// Stores the holder so bindView can find the row's views.
			convertView.setTag(vh);
			return convertView;
		}

		@Override
		protected void bindView(Painting item, int pos, View convertView) {
			final ViewHolder vh = (ViewHolder) convertView.getTag();

			// The dish is tagged on the picture. The picture click and the add and reduce
			// listeners all read it from there, so they always act on the dish bound most
			// recently.
			vh.ivPic.setTag(item);
			vh.ivPic.setImageUrl(
					Config.IMG_SERVER_ADDRESS + item.getImage(),
					imageLoader);
			vh.tvPrice.setText(item.getPrice() + item.getUnit());
			vh.tvPrice.setText(item.getPrice());
			vh.tvFoodName.setText(item.getFood_name());
			int amount = item.getAmount();
			vh.tvAmount.setText(amount + "");
			// Zero hides the count and the reduce button with INVISIBLE, keeping the row's layout.
			if (amount > 0) {
				vh.ivReduce.setVisibility(View.VISIBLE);
				vh.tvAmount.setVisibility(View.VISIBLE);
			} else {
				vh.ivReduce.setVisibility(View.INVISIBLE);
				vh.tvAmount.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.list_item_image:
				// The view's tag is the dish set by bindView, and the view itself becomes the
				// cover that the details panel unfolds from.
				openDetails(view, (Painting) view.getTag());
				break;

			default:
				break;
			}

		}

		class ViewHolder {
			NetworkImageView ivPic;
			TextView tvFoodName;
			TextView tvPrice;
			TextView tvAmount;
			ImageView ivAdd;
			ImageView ivReduce;

		}
	}

	/**
	 * Sets isFood before requesting, so the adapters built from the reply use the new category's
	 * flag.
	 */
	@Override
	public void RibbonMenuItemClick(FoodTypeBean fBean) {
		isFood = fBean.getIsFood();
		LogUtil.e("isFood:" + isFood);
		tvType.setText(fBean.getName());
		getItemData(fBean.getType());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back press, with repeat count 0, is handled. If the details panel is open
		// or unfolding it folds back; otherwise the activity finishes. Other keys and repeats go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mUnfoldableView != null
					&& (mUnfoldableView.isUnfolded() || mUnfoldableView
							.isUnfolding())) {
				mUnfoldableView.foldBack();
			} else {
				 finish();
			}
			handled = true;
		}
		return handled ? handled : super.onKeyDown(keyCode, event);
	}
	@Override
	public void tipBack() {
		tipDialog.dismiss();
		Intent intent = new Intent();
		setResult(10, intent);
		finish();
	}
}
