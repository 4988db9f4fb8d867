/*
 * Fresco image decoder that works only when the parser native library has loaded. In that case it
 * copies the encoded bytes into a heap array and passes that array to a JNI routine. It then wraps
 * the array in a pooled buffer and hands it to a default decoder. For MangaImageDecodeOptions it
 * also works out a downsampling factor from their resize options before decoding. If the library
 * failed to load, or the image has no byte buffer, the input is decoded unchanged.
 */
package com.sysato.comic.logics

import app.comic.util2.MangaImageDecodeOptions
import com.facebook.common.references.CloseableReference
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.decoder.DefaultImageDecoder
import com.facebook.imagepipeline.decoder.ImageDecoder
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.image.QualityInfo
import com.facebook.imagepipeline.memory.PoolFactory
import com.facebook.imagepipeline.transcoder.DownsampleUtil

class MangaImageDecoder(private val factory: PoolFactory) : ImageDecoder {
    companion object {
        /**
         * Set once when the class loads. While it is false, every decode goes straight to the
         * default decoder.
         */
        private var nativeLoaded = false //是否加载了parser库so
        init {
            try {
                System.loadLibrary("parser")
                nativeLoaded = true
            } catch (e: UnsatisfiedLinkError) {
                nativeLoaded = false
            }
        }
    }

    private external fun nativeParseData(array: ByteArray, length: Int): ByteArray

    /**
     * Built on first use from Fresco's platform decoder, so the image pipeline must be initialized
     * before the first decode.
     */
    private val decoder: DefaultImageDecoder by lazy {
        DefaultImageDecoder(null, null, Fresco.getImagePipelineFactory().platformDecoder)
    }

    private fun sampleSize(
        encodedImage: EncodedImage,
        rotationOptions: RotationOptions,
        resizeOptions: ResizeOptions?
    ): Int =
        DownsampleUtil.determineSampleSize(rotationOptions, resizeOptions, encodedImage, 2048)


    override fun decode(
        encodedImage: EncodedImage,
        length: Int,
        qualityInfo: QualityInfo,
        options: ImageDecodeOptions
    ): CloseableImage {
        if (nativeLoaded) {
            val ref = encodedImage.byteBufferRef
            // An image without a byte buffer reference is decoded as it is.
            val buf = ref?.get() ?: return decoder.decode(encodedImage, length, qualityInfo, options)

            //把整个数据写入
            val bytes = ByteArray(buf.size())
            buf.read(0, bytes, 0, buf.size())

            //直接jni内部使用
            nativeParseData(bytes, buf.size())

            val pooledBuf = factory.pooledByteBufferFactory.newByteBuffer(bytes)
            val bufRef = CloseableReference.of(pooledBuf)
            val encode = EncodedImage(bufRef)
            // The local buffer reference and the original one the bytes were copied from are
            // released here. encode is closed in the finally block after decoding.
            CloseableReference.closeSafely(bufRef)
            CloseableReference.closeSafely(ref)

            val mangaOptions = options as? MangaImageDecodeOptions
            if (mangaOptions != null) {
                //设置采样率
                encode.parseMetaData()
                val sampleSize = sampleSize(encode, RotationOptions.autoRotate(), mangaOptions.resizeOptions)
                encodedImage.sampleSize = sampleSize
                encode.sampleSize = sampleSize
            }

            try {
                return decoder.decode(encode, pooledBuf.size(), qualityInfo, options)
            } finally {
                EncodedImage.closeSafely(encode)
            }
        }

        return decoder.decode(encodedImage, length, qualityInfo, options)
    }
}
