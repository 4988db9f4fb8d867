/*
 * Exercises CommentViewModel against StubServer, as a signed-in or a signed-out reader, and in the
 * last test against a proxied CommentApiService that answers at once. Each test calls one
 * view-model method and reads the outcome from the LiveData it feeds, through Screens.await with
 * the expected result class. episodeComments is the shared path for loading a list. Lists are read
 * again with a fresh CommentViewModel, so the checked data comes from the server rather than from
 * the first model's state.
 */
package app.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import com.sysato.comic.comment.model.ApiGetCommentResult;
import com.sysato.comic.comment.model.CommentItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.result.Action;
import stubserver.StubServer;
import testsupport.Screens;

/** Comments of an episode: the list from the server, posting, liking; through CommentViewModel as the comment list runs it. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    /**
     * Loads page 0 of one episode, with the related and comic ids set to -1, waits for a
     * SuccessState on getCommentList, and unwraps the ApiGetCommentResult it carries.
     */
    private static List<CommentItem> episodeComments(CommentViewModel model, String order, int episodeId) {
        model.loadComments(0, order, episodeId, -1, -1);
        Action.SuccessState success = Screens.await(model.getCommentList(), Action.SuccessState.class);
        return ((ApiGetCommentResult) success.getData()).getData();
    }

    @Test
    public void aPostedCommentLandsOnTheServerAndHeadsTheEpisodesNewestComments() {
        Screens.signIn("reader1@comic.example", "reading123");
        CommentViewModel model = new CommentViewModel();
        // Reads episode 101's hot list; the post below goes to episode 102, so the two lists do
        // not mix.
        assertEquals("The letters made me cry.", episodeComments(model, "hot", 101).get(0).getContent());

        // Posts to episode 102; reading that episode in "new" order below puts the just-posted
        // comment at index 0.
        model.postComment(1, 102, "The storm scene is beautiful.");
        assertTrue(Screens.await(model.getPostResult(), com.sysato.comic.kotlin.ApiPostResult.class).isSuccess());

        CommentItem newest = episodeComments(new CommentViewModel(), "new", 102).get(0);
        assertEquals("The storm scene is beautiful.", newest.getContent());
        // The nickname is not sent with the post; it comes from the account that signIn used.
        assertEquals("Reader One", newest.getNickname());
        // served() lists the URLs the server answered, so the post must have reached sendComment.
        assertTrue(StubServer.served().contains("app.comicreader.example/api/detail/sendComment"));
    }

    @Test
    public void aLikeCountsOnceAndASecondLikeComesBackAsTheServersMessage() {
        Screens.signIn("reader1@comic.example", "reading123");
        CommentViewModel model = new CommentViewModel();
        CommentItem first = episodeComments(model, "hot", 101).get(0);

        // The first like comes back through getLikeResult, carrying the liked comment's id.
        model.likeComment(first.getId());
        assertEquals(first.getId(), Screens.await(model.getLikeResult(), app.comment2.ApiLikeCommentResultWrapper.class).getId());
        // A second like of the same id arrives on getErrorMessage as the server's text, not on
        // getLikeResult.
        model.likeComment(first.getId());
        assertEquals("already liked", Screens.await(model.getErrorMessage(), String.class));

        CommentItem again = episodeComments(new CommentViewModel(), "hot", 101).get(0);
        // After two likes, the count read afresh rose by exactly one, e.g. 4 before gives 5 after,
        // and the comment reports itself liked.
        assertEquals(first.getLikeCount() + 1, again.getLikeCount());
        assertTrue(again.isLiked());
    }

    @Test
    public void aListWithNoEpisodeRelatedOrComicIdFailsWithoutARequest() {
        CommentViewModel model = new CommentViewModel();
        // The episode, related and comic ids are all -1, so the model has nothing to ask the
        // server for.
        model.loadComments(0, "hot", -1, -1, -1);

        Screens.await(model.getCommentList(), Action.ErrorState.class);
        // noneMatch over the served URLs shows that no getComments request went out.
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("getComments")));
    }

    @Test
    public void postingWithoutSigningInGivesAnUnsuccessfulResult() {
        CommentViewModel model = new CommentViewModel();
        // No signIn in this test, so the post is made signed out.
        model.postComment(1, 102, "Hello");

        com.sysato.comic.kotlin.ApiPostResult result = Screens.await(model.getPostResult(), com.sysato.comic.kotlin.ApiPostResult.class);
        assertEquals("error", result.getStatus());
        assertEquals("not logged in", result.getMessage());
    }

    @Test
    public void anAnswerThereAtOnceStaysTheListsLastState() {
        ApiGetCommentResult page = new Gson().fromJson("{\"status\":\"success\",\"data\":[{\"content\":\"At once.\"}]}", ApiGetCommentResult.class);
        // The proxy answers any CommentApiService call with the same parsed page, with no network
        // or delay, so the answer exists as soon as loadComments asks.
        CommentApiService atOnce = (CommentApiService) Proxy.newProxyInstance(CommentApiService.class.getClassLoader(),
                new Class<?>[]{CommentApiService.class}, (proxy, method, args) -> page);
        CommentViewModel model = new CommentViewModel(new CommentRepository(atOnce));
        List<Action> states = new ArrayList<>();
        // observeForever records each state the list passes through, in order, without needing a
        // lifecycle owner.
        model.getCommentList().observeForever(states::add);

        model.loadComments(0, "hot", 101, -1, -1);
        // Drains the main looper, so states posted by the load have been delivered before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();

        // states.toString() is the failure message, so a failing run shows the whole sequence of
        // states, not just the last one.
        assertTrue(states.toString(), states.get(states.size() - 1) instanceof Action.SuccessState);
    }
}
