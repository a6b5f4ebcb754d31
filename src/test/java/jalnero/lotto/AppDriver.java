package jalnero.lotto;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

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
    public ActivityController<LottozoApp> controller;
    public LottozoApp app;

    /**
     * Serves the folder (a new empty one when null) and points the app at it
     */
    public AppDriver(File folder) throws IOException {
        this.folder = folder != null ? folder : Files.createTempDirectory("draws").toFile();
        server = new DrawFileServer(this.folder);
        System.setProperty("lotto.files", server.getBaseUrl());
    }

    public LottozoApp start() {
        controller = Robolectric.buildActivity(LottozoApp.class).setup();
        app = controller.get();
        settle();
        return app;
    }

    public void stop() {
        server.stop();
    }

    /**
     * Waits for the downloads started so far, then runs what they posted to the main thread
     */
    public void settle() {
        for(int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                done.await(20, TimeUnit.SECONDS);
            } catch(InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * @return The page on top of the stack
     */
    public View topPage() {
        ViewGroup container = findContainer(app.getWindow().getDecorView());
        return container.getChildAt(container.getChildCount() - 1);
    }

    private static ViewGroup findContainer(View view) {
        // The page container is the FrameLayout whose children are the pages
        if(view instanceof FrameLayout && ((FrameLayout) view).getChildCount() > 0
                && ((FrameLayout) view).getChildAt(0).getClass().getName().startsWith("jalnero.lotto.view"))
            return (ViewGroup) view;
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
        if(view.getVisibility() != View.VISIBLE)
            return;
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
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String string(int id) {
        return app.getString(id);
    }

    // ---- History area (job 9): writes served or stored files ----

    /** Writes the body of a file */
    public interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Writes a file, gzip-compressed when gzip is set (archives), plain otherwise (draw files)
     */
    public static File writeFile(File file, boolean gzip, Body body) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try(DataOutputStream data = new DataOutputStream(gzip ? new GZIPOutputStream(out) : out)) {
            body.write(data);
        }
        return file;
    }
}
