/*
 * Configures and starts Fresco's image pipeline with an OkHttp network layer and a size-capped
 * disk cache under the directory from CachePaths. It also sets a bitmap memory cache sized from
 * the heap limit and a decoder registered for the manga image format. The memory budget is derived
 * from Runtime.maxMemory, read once when the class loads. trimMemoryCaches lets callers drop
 * in-memory images. initFresco must run before other code uses Fresco.getImagePipeline.
 */
package app.comic.util2;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.sysato.comic.logics.MangaImageDecoder;

import image.loader.CachePaths;
import okhttp3.OkHttpClient;

import java.io.File;

public abstract class FrescoInitializer {
   private static final String cacheDirName = CachePaths.getCacheFolderName();
   /**
    * Heap limit in bytes, read once at class load.
    */
   private static final int memoryBudget = (int)Runtime.getRuntime().maxMemory();

   static String getCacheDir() {
      return resolveCacheDir();
   }

   static int getMemoryBudget() {
      return computeMemoryBudget();
   }

   /**
    * Any exception from the pipeline is swallowed, and System.gc is requested regardless.
    */
   public static void trimMemoryCaches() {
      try {
         Fresco.getImagePipeline().clearMemoryCaches();
      } catch (Exception e) {
      }

      System.gc();
   }

   private static String resolveCacheDir() {
      return CachePaths.getCacheDir();
   }

   /**
    * Heaps under 32 MiB get 4 MiB, heaps under 64 MiB get 6 MiB, and larger heaps get a fifth of
    * the heap. Example: a 256 MiB heap gives 53,687,091 bytes.
    */
   private static int computeMemoryBudget() {
      int capped = Math.min(memoryBudget, Integer.MAX_VALUE);
      if (capped < 33554432) {
         return 4194304;
      } else if (capped < 67108864) {
         return 6291456;
      } else {
         return capped / 5;
      }
   }

   public static void initFresco(final Context context) {
      // The directory supplier is queried when the cache needs it, so the location follows
      // CachePaths at that time. Caps are 100 MiB normally, 60 MiB on low disk space and 20 MiB on
      // very low disk space, and the no-op registry means system signals don't trim this cache.
      DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
         .setBaseDirectoryPathSupplier(new Supplier() {
            @Override
            public File get() {
               return new File(FrescoInitializer.getCacheDir());
            }
         })
         .setBaseDirectoryName(cacheDirName)
         .setMaxCacheSize(104857600L)
         .setMaxCacheSizeOnLowDiskSpace(62914560L)
         .setMaxCacheSizeOnVeryLowDiskSpace(20971520L)
         .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
         .build();

      Supplier memoryCacheSupplier = new Supplier() {
         @Override
         public MemoryCacheParams get() {
            // Uses the heap-derived budget with room for 56 entries and no per-entry size limit.
            return new MemoryCacheParams(FrescoInitializer.getMemoryBudget(), 56, 5, 5, Integer.MAX_VALUE);
         }
      };

      PoolFactory poolFactory = new PoolFactory(PoolConfig.newBuilder().build());
      OkHttpClient client = new OkHttpClient.Builder().build();
      // Registers MangaImageDecoder for the format that MangaFormatChecker recognizes, alongside
      // Fresco's default decoders.
      ImagePipelineConfig.Builder builder = OkHttpImagePipelineConfigFactory.newBuilder(context, client)
         .setImageDecoderConfig(
            ImageDecoderConfig.newBuilder()
               .addDecodingCapability(
                  MangaFormatChecker.MANGA_FORMAT,
                  new MangaFormatChecker(),
                  new MangaImageDecoder(poolFactory)
               )
               .build()
         )
         .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
         .setBitmapMemoryCacheParamsSupplier(memoryCacheSupplier)
         .setMainDiskCacheConfig(diskCacheConfig)
         .setDownsampleEnabled(true);

      builder.experiment().setPartialImageCachingEnabled(true);

      // Clears memory caches only when the suggested trim ratio equals that of the
      // close-to-heap-limit type or either system-low-memory type.
      NoOpMemoryTrimmableRegistry.getInstance().registerMemoryTrimmable(new MemoryTrimmable() {
         @Override
         public void trim(MemoryTrimType trimType) {
            double ratio = trimType.getSuggestedTrimRatio();
            if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == ratio
               || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == ratio
               || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == ratio) {
               ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            }
         }
      });

      Fresco.initialize(context, builder.build());
   }
}
