/*
 * Plays noise through an AudioTrack: a background thread writes 16-bit mono samples, and each
 * sample is a sine step at a random frequency between the two entered Hz values. The start button
 * checks the fields, creates and starts that thread, and swaps which button is enabled. The stop
 * button clears keepGoing. The thread reads keepGoing, t, max, min and the spinner-chosen
 * position, which are shared with the UI thread. The menu button and the hardware menu key both
 * open Menu.
 */
package com.google.android.gms.example.bannerexample;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import white.noise.signal.generator.R;

public class MyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Volatile so the player thread sees the stop button's write at its next loop check.
     */
    volatile boolean keepGoing = false;
    /**
     * Holds the newest player thread; a thread keeps playing only while it is still the one stored
     * here.
     */
    volatile Thread t;
    Button startSound, endSound;
    /**
     * Written by the player thread on every buffer; both start at 0 until a field parses.
     */
    public int max;
    public int min;
    private TextView textout;
    /**
     * Index into samplerates set by the spinner, so 0 means 48000 Hz until a selection is made.
     */
    int position = 0;
    int[] samplerates = {48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
    final Context context = this;

//Back button sends the app to the background instead of closing it
    @Override
    public void onBackPressed() {
    // The activity is not finished and keepGoing is left as is, so a running tone keeps playing in
    // the background.
    this.moveTaskToBack(true);
    this.overridePendingTransition(0, 0);
    }

//Start and stop buttons
    public void onClick(View src) {
        EditText maxInput = findViewById(R.id.inputTxt);
        EditText minInput = findViewById(R.id.inputTxt2);
        if (src == startSound) {
            String maxText = maxInput.getText().toString();
            String minText = minInput.getText().toString();
            // Only fully empty fields are refused here; text that is not a number is left to the
            // parse in the loop.
            if (maxText.matches("")||minText.matches("")) {
                Toast.makeText(getApplicationContext(), "Set Hz values in Min & Max Fields !", Toast.LENGTH_LONG).show();
            }else {

            // Set before the thread starts, so its first loop check passes.
            keepGoing = true;
            t = new Thread() {
                @Override
                public void run() {
                    setPriority(Thread.MAX_PRIORITY);
                    // The rate is read once per thread, so a spinner change takes effect only on
                    // the next start.
                    int sampleRate = samplerates[position];
                    int buffsize = AudioTrack.getMinBufferSize(sampleRate,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    float increment;
                    // In MODE_STREAM, write blocks until the data is queued, which paces the loop
                    // to the playback rate.
                    AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STREAM);
                    audioTrack.play();
                    short samples[] = new short[buffsize];
                    float angle = 0;
                    // Checked once per buffer, so a stop takes effect after the current write
                    // returns.
                    while (keepGoing && t == this) {
                        Random random = new Random();
                        EditText maxInput = findViewById(R.id.inputTxt);
                        EditText minInput = findViewById(R.id.inputTxt2);
                        // The fields are read again for every buffer, so edits take effect without
                        // restarting. inputTxt is used as max and inputTxt2 as min. A field that
                        // holds no number keeps the last band playing.
                        try {
                            max = Integer.valueOf(maxInput.getText().toString());
                            min = Integer.valueOf(minInput.getText().toString());
                        } catch (NumberFormatException e) {
                        }
                        for (int i = 0; i < samples.length; i++) {
                            // random frequency in the min-max band for each sample, in either order
                            int frequency = random.nextInt(Math.abs(max - min) + 1) + Math.min(min, max);
                            increment = (float) (2 * Math.PI) * frequency / sampleRate; // angular increment for each sample
                            // Scales sin's -1..1 range to -32767..32767; for example, sin of 0.5
                            // rad ≈ 0.479 gives about 15709.
                            samples[i] = (short) ((float) Math.sin(angle) * Short.MAX_VALUE);
                            // The angle is kept across buffers, so the phase runs on without a
                            // jump between writes; it wraps at 2π, where a float keeps its precision.
                            angle = (angle + increment) % (float) (2 * Math.PI);
                        }
                            audioTrack.write(samples, 0, samples.length);
                    }
                    // Stopped and released on this thread once the loop ends, so each thread frees
                    // only its own track.
                    audioTrack.stop();
                    audioTrack.release();
                }
            };
            t.start();
            // Only one button is enabled at a time, and a player thread ends once t is another
            // thread, so only the latest one plays on.
            endSound.setEnabled(true);
            startSound.setEnabled(false);
            textout = findViewById(R.id.textOut);
            // Shows the field text as typed, which may differ from the values the thread parsed.
            textout.setText("White noise random signal in " + minInput.getText() + "-" + maxInput.getText() + " Hz Band with DAC Sample Rate: " + samplerates[position] + " Hz");
        }

    } else if (src == endSound) {
            // textout was set by an earlier start, because the stop button is enabled only after
            // one.
            textout.setText("");
            // The thread is not joined; it finishes its current buffer and then releases its
            // track.
            keepGoing = false;
            endSound.setEnabled(false);
            startSound.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen flag is set on the window before super.onCreate and setContentView run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startSound = findViewById(R.id.StartSound);
        startSound.setOnClickListener(this);
        endSound = findViewById(R.id.EndSound);
        endSound.setOnClickListener(this);
        // Stop starts disabled, so the first click can only be start.
        endSound.setEnabled(false);
//Samplerate Spinner
        Spinner spinner = findViewById(R.id.samplerate);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.samplerates, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Qualified because the parameter hides the field of the same name.
                MyActivity.this.position = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(MyActivity.this, "Sample Rate didn't changed", Toast.LENGTH_SHORT).show();

            }
        });

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyActivity.this, Menu.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {

            // The hardware menu key opens the same Menu activity as the on-screen button, with
            // animation off through both the intent flag and overridePendingTransition.
            case KeyEvent.KEYCODE_MENU:
                Intent i = new Intent(MyActivity.this, Menu.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                overridePendingTransition(0, 0);
                break;

            default:

                // Other keys go to the superclass, and its answer is returned as whether the key
                // was handled.
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }
}
