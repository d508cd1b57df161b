/*
 * Builds its layout in code: the news text scrolls above a Done button. Done and the back key
 * share one path, which starts the optional next intent before closing the activity.
 */
package com.zalvono.sylib.ui3.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvono.sylib.ui3.R;

/**
 * Shows what is new in this release (the string whats_new). Done, or back, goes on to the intent
 * in the extra "nextActivityIntent" when one is given.
 */
public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.str_whatsnew);
        // 16dp in pixels; for example, a density of 2.0 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setText(R.string.whats_new);
        text.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        Button done = new Button(this);
        done.setText(R.string.str_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done reuses onBackPressed, so both ways out forward to the next intent in the
                // same way.
                onBackPressed();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 gives the scroll view all the space left above the button,
        // so Done stays on screen however long the text is.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // Without the extra this is null, and the activity only closes.
        Intent next = getIntent().getParcelableExtra("nextActivityIntent");
        if (next != null) {
            startActivity(next);
        }
        // super.onBackPressed is not called; finish alone closes the activity, after any next
        // activity has been started.
        finish();
    }
}
