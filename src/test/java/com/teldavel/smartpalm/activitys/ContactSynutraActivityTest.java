package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ContactSynutraActivityTest {

    @Test
    public void showsContactPageAndOpensOfficialWebsite() {
        ContactSynutraActivity activity = Robolectric.buildActivity(ContactSynutraActivity.class).setup().get();

        assertEquals("联系我们", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        TextView website = (TextView) activity.findViewById(R.id.tv_to_official_website);
        assertEquals(">>       进入官网       <<", website.getText().toString());

        website.performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.official_website_url), opened.getDataString());
    }
}
