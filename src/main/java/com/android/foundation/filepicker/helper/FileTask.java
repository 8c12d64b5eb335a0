package com.android.foundation.filepicker.helper;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.AndroidDeviceFile;
import com.android.foundation.ui.component.FNProgressBar;

import java.util.ArrayList;

/**
 * Work on a list of files that FNExecutorProvider runs off the main thread; the listener gets the
 * result on the main thread. With showProgress a spinner covers the screen meanwhile.
 */
public abstract class FileTask {

	protected final ArrayList<? extends AndroidDeviceFile> mFiles;
	private final IFileTaskCallback listener;
	private final boolean showProgress;
	private FNProgressBar progressBar;

	protected FileTask(ArrayList<? extends AndroidDeviceFile> files, IFileTaskCallback listener, boolean showProgress) {
		this.mFiles = files;
		this.listener = listener;
		this.showProgress = showProgress;
	}

	protected abstract ArrayList<? extends AndroidDeviceFile> doFileTask();

	/** Main thread, before the work. */
	public void onStart() {
		if (showProgress && FNApplicationHelper.application().getActivity() != null) {
			progressBar = new FNProgressBar(FNApplicationHelper.application().getActivity());
			progressBar.show();
		}
	}

	/** Worker thread. */
	public ArrayList<? extends AndroidDeviceFile> run() {
		return doFileTask();
	}

	/** Main thread, after the work. */
	public void onComplete(ArrayList<? extends AndroidDeviceFile> files) {
		if (progressBar != null) {
			progressBar.dismiss();
		}
		if (listener != null) {
			listener.onFileTaskComplete(files);
		}
	}
}
