package cip.com.ciplambayeque;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * Dialogs shared by the screens.
 */
public class Dialogos {

    // Shown when the connectivity probe or a server call fails.
    public void dialog_conexion(Activity act)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Error de conexión")
                .setMessage("No se pudo conectar con el servidor. Verifique su conexión a internet e inténtelo de nuevo.")
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("Aceptar", null)
                .setCancelable(true);
        builder.create().show();
    }
}
