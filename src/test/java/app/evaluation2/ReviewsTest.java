package app.evaluation2;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.result.Action;
import testsupport.Screens;

/** The review list's rules in EvaluationViewModel: an empty list, a like the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    @Test
    public void aComicWithoutReviewsGivesTheEmptyState() {
        EvaluationViewModel model = new EvaluationViewModel();
        model.loadList(1, 0, "new");

        Screens.await(model.getListResult(), Action.EmptyState.class);
    }

    @Test
    public void aLikeRefusedByTheServerIsNeitherLikedNorFailed() {
        EvaluationViewModel model = new EvaluationViewModel();
        model.toggleLike(1);

        // The refusal's message is shown once its answer has come.
        assertTrue(Screens.waitFor(() -> "not logged in".equals(Screens.lastToast())));
        assertTrue(model.getLiked().getValue() == null && model.getLikeFailed().getValue() == null);
    }
}
