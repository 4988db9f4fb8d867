/*
 * Robolectric test of the list status helpers in ListStatusKt on a MultiTypeAdapter. It installs
 * an error-state retry callback and shows the error placeholder. It then checks that title and
 * message items get their own view holders, and that clicking a bound message row runs the retry
 * callback once.
 */
package app.list.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.MultiTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui.list.MessageItem;
import app.ui.list.MessageItemAdapter;
import app.ui.list.TitleItem;
import app.ui.list.TitleItemAdapter;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ListStatusTest {

    @Test
    public void eachStatusItemIsBoundByItsBinderAndTheErrorRowRetries() {
        // A one-element array lets the lambda count retries, because Java lambdas capture only
        // effectively final locals.
        int[] retries = {0};
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.setItems(new ArrayList<>());
        // The Kotlin function type requires a Unit return when the lambda is written in Java.
        ListStatusKt.showErrorState(adapter, () -> {
            retries[0]++;
            return Unit.INSTANCE;
        });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        ListStatusKt.showErrorPlaceholder(adapter);
        List<Object> items = adapter.getItems();
        // On an empty list, the placeholder is a single MessageItem.
        assertEquals(1, items.size());
        assertTrue(items.get(0) instanceof MessageItem);
        ((ArrayList<Object>) items).add(new MessageItem("No connection", false));
        ((ArrayList<Object>) items).add(0, new TitleItem());

        // After the two inserts the list reads title, placeholder, added message, so the view
        // types come from positions 0 and 2.
        RecyclerView.ViewHolder title = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        RecyclerView.ViewHolder message = adapter.createViewHolder(parent, adapter.getItemViewType(2));
        assertTrue(title instanceof TitleItemAdapter.TitleViewHolder);
        assertTrue(message instanceof MessageItemAdapter.MessageViewHolder);

        // Binding position 2 shows its "No connection" text. A click on the row calls the callback
        // given to showErrorState, raising retries to 1.
        adapter.bindViewHolder(message, 2);
        assertEquals("No connection", ((TextView) message.itemView.findViewById(com.sysato.comic.base.ui.R.id.y)).getText().toString());
        message.itemView.performClick();
        assertEquals(1, retries[0]);
        // hasStatusItem is true while a status item is in the list.
        assertTrue(ListStatusKt.hasStatusItem(adapter));
    }
}
