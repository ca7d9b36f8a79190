/*
 * Robolectric test for LaunchActivity's guide. A three-page pager and a three-button RadioGroup
 * are kept in step in both directions. The start button on the last page opens FindMainActivity
 * with index 2.
 */
package com.bridatro.guarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatro.guarda.ui.FindMainActivity;
import com.bridatro.guarda.ui.Launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void guidePagesFollowButtonsAndStartOpensMain() {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestEnv.idle();
        assertEquals(3, a.viewPager.getAdapter().getItemCount());
        assertEquals(3, a.radioGroup.getChildCount());
        assertTrue(((RadioButton) a.radioGroup.getChildAt(0)).isChecked());

        // showing page 2 checks button 2
        a.viewPager.setCurrentItem(1, false);
        TestEnv.idle();
        assertTrue(((RadioButton) a.radioGroup.getChildAt(1)).isChecked());

        // checking button 3 shows page 3
        ((RadioButton) a.radioGroup.getChildAt(2)).setChecked(true);
        // Switching from the radio button is not immediate, so the test waits for both the current
        // item and the bound third page.
        TestEnv.waitFor(() -> a.viewPager.getCurrentItem() == 2
                && ((RecyclerView) a.viewPager.getChildAt(0)).findViewHolderForAdapterPosition(2) != null);

        // The pager's first child is its internal RecyclerView, through which page 3's view is
        // reached.
        RecyclerView pages = (RecyclerView) a.viewPager.getChildAt(0);
        pages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.start_show_time).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FindMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("index", -1));
    }
}
