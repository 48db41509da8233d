/*
 * Screen that starts a background key-generation worker when it is created and shows that worker's
 * progress. The worker and the posted UI runnables read this activity's package-visible fields
 * directly. Status text, error dialogs and the final next button are all applied on the main
 * thread through the shared handler. The volatile flags let the worker see cancel and destroy
 * without locking.
 */
package com.jalraria.mobiledetective.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.activity.Login;

/**
 * GUI Activity to generate a PKI keypair.
 */
public class EnrollGenerateKeys extends Activity implements View.OnClickListener {
    ProgressBar progressBar;
    TextView messageView;
    Button nextButton;
    /**
     * Set by the cancel button or by onDestroy; the worker polls it between steps and finishes the
     * activity when it sees it.
     */
    volatile boolean cancelled;
    /**
     * Set only in onDestroy; posted runnables check it so they never touch views of a torn-down
     * screen, and the worker stops silently.
     */
    volatile boolean destroyed;
    /**
     * Handler() binds to the looper of the thread that constructs the activity, the main thread,
     * so work posted from the worker runs there.
     */
    final Handler handler = new Handler();
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enroll_generate_keys);
        messageView = (TextView) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setIndeterminate(true);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        // Stays hidden until ShowCompleteRunnable reveals it after a successful registration; its
        // visibility also tells the cancel button whether the work is done.
        nextButton.setVisibility(View.INVISIBLE);
        findViewById(R.id.cancel).setOnClickListener(this);
        // Started last, so every view the worker and its runnables touch has already been found.
        new KeyGenerationThread(this).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Raising cancelled as well makes the worker's checks fire; the worker tests destroyed
        // first at each checkpoint, so it returns rather than calling finish again.
        cancelled = true;
    }

    /**
     * Callable from the worker thread, because the text change is deferred to the handler's
     * thread.
     */
    final void showStatus(int messageId) {
        handler.post(new SetStatusRunnable(this, messageId));
    }

    @Override
	public void onClick(View clicked) {
        switch (clicked.getId()) {
        case R.id.cancel:
            // A visible next button means enrollment finished, so cancel just closes the screen;
            // otherwise cancel only flags the worker, which ends the screen at its next check.
            if (nextButton.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                cancelled = true;
                showStatus(R.string.enroll_generate_keys_cancel);
            }
            break;
        case R.id.next:
            startActivity(new Intent(this, Login.class));
            finish();
            break;
        default:
            // noop
        }
    }
}
