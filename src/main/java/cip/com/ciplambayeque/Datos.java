/*
 * Holds one list row: an integer id, a display name, and an image Uri that Adaptador_Recycler
 * shows as a text line and a decoded picture.
 */
package cip.com.ciplambayeque;

import android.net.Uri;

public class Datos {

    private int Id;
    private String Nombre;
    private Uri Imagen;

    public Datos(int id, String nombre, Uri imagen) {
        this.Id = id;
        this.Nombre = nombre;
        this.Imagen = imagen;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public Uri getImagen() {
        return Imagen;
    }

    public void setImagen(Uri imagen) {
        Imagen = imagen;
    }
}
