// Stand-in for the dm7 barcode scanner's ZXingScannerView: a camera preview that decodes QR codes and hands
// each result to a ResultHandler (not served here; the real view needs a device camera). There is no
// camera here, so decoded text arrives through scan(String). As with a live preview, a result is delivered
// only while the camera is started and a handler is set, and the preview then pauses until
// resumeCameraPreview.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.nio.charset.StandardCharsets;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {

        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;
    private boolean previewing;

    public ZXingScannerView(Context context) {
        super(context);
        // the camera preview's area
        setBackgroundColor(Color.BLACK);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
        previewing = true;
    }

    public void stopCamera() {
        cameraStarted = false;
        previewing = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        if (cameraStarted) {
            previewing = true;
        }
    }

    /**
     * A QR code with this text seen by the camera. Returns whether it reached the handler; the preview pauses
     * after each delivered result.
     */
    public boolean scan(String text) {
        if (!cameraStarted || !previewing || resultHandler == null) {
            return false;
        }
        previewing = false;
        Result result = new Result(text, text.getBytes(StandardCharsets.UTF_8), null, BarcodeFormat.QR_CODE);
        resultHandler.handleResult(result);
        return true;
    }
}
