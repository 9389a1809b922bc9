/*
 * Holds one list row's image and text views and opens the Detalle screen for that row's item when
 * either view is tapped. The item is looked up with getAdapterPosition in the list passed in, so
 * that list must be the one the adapter shows, in the same order.
 */
package cip.com.ciplambayeque;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class viewHolder extends RecyclerView.ViewHolder{

    ImageView Imagen;
    TextView Texto;
    List<Datos> Dato;

    public viewHolder(View itemView, List<Datos> datos) {
        super(itemView);
        Imagen = itemView.findViewById(R.id.Imagen_Lista);
        Texto = itemView.findViewById(R.id.Txt_Nombre_Lista);
        Dato = datos;

        Imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners do the same lookup, so tapping the image or the text gives the
                // same result.
                int Posicion = getAdapterPosition();
                Ir_Detalle(Imagen.getContext(),Dato.get(Posicion).getNombre(),Dato.get(Posicion).getImagen(),Dato.get(Posicion).getId());
            }
        });
        Texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int Posicion = getAdapterPosition();
                Ir_Detalle(Imagen.getContext(),Dato.get(Posicion).getNombre(),Dato.get(Posicion).getImagen(),Dato.get(Posicion).getId());
            }
        });
    }

    /**
     * Codigo is converted to a String extra, and the image Uri travels as a Parcelable extra; the
     * activity starts from the clicked view's context.
     */
    public void Ir_Detalle(Context context, String Texto,Uri Imagen, int Codigo){
        Intent Ent = new Intent(context,Detalle.class);
        Ent.putExtra("Codigo",String.valueOf(Codigo));
        Ent.putExtra("Texto",Texto);
        Ent.putExtra("Imagen",Imagen);
        context.startActivity(Ent);
    }
}
