/*
 * Stand-in for Google Play Games' achievements screen: one line per achievement with its state
 * and steps; the user leaves it with back.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.games.achievement.Achievement;

public class AchievementsActivity extends Activity {

    private static final String[] STATES = {"unlocked", "revealed", "hidden"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("Achievements");
        for (Achievement a : new AchievementsClient(this).all()) {
            text.append('\n').append(a.getName()).append(": ").append(STATES[a.getState()]);
            if (a.getType() == Achievement.TYPE_INCREMENTAL) text.append(' ').append(a.getCurrentSteps()).append('/').append(a.getTotalSteps());
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
