/*
 * Covers the favourites screen and the screens under the NOT package. Stories are loved from
 * MainActivity, and its drawer starts ActivityLove, which must list them with row highlighting.
 * The other screens are only checked for building their layouts, fragment and view model.
 */
package com.mt.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mt.myapplication.MyActivity.ActivityLove;
import com.mt.myapplication.NOT.Main2Activity;
import com.mt.myapplication.NOT.Main4Activity;
import com.mt.myapplication.NOT.ui.main.MainFragment;
import com.mt.myapplication.NOT.ui.main.MainViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherScreensTest {
    private static int background(RecyclerView list, int row) {
        // Assumes the row's background is a ColorDrawable, as the row adapter sets it.
        return ((ColorDrawable) list.getChildAt(row).getBackground()).getColor();
    }

    @Test
    public void favouritesListTheLovedStories() throws Exception {
        Device.afterSplash(new ArrayList<>());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        RecyclerView stories = main.findViewById(R.id.recycler_view);
        // Lays the list out so children 1 and 3, which are stories 0 and 2 under the header, exist
        // to click.
        Device.rows(stories);
        stories.getChildAt(1).findViewById(R.id.love).performClick();
        stories.getChildAt(3).findViewById(R.id.love).performClick();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.chuongyeuthich, 0);

        // Opening the started screen also settles, so the story load and love query finish before
        // rows are read.
        ActivityLove love = (ActivityLove) Device.openStarted();
        RecyclerView loved = love.findViewById(R.id.recycler_love);
        // Loved stories come in story order. These rows show the author without the prefix the
        // main list uses.
        assertEquals(Arrays.asList("Đêm Khuya Trong Rừng | Nguyễn Văn An", "Chiếc Gương Cũ | Lê Minh Châu"), Device.rows(loved));

        // Tapping one row highlights it and returns the previously tapped row to white.
        loved.getChildAt(1).performClick();
        Device.rows(loved);
        assertEquals(Color.parseColor("#d1d2d1"), background(loved, 1));
        loved.getChildAt(0).performClick();
        Device.rows(loved);
        assertEquals(Color.parseColor("#d1d2d1"), background(loved, 0));
        assertEquals(Color.WHITE, background(loved, 1));
    }

    @Test
    public void leftoverScreensShowTheirLayouts() {
        Main2Activity main2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertEquals(1, ((ViewGroup) main2.findViewById(android.R.id.content)).getChildCount());

        Main4Activity main4 = Robolectric.buildActivity(Main4Activity.class).setup().get();
        MainFragment fragment = (MainFragment) main4.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals("MainFragment", ((TextView) fragment.getView()).getText().toString());
        // Reads the private mMap of the ViewModelStore by reflection to check that the fragment
        // created a MainViewModel; the value taken is just the first in the map.
        Map<String, Object> models = ReflectionHelpers.getField(fragment.getViewModelStore(), "mMap");
        assertTrue(models.values().iterator().next() instanceof MainViewModel);
    }
}
