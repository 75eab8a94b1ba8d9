/*
 * Builds the discovery tab, which shows a drop field of experience entries that can be stolen, a
 * ranking board, a list of articles and a list of new features. The layout is inflated once and
 * kept, and only that first build sets up the views and sends the four load requests. Every
 * request passes this fragment as its listener, so all responses come back through Success or
 * Failed. Those two methods pick a branch by the api path string and fill the matching section.
 * Steal, like and article taps send further requests whose answers update the experience total,
 * the cached steal list or the feature list.
 */
package com.dk.qiao1.acty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.qiao1.Application;
import com.dk.qiao1.Global;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.ManisManager;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiGetExpBoard;
import com.dk.qiao1.api.ApiGetNewFeature;
import com.dk.qiao1.api.ApiGetSoupList;
import com.dk.qiao1.api.ApiGetStealExpList;
import com.dk.qiao1.api.ApiLikeFeature;
import com.dk.qiao1.api.ApiStealExp;
import com.dk.qiao1.api.ApiSubmitSoup;
import com.dk.qiao1.api.ApiUpdateSoupPv;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.ExpNotes;
import com.dk.qiao1.model.NewFeature;
import com.dk.qiao1.model.Soup;
import com.dk.qiao1.model.User;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.AnimNumberText;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.StealExpDialog;
import com.dk.qiao1.widget.StealVipGuideDialog;
import com.dk.qiao1.widget.UserDialog;
import com.dk.qiao1.widget.WaterContainer;
import com.dk.qiao1.widget.WaterView;
import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Each HttpRestClient.api call here passes this fragment, so Success and Failed are the only entry
 * points for server results and must recognise every api path they act on.
 */
public class CircleFragment extends Fragment implements OnApiListener {

	/**
	 * Kept across view recreation; because onCreateView builds only while this is null, the
	 * listeners and the first requests are set up once per fragment instance.
	 */
	protected View mRootView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View boardView;
	private WaterContainer waterContainer;
	private View steal_none;
	private View soupView;
	private FontTextView topName;
	private AnimNumberText expTotalText;
	/**
	 * Running copy of the stored "exp" value; each successful steal changes it and the animated
	 * total is redrawn from it.
	 */
	private int tempExp;
	/**
	 * Incremented on each successful like and reset to 0 in onPause.
	 */
	private int likedNum = 0;

	private ArrayList<BoardItem> boardItemList;
	private ArrayList<SoupItem> soupItemList;
	private ArrayList<ExpNotes> expNotesList;
	/**
	 * False until the first steal list arrives; after that a pull-to-refresh redraws from the
	 * cached expNotesList instead of asking the server again.
	 */
	private boolean isStealShow;
	/**
	 * Created on the first board tap and reused, so repeated taps never stack several dialogs.
	 */
	private UserDialog userDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_circle, container, false);

			swipeRefreshLayout = mRootView.findViewById(R.id.recycler_refresh);
			boardView = mRootView.findViewById(R.id.board_layout);
			waterContainer = mRootView.findViewById(R.id.waterContainer);
			steal_none = mRootView.findViewById(R.id.steal_none);
			soupView = mRootView.findViewById(R.id.soup_layout);
			topName = mRootView.findViewById(R.id.name);
			expTotalText = mRootView.findViewById(R.id.exp_total);

			// Exactly ten board rows are bound here, matching the fixed bound of 10 in
			// loadBoardView; changing one count without the other breaks indexing.
			boardItemList = new ArrayList<>();
			boardItemList.add(configBoardItem(mRootView.findViewById(R.id.b_1)));
			boardItemList.add(configBoardItem(mRootView.findViewById(R.id.b_2)));
			boardItemList.add(configBoardItem(mRootView.findViewById(R.id.b_3)));
			boardItemList.add(configBoardItem(mRootView.findViewById(R.id.b_4)));
			boardItemList.add(configBoardItem(mRootView.findViewById(R.id.b_5)));
			boardItemList.add(configBoardItem(mRootView.findViewById(R.id.b_6)));
			boardItemList.add(configBoardItem(mRootView.findViewById(R.id.b_7)));
			boardItemList.add(configBoardItem(mRootView.findViewById(R.id.b_8)));
			boardItemList.add(configBoardItem(mRootView.findViewById(R.id.b_9)));
			boardItemList.add(configBoardItem(mRootView.findViewById(R.id.b_10)));

			// Five article slots, matching the fixed bound of 5 in loadSoupView.
			soupItemList = new ArrayList<>();
			soupItemList.add(configSoupItem(mRootView.findViewById(R.id.s_1)));
			soupItemList.add(configSoupItem(mRootView.findViewById(R.id.s_2)));
			soupItemList.add(configSoupItem(mRootView.findViewById(R.id.s_3)));
			soupItemList.add(configSoupItem(mRootView.findViewById(R.id.s_4)));
			soupItemList.add(configSoupItem(mRootView.findViewById(R.id.s_5)));

			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Only the board response turns the spinner off, so a refresh that gets no
					// board answer keeps spinning.
					if (isStealShow) {
						loadStealView();
					}else{
						getStealExpList();
					}
					getBoardList();
					getSoupList();
				}
			});

			// The format "%1$01.0f" prints the number with no decimals, so 42 shows as "42".
			tempExp = HabitSharedPre.instance().getInt("exp");
			expTotalText.showNumberWithAnimation(tempExp, "%1$01.0f");

			String userName = HabitSharedPre.instance().getString("userName", "User");
			topName.setText(userName);
			mRootView.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TCAgent.onEvent(getActivity(), "Circle_发现  顶部人物部分");
					// The "me" tab of the home.
					((MainActivity) getActivity()).showTab(2);
				}
			});
			mRootView.findViewById(R.id.steal_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TCAgent.onEvent(getActivity(), "Circle_发现  偷番茄背景点击");
					Intent intent = new Intent(getActivity(), ExpActivity.class);
					startActivity(intent);
				}
			});
			mRootView.findViewById(R.id.shop_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TCAgent.onEvent(getActivity(), "Circle_发现  番茄小店");
					Intent intent = new Intent(getActivity(), ShopActivity.class);
					startActivity(intent);
				}
			});
			mRootView.findViewById(R.id.submit_soup).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSubmitSoupDialog();
				}
			});

			// The four sections load on their own; each fills in when its response reaches
			// Success, in whatever order they come back.
			getStealExpList();
			getBoardList();
			getSoupList();
			getNewFeature();

		}
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(getActivity(), getClass().getSimpleName());

	}


	/**
	 * Gathers one board row's child views once, so loadBoardView can fill rows by index without
	 * repeated lookups.
	 */
	private BoardItem configBoardItem(View fView){
		BoardItem item = new BoardItem();
		item.fView = fView;
		item.rank = fView.findViewById(R.id.board_rank);
		item.head = fView.findViewById(R.id.board_head);
		item.name = fView.findViewById(R.id.board_name);
		item.expIcon = fView.findViewById(R.id.exp_icon);
		item.boardTodayAdd = fView.findViewById(R.id.board_today_add);
		item.boardLevelName = fView.findViewById(R.id.board_level_name);
		return item;
	}

	private class BoardItem{
		View fView;
		FontTextView rank;
		CircleImageView head;
		FontTextView name;
		ImageView expIcon;
		FontTextView boardTodayAdd;
		FontTextView boardLevelName;
	}

	/**
	 * Same pattern as configBoardItem, for one article slot.
	 */
	private SoupItem configSoupItem(View sView){
		SoupItem item = new SoupItem();
		item.sView = sView;
		item.image = sView.findViewById(R.id.soap_image);
		item.title = sView.findViewById(R.id.soap_title);
		item.subTitle = sView.findViewById(R.id.soap_sub_title);
		return item;
	}
	private class SoupItem{
		View sView;
		ImageView image;
		FontTextView title;
		FontTextView subTitle;
	}

	private void getStealExpList(){
		HttpRestClient.api(new ApiGetStealExpList(), this);
	}
	/**
	 * If Util.getZeroTime throws, the exception is only printed and no board request is sent.
	 */
	private void getBoardList(){
		try {
			HttpRestClient.api(new ApiGetExpBoard(Util.getZeroTime()), this);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void getSoupList(){
		HttpRestClient.api(new ApiGetSoupList(), this);
	}

	private void getNewFeature(){
		HttpRestClient.api(new ApiGetNewFeature(), this);
	}

	/**
	 * A null or empty cache hides the drop field and shows the empty-state view instead; otherwise
	 * the container is cleared and one drop is added per entry.
	 */
	private void loadStealView() {
		if (expNotesList == null || expNotesList.size() == 0) {
			steal_none.setVisibility(View.VISIBLE);
			waterContainer.setVisibility(View.GONE);
			return;
		}

		steal_none.setVisibility(View.GONE);
		waterContainer.setVisibility(View.VISIBLE);
		waterContainer.resetView();
		for (int i=0; i<expNotesList.size(); i++) {
			// Entry notes are negated before sizing: a value of 1 or less gives 40dp, 2–3 gives
			// 50dp, 4 gives 60dp, anything larger 70dp; notes of -3 give notesVal 3 and a 50dp
			// drop.
			int notesVal = -expNotesList.get(i).getNotes();
			int waterSize = (int) (notesVal <= 1 ? Util.dpToPixel(getActivity(), 40):(notesVal <= 3 ? Util.dpToPixel(getActivity(), 50):(notesVal <= 4 ? Util.dpToPixel(getActivity(), 60):Util.dpToPixel(getActivity(), 70))));

			// Usable area is the screen width minus 70dp, and 150dp of height minus half the drop
			// and a 5dp margin, so a drop's top stays within that band.
			int areaWidth = (int) (Global.windowsWidth - 70 * Global.density);
			int areaHeight = (int) (150 * Global.density) - waterSize / 2 - (int) (5 * Global.density);

			// each drop gets its own horizontal slot so they don't pile up
			int posx;
			// Width is split into equal slots, one per drop: with areaWidth 1000 and 4 drops each
			// slot is 250, drop 0 lands between waterSize/3 and 250, and drop 2 between 500 and
			// 750.
			if (i == 0) {
				posx = Util.getRandomNum(waterSize/3, areaWidth / expNotesList.size());
			}else{
				posx = Util.getRandomNum((areaWidth / expNotesList.size()) * i, (areaWidth / expNotesList.size()) * (i+1));
			}
			// Vertical position is random between 8dp and areaHeight.
			int posy = Util.getRandomNum((int) Util.dpToPixel(getActivity(), 8), areaHeight);

			addWaterView(getActivity(), waterContainer, i+1, posx, posy, waterSize, expNotesList.get(i));
		}
	}

	/**
	 * Each drop is added after (index-1)*80 ms, so drop 1 appears at once and drop 3 after 160 ms,
	 * giving a staggered entry. Tapping a drop sends a steal request for the id the drop reports.
	 */
	private void addWaterView(final Context context, final WaterContainer waterContainer, final int index, final int posx, final int posy, final int radius, final ExpNotes expNotes){
		waterContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams waterlp = new ViewGroup.LayoutParams(radius, radius);
				WaterView waterView = new WaterView(context, radius, expNotes);
				waterView.setPosition(index, posx, posy);
				waterView.setLayoutParams(waterlp);
				waterView.setOnWaterClickListener(new WaterView.OnWaterClickListener() {
					@Override
					public void onWaterClick(int id) {
						TCAgent.onEvent(getActivity(), "Circle_发现  偷番茄");
						HttpRestClient.api(new ApiStealExp(id), CircleFragment.this);
					}
				});
				waterContainer.setChildPosition(posx, posy);
				waterContainer.addView(waterView);
			}
		}, (index-1) * 80);
	}

	/**
	 * Shows up to ten ranked users; rows past the list's length are hidden, and a null or empty
	 * list hides the whole board.
	 */
	private void loadBoardView(ArrayList<User> rankingList) {
		if (rankingList == null || rankingList.size() == 0) {
			boardView.setVisibility(View.GONE);
			return;
		}

		boardView.setVisibility(View.VISIBLE);
		for (int i=0; i<10; i++) {
			if (rankingList.size() > i) {
				boardItemList.get(i).fView.setVisibility(View.VISIBLE);
				User userBean = rankingList.get(i);
				// Ranks are shown 1-based, so list index 0 displays "1".
				boardItemList.get(i).rank.setText((i + 1) + "");

				// An empty head URL loads nothing, and the slot shows the default head.
				if (!TextUtils.isEmpty(userBean.getHead())){
					Picasso.get().load(userBean.getHead()).error(R.mipmap.icon_head).into(boardItemList.get(i).head);
				} else {
					// Cancelling first stops an earlier load for this reused row from later
					// replacing the default head.
					Picasso.get().cancelRequest(boardItemList.get(i).head);
					boardItemList.get(i).head.setImageResource(R.mipmap.icon_head);
				}
				boardItemList.get(i).name.setText(userBean.getUserName());
				boardItemList.get(i).boardTodayAdd.setText("+" + userBean.getTodayTotalAdd());
				boardItemList.get(i).boardLevelName.setText(userBean.getLevelName());

				// The user is stored as the row's tag so the click handler reads the current user
				// even though the row views are reused across reloads.
				boardItemList.get(i).fView.setTag(userBean);
				boardItemList.get(i).fView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						User userBean = (User) view.getTag();

						if (userDialog == null) {
							userDialog = new UserDialog(getActivity());
						}
						if (!userDialog.isShowing()) {
							userDialog.showUser(userBean);
						}
					}
				});

			}else{
				boardItemList.get(i).fView.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Same slot scheme as the board with five slots; unlike the board, an empty image URL leaves
	 * the slot's previous picture in place.
	 */
	private void loadSoupView(ArrayList<Soup> soupList){
		if (soupList == null || soupList.size() == 0) {
			soupView.setVisibility(View.GONE);
			return;
		}

		soupView.setVisibility(View.VISIBLE);
		for (int i=0; i<5; i++) {
			if (soupList.size() > i) {
				soupItemList.get(i).sView.setVisibility(View.VISIBLE);
				Soup soup = soupList.get(i);

				if (!TextUtils.isEmpty(soup.getImage())){
					Picasso.get().load(soup.getImage()).error(R.mipmap.icon_head).into(soupItemList.get(i).image);
				}
				soupItemList.get(i).title.setText(soup.getTitle());
				soupItemList.get(i).subTitle.setText(soup.getSubTitle());

				soupItemList.get(i).sView.setTag(soup);
				soupItemList.get(i).sView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Soup soup = (Soup) view.getTag();

						// The URL and title go through static fields on Application rather than
						// intent extras, so WebActivity is started with a bare intent.
						Application.tempSoupUrl = soup.getUrl();
						Application.tempSoupTitle = soup.getTitle();
						TCAgent.onEvent(getActivity(), "Circle_发现  查阅发现文章");

						// Success has no branch for this request's path, so its response only
						// reaches Failed, which shows the error message.
						HttpRestClient.api(new ApiUpdateSoupPv(soup.getSoupId()), CircleFragment.this);

						Intent intent = new Intent(getActivity(), WebActivity.class);
						startActivity(intent);
					}
				});

			}else{
				soupItemList.get(i).sView.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * The input is trimmed, then checked for emptiness and for being an http URL before anything
	 * is sent; which == 1 is the positive button.
	 */
	private void showSubmitSoupDialog(){
		NDialog dialog = new NDialog(getActivity());
		dialog.setTitle("将励志内容粘贴到输入框，提交网页链接");
		dialog.setTitleColor(Color.parseColor("#0d6557"));
		dialog.setTitleSize(15);
		dialog.setInputText("");
		dialog.setInputTextColor(Color.parseColor("#0d6557"));
		dialog.setInputTextSize(15);
		dialog.setInputType(80);
		dialog.setInputLineColor(Color.parseColor("#177c6c"));
		dialog.setPositiveButtonText("投稿");
		dialog.setPositiveTextColor(Color.parseColor("#177c6c"));
		dialog.setNegativeButtonText("取消");
		dialog.setNegativeTextColor(Color.parseColor("#239381"));
		dialog.setOnInputListener(new NDialog.OnInputListener() {
			@Override
			public void onClick(String text, int which) {
				if (which == 1) {
					if (text.trim().length() == 0) {
						ToastHelper.show(getActivity(), "网页地址不能为空");
						return;
					}
					if (!Util.isHttpUrl(text.trim())) {
						ToastHelper.show(getActivity(), "请填写有效的网页链接");
						return;
					}

					TCAgent.onEvent(getActivity(), "Circle_发现  投稿");
					HttpRestClient.api(new ApiSubmitSoup(text.trim()), CircleFragment.this);
					// The thanks toast is shown as soon as the request is sent, before any server
					// answer.
					ToastHelper.show(getActivity(), "感谢您的投稿");
				}
			}
		});
		dialog.create(200).show();
	}


	/**
	 * The board branch is the only one that stops the refresh spinner.
	 */
	@Override
	public void Success(String api, Object result) {
		if(api.equals("habit/getExpBoard")){
			swipeRefreshLayout.setRefreshing(false);
			loadBoardView((ArrayList<User>) result);

		}else if(api.equals("habit/getSoupList")){
			loadSoupView((ArrayList<Soup>) result);

		}else if(api.equals("habit/getNewFeature")){
			loadFeatureView((ArrayList<NewFeature>) result);

		}else if(api.equals("habit/likeNewFeature")){
			// A successful like reloads the whole feature list, so the new like count comes from
			// the server.
			getNewFeature();
			likedNum++;

		}else if(api.equals("habit/getStealExpList")){
			// The list is cached before drawing; later refreshes draw from this cache because
			// isStealShow becomes true.
			expNotesList = (ArrayList<ExpNotes>) result;
			loadStealView();
			isStealShow = true;

		}else if(api.equals("habit/stealExp")){
			ExpNotes expNotes = (ExpNotes) result;
			if (getActivity() != null && !getActivity().isFinishing()) {
				StealExpDialog stealExpDialog = new StealExpDialog(getActivity(), expNotes, true);
				stealExpDialog.show();
			}
			// Subtracts the entry's notes: with tempExp 10 and notes -3 the total becomes 13.
			tempExp -= expNotes.getNotes();
			expTotalText.showNumberWithAnimation(tempExp, "%1$01.0f");

			Application.tempNeedRefreshUser = true;

			// Removing the stolen entry by id means the next refresh redraws the field without it;
			// only the first match is removed.
			if (expNotesList != null && expNotesList.size() > 0) {
				for (int i=0; i<expNotesList.size(); i++) {
					if (expNotesList.get(i).getId() == expNotes.getId()) {
						expNotesList.remove(i);
						break;
					}
				}
			}

			// Whether an ad loads after a steal is left to ManisManager.
			if (ManisManager.instance().shouldShowAd()) {
				ManisManager.instance().loadInteractionExpressAd(getActivity());
			}
		}
	}

	@Override
	public void Failed(String api, String msg) {
		// The server message is always toasted, then some paths get extra handling.
		ToastHelper.show(getActivity(), msg);

		if (api.equals("habit/getExpBoard")) {
			swipeRefreshLayout.setRefreshing(false);

		}else if(api.equals("habit/stealExp")){
			// Steal failures are told apart only by the exact message text, so a changed server
			// wording falls through to the toast alone.
			if (msg.equals("升级VIP可增加每日偷取次数")) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					StealVipGuideDialog stealVipGuideDialog = new StealVipGuideDialog(getActivity());
					stealVipGuideDialog.show();
				}
			}else if (msg.equals("今日偷取次数已达上限")){
				if (getActivity() != null && !getActivity().isFinishing()) {
					StealExpDialog stealExpDialog = new StealExpDialog(getActivity(), null, false);
					stealExpDialog.show();
				}
			}
		}
	}



	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());

		// The like counter lasts only while the page is visible.
		likedNum = 0;
	}


	/**
	 * A null or empty list hides the section after clearing its old rows; each row's like tap
	 * sends a like request whose success triggers a reload.
	 */
	private void loadFeatureView(ArrayList<NewFeature> featureList) {
		ViewGroup featureView = mRootView.findViewById(R.id.feature_layout);
		// The card's title stays; the feature rows below it are drawn anew on each load.
		featureView.removeViews(1, featureView.getChildCount() - 1);
		featureView.setVisibility(featureList == null || featureList.size() == 0 ? View.GONE : View.VISIBLE);
		for (int i = 0; featureList != null && i < featureList.size(); i++) {
			final NewFeature feature = featureList.get(i);
			View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_feature, featureView, false);
			((FontTextView) item.findViewById(R.id.feature_text)).setText(feature.getFeatureText());
			((FontTextView) item.findViewById(R.id.feature_text2)).setText(feature.getFeatureText2());
			((FontTextView) item.findViewById(R.id.like_num)).setText("赞 " + feature.getLikeNum());
			item.findViewById(R.id.like_num).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TCAgent.onEvent(getActivity(), "Circle_发现  新功能点赞");
					HttpRestClient.api(new ApiLikeFeature(feature.getId()), CircleFragment.this);
				}
			});
			featureView.addView(item);
		}
	}
}
