/*
 * Blurs a bitmap in place with RenderScript's built-in blur and returns that same bitmap,
 * releasing the RenderScript objects it created even if a step throws.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur {
    /**
     * ScriptIntrinsicBlur.setRadius accepts only values above 0 and up to 25, so radius must lie
     * in that range.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript renderScript = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur script = null;
        try {
            renderScript = RenderScript.create(context);
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The output allocation gets the same type as the input, so copyTo fills a bitmap of
            // the same size and format.
            output = Allocation.createTyped(renderScript, input.getType());
            script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);
            script.setRadius(((float)radius));
            script.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        }
        finally {
            if(renderScript != null) {
                // From Android M on, releaseAllContexts tears down every RenderScript context in
                // the process, not just this one.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RenderScript.releaseAllContexts();
                }
                else {
                    renderScript.destroy();
                }
            }

            if(input != null) {
                input.destroy();
            }

            if(output != null) {
                output.destroy();
            }

            if(script != null) {
                script.destroy();
            }
        }
    }
}
