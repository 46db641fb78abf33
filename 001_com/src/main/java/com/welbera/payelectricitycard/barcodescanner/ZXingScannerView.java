/*
 * Decodes barcodes from camera preview frames one at a time. onPreviewFrame takes a frame, rotates
 * it when orientation is 1, crops it to the framing rectangle through buildLuminanceSource, and
 * tries the MultiFormatReader first on the image as it is and then on its inverse. On success it
 * posts to the main thread, where the stored ResultHandler is cleared, the preview is stopped and
 * the handler is called. On failure it registers the one-shot preview callback again to get the
 * next frame. A null resultHandler means no scan is wanted; startScanning sets it and resumes the
 * preview.
 */
package com.welbera.payelectricitycard.barcodescanner;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZXingScannerView extends BarcodeScannerView {

    private MultiFormatReader reader;           // 条码解码器
    private List formats;                       // 支持的格式列表


    /**
     * Seventeen formats; getFormats returns this list while formats is null, and initReader passes
     * that result to the reader as its POSSIBLE_FORMATS hint.
     */
    public static final List supportedFormats = new ArrayList();  // 默认支持的格式列表

    static {
        supportedFormats.add(BarcodeFormat.AZTEC);
        supportedFormats.add(BarcodeFormat.CODABAR);
        supportedFormats.add(BarcodeFormat.CODE_39);
        supportedFormats.add(BarcodeFormat.CODE_93);
        supportedFormats.add(BarcodeFormat.CODE_128);
        supportedFormats.add(BarcodeFormat.DATA_MATRIX);
        supportedFormats.add(BarcodeFormat.EAN_8);
        supportedFormats.add(BarcodeFormat.EAN_13);
        supportedFormats.add(BarcodeFormat.ITF);
        supportedFormats.add(BarcodeFormat.MAXICODE);
        supportedFormats.add(BarcodeFormat.PDF_417);
        supportedFormats.add(BarcodeFormat.QR_CODE);
        supportedFormats.add(BarcodeFormat.RSS_14);
        supportedFormats.add(BarcodeFormat.RSS_EXPANDED);
        supportedFormats.add(BarcodeFormat.UPC_A);
        supportedFormats.add(BarcodeFormat.UPC_E);
        supportedFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    /**
     * Null means no result is wanted, so onPreviewFrame returns at once; the posted result
     * callback clears it, so each startScanning delivers at most one scan.
     */
    ResultHandler resultHandler;                       // ResultHandler 是一个接口, 只有一个回调方法

    public ZXingScannerView(Context context) {
        super(context);
        initReader();
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initReader();
    }

    /**
     * Runs once per construction, so the hint holds whatever getFormats returns at that moment.
     */
    private void initReader() {
        final Map hints = new EnumMap(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, this.getFormats());

        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) { // 每一帧预览数据回调

        if (resultHandler == null) {  // 结果监听为null就什么都不做
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters(); // 得到camera 的参数
            Camera.Size size = parameters.getPreviewSize();        // 得到预览的大小
            int width = size.width;                             // 预览的宽
            int height = size.height;                           // 预览的高

            // 竖屏时旋转预览图像
            if (DisplayUtils.getScreenOrientation(getContext()) == 1) {
                // A rotation count of 1 or 3 swaps width and height before cropping; 0 or 2 leaves
                // them as the camera reports them.
                int rotationCount = getRotationCount();

                if (rotationCount == 1 || rotationCount == 3) {
                    int tmp = width;               // 交换宽高
                    width = height;
                    height = tmp;
                }
                bytes = getRotatedData(bytes, camera);  // 旋转预览数据
            }

            Result rawResult = null;                    // 解码结果
            PlanarYUVLuminanceSource source = buildLuminanceSource(bytes, width, height);

            if (source != null) {                             // 如果对象不为空的时候
                // HybridBinarizer turns the cropped luminance into the black-and-white bitmap that
                // the reader searches.
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = reader.decodeWithState(binaryBitmap); // 查看此二进制位图中是否包含某个一维或二维条形码图像,并从中解码条形码  这是解码的核心
                } catch (ReaderException readerException) {
                } catch (NullPointerException npe) {       // 这是一个空指针异常， 试图访问一个空对象而抛出的异常
                } catch (ArrayIndexOutOfBoundsException aoe) { // 捕获数据的异常,数组
                } finally {
                    // Reset after every attempt, whether it succeeds or fails, so no reader state
                    // carries into the inverted retry or into the next frame.
                    reader.reset();                        // 重置解码器
                }

                // 如果没有成功,就用反相后的图像再解码一次
                if (rawResult == null) {
                    // The inverted retry covers light codes on a dark background. It swallows the
                    // same decode failures as the first attempt, so the next frame is still
                    // requested.
                    InvertedLuminanceSource invertedSource = new InvertedLuminanceSource(source); // 反相亮度源
                    BinaryBitmap invertedBitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
                    try {
                        rawResult = reader.decodeWithState(invertedBitmap);
                    } catch (NotFoundException ignored) {
                    } catch (NullPointerException npe) {
                    } catch (ArrayIndexOutOfBoundsException aoe) {
                    } finally {
                        reader.reset();
                    }
                }
            }

            final Result finalRawResult = rawResult;
            if (finalRawResult != null) { // 当结果传回正常
                // 切回主线程回调结果
                new Handler(Looper.getMainLooper()).post(new Runnable() { // post(Runnable r) 运行指定的Runnable
                    @Override
                    public void run() {
                        // The handler is read and nulled on the main thread, so a second result
                        // posted before the preview stops finds null and is dropped.
                        ResultHandler tmpResultHandler = resultHandler;
                        resultHandler = null;

                        stopCameraPreview();

                        if (tmpResultHandler != null) {
                            tmpResultHandler.handleResult(finalRawResult); // ResultHandler 是一个接口, 就一个回调方法
                        }
                    }
                });
            } else {
                // The one-shot callback fires for a single frame, so it has to be registered again
                // after every failed frame; after a success this method does not register it
                // again.
                camera.setOneShotPreviewCallback(this); // 没有解码出结果, 继续等待下一帧预览
            }
        } catch (RuntimeException e) {  // 捕获运行异常
            //是Java运行环境中多种常见异常的根类，同时也是RuntimeExceptionjava.lang包中最具普遍性
            // 的异常类
            e.printStackTrace();
        }
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {  // 构建预览数据的亮度源
        // Crops to the framing rectangle mapped into preview coordinates; a null rectangle gives a
        // null source, so onPreviewFrame skips decoding and asks for the next frame.
        Rect rect = getFramingRectInPreview(width, height);

        if (rect == null) {
            return null;
        }

        PlanarYUVLuminanceSource source = null;
        try {
            // The final false means no horizontal flip. A crop outside the data bounds makes the
            // constructor throw; the exception is caught and null is returned.
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
        } catch (Exception e) {
        }

        return source;
    }

    public void startScanning(ResultHandler resultHandler) {
        // The handler is set before the preview resumes, so the null check in onPreviewFrame does
        // not drop the first frame.
        this.resultHandler = resultHandler;
        super.resumeCameraPreview();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public Collection getFormats() {
        if (formats == null) {
            return supportedFormats;
        }
        return formats;
    }

    /**
     * 条码扫描结果回调接口
     *
     */
    public interface ResultHandler {
        /**
         * 扫描结果回调
         *
         * @param rawResult 解码结果
         */
        public void handleResult(Result rawResult);
    }


}
