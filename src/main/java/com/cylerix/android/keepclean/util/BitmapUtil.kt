/*
 * Computes an average-hash fingerprint of an image file and compares two fingerprints, and also
 * reads image pixel counts and decodes raw resources. For a hash, computeImageHash reads only the
 * bounds, decodes a downsampled bitmap, shrinks it to an 8x8 thumbnail, converts it to grey with
 * toGrayscale, averages the packed pixel ints in getAveragePixel, marks each pixel 1 or 0 against
 * that average in toBitString, and packs the bits into hex with binaryToHex. hammingDistance then
 * compares two such strings character by character. Every helper works only on its arguments, so
 * no state is shared between calls.
 */
package com.cylerix.android.keepclean.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import java.io.File

class BitmapUtil {
    companion object {


        /**
         * Reads the bit string four characters at a time, most significant bit first, and appends
         * one hex digit per group; for example "10110001" gives 1011 = 11 → "b" and 0001 → "1", so
         * "b1". Null, empty or a length that is not a multiple of 8 returns null, and a non-digit
         * character makes parseInt throw NumberFormatException.
         */
        private fun binaryToHex(binary: String?): String? {
            if (binary != null && binary != "" && binary.length % 8 == 0) {
                val sb = StringBuilder()
                for (i in binary.indices step 4) {
                    var num = 0
                    for (j in 0..3) {
                        // shl is an infix function and binds looser than minus, so this shifts by
                        // (3 - j): the first character of a group is weighted 8 and the last is
                        // weighted 1.
                        num += Integer.parseInt(binary.substring(i + j, i + j + 1)) shl 4 - j - 1
                    }
                    sb.append(Integer.toHexString(num))
                }
                return sb.toString()
            }
            return null
        }


        /**
         * 判断图片是否质量较轻，目前是取小于预设好的值为较差图片
         */
        fun isSmallImage(file: File): Boolean {
            // Files that cannot be read give 0 from getImageResolution, so they are also reported
            // as small.
            return getImageResolution(file.absolutePath) < 100000
        }

        /**
         * 获取图片分辨率
         */
        fun getImageResolution(imagePath: String): Long =
                try {
                    // inJustDecodeBounds makes the decoder fill in only outWidth and outHeight
                    // without allocating pixels, so even very large files are cheap to measure;
                    // any Throwable gives 0.
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(imagePath, options)
                    options.inJustDecodeBounds = false
                    // Both sides are widened to Long before multiplying, so large dimensions
                    // cannot overflow Int.
                    val resolution = options.outHeight.toLong() * options.outWidth.toLong()
                    LogUtil.logInfo("BitmapUtil", "resolution为:" + resolution)
                    resolution
                } catch (t: Throwable) {
                    0L
                }


        /**
         * 平均哈希算法(相似图片判断算法)
         * 1.通过原图缩小的方法，获得固定数目的像素点(8*8的像素)
         * 2、转为灰度图，简化后有64个像素点
         * 3、求所有像素点的平均值
         * 4、根据各像素点与平均值的比较，编码成二进制串，再转为十六进制串
         */
        fun computeImageHash(imagePath: String): String {
            LogUtil.logInfo("BitmapUtil", "path为" + imagePath)
            //把bitmap 固定尺寸大小范围，类似等比例缩放
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imagePath, options)
            options.inJustDecodeBounds = false
            val outHeight = options.outHeight
            val outWidth = options.outWidth
            // Each side is divided by 100 with integer division, and the larger quotient becomes
            // inSampleSize; 4000x3000 gives 40 and 30, so scale is 40. Equal quotients or sides
            // under 200 px fall to 4, for example 500x500 (5 and 5) or 50x80 (0 and 0).
            var scaleW: Int = outWidth / 100
            val scaleH: Int = outHeight / 100
            var scale = 1
            scaleW = if (scaleW > scaleH && scaleW >= 1) {
                scaleW
            } else if (scaleH > scaleW && scaleH >= 1) {
                scaleH
            } else {
                4
            }
            if (scaleW > 0) {
                scale = scaleW
            }
            LogUtil.logInfo("BitmapUtil", "1")
            options.inSampleSize = scale
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            val bitmapScale = try {
                val decoded = BitmapFactory.decodeFile(imagePath, options)
                LogUtil.logInfo("BitmapUtil", "11")
                // The decode is center-cropped and scaled to exactly 8x8, which gives the 64
                // pixels the hash uses, and OPTIONS_RECYCLE_INPUT recycles the larger decoded
                // bitmap.
                val thumbnail = ThumbnailUtils.extractThumbnail(decoded, 8, 8, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                LogUtil.logInfo("BitmapUtil", "12")
                thumbnail
            } catch (e: OutOfMemoryError) {
                System.gc();
                null
            }
            if (bitmapScale == null) {
                return ""
            }
            LogUtil.logInfo("BitmapUtil", "2,缩放倍数为" + scale)
            //step2：对短边缩放后的图片进一步简化，转为灰度图bitmap
            val grayBitmap = toGrayscale(bitmapScale)
            //step3：计算灰度平均值
            val ave = getAveragePixel(grayBitmap)
            //海明哈希码
            return binaryToHex(toBitString(grayBitmap, ave))!!;
        }

        /**
         * Sums the full packed ARGB ints as signed Int values and divides by the pixel count;
         * toBitString compares the same packed ints, so the threshold and the compared values are
         * on the same scale.
         */
        private fun getAveragePixel(bitmap: Bitmap): Int {
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h)
            var sum = 0
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            for (pixel in pixels) {
                sum += pixel
            }
            return sum / pixels.size
        }

        //计算汉明距离
        fun hammingDistance(s1: String, s2: String): Int {
            var distance = 0
            val image1Data = s1.toCharArray()
            val image2Data = s2.toCharArray()
            for (i in image1Data.indices) {
                if (image1Data[i] != image2Data[i]) {
                    ++distance;
                }
            }
            return distance
        }

        /**
         * Weights red, green and blue by 0.3, 0.59 and 0.11 and writes the result into all three
         * channels with opaque alpha; R=200, G=100, B=50 gives 60 + 59 + 5.5 = 124.5, which is
         * truncated to 124. The RGB_565 target stores channels at 5, 6 and 5 bits, so the values
         * read back later are quantised.
         */
        private fun toGrayscale(bmpOriginal: Bitmap): Bitmap {
            val width = bmpOriginal.width
            val height = bmpOriginal.height

            val pixels = IntArray(width * height)
            bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height)
            for (i in 0 until height) {
                for (j in 0 until width) {
                    val index = i * width + j
                    val grey255Value = (0xFF and (pixels[index] shr 16)) * 0.3 + (0xFF and (pixels[index] shr 8)) * 0.59 + (pixels[index] and 0xFF) * 0.11
                    pixels[i * width + j] = 0xFF000000.toInt() or
                            ((grey255Value.toInt() shl 16) or (grey255Value.toInt() shl 8) or grey255Value.toInt())
                }
            }
            val grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            grayBitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return grayBitmap
        }

        /**
         * 图片->二值化编码
         * @bitmap 图片
         * @averageValue 灰度平均值
         */
        private fun toBitString(bitmap: Bitmap, averageValue: Int): String {
            // Walks the pixels row by row and appends '1' when a packed pixel is at or above the
            // average, otherwise '0'; only the local array is overwritten, never the bitmap.
            val sb = StringBuilder()
            val width = bitmap.width
            val height = bitmap.height

            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            for (i in 0 until height) {
                for (j in 0 until width) {
                    val index = i * width + j
                    if (pixels[index] >= averageValue) {
                        pixels[index] = 1
                    } else {
                        pixels[index] = 0
                    }
                    sb.append(pixels[index])
                }
            }
            return sb.toString()
        }


        /**
         * RGB_565 uses 2 bytes per pixel instead of 4, and use closes the raw stream even if
         * decoding throws.
         */
        fun decodeRawResource(context: Context, resId: Int): Bitmap? {
            val opt = BitmapFactory.Options()
            opt.inPreferredConfig = Bitmap.Config.RGB_565
            opt.inPurgeable = true
            opt.inInputShareable = true
            //获取资源图片
            val `is` = context.resources.openRawResource(resId)
            return `is`.use { BitmapFactory.decodeStream(it, null, opt) }
        }
    }
}
