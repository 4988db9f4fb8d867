package app.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bravovio.web.HttpRequest;
import com.google.gson.JsonParser;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebTasks;
import com.sysato.comic.comment.model.ApiGetCommentResult;
import com.sysato.comic.comment.model.CommentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import api.RequestCodes;
import app.auth.AppConfig;
import app.result.Action;
import stubserver.StubServer;

/** Comments of an episode: the list from the server, posting, liking; through CommentViewModel as the comment list runs it. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        AppConfig.setAccessToken(null);
    }

    @After
    public void tearDown() {
        AppConfig.setAccessToken(null);
        StubServer.stop();
    }

    private static void logIn() {
        String login = (String) WebTasks.fetchSync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/login")
                .addQuery("account", "reader1@comic.example").addQuery("password", "reading123"), null);
        AppConfig.setAccessToken(JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString());
    }

    /** The first value of this kind the data gives its observers, waiting for the server's answer. */
    private static <T> T await(LiveData<? super T> data, Class<T> kind) throws InterruptedException {
        List<Object> seen = new ArrayList<>();
        Observer<Object> observer = seen::add;
        data.observeForever(observer);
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
            data.removeObserver(observer);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " in time, seen: " + seen);
    }

    private static List<CommentItem> episodeComments(CommentViewModel model, String order, int episodeId) throws InterruptedException {
        model.loadComments(0, order, episodeId, -1, -1);
        Action.SuccessState success = await(model.getCommentList(), Action.SuccessState.class);
        return ((ApiGetCommentResult) success.getData()).getData();
    }

    @Test
    public void aPostedCommentLandsOnTheServerAndHeadsTheEpisodesNewestComments() throws Exception {
        logIn();
        CommentViewModel model = new CommentViewModel();
        assertEquals("The letters made me cry.", episodeComments(model, "hot", 101).get(0).getContent());

        model.postComment(1, 102, "The storm scene is beautiful.");
        assertTrue(await(model.getPostResult(), com.sysato.comic.kotlin.ApiPostResult.class).isSuccess());

        CommentItem newest = episodeComments(new CommentViewModel(), "new", 102).get(0);
        assertEquals("The storm scene is beautiful.", newest.getContent());
        assertEquals("Reader One", newest.getNickname());
        assertTrue(StubServer.served().contains("app.comicreader.example/api/detail/sendComment"));
    }

    @Test
    public void aLikeCountsOnceAndASecondLikeComesBackAsTheServersMessage() throws Exception {
        logIn();
        CommentViewModel model = new CommentViewModel();
        CommentItem first = episodeComments(model, "hot", 101).get(0);

        model.likeComment(first.getId());
        assertEquals(first.getId(), await(model.getLikeResult(), app.comment2.ApiLikeCommentResultWrapper.class).getId());
        model.likeComment(first.getId());
        assertEquals("already liked", await(model.getErrorMessage(), String.class));

        CommentItem again = episodeComments(new CommentViewModel(), "hot", 101).get(0);
        assertEquals(first.getLikeCount() + 1, again.getLikeCount());
        assertTrue(again.isLiked());
    }

    @Test
    public void aListWithNoEpisodeRelatedOrComicIdFailsWithoutARequest() throws Exception {
        CommentViewModel model = new CommentViewModel();
        model.loadComments(0, "hot", -1, -1, -1);

        await(model.getCommentList(), Action.ErrorState.class);
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("getComments")));
    }

    @Test
    public void postingWithoutSigningInGivesAnUnsuccessfulResult() throws Exception {
        CommentViewModel model = new CommentViewModel();
        model.postComment(1, 102, "Hello");

        com.sysato.comic.kotlin.ApiPostResult result = await(model.getPostResult(), com.sysato.comic.kotlin.ApiPostResult.class);
        assertEquals("error", result.getStatus());
        assertEquals("not logged in", result.getMessage());
    }
}
