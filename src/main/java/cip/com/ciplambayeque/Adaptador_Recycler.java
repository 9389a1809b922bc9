/*
 * Feeds a RecyclerView from a list of Datos, one row per item showing its name and an image
 * decoded from its Uri. The list starts empty and is replaced by the constructor or by setFilter.
 * getItemCount and onBindViewHolder both read whichever list is current, so each swap needs
 * notifyDataSetChanged.
 */
package cip.com.ciplambayeque;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Adaptador_Recycler extends RecyclerView.Adapter<viewHolder> {


    /**
     * Starts as an empty list, so getItemCount returns 0 when the constructor keeps nothing.
     */
    List<Datos> Datos = new ArrayList<>();

    /**
     * The list is kept only when Verificar is not "No"; otherwise the adapter shows no rows.
     * Verificar must not be null, because equals is called on it.
     */
    public Adaptador_Recycler(List<Datos> Datos, String Verificar) {

         if (!Verificar.equals("No")){
             this.Datos = Datos;
         }

    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.estilo_list_view,viewGroup,false);
        return new viewHolder(view,Datos);
    }

    @Override
    public void onBindViewHolder(viewHolder viewHolder, int i) {
        try {
            viewHolder.Texto.setText(Datos.get(i).getNombre()+ "\n");
            // A 300 by 300 decode is requested. An OutOfMemoryError or NullPointerException in
            // this block is only logged, so the row keeps whatever text or image it held before.
            Bitmap bitmap = Imagen.decodeBitmap(Datos.get(i).getImagen(),300,300);
            viewHolder.Imagen.setImageBitmap(bitmap);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return Datos.size();
    }


    /**
     * Copies the results into a fresh list instead of keeping the caller's, so later changes to
     * Lista_Busqueda do not reach the adapter. A null argument makes addAll throw.
     */
    public void setFilter(ArrayList<Datos> Lista_Busqueda){
        Datos = new ArrayList<>();
        Datos.addAll(Lista_Busqueda);
        notifyDataSetChanged();
    }


}
