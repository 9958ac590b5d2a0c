/*
 * Drives the launcher's menu screen under Robolectric. Each test writes the version keys the menu
 * reads from preferences and may take the network away. It then launches the menu through
 * Start.launch, clicks buttons and advances the paused main looper with later(). Last, it checks
 * the dialogs, toasts, started intents and button backgrounds that result. started() and opened()
 * pop the menu's queue of started intents, so each call sees the next one. A loaded ad, an offline
 * start and landscape each give the two buttons different backgrounds, which shows which path ran.
 */
package com.elsato.hassanshakosh;

import static android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH;
import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_ETHERNET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Store page the menu opens from its store button, and from the update dialog when no
     * update_url is saved.
     */
    static final String MARKET = "market://details?id=com.elsato.hassanshakosh";
    /**
     * Toast text the menu shows when a page needs a network that is missing.
     */
    static final String OFFLINE = "عليك تفعيل خدمة الانترنت للمواصلة";

    Context app = RuntimeEnvironment.getApplication();
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);

    @Before
    public void upToDate() {
        // With version "online" the menu shows no update dialog, as the first test checks; tests
        // that need the update path overwrite it.
        save("online", null);
    }

    /**
     * Writes to the file named by the package name plus PF. A null value removes the key, and
     * commit() has finished before the menu launches and reads it.
     */
    void save(String version, String updateUrl) {
        app.getSharedPreferences(app.getPackageName() + "PF", Context.MODE_PRIVATE).edit()
                .putString("version", version).putString("update_url", updateUrl).commit();
    }

    /**
     * After this, menuActivity.isNetworkAvailable returns false and the menu ends up with no ad,
     * as the tests below assert.
     */
    void offline() {
        shadowOf(connectivity).setDefaultNetworkActive(false);
    }

    /**
     * Casts whatever the launcher intent starts, so this throws if menuActivity is no longer the
     * launcher activity.
     */
    static menuActivity menu() throws Exception {
        return (menuActivity) Start.launch();
    }

    /**
     * Moves the main looper's clock forward and runs every task due by then; 300 and then 1000 ms
     * reach the wait dialog and then the screen change.
     */
    static void later(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Drawables from separate getDrawable calls are different objects, so the comparison uses
     * their shared constant state.
     */
    static void assertBackgrounds(Activity menu, int start, int favorite) {
        assertEquals(menu.getDrawable(start).getConstantState(), menu.findViewById(R.id.btn_start).getBackground().getConstantState());
        assertEquals(menu.getDrawable(favorite).getConstantState(), menu.findViewById(R.id.btn_favorite).getBackground().getConstantState());
    }

    /**
     * Pops the next intent started for result and checks its target class and that the menu is
     * finishing. It returns the intent with its options bundle, which is null when no transition
     * was requested.
     */
    static IntentForResult opened(Activity menu, Class<?> screen) {
        IntentForResult next = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        return next;
    }

    /**
     * Pops the next plain started intent, or returns null when none is queued.
     */
    static Intent started(Activity menu) {
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void opensFullScreenAndShowsTheLoadedAd() throws Exception {
        // With a network the ad loads during launch, so the buttons keep their ad-state
        // backgrounds, and an up-to-date version brings no dialog.
        menuActivity menu = menu();
        assertNotNull(menu.findViewById(R.id.singerImg));
        assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(menu.getString(R.string.interstitial_id), menu.AD_UNIT_ID);
        assertNotNull(menu.interstitialAd);
        assertBackgrounds(menu, R.drawable.menu_left_btn, R.drawable.menu_right_btn);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void anOldVersionMustUpdate() throws Exception {
        // An old version with a saved URL shows a dialog that cannot be cancelled; its update
        // button opens that URL and closes the menu.
        save("1.0", "https://example.com/update");
        menuActivity menu = menu();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelable());
        update.findViewById(R.id.btn_update).performClick();
        assertEquals("https://example.com/update", started(menu).getDataString());
        assertTrue(menu.isFinishing());
        // With no version saved the dialog still shows, and with no URL the button falls back to
        // the store page.
        save(null, null);
        menu = menu();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        assertEquals(MARKET, started(menu).getDataString());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void updateCheckBranches() throws Exception {
        save(null, null);
        menuActivity menu = menu();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exitupdate).performClick();
        assertTrue(menu.isFinishing());
        assertNull(started(menu));
        // Only the first of these three launches shows a dialog: "online" needs no update, and an
        // offline start skips the check even for 1.0, so the count stays 1.
        save("online", null);
        menu();
        save("1.0", null);
        offline();
        menu();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void songsShowTheAdThenOpenThePlayer() throws Exception {
        menuActivity menu = menu();
        // With an ad loaded, 300 ms after the click a wait dialog is up and nothing has started.
        // After 1000 ms more the dialog is gone and the player opens for result with transition
        // options, and the buttons now have their no-ad backgrounds.
        menu.findViewById(R.id.btn_start).performClick();
        later(300);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertNull(started(menu));
        later(1000);
        assertFalse(wait.isShowing());
        IntentForResult next = opened(menu, playerActivity.class);
        assertNotNull(next.options);
        assertBackgrounds(menu, R.drawable.rnd_topleft, R.drawable.rnd_topright);
        View player = Robolectric.buildActivity(playerActivity.class, next.intent).setup().get().findViewById(android.R.id.content);
        assertEquals("imageTransition", ((ViewGroup) player).getChildAt(0).getTransitionName());
    }

    @Test
    public void withoutAnAdTheSongsOpenAtOnce() throws Exception {
        // Offline, no ad loads, so the buttons start with the no-ad backgrounds and the click
        // opens the player within 300 ms without a wait dialog.
        offline();
        menuActivity menu = menu();
        assertNull(menu.interstitialAd);
        assertBackgrounds(menu, R.drawable.rnd_topleft, R.drawable.rnd_topright);
        menu.findViewById(R.id.btn_start).performClick();
        later(300);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertNotNull(opened(menu, playerActivity.class).options);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHasItsOwnBackgroundsAndFades() throws Exception {
        offline();
        menuActivity menu = menu();
        // In landscape the buttons use other drawables, and the player starts with null options,
        // so no transition bundle is passed.
        assertBackgrounds(menu, R.drawable.rnd_toptotal, R.drawable.rnd_not);
        menu.findViewById(R.id.btn_start).performClick();
        later(300);
        assertNull(opened(menu, playerActivity.class).options);
    }

    @Test
    public void emptyFavouritesSendToTheSongs() throws Exception {
        menuActivity menu = menu();
        // With an empty table and an ad loaded, the favourites button goes through the same 300
        // plus 1000 ms. It then shows the empty-list toast and opens the songs screen instead.
        menu.findViewById(R.id.btn_favorite).performClick();
        later(300);
        later(1000);
        assertEquals("قائمتك المفضلة فارغة .. توجيه لقائمة الأغاني", ShadowToast.getTextOfLatestToast());
        opened(menu, playerActivity.class);
    }

    @Test
    public void savedFavouritesOpenTheirScreen() throws Exception {
        ContentValues song = new ContentValues();
        song.put("title", "song");
        // With one saved row, and offline so that there is no ad, 300 ms is enough for the
        // favourites screen to open without a toast.
        new TableControllerMusic(app).getWritableDatabase().insert(TableControllerMusic.TABLE, null, song);
        offline();
        menuActivity menu = menu();
        menu.findViewById(R.id.btn_favorite).performClick();
        later(300);
        assertNull(ShadowToast.getLatestToast());
        assertNotNull(opened(menu, FavoriteActivity.class).options);
    }

    @Test
    public void backOpensTheExitDialog() throws Exception {
        menuActivity menu = menu();
        // Both the down and the up event are sent, because a back press is handled only when the
        // pressed key is released.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("إغلاق التطبيق", ((TextView) exit.findViewById(R.id.txt_exit)).getText().toString());
        assertEquals("شارك التطبيق الآن", ((TextView) exit.findViewById(R.id.txt_minimise)).getText().toString());
        assertEquals("قيمنا + ترك تعليق", ((TextView) exit.findViewById(R.id.txt_home)).getText().toString());
        assertEquals(View.GONE, exit.findViewById(R.id.btn_rate).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.pub_btn).getVisibility());

        // Share goes through a chooser that wraps a plain-text intent; its subject and its text
        // each contain one of the app's string resources.
        exit.findViewById(R.id.btn_minimise).performClick();
        Intent chooser = started(menu);
        assertEquals("شارك التطبيق عبر ...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains(menu.getString(R.string.singer_name)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(menu.getString(R.string.bitly_link)));

        // The review button opens the store page; the exit button closes the dialog and then the
        // menu.
        exit.findViewById(R.id.btn_home).performClick();
        assertEquals(MARKET, started(menu).getDataString());
        exit.findViewById(R.id.btn_exit).performClick();
        assertFalse(exit.isShowing());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void privacyPolicyShowsTheShippedPage() throws Exception {
        menuActivity menu = menu();
        menu.findViewById(R.id.btn_privacy).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        WebView page = privacy.findViewById(R.id.wv_content);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        // The page is read from the app's assets, so a missing or empty asset fails the test here.
        assertTrue(menu.getAssets().open("privacy_policy.html").available() > 0);
        privacy.findViewById(R.id.btn_cancel).performClick();
        assertFalse(privacy.isShowing());
    }

    @Test
    public void moreAppsShowsTheRemotePage() throws Exception {
        menuActivity menu = menu();
        menu.findViewById(R.id.btn_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // This dialog fills the screen height and enables JavaScript for an https page.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, more.getWindow().getAttributes().height);
        assertEquals("مكتبة تطبيقاتنا", ((TextView) more.findViewById(R.id.txt_rate)).getText().toString());
        WebView page = more.findViewById(R.id.wv_content);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
        more.findViewById(R.id.btn_cancel).performClick();
        assertFalse(more.isShowing());
    }

    @Test
    public void pagesNeedANetwork() throws Exception {
        offline();
        menuActivity menu = menu();
        menu.findViewById(R.id.btn_privacy).performClick();
        menu.findViewById(R.id.btn_more).performClick();
        // Offline, both page buttons only show a toast: two toasts with the offline text and no
        // dialog.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void storeButtonOpensTheStorePage() throws Exception {
        menuActivity menu = menu();
        menu.findViewById(R.id.btn_store).performClick();
        Intent store = started(menu);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(MARKET, store.getDataString());
    }

    /**
     * Replaces the active network's capabilities with a single given transport, then asks the
     * network check again.
     */
    boolean withTransport(int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        return menuActivity.isNetworkAvailable(app);
    }

    @Test
    public void networkCheckAcceptsOnlyRealTransports() {
        // The default capabilities pass and so do cellular and ethernet. Bluetooth alone fails, a
        // null context gives false instead of throwing, and so does an inactive network.
        assertTrue(menuActivity.isNetworkAvailable(app));
        assertTrue(withTransport(TRANSPORT_CELLULAR));
        assertTrue(withTransport(TRANSPORT_ETHERNET));
        assertFalse(withTransport(TRANSPORT_BLUETOOTH));
        assertFalse(menuActivity.isNetworkAvailable(null));
        offline();
        assertFalse(menuActivity.isNetworkAvailable(app));
    }
}
