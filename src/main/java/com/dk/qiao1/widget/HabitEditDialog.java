/*
 * Dialog for editing a habit's name and icon. onCreate fills the current name, shows the default
 * icon, loads the current icon URL if any, and requests the icon list whose result fills a
 * 5-column grid. Tapping a grid icon replaces iconUrl and the preview; save checks the name and
 * sends the update. Both responses come back through Success, told apart by apiName, and any
 * failure only shows its message while the dialog stays open.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.adapter.HabitIconSelectAdapter;
import com.dk.qiao1.api.ApiRecommendHabitList;
import com.dk.qiao1.api.ApiUpdateHabitName;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.HabitIcon;
import com.dk.qiao1.util.ToastHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Edits a habit's name and icon. On success it raises the refresh flags and dismisses; the
 * caller's dismiss listener does the refetch, so this dialog never sets one itself.
 */
public class HabitEditDialog extends Dialog implements OnApiListener {
    private Context context;
    /**
     * Starts as the habit's current icon and is overwritten by each grid tap; the value present at
     * save time is what gets sent.
     */
    private String iconUrl;
    private String name;
    private int habitId;
    private EditText nameEdit;
    private ImageView iconImage;
    private HabitIconSelectAdapter adapter;

    public HabitEditDialog(Context context, String iconUrl, String name, int habitId) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.iconUrl = iconUrl;
        this.name = name;
        this.habitId = habitId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_habit_edit);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        nameEdit = (EditText) findViewById(R.id.habit_name);
        iconImage = (ImageView) findViewById(R.id.habit_icon);
        nameEdit.setText(name);
        // The default image shows until Picasso loads the URL, and stays when the URL is empty.
        iconImage.setImageResource(R.mipmap.icon_add_default);
        loadIcon();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        // The adapter is created before the icon-list request below, so Success always has an
        // adapter to add to.
        adapter = new HabitIconSelectAdapter(context);
        adapter.setOnHabitIconListener(new HabitIconSelectAdapter.OnHabitIconListener() {
            @Override
            public void onClick(HabitIcon habitIcon) {
                iconUrl = habitIcon.getIconUrl();
                loadIcon();
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = nameEdit.getText().toString().trim();
                // An empty or spaces-only name is refused with a toast and no request is sent.
                if (TextUtils.isEmpty(newName)) {
                    ToastHelper.show(context, "请输入目标名称");
                    return;
                }
                // The request is sent even when name and icon are unchanged.
                HttpRestClient.api(new ApiUpdateHabitName(iconUrl, newName, habitId), HabitEditDialog.this);
            }
        });
        // Sent at the end of onCreate, after the adapter and listeners exist, so its response
        // cannot arrive before they are ready.
        HttpRestClient.api(new ApiRecommendHabitList(), this);
    }

    private void loadIcon() {
        // Skips Picasso for a null or empty URL, keeping the current image; a failed load falls
        // back to the default icon.
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.get().load(iconUrl).placeholder(R.mipmap.icon_add_default)
                    .error(R.mipmap.icon_add_default).into(iconImage);
        }
    }

    @Override
    public void Success(String apiName, Object object) {
        // ApiRecommendHabitList reports under "habit/getHabitIconList", so this string, not the
        // class name, selects the branch.
        if (apiName.equals("habit/getHabitIconList")) {
            // The object is cast to a list of HabitIcon without a check; it must be the type that
            // API returns.
            adapter.addList((ArrayList<HabitIcon>) object);
        } else if (apiName.equals("habit/updateHabitName")) {
            // The detail refetches on dismiss; the list shows the name and icon too.
            Application.tempNeedRefreshDetail = true;
            Application.tempNeedRefreshList = true;
            ToastHelper.show(context, "修改成功");
            dismiss();
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        // Shared by both requests, so a failed icon list and a failed save look the same; the
        // dialog is not dismissed.
        ToastHelper.show(context, msg);
    }
}
