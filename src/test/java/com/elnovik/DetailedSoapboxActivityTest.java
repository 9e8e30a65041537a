package com.elnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovik.extras.DataManager;
import com.elnovik.model.Comment;
import com.elnovik.viewadapters.v2.recyclermodels.CommentModel;
import com.elnovik.viewadapters.v2.recyclermodels.RecyclerViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The screen as a notification opens it: ids from the seed data in stubs/data/elnovik. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class DetailedSoapboxActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        DataManager.mInstance = null;
    }

    static DetailedSoapboxActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedSoapboxActivity.class).putExtras(extras);
        return Robolectric.buildActivity(DetailedSoapboxActivity.class, intent).setup().get();
    }

    static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static List<Comment> listedComments(DetailedSoapboxActivity activity) {
        List<Comment> comments = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            RecyclerViewModel model = activity.adapter.getModelAt(i);
            if (model instanceof CommentModel) {
                comments.add((Comment) model.getModel());
            }
        }
        return comments;
    }

    @Test
    public void opensPostWithItsCommentsAndReplies() {
        Intent extras = new Intent().putExtra("itemID", 1L).putExtra("bundle_sp_entry_type", 1);
        final DetailedSoapboxActivity activity = open(extras);
        settle(() -> listedComments(activity).size() == 3 && texts(activity.recyclerView).contains("Night trains are coming back"));

        List<String> shown = texts(activity.recyclerView);
        assertTrue(shown.toString(), shown.contains("Three new overnight routes start in spring. Sleeper cars, bike racks and a dining car on the longest line."));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Mira Talvik · ")));
        assertTrue(shown.toString(), shown.contains("10"));
        assertTrue(shown.toString(), shown.contains("3 comments"));
        assertTrue(shown.toString(), shown.indexOf("Finally! I missed the sleeper to the coast.")
                < shown.indexOf("Same here, booking the first week."));
        assertTrue(shown.toString(), shown.indexOf("Same here, booking the first week.")
                < shown.indexOf("Will the bike racks need a reservation?"));

        List<Comment> comments = listedComments(activity);
        assertEquals(101, comments.get(0).getId());
        assertEquals(102, comments.get(1).getId());
        assertEquals(comments.get(0), comments.get(1).getParent());
        assertEquals(103, comments.get(2).getId());
        assertNull(comments.get(2).getParent());
    }
}
