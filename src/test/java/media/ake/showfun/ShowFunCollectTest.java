package media.ake.showfun;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import media.ake.showfun.main.R;
import media.ake.showfun.main.collect.CollectFragment;
import media.ake.showfun.main.widget.StyleSlidingTabLayout;
import media.ake.showfun.manager.AccountManager;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(ShowFunTestRunner.class)
public class ShowFunCollectTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /**
     * The home's Following tab lists the signed-in user's collected videos from the server; a long
     * press starts editing, and deleting the picked one takes it off the server's list.
     */
    @Test
    public void followingTabListsAndDeletes() throws Exception {
        AccountManager.INSTANCE.login("showfun-token-7001");
        Activity home = ShowFunHomeTest.launchHome();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).contains("Following"));
        ((StyleSlidingTabLayout) home.findViewById(R.id.tab_layout)).getTitleView(3).performClick();
        ShowFunHomeTest.waitFor(() -> tabOf(home) != null && StartApp.visibleTexts(home).containsAll(List.of("Sea Story", "Paper Moon")));
        View page = tabOf(home).requireView();
        ((RecyclerView) page.findViewById(R.id.recycler)).getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_edit_panel).getVisibility());
        page.findViewById(R.id.cl_delete).performClick();
        ShowFunHistoryTest.confirm(home);
        ShowFunHomeTest.waitFor(() -> !StartApp.visibleTexts(home).contains("Sea Story"));
        assertTrue(StartApp.visibleTexts(home).contains("Paper Moon"));
    }

    private static CollectFragment tabOf(Activity home) {
        return find(((AppCompatActivity) home).getSupportFragmentManager());
    }

    private static CollectFragment find(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            CollectFragment found = f instanceof CollectFragment ? (CollectFragment) f : find(f.getChildFragmentManager());
            if (found != null) return found;
        }
        return null;
    }
}
