/*
 * Lets the user write or edit today's check-in diary for one habit, with at most one photo. The
 * diary comes from the shared Application.tempSignDiary, or from a fetch of today's diary when
 * that is null. Both paths end in loadDiaryView, which fills the text box, a random quote, the
 * current time and the image area. Saving sends an add or an update request depending on needAdd.
 * Server replies come back through Success and Failed, keyed by action string, while backShowWarn
 * makes back navigation ask before dropping changes.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiAddSignDiary;
import com.dk.qiao1.api.ApiGetTodaySignDiary;
import com.dk.qiao1.api.ApiUpdateSignDiary;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.manager.PicUploadManager;
import com.dk.qiao1.model.SignDiary;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.util.ViewUtil;
import com.dk.qiao1.widget.DiaryGuideDialog;
import com.dk.qiao1.widget.FontButton;
import com.dk.qiao1.widget.FontTextView;
import com.necer.ndialog.NDialog;
import com.sl.utakephoto.exception.TakeException;
import com.sl.utakephoto.manager.ITakePhotoResult;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EditDiaryActivity extends Activity implements OnApiListener {

	private FontButton saveBtn;
	private EditText edit;
	/**
	 * Set when the text differs from startEditContent or when a new image finishes uploading,
	 * after which both back paths open showBackWarn instead of finishing. Only a successful add
	 * clears it again.
	 */
	private boolean backShowWarn = false;
	private AVLoadingIndicatorView loadingView;
	private AVLoadingIndicatorView loadingImageView;
	private FontTextView title;
	private FontTextView habitNameText;
	private FontTextView quoteText;
	private FontTextView todayTime;
	private View guideAddImage;
	private ImageView addImage;
	private ImageView opAddImage;
	
	private String habitName;
	private int habitId;
	/**
	 * True only when the fetched diary has id 0, so saving posts a new diary. A diary taken from
	 * Application.tempSignDiary leaves it false and is saved as an update of its own id.
	 */
	private boolean needAdd;
	
	/**
	 * Null until a diary is loaded, and the save, image and text-watch paths all read it. When it
	 * comes from Application.tempSignDiary it is the same object, so image and content changes
	 * made here also show through that shared field.
	 */
	private SignDiary signDiary;
	
	/**
	 * The diary text as first shown, compared against the box to decide whether edits are unsaved.
	 * It stays null while the diary has no text.
	 */
	String startEditContent;
	// ---------------------相机相关-----------------
	private ITakePhotoResult iTakePhotoResult = new ITakePhotoResult() {
		// Hides every image control and shows the image spinner, then uploads only the first
		// picked Uri with the "diary" argument. Each listener branch hides the spinner again and
		// shows the controls that fit the outcome.
		@Override
		public void takeSuccess(List<Uri> uriList) {
			LogHelper.i(EditDiaryActivity.this.getClass(),"takeSuccess uriList " +uriList.toString());
			guideAddImage.setVisibility(View.GONE);
			addImage.setVisibility(View.GONE);
			opAddImage.setVisibility(View.GONE);
			loadingImageView.show();

			PicUploadManager.getInstance().UploadPicture(EditDiaryActivity.this, uriList.get(0), "diary", new PicUploadManager.OnPicUploadListener() {		
				@Override
				public void uploadComplete(String result) {
					guideAddImage.setVisibility(View.GONE);
					addImage.setVisibility(View.VISIBLE);
					opAddImage.setVisibility(View.VISIBLE);
					loadingImageView.hide();
					// The uploaded result becomes the diary image and counts as an unsaved change.
					// The server only gets it when the user saves, through addApi or updateApi.
					signDiary.setDiaryImage(result);
					Picasso.get().load(result).placeholder(R.color.grey_1).error(R.color.grey_1).into(addImage);
					backShowWarn = true;
				}			
				@Override
				public void uploadFail() {
					// On failure signDiary keeps any earlier image, and the screen shows it again
					// with the typed text kept.
					guideAddImage.setVisibility(View.VISIBLE);
					addImage.setVisibility(View.GONE);
					loadingImageView.hide();
					if(signDiary != null) {
						signDiary.setDiaryContent(edit.getText().toString());
						loadDiaryView();
					}
					ToastHelper.show(EditDiaryActivity.this, "图片上次失败");
				}
			});
		}
		@Override
		public void takeFailure(TakeException e) {
			e.printStackTrace();
		}

		@Override
		public void takeCancel() {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(Application.currentTheme);
		setContentView(R.layout.activity_edit_diary);
		Util.setStatusBarColor(this,R.color.dark_tasteless);
		
		edit = (EditText) findViewById(R.id.edit);
		saveBtn = (FontButton) findViewById(R.id.save);
		title = (FontTextView) findViewById(R.id.title);
		loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading);
		loadingImageView = (AVLoadingIndicatorView) findViewById(R.id.loading_image);
		habitNameText = (FontTextView) findViewById(R.id.title_text);
		todayTime = (FontTextView) findViewById(R.id.time);
		quoteText = (FontTextView) findViewById(R.id.text);
		guideAddImage = findViewById(R.id.guide_add_image);
		addImage = (ImageView) findViewById(R.id.add_image);
		opAddImage = (ImageView) findViewById(R.id.op_add_image);
		
		edit.setFocusable(true);
		edit.requestFocus();
		
		loadingImageView.hide();
		
		// A diary handed over through the Application field skips the network fetch, so the save
		// button shows at once.
		signDiary = Application.tempSignDiary;
		// habitId falls back to -1 when the extra is missing, and that value goes into the fetch
		// and add requests as it is.
		habitId = getIntent().getIntExtra("habitId", -1);
		habitName = getIntent().getStringExtra("habitName");
		// With an empty name the title views keep whatever text the layout gives them.
		if(!TextUtils.isEmpty(habitName)) {
			title.setText(habitName+" | 打卡日记");
			habitNameText.setText(habitName);
		}
		if(signDiary != null) {
			loadingView.hide();
			loadDiaryView();
			saveBtn.setVisibility(View.VISIBLE);
		}else {
			// Without a handed-over diary the save button stays hidden until the fetch succeeds,
			// so a save can't run while signDiary is null.
			getTodaySignDiary();
			loadingView.show();
			saveBtn.setVisibility(View.GONE);
		}
		
		//-------点击返回----------
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(backShowWarn) {
					showBackWarn();
				}else {
					finish();
				}
			}
		});
		//------文本变化-----------
		edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {	
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {		
			}
			public void afterTextChanged(Editable s) {//和刚进来的不一样 或者原先是空的 响应
				// Changes made before a diary is loaded are ignored. Example: with
				// startEditContent "abc", typing "abcd" sets the warning, and deleting back to
				// "abc" does not clear it, because nothing here resets the flag.
				if(signDiary == null) {
					return;
				}
				if((startEditContent != null && !startEditContent.equals(edit.getText().toString()))
						|| (startEditContent == null && edit.length() > 0) ) {
					backShowWarn = true;
				}
			}
		});
	    //-------点击保存按钮--------
	    saveBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String content = edit.getText().toString();
				// Text that is empty or only whitespace is refused with a toast and a shake before
				// any request is sent.
				if(content.trim().length()==0) {
					ToastHelper.show(EditDiaryActivity.this, "目标名不能为空");
					ViewUtil.shakeView(EditDiaryActivity.this, edit);
					return;
				}						
				TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  保存日记");
				loadingView.show();
				// The button stays hidden while the request is out, so a second tap can't send a
				// duplicate. Failed shows it again.
				saveBtn.setVisibility(View.GONE);
				if(needAdd) {
					addApi(content);
				}else {
					updateApi(content);
				}				
			}
		});
	    guideAddImage.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				// Opens the picker for one picture, and the result arrives in iTakePhotoResult.
				PicUploadManager.getInstance().SelectPicture(EditDiaryActivity.this,iTakePhotoResult,1);
			}
		});
	    addImage.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  添加照片");
				// Opens the full-size viewer with a shared-element transition from addImage,
				// passing the current diary image as the "url" extra.
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(EditDiaryActivity.this, addImage, "vytas");
				Intent intent = new Intent(EditDiaryActivity.this, PictureViewActivity.class);
				intent.putExtra("url", signDiary.getDiaryImage());
				ActivityCompat.startActivity(EditDiaryActivity.this, intent, options.toBundle());
			}
		});
	    opAddImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offers two actions on the current image. Replacing runs the same one-picture
				// picker as the empty-image guide.
				String[] items = { "删除图片", "更换图片" };
				TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  操作照片");
				NDialog dialog = new NDialog(EditDiaryActivity.this);
			    dialog.setItems(items)
			            .setItemGravity(Gravity.CENTER)
			            .setItemColor(Color.parseColor("#0d6557"))
			            .setItemHeigh(60)
			            .setItemSize(14)
			            .setDividerHeigh(1)
			            .setAdapter(null)
			            .setDividerColor(Color.parseColor("#c1c1c1"))
			            .setHasDivider(true)
			            .setOnChoiceListener(new NDialog.OnChoiceListener() {
							@Override
							public void onClick(String str, int position) {
								if(position == 0) {
									TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  操作照片 - 删除");
									// Removing the image only changes the local copy. The server
									// is updated when the user saves. The typed text is kept, as
									// loadDiaryView refills the box from signDiary.
									signDiary.setDiaryContent(edit.getText().toString());
									signDiary.setDiaryImage(null);
									loadDiaryView();
								}else if(position == 1) {
									TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  操作照片 - 更换");
									PicUploadManager.getInstance().SelectPicture(EditDiaryActivity.this,iTakePhotoResult,1);
								}
							}			
						})
			            .create(300).show();	
			}
		});
	}
	@Override
	protected void onResume() {	
		super.onResume();
		TCAgent.onPageStart(this, getClass().getSimpleName());
	}
	/**
	 * Fills the screen from signDiary. It runs again after an image is removed or fails to
	 * upload, so startEditContent is only captured once, the first time non-empty content appears.
	 */
	private void loadDiaryView() {
		if(signDiary == null) {
			return;
		}
		edit.setText(signDiary.getDiaryContent());
		// Puts the cursor after the restored text.
		edit.setSelection(edit.length());
		if(TextUtils.isEmpty(startEditContent) && !TextUtils.isEmpty(signDiary.getDiaryContent())) {
			startEditContent = signDiary.getDiaryContent();
		}
		loadQuoteText();
		// The time shown is the moment of each load, not a time stored in the diary.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
	    Date date = new Date();
	    todayTime.setText(sdf.format(date));
	    // The literal string "null" counts as no image, just like null or empty, so such a diary
	    // shows the add-image guide instead of loading it.
	    if(!TextUtils.isEmpty(signDiary.getDiaryImage()) && !signDiary.getDiaryImage().equals("null")) {
	    	guideAddImage.setVisibility(View.GONE);
			addImage.setVisibility(View.VISIBLE);
			opAddImage.setVisibility(View.VISIBLE);
			loadingImageView.hide();
			Picasso.get().load(signDiary.getDiaryImage()).placeholder(R.color.grey_1).error(R.color.grey_1).into(addImage);
	    }else {		
			guideAddImage.setVisibility(View.VISIBLE);
			addImage.setVisibility(View.GONE);
			opAddImage.setVisibility(View.GONE);
			loadingImageView.hide();
	    }
	}

	/**
	 * Both add and update send the image held in signDiary. An image deleted locally is therefore
	 * sent as null, and a replaced one as the new upload result.
	 */
	private void addApi(String content) {
		HttpRestClient.api(new ApiAddSignDiary(habitId,content,signDiary.getDiaryImage()), this);
	}
	private void updateApi(String content) {
		HttpRestClient.api(new ApiUpdateSignDiary(signDiary.getDiaryId(),content,signDiary.getDiaryImage()), this);
	}
	/**
	 * Requests today's diary for this habit, and Success stores the reply in signDiary.
	 */
	private void getTodaySignDiary() {
		HttpRestClient.api(new ApiGetTodaySignDiary(habitId), this);
	}
	private void loadQuoteText() {
		// Cases 0 to 8 each set one quote, and any other value leaves the earlier quote in place.
		int random = Util.getRandomNum(0,8);
		switch (random) {
		case 0:quoteText.setText("前路漫漫，有我伴您一生");break;	
		case 1:quoteText.setText("所有的努力，是为了让自己看得起自己");break;
		case 2:quoteText.setText("抱最大的希望，尽最大的努力");break;
		case 3:quoteText.setText("忘记该忘记的，改变能改变的");break;	
		case 4:quoteText.setText("无常是人生的常态");break;	
		case 5:quoteText.setText("你要的未来，就在现在");break;	
		case 6:quoteText.setText("养成一个习惯，需要持续21天");break;
		case 7:quoteText.setText("时间渡的是自渡之人");break;
		case 8:quoteText.setText("悲喜自渡，他人难悟");break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles the picture permission request. If the first permission is granted it opens the
		// album with the same callback and a one-picture limit, and otherwise it shows a toast. An
		// empty grantResults counts as refused.
		if(requestCode == PicUploadManager.REQUEST_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {           //开启了权限
				PicUploadManager.getInstance().openAlbum(EditDiaryActivity.this,iTakePhotoResult,1);
			}else{
				ToastHelper.show(EditDiaryActivity.this, "需要授予权限，才能选择图片");
			}
		}
	}
	// --------------------Api  Get-----------------------------
	@Override
	public void Success(String action, Object result) {
		// Each action has its own branch. After a new diary is added, the diary list for this
		// habit opens and this screen closes, while an update only closes it. Both raise
		// Application.tempNeedRefreshDiary.
		if(action.equals("habit/addSignDiary")) {
			ToastHelper.show(this, "日记添加成功");
			Application.tempNeedRefreshDiary = true;
			backShowWarn = false;
			Intent intent = new Intent(this, DiaryActivity.class);
			intent.putExtra("habitId", habitId);
			intent.putExtra("habitName", habitName);
			startActivity(intent);
			finish();
		}
		if(action.equals("habit/updateSignDiary")) {
			ToastHelper.show(this, "日记修改成功");
			Application.tempNeedRefreshDiary = true;
			finish();
		}
		if(action.equals("habit/getTodaySignDiary")) {
			signDiary = (SignDiary) result;
			// Id 0 marks a diary the server doesn't hold yet, so the later save becomes an add.
			if(signDiary.getDiaryId() == 0) {
				needAdd = true;
			}
			loadDiaryView();
			loadingView.hide();
			saveBtn.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void Failed(String action, String info) {
		// A failure brings the save button back once a diary exists. A failed initial fetch leaves
		// signDiary null, and the save and photo paths need it, so both stay unavailable then.
		ToastHelper.show(this, info);
		loadingView.hide();
		if(signDiary != null) saveBtn.setVisibility(View.VISIBLE);
		else guideAddImage.setVisibility(View.GONE);
		if(action.equals("habit/addSignDiary")) {
			// Only a failed add whose message equals this exact text opens the guide dialog. Every
			// other failure ends with the toast.
			if(info.equals("升级高级账户，解锁完整日记功能")) {
				new DiaryGuideDialog(this).show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, getClass().getSimpleName());
	}
	@Override
	public void onBackPressed() {
		// Follows the same rule as the back button: with unsaved changes the dialog decides, and
		// otherwise normal back handling runs.
		if(backShowWarn) {
			showBackWarn();
		}else {
			super.onBackPressed();
		}
	}
	/**
	 * The positive button finishes without saving. The negative one only logs an event, and the
	 * dialog closes with the edits kept.
	 */
	private void showBackWarn() {
		new AlertDialog.Builder(EditDiaryActivity.this).setIcon(R.drawable.icon)
			.setTitle(R.string.app_name)
			.setMessage("确定放弃当前的修改吗？")
			.setPositiveButton("放弃修改",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){
					TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  退出 - 放弃修改");
					finish();
				}
				})
			.setNegativeButton("继续修改",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TCAgent.onEvent(EditDiaryActivity.this, "EditDiary_写日记  退出 - 继续修改");
				}
				})
			.show();
	}
}
