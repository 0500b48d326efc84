/*
 * Robolectric tests that drive MyActivity through its launcher intent, its start and stop buttons,
 * its sample-rate spinner, its menu button and key, and the back key. A shadow of AudioTrack
 * copies every written sample into a static ring buffer, so a test can estimate the played
 * frequency by counting zero crossings. The buffer, its counter and the last track are static and
 * shared across tests. The helpers expect this order: launch, then start (which resets the counter
 * and clicks start), then stopAfter (which waits for enough samples, clicks stop and joins the
 * player thread).
 */
package com.google.android.gms.example.bannerexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import white.noise.signal.generator.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyActivityTest.RecordingAudioTrack.class)
public class MyActivityTest {

    /** Keeps the last 48000 samples written; Robolectric's native write drops them. */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack {
        /**
         * Holds one second at 48000 Hz. Older samples are overwritten, and contents left from
         * earlier runs stay until they are overwritten.
         */
        static final short[] written = new short[48000];
        /**
         * Reset by start and polled by stopAfter on the test thread while the player thread
         * increments it.
         */
        static volatile int count;
        static volatile AudioTrack last;
        @RealObject AudioTrack track;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            for (int i = 0; i < size; i++) {
                // The modulo wraps the index, so count 48010 writes slot 10.
                written[count++ % written.length] = data[offset + i];
            }
            // Records the track so tests can check its sample rate and its state after stop.
            last = track;
            // Reports the whole block as written.
            return size;
        }
    }

    private static MyActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("white.noise.signal.generator");
        // Fails unless MyActivity is the package's launcher entry.
        assertEquals(MyActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MyActivity.class, launcher).setup().get();
    }

    private static MyActivity start(MyActivity activity, String max, String min) {
        ((EditText) activity.findViewById(R.id.inputTxt)).setText(max);
        ((EditText) activity.findViewById(R.id.inputTxt2)).setText(min);
        // Resetting before the click makes stopAfter count only samples from this run.
        RecordingAudioTrack.count = 0;
        activity.startSound.performClick();
        return activity;
    }

    /**
     * Polls for up to 1000 × 10 ms, about 10 s, then requires the sample count, stops playback and
     * waits up to 5 s for the player thread t to end.
     */
    private static void stopAfter(MyActivity activity, int samples) throws InterruptedException {
        for (int i = 0; i < 1000 && RecordingAudioTrack.count < samples; i++) {
            Thread.sleep(10);
        }
        assertTrue(RecordingAudioTrack.count >= samples);
        activity.endSound.performClick();
        activity.t.join(5000);
        assertFalse(activity.t.isAlive());
    }

    /**
     * Compares each pair of neighbouring slots, so a sine of f Hz filling the buffer at 48000 Hz
     * gives about 2·f crossings. A sample of 0 counts as non-negative.
     */
    private static int crossings() {
        int crossings = 0;
        for (int i = 1; i < RecordingAudioTrack.written.length; i++) {
            crossings += (RecordingAudioTrack.written[i - 1] < 0) != (RecordingAudioTrack.written[i] < 0) ? 1 : 0;
        }
        return crossings;
    }

    private static String textOut(MyActivity activity) {
        return ((TextView) activity.findViewById(R.id.textOut)).getText().toString();
    }

    @Test
    public void launchShowsTheControlsFullScreenAndKeptOn() {
        MyActivity activity = launch();
        Spinner spinner = activity.findViewById(R.id.samplerate);
        assertEquals(activity.samplerates.length, spinner.getCount());
        for (int i = 0; i < spinner.getCount(); i++) {
            assertEquals(activity.samplerates[i] + " Hz", spinner.getItemAtPosition(i).toString());
        }
        assertTrue(activity.startSound.isEnabled());
        assertFalse(activity.endSound.isEnabled());
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
    }

    @Test
    public void startPlaysASineOfRandomFrequencyInTheBand() throws InterruptedException {
        MyActivity activity = start(launch(), "2000", "1000");
        assertEquals("White noise random signal in 1000-2000 Hz Band with DAC Sample Rate: 48000 Hz", textOut(activity));
        assertFalse(activity.startSound.isEnabled());
        assertTrue(activity.endSound.isEnabled());
        // 48000 samples fill the buffer exactly once.
        stopAfter(activity, 48000);
        // One second at 48000 Hz, two crossings a cycle: 1500 Hz on average in the 1000-2000 band.
        assertEquals(3000, crossings(), 100);
        // After two minutes a steady 1000 Hz still makes 2000 crossings a second.
        stopAfter(start(activity, "1000", "1000"), 6000000);
        // 6000000 samples wrap the buffer 125 times, so only the last second is measured, and a
        // fixed tone allows a tolerance of just 2.
        assertEquals(2000, crossings(), 2);
        // Min above Max plays, and plays on when Max is cleared.
        stopAfter(start(activity, "1000", "2000"), 48000);
        start(activity, "1000", "2000");
        ((EditText) activity.findViewById(R.id.inputTxt)).setText("");
        // The target is taken after the restart reset the count, so the player must produce
        // another full second after Max was cleared.
        stopAfter(activity, RecordingAudioTrack.count + 48000);

        // An empty Min on a fresh activity only shows a toast, and no player thread is created.
        MyActivity empty = start(launch(), "2000", "");
        assertEquals("Set Hz values in Min & Max Fields !", ShadowToast.getTextOfLatestToast());
        assertNull(empty.t);
    }

    @Test
    public void spinnerPositionPicksTheRateOfTheNextStart() throws InterruptedException {
        MyActivity activity = launch();
        ((Spinner) activity.findViewById(R.id.samplerate)).setSelection(1);
        // Running the main looper lets the spinner's selection reach the activity before start
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOut(start(activity, "2000", "1000")).endsWith("Rate: 44100 Hz"));
        // A single sample is enough because the track already exists with its rate by then.
        stopAfter(activity, 1);
        assertEquals(44100, RecordingAudioTrack.last.getSampleRate());
    }

    @Test
    public void stopEndsThePlayerAndReleasesTheTrack() throws InterruptedException {
        MyActivity activity = start(launch(), "2000", "1000");
        stopAfter(activity, 1);
        // A track that has been released reports STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, RecordingAudioTrack.last.getState());
        assertEquals("", textOut(activity));
        assertTrue(activity.startSound.isEnabled());
        assertFalse(activity.endSound.isEnabled());
    }

    @Test
    public void menuButtonAndMenuKeyOpenTheMenuScreen() {
        MyActivity activity = launch();
        activity.findViewById(R.id.menu).performClick();
        assertEquals(Menu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent menu = shadowOf(activity).getNextStartedActivity();
        // Starts the Menu from the key's intent and reads the first view of its content as the
        // title.
        ViewGroup content = Robolectric.buildActivity(Menu.class, menu).setup().get().findViewById(android.R.id.content);
        assertEquals("White Noise Signal Generator", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void backMovesTheTaskToTheBackWithoutFinishing() {
        MyActivity activity = launch();
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
