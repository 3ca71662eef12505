/*
 * Shows the user's card number as a Code 128 barcode, with the number as text below it. Drawing
 * waits for a pre-draw listener on the barcode background, because only then does the layout have
 * a measured size. The listener sizes the barcode from that size and the screen-size class,
 * encodes getUserBarcode() with ZXing in encodeAsBitmap, turns the bitmap a quarter turn, and then
 * removes itself.
 */
package com.pritetor.vcplmobile;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class DigitalCardActivity extends BaseActivity {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    LinearLayout bg;
    ImageView iv;
    TextView tv;
    boolean resume = false;

    /**
     * Returns a new bitmap turned by angle degrees; createBitmap with the matrix also sizes the
     * result, so a 90-degree turn of an 800x420 bitmap gives 420x800.
     */
    public Bitmap rotateImage(int angle,Bitmap bitmapSrc) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmapSrc, 0, 0,
                bitmapSrc.getWidth(), bitmapSrc.getHeight(), matrix, true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digitalcard);

        bg = (LinearLayout) findViewById(R.id.barcodebg);
        iv = (ImageView)findViewById(R.id.barcode);
        tv = (TextView)findViewById(R.id.barcodeNum);

        bg.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        // Masking screenLayout leaves only the size class; large and extra-large
                        // screens use smaller fractions of the background than other sizes.
                        int screenSize = getResources().getConfiguration().screenLayout &
                                Configuration.SCREENLAYOUT_SIZE_MASK;

                        Bitmap bitmap;
                        int barcodeWidth;
                        int barcodeHeight;
                        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                            // Width comes from the layout's height, and height from its width,
                            // because the bitmap is turned 90 degrees before it is shown.
                            barcodeWidth = (int) (bg.getHeight() * .5F);
                            barcodeHeight = (int) (bg.getWidth() * .4F);
                        }
                        else if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){
                            barcodeWidth = (int) (bg.getHeight() * .5F);
                            barcodeHeight = (int) (bg.getWidth() * .4F);
                        }
                        else {
                            // On a 600-wide, 1000-tall background this asks for an 800x420
                            // barcode, which after rotation fills 420 across and 800 down.
                            barcodeWidth = (int) (bg.getHeight() * .8F);
                            barcodeHeight = (int) (bg.getWidth() * .7F);
                        }

                        try {
                            String userBarcode = getUserBarcode();
                            bitmap = encodeAsBitmap(userBarcode, BarcodeFormat.CODE_128, barcodeWidth, barcodeHeight);
                            iv.setImageBitmap(rotateImage(90, bitmap));
                            tv.setText(userBarcode);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        // Setting the image asks for another frame: the barcode is drawn once, not
                        // on every frame. Returning true lets this frame draw.
                        bg.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
    }

    /**
     * Returns null for null contents or when the writer rejects them with
     * IllegalArgumentException; otherwise it gives one ARGB pixel per matrix cell, black where the
     * cell is set. The matrix's own width and height are read back rather than assuming the
     * requested ones.
     */
    Bitmap encodeAsBitmap(String contentsToEncode, BarcodeFormat format, int img_width, int img_height) throws WriterException {
       if (contentsToEncode == null) {
            return null;
        }

        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        // Hints are passed only when a character set is needed; null hints leave the writer on its
        // defaults.
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major order, matching setPixels with stride width: in an 800-wide matrix, cell
            // x=3, y=2 goes to index 2*800+3 = 1603.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            // A character above 0xFF does not fit in one byte, so UTF-8 is requested; text
            // entirely within that range returns null and gets no hint.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Digital Library Card", "Digital Library Card");

    }
}
