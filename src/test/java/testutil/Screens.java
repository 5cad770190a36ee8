/*
 * Helpers for category tests. open clicks a home-screen tile, takes the intent it started from the
 * shadow and builds that activity through setup, so it is created, started and resumed. texts
 * first runs the main looper's due tasks, then walks the view tree depth first and collects the
 * text of every visible TextView with the given id.
 */
package testutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Screen helpers the category tests share: a tile tapped on the home screen, the names a screen shows. */
public final class Screens {

    private Screens() {
    }

    /** Taps the tile and starts the screen it asks for (which must be CLS). */
    public static <T extends Activity> T open(Activity home, int tile, Class<T> cls) {
        home.findViewById(tile).performClick();
        // If the tap started nothing, this is null and the next line throws a
        // NullPointerException.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Checking the class first lets the activity built below be returned as T.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the views with id ID below ROOT that show, after the screen has been laid out. */
    public static List<String> texts(View root, int id) {
        // idle runs the tasks already due on the main looper, such as posted layout or adapter
        // updates, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // A hidden or gone view cuts off its whole subtree, even children that are themselves
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Several views may share one id, for example list rows, so every match is collected in
        // tree order.
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
