/*
 * Loads page pictures as bitmaps, either from a disk cache whose file names come from the URL path
 * or by HTTP download, which also writes that cache. It also configures Fresco with a decoder that
 * sends data of unknown format through a native parser. PictureTask objects are pooled: a local
 * task that misses the cache hands its request to a new web task on a separate queue. A task that
 * gets a bitmap is posted to the main looper, where deliverTask removes its map entry, gives the
 * bitmap to the listener and returns the task to the pool. Every decode holds the class lock.
 */
package com.sysato.comic.logics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.decoder.DefaultImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.platform.PlatformDecoder;
import com.sysato.comic.models.ApiComicPicturesResult.ApiPictureResult;
import com.sysato.comic.utils.BitmapUtils;
import com.bravovio.NetworkState;
import com.bravovio.task.Task;
import com.bravovio.task.TaskUtils;
import com.bravovio.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

public class PicturesCacheUtils {
	private static String cacheDirectory;
	private static String internalCacheDirectory;

	/**
	 * Message 65536 carries a finished PictureTask, so successful results reach listeners on the
	 * main thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				case 65536: {
					deliverTask((PictureTask)msg.obj);
				} break;
			}
		}
	};


	static {
		// nativeLoaded records whether the "parser" library loaded; when it is false, both
		// decodeBytes and the Fresco decoder skip the native pass.
		boolean loadSucceed = false;

		try {
			System.loadLibrary("parser");
			loadSucceed = true;
		} catch (UnsatisfiedLinkError e) {
			loadSucceed = false;
		}

		// nativeLoaded is declared further down without an initializer, so this assignment is not
		// overwritten when static initialization reaches that declaration.
		nativeLoaded = loadSucceed;

		TaskUtils.createQueue("local_pictures_task", 5);
		TaskUtils.createQueue("web_pictures_task", 2);

		// Both roots end in "picture/"; getCacheDirectory picks one on every call, so switching
		// NetworkState.useExternalStorage moves later reads and writes.
		cacheDirectory = NetworkState.externalStoragePath + "picture/";
		internalCacheDirectory = NetworkState.internalStoragePath + "picture/";

	}


	/**
	 * Reuses an idle pooled task when one exists and re-initializes it while holding the pool
	 * lock; otherwise it allocates a new one.
	 */
	private static
	PictureTask obtainTask(ApiPictureResult pictureResult, int pageIndex, int pageSize, int sampleSize, boolean isLocal, OnBitmapReadyListener listener) {
		PictureTask task;
		synchronized (taskPool) {
			task = taskPool.poll();
			if (task != null) {
				task.init(pictureResult, pageIndex, pageSize, sampleSize, isLocal, listener);
				return task;
			}
		}
		return new PictureTask(pictureResult, pageIndex, pageSize, sampleSize, isLocal, listener);
	}

	private static
	void recycleTask(PictureTask task) {
		// recycle() drops the listener and bitmap before pooling, so an idle task holds no
		// references; sampleSize and isLocal stay until the next init.
		if (task == null) return;
		task.recycle();
		synchronized (taskPool) {
			taskPool.addLast(task);
		}
	}

	/**
	 * Keyed by picture result; a second put for the same key replaces the earlier task.
	 */
	private static void putTask(ApiPictureResult pictureResult, PictureTask task) {
		synchronized (taskMap) {
			taskMap.put(pictureResult, task);
		}
	}

	private static void removeTask(ApiPictureResult pictureResult) {
		synchronized (taskMap) {
			taskMap.remove(pictureResult);
		}
	}

	/**
	 * The listener receives the bitmap, which may be null, and owns it from then on; with no
	 * listener the bitmap is recycled here because nothing else would release it.
	 */
	private static void deliverTask(PictureTask task) {
		if (task == null) return;
		removeTask(task.pictureResult);
		if (task.listener != null) {
			task.listener.onBitmapReady(task.pageIndex, task.pageSize, task.bitmap);
		} else if (task.bitmap != null) {
			task.bitmap.recycle();
			task.bitmap = null;
		}
		recycleTask(task);
	}


	/**
	 * Returns null when the file is missing or will not decode, which makes a local task fall back
	 * to downloading.
	 */
	private static Bitmap loadCachedBitmap(ApiPictureResult pictureResult, int sampleSize) {
		String path = cachePathFor(pictureResult.url);
		File file = new File(path);
		if (file.exists()) {
			Bitmap bitmap = decodeFile(path, pictureResult.size, sampleSize);
			if (bitmap != null) {
				return bitmap;
			} else { // dispose the cache as it possibly have been damaged
				file.delete();
			}
		}
		return null;
	}

	/**
	 * If the cache directory is usable, the response is copied into the cache file and then
	 * decoded from that file; otherwise it is decoded straight from the network stream. Any
	 * exception closes the streams, deletes a partly written cache file and returns null.
	 */
	public static
	Bitmap downloadBitmap(ApiPictureResult pictureResult, int sampleSize) {
		boolean enableCache = ensureCacheDirectory();
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		String cachePath = null;
		OutputStream outputStream = null;
		try {
			urlConnection = (HttpURLConnection)new URL(pictureResult.url).openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			inputStream = urlConnection.getInputStream();

			if (enableCache) {
				cachePath = cachePathFor(pictureResult.url);
				File file = new File(cachePath);
				// A file is opened when the path is absent or is a regular file, which gets
				// overwritten. A directory is opened only if delete succeeds, so a non-empty
				// directory leaves outputStream null and decoding reads the network stream.
				if (!file.exists() || file.isFile() || file.delete()) {
					outputStream = new FileOutputStream(cachePath);
				}
			}

			if (outputStream == null) {
				Bitmap bitmap = decodeStream(inputStream, pictureResult.size, sampleSize);
				inputStream.close();
				urlConnection.disconnect();
				return bitmap;
			} else {
				int readBytes;
				// readBuffer is one shared static buffer, so its monitor keeps concurrent
				// downloads from writing into it at the same time.
				byte[] buffer = readBuffer;
				synchronized (buffer) {
					do {
						// read returns -1 only at end of stream; reads of zero bytes are skipped.
						if ((readBytes = inputStream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, readBytes);
						}
					} while (readBytes != -1);

					outputStream.close();
					inputStream.close();
					urlConnection.disconnect();
					return decodeFile(cachePath, pictureResult.size, sampleSize);
				}
			}
		} catch (Exception e) {
			closeQuietly(outputStream);
			closeQuietly(inputStream);
			// A non-null outputStream means a cache file was opened, so the truncated file is
			// removed rather than left for loadCachedBitmap.
			if (outputStream != null) {
				new File(cachePath).delete();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}

	private static boolean ensureCacheDirectory() {
		String cacheDir = getCacheDirectory();
		File dir = new File(cacheDir);
		return (dir.exists() && dir.isDirectory() || dir.mkdirs());
	}

	public static String cachePathFor(String url) {
		StringBuilder builder = new StringBuilder(getCacheDirectory());

		// Cut off the scheme and server domain.
		int index = url.indexOf('/', 8);
		if (index >= 0) {
			url = url.substring(index + 1);
		}

		builder.append(StringUtils.toFileName(url));
		return builder.toString();
	}

	public static String getCacheDirectory() {
		return NetworkState.useExternalStorage
				? cacheDirectory
				: internalCacheDirectory;
	}

	/**
	 * Callers pass a sample size here, and it is forwarded unchanged as decodeStream's maxSize.
	 */
	private static Bitmap decodeFile(String path, int pictureSize, int maxSize) {
		if (path == null) return null;

		FileInputStream fis;
		try {
			fis = new FileInputStream(path);
			Bitmap bitmap = decodeStream(fis, pictureSize, maxSize);
			fis.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The class lock serializes every decode, including the native pass. An empty stream yields
	 * null.
	 */
	private static Bitmap decodeStream(InputStream inputStream, int pictureSize, int maxSize) {
		synchronized (PicturesCacheUtils.class) {
			if (inputStream == null) return null;
			try {
				// The initial capacity is the larger of available() and 8 KiB; the buffer grows as
				// needed because the whole stream is read into memory first.
				ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(inputStream.available(), 8 * 1024));
				byte[] chunk = new byte[8 * 1024];
				int readBytes;
				while ((readBytes = inputStream.read(chunk)) != -1) {
					output.write(chunk, 0, readBytes);
				}
				int streamLength = output.size();
				if (streamLength > 0) {
					return decodeBytes(output.toByteArray(), streamLength, pictureSize, maxSize);
				}
			} catch (IOException e) {
			}
			return null;
		}
	}

	/**
	 * pictureSize is the picture's known dimension, and maxSize caps it through a power-of-two
	 * sample size; maxSize of zero or less decodes at full size.
	 */
	private static Bitmap decodeBytes(byte[] buffer, int bufferLength, int pictureSize, int maxSize) {
		if (buffer == null) return null;
		InputStream inputStream = null;
		try {
			if (nativeLoaded) {
				// The parser's return value is discarded, so the decode below reads buffer as it
				// stands after the call.
				nativeParseData(buffer, bufferLength);
			}

			// Example: pictureSize 2000 and maxSize 300 give size 1000, then sample 2 with size
			// 500, then sample 4 with size 250, and stop at 4. For sample sizes above 1 the
			// decoded dimension ends above maxSize and at most twice maxSize.
			int sampleSize = 1;
			if (maxSize > 0) {
				int size = pictureSize >> 1;
				while (size > maxSize) {
					sampleSize *= 2;
					size >>= 1;
				}
			}

			// A sample size of 1 leaves options null, so BitmapFactory uses its defaults.
			BitmapFactory.Options options = null;
			if (sampleSize > 1) {
				options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inSampleSize = sampleSize;
			}
			inputStream = new ByteArrayInputStream(buffer);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	public static interface OnFinishListener { void onFinish(); }
	/**
	 * Runs on TaskUtils' default executor with no finish callback; the cache directory itself is
	 * deleted too, and ensureCacheDirectory recreates it on the next download.
	 */
	public static void clearDiskCache() {
		TaskUtils.executeTask(new ClearCacheTask(null));
	}

	private static class ClearCacheTask extends Task {
		ClearCacheTask(OnFinishListener callback) {
			this.onFinishCallback = callback;
		}

		OnFinishListener onFinishCallback;
		@Override public void execute() {
			clearCacheDirectory();
			if (onFinishCallback != null) {
				onFinishCallback.onFinish();
			}
		}
	}

	private static void clearCacheDirectory() {
		String cacheDir = getCacheDirectory();
		deleteRecursively(new File(cacheDir));
	}

	/**
	 * A directory can be deleted only once it is empty, so children go first. Their results are
	 * ignored, and only the delete result for the given file is returned.
	 */
	private static boolean deleteRecursively(File file) {
		if (!file.exists()) return true;

		if (file.isDirectory()) {
			for (File childFile : file.listFiles()) {
				deleteRecursively(childFile);
			}
		}
		return file.delete();
	}

	/**
	 * An exception from Fresco, for instance before initFresco has run, is swallowed, and the GC
	 * request is made either way.
	 */
	public static void clearMemoryCache() {
		try {
			Fresco.getImagePipeline().clearMemoryCaches();
		} catch (Exception e) {
			/* No-op */
		}
		System.gc();
	}

	private static final int maxMemory = (int)Runtime.getRuntime().maxMemory();
	/**
	 * A quarter of the heap limit, used for Fresco's bitmap memory-cache size limits; a 256 MiB
	 * heap gives 64 MiB.
	 */
	private static final int cacheSize = maxMemory / 4;

	private static native byte[] nativeParseData(byte[] buffer, int bufferLength);
	private static boolean nativeLoaded;

	/**
	 * Idle tasks waiting for reuse, with no size limit; every access locks the list itself.
	 */
	private static final LinkedList<PictureTask> taskPool = new LinkedList<>();
	/**
	 * Tasks in flight by picture result: an entry is added when a web task is scheduled and
	 * removed on delivery.
	 */
	private static final HashMap<ApiPictureResult, PictureTask> taskMap = new HashMap<>();


	private static byte[] readBuffer = new byte[8 * 1024];

	public interface OnBitmapReadyListener {
		void onBitmapReady(int pageIndex, int pageSize, Bitmap bitmap);
	}

	/**
	 * isLocal chooses between reading the disk cache and downloading; bitmap carries the result
	 * until deliverTask hands it to the listener.
	 */
	private static class PictureTask extends Task {
		public PictureTask(ApiPictureResult pictureResult, int pageIndex, int pageSize, int sampleSize, boolean isLocal, OnBitmapReadyListener listener) {
			init(pictureResult, pageIndex, pageSize, sampleSize, isLocal, listener);
		}

		public ApiPictureResult pictureResult;
		public int pageIndex;
		public int pageSize;
		public int sampleSize;
		public boolean isLocal;
		public Bitmap bitmap;
		public OnBitmapReadyListener listener;

		public void init(ApiPictureResult pictureResult, int pageIndex, int pageSize, int sampleSize, boolean isLocal, OnBitmapReadyListener listener) {
			this.pictureResult = pictureResult;
			this.pageIndex = pageIndex;
			this.pageSize = pageSize;
			this.sampleSize = sampleSize;
			this.isLocal = isLocal;
			this.listener = listener;
			BitmapUtils.recycle(this.bitmap);
		}

		/**
		 * Drops the bitmap reference without recycling it, because by now the listener owns it or
		 * deliverTask has already recycled it.
		 */
		public void recycle() {
			this.pictureResult = null;
			this.pageIndex = -1;
			this.pageSize = -1;
			this.bitmap = null;
			this.listener = null;
		}

		@Override protected void execute() {
			if (isLocal) {
				this.bitmap = loadCachedBitmap(this.pictureResult, this.sampleSize);
				if (this.bitmap == null) {
					// The fields are copied first because deliverTask pools this task and
					// recycle() clears them.
					ApiPictureResult pictureResult = this.pictureResult;
					int pageIndex = this.pageIndex;
					int pageSize  = this.pageSize;
					int sampleSize = this.sampleSize;
					OnBitmapReadyListener listener = this.listener;
					// Detaching the listener keeps the cache miss from reaching it; the new web
					// task delivers to the same listener instead.
					this.listener = null;

					deliverTask(this);
					PictureTask onlineTask = obtainTask(pictureResult, pageIndex, pageSize, sampleSize, false, listener);
					putTask(pictureResult, onlineTask);
					TaskUtils.executeTask("web_pictures_task", onlineTask);
					return;
				}
			} else {
				this.bitmap = downloadBitmap(this.pictureResult, this.sampleSize);
			}

			// A failed download is delivered on the worker thread, so the listener gets null on
			// that thread rather than on the main thread.
			if (this.bitmap == null) {
				deliverTask(this);
				return;
			}

			// The task stays out of the pool until the main handler delivers it.
			Message message = mainHandler.obtainMessage(65536);
			message.obj = this;
			mainHandler.sendMessage(message);
		}
	}


	/**
	 * Must run before Fresco.getImagePipeline or ImagePipelineFactory.getInstance are used. The
	 * disk cache lives in the same "picture" directory under externalStoragePath that cachePathFor
	 * uses when external storage is chosen.
	 */
	public static void initFresco(final Context context) {
		PoolConfig.Builder builder = PoolConfig.newBuilder();
		PoolConfig config = builder.build();
		final PoolFactory factory = new PoolFactory(config);
		final PlatformDecoder decoder = ImagePipelineFactory.buildPlatformDecoder(factory, false);
		final PlatformBitmapFactory bitmapFactory = ImagePipelineFactory.buildPlatformBitmapFactory(factory, decoder);

		final DiskCacheConfig diskCache = DiskCacheConfig.newBuilder(context)
				.setBaseDirectoryPath(new File(NetworkState.externalStoragePath))
				.setBaseDirectoryName("picture")
				.setMaxCacheSize((long)( 100 * 1024 * 1024))
				.setMaxCacheSizeOnLowDiskSpace((long)( 60 * 1024 * 1024))
				.setMaxCacheSizeOnVeryLowDiskSpace((long)( 20 * 1024 * 1024))
				.setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
				.build();

		// Both size limits are cacheSize, and the entry-count and per-entry limits are
		// Integer.MAX_VALUE; the supplier returns this one instance, so the limits never change.
		final MemoryCacheParams memoryParams = new MemoryCacheParams(cacheSize, Integer.MAX_VALUE, cacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
		Supplier<MemoryCacheParams> memoryParamsSupplier = new Supplier<MemoryCacheParams>() {
			@Override public MemoryCacheParams get() {
				return memoryParams;
			}
		};

		final ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(context)
                .setImageDecoder(new DefaultImageDecoder(null, null, decoder) {

                    @Override public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo, ImageDecodeOptions options) {
                        if (nativeLoaded) {
                            // An image without a recognized format is sniffed from its stream
                            // before the fallback check.
                            ImageFormat imageFormat = encodedImage.getImageFormat();
                            if ((imageFormat == null) || (imageFormat == ImageFormat.UNKNOWN)) {
                                imageFormat = ImageFormatChecker.getImageFormat_WrapIOException(encodedImage.getInputStream());
                            }

                            // Unrecognized data goes through the native parser and is then decoded as JPEG.
                            if (ImageFormat.UNKNOWN == imageFormat) {
                                try {
                                    CloseableReference<PooledByteBuffer> imageReference = encodedImage.getByteBufferRef();
                                    if (imageReference != null) {
                                        PooledByteBuffer buffer = imageReference.get();
                                        if (buffer != null) {
                                            byte[] bytes = new byte[buffer.size()];
                                            buffer.read(0, bytes, 0, buffer.size());
                                            nativeParseData(bytes, buffer.size());

                                            CloseableReference<PooledByteBuffer> reference = CloseableReference.of(factory.getPooledByteBufferFactory().newByteBuffer(bytes));
                                            EncodedImage newEncodedImage = new EncodedImage(reference);

                                            EncodedImage.closeSafely(encodedImage);
                                            CloseableReference.closeSafely(reference);
                                            CloseableReference.closeSafely(imageReference);

                                            try {
                                                // newEncodedImage is closed in the finally block
                                                // after decodeJpeg returns.
                                                return decodeJpeg(newEncodedImage, length, qualityInfo, options);
                                            } finally {
                                                EncodedImage.closeSafely(newEncodedImage);
                                            }
                                        }
                                    }
                                } finally {
                                    encodedImage.close();
                                }
                            }
                        }

                        // Known formats, and every image when the native library did not load, use
                        // the default decoder.
                        return super.decode(encodedImage, length, qualityInfo, options);
                    }

                })
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                .setBitmapMemoryCacheParamsSupplier(memoryParamsSupplier)
                .setPlatformBitmapFactory(bitmapFactory)
                .setMainDiskCacheConfig(diskCache)
                .experiment()
                .setPartialImageCachingEnabled(true)
                .build();

        NoOpMemoryTrimmableRegistry.getInstance().registerMemoryTrimmable(new MemoryTrimmable(){
            @Override public void trim(MemoryTrimType trimType) {
                // Matches trim types by suggested ratio, so any trim type whose ratio equals one
                // of these three also clears the memory caches.
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                if ( MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                }
            }
        });

		Fresco.initialize(context, imagePipelineConfig);
	}
}
