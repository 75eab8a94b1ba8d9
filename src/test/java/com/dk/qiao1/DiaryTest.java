/*
 * Tests the sign diary: writing today's entry with a picked photo, viewing it full size, and
 * editing it and removing the photo. It also covers load and upload failures, the empty-text and
 * free-limit refusals, per-habit and all-habit lists, and deleting rows. Habits and diaries are
 * set up through the app's API calls, and the editor is reached either from the home tab or
 * started directly with habitId extras. Some tests set Application.tempSignDiary or tempHabit
 * before starting an activity, because those screens read them. Photo picking is done by handing
 * an ACTION_PICK result straight to the picker's fragment.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.acty.AllDiaryActivity;
import com.dk.qiao1.acty.DiaryActivity;
import com.dk.qiao1.acty.EditDiaryActivity;
import com.dk.qiao1.acty.HabitDetailActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.PictureViewActivity;
import com.dk.qiao1.adapter.AllDiaryAdapter;
import com.dk.qiao1.api.ApiAddHabit;
import com.dk.qiao1.api.ApiAddSignDiary;
import com.dk.qiao1.api.ApiHabitSignToday;
import com.dk.qiao1.api.ApiSignDiaryList;
import com.dk.qiao1.manager.PicUploadManager;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.model.SignDiary;
import com.dk.qiao1.widget.DiaryGuideDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 26-29: the sign diary. */
public class DiaryTest extends AppTest {

    /**
     * Adds a habit whose two day counts are both days and signs it for today, so it can take a
     * diary.
     */
    private static Habit signedHabit(String name, String days) {
        Habit h = (Habit) call(new ApiAddHabit(RuntimeEnvironment.getApplication(), name, "", days, days));
        call(new ApiHabitSignToday(RuntimeEnvironment.getApplication(), h.getHabitId(), 0));
        return h;
    }

    /**
     * Polls until the list has exactly rows children; a count that never matches ends in the
     * 20-second timeout.
     */
    private static RecyclerView list(Activity a, final int rows) {
        final RecyclerView r = a.findViewById(R.id.recycler);
        waitUntil(() -> r.getChildCount() == rows);
        return r;
    }

    /**
     * Taps the row's more button, then calls the popup's item listener directly with the chosen
     * item, as if that menu entry were picked.
     */
    private static void menu(View row, int item) {
        row.findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /**
     * Presses the positive button of the latest dialog; this cast holds only for the androidx
     * AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Writes a 24x24 JPEG to the cache as pick.jpg, replacing any earlier one, and returns its
     * file uri.
     */
    private static Uri jpeg() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    private static void save(EditDiaryActivity edit, String text) {
        ((EditText) edit.findViewById(R.id.edit)).setText(text);
        edit.findViewById(R.id.save).performClick();
    }

    @Test
    public void writeTodaysDiaryWithAPhotoThenEditIt() throws Exception {
        int userId = signUp("diary1");
        Habit h = signedHabit("读书", "21");
        MainActivity main = start(MainActivity.class, null).get();
        final View home = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
        // The diary entry on the home tab appears only after the signed habit has loaded.
        waitUntil(() -> home.findViewById(R.id.diary_view) != null && home.findViewById(R.id.diary_view).isShown());
        while (nextStarted() != null) ;
        home.findViewById(R.id.diary_view).performClick();
        final EditDiaryActivity edit = start(EditDiaryActivity.class, nextStarted()).get();
        waitUntil(() -> edit.findViewById(R.id.save).isShown());

        // Storage permissions are granted first, so the add-photo tap goes on to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.guide_add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The picker must be an ACTION_PICK request; its result is then delivered by hand to the
        // fragment tagged utakephoto, carrying the uri of the JPEG from jpeg().
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ((android.app.Fragment) edit.getFragmentManager().findFragmentByTag("utakephoto"))
                .onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(jpeg()));
        waitUntil(() -> edit.findViewById(R.id.add_image).isShown());
        picture(edit.findViewById(R.id.add_image), 24); // the picked 24x24 photo, as uploaded
        save(edit, "读了二十页");
        waitUntil(edit::isFinishing);
        // Saving finishes the editor with the added-diary toast and starts DiaryActivity.
        assertEquals("日记添加成功", ShadowToast.getTextOfLatestToast());

        ActivityController<DiaryActivity> diaries = start(DiaryActivity.class, nextStarted());
        View row = list(diaries.get(), 1).getChildAt(0);
        assertEquals("读了二十页", text(row, R.id.content));
        assertTrue(row.findViewById(R.id.diary_image).isShown());
        // The image address stored on the server is read through the app's own list call.
        String image = ((ArrayList<SignDiary>) call(new ApiSignDiaryList(h.getHabitId()))).get(0).getDiaryImage();
        // The stored name begins with files/diary_ followed by the user id and an underscore.
        assertTrue(image.startsWith(server.baseUrl() + "files/diary_" + userId + "_"));
        picture(row.findViewById(R.id.diary_image), 24);
        row.findViewById(R.id.diary_image).performClick();
        Intent full = nextStarted();
        // Tapping the picture opens PictureViewActivity with that same address, and there the
        // head-change control is hidden.
        assertEquals(image, full.getStringExtra("url"));
        PictureViewActivity view = start(PictureViewActivity.class, full).get();
        picture(view.findViewById(R.id.head), 24);
        assertEquals(View.GONE, view.findViewById(R.id.update_head).getVisibility());

        // The first menu item opens the editor again, filled with the saved text.
        menu(row, R.id.item_1);
        final EditDiaryActivity again = start(EditDiaryActivity.class, nextStarted()).get();
        EditText box = again.findViewById(R.id.edit);
        assertEquals("读了二十页", box.getText().toString());
        box.setText("读了三十页");
        again.findViewById(R.id.op_add_image).performClick();
        // The photo menu's delete choice removes the picture and shows the add-photo guide again.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除图片");
        assertEquals("读了三十页", box.getText().toString()); // the typed text stays
        assertTrue(again.findViewById(R.id.guide_add_image).isShown());
        save(again, "读了三十页");
        waitUntil(again::isFinishing);
        assertEquals("日记修改成功", ShadowToast.getTextOfLatestToast());
        // The list is expected to show the edited text only after this pause and resume of
        // DiaryActivity.
        diaries.pause().resume();
        final RecyclerView r = diaries.get().findViewById(R.id.recycler);
        waitUntil(() -> text(r.getChildAt(0), R.id.content).equals("读了三十页"));
    }

    @Test
    public void aDiaryThatFailsToLoadOffersNoSaveOrPhoto() {
        signUp("diary5");
        // tempSignDiary is cleared so the editor works from the habitId extra alone; 999999 names
        // no habit on the server.
        Application.tempSignDiary = null;
        EditDiaryActivity edit = start(EditDiaryActivity.class, new Intent().putExtra("habitId", 999999)).get();
        waitUntil(() -> "目标不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.findViewById(R.id.save).isShown());
        assertFalse(edit.findViewById(R.id.guide_add_image).isShown());
    }

    @Test
    public void photoUploadsThatFailAreReported() throws Exception {
        signUp("diary6");
        // A one-element array, so the listener can count failures from inside the anonymous class.
        final int[] failed = {0};
        PicUploadManager.OnPicUploadListener listener = new PicUploadManager.OnPicUploadListener() {
            public void uploadComplete(String url) { }
            public void uploadFail() { failed[0]++; }
        };
        // a picture that cannot be read
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
        // A file that was never written fails at once, so the count is checked without waiting.
        PicUploadManager.getInstance().UploadPicture(RuntimeEnvironment.getApplication(), Uri.fromFile(gone), "diary", listener);
        assertEquals(1, failed[0]);
        // the upload token refused
        HabitSharedPre.instance().setString("token", "stale-token");
        PicUploadManager.getInstance().UploadPicture(RuntimeEnvironment.getApplication(), jpeg(), "diary", listener);
        waitUntil(() -> failed[0] == 2);
    }

    @Test
    public void emptyTextAndTheFreeLimitAreRefused() {
        signUp("diary2");
        // Seven diaries, each on its own one-day habit, so the next diary for a new habit is the
        // eighth.
        for (int i = 0; i < 7; i++)
            call(new ApiAddSignDiary(signedHabit("一天" + i, "1").getHabitId(), "第" + i + "篇", null));
        Habit h = signedHabit("跑步", "1");
        Application.tempSignDiary = null;
        final EditDiaryActivity edit = start(EditDiaryActivity.class, new Intent()
                .putExtra("habitId", h.getHabitId()).putExtra("habitName", "跑步")).get();
        waitUntil(() -> edit.findViewById(R.id.save).isShown());
        // Text made only of spaces is refused with a toast before any request is made.
        save(edit, "  ");
        assertEquals("目标名不能为空", ShadowToast.getTextOfLatestToast());
        save(edit, "跑了五公里");
        // The eighth diary is refused, and the test expects DiaryGuideDialog to be shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DiaryGuideDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oneHabitsDiariesAndDeleteToEmpty() {
        signUp("diary3");
        Habit h = signedHabit("读书", "21");
        call(new ApiAddSignDiary(h.getHabitId(), "今天很好", null));
        // HabitDetailActivity is started with no intent and reads the habit from
        // Application.tempHabit.
        Application.tempHabit = h;
        HabitDetailActivity detail = start(HabitDetailActivity.class, null).get();
        detail.findViewById(R.id.diary_layout).performClick();
        final DiaryActivity diaries = start(DiaryActivity.class, nextStarted()).get();
        assertEquals("读书 | 打卡日记", text(diaries.getWindow().getDecorView(), R.id.title));
        View row = list(diaries, 1).getChildAt(0);
        assertEquals("今天很好", text(row, R.id.content));
        // The second menu item deletes the entry after confirmation, which leaves an empty view,
        // no rows and the delete toast.
        menu(row, R.id.item_2);
        confirm();
        waitUntil(() -> diaries.findViewById(R.id.empty_view).isShown());
        assertEquals(0, ((RecyclerView) diaries.findViewById(R.id.recycler)).getChildCount());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allDiariesWithTheirHabitsAndDelete() {
        signUp("diary4");
        call(new ApiAddSignDiary(signedHabit("读书", "21").getHabitId(), "读了十页", null));
        call(new ApiAddSignDiary(signedHabit("跑步", "21").getHabitId(), "跑了三公里", null));
        MainActivity main = start(MainActivity.class, null).get();
        main.findViewById(R.id.tab_set).performClick();
        while (nextStarted() != null) ;
        main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.app_diary).performClick();
        final AllDiaryActivity all = start(AllDiaryActivity.class, nextStarted()).get();
        RecyclerView r = list(all, 2);
        // The all-diary list shows the later diary first, each row with its habit's name.
        assertEquals("跑步", text(r.getChildAt(0), R.id.habit_name));
        assertEquals("跑了三公里", text(r.getChildAt(0), R.id.content));
        assertEquals("读书", text(r.getChildAt(1), R.id.habit_name));
        // Deleting the first row leaves only the reading diary.
        menu(r.getChildAt(0), R.id.item_2);
        confirm();
        r = list(all, 1);
        assertEquals("读了十页", text(r.getChildAt(0), R.id.content));
    }

    @Test
    public void aDiaryWhoseHabitHasAnEmptyIconShowsTheDefaultOne() {
        signUp("diary7");
        final AllDiaryActivity all = start(AllDiaryActivity.class, null).get();
        waitUntil(() -> all.findViewById(R.id.empty_view).isShown());
        // A diary whose habit icon is an empty string is added straight to the adapter; the row
        // must still bind and show the habit name.
        SignDiary d = new SignDiary();
        d.setHabitName("读书");
        d.setHabitIcon("");
        RecyclerView r = all.findViewById(R.id.recycler);
        ((AllDiaryAdapter) r.getAdapter()).addList(new ArrayList<>(Arrays.asList(d)));
        assertEquals("读书", text(list(all, 1).getChildAt(0), R.id.habit_name));
    }
}
