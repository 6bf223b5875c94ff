/*
 * Exercises SecondScreen under Robolectric by opening it with a VIEW intent for a small JPEG
 * written to a temporary folder, then driving its buttons and checking its views, the intents it
 * starts, the broadcasts it sends and the fields of the shared AppConfig. The helpers chain: open
 * runs the activity through setup, shown polls until the progress bar hides and an image is drawn,
 * and edit clicks start, runs EditorActivity on the captured intent and feeds a chosen result
 * back. MediaProvider answers the screen's MediaStore queries with rows the change test sets.
 */
package com.selnedex.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adobe.creativesdk.aviary.EditorActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jazzyapps.photoeditor.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest {

    /**
     * TemporaryFolder makes a fresh directory for each test and deletes it afterwards, so image
     * paths never clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Uri photo;

    @Before
    public void setUp() throws Exception {
        // Tests read AppConfig's imageFile and interstitialAd, so the shared instance is cleared
        // before each test to keep values from an earlier test out of view.
        AppConfig.instance = null;
        photo = Uri.fromFile(jpeg("photo.jpg"));
    }

    private File jpeg(String name) throws Exception {
        File file = folder.newFile(name);
        // A 64 by 48 RGB picture with one red pixel gives ImageIO real content to encode, so the
        // file decodes as an image.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF0000);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Opens SecondScreen as the host does: VIEW with the image's URI as data. */
    private SecondScreen open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
        // setup runs create, start and resume, so views and click listeners exist before the test
        // touches them.
        return Robolectric.buildActivity(SecondScreen.class, intent).setup().get();
    }

    /** Runs the main looper on Robolectric's clock while Picasso works on its own threads. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time for background threads, then advances the main
        // looper by 250 ms of simulated time to run posted callbacks; after 100 rounds it gives
        // up, about 2 s real and 25 s simulated.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Checked once more after the loop so a condition met in the last round still counts.
        return done.getAsBoolean();
    }

    private static boolean shown(SecondScreen screen) throws InterruptedException {
        View progress = screen.findViewById(R.id.progressBar1);
        ImageView image = screen.findViewById(R.id.image);
        // Both checks are needed, since a hidden progress bar alone does not show that the image
        // arrived.
        return await(() -> progress.getVisibility() == View.GONE && image.getDrawable() != null);
    }

    /** Taps start, runs the stand-in editor on the intent and hands its result back. */
    private Intent edit(SecondScreen screen, int result) {
        screen.findViewById(R.id.start).performClick();
        // Start must launch with startActivityForResult; the captured intent carries the request
        // code, data and extras.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Running the editor copies the image to the EXTRA_OUTPUT path, so a later RESULT_OK finds
        // a saved file; the assert checks that the copy worked.
        Activity editor = Robolectric.buildActivity(EditorActivity.class, started.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The code handed back is the caller's choice, not the editor's, so a cancel can be tested
        // even after a successful copy.
        shadowOf(screen).receiveResult(started.intent, result, null);
        return started.intent;
    }

    @Test
    public void openShowsImageAndKeepsProgressOnError() throws Exception {
        assertTrue(shown(open(photo)));

        // This file is never created, so loading fails; shown polls all 100 rounds and returns
        // false, and the progress bar must stay visible.
        SecondScreen missing = open(Uri.fromFile(new File(folder.getRoot(), "none.jpg")));
        assertFalse(shown(missing));
        assertEquals(View.VISIBLE, missing.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void startHandsImageAndDatedOutputToEditor() {
        SecondScreen screen = open(photo);
        screen.findViewById(R.id.start).performClick();

        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // 150 is the request code the screen is expected to use for the editor.
        assertEquals(150, started.requestCode);
        assertEquals(photo, started.intent.getData());
        File output = AppConfig.getInstance().imageFile;
        assertEquals(output.getPath(), started.intent.getStringExtra(MediaStore.EXTRA_OUTPUT));
        // The name must be photoeditor_, eight digits, an underscore, six digits and .jpg, a date
        // and time stamp.
        assertTrue(output.getName().matches("photoeditor_\\d{8}_\\d{6}\\.jpg"));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(new File(pictures, "Photo Editor"), output.getParentFile());
        assertTrue(output.getParentFile().isDirectory());
        // The first broadcast must ask the media scanner to index the output file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(output), scan.getData());
        assertNotNull(screen.timer);
    }

    @Test
    public void savedEditShowsSavedStateOnlyOnResultOk() throws Exception {
        SecondScreen screen = open(photo);
        // A canceled edit leaves the pre-save state: the change button still reads Change Photo,
        // start stays visible and the timer is kept.
        edit(screen, Activity.RESULT_CANCELED);
        assertEquals("Change Photo", ((Button) screen.findViewById(R.id.change)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.start).getVisibility());
        assertNotNull(screen.timer);

        edit(screen, Activity.RESULT_OK);
        File saved = AppConfig.getInstance().imageFile;
        // Files.mismatch returns -1 when the contents match, so a negative value means the saved
        // file is byte for byte the original photo, which EditorActivity copies unchanged.
        assertTrue(Files.mismatch(new File(photo.getPath()).toPath(), saved.toPath()) < 0);
        assertNull(screen.timer);
        assertEquals("Share Photo", ((Button) screen.findViewById(R.id.change)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rate).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.start).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.line).getVisibility());
        assertTrue(shown(screen));
    }

    /** The host's MediaStore: a row for each path, whatever the query asks. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can set rows before the provider is built and swap them between
         * clicks.
         */
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, and each row holds the index and then the
            // path, so the projection needs exactly two columns in that order or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.length; i++) {
                cursor.addRow(new Object[] {i, paths[i]});
            }
            return cursor;
        }

        /**
         * Only query is exercised; the other operations return null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void changePicksGalleryImageAndRetriesOnFailure() throws Exception {
        File gallery = jpeg("gallery.jpg");
        // The first row names a file never created and the second the real gallery JPEG; the test
        // expects imageUri to end on the gallery file, not the missing one.
        MediaProvider.paths = new String[] {new File(folder.getRoot(), "gone.jpg").getPath(), gallery.getPath()};
        ProviderInfo info = new ProviderInfo();
        // Registering under MediaStore.AUTHORITY routes the screen's MediaStore queries to
        // MediaProvider.
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
        SecondScreen screen = open(photo);
        assertTrue(shown(screen));

        screen.findViewById(R.id.change).performClick();
        // imageUri changes off the main thread, so it is polled.
        assertTrue(await(() -> Uri.fromFile(gallery).equals(screen.imageUri)));
        assertTrue(shown(screen));

        // With only the missing file left, the test requires just that the progress bar hides
        // again, not that an image appears.
        MediaProvider.paths = new String[] {new File(folder.getRoot(), "gone.jpg").getPath()};
        screen.findViewById(R.id.change).performClick();
        View progress = screen.findViewById(R.id.progressBar1);
        assertTrue(await(() -> progress.getVisibility() == View.GONE));
    }

    @Test
    public void changeSharesSavedImage() {
        SecondScreen screen = open(photo);
        edit(screen, Activity.RESULT_OK);
        screen.findViewById(R.id.change).performClick();

        // After a saved edit the change button shares: a chooser wrapping ACTION_SEND with the
        // saved file as EXTRA_STREAM.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image by...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(AppConfig.getInstance().imageFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rateOpensStoreOrWebPage() {
        SecondScreen screen = open(photo);
        edit(screen, Activity.RESULT_OK);
        View rate = screen.findViewById(R.id.rate);
        rate.performClick();
        assertEquals(Uri.parse("market://details?id=com.jazzyapps.photoeditor"),
                shadowOf(screen).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.jazzyapps.photoeditor");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The browser resolves only the web URL, and checkActivities makes starting an
        // unresolvable intent throw, so the market link now fails and the screen must fall back to
        // the web page.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate.performClick();
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void backButtonAndKeyFinish() {
        SecondScreen screen = open(photo);
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());

        SecondScreen other = open(photo);
        // The hardware back key must finish the screen just as the back button does.
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void bannerShowsOnceLoaded() {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(photo, "image/*");
        // Only create is run, so the ad bar can be seen before the main looper runs pending work.
        SecondScreen screen = Robolectric.buildActivity(SecondScreen.class, intent).create().get();
        FrameLayout adbar = screen.findViewById(R.id.adbar);
        assertEquals(View.GONE, adbar.getVisibility());
        assertTrue(adbar.getChildAt(0) instanceof AdView);

        // The bar must become visible only after the looper runs that work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, adbar.getVisibility());
    }

    @Test
    public void interstitialIsCreatedThenShownAndReplaced() {
        AppConfig config = AppConfig.getInstance();
        // InterstitialAd.loadAd marks the ad loaded, so the first call leaves a loaded ad in
        // config.
        config.loadInterstitialAd(RuntimeEnvironment.getApplication());
        InterstitialAd first = config.interstitialAd;
        assertTrue(first.isLoaded());

        // Up to 60 calls are made until the field holds a new object; the test expects some call
        // to show the current ad, which clears its loaded flag, and store a newly loaded one.
        for (int i = 0; i < 60 && config.interstitialAd == first; i++) {
            config.loadInterstitialAd(RuntimeEnvironment.getApplication());
        }
        assertNotEquals(first, config.interstitialAd);
        assertFalse(first.isLoaded());
        assertTrue(config.interstitialAd.isLoaded());
    }

    @Test
    public void startAppAdShowsOnSomeCalls() {
        for (int i = 0; i < 100; i++) {
            AppConfig.getInstance().showStartAppAd(RuntimeEnvironment.getApplication());
        }
        // StartAppAd.showAd logs once under this tag per call, so the count is the number of
        // shows; between 1 and 99 means some of the 100 calls showed an ad and some did not.
        int shown = ShadowLog.getLogsForTag("StartAppAd").size();
        assertTrue(shown > 0 && shown < 100);
    }
}
