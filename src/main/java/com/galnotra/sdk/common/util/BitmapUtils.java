package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers that decode images at reduced memory cost by choosing a power-of-two inSampleSize from
 * the image bounds before the full decode.
 */
public class BitmapUtils {

    /**
     * Get a proper-size bitmap from an Uri safely.
     * @param resolver a ContentResolver instance.
     * @param uri an Uri that points to a bitmap file.
     * @param requestWidth the target width of the bitmap we want, must be greater than 0.
     * @param requestHeight the target height of the bitmap we want, must be greater than 0.
     * @return A bitmap, whose actual size is probably greater than the specified
     *  requestWidth and requestHeight, but should be smaller than original one, or {@code null}
     *  if the arguments are invalid or the file cannot be opened.
     */
    public static Bitmap getScaledBitmapSafely(ContentResolver resolver, Uri uri,
                                               int requestWidth, int requestHeight) {
        Bitmap result = null;
        if (resolver != null && uri != null && requestWidth > 0 && requestHeight > 0) {
            // A null size means the file could not be opened. A stream that is not an image still
            // yields a point, with the -1 that BitmapFactory leaves in outWidth and outHeight when
            // bounds decoding fails, and the loop then keeps inSampleSize at 1.
            Point pointOri = getBitmapFileSize(resolver, uri);
            if (pointOri != null) {
                // Adjust the inSampleSize according to our requested size.
                int inSampleSize = 1;
                // Doubles the sample size while halving the image would still cover both requested
                // sides, so the decoded bitmap never falls below the request. The cap stops
                // doubling once inSampleSize passes 32, giving at most 64. Example: 4000x3000 with
                // a request of 1000x1000 stops at 2, since 4000/2/2=1000 passes but 3000/2/2=750
                // fails.
                while ((pointOri.x / inSampleSize / 2 >= requestWidth)
                        && (pointOri.y / inSampleSize / 2 >= requestHeight)
                        && (inSampleSize <= Math.pow(2, 5))) {
                    inSampleSize *= 2;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;

                InputStream fileIn = null;
                try {
                    // The stream is opened a second time because the bounds pass already consumed
                    // and closed the first one.
                    fileIn = resolver.openInputStream(uri);
                    // decodeStream returns null for data it cannot decode, and that null is passed
                    // on to the caller.
                    result = BitmapFactory.decodeStream(fileIn, null, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fileIn != null) {
                        try {
                            fileIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Get a proper-size bitmap from a file safely.
     * @param filePath the path of the bitmap file.
     * @param requestWidth the target width of the bitmap we want, must be greater than 0.
     * @param requestHeight the target height of the bitmap we want, must be greater than 0.
     * @return A bitmap, whose actual size is probably greater than the specified
     *  requestWidth and requestHeight, but should be smaller than original one, or {@code null}
     *  if the arguments are invalid or the file cannot be opened.
     */
    public static Bitmap getScaledBitmapSafely(String filePath, int requestWidth, int requestHeight) {
        Bitmap result = null;
        if (!TextUtils.isEmpty(filePath) && requestWidth > 0 && requestHeight > 0) {
            Point pointOri = getBitmapFileSize(filePath);
            if (pointOri != null) {
                // Adjust the inSampleSize according to our requested size.
                int inSampleSize = 1;
                // The same sizing rule as the Uri overload. Both sides must stay at or above the
                // request after halving, and the sample size stops at 64.
                while ((pointOri.x / inSampleSize / 2 >= requestWidth)
                        && (pointOri.y / inSampleSize / 2 >= requestHeight)
                        && (inSampleSize <= Math.pow(2, 5))) {
                    inSampleSize *= 2;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;

                InputStream fileIn = null;
                try {
                    fileIn = new FileInputStream(filePath);
                    result = BitmapFactory.decodeStream(fileIn, null, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fileIn != null) {
                        try {
                            fileIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Get a proper-size bitmap from a file safely based on screen size.
     * @param filePath the path of the bitmap file.
     * @param context that we use to get device window size.
     * @return A bitmap, whose actual size is probably greater than the larger side of the
     *  screen, but should be smaller than original one, or {@code null}
     *  if the path is empty or the file cannot be opened.
     */
    public static Bitmap getScaledBitmapSafely(String filePath, Context context) {
        // 1024 is used only when no Context is given. With a Context, the longer screen side is
        // requested for both width and height.
        int requestSize = 1024;  // default size.
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Display.getSize exists from API 13. Older devices fall back to the deprecated
            // getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                requestSize = Math.max(point.x, point.y);
            } else {
                requestSize = Math.max(display.getWidth(), display.getHeight());
            }
        }
        return getScaledBitmapSafely(filePath, requestSize, requestSize);
    }

    /**
     * Reads only the image dimensions, setting inJustDecodeBounds so no pixel memory is allocated.
     * Returns null for a null argument or a missing file.
     */
    public static Point getBitmapFileSize(ContentResolver resolver, Uri uri) {
        Point result = null;
        if (resolver != null && uri != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream fileIn = null;
            try {
                fileIn = resolver.openInputStream(uri);
                BitmapFactory.decodeStream(fileIn, null, options);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fileIn != null) {
                    try {
                        fileIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            result = new Point();
            result.x = options.outWidth;
            result.y = options.outHeight;
        }

        return result;
    }

    /**
     * The file-path counterpart of the Uri overload. An empty path or a missing file gives null.
     */
    public static Point getBitmapFileSize(String filePath) {
        Point result = null;
        if (!TextUtils.isEmpty(filePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream fileIn = null;
            try {
                fileIn = new FileInputStream(filePath);
                BitmapFactory.decodeStream(fileIn, null, options);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fileIn != null) {
                    try {
                        fileIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            result = new Point();
            result.x = options.outWidth;
            result.y = options.outHeight;
        }

        return result;
    }

    /**
     * Scale a bitmap down by a power of two towards the specified width and height.
     * @param bmp the source bitmap to compress.
     * @param maxWidth the target width, must be greater than 0.
     * @param maxHeight the target height, must be greater than 0.
     * @return A scaled bitmap, or {@code null} if the arguments are invalid.
     */
    public static Bitmap compressBitmap(Bitmap bmp, int maxWidth, int maxHeight) {
        Bitmap compressedResult = null;
        if (bmp != null && maxWidth > 0 && maxHeight > 0) {
            // Adjust inSampleSize to make this bitmap smaller.
            int inSampleSize = 1;
            int widthOri = bmp.getWidth();
            int heightOri = bmp.getHeight();
            // The factor is found as in the decode helpers, but here it drives a Matrix scale of
            // an already decoded bitmap rather than decoder subsampling.
            while ((widthOri / inSampleSize / 2 >= maxWidth)
                    && (heightOri / inSampleSize / 2 >= maxHeight)
                    && (inSampleSize <= Math.pow(2, 5))) {
                inSampleSize *= 2;
            }

            // Calculate the final width and height according to the inSampleSize
            double widthRate = 1.0 * widthOri / inSampleSize;
            double heightRate = 1.0 * heightOri / inSampleSize;
            int finalWidth = (int) widthRate;
            int finalHeight = (int) heightRate;

            // Scale this bitmap to make it smaller
            Matrix matrix = new Matrix();
            matrix.postScale((float) finalWidth / widthOri, (float) finalHeight / heightOri);
            // With inSampleSize 1 the scale is 1.0, and createBitmap may then hand back the source
            // bitmap itself instead of a copy. The source is never recycled here.
            compressedResult = Bitmap.createBitmap(bmp, 0, 0, widthOri, heightOri, matrix, true);
        }

        return compressedResult;
    }

    /**
     * Compress a bitmap and convert it to a byte array.
     * @param bmp a bitmap to be converted to a byte array, <b>Must Not NULL</b>.
     * @param quality a hint to the compressor, 0-100. 0 meaning compress for
     *  small size, 100 meaning compress for max quality. Some formats,
     *  like PNG which is lossless, will ignore the quality setting.
     * @param needRecycle <b>true</b> means this bitmap will be recycled after compression
     * @return a byte array that is converted from the passed-in bitmap
     */
    public static byte[] bmpToByteArray(Bitmap bmp, int quality, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // WEBP is chosen from API 14, JPEG below it. Either way the output is lossy, so quality
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            format = Bitmap.CompressFormat.WEBP;
        }

        // bmp must not be null here, since there is no check and a null would throw.
        bmp.compress(format, quality, output);
        if (needRecycle) {
            // Recycling happens after compress has finished writing, so the pixels are still valid
            // while they are encoded.
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static final void startImagePicker(Activity activity, int requestCode) {
        if (activity != null) {
            // create an intent to ask the system to get an image.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");  // search only image data.
            activity.startActivityForResult(intent, requestCode);  // start the procedure.
        }
    }

    public static final Bitmap handleImagePickResult(Activity activity, Intent data) {
        Bitmap result = null;
        if (data != null && activity != null) {
            Uri uri = data.getData();
            // The screen's longer side is used as the target for both dimensions.
            Display display = activity.getWindowManager().getDefaultDisplay();
            int requestSize = Math.max(display.getWidth(), display.getHeight());
            // Some pickers return a small bitmap under the "data" extra instead of a Uri. It is
            // shrunk in memory, not decoded.
            if (uri == null) {
                // no uri, so fall back to the bitmap in the extras
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("data")) {
                    Object objBmp = bundle.get("data");
                    if (objBmp instanceof Bitmap) {
                        result = compressBitmap((Bitmap) objBmp, requestSize, requestSize);
                    }
                }
            } else {
                try {
                    result = getScaledBitmapSafely(activity.getContentResolver(), uri, requestSize, requestSize);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Like the overload above, but the caller gives the target size, which must be positive or
     * null is returned.
     */
    public static final Bitmap handleImagePickResult(Activity activity, Intent data,
                                                     int requestWidth, int requestHeight) {
        Bitmap result = null;
        if (data != null && activity != null) {
            Uri uri = data.getData();
            if (uri == null) {
                // no uri, so fall back to the bitmap in the extras
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("data")) {
                    Object objBmp = bundle.get("data");
                    if (objBmp instanceof Bitmap) {
                        result = compressBitmap((Bitmap) objBmp, requestWidth, requestHeight);
                    }
                }
            } else {
                try {
                    result = getScaledBitmapSafely(activity.getContentResolver(), uri, requestWidth, requestHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
