/*
 * Signs in through the app so the local catalogue is filled, then drives AddDeviceActivity. The
 * test checks its three top-level groups, a type that opens the brand screen with its code and
 * name, and the model search, whose result list grows, empties and finally hands off to the Wi-Fi
 * settings screen.
 */
package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.base.EAApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The add-device catalogue from the local DB that sign-in filled, and the model search. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceCatalogueTest {

    @BeforeClass
    public static void standIn() throws Exception {
        AppRun.server();
        // Registered once for the class; the test itself signs in, because the catalogue comes
        // from that sign-in.
        AddDeviceRun.register("13800002001", "pw2001");
    }

    @Test
    public void typeOpensBrandsAndSearchFindsModels() throws Exception {
        AddDeviceRun.signIn("13800002001", "pw2001");
        AddDeviceActivity add = AppRun.start(AddDeviceActivity.class, new Intent());
        ExpandableListView list = (ExpandableListView) add.findViewById(R.id.listview);
        assertTrue(AppRun.texts(add).containsAll(java.util.Arrays.asList("大家电", "智能家居", "健康")));

        list.expandGroup(1);
        AppRun.await(() -> AppRun.texts(add).contains("插座"));
        // performItemClick takes a flat position: with group 0 collapsed and group 1 expanded,
        // group 1's first child sits at flat position 2, after the two group headers.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(ThirdDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t06", next.getStringExtra("secondCode"));
        assertEquals("插座", next.getStringExtra("secondName"));

        EditText search = (EditText) add.findViewById(R.id.edit_search);
        ExpandableListView results = (ExpandableListView) add.findViewById(R.id.listview_search);
        search.performClick();
        search.setText("插座");
        assertTrue(AppRun.await(() -> AppRun.texts(add).contains("Wi-Fi插座")));
        assertEquals(2, results.getExpandableListAdapter().getGroupCount());

        search.setText("洗碗机");
        // A search with no match empties the result adapter, and the previous hit's text must
        // leave the screen as well.
        assertTrue(AppRun.await(() -> results.getExpandableListAdapter().getGroupCount() == 0));
        assertTrue(!AppRun.texts(add).contains("Wi-Fi插座"));

        search.setText("Wi-Fi插座"); // a result runs the bindType dispatch: 1 → Wi-Fi settings
        assertTrue(AppRun.await(() -> results.getExpandableListAdapter().getGroupCount() == 1));
        results.performItemClick(null, results.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        next = shadowOf(add).getNextStartedActivity();
        assertEquals(ConfigWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("REQUEST", 0));
        // Choosing the model also stores its type in the application before the Wi-Fi screen
        // opens, with the code hrlprs under which the bind tests later look devices up.
        assertEquals("hrlprs", EAApplication.getApplication().getCurTypeInfo().getCode());
    }
}
