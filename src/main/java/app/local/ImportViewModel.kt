/*
 * Holds the import state and storage paths, and publishes error message ids and a loading flag as
 * LiveData. importBook starts each import on viewModelScope and runs ImportFileTask on the IO
 * dispatcher, and that task calls back into queryFileMetadata and parseBook. parseBook chooses a
 * parser by extension, and saveBook writes the book, its TOC entries and a sort record through the
 * repository in one call.
 */
package app.local

import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sydaza.SydaZaData
import app.sydaza.ParseResult
import app.reader.export.HtmlExporter
import app.search.model.LocalFile
import app.search.model.SortRecord
import app.search.model.TocEntry
import com.blankj.utilcode.util.Utils
import com.sysato.comic.local.R
import com.sysato.comic.local.mobiloader.MobiParserUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportViewModel : ViewModel() {
    /**
     * Ends with a separator so that appending an MD5 gives a book folder directly, e.g.
     * files/local/ plus the hash; tempDir is a single file named temp inside it.
     */
    internal val localDir: String = Utils.getApp().filesDir.absolutePath + File.separator + "local" + File.separator
    internal val tempDir: String = localDir + "temp"
    internal var bookFolder: String? = null
    internal var bookFilePath: String? = null

    internal val repository = LocalBookRepository()

    fun getBooks() = repository.observeBooks()

    /**
     * Internal so ImportFileTask can post to it; postValue is used because posts come from the IO
     * dispatcher.
     */
    internal val _errorMessage = MutableLiveData<Int>()
    val errorMessageData: LiveData<Int> = _errorMessage

    private val _loadingState = MutableLiveData<Boolean>()
    val loadingStateData: LiveData<Boolean> = _loadingState

    internal fun queryFileMetadata(uri: Uri): FileMetadata {
        Utils.getApp().contentResolver.query(uri, null, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                val name = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                val size = c.getLong(c.getColumnIndex(OpenableColumns.SIZE))
                return FileMetadata(name, size)
            }
        }
        // Reached when the query returns no cursor or no row; "Unknown" has no extension, so
        // ImportFileTask rejects it at its extension check.
        return FileMetadata("Unknown", 0L)
    }

    // -------------------------------------------------------------------------
    // PARSE AND SAVE
    // -------------------------------------------------------------------------

    internal suspend fun parseBook(path: String, md5: String, fileName: String, size: Long, extension: String) {
        // Matching is case-sensitive: only the three listed spellings of each format are accepted.
        // Any other extension throws IllegalArgumentException, which ImportFileTask catches and
        // reports with an error message.
        val parseResult = when (extension) {
            "TXT", "txt", "Txt" -> HtmlExporter.exportToHtml(Utils.getApp(), path)
            "MOBI", "mobi", "Mobi" -> MobiParserUtils.parseMobiFile(path)
            else -> throw IllegalArgumentException("Un support fileFormat: $extension")
        }

        // A ParseFailure posts an error without throwing, so execute's folder removal, which needs
        // a ParserException, is not triggered here.
        when (parseResult) {
            is ParseResult.ParseFailure -> {
                _errorMessage.postValue(R.string.d)
            }
            is ParseResult.ParseSuccess -> {
                saveBook(md5, fileName, size, parseResult.data, extension)
            }
        }
    }

    private suspend fun saveBook(md5: String, fileName: String, size: Long, data: SydaZaData, extension: String) {
        val tocEntries = ArrayList<TocEntry>()
        for (tocItem in data.tocList) {
            tocEntries.add(TocEntry(md5, tocItem.title, tocItem.index, tocItem.filePath, tocItem.identifier, tocItem.parentId, tocItem.level))
        }

        // One timestamp serves both the book record and its sort record.
        val now = System.currentTimeMillis()
        val book = LocalFile(md5, data.coverPath, fileName, data.tocCount, extension, size, now, data.filesPath, data.originalSource)
        val sortRecord = SortRecord(md5, now)
        repository.insertBook(book, tocEntries, sortRecord)
    }

    // -------------------------------------------------------------------------
    // IMPORT
    // -------------------------------------------------------------------------
    fun importBook(uri: Uri) {
        viewModelScope.launch {
            _loadingState.postValue(true)
            // execute catches its own exceptions, so the loading flag normally returns to false
            // once the task ends.
            withContext(Dispatchers.IO) {
                ImportFileTask(this@ImportViewModel, uri).execute()
            }
            _loadingState.postValue(false)
        }
    }

    fun sortBooks(sortRecord: SortRecord) {
        // Fire-and-forget; the repository discards any save failure.
        viewModelScope.launch { repository.saveSortOrder(sortRecord) }
    }

    data class FileMetadata(val name: String, val size: Long)
}
