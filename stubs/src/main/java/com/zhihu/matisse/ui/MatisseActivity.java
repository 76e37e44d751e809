// Stand-in for Matisse (com.zhihu.matisse:matisse), which no registry serves; written for this app's calls.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens the system's content picker for the requested types and returns the chosen items as URIs
 * (EXTRA_RESULT_SELECTION) and file paths (EXTRA_RESULT_SELECTION_PATH). An item with no readable
 * file of its own is copied into the cache directory. Nothing chosen = RESULT_CANCELED.
 */
public class MatisseActivity extends Activity {

    public static final String EXTRA_MIME_TYPES = "matisse.mime_types";
    public static final String EXTRA_MAX_SELECTABLE = "matisse.max_selectable";
    public static final String EXTRA_ORIENTATION = "matisse.orientation";
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION,
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        if (savedInstanceState != null) return;
        String[] types = getIntent().getStringArrayExtra(EXTRA_MIME_TYPES);
        String type = "image/*";
        if (types != null) {
            for (String t : types) if (!t.startsWith("image/")) type = "*/*";
        }
        // Matisse shows its own album grid read from MediaStore and enforces the maximum there,
        // but this stub hands the choice to the system content picker instead: the maximum only
        // switches multiple selection on or off, and items beyond it are dropped after the picker
        // returns.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(type).putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) return;
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        final ArrayList<Uri> chosen = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) chosen.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            chosen.add(data.getData());
        }
        final int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        // Reading and copying files can take a while, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> uris = new ArrayList<>();
                final ArrayList<String> paths = new ArrayList<>();
                for (Uri uri : chosen) {
                    String path = uris.size() < max ? toPath(uri, uris.size()) : null;
                    if (path != null) {
                        uris.add(uri);
                        paths.add(path);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!paths.isEmpty()) {
                            setResult(RESULT_OK, new Intent()
                                    .putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris)
                                    .putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths));
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /** A readable file path for the item, or null when it cannot be read. */
    private String toPath(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (Exception ignored) {
            // Providers without a data column: copy the content below.
        }
        String extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(getContentResolver().getType(uri));
        // Matisse returns the MediaStore file path, but for an item with no readable path this
        // stub copies the content into the cache directory and returns the copy's path.
        File copy = new File(getCacheDir(), "matisse_" + System.currentTimeMillis() + "_" + index
                + (extension != null ? "." + extension : ""));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            copy.delete();
            return null;
        }
    }
}
