/*
 * Test helpers that walk a view tree depth-first, visiting children in index order. They read the
 * texts a user would see, or find a TextView by its exact text so that a test can click it.
 */
package cn.drarara.city.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds what a person sees on a screen: its shown texts, and a view by its text. */
public final class Screen {

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An INVISIBLE or GONE view prunes its whole subtree, so texts inside a hidden parent are
        // never collected.
        if (v.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as Button and EditText count too, and empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    public static TextView withText(View root, String text) {
        // Visibility is not checked here, unlike texts, so a hidden view with a matching text can
        // still be returned.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void clickText(Activity activity, String text) {
        TextView view = withText(activity.getWindow().getDecorView(), text);
        // The failure message lists the visible texts so the test output shows what the screen
        // held instead.
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + texts(activity.getWindow().getDecorView()));
        view.performClick();
    }

    private Screen() {
    }
}
