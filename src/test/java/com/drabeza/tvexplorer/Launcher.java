/*
 * Starts whatever activity the package manager names as the app's launcher entry, not a fixed
 * class, and reads the titles of the cards in its main_browse_fragment grid. launch is shared with
 * StartupTest; the start test only prints the titles.
 */
package com.drabeza.tvexplorer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.drabeza.tvexplorer.entity.Menu;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does, inside Robolectric, and prints the home screen's card titles:
 * mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    static List<String> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, intent).setup().get();
        // The framework fragment manager is searched, so the grid must be a framework fragment.
        VerticalGridFragment grid = (VerticalGridFragment) activity.getFragmentManager()
                .findFragmentById(R.id.main_browse_fragment);
        ObjectAdapter cards = grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            // Every card is cast to Menu, so a grid holding anything else fails here.
            titles.add(((Menu) cards.get(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void start() throws Exception {
        for (String title : launch()) {
            System.out.println(title);
        }
    }
}
