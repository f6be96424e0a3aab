/*
 * Walks the app by dispatched touches on a 360 x 740 dp window at xhdpi (720 x 1480 px) with
 * native drawing, so every view has real bounds. Each screen's decor view goes through the
 * recursive check walk, which appends text faults instead of failing at once. A single assertion
 * at the end then lists every fault of the whole walk. touch first asks topAt which view lies
 * uppermost at the target's centre, and records a fault unless it is the target, an ancestor or a
 * descendant. Only then does it send the down and up events. Drawer items are tapped one by one
 * from the latest screen that has a drawer, and new dialogs are checked and dismissed.
 */
package cicero.minhasfinancas.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cicero.minhasfinancas.AppStarter;
import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;

/**
 * A phone of 360 x 740 dp, drawn for real: from the launcher, by touch, through the first-run screen to the home and
 * to every screen of the drawer. On each, every control and text that is shown has a size, lies on the screen (or
 * in a part that scrolls) and takes the touch aimed at it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h740dp-xhdpi")
public class ScreenWalkTest extends AppTestBase {

    @Test
    public void everyScreenFromTheStartFitsAPhone() {
        Activity first = startApp();
        List<String> faults = faults(first.getWindow().getDecorView(), "first-run");
        // A dialog is treated as new only when it differs from the one shown before the tap, so a
        // dialog that stays open is not checked twice.
        Dialog before = AppStarter.shownDialog();
        touch(withText(first, "Agora não"), faults);
        Dialog trial = AppStarter.shownDialog();
        if (trial != null && trial != before) {
            faults.addAll(faults(trial.getWindow().getDecorView(), "trial"));
            touch(withText(trial.getWindow().getDecorView(), "Depois"), faults);
        }
        Activity screen = follow(first);
        faults.addAll(faults(screen.getWindow().getDecorView(), "home"));
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so a single settle leaves it fully open for the
        // check.
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        faults.addAll(faults(screen.getWindow().getDecorView(), "drawer"));
        for (String item : AppStarter.drawerItems(screen)) {
            ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            settle();
            View row = withText(screen.findViewById(R.id.navdrawer_items_list), item);
            while (row.getId() != R.id.navDrawerItemContainer && row.getParent() instanceof View) row = (View) row.getParent();
            if (row.getId() != R.id.navDrawerItemContainer) continue; // a section's heading
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true); // scrolled to, as a user does
            settle();
            before = AppStarter.shownDialog();
            touch(row, faults);
            // When follow hands back the same activity, the item opened no new screen, so the
            // drawer is closed by hand before the window is checked.
            Activity next = follow(screen);
            if (next == screen) {
                ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
                settle();
            }
            faults.addAll(faults(next.getWindow().getDecorView(), item));
            Dialog shown = AppStarter.shownDialog();
            if (shown != null && shown != before) {
                faults.addAll(faults(shown.getWindow().getDecorView(), item + " dialog"));
                shown.dismiss();
            }
            // The walk moves on only to activities with a drawer, so later items are always tapped
            // from a screen that has one.
            if (next.findViewById(R.id.drawer_layout) != null) screen = next;
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** A tap at the view's centre, as a finger gives it; a fault when another view lies on top there. */
    private static void touch(View view, List<String> faults) {
        // Both the hit test and the events use the centre of the view's bounds in window
        // coordinates.
        Rect at = place(view);
        View top = topAt(view.getRootView(), at.centerX(), at.centerY());
        // related accepts a text drawn over its clickable row, or a row above its text; any
        // unrelated view on top, or nothing at all, is a fault.
        if (top == null || !related(top, view)) faults.add("touch on " + describe(view) + " reaches " + (top == null ? "nothing" : describe(top)));
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        // The up event comes 50 ms after the down at the same point, which reads as a tap rather
        // than a long press or a scroll.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        // 400 ms of looper time lets the click, its feedback and any started transition run before
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
    }

    private static List<String> faults(View window, String screen) {
        List<String> out = new ArrayList<>();
        // The decor view sits at the window origin, so its own size is the first visible
        // rectangle, in the same coordinates place returns.
        check(window, new Rect(0, 0, window.getWidth(), window.getHeight()), screen, out);
        return out;
    }

    /** Shown controls under {@code view}: a size, inside {@code visible} (the window, or the scrolling part's width). */
    private static void check(View view, Rect visible, String screen, List<String> out) {
        // Hidden views, and the content of a closed drawer, are skipped together with everything
        // below them.
        if (view.getVisibility() != View.VISIBLE || closedDrawer(view)) return;
        Rect at = place(view);
        // A child of a scrolling parent that lies wholly outside the visible rectangle counts as
        // scrolled away, not as a fault.
        if (view.getParent() instanceof View && scrolls((View) view.getParent()) && !Rect.intersects(at, visible)) return; // scrolled away
        if (isControl(view)) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                out.add(screen + ": " + describe(view) + " is 0 px");
            } else if (at.left < visible.left || at.right > visible.right || at.top < visible.top || at.bottom > visible.bottom) {
                out.add(screen + ": " + describe(view) + " at " + at.toShortString() + " is off " + visible.toShortString());
            }
            // A control ends the descent; its own children are not inspected.
            return;
        }
        if (!(view instanceof ViewGroup)) return;
        Rect inner = visible;
        if (scrolls(view)) {
            // Inside a scroller the vertical limits are lifted, and the horizontal ones are
            // narrowed to the overlap. For example, a scroller spanning x 0..720 in a 720 px
            // window lets children sit at any y but keeps them within 0..720.
            inner = new Rect(Math.max(visible.left, at.left), Integer.MIN_VALUE, Math.min(visible.right, at.right), Integer.MAX_VALUE);
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(((ViewGroup) view).getChildAt(i), inner, screen, out);
    }

    private static boolean isControl(View view) {
        if (view instanceof TextView) {
            // Empty labels are ignored, but empty inputs and check boxes still count, because they
            // are meant to take touches.
            return ((TextView) view).getText().length() > 0 || view instanceof EditText || view instanceof CompoundButton;
        }
        // Clickable groups such as list rows are not controls; their children are checked instead.
        return view instanceof Spinner || view.isClickable() && !(view instanceof ViewGroup);
    }

    private static boolean scrolls(View view) {
        // The class chain up to View is matched by name suffix, so subclasses such as ListView (an
        // AbsListView) and NestedScrollView count as scrolling.
        for (Class<?> type = view.getClass(); type != View.class; type = type.getSuperclass()) {
            if (type.getName().matches(".*(ScrollView|AbsListView|RecyclerView|ViewPager)")) return true;
        }
        return false;
    }

    private static boolean closedDrawer(View view) {
        if (!(view.getParent() instanceof DrawerLayout)) return false;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) view.getLayoutParams();
        DrawerLayout drawer = (DrawerLayout) view.getParent();
        // A child with a gravity is a drawer panel and is hidden while closed. The gravity-0
        // content is hidden while the start drawer is open, so it is not checked behind the panel.
        return params.gravity != 0 ? !drawer.isDrawerOpen(view) : drawer.isDrawerOpen(GravityCompat.START);
    }

    /** The view drawn on top at (x, y): the last child holding the point, down to a leaf or a clickable or painted group. */
    private static View topAt(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !place(view).contains(x, y)) return null;
        // Children are tried from last to first, because later children draw over earlier ones;
        // the first hit found in depth is returned.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View top = topAt(((ViewGroup) view).getChildAt(i), x, y);
            if (top != null) return top;
        }
        // A group that is neither clickable nor painted lets the point through, so the search goes
        // on with the siblings below it.
        return !(view instanceof ViewGroup) || view.isClickable() || view.getBackground() != null ? view : null;
    }

    private static boolean related(View a, View b) {
        return contains(a, b) || contains(b, a);
    }

    private static boolean contains(View outer, View inner) {
        // Walks inner's parent chain until it leaves the View tree, at the root's non-View parent.
        for (Object v = inner; v instanceof View; v = ((View) v).getParent()) if (v == outer) return true;
        return false;
    }

    private static Rect place(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // getLocationInWindow includes the scroll and translation of the view and its ancestors,
        // so the rectangle matches where the view is drawn.
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    private static String describe(View view) {
        // A resource name is looked up only for ids with a nonzero top byte. Generated ids have a
        // zero package byte and no entry name, and NO_ID is negative; either would make the lookup
        // fail. An example result is TextView@txtDescricao "Viagem".
        String id = view.getId() >>> 24 > 0 && view.getId() > 0 ? "@" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }
}
