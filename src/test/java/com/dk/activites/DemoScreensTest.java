/*
 * Checks two demo screens built from fixed lists. WordWheel shows 25 letters in a RecyclerView.
 * coverflowdemo links a horizontal letter cover flow to a vertical name cover flow, so scrolling
 * to a letter selects the first name that starts with it.
 */
package com.dk.activites;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.AppRun;
import com.dk.coverflow.CoverFlow;
import com.dk.visuellesworterbuch.R;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    @Test
    public void wordWheelListsItsLettersInOrder() {
        WordWheel wheel = AppRun.open(WordWheel.class, new Intent(RuntimeEnvironment.getApplication(), WordWheel.class));
        RecyclerView list = wheel.findViewById(R.id.recylerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        // 25 items: eight capitals A to H, lower-case j to n, the digit 0, then p to z, which
        // gives 8 + 5 + 1 + 11.
        assertEquals(25, adapter.getItemCount());
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binds every position into a fresh holder instead of reading the laid-out children,
            // so items off screen are checked too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            letters.append(((TextView) holder.itemView).getText());
        }
        assertEquals("ABCDEFGHjklmn0pqrstuvwxyz", letters.toString());
    }

    @Test
    public void letterFlowMovesTheNameFlowToItsFirstName() throws Exception {
        coverflowdemo demo = AppRun.open(coverflowdemo.class, new Intent(RuntimeEnvironment.getApplication(), coverflowdemo.class));
        FeatureCoverFlow letters = demo.findViewById(R.id.coverflow);
        CoverFlow names = demo.findViewById(R.id.coverflow_verticle);
        assertEquals(25, letters.getAdapter().getCount());
        assertEquals("B", letters.getAdapter().getItem(1));
        assertEquals("Bill", demo.dishlist2.get(2));
        assertEquals(0, names.getSelectedItemPosition());

        // The scroll listener is a private field, so reflection fetches it to simulate a finished
        // scroll without touch events.
        Field field = FeatureCoverFlow.class.getDeclaredField("mOnScrollPositionListener");
        field.setAccessible(true);
        FeatureCoverFlow.OnScrollPositionListener listener = (FeatureCoverFlow.OnScrollPositionListener) field.get(letters);
        // Letter 1 is B and Bill sits at index 2 of the name list, so the selection moves from 0
        // to 2.
        listener.onScrolledToPosition(1);
        assertEquals(2, names.getSelectedItemPosition());
        // a lower-case letter
        listener.onScrolledToPosition(8);
        // Letter 8 is j, and the first j name sits at index 14, where the name flow must land.
        assertEquals("jfipa", demo.dishlist2.get(14));
        assertEquals(14, names.getSelectedItemPosition());
    }
}
