/*
 * Keeps a local file in step with a copy on a server. The constructor checks the file's age and,
 * when the file is missing or older than maxAge milliseconds, calls onLoading and starts the
 * background download; otherwise no listener method is ever called. The download overwrites the
 * file and records whether its bytes differ. onPostExecute then reports onLoaded and, only on a
 * change, onUpdated.
 */
package jalnero.lotto.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

public class RemoteFile extends AsyncTask<Void, Void, Void> {

	public static String baseUrl;

	public static interface Listener {
		void onLoading();
		void onLoaded();
		void onUpdated();
	}

	private File file;
	private Listener listener;
	private boolean changed;

	public RemoteFile(File localFile, long maxAge, Listener listener) {
		this.file = localFile;
		this.listener = listener;
		if (!file.exists() || (file.lastModified() < (System.currentTimeMillis() - maxAge))) {
			listener.onLoading();
			execute();
		}
	}

	private byte[] readStream(InputStream _is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (InputStream is = new BufferedInputStream(_is)) {
			for (int i = is.read(); i != -1; i = is.read()) {
				baos.write(i);
			}
		}
		baos.close();
		return baos.toByteArray();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The random query value keeps caches from serving an old copy; baseUrl is joined to
			// the file name with no separator added, so any separator must already end baseUrl.
			URL url = new URL(baseUrl + file.getName() + "?ignoreCache="+new Random().nextInt(Integer.MAX_VALUE));
			byte[] newData = readStream(url.openStream());
			byte[] oldData = (file.exists()) ? readStream(new FileInputStream(file)) : null;
			try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(file))) {
				fos.write(newData);
			}
			// Changed unless the old file existed with the same length and identical bytes; a
			// failure before this line leaves it false, so only onLoaded is reported.
			this.changed = true;
			if ((oldData != null) && (oldData.length == newData.length)) {
				changed = !Arrays.equals(oldData, newData);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.onLoaded();
		if (changed) {
			listener.onUpdated();
		}
	}
}
