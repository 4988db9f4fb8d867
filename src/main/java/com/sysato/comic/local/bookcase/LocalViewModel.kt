/*
 * Imports a book file picked through a content Uri into the app's local folder and records it
 * through LocalRepository, reporting progress and results as LiveData. parseUri runs the import on
 * the IO dispatcher: it reads name and size, rejects unsupported extensions, copies the content to
 * a temp file, checks the derived key for duplicates, copies the file into that key's folder, then
 * calls parse. parse picks the txt or mobi parser and passes a success to saveBook. The md5 and
 * destPath fields carry state from these steps into the catch and finally cleanup.
 */
package com.sysato.comic.local.bookcase

import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.local.R
import com.sysato.comic.local.data.model.BookSummary
import com.sysato.comic.local.database.entity.BookRecord
import com.sysato.comic.local.database.entity.ChapterRecord
import com.sysato.comic.local.database.entity.SortOption
import com.sysato.comic.local.mobiloader.MobiParserUtils
import com.sysato.comic.local.model.SydaZaException
import com.sysato.comic.local.parser.ParseOutcome
import com.sysato.comic.local.parser.ParsedBook
import com.sysato.comic.local.txtloader.FileParser
import h.e.a.a.j_2
import h.e.a.a.k_2
import h.e.a.a.v_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import m.a.v2.c
import java.io.File

class LocalViewModel : ViewModel() {

    /**
     * Every book folder and the temp file sit under this directory; paths are built by string
     * concatenation, so the trailing separator is required.
     */
    private val localDir: String =
        v_2.a().filesDir.absolutePath + File.separator + "local" + File.separator

    /**
     * One fixed temp path is reused by every import run.
     */
    private var tempPath: String = localDir + "temp"
    /**
     * Set once the destination file is chosen and cleared after a successful save; while non-null,
     * the catch and finally blocks treat this run as having a stored file to remove.
     */
    private var destPath: String? = null
    /**
     * Key of the latest import, also used as the book's folder name under localDir.
     */
    private var md5: String? = null

    /**
     * Carries string resource ids, not text.
     */
    private val messageLiveData: MutableLiveData<Int> = MutableLiveData()
    val messages: LiveData<Int> = messageLiveData

    /**
     * True while parseUri runs; it is set back to false after the IO block returns, including
     * after early returns and caught errors.
     */
    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val loading: LiveData<Boolean> = loadingLiveData

    private val repository = LocalRepository()

    /**
     * Each read calls queryBooks again rather than returning a cached value.
     */
    val books: c<List<BookSummary>>
        get() = repository.queryBooks()

    /**
     * Reads name and size from the first row only; if the query returns null or no rows, a
     * fallback named Unknown with size 0 is returned.
     */
    fun queryMetadata(uri: Uri): FileMetadata {
        val context = v_2.a()
        context.contentResolver.query(uri, null, null, null, null, null)?.use {
            if (it.moveToFirst()) {
                val displayName = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                val displaySize = it.getLong(it.getColumnIndex(OpenableColumns.SIZE))
                return FileMetadata(name = displayName, size = displaySize)
            }
        }
        return FileMetadata(name = "Unknown", size = 0)
    }

    suspend fun parse(
        srcPath: String,
        md5: String,
        fileName: String,
        fileSize: Long,
        fileFormat: String
    ) {
        // Matches only all-lower or all-upper spellings, the same set parseUri accepts, so a mixed
        // case such as Txt is already rejected there.
        val parseOutcome: ParseOutcome = when (fileFormat) {
            "txt", "TXT", -> {
                FileParser.parse(v_2.a(), srcPath)
            }

            "mobi", "MOBI", -> {
                MobiParserUtils.parse(srcPath)
            }

            else -> {
                // Thrown out of parse; parseUri catches it.
                throw IllegalArgumentException("Un support fileFormat: $fileFormat")
            }
        }
        // A failure only posts a message; destPath stays set, so the finally block in parseUri
        // removes the stored file.
        when (parseOutcome) {
            is ParseOutcome.ParseSuccess -> {
                saveBook(md5, fileName, fileSize, parseOutcome.parsedBook, fileFormat)
                // The stored file is kept once its records are saved.
                destPath = null
            }

            is ParseOutcome.ParseFailure -> {
                messageLiveData.postValue(R.string.local_parse_failed_label)
            }
        }
    }

    /**
     * Copies the picked file into a temp file, stores it under its md5 folder and parses it.
     * The temp file and any half-copied destination file are always cleaned up afterwards.
     */
    fun parseUri(uri: Uri) {
        // Launched in viewModelScope, so the import is cancelled if the ViewModel is cleared;
        // postValue is used because updates come from the IO dispatcher.
        viewModelScope.launch {
            loadingLiveData.postValue(true)
            withContext(Dispatchers.IO) {
                try {
                    val metadata = queryMetadata(uri)
                    val extension = k_2.m(metadata.name)
                    // Anything outside these four spellings ends the run before any file is
                    // written.
                    if (extension !in listOf(
                            "mobi", "MOBI", "txt", "TXT"
                        )
                    ) {
                        messageLiveData.postValue(R.string.local_support_file_format_label)
                        return@withContext
                    }
                    val tempFile = File(tempPath)
                    if (tempFile.exists()) {
                        k_2.f(tempFile)
                    }
                    // Only a true result from handing the temp file and the resolver's stream to
                    // j_2.a lets the import continue.
                    val success =
                        j_2.a(tempFile, v_2.a().contentResolver.openInputStream(uri))
                    if (success) {
                        val md5 = k_2.o(tempFile)
                        this@LocalViewModel.md5 = md5
                        // A key the repository already knows means this book was imported before,
                        // so nothing is copied.
                        val hasAdded = repository.isAdded(md5 = md5)
                        if (hasAdded) {
                            messageLiveData.postValue(R.string.local_has_add_local_file_label)
                            return@withContext
                        }
                        k_2.g(localDir + md5)
                        val bookDir = File(localDir + md5)
                        val targetFile =
                            File(bookDir, File(metadata.name).name)
                        // The canonical target must lie strictly inside the book folder; a name
                        // resolving to the folder itself or outside it fails, and the run stops
                        // with a parse failure message.
                        if (!targetFile.canonicalPath.startsWith(bookDir.canonicalPath + File.separator)) {
                            messageLiveData.postValue(R.string.local_parse_failed_label)
                            return@withContext
                        }
                        // Set before copying so a failure during the copy or the parse still lets
                        // catch and finally remove the file and folder.
                        this@LocalViewModel.destPath = targetFile.absolutePath
                        val copyOk = k_2.q(tempFile, targetFile)
                        if (copyOk) {
                            parse(
                                srcPath = targetFile.absolutePath, md5 = md5, fileName = metadata.name,
                                fileSize = metadata.size, fileFormat = extension
                            )
                        }
                    }
                } catch (e: Exception) {
                    // The local md5 is out of scope here, so this reads the field. The whole book
                    // folder is removed for a SydaZaException or once this run has set a
                    // destination file; other errors leave it in place.
                    messageLiveData.postValue(R.string.local_parse_failed_label)
                    md5?.let {
                        if (e is SydaZaException || destPath != null) {
                            k_2.g(localDir + it)
                        }
                    }
                } finally {
                    // Cleanup errors are swallowed so the exception cannot escape withContext and
                    // the loading flag below is still reset.
                    try {
                        k_2.g(tempPath)
                        destPath?.let {
                            k_2.g(it)
                        }
                        // Cleared so the next run does not start with a stale destination.
                        destPath = null
                    } catch (e: Exception) {
                    }
                }
            }
            loadingLiveData.postValue(false)
        }
    }

    private suspend fun saveBook(
        md5: String,
        name: String,
        size: Long,
        parsedBook: ParsedBook,
        fileFormat: String
    ) {
        // Each parsed chapter becomes a record keyed by the book's md5, keeping its name, sort
        // index, neighbour ids and start and end values.
        val chapters = mutableListOf<ChapterRecord>()
        parsedBook.chapters.forEach {
            val chapterRecord = ChapterRecord(
                md5 = md5,
                chapterName = it.chapterName,
                sortIndex = it.sortIndex,
                nextCid = it.nextCid,
                preCid = it.preCid,
                start = it.start,
                end = it.end
            )
            chapters.add(chapterRecord)
        }
        // One timestamp serves as both the add time and the sort entry's value, so a new book's
        // sort value equals its add time.
        val currentTimeMillis = System.currentTimeMillis()
        repository.insertBook(
            BookRecord(
                md5 = md5,
                fileName = name,
                name = parsedBook.name,
                cover = parsedBook.cover,
                fileType = fileFormat,
                fileLength = size,
                addTime = currentTimeMillis,
                isCompressed = parsedBook.isCompressed,
                encryption = parsedBook.encryption
            ), chapters, SortOption(md5, currentTimeMillis)
        )
    }

    data class FileMetadata(val name: String, val size: Long)

    /**
     * Launched without switching dispatcher and not awaited, so the caller returns before the sort
     * update is stored.
     */
    fun updateSort(sort: SortOption) {
        viewModelScope.launch {
            repository.updateSort(sort)
        }
    }
}
