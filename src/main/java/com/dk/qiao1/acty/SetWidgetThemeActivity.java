/*
 * Lets the user pick background colour, opacity and text colour for the two parts of the app
 * widget, a title strip and a task area, on a live preview before storing them. Six int fields
 * hold the unsaved choice: loadTemp fills them from HabitSharedPre, and the popup menus, seek
 * bars, toggles and eight preset buttons change them. configPreView repaints every preview view
 * and every control from those fields. Only the save button writes them back under the same six
 * preference keys and asks HabitWidget to refresh the placed widgets. Pausing the screen finishes
 * the activity, so choices that were not saved are dropped.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.tableWidget.HabitWidget;
import com.dk.qiao1.tableWidget.WidgetThemeUtil;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.VipGuideDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

public class SetWidgetThemeActivity extends Activity {

    /**
     * Backdrop behind the preview, filled by Picasso from a remote image in onCreate.
     */
    private ImageView backImage;
    /**
     * Clickable rows of the settings list; each one opens a colour menu or flips a text colour,
     * while the FontTextView of the same row shows the current value.
     */
    private View config_title_back_color;
    private View config_title_back_alpha;
    private View config_title_text_icon;
    private View config_task_back_color;
    private View config_task_back_alpha;
    private View config_task_text;
    private FontTextView title_back_color;
    private FontTextView title_back_alpha;
    /**
     * Progress is the title strip opacity in percent; the listener copies it into
     * tempTitleAlphaSeek and onto widget_top.
     */
    private SeekBar title_back_alpha_seek;
    private FontTextView title_text_icon;
    private FontTextView task_back_color;
    private FontTextView task_back_alpha;
    /**
     * Progress is the task area opacity in percent, copied into tempTaskAlphaSeek and onto
     * widget_bottom.
     */
    private SeekBar task_back_alpha_seek;
    private FontTextView task_text_color;

    /**
     * Unsaved choice. The two colour fields hold a background index that the popup menus set to
     * 0..6. The two alpha fields hold a percentage. The two text fields hold 0 for grey_6 or any
     * other value for white. loadTemp seeds all six and only the save button stores them.
     */
    private int tempTitleBackColor;
    private int tempTitleAlphaSeek;
    private int tempTitleTextIconColor;
    private int tempTaskBackColor;
    private int tempTaskAlphaSeek;
    private int tempTaskTextColor;
    private View configOk;
    /**
     * Mock widget on this screen: widget_top and widget_bottom are the two backgrounds whose image
     * and alpha change, and the title, both icons and the three sample rows take the chosen text
     * colours.
     */
    private ImageView widget_top;
    private TextView widget_title;
    private ImageView widget_refresh;
    private ImageView widget_set;
    private ImageView widget_bottom;
    private ImageView line1_check;
    private TextView line1_num;
    private TextView line1_name;
    private ImageView line2_check;
    private TextView line2_num;
    private TextView line2_name;
    private ImageView line3_check;
    private TextView line3_num;
    private TextView line3_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requestWindowFeature and setTheme run before setContentView, as Android requires,
        // so the layout is inflated without a title bar and with the current app theme.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_widget_theme);
        Util.setStatusBarColor(this);
        configOk = findViewById(R.id.save);
        backImage = (ImageView) findViewById(R.id.widget_view_back);
        widget_top = (ImageView) findViewById(R.id.widget_top);
        widget_title = (TextView) findViewById(R.id.widget_title);
        widget_refresh = (ImageView) findViewById(R.id.widget_refresh);
        widget_set = (ImageView) findViewById(R.id.widget_set);
        widget_bottom = (ImageView) findViewById(R.id.widget_bottom);
        line1_check = (ImageView) findViewById(R.id.habit_sign_1);
        line1_num = (TextView) findViewById(R.id.habit_num_1);
        line1_name = (TextView) findViewById(R.id.habit_name_1);

        line2_check = (ImageView) findViewById(R.id.habit_sign_2);
        line2_num = (TextView) findViewById(R.id.habit_num_2);
        line2_name = (TextView) findViewById(R.id.habit_name_2);

        line3_check = (ImageView) findViewById(R.id.habit_sign_3);
        line3_num = (TextView) findViewById(R.id.habit_num_3);
        line3_name = (TextView) findViewById(R.id.habit_name_3);


        config_title_back_color = findViewById(R.id.config_title_back_color);
        title_back_color = (FontTextView) findViewById(R.id.title_back_color);
        config_title_back_alpha = findViewById(R.id.config_title_back_alpha);
        title_back_alpha = (FontTextView) findViewById(R.id.title_back_alpha);
        title_back_alpha_seek = (SeekBar) findViewById(R.id.title_back_alpha_seek);
        config_title_text_icon = findViewById(R.id.config_title_text_icon);
        title_text_icon = (FontTextView) findViewById(R.id.title_text_icon);
        config_task_back_color = findViewById(R.id.config_task_back_color);
        task_back_color = (FontTextView) findViewById(R.id.task_back_color);
        config_task_back_alpha = findViewById(R.id.config_task_back_alpha);
        task_back_alpha = (FontTextView) findViewById(R.id.task_back_alpha);
        task_back_alpha_seek = (SeekBar) findViewById(R.id.task_back_alpha_seek);
        config_task_text = findViewById(R.id.config_task_text);
        task_text_color = (FontTextView) findViewById(R.id.task_text_color);

        // Loads the backdrop asynchronously and shows grey_0 while loading and when the fetch
        // fails.
        Picasso.get()
                .load("http://static.example/ocrean_widget_viewabck.png")
                .placeholder(R.color.grey_0)
                .error(R.color.grey_0)
                .into(backImage);
        // Closes without storing anything, so the temp fields are discarded.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        configOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores all six temp values under the keys loadTemp reads, so the next opening of
                // this screen starts from them.
                HabitSharedPre.instance().setInt("widget_top_alpha", tempTitleAlphaSeek);
                HabitSharedPre.instance().setInt("widget_bottom_alpha", tempTaskAlphaSeek);

                HabitSharedPre.instance().setInt("widget_top_color", tempTitleBackColor);
                HabitSharedPre.instance().setInt("widget_bottom_color", tempTaskBackColor);

                HabitSharedPre.instance().setInt("widget_top_text_icon_color", tempTitleTextIconColor);
                HabitSharedPre.instance().setInt("widget_bottom_text_color", tempTaskTextColor);

                // Refreshes the placed widgets only after all six values have been written.
                HabitWidget.updateWidgetView(SetWidgetThemeActivity.this, AppWidgetManager.getInstance(SetWidgetThemeActivity.this));

                // Without the isVip flag a VipGuideDialog with argument 7 is shown and the
                // activity stays open, although the values above are already stored. With the
                // flag, a toast confirms and the screen closes.
                if (!HabitSharedPre.instance().getBoolean("isVip")) {
                    new VipGuideDialog(SetWidgetThemeActivity.this, 7).show();
                } else {
                    ToastHelper.show(SetWidgetThemeActivity.this, "保存成功");
                    finish();
                }
            }
        });


        config_title_back_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to this row's value label, and each click inflates a fresh
                // menu.
                PopupMenu popupMenu = new PopupMenu(SetWidgetThemeActivity.this, title_back_color);
                popupMenu.getMenuInflater().inflate(R.menu.menu_widget_color, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Maps the menu item id to the background index that WidgetThemeUtil
                        // resolves to an image and a name. An id not listed leaves the index
                        // unchanged, and the preview is still repainted with it.
                        switch (item.getItemId()) {
                            case R.id.item_green:
                                tempTitleBackColor = 0;
                                break;
                            case R.id.item_red:
                                tempTitleBackColor = 3;
                                break;
                            case R.id.item_white:
                                tempTitleBackColor = 1;
                                break;
                            case R.id.item_black:
                                tempTitleBackColor = 2;
                                break;
                            case R.id.item_orange:
                                tempTitleBackColor = 4;
                                break;
                            case R.id.item_pink:
                                tempTitleBackColor = 5;
                                break;
                            case R.id.item_blue:
                                tempTitleBackColor = 6;
                                break;
                        }
                        // Only the strip image and its label are refreshed here; the alpha and the
                        // text colours keep their values.
                        widget_top.setImageResource(WidgetThemeUtil.getTopBackTypeColor(tempTitleBackColor));
                        title_back_color.setText(WidgetThemeUtil.getBackTypeColorName(SetWidgetThemeActivity.this, tempTitleBackColor));
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        config_task_back_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mapping as the title menu, but it writes tempTaskBackColor and shows the
                // result through getBottomBackTypeColor on widget_bottom.
                PopupMenu popupMenu = new PopupMenu(SetWidgetThemeActivity.this, task_back_color);
                popupMenu.getMenuInflater().inflate(R.menu.menu_widget_color, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_green:
                                tempTaskBackColor = 0;
                                break;
                            case R.id.item_red:
                                tempTaskBackColor = 3;
                                break;
                            case R.id.item_white:
                                tempTaskBackColor = 1;
                                break;
                            case R.id.item_black:
                                tempTaskBackColor = 2;
                                break;
                            case R.id.item_orange:
                                tempTaskBackColor = 4;
                                break;
                            case R.id.item_pink:
                                tempTaskBackColor = 5;
                                break;
                            case R.id.item_blue:
                                tempTaskBackColor = 6;
                                break;
                        }
                        widget_bottom.setImageResource(WidgetThemeUtil.getBottomBackTypeColor(tempTaskBackColor));
                        task_back_color.setText(WidgetThemeUtil.getBackTypeColorName(SetWidgetThemeActivity.this, tempTaskBackColor));
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        // onProgressChanged fires both for drags and for setProgress in configPreView, where
        // fromUser is false; both paths store the value, because fromUser is not checked.
        title_back_alpha_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempTitleAlphaSeek = progress;
                title_back_alpha.setText(progress + "%");
                // Dividing by 100.0f keeps a float. Progress 60 gives alpha 0.6, where the int
                // division 60/100 would give 0.
                widget_top.setAlpha(progress / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Same handling as the title bar, applied to the task area background.
        task_back_alpha_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempTaskAlphaSeek = progress;
                task_back_alpha.setText(progress + "%");
                widget_bottom.setAlpha(progress / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        config_title_text_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1, and any other stored value counts as white until the
                // first click turns it into 0. Example: 1 becomes 0, the label switches to its 0
                // text, and the title and both icons turn grey_6.
                tempTitleTextIconColor = tempTitleTextIconColor == 0 ? 1 : 0;
                title_text_icon.setText(tempTitleTextIconColor == 0 ? "黑色" : "白色");
                // The same 0-means-grey_6 rule is repeated in configPreView; both places must
                // change together.
                int color = tempTitleTextIconColor == 0 ? R.color.grey_6 : R.color.white;
                widget_title.setTextColor(getResources().getColor(color));
                widget_refresh.setColorFilter(ContextCompat.getColor(SetWidgetThemeActivity.this, color));
                widget_set.setColorFilter(ContextCompat.getColor(SetWidgetThemeActivity.this, color));
            }
        });

        config_task_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the task area. It recolours the check icons, the numbers and the
                // names of all three sample rows.
                tempTaskTextColor = tempTaskTextColor == 0 ? 1 : 0;
                task_text_color.setText(tempTaskTextColor == 0 ? "黑色" : "白色");
                int color = tempTaskTextColor == 0 ? R.color.grey_6 : R.color.white;
                line1_check.setColorFilter(ContextCompat.getColor(SetWidgetThemeActivity.this, color));
                line2_check.setColorFilter(ContextCompat.getColor(SetWidgetThemeActivity.this, color));
                line3_check.setColorFilter(ContextCompat.getColor(SetWidgetThemeActivity.this, color));
                line1_num.setTextColor(getResources().getColor(color));
                line1_name.setTextColor(getResources().getColor(color));
                line2_num.setTextColor(getResources().getColor(color));
                line2_name.setTextColor(getResources().getColor(color));
                line3_num.setTextColor(getResources().getColor(color));
                line3_name.setTextColor(getResources().getColor(color));
            }
        });

        // Preset: sets all six temp fields at once and repaints through configPreView. Nothing is
        // stored until save. This one gives title index 0 at 100% with white text and task index 1
        // at 100% with grey text.
        findViewById(R.id.theme_recommend_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempTitleBackColor = 0;
                tempTitleAlphaSeek = 100;
                tempTitleTextIconColor = 1;
                tempTaskBackColor = 1;
                tempTaskAlphaSeek = 100;
                tempTaskTextColor = 0;
                configPreView();
            }
        });

        // Title index 6 opaque with white text; task index 2 at 60% with white text.
        findViewById(R.id.theme_recommend_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempTitleBackColor = 6;
                tempTitleAlphaSeek = 100;
                tempTitleTextIconColor = 1;
                tempTaskBackColor = 2;
                tempTaskAlphaSeek = 60;
                tempTaskTextColor = 1;
                configPreView();
            }
        });

        findViewById(R.id.theme_recommend_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempTitleBackColor = 5;
                tempTitleAlphaSeek = 100;
                tempTitleTextIconColor = 1;
                tempTaskBackColor = 1;
                tempTaskAlphaSeek = 60;
                tempTaskTextColor = 0;
                configPreView();
            }
        });

        findViewById(R.id.theme_recommend_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both parts index 1 at 30% with grey text and icons.
                tempTitleBackColor = 1;
                tempTitleAlphaSeek = 30;
                tempTitleTextIconColor = 0;
                tempTaskBackColor = 1;
                tempTaskAlphaSeek = 30;
                tempTaskTextColor = 0;
                configPreView();
            }
        });

        findViewById(R.id.theme_recommend_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempTitleBackColor = 2;
                tempTitleAlphaSeek = 80;
                tempTitleTextIconColor = 1;
                tempTaskBackColor = 2;
                tempTaskAlphaSeek = 80;
                tempTaskTextColor = 1;
                configPreView();
            }
        });

        findViewById(R.id.theme_recommend_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha 0 on both parts makes both backgrounds fully transparent, leaving only the
                // white text and icons visible over the backdrop.
                tempTitleBackColor = 2;
                tempTitleAlphaSeek = 0;
                tempTitleTextIconColor = 1;
                tempTaskBackColor = 2;
                tempTaskAlphaSeek = 0;
                tempTaskTextColor = 1;
                configPreView();
            }
        });

        findViewById(R.id.theme_recommend_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only preset where both text values are 0, so every text and icon is grey_6
                // over index 0 at 60%.
                tempTitleBackColor = 0;
                tempTitleAlphaSeek = 60;
                tempTitleTextIconColor = 0;
                tempTaskBackColor = 0;
                tempTaskAlphaSeek = 60;
                tempTaskTextColor = 0;
                configPreView();
            }
        });

        findViewById(R.id.theme_recommend_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and task use different indexes here, 2 and 4, with white title text and
                // grey task text.
                tempTitleBackColor = 2;
                tempTitleAlphaSeek = 80;
                tempTitleTextIconColor = 1;
                tempTaskBackColor = 4;
                tempTaskAlphaSeek = 80;
                tempTaskTextColor = 0;
                configPreView();
            }
        });
        // Runs after every listener is registered. loadTemp must come first because configPreView
        // only reads the temp fields, and the setProgress calls inside configPreView then report
        // through the seek bar listeners.
        loadTemp();
        configPreView();

    }

    /**
     * Reads the six stored values and uses defaults when a key is absent: title index 0 at 100%
     * with text value 1, task index 1 at 60% with text value 0. It only sets fields, so
     * configPreView has to run afterwards to show them.
     */
    private void loadTemp() {
        int topColor = HabitSharedPre.instance().getInt("widget_top_color", 0);
        int topAlpha = HabitSharedPre.instance().getInt("widget_top_alpha", 100);
        int topTextIconColor = HabitSharedPre.instance().getInt("widget_top_text_icon_color", 1);

        int bottomColor = HabitSharedPre.instance().getInt("widget_bottom_color", 1);
        int bottomAlpha = HabitSharedPre.instance().getInt("widget_bottom_alpha", 60);
        int bottomTextColor = HabitSharedPre.instance().getInt("widget_bottom_text_color", 0);

        tempTitleBackColor = topColor;
        tempTitleAlphaSeek = topAlpha;
        tempTitleTextIconColor = topTextIconColor;

        tempTaskBackColor = bottomColor;
        tempTaskAlphaSeek = bottomAlpha;
        tempTaskTextColor = bottomTextColor;
    }

    /**
     * Repaints the whole preview and every control from the six temp fields. This lets a preset or
     * the stored values change several fields and update everything in one call.
     */
    private void configPreView() {
        widget_top.setImageResource(WidgetThemeUtil.getTopBackTypeColor(tempTitleBackColor));
        title_back_color.setText(WidgetThemeUtil.getBackTypeColorName(this, tempTitleBackColor));
        // Same percent-to-float conversion as the seek bar listener: 80 becomes 0.8.
        widget_top.setAlpha(tempTitleAlphaSeek / 100.0f);

        // A value of 0 picks grey_6 and anything else picks white, matching the toggle handlers.
        int titlecolor = tempTitleTextIconColor == 0 ? R.color.grey_6 : R.color.white;
        widget_title.setTextColor(getResources().getColor(titlecolor));
        widget_refresh.setColorFilter(ContextCompat.getColor(SetWidgetThemeActivity.this, titlecolor));
        widget_set.setColorFilter(ContextCompat.getColor(SetWidgetThemeActivity.this, titlecolor));

        widget_bottom.setImageResource(WidgetThemeUtil.getBottomBackTypeColor(tempTaskBackColor));
        task_back_color.setText(WidgetThemeUtil.getBackTypeColorName(this, tempTaskBackColor));
        widget_bottom.setAlpha(tempTaskAlphaSeek / 100.0f);

        // The task text colour covers the check icons and both text views of each of the three
        // sample rows.
        int taskcolor = tempTaskTextColor == 0 ? R.color.grey_6 : R.color.white;
        line1_check.setColorFilter(ContextCompat.getColor(SetWidgetThemeActivity.this, taskcolor));
        line2_check.setColorFilter(ContextCompat.getColor(SetWidgetThemeActivity.this, taskcolor));
        line3_check.setColorFilter(ContextCompat.getColor(SetWidgetThemeActivity.this, taskcolor));
        line1_num.setTextColor(getResources().getColor(taskcolor));
        line1_name.setTextColor(getResources().getColor(taskcolor));
        line2_num.setTextColor(getResources().getColor(taskcolor));
        line2_name.setTextColor(getResources().getColor(taskcolor));
        line3_num.setTextColor(getResources().getColor(taskcolor));
        line3_name.setTextColor(getResources().getColor(taskcolor));

        title_back_color.setText(WidgetThemeUtil.getBackTypeColorName(this, tempTitleBackColor));
        title_back_alpha.setText(tempTitleAlphaSeek + "%");
        // setProgress calls the seek bar listener when the value changes, which writes it back
        // into tempTitleAlphaSeek and sets the alpha again. If the bar clamps the number to its
        // range, the clamped value is what the temp field keeps and what save stores.
        title_back_alpha_seek.setProgress(tempTitleAlphaSeek);
        title_text_icon.setText(tempTitleTextIconColor == 0 ? "黑色" : "白色");
        task_back_color.setText(WidgetThemeUtil.getBackTypeColorName(this, tempTaskBackColor));
        task_back_alpha.setText(tempTaskAlphaSeek + "%");
        // Same round trip through the task seek bar listener for tempTaskAlphaSeek.
        task_back_alpha_seek.setProgress(tempTaskAlphaSeek);
        task_text_color.setText(tempTaskTextColor == 0 ? "黑色" : "白色");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts TCAgent page tracking keyed by the simple class name, and onPause ends it under
        // the same name.
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
        // Finishes the activity whenever it is paused, for example when another activity covers
        // it, which discards any temp values that were not saved.
        finish();
    }
}
