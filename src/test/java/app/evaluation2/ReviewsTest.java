package app.evaluation2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bravovio.web.PriorHostRules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.result.Action;
import stubserver.StubServer;

/** The review list's rules in EvaluationViewModel: an empty list, a like the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    @Before
    public void setUp() {
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Every value the data gives its observers until one of this kind, waiting for the server's answer. */
    static <T> T await(LiveData<?> data, Class<T> kind) throws InterruptedException {
        List<Object> seen = new ArrayList<>();
        Observer<Object> observer = seen::add;
        ((LiveData<Object>) data).observeForever(observer);
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Object value : seen) {
                    if (kind.isInstance(value)) {
                        return kind.cast(value);
                    }
                }
                Thread.sleep(10);
            }
        } finally {
            ((LiveData<Object>) data).removeObserver(observer);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " in time, seen: " + seen);
    }

    @Test
    public void aComicWithoutReviewsGivesTheEmptyState() throws Exception {
        EvaluationViewModel model = new EvaluationViewModel();
        model.loadList(1, 0, "new");

        await(model.getListResult(), Action.EmptyState.class);
    }

    @Test
    public void aLikeRefusedByTheServerIsNeitherLikedNorFailed() throws Exception {
        EvaluationViewModel model = new EvaluationViewModel();
        model.toggleLike(1);

        for (int i = 0; i < 100 && !StubServer.served().contains("app.comicreader.example/api/evaluation/like"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(model.getLiked().getValue() == null && model.getLikeFailed().getValue() == null);
    }
}
