/*
 * Lists the stored fields of the member row marked Activo = 'Si' in the local usuario table as
 * "label: value" pairs in one text view. onCreate sets up the layout and the up arrow, then
 * Mostrar_Datos runs the query through Metodos and builds the text. The up arrow just finishes the
 * screen.
 */
package cip.com.ciplambayeque;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the stored data of the active member (table usuario, Activo = 'Si').
 */
public class Datos_Personales extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datos__personales);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Mostrar_Datos();
    }

    private void Mostrar_Datos() {
        // Each label's index must match its column's position in the select list below. Indexes 6
        // and 7 both read EMAIL, for Email_1 and Email_2.
        String[] Etiquetas = {"CIP","NOMBRES","APELLIDOS","DNI","DIRECCIÓN","FECHA DE NACIMIENTO","EMAIL","EMAIL","CELULAR","TELÉFONO","SEXO","ESTADO CIVIL","ESTADO"};
        Metodos metodos = new Metodos();
        Cursor c = metodos.Realizar_Consulta(this,"Select Cip,Nombre,Apellido,Dni,Direccion,Fecha_Nac,Email_1,Email_2,Celular,Telefono,Sexo,Estado_Civil,Habil From usuario where Activo = 'Si'");
        StringBuilder datos = new StringBuilder();
        // Only the first matching row is read. With no active row the builder stays empty, so the
        // text view is cleared.
        if (c.moveToFirst())
        {
            for (int i = 0; i < Etiquetas.length; i++)
            {
                datos.append(Etiquetas[i]).append(": ").append(c.getString(i)).append("\n\n");
            }
        }
        TextView txt = findViewById(R.id.Txt_Datos_Personales);
        txt.setText(datos.toString().trim());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
