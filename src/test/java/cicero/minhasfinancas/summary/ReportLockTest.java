/*
 * Opens the home after the database update and opens the drawer without animation. It checks that
 * the report item shows its lock, that tapping the item shows the premium dialog, and that no
 * report screen is started.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity_;
import cicero.minhasfinancas.data.DatabaseUpdater;

public class ReportLockTest extends SummaryTestBase {

    @Test
    public void reportInDrawerShowsItsLockWithNothingBought() {
        DatabaseUpdater.updateDatabaseIfNeeded(); // as the splash screen does before the home opens
        Activity home = open(ResumoChartActivity_.intent(context).selectedItem(BaseDrawerActivity.resumoItem).get());
        ((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        settle();
        View item = withText(home, context.getString(R.string.relatorio));
        // The text match is a child inside the row. Climbing to the first clickable ancestor
        // reaches the row that holds the lock icon and takes the click.
        while (!item.isClickable())
            item = (View) item.getParent();
        assertEquals(View.VISIBLE, item.findViewById(R.id.imageViewLock).getVisibility());
        item.performClick();
        // Moves the main looper's clock 500 ms ahead, so work that the click posted with a delay
        // gets to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        settle();
        assertTrue(((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof cicero.minhasfinancas.dialog.VersaoPremiumDialog));
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Passes when nothing was started, or when the started class name does not contain
        // Relatorio.
        assertTrue(next == null || !next.getComponent().getClassName().contains("Relatorio"));
    }
}
