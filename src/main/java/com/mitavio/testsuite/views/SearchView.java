/*
 * Search bar layout that inflates an edit field and a close icon into itself. It passes the close
 * tap and the editor action to separate handler objects, and on each text change filters search
 * data reached through the registered listener. Text changes are ignored until setOnActionListener
 * has supplied a listener.
 */
package com.mitavio.testsuite.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitavio.testsuite.R;
import com.mitavio.testsuite.support.SearchData;

import widget.ViewClickListener;
import widget.SearchActionAdapter;

import listener.EditorActionHandler;

public class SearchView extends RelativeLayout {

    public static final int DEFAULT_VALUE = 0;
    
    public EditText searchEditText;
    
    public OnActionListener actionListener;

    public SearchView(Context context) {
        super(context);
        initView(context);
    }
    
    
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

   
    /**
     * Called from every constructor right after super, so the inflated children and their
     * listeners exist before setOnActionListener or any typing.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.adts_search_detail_view, this);
        searchEditText = findViewById(R.id.adts_search_text);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        ImageView close = findViewById(R.id.adts_search_close_view);
        close.setOnClickListener(new ViewClickListener(this, 1));
        searchEditText.setOnEditorActionListener(new EditorActionHandler(this));
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Typing before a listener is set is ignored rather than failing.
                if (null == actionListener || null == charSequence) {
                    return;
                }
                String cons = charSequence.toString();
                // filter the search results with the typed text
                SearchData searchData = ((SearchActionAdapter) actionListener).owner.homeFragment.searchData;
                searchData.new SearchDataFilter().filter(cons);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Declares no methods; it serves only as the type stored by setOnActionListener.
     */
    public interface OnActionListener {
    }

}
