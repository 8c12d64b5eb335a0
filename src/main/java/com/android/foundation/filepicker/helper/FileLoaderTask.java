/*
 * Base64-encodes each selected media file in a task run by the shared executor, and deletes
 * temporary image files unless photos are retained. start builds the task and submits it.
 * doFileTask then encodes each inherited file, preferring the compressed copy, and runs a separate
 * deletion pass over toBeDeletedFiles. In both passes, an original file that will be deleted after
 * a cloud upload is left on disk.
 */
package com.android.foundation.filepicker.helper;

import com.android.foundation.entity.AndroidDeviceFile;
import com.android.foundation.executor.FNExecutorProvider;
import com.android.foundation.filepicker.model.MediaFile;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUtil;

import java.io.File;
import java.util.ArrayList;

public class FileLoaderTask extends FileTask {
    private final boolean isRetainPhoto;
    private final boolean isCloudUpload;
    private final ArrayList<MediaFile> toBeDeletedFiles;

    private FileLoaderTask(final ArrayList<MediaFile> files,
                           final ArrayList<MediaFile> toBeDeletedFiles,
                           final boolean isRetainPhoto,
                           final boolean isCloudUpload,
                           final IFileTaskCallback listener) {
        super(files, listener, true);
        this.isCloudUpload = isCloudUpload;
        this.toBeDeletedFiles = toBeDeletedFiles;
        this.isRetainPhoto = isRetainPhoto;
    }

    @Override
    protected ArrayList<? extends AndroidDeviceFile> doFileTask() {


        for (AndroidDeviceFile androidDeviceFile : mFiles) {
            // The cast assumes every entry is a MediaFile; any other subtype throws
            // ClassCastException.
            final MediaFile mediaFile = (MediaFile) androidDeviceFile;

            // A non-empty compressed path takes precedence: if that file is missing, nothing is
            // encoded and the original path is not tried.
            if (FNObjectUtil.isNonEmptyStr(mediaFile.getCompressFilePath())) {
                final File compressedFile = new File(mediaFile.getCompressFilePath());
                if (compressedFile.exists()) {
                    mediaFile.setEncodedString(FNUtil.encodeToBase64(compressedFile));
                    if (!isRetainPhoto) {
                        FNFileUtil.deleteFile(compressedFile);
                    }
                }
            } else {
                if (null != mediaFile.getFilePath()
                        && mediaFile.getFilePath().exists()) {
                    // Such files get no encoded string and are not deleted, leaving them for the
                    // cloud upload.
                    if (isCloudUpload && mediaFile.willDeleteAfterUpload()) {
                        continue;
                    }

                    mediaFile.setEncodedString(FNUtil.encodeToBase64(mediaFile
                            .getFilePath()));
                    // needs to be deleted: reason either it is obtained from
                    // camera or has been explicitly cropped
                    if (!isRetainPhoto && (mediaFile.isfromCamera() || mediaFile.isCropped())) {
                        FNFileUtil.deleteFile(mediaFile.getFilePath());
                    }
                }
            }
        }
        // A null or empty list skips cleanup entirely.
        if (FNObjectUtil.isNonEmpty(toBeDeletedFiles)) {
            for (MediaFile mediaFile : toBeDeletedFiles) {
                //is there a need to keep the selected photo
                if (isRetainPhoto) {
                    continue;
                }
                // kept here, as it is deleted after the cloud upload
                if (isCloudUpload && mediaFile.willDeleteAfterUpload()) {
                    continue;
                }
                // With isRetainPhoto false and isCloudUpload false, every listed file is deleted.
                FNFileUtil.deleteFile(mediaFile.getFilePath());
            }
        }
        // The same list instance is returned, with encoded strings set on its entries in place.
        return mFiles;
    }

    public static void start(final ArrayList<MediaFile> files,
                             final ArrayList<MediaFile> toBeDeletedFiles,
                             final boolean isRetainPhoto,
                             final boolean isCloudUpload,
                             final IFileTaskCallback listener) {

        final FileLoaderTask task = new FileLoaderTask(files, toBeDeletedFiles,
                isRetainPhoto, isCloudUpload, listener);
        // start returns right after submitting the task, so encoding and deletion happen later
        // through the executor.
        FNExecutorProvider.instance().executeAsyncTask(task);
    }
}
