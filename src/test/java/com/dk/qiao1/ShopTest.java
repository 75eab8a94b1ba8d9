/*
 * Drives the shop screen end to end through Robolectric and the `server` fixture from AppTest.
 * Each test signs up an account and may grant it tomatoes, opens ShopActivity, then checks the
 * header, the lottery row and the goods rows. The helpers chain together: `shop` waits for the
 * five-item list with the expected header, `row` scrolls to a position and returns its bound row,
 * `detail` taps a goods row and builds the GoodsDetailActivity from the intent it fired, and
 * `exchange` fills and confirms the exchange dialog. The exchange tests read results back twice,
 * once through the records screen and once by calling the API classes directly.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.acty.GoodsDetailActivity;
import com.dk.qiao1.acty.GoodsExListActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.ShopActivity;
import com.dk.qiao1.api.ApiExchangeGoods;
import com.dk.qiao1.api.ApiGetUsedExp;
import com.dk.qiao1.api.ApiGoodsList;
import com.dk.qiao1.model.Goods;
import com.dk.qiao1.model.UsedExp;
import com.dk.qiao1.widget.GoodsExchangeDialog;
import com.dk.qiao1.widget.LotteryDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Jobs 37-40: the tomato shop, its lottery and exchanges. */
public class ShopTest extends AppTest {

    /**
     * Builds the exact header text with the same spacing and newline the screen uses: total
     * tomatoes, tomatoes left, and the fixed cost of 15 per draw. For example, info(100, 85) is
     * the header after one losing draw from 100.
     */
    private static String info(int total, int left) {
        return "总番茄：" + total + "       剩余可用番茄：" + left + "\n每次抽奖消耗15番茄";
    }

    /**
     * Scrolling comes first because a RecyclerView binds holders only for laid-out positions.
     * findViewHolderForAdapterPosition returns null until that happens, which is why the second
     * lookup waits.
     */
    private static View row(final RecyclerView r, final int position) {
        r.scrollToPosition(position);
        waitUntil(() -> r.findViewHolderForAdapterPosition(position) != null);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView shop(final String info) {
        final RecyclerView r = start(ShopActivity.class, null).get().findViewById(R.id.recycler);
        // The list counts as ready only when it holds all five items (header, lottery and three
        // goods) and row 0 shows the expected counts. Those counts arrive from the server after
        // the activity starts.
        waitUntil(() -> r.getAdapter().getItemCount() == 5 && text(row(r, 0), R.id.info_text).equals(info));
        return r;
    }

    /**
     * Returns the detail screen for the goods row at `position`, built from the intent the row
     * click recorded.
     */
    private static GoodsDetailActivity detail(RecyclerView goods, int position) {
        while (nextStarted() != null) ;
        row(goods, position).findViewById(R.id.cell_layout).performClick();
        // The click only records an intent; `start` is what actually builds GoodsDetailActivity
        // from it.
        return start(GoodsDetailActivity.class, nextStarted()).get();
    }

    /**
     * Returns the dialog so callers can check whether it stayed open after confirm. The mail field
     * is always filled, so only name, phone and address vary between tests.
     */
    private static Dialog exchange(GoodsDetailActivity detail, String name, String phone, String address) {
        detail.findViewById(R.id.exchange).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Checks the dialog type before its fields are looked up by id.
        assertTrue(d instanceof GoodsExchangeDialog);
        ((EditText) d.findViewById(R.id.person_name)).setText(name);
        ((EditText) d.findViewById(R.id.person_phone)).setText(phone);
        ((EditText) d.findViewById(R.id.person_mail)).setText("zs@example.com");
        ((EditText) d.findViewById(R.id.person_address)).setText(address);
        d.findViewById(R.id.confirm).performClick();
        return d;
    }

    @Test
    public void shopShowsGoodsAndTomatoes() {
        // Grants 100 tomatoes before the shop opens, so the header reads 100 total and 100 left.
        server.giveExp(signUp("shop1"), 100);
        MainActivity main = start(MainActivity.class, null).get();
        main.findViewById(R.id.tab_circle).performClick();
        while (nextStarted() != null) ;
        // The shop entry lives in the fragment tagged tab1, which the circle tab click shows.
        main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.shop_layout).performClick();
        assertEquals(ShopActivity.class.getName(), nextStarted().getComponent().getClassName());
        RecyclerView r = shop(info(100, 100));
        // Row 1 holds the lottery wheel; rows 2 to 4 hold the goods.
        assertTrue(row(r, 1).findViewById(R.id.lotteryView).isShown());
        String[] names = {"番茄书签", "习惯手账本", "番茄抱枕"};
        // Goods rows follow the server's order, so row i + 2 must carry names[i].
        for (int i = 0; i < 3; i++) assertEquals(names[i], text(row(r, i + 2), R.id.line_1));
        assertEquals("番茄免费兑换：60", text(row(r, 2), R.id.line_3));
    }

    @Test
    public void lotteryCostsFifteenAndNamesTheServersPrize() {
        int userId = signUp("shop2");
        // A fresh account has 0 tomatoes, so the first draw is refused with a toast and nothing is
        // spent.
        RecyclerView r = shop(info(0, 0));
        View wheel = row(r, 1).findViewById(R.id.lotteryView);
        wheel.performClick();
        waitUntil(() -> "番茄不足，无法抽奖".equals(ShadowToast.getTextOfLatestToast()));
        // After the grant, the screen is not reopened; the header below must refresh by itself
        // after the draw.
        server.giveExp(userId, 100);
        wheel.performClick();
        // The wheel animates on the main looper, so each check advances it by 200 ms until the
        // result dialog appears.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog() instanceof LotteryDialog;
        });
        String prize = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.result_name);
        // The prize text is either a number followed by the tomato word, parsed into `won`, or the
        // no-prize text, which counts as 0.
        int won = prize.endsWith("番茄") ? Integer.parseInt(prize.replace("番茄", "")) : 0;
        assertTrue(prize, won > 0 || prize.equals("谢谢参与"));
        // A draw costs 15 and the prize is added to both counts. A prize of 5 gives total 105 and
        // 90 left; no prize gives 100 and 85.
        waitUntil(() -> text(row(r, 0), R.id.info_text).equals(info(100 + won, 85 + won)));
    }

    @Test
    public void exchangeGoodsThenSeeTheRecord() {
        server.giveExp(signUp("shop3"), 100);
        RecyclerView r = shop(info(100, 100));
        // Row 2 is the first goods item, whose free-exchange price is 60.
        final GoodsDetailActivity detail = detail(r, 2);
        assertEquals("剩余数量：20", text(detail.getWindow().getDecorView(), R.id.inventory));
        exchange(detail, "张三", "13800000000", "北京市海淀区");
        // A successful exchange finishes the detail screen and then starts the records screen read
        // below.
        waitUntil(detail::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        final Activity records = start(GoodsExListActivity.class, nextStarted()).get();
        View record = row((RecyclerView) records.findViewById(R.id.recycler), 0);
        assertEquals("兑换奖品：番茄书签", text(record, R.id.goods_name));
        assertEquals("收货地址：北京市海淀区", text(record, R.id.goods_person_address));
        // Used tomatoes equal the single 60-tomato exchange.
        assertEquals(60, ((UsedExp) call(new ApiGetUsedExp())).getUsedExp());
        // Stock of the first goods item drops from the 20 shown on the detail screen to 19.
        assertEquals(19, ((ArrayList<Goods>) call(new ApiGoodsList())).get(0).getInventory());
    }

    @Test
    public void emptyFieldAndTooFewTomatoesAreRefused() {
        signUp("shop4");
        // The account has 0 tomatoes, so the exchange can only fail.
        GoodsDetailActivity detail = detail(shop(info(0, 0)), 2);
        // An empty phone is refused before any request, and the dialog stays open for correction.
        Dialog d = exchange(detail, "张三", "", "北京市海淀区");
        assertEquals("请填写姓名和手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.person_phone)).setText("13800000000");
        d.findViewById(R.id.confirm).performClick();
        waitUntil(() -> "番茄不足".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal no records screen is started.
        assertNull(nextStarted());
    }

    @Test
    public void exchangeRecords() {
        server.giveExp(signUp("shop5"), 100);
        // The record is created through the API with goods id 1, bypassing the UI, so only the
        // records list is under test.
        call(new ApiExchangeGoods(1, "李四", "13900000000", "ls@example.com", "上海市"));
        ShopActivity shop = start(ShopActivity.class, null).get();
        shop.findViewById(R.id.exchange_list).performClick();
        Activity records = start(GoodsExListActivity.class, nextStarted()).get();
        View record = row((RecyclerView) records.findViewById(R.id.recycler), 0);
        // The record shows the 60 tomatoes the exchange cost.
        assertEquals("消耗番茄：60", text(record, R.id.goods_exp));
        assertEquals("收货人：李四", text(record, R.id.goods_person_name));
        assertEquals("邮箱：ls@example.com", text(record, R.id.goods_person_mail));
    }
}
