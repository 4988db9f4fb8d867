/*
 * Each test starts the stub server, opens the review list for work 3, clicks the first report
 * button and takes the ReportActivity it starts. It then checks a reason, types a description and
 * clicks the submit view. Finally it checks what the stub server stored under reports and whether
 * the screen finished.
 */
package com.sysato.comic.report;

import static testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.sysato.comic.community.R;
import com.sysato.comic.evaluation.list.EvaluationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;
import testsupport.Screens;

/**
 * Reporting a review from the review list: the reason and description reach the server; a short
 * description is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    @Before
    public void setUp() {
        Screens.useStubServer();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private ReportActivity openReportOfTheFirstReview() {
        EvaluationListActivity reviews = Screens.open("manga://evaluation/list/3", EvaluationListActivity.class).get();
        // The wait's result is not checked; if the button never appears, findViewById returns null
        // and the click throws.
        waitFor(() -> reviews.findViewById(com.sysato.comic.evaluation.R.id.reportButton) != null);
        reviews.findViewById(com.sysato.comic.evaluation.R.id.reportButton).performClick();
        return Screens.started(ReportActivity.class).get();
    }

    @Test
    public void aReviewReportedWithAReasonLandsOnTheServer() {
        ReportActivity screen = openReportOfTheFirstReview();
        ((RadioButton) screen.findViewById(R.id.choice_option2_button)).setChecked(true);
        ((EditText) screen.findViewById(R.id.choice_input_edit)).setText("This review insults other readers.");
        // The second option must arrive as reason 2; the report also carries type 3 and target_id
        // 1 for the first review.
        screen.findViewById(R.id.choice_title_text).performClick();

        assertTrue(waitFor(screen::isFinishing));
        List<JsonObject> reports = StubServer.stored("reports");
        assertEquals(1, reports.size());
        assertEquals(1, reports.get(0).get("target_id").getAsInt());
        assertEquals(3, reports.get(0).get("type").getAsInt());
        assertEquals(2, reports.get(0).get("reason").getAsInt());
        assertEquals("This review insults other readers.", reports.get(0).get("content").getAsString());
    }

    @Test
    public void aDescriptionUnderTenCharactersIsNotSent() {
        ReportActivity screen = openReportOfTheFirstReview();
        ((RadioButton) screen.findViewById(R.id.choice_option1_button)).setChecked(true);
        ((EditText) screen.findViewById(R.id.choice_input_edit)).setText("  spam    ");
        // The raw text is 10 characters, two spaces, spam and four spaces, but trimmed it is 4, so
        // a refusal here means the length is counted after trimming.
        screen.findViewById(R.id.choice_title_text).performClick();
        // One idle lets the click's handling run, so the checks below see its outcome.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!screen.isFinishing());
        assertTrue(StubServer.stored("reports").isEmpty());
    }
}
