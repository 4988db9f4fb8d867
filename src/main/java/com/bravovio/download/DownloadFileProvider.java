/*
 * Subclasses FileProvider with no overrides, so all of its behaviour, including content URI
 * handling, comes from the androidx base class.
 */
package com.bravovio.download;

import androidx.core.content.FileProvider;

public class DownloadFileProvider extends FileProvider {
}
