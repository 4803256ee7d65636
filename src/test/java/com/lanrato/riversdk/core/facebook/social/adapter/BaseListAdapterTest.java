/*
 * Checks that BaseListAdapter inflates a row from the layout when no convertView is given, reuses
 * the one passed in, and calls convert with the item and its position.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    @Test
    public void rowsBindIntoTheReusedConvertView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // convert writes the item plus its index into text1, so each row's text shows which pair
        // it received.
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(activity, Arrays.asList("x", "y"),
                android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder viewHolder, String item, int index) {
                ((TextView) viewHolder.getConvertView().findViewById(android.R.id.text1)).setText(item + index);
            }
        };
        ListView parent = new ListView(activity);
        // A null convertView makes the adapter inflate simple_list_item_1.
        View first = adapter.getView(0, null, parent);
        assertEquals("x0", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        // Passing the first row back returns the very same View, now rebound: item y at index 1
        // gives y1.
        assertSame(first, adapter.getView(1, first, parent));
        assertEquals("y1", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
    }
}
