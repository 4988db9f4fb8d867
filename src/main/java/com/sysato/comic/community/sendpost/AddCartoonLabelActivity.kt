/*
 * Lets the user search cartoon labels and sends the chosen one back to the activity that opened
 * it. Each text change, and each regain of focus, passes the input to the view model's search. The
 * observed results replace the list only while their word still equals the input. Tapping a label
 * writes its id and title into the result intent and finishes; clearing the input empties the list
 * without a search. Callers open it through start, which uses startActivityForResult so the choice
 * returns under their request code.
 */
package com.sysato.comic.community.sendpost

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.label.CartoonLabelAdapter
import com.sysato.comic.activity.FloatButtonBaseActivity
import com.sysato.comic.community.sendpost.model.CartoonLabelItem
import com.sysato.comic.community.sendpost.model.CartoonLabelResult
import app.databinding.CleanableSearchBinding
import extras.PageSource
import app.list.status.ListStatusAdapter
import app.comic.util2.SpmReporter
import com.sysato.comic.page.lifecycle.PageObserver as PageStatObserver
import sendpost.label.CartoonLabelViewModel

class AddCartoonLabelActivity : FloatButtonBaseActivity(), PageSource {
    private lateinit var binding: CleanableSearchBinding
    private lateinit var viewModel: CartoonLabelViewModel
    private val adapter = ListStatusAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CleanableSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setPushEnabled(false)
        setupToolbar()
        setupViews()
        observeViewModel()
        lifecycle.addObserver(PageStatObserver(this, "54"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            closeWithAnimation()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbar() {
        // The binding's emptyView serves as the action bar; the cast fails at runtime if that view
        // is not a Toolbar.
        setSupportActionBar(binding.emptyView as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupViews() {
        adapter.register(CartoonLabelItem::class.java, CartoonLabelAdapter { label ->
            intent.putExtra("cartoon_label_id", label.id)
            intent.putExtra("cartoon_label_result", label.title)
            // -1 is the value of Activity.RESULT_OK; the extras go onto the activity's own
            // launching intent, which is handed back as the result data.
            setResult(-1, intent)
            finish()
        })
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
        // Regaining focus re-runs the search for text already present, so the list matches the
        // input again, or clears it when the input is empty.
        binding.input.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    val text = binding.input.text
                    if (text.isNullOrEmpty()) {
                        adapter.list.clear()
                        adapter.notifyDataSetChanged()
                    } else {
                        triggerSearch(text.toString())
                    }
                }
            }
        }
        binding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // A search starts on every change with no delay, so several replies can be in flight;
            // observeViewModel drops the ones for older text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    adapter.list.clear()
                    adapter.notifyDataSetChanged()
                } else {
                    triggerSearch(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        binding.input.requestFocus()
    }

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(CartoonLabelViewModel::class.java)
        viewModel.labels.observe(this, object : Observer<CartoonLabelResult> {
            override fun onChanged(result: CartoonLabelResult) {
                // Only show results that still match the current input
                if (!result.word.isNullOrEmpty() && result.word == binding.input.text?.toString()) {
                    // Example: typing "ab" then "abc" sends two searches; if the "ab" reply
                    // arrives last, its word differs from "abc" and it is ignored.
                    val items = adapter.list
                    items.clear()
                    result.data?.let { items.addAll(it) }
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun triggerSearch(word: String) {
        // Whitespace-only input such as "  " starts no search, and the list keeps whatever it
        // showed before.
        if (!word.isBlank() && word.isNotEmpty()) {
            viewModel.searchLabels(word)
        }
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("add_cartoon_label.0.0")
    }

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AddCartoonLabelActivity::class.java), requestCode)
        }
    }
}
