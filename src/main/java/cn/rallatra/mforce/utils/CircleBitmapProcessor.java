/*
 * Crops a decoded bitmap to a circle on a transparent square. It paints an opaque white
 * anti-aliased circle, switches the paint to SRC_IN and then draws the source, so only the pixels
 * under the circle remain. ImageUtils2 gives each of its circular options sets its own instance.
 */
package cn.rallatra.mforce.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Crops a bitmap to a circle, stretching it to a square first.
 */
public final class CircleBitmapProcessor implements com.nostra13.universalimageloader.core.process.BitmapProcessor {
    
    /**
     * Only the constructor assigns it, and always to true, so every conditional below takes its
     * square form.
     */
    private boolean circle;
    
    public CircleBitmapProcessor() {
        super();
        
        circle = true;
    }  
       
    @Override
    public Bitmap process(Bitmap bitmap) {     
        int w = bitmap.getWidth(), h = bitmap.getHeight();
     
        int max = Math.max(w, h);

        Bitmap output = Bitmap.createBitmap(circle?max:w, circle?max:h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
     
        final int color = 0xffffffff;
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        
        canvas.drawARGB(0, 0, 0, 0);
                    
        final Rect rect = new Rect(0, 0, circle?max:w, circle?max:h);  
             
        canvas.drawCircle((circle?max:w)/2, (circle?max:h)/2, (circle?max:Math.min(w, h))/2, paint);  
     
        // SRC_IN keeps source pixels only where the circle was already painted, so the circle has
        // to be drawn before this point.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
               
        // A 200x100 source gives max 200, a 200x200 output and a scale of (1, 2), which stretches
        // the short side up to max. Square sources skip the matrix.
        if (circle && (w != max || h != max)) {
            Matrix m = new Matrix();
            m.setScale((float) max/w, (float) max/h);
            canvas.concat(m); 
        }
       
        canvas.drawBitmap(bitmap, rect, rect, paint);  
           
        return output;  
    }  

}
