/*
 * Exercises MenuActivity as the app starts it. The tests cover the ad banner against the stored
 * and reported subscription, the buttons that start games and settings, and settings carried into
 * the next game. They also cover the about dialog and the exit path that ends in CloseAppActivity.
 * Clicks go through a helper that idles the main looper and returns the activity the menu started.
 */
package com.games.fiveinarow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.games.fiveinarow.activities.CloseAppActivity;
import com.games.fiveinarow.activities.GameActivity;
import com.games.fiveinarow.activities.MenuActivity;
import com.games.fiveinarow.activities.SettingsActivity;
import com.games.fiveinarow.dialogs.AboutDialog;
import com.games.fiveinarow.utils.FiveinarowAI;
import com.games.fiveinarow.utils.SessionManager;
import com.games.fiveinarow.utils.SoundUtils;
import com.games.fiveinarow.views.BoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * What the menu does, from MenuActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Each test gets a menu that has already been created, started and resumed; a test may replace
     * it with a freshly built one.
     */
    private MenuActivity mMenu = Robolectric.buildActivity(MenuActivity.class).setup().get();

    /**
     * Clicks the view, idles the looper so that any interstitial step and posted start have run,
     * then returns the next started intent, or null if none was started.
     */
    private Intent click(int id) {
        mMenu.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mMenu).getNextStartedActivity();
    }

    @Test
    public void bannerShowsUntilTheStoreReportsASubscription() throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // A stored true is set before the menu starts; the assert after idling shows that the new
        // menu resets it to false until the store reports a purchase.
        session.setSubscription(true);
        mMenu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session.getSubscription());
        View banner = mMenu.findViewById(R.id.act_mnu_adv_bottom);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Reporting one current purchase whose JSON names remove.advertisement.yearly makes the
        // menu store the flag and hide the banner.
        mMenu.onQueryCurrentPurchases(Collections.singletonList(
                new Purchase("{\"productId\":\"remove.advertisement.yearly\"}", "")));
        assertTrue(session.getSubscription());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void buttonsStartTheGamesAndSettingsAfterTheInterstitial() {
        Intent one = click(R.id.act_mnu_btn_new_game_one_player);
        assertEquals(GameActivity.class.getName(), one.getComponent().getClassName());
        // The one-player button sends game_mode 1 and the two-player button sends 0; -1 is only
        // the default returned when the extra is missing.
        assertEquals(1, one.getIntExtra("game_mode", -1));
        assertEquals(0, click(R.id.act_mnu_btn_new_game_two_player).getIntExtra("game_mode", -1));
        assertEquals(SettingsActivity.class.getName(), click(R.id.act_mnu_btn_settings).getComponent().getClassName());
    }

    @Test
    public void settingsChangedReachTheNextGame() throws Exception {
        // The settings screen is built from the intent the settings button sent, and three
        // preferences are set through it: board size 15, difficulty 3 and sound off.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                click(R.id.act_mnu_btn_settings)).setup().get();
        ((ListPreference) settings.findPreference("pref_board_size")).setValue("15");
        ((ListPreference) settings.findPreference("pref_computer_difficulty")).setValue("3");
        ((CheckBoxPreference) settings.findPreference("pref_music_enable")).setChecked(false);

        // A two-player game started afterwards reads those values when it is created, so the
        // asserts see size 15 on the board and level 3 in the AI singleton.
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                click(R.id.act_mnu_btn_new_game_two_player)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BoardView board = game.findViewById(R.id.act_main_bv_main);
        assertEquals(15, board.getRowColSize());
        assertEquals(3, FiveinarowAI.getInstance().getLevel());

        // Reflection reaches the singleton's sound pool so its shadow can report which sounds were
        // played.
        Field pool = SoundUtils.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        ShadowSoundPool sound = shadowOf((android.media.SoundPool) pool.get(SoundUtils.getInstance(game)));
        // Clearing first drops any plays recorded before this game.
        sound.clearPlayed();
        GameActivityTest.tap(board, 7, 7);
        assertEquals(1, board.getData()[7][7]);
        // With sound off, the stone is placed but the move sound is not played.
        assertFalse(sound.wasResourcePlayed(R.raw.move));
        ((CheckBoxPreference) settings.findPreference("pref_music_enable")).setChecked(true);
        // A fresh game is started after sound is turned back on, since the preference is read when
        // a game begins; its first stone plays the sound in the same shared pool.
        GameActivityTest.tap(GameActivityTest.startGame(0).findViewById(R.id.act_main_bv_main), 7, 7);
        assertTrue(sound.wasResourcePlayed(R.raw.move));
    }

    @Test
    public void aboutShowsItsDialog() {
        click(R.id.act_mnu_btn_about);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        // The about button shows the dialog at once, not only after an interstitial.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitAsksThenClosesTheApp() {
        click(R.id.act_mnu_btn_exit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit ?", shadowOf(confirm).getMessage().toString());
        // The negative button only dismisses the prompt, so the menu keeps running.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(mMenu.isFinishing());

        // Back raises the same prompt; its positive button starts CloseAppActivity with the
        // close_app action and finishes the menu.
        mMenu.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent close = shadowOf(mMenu).getNextStartedActivity();
        assertEquals(CloseAppActivity.class.getName(), close.getComponent().getClassName());
        assertEquals("close_app", close.getAction());
        assertTrue(mMenu.isFinishing());
        // CloseAppActivity started from that intent is already finishing after its create step.
        assertTrue(Robolectric.buildActivity(CloseAppActivity.class, close).create().get().isFinishing());
    }
}
