/*
 * Shows a rotating panel of press quotes alongside purchase and cancel buttons, animating the
 * panel in and out as the screen is entered or left. A handler created in onCreate drives the
 * quote runnables, and those callbacks are cleared when the screen is left. Purchase is handed to
 * the shared game controls, which also get the first chance to handle activity results; cancel and
 * back both return to the free title menu.
 */
package valrarix.canabalt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import fishapp.canrunrun33.R;
import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.ViewUtils;

public class MenuUpsellActivity extends BaseActivity {
    /**
     * Built once when the class loads; each entry already carries its colour spans, so display
     * code can use it as is.
     */
    static final SpannableString[] quotes = {
        formatQuote("Canabalt is pure genius.",
                    "necessarygames.com"),
        formatQuote("It's going to be quite some time before you find something so simple so thrilling again.",
                    "Offworld"),
        formatQuote("Canabalt is a fun diversion and sports slick, black and white pixel graphics.",
                    "IGN"),
        formatQuote("This \"daring escape\" platformer is simply beautiful and beautifully simple.",
                    "Kotaku"),
        formatQuote("Perhaps I long to luxuriate in the luscious pixel art. Perhaps I'm desperate to beat my own high scores. Perhaps I'm just in love with the game's pacing.",
                    "Destructoid"),
        formatQuote("Canabalt is actually much more intense than you'd assume of a game which requires a single finger to play.",
                    "GameSpy"),
        formatQuote("It's all very lovely and full of poignant subtext. And awesomeness. Canabalt is a prime example of a simple idea executed extremely well.",
                    "JayIsGames"),
        formatQuote("I have never seen a concept so richly and successfully realized in such a simple yet stunningly complete form. Canabalt represents the power and potential of small independent games.",
                    "gameinmind.com"),
        formatQuote("Music is another component that is just perfect - it enhances the strange and unsettling setting of the game and also gives a sense of speed with a hint of hope that quick feet might be the salvation to the horror.",
                    "bartsnews.net")
    };

    /**
     * Picked once per class load, so the starting quote stays the same for the life of the
     * process.
     */
    static int randomQuoteIndex = RandomUtil.randomInt(0, quotes.length);

    // Quote text in white, source in grey
    private static SpannableString formatQuote(String quote, String source) {
        // The result has the form "quote" source; with quote "Hi" and source "X" it is "Hi" X, six
        // characters.
        SpannableString formatted = new SpannableString(String.format("\"%s\" %s", quote, source));
        final int white = 0xffffffff;
        final int grey = 0xffb0b0bf;

        // Covers the opening mark, the quote text and the closing mark; for "Hi" this is 4, so
        // white spans indices 0 to 3.
        int s = quote.length() + 2;
        // Skips the separating space at index s, so e ends at the string's length; for source "X",
        // e is 4 + 1 + 1 = 6 and grey spans index 5.
        int e = s + 1 + source.length();

        formatted.setSpan(new ForegroundColorSpan(white), 0, s, 0);
        formatted.setSpan(new ForegroundColorSpan(grey), s + 1, e, 0);

        return formatted;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_upsell;
    }

    /**
     * Created in onCreate, so it is null until then and must exist before onLeaveTransition
     * removes callbacks from it.
     */
    Handler handler;

    final Runnable showRunnable = new PraiseCycleRunnable(this);
    final Runnable hideRunnable = new PraiseFadeOutRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        // Starts the quote cycle as soon as the activity is created, before any enter transition
        // runs.
        handler.post(showRunnable);
    }

    @Override
    protected void onEnterTransition(Class from) {
        findViewById(R.id.menu_upsell_button_cancel).requestFocus();
    }

    @Override
    protected void prepareLeave(Class from, ChainedTask tasks) {
        runTransition(tasks, Direction.OUT);
    }

    @Override
    protected void onLeaveTransition(Class to) {
        // Both runnables are dropped so that no queued quote update fires after this screen has
        // started leaving.
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);

        super.onLeaveTransition(to);
    }

    @Override
    protected void prepareEnter(Class to, ChainedTask tasks) {
        runTransition(tasks, Direction.IN);
    }

    /**
     * Entering fades the boxes from 0 to 1 over 1000 ms and leaves them visible; leaving fades
     * from 1 to 0 over 500 ms and leaves them invisible.
     */
    private void runTransition(ChainedTask tasks, Direction dir) {
        final boolean fadeIn = (Direction.IN == dir);
        final int vis = (fadeIn) ? View.VISIBLE : View.INVISIBLE;
        final float fromAlpha = (fadeIn) ? 0.0f : 1.0f;
        final float toAlpha = (fadeIn) ? 1.0f : 0.0f;

        AlphaAnimation fade = new AlphaAnimation(fromAlpha, toAlpha);
        fade.setDuration(fadeIn ? 1000 : 500);

        AnimationTask boxTask = new AnimationTask(vis, fade);
        boxTask.addView(findViewById(R.id.menu_upsell_features));
        boxTask.addView(findViewById(R.id.menu_upsell_praise_layout));
        boxTask.addView(findViewById(R.id.menu_upsell_bg));

        View cancelButton = findViewById(R.id.menu_upsell_button_cancel);
        // Entering moves the first value from -1.0 to 0.0 and leaving moves it from 0.0 to -1.0;
        // the purchase button uses the mirrored values 1.0 and 0.0.
        Animation cancel = ViewUtils.createSlideAnimation(cancelButton,
                (fadeIn) ? -1.0f : 0.0f,
                (fadeIn) ? 0.0f : -1.0f, 0.0f, 0.0f);
        cancel.setDuration(250);
        cancel.setInterpolator(new DecelerateInterpolator());

        AnimationTask cancelTask = new AnimationTask(vis, cancel);
        cancelTask.addView(cancelButton);

        View purchaseButton = findViewById(R.id.menu_upsell_button_purchase);
        Animation purchase = ViewUtils.createSlideAnimation(purchaseButton,
                (fadeIn) ? 1.0f : 0.0f,
                (fadeIn) ? 0.0f : 1.0f, 0.0f, 0.0f);
        purchase.setDuration(250);
        purchase.setInterpolator(new DecelerateInterpolator());

        AnimationTask purchaseTask = new AnimationTask(vis, purchase);
        purchaseTask.addView(purchaseButton);

        // All three tasks join the caller's chain, which decides when they run relative to each
        // other.
        tasks.addChild(boxTask);
        tasks.addChild(cancelTask);
        tasks.addChild(purchaseTask);
    }

    public void onCancelClicked(View view) {
        transitionTo(MenuTitleFreeActivity.class);
    }

    public void onPurchaseClicked(View view) {
        // The callback gets this activity so that the purchase outcome can be reported back to
        // this screen.
        GameGlobals.controls.startPurchase(new UpsellCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controls see every result first, and the base class handles only the ones they
        // decline.
        if (!GameGlobals.controls.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the cancel button instead of finishing the activity.
        transitionTo(MenuTitleFreeActivity.class);
    }
}
