package com.norvorio.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norvorio.food.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.init.AppApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsIntoMainScreenWithSampleTexts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.s_main_sample_last_time),
                ((TextView) activity.findViewById(R.id.tv_main_text_last_time)).getText().toString());
        assertEquals(activity.getString(R.string.s_main_sample_flowed_time),
                ((TextView) activity.findViewById(R.id.tv_main_text_flowed_time)).getText().toString());
    }
}
