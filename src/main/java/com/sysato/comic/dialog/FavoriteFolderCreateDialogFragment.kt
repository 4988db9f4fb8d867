/*
 * Shows a full-screen dialog that asks for a name and stores a new favorite folder of the type
 * given to newInstance. newInstance keeps the callback on the instance and puts the type in the
 * arguments, and onActivityCreated reads the type back and dismisses when it is -1. The button or
 * the Done key passes the trimmed input to createFolder. createFolder makes a key, inserts the
 * folder on IO, then reports the click, gives the key to the callback and dismisses. The binding
 * exists only between onCreateView and onDestroyView.
 */
package com.sysato.comic.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.args.FragmentArgs
import bookcase.binding.SearchBarBinding
import com.sysato.comic.bookcase.R
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import extras.SpmReportManager
import app.folder.Folder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.time.Clock
import app.comic.util2.FolderKeyGenerator
import app.comic.util2.SpmReporter

class FavoriteFolderCreateDialogFragment : DialogFragment() {
    private var binding: SearchBarBinding? = null

    /**
     * Throws if used while binding is null, that is, before onCreateView or after onDestroyView.
     */
    private val viewBinding get() = binding!!

    /**
     * 创建文件夹对应的type
     */
    private var folderType: Int = -1

    /**
     * 创建后的回调，带有folderKey
     */
    private var createCallback: ((String) -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FavoriteFolderDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Stretches the window to MATCH_PARENT in both directions and reassigns the attributes so
        // the window applies them; the overlay then covers the screen.
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
            attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }.let {
                attributes = it
            }
        }

        binding = SearchBarBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment holds none after its view is gone.
        binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // -1 is both the default for a missing argument and the signal to close; code after the
        // dismiss still runs, so the hint is set anyway.
        folderType = FragmentArgs.getIntArgument(this, savedInstanceState, TYPE, -1)
        if (folderType == -1) {
            dismissAllowingStateLoss()
        }
        viewBinding.searchInput.hint = getString(R.string.favorite_folder_default_name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap on the overlay behind the input closes the dialog without creating a folder.
        viewBinding.overlayLayout.setOnClickListener {
            dismissAllowingStateLoss()
        }
        with(viewBinding) {
            // Each tap starts its own insert, so two quick taps give two folders.
            searchButton.setOnClickListener {
                createFolder(searchInput.text?.toString()?.trim())
            }
            // Only the Done action is consumed; returning false leaves other actions to their
            // default handling.
            searchInput.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createFolder(searchInput.text?.toString()?.trim())
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
    }

    private fun createFolder(name: String?) {
        // The key is made once, before the coroutine starts, so the insert, the report and the
        // callback all use the same key.
        val folderKey = FolderKeyGenerator.computeFolderKey(requireContext())
        // The insert runs on IO and completes even if the view goes away; the report, the
        // callback and the dismiss run only after it has finished.
        viewLifecycleOwner.lifecycleScope.launch {
          // If the view is destroyed during the insert, the insert still finishes, but the launch
          // is cancelled on return, so the report, the callback and the dismiss are skipped.
          withContext(Dispatchers.IO + NonCancellable) {
            // Blank input trims to "" and gets the default name, the same text shown as the hint.
            val createdName = if (!name.isNullOrEmpty()) name else getString(R.string.favorite_folder_default_name)
            val type = folderType
            val createdAt = Clock.now()
            // A new folder starts with isNew, isShowNew, updatedAt and recentDate at 0 and with
            // its creation time as operateTime.
            val folder = Folder(
                key = folderKey,
                name = createdName,
                type = type,
                isNew = 0,
                isShowNew = 0,
                updatedAt = 0,
                recentDate = 0,
                operateTime = createdAt
            )
            FavoriteFolderRepository.insertFolder(folder)
          }
            // 上报创建事件
            SpmReportManager.reportClick(
                SpmReporter.buildMainSpm("favorite_folder_move.create_folder.create"),
                bundleOf("folder_key" to folderKey)
            )
            // The callback lives only in a field and is not in the arguments, so it is null on an
            // instance the system rebuilt, and the call is skipped.
            createCallback?.invoke(folderKey)
            // The state-loss variant does not throw if state was already saved.
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val TYPE = "type"
        fun newInstance(type: Int, createCallback: (String) -> Unit): FavoriteFolderCreateDialogFragment {
            return FavoriteFolderCreateDialogFragment().apply {
                this.createCallback = createCallback
                arguments = Bundle().apply {
                    putString(TYPE, type.toString())
                }
            }
        }
    }
}
