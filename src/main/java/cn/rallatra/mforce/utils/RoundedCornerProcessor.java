/*
 * Rounds a bitmap's corners. It paints an opaque white anti-aliased rounded rectangle the size of
 * the source, switches the paint to SRC_IN and then draws the source, so the corners outside the
 * shape become transparent.
 */
package cn.rallatra.mforce.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rounds the corners of a bitmap with the given radius.
 */
public final class RoundedCornerProcessor implements com.nostra13.universalimageloader.core.process.BitmapProcessor {
    
    /**
     * Only the constructor assigns it, and always to false, so the output keeps the source size
     * and the matrix branch never runs.
     */
    private boolean squared;
    private int radius;
    
    public RoundedCornerProcessor(int radius) {
        super();
        
        this.radius = radius;
        squared = false;
    }  
       
    @Override
    public Bitmap process(Bitmap bitmap) {     
        int w = bitmap.getWidth(), h = bitmap.getHeight();
     
        int max = Math.max(w, h);

        Bitmap output = Bitmap.createBitmap(squared?max:w, squared?max:h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
     
        final int color = 0xffffffff;
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        
        canvas.drawARGB(0, 0, 0, 0);
                    
        final Rect rect = new Rect(0, 0, squared?max:w, squared?max:h);  
             
        // radius is used for both axes, in pixels. For a 300x200 bitmap and a radius of 12, each
        // corner becomes a 12-pixel quarter circle.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);  
     
        // Set after the shape is drawn, so the shape itself is painted normally and the source
        // then fills only its area.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
               
        if (squared && (w != max || h != max)) {
            Matrix m = new Matrix();
            m.setScale((float) max/w, (float) max/h);
            canvas.concat(m); 
        }
       
        canvas.drawBitmap(bitmap, rect, rect, paint);  
           
        return output;  
    }  

}
