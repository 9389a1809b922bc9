package cip.com.ciplambayeque;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes stored pictures at a reduced size, so large files don't fill the memory.
 */
public class Imagen {

    // Returns null when the file is missing or is not a picture.
    public static Bitmap decodeBitmap(Uri uri, int ancho, int alto)
    {
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), opciones);

        // Halves the size while the result stays at least as large as asked.
        int escala = 1;
        while (opciones.outWidth / (escala * 2) >= ancho && opciones.outHeight / (escala * 2) >= alto)
        {
            escala *= 2;
        }
        opciones.inJustDecodeBounds = false;
        opciones.inSampleSize = escala;
        return BitmapFactory.decodeFile(uri.getPath(), opciones);
    }
}
