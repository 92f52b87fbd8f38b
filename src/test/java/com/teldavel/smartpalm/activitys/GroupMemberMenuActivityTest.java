package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberMenuActivityTest {

    @Test
    public void shutupMemberMenuReleasesShutupByItsText() {
        Intent intent = new Intent().putExtra("group_member_status", 2L);
        GroupMemberMenuActivity activity = Robolectric.buildActivity(GroupMemberMenuActivity.class, intent).setup().get();

        ListView menu = (ListView) activity.findViewById(R.id.menu);
        Shadows.shadowOf(menu).populateItems();
        TextView first = (TextView) menu.getChildAt(0).findViewById(R.id.item_name);
        assertEquals(activity.getString(R.string.group_member_menu_release_shutup), first.getText().toString());

        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(GroupMemberMenuActivity.REQUEST_CODE_GROUP_MEMBER_MENU, shadow.getResultCode());
        assertEquals(0, shadow.getResultIntent().getIntExtra("group_member_status", -1));
        assertTrue(activity.isFinishing());
    }
}
