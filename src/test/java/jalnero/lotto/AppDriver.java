/*
 * Runs LottozoApp under Robolectric for tests. The constructor serves a folder of draw files
 * through DrawFileServer and puts its base URL in the lotto.files system property before any start
 * builds the activity. After each start, tap or drawer step, the driver drains the main looper so
 * the next check sees a settled screen. Views are found by walking the window from the decor view:
 * the page container is recognized by the package of its first child, and the text, type and
 * tooltip searches recurse depth-first, skipping hidden subtrees everywhere except in allViews.
 */
package jalnero.lotto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fileserver.DrawFileServer;

/**
 * Runs LottozoApp as a user does: draw files come from the stand-in server, taps and texts go
 * through the views.
 */
public class AppDriver {
    public final File folder;
    public final DrawFileServer server;
    /**
     * Each start call replaces both controller and app, so they always refer to the latest
     * activity built.
     */
    public ActivityController<LottozoApp> controller;
    public LottozoApp app;

    /**
     * Serves the folder (a new empty one when null) and points the app at it
     */
    public AppDriver(File folder) throws IOException {
        // A null folder gets a fresh temporary directory, so the driver starts with no draw files.
        this.folder = folder != null ? folder : Files.createTempDirectory("draws").toFile();
        server = new DrawFileServer(this.folder);
        // The property is process-wide, so a later driver overwrites it.
        System.setProperty("lotto.files", server.getBaseUrl());
    }

    public LottozoApp start() {
        controller = Robolectric.buildActivity(LottozoApp.class).setup();
        app = controller.get();
        settle();
        return app;
    }

    /**
     * Starts the app on the game page stored under "page", as a later start does
     */
    public View startOn(String page) {
        // commit is synchronous, so the page value is stored before start builds the activity.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("LottozoApp", 0).edit()
                .putString("page", page).commit();
        start();
        return topPage();
    }

    public void stop() {
        // Only the server is stopped; the activity and the lotto.files property stay as they are.
        server.stop();
    }

    /**
     * Waits for the downloads started so far, then runs what they posted to the main thread
     */
    public void settle() {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch task runs only after
        // every task queued before it has finished. Three rounds allow work posted in one round to
        // queue more tasks for the next.
        for(int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                // The await result is ignored, so after 20 seconds the round goes on even if tasks
                // are still running.
                done.await(20, TimeUnit.SECONDS);
            } catch(InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling the main looper runs what the background tasks posted back, and that may
            // queue further tasks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * @return The page on top of the stack
     */
    public View topPage() {
        ViewGroup container = findContainer(app.getWindow().getDecorView());
        // Pages are stacked in child order, so the last child is on top. An empty container gives
        // index -1, for which getChildAt returns null.
        return container.getChildAt(container.getChildCount() - 1);
    }

    /**
     * Depth-first search for the first FrameLayout whose first child's class lies in the
     * jalnero.lotto.view package. It returns null when nothing under the view qualifies.
     */
    private static ViewGroup findContainer(View view) {
        // The page container is the FrameLayout whose children are the pages
        if(view instanceof FrameLayout && ((FrameLayout) view).getChildCount() > 0
                && ((FrameLayout) view).getChildAt(0).getClass().getName().startsWith("jalnero.lotto.view"))
            return (ViewGroup) view;
        // Children are searched in order, and the first match wins.
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = findContainer(((ViewGroup) view).getChildAt(i));
                if(found != null)
                    return found;
            }
        return null;
    }

    /**
     * @return The texts of the visible text views under the view, in layout order
     */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collectTexts(view, result);
        return result;
    }

    private static void collectTexts(View view, List<String> result) {
        // A hidden view hides its whole subtree, so neither the view nor its children are
        // collected.
        if(view.getVisibility() != View.VISIBLE)
            return;
        // Buttons and edit fields are TextViews too, so their texts are collected; empty texts are
        // skipped.
        if(view instanceof TextView && ((TextView) view).getText().length() > 0)
            result.add(((TextView) view).getText().toString());
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), result);
    }

    /**
     * @return The first visible text view under the view whose text contains the part
     */
    public static TextView findText(View view, String part) {
        if(view.getVisibility() != View.VISIBLE)
            return null;
        // The match uses contains, not equals, so a part also matches a longer label that includes
        // it, and an empty part matches the first visible TextView.
        if(view instanceof TextView && ((TextView) view).getText().toString().contains(part))
            return (TextView) view;
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), part);
                if(found != null)
                    return found;
            }
        return null;
    }

    /**
     * Taps the first visible view showing the text, on the top page
     */
    public void tap(String part) {
        TextView view = findText(topPage(), part);
        if(view == null)
            throw new AssertionError("No \"" + part + "\" in " + texts(topPage()));
        tap(view);
    }

    public void tap(View view) {
        // performClick calls the listener directly, without touch events. Idling afterwards runs
        // whatever the click posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String string(int id) {
        return app.getString(id);
    }

    // ---- Navigation: start with an intent, the drawer, icons ----

    /**
     * Starts LottozoApp with the intent, as Android does with a started intent (e.g. a restart)
     */
    public LottozoApp start(Intent intent) {
        // Same as start() but hands the intent to the activity; settle then waits for the tasks
        // its creation started.
        controller = Robolectric.buildActivity(LottozoApp.class, intent).setup();
        app = controller.get();
        settle();
        return app;
    }

    /**
     * @return The pages of the stack, bottom first
     */
    public List<View> pages() {
        List<View> result = new ArrayList<>();
        ViewGroup container = findContainer(app.getWindow().getDecorView());
        for(int i = 0; i < container.getChildCount(); i++)
            result.add(container.getChildAt(i));
        return result;
    }

    /**
     * @return The side drawer; child 1 is the drawer's page
     */
    public DrawerLayout drawer() {
        // The cast assumes the page container is a direct child of the DrawerLayout. tapDrawer
        // relies on this when it reads child 1 as the drawer's page.
        return (DrawerLayout) findContainer(app.getWindow().getDecorView()).getParent();
    }

    /**
     * Lets a drawer animation run to its end: the clock moves on a second and one frame is drawn,
     * as the screen would (Robolectric draws no frames itself)
     */
    public void drawFrame() {
        // Moving the clock one second lets time-based animations reach their end before the frame
        // is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = app.getWindow().getDecorView();
        // Drawing into an offscreen bitmap runs the views' draw code, which the drawer animation
        // depends on. The screen must already be laid out, since createBitmap rejects a zero width
        // or height.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the drawer (as the menu key does), taps its first entry showing the text and lets the
     * drawer close
     */
    public void tapDrawer(String part) {
        // The drawer is toggled only when closed, because toggling an open drawer would close it
        // before the search.
        if(!drawer().isDrawerOpen(Gravity.START)) {
            app.toggleDrawer();
            drawFrame();
        }
        // Searching only child 1 keeps matching texts on the main page out of the result.
        TextView view = findText(drawer().getChildAt(1), part);
        if(view == null)
            throw new AssertionError("No \"" + part + "\" in the drawer");
        tap(view);
        drawFrame();
    }

    // ---- Ticket editors: visible views by type, icons, table cells, list dialogs ----

    /**
     * @return The visible views of the type under the view, in layout order
     */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> result = new ArrayList<>();
        // A hidden view yields an empty list, so nothing below it is included, even views of the
        // requested type.
        if(view.getVisibility() != View.VISIBLE)
            return result;
        if(type.isInstance(view))
            result.add(type.cast(view));
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(views(((ViewGroup) view).getChildAt(i), type));
        return result;
    }

    /**
     * @return The visible views on the top page whose tooltip is the text (the icon buttons)
     */
    public List<View> icons(String tooltip) {
        List<View> result = new ArrayList<>();
        // With View.class, views lists every visible view. String.valueOf turns a missing tooltip
        // into "null", so only views with a tooltip set can match a real text.
        for(View view : views(topPage(), View.class))
            if(tooltip.equals(String.valueOf(view.getTooltipText())))
                result.add(view);
        return result;
    }

    /**
     * Touches and releases the cell of a number (label) on a laid out NumberTable, as a finger does
     */
    public static void tapCell(jalnero.lotto.ui.NumberTable table, int number) {
        try {
            // getDeclaredField reads the private fields columns and cellSize declared on the
            // table's own class. Renaming either field turns into an AssertionError here.
            java.lang.reflect.Field c = table.getClass().getDeclaredField("columns"),
                    s = table.getClass().getDeclaredField("cellSize");
            c.setAccessible(true);
            s.setAccessible(true);
            int columns = c.getInt(table), size = s.getInt(table);
            // Numbers start at 1 and fill rows left to right. For example, with 10 columns, a cell
            // size of 50 and number 23, the column is 2 and the row is 2, so the touch lands at x
            // 125, y 125, the cell's center.
            float x = ((number - 1) % columns + 0.5f) * size, y = ((number - 1) / columns + 0.5f) * size;
            // Down and up arrive at the same point with time 0, so the table sees a tap with no
            // movement.
            for(int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
                table.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        } catch(ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks an item of the list dialog shown last
     */
    public void pickItem(int index) {
        // The index counts from 0 in the list of the most recently shown alert dialog.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- All views by type, hidden ones too ----

    /**
     * @return All views of the type under the view (visible or not), in layout order
     */
    public static <T extends View> List<T> allViews(View view, Class<T> type) {
        // Unlike views, visibility is not checked, so views under GONE parents are returned as
        // well.
        List<T> result = new ArrayList<>();
        if(type.isInstance(view))
            result.add(type.cast(view));
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(allViews(((ViewGroup) view).getChildAt(i), type));
        return result;
    }

    // ---- SMS page: an SMS app to send with ----

    /**
     * Makes started activities resolve, with one SMS app that takes SENDTO smsto: (none when false)
     */
    public void installSmsApp(boolean present) {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        // With checkActivities on, startActivity throws for any intent that no activity takes, so
        // passing false leaves SMS intents unresolvable.
        shadowOf(application).checkActivities(true);
        if(!present)
            return;
        android.content.ComponentName sms = new android.content.ComponentName("sms.app", "sms.app.Compose");
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_SENDTO);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // Implicit intents only reach activities whose filter has CATEGORY_DEFAULT, so the filter
        // needs it alongside ACTION_SENDTO and the smsto scheme.
        filter.addDataScheme("smsto");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(sms, filter);
    }
}
