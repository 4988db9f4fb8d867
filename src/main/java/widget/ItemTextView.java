package widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One row of a picker wheel: a single line of centred text, 45dp tall.
 */
public class ItemTextView extends AppCompatTextView {

    public ItemTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (45 * context.getResources().getDisplayMetrics().density + 0.5f)));
    }
}
