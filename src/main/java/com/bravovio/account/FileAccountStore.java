/*
 * Keeps each app's raw account string in one shared properties file on external storage, keyed by
 * package name, so any package's entry can be read by name. Writes and clears load the whole file,
 * change one key and store it back, so entries of other packages survive. I/O errors are
 * swallowed: reads then return null and writes or removals are dropped.
 */
package com.bravovio.account;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

class FileAccountStore extends AccountProvider {
    // Shared properties file, keyed by package name
    private static String filePath = "/sdcard/.qx_account.dat";

    @Override
    protected String readRaw(Context context, String pkg) {
        // A missing or unreadable file, or no entry for pkg, gives null.
        try (FileInputStream fis = new FileInputStream(filePath)) {
            Properties properties = new Properties();
            properties.load(fis);
            String value = properties.getProperty(pkg);
            fis.close();
            return value;
        } catch (IOException ignored) {
        }
        return null;
    }

    @Override
    protected void writeRaw(Context context, String raw) {
        Properties properties = new Properties();
        // A missing file leaves properties empty, so the first write creates the file holding only
        // this package's key.
        try (FileInputStream fis = new FileInputStream(filePath)) {
            properties.load(fis);
            fis.close();
        } catch (IOException | IllegalArgumentException ignored) {
        }
        // Writes are keyed by the caller's own package, while readRaw accepts any package name.
        properties.setProperty(context.getPackageName(), raw);
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            properties.store(fos, "");
            fos.close();
        } catch (IOException | IllegalArgumentException ignored) {
        }
    }

    @Override
    protected void clearStorage(Context context) {
        // If the file cannot be read, nothing is removed or written back.
        try (FileInputStream fis = new FileInputStream(filePath)) {
            Properties properties = new Properties();
            properties.load(fis);
            fis.close();
            properties.remove(context.getPackageName());
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                properties.store(fos, "");
            }
            fis.close();
        } catch (IOException | IllegalArgumentException ignored) {
        }
    }
}
