/*
 * Imports one picked file: checks its extension, copies it to a temp file, names a book folder
 * after the copy's MD5, moves the file in and has the view model parse and save it. The view
 * model's bookFolder and bookFilePath carry state from this flow to execute's error handler and to
 * cleanup. cleanup runs in finally and removes the temp file and the moved file on every outcome.
 */
package app.local

import android.net.Uri
import app.sydaza.ParserException
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.sysato.comic.local.R
import java.io.File

internal class ImportFileTask(private val viewModel: ImportViewModel, private val uri: Uri) {

    suspend fun execute() {
        // Only a ParserException with a known md5 leads to the folder step. Every exception
        // posts an error message.
        try {
            importFile()
        } catch (e: Exception) {
            viewModel._errorMessage.postValue(R.string.f)
            // Delete the book folder when parsing failed
            val md5 = viewModel.bookFolder
            if (e is ParserException && md5 != null) {
                FileUtils.delete(viewModel.localDir + md5)
            }
        } finally {
            // Cleanup temp files
            cleanup()
        }
    }

    private suspend fun importFile() {
        val meta = viewModel.queryFileMetadata(uri)
        val extension = FileUtils.getFileExtension(meta.name)

        if (extension !in listOf("mobi", "Mobi", "txt", "Txt")) {
            viewModel._errorMessage.postValue(R.string.f)
            return
        }

        val temp = File(viewModel.tempDir)
        if (temp.exists()) FileUtils.delete(temp)

        val copyOk = FileIOUtils.writeFileFromIS(temp, Utils.getApp().contentResolver.openInputStream(uri))

        if (copyOk) {
            val md5 = FileUtils.getFileMD5ToString(temp)
            // Stored before parsing so that execute's catch block can remove this folder if
            // parsing throws a ParserException.
            viewModel.bookFolder = md5

            // Skip books that are already stored in the database
            if (viewModel.repository.deleteByPath(md5) as Boolean) {
                // Book already exists — signal error
                viewModel._errorMessage.postValue(R.string.b)
                return
            }

            // Remove any previous folder for this book
            FileUtils.delete(viewModel.localDir + md5)

            val bookDir = File(viewModel.localDir + md5)
            val target = File(bookDir, File(meta.name).name)
            // File(meta.name).name drops any directory part of the display name, and this
            // canonical check also refuses a name that still resolves outside the book folder,
            // before anything is moved.
            if (target.canonicalFile.parentFile != bookDir.canonicalFile) {
                viewModel._errorMessage.postValue(R.string.f)
                return
            }
            viewModel.bookFilePath = target.absolutePath

            if (FileUtils.move(temp, target)) {
                viewModel.parseBook(target.absolutePath, md5, meta.name, meta.size, extension)
            }
        }
    }


    /**
     * Swallows its own exceptions so cleanup never replaces the import's outcome, and resets
     * bookFilePath so a later import does not delete this path again.
     */
    private fun cleanup() {
        try {
            FileUtils.delete(viewModel.tempDir)
            viewModel.bookFilePath?.let { FileUtils.delete(it) }
            viewModel.bookFilePath = null
        } catch (_: Exception) {}
    }
}
