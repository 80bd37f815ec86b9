/*
 * Reaches Camera.Parameters methods through reflection, so a missing or failing method gives null,
 * or for setFlash a silent no-op, instead of an exception. TakePicPropAct fills its flash and
 * resolution dropdowns from the two getters.
 */
package GSW.AddinTimer.TakePic;

import android.hardware.Camera;

import java.lang.reflect.Method;
import java.util.List;

public class CameraHelper {
    public static List<String> getSupportFlashs(Camera.Parameters ps) {
        try {
            Method getSupportedFlashModes = ps.getClass().getMethod("getSupportedFlashModes");
            // The result is cast unchecked to a list of mode names.
            return (List<String>) getSupportedFlashModes.invoke(ps);
        } catch (Exception ex) {
            return null;
        }
    }

    public static List<Camera.Size> getSupportResolutions(Camera.Parameters ps) {
        try {
            Method SupportedPictureSizes = ps.getClass().getMethod("getSupportedPictureSizes");
            return (List<Camera.Size>) SupportedPictureSizes.invoke(ps);
        } catch (Exception ex) {
            return null;
        }
    }

    public static void setFlash(String value, Camera.Parameters ps) {
        try {
            Method setFlashMode = ps.getClass().getMethod("setFlashMode", String.class);
            setFlashMode.invoke(ps, value);
        } catch (Exception e) {}
    }
}
