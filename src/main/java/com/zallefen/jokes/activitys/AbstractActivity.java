/*
 * Base for the app's activities; each one must supply setOnBackClick.
 */
package com.zallefen.jokes.activitys;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public abstract class AbstractActivity extends AppCompatActivity {

    protected abstract void setOnBackClick(Activity activity);
}
