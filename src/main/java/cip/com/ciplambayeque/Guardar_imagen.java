package cip.com.ciplambayeque;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a downloaded picture under external storage.
 */
public class Guardar_imagen {

    /**
     * Writes the picture as Ruta + Nombre. With Oculto "Si" it gets a ".exe" name, which galleries
     * don't list; Eventos.Convertir renames it to ".jpg" when the list shows it.
     */
    public void Guardar(Context context, Bitmap imagen, String Nombre, String Ruta, String Oculto)
    {
        File carpeta = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Ruta);
        carpeta.mkdirs();
        File archivo = new File(carpeta, Nombre + (Oculto.equals("Si") ? ".exe" : ".jpg"));
        try {
            FileOutputStream salida = new FileOutputStream(archivo);
            imagen.compress(Bitmap.CompressFormat.JPEG, 90, salida);
            salida.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
