/*
 * Shows one category of items (news, events, courses or paid ads, chosen by the "Cond" intent
 * extra) as a list paged five at a time, backed by a local table named after that category and
 * images on external storage. After storage permission is granted, outdated rows and their images
 * are deleted, then a chain of AsyncTasks runs: a connectivity check, then either the cached page
 * count (offline) or the server count, then a page fetch. For each item in the page that is not
 * yet stored, the image is downloaded and the text row is inserted, and the list is rebuilt from
 * the local table. The tasks share the activity fields: the parsed page, the code arrays, the row
 * offset Indice and the page count Cantidad.
 */
package cip.com.ciplambayeque;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Eventos extends AppCompatActivity {
    /**
     * Flat array for the last fetched page, seven consecutive entries per record: offset 0 code, 1
     * text, 2 date, 3 image name, 4 to 6 category-specific fields.
     */
    JSONArray Datos_noticias;
    /**
     * Codes of the records in the current page, in server order; it holds five, the page size.
     */
    String[] Id=new String[5];
    /**
     * Codes of the records whose images are downloaded, index-aligned with the URL array passed to
     * CargaImagenes.
     */
    String[] Cod=new String[5];
    String Host="https://www.colegio-movil.example/";
    /**
     * Cond names the local table, the image folder and the server table, so every query and path
     * below depends on it.
     */
    String Url_Cantidad=Host+"/cipmovil/cip/cantidad.php?",Cond,Url_Noticia=Host+"/cipmovil/cip/evento.php?",Url_Imagen,Ruta;
    /**
     * Cantidad is the number of pages, not items; Indice is the row offset of the page shown;
     * Index and Aux are the newly and previously selected page positions.
     */
    int Cantidad,Indice,Index,Aux;

    Dialogos dialogos=new Dialogos();
    Metodos metodos=new Metodos();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try{
            // When the extra is absent the exception is only logged and Cond keeps its previous
            // value.
            Cond=getIntent().getExtras().get("Cond").toString();
        }catch(Exception e){
            e.printStackTrace();
        }

        Permisos();
    }
    private void Permisos(){
        // Only the write permission is tested, but both read and write are requested together.
        if(ContextCompat.checkSelfPermission(Eventos.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)
        {
            String[] Permisos=new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Request code 100 is matched in onRequestPermissionsResult, which continues to Inicio
            // or closes the activity.
            ActivityCompat.requestPermissions(Eventos.this,Permisos,100);
        }else{
            Inicio();
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode){
            case 100:
                // Both results must be granted; a denial or an empty result (request interrupted)
                // closes the activity.
                if(grantResults.length>1 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED){
                    Inicio();
                }else{
                    finish();
                }
        }
    }
    /**
     * Cleanup runs before any network work, so cached rows that are shown offline are already
     * limited to current items.
     */
    private void Inicio(){
        Eliminar_Fecha_Anterior();
        new Verificar_Conexion().execute("https://www.google.com.pe/");
    }
    // Number of pages of five items needed for the given total
    private int Obtener_Cantidad(int Cant){
        if(Cant==0){
            return 0;
        } else if(Cant<5){
            return 1;
        }else{
            // Example: 12 items gives NumPagina 2, TotalPagina 10, remainder 2, so 3 pages; 10
            // items gives exactly 2.
            int NumPagina= Cant/5;
            int TotalPagina=5*NumPagina;
            if((Cant-TotalPagina)==0){
                return NumPagina;
            }else{
                return NumPagina+1;
            }
        }
    }
    private void Codigos(int cant){
        // The image folder differs per category; for any other value it is built from Cond plus
        // "s", so "evento" becomes /intranet/eventos/images/.
        if(Cond.equals("capacitacion")){
            Url_Imagen=Host+"/intranet/cursos/images/";
        }else if(Cond.equals("publicidadcontratada")){
            Url_Imagen=Host+"/intranet/publicidad_contratada/images/";
        }else{
            Url_Imagen=Host+"/intranet/"+Cond+"s/images/";
        }

        // Fallback location used when a record has no image name: Host/Cond/<code>.jpg.
        String path=Host+"/"+Cond+"/";
        String[] Html=new String[cant];
        Metodos metodos=new Metodos();
        // Each record spans 7 entries of the JSON array; index 3 holds the image name
        int p = 3,c=0;
        for(int i = 0; i<cant; i++){
            try {
                // Only records whose code is not yet in the local table get an image URL; stored
                // ones leave a null slot.
                Cursor registro=metodos.Realizar_Consulta(this,"select Codigo from "+Cond+" where Codigo = "+DatabaseUtils.sqlEscapeString(Id[i]));
                if(!registro.moveToFirst()){
                    // Offset 3 of the record is the image file name; an empty name switches to the
                    // code-based fallback URL.
                    if(Datos_noticias.getString(p).equals("")){
                        Html[i] = path + Id[i] + ".jpg";
                    }else{
                        Html[i] = Url_Imagen+ Datos_noticias.getString(p);
                    }
                    c++;
                }
                registro.close();
                // The offset advances for every record, stored or not, so p stays on the image
                // field of record i.
                p+=7;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure stops the scan; later records keep null slots and are left out of
                // the download.
                break;
            }
        }
        // Second pass packs the non-null URLs to the front so that URLs[k] and Cod[k] describe the
        // same record.
        String[] URLs=new String[c];
        c=0;
        for (int i = 0; i < cant; i++) {
            if(Html[i]!=null){
                URLs[c]=Html[i];
                Cod[c]=Id[i];
                c++;
            }
        }
        // Relative folder under external storage; CargaImagenes saves into it and Convertir reads
        // from the same place.
        Ruta="/Agenda Colegio/."+Cond+"/";
        // When every record is already stored, no download or insert is needed and the list is
        // rebuilt straight from the table.
        if(c==0){
            cargar_datos();
        }else{
            new CargaImagenes().execute(URLs);
        }
    }
    /**
     * Inserts the text rows for up to five records of the current page; it runs after the image
     * downloads finish.
     */
    public void cargar_imagen(){
        int p=1;
        for (int i = 0; i < 5; i++) {
            try {
                // p points at the text field (offset 1); the code (offset 0) is passed both as the
                // code and as the image value, and offset 2 is the raw date.
                Guardar_Datos(Datos_noticias.getString(p-1),Codificar_Texto(p),Datos_noticias.getString(p-1),Datos_noticias.getString(p+1));
                p+=7;
            } catch (JSONException e) {
                e.printStackTrace();
                // getString past the end of the array throws JSONException, which ends the loop
                // when the page has fewer than five records.
                break;
            }
        }
    }
    /**
     * Builds the category-specific part of the text from offsets 4 to 6 of the record (p is the
     * text offset); other categories produce an empty string.
     */
    private String Codificar(int p){
        String[] InfoCurso={"FECHA INICIO: ","HORARIO: ","COSTO : S/."};
        String[] InfoEvento={"INFORMES: ","HORARIO: ","COSTO : S/."};
        String A="",Dato="";
        // For events, each non-empty field among offsets 4 to 6 gets its label from InfoEvento,
        // matched by position.
        if(Cond.equals("evento")){
            for (int i=3;i<=5;i++){
                try {
                    if(!Datos_noticias.getString(p+i).equals("")){
                        Dato=Codificar_Dato(Datos_noticias.getString(p+i));
                        A+=InfoEvento[i-3]+Dato+"\n\n";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }else if(Cond.equals("noticia")){
            try {
                A=Codificar_Dato(Datos_noticias.getString(p+3));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(Cond.equals("publicidadcontratada")){
            try {
                // Paid ads combine the description at offset 4 with a contact line from offset 5.
                A=Codificar_Dato(Datos_noticias.getString(p+3))+"\n\n";
                A+="INFORMES: "+Codificar_Dato(Datos_noticias.getString(p+4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(Cond.equals("capacitacion")){
            A="";
            for(int i=3;i<=5;i++){
                try {
                    if(!Datos_noticias.getString(p+i).equals("")){
                        if(i==3){
                            // A course start date of all zeros is left out; other dates are
                            // reformatted to day-month-year.
                            if(!Datos_noticias.getString(p + i).equals("0000-00-00")){
                                Dato=Codificar_Fecha(Datos_noticias.getString(p+i));
                                A+=InfoCurso[i-3]+Dato+"\n\n";
                            }
                        }else{
                            Dato=Codificar_Dato(Datos_noticias.getString(p+i));
                            A+=InfoCurso[i-3]+Dato+"\n\n";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        // trim removes the trailing blank lines added after the last field.
        return A.trim();
    }
    private String Codificar_Texto(int p){
        String A="";
        try {
            // Text layout: formatted date, blank line, main text, blank line, category details; a
            // JSON error yields an empty string.
            A=Codificar_Fecha(Datos_noticias.getString(p+1))+"\n\n"+Codificar_Dato(Datos_noticias.getString(p))+"\n\n"+Codificar(p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return A.trim();
    }
    /**
     * Inserts a row only when no row with this code exists, so repeated page fetches do not
     * duplicate items.
     */
    public void Guardar_Datos(String Cod,String Evento,String img,String date){
        Metodos metodos=new Metodos();
        try {
            Cursor registro=metodos.Realizar_Consulta(this,"Select * From "+Cond+" Where Codigo = "+DatabaseUtils.sqlEscapeString(Cod));
            if(!registro.moveToFirst()){
                ContentValues valor = new ContentValues();
                valor.put("Codigo", Cod);
                valor.put("Texto",Evento);
                valor.put("Imagen",img);
                valor.put("Fecha",date);
                metodos.Agregar_Datos(this, Cond,valor);
            }
            registro.close();
            // The list is rebuilt after every call, so one page save refreshes it up to five
            // times.
            cargar_datos();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // Turns "yyyy-MM-dd" into "dd-MM-yyyy"
    public String Codificar_Fecha(String date){
        String Fecha="";
        // Characters 8-9 are the day, 5-6 the month and 0-3 the year; an input shorter than ten
        // characters throws StringIndexOutOfBoundsException.
        Fecha+=date.charAt(8);
        Fecha+=date.charAt(9);
        Fecha+="-";
        Fecha+=date.charAt(5);
        Fecha+=date.charAt(6);
        Fecha+="-";
        Fecha+=date.charAt(0);
        Fecha+=date.charAt(1);
        Fecha+=date.charAt(2);
        Fecha+=date.charAt(3);
        return Fecha;
    }
    /**
     * Delegates to Metodos.Codificar_Dato with a fresh Metodos instance.
     */
    public String Codificar_Dato(String dato){
        Metodos metodos=new Metodos();
        return metodos.Codificar_Dato(dato);
    }

    public void cargar_datos(){
        Cursor Registro;
        RecyclerView Lista=findViewById(R.id.Lista_Menu);
        ArrayList<Datos> Noticias = new ArrayList<>();
        // News are listed newest first; every other category oldest first.
        if(Cond.equals("noticia")){
            // LIMIT Indice,5 reads the five rows starting at the current page offset; Indice 10
            // gives rows 11 to 15 of the sorted table.
            Registro = metodos.Realizar_Consulta(this, "Select Codigo,Texto From "+Cond+" Order by Fecha desc Limit "+Indice+",5");
        }else{
            Registro = metodos.Realizar_Consulta(this, "Select Codigo,Texto From "+Cond+" Order by Fecha asc Limit "+Indice+",5");
        }
        if(Registro.moveToFirst()){
            do{
                // Each entry is built from the numeric code, the stored text and the image Uri
                // derived from the code.
                Noticias.add(new Datos(Registro.getInt(0),Registro.getString(1),Convertir(Registro.getString(0))));
            }while (Registro.moveToNext());
        }else{
            // An empty page while pages are expected shows the connection dialog.
            if(Cantidad!=0){
                dialogos.dialog_conexion(Eventos.this);
            }
        }
        Registro.close();
        Lista.setHasFixedSize(true);
        LinearLayoutManager Layout=new LinearLayoutManager(getApplicationContext());
        Layout.setOrientation(LinearLayoutManager.VERTICAL);

        // A new adapter replaces the old one on every call, so the list always shows exactly the
        // queried page.
        Adaptador_Recycler adapter=new Adaptador_Recycler(Noticias,"Si");

        Lista.setAdapter(adapter);
        Lista.setLayoutManager(Layout);
    }
    /**
     * Builds the image path as <external storage>/Agenda Colegio/.<Cond>/<code>; if a file with
     * the ".exe" suffix is there it is renamed to ".jpg", and the ".jpg" Uri is returned either
     * way.
     */
    private Uri Convertir(String Cod){
        String Dir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Agenda Colegio/."+Cond+"/"+Cod;
        Uri path = Uri.parse(Dir);
        File f1=new File(path+".exe");
        File f2=new File(path+".jpg");
        f1.renameTo(f2);
        return Uri.parse(path.toString() + ".jpg");
    }
    public void Agregar_RadioButoon(){
        RadioGroup Grupo=findViewById(R.id.Numero_Paginas);
        TextView Num=findViewById(R.id.Txt_Numero);
        // Cantidad is a page count here, so zero means the server or cache reported no items.
        if(Cantidad==0){
            Num.setText("No hay datos para mostrar");
        }else{
            Num.setText("Numero de paginas:");
        }
        for(int i=0;i<=Cantidad-1;i++){
            RadioButton Rb=new RadioButton(this);
            // Button ids equal the zero-based page index; the first page starts checked.
            Rb.setId(i);
            Rb.setText(Integer.toString(i+1));
            if(i==0){
                Rb.setChecked(true);
            }
            Grupo.addView(Rb);
        }
        // The listener is attached after the first button is checked, so the initial selection
        // starts no fetch.
        Grupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                View radioItem= group.findViewById(checkedId);
                // Index is the position of the selected button in the group, which equals the page
                // number.
                Index=group.indexOfChild(radioItem);
                if(Aux<=Index){
                    // Indice moves by five rows per page of distance; from page 0 to page 2 it
                    // goes 0 to 10, and back to page 1 it goes 10 to 5, so it stays equal to 5
                    // times Index.
                    Indice=Indice+(5)*(Index-Aux);
                    Aux=Index;
                }else{
                    Indice=Indice-(5)*(Aux-Index);
                    Aux=Index;
                }
                // Each page change checks connectivity first; offline it shows the cached rows for
                // the new Indice.
                new Verificar_Conexion_Evento().execute("https://www.google.com.pe/");

            }
        });
    }
    /**
     * Performs a GET with a 15 s connect and 10 s read timeout and returns the whole body as text;
     * any IOException goes to the caller.
     */
    private String  Servidor_Web(String myurl) throws IOException {
        InputStream inputStream=null;
        String dato="";
        Log.i("URL",""+myurl);
        // Spaces are percent-encoded because the query strings are built by plain concatenation.
        myurl=myurl.replace(" ","%20");
        try{
            URL url=new URL(myurl);
            HttpURLConnection conn=(HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // The status code is only logged; for error statuses getInputStream throws
            // IOException, which callers turn into the error marker.
            int response=conn.getResponseCode();
            Log.d("Respuesta","La Respuesta es:"+response);
            inputStream=conn.getInputStream();
            dato=Leer_Datos(inputStream,10000);
        }finally {
            if(inputStream!=null){
                inputStream.close();
            }
        }
        return dato;
    }
    private String Leer_Datos(InputStream stream,int Len) throws IOException {
        // Reads up to Len characters at a time until the end of the stream; only what was read is
        // returned.
        BufferedReader reader=new BufferedReader(new InputStreamReader(stream,"UTF-8"));
        char[] buffer=new char[Len];
        StringBuilder texto=new StringBuilder();
        int leidos;
        while((leidos=reader.read(buffer))!=-1){
            texto.append(buffer,0,leidos);
        }
        return texto.toString();
    }

    /**
     * Deletes images and rows dated before the cutoff and lowers the stored item count by the
     * number removed; nothing happens when no row is outdated.
     */
    private void Eliminar_Fecha_Anterior() {
        Metodos metodos=new Metodos();
        int i=0;
        // The cutoff is a yyyy-MM-dd string, so the text comparison orders dates correctly as long
        // as stored dates use the same format.
        Cursor registro=metodos.Realizar_Consulta(this, "Select Codigo From " + Cond + " where Fecha < '" + Obtener_Fecha() + "'");
        if (registro.moveToFirst()) {
            do {
                Eliminar_Imagen(registro.getString(0));
                i++;
            } while (registro.moveToNext());
            registro=metodos.Realizar_Consulta(this, "Select Cantidad From cantidad Where Tipo = '" + Cond + "'");
            if(registro.moveToFirst()){
                ContentValues valores = new ContentValues();
                // Example: a stored count of 12 with 3 outdated rows becomes 9, keeping the
                // offline page count consistent with the table.
                valores.put("Cantidad", String.valueOf(registro.getInt(0)-i));
                valores.put("Tipo", Cond);
                metodos.Modificar_Datos(this, "cantidad", valores, "Tipo = '"+ Cond + "'");
            }
            // Rows are deleted only after their codes were used to find the images, since the
            // images are matched by code.
            Eliminar_Datos();
        }
    }
    private void Eliminar_Datos(){
        try{
            new Metodos().Eliminar_Datos(this, Cond, "Fecha < '" + Obtener_Fecha() + "'");
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
    // News older than three months are considered outdated; other items as soon as their date passes
    private String Obtener_Fecha(){
        SimpleDateFormat date;
        Date today=new Date();
        if(Cond.equals("noticia")){
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Date.setMonth is lenient, so moving back past January rolls into the previous year
            // (month 1 minus 3 becomes month 10 of the year before).
            today.setMonth(today.getMonth()-3);
        }else{
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
        return date.format(today);
    }
    private void Eliminar_Imagen(String CodigoElim){
        // Sets the shared Ruta field, which CargaImagenes also reads.
        Ruta = "/Agenda Colegio/."+Cond+"/";
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Ruta);
        if (file.exists() && file.isDirectory()) {
            String Lista_Files[] = file.list();
            for (int x = 0; x < Lista_Files.length; x++) {
                // Only the file named exactly <code>.jpg is removed; other files in the folder
                // stay.
                if (Lista_Files[x].equals(CodigoElim + ".jpg")) {
                    new File(file, Lista_Files[x]).delete();
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The action bar up button closes the activity instead of navigating elsewhere.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches a public page only to test connectivity; the body is ignored except for the
     * comparison with the error marker.
     */
    public class Verificar_Conexion extends AsyncTask<String, Void, String>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Eventos.this);
            dialog.setMessage("Verificando Conexión....");
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel(false) does not interrupt a running request; AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the chain of tasks stops.
                    cancel(false);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String datoResultante="";
            try{
                // Cancellation is checked only before the request; a request already in progress
                // runs to completion.
                if(!isCancelled()){
                    datoResultante=Servidor_Web(params[0]);
                }
            } catch (IOException e) {
                // Any I/O failure becomes this exact marker string, which onPostExecute compares
                // to choose the offline path.
                datoResultante="Error de conexion al servidor";
            }
            return  datoResultante;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String Respuesta) {
            dialog.dismiss();
            cancel(false);
            if(Respuesta.equals("Error de conexion al servidor")){
                // Offline: the page count comes from the cached total in the cantidad table and
                // the list shows stored rows; without a cached total the connection dialog is
                // shown.
                Cursor num=metodos.Realizar_Consulta(Eventos.this, "Select Cantidad From cantidad where Tipo = '" +Cond + "'");
                if(num.moveToFirst()){
                    int cant=num.getInt(0);
                    Cantidad=Obtener_Cantidad(cant);
                    Agregar_RadioButoon();
                    cargar_datos();
                }else{
                    dialogos.dialog_conexion(Eventos.this);
                }
            }else{
                // Online: the next step asks the server for the item total of this category.
                new Consultar_Cantidad_Eventos().execute(new String[]{Url_Cantidad + "nom_tabla=" + Cond + "&cip=" });
            }
        }
    }
    /**
     * Reads the server item total, caches it locally, builds the page buttons and starts the fetch
     * of the current page.
     */
    public  class Consultar_Cantidad_Eventos extends AsyncTask<String,Void,String>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Eventos.this);
            dialog.setMessage("Consultando Cantidad....");
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(false);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String datoResultante="";
            try{
                if(!isCancelled()) {
                    datoResultante=Servidor_Web(params[0]);
                }
            }catch (IOException e){
                datoResultante="Error de conexion al servidor";
            }
            return datoResultante;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String Result) {
            dialog.dismiss();
            cancel(false);
            if(Result.equals("Error de conexion al servidor")){
                dialogos.dialog_conexion(Eventos.this);
            }else{
                try {
                    // The response is a JSON array whose first element is the item total; a
                    // malformed response shows the connection dialog.
                    int Cant=new JSONArray(Result).getInt(0);
                    Cantidad=Obtener_Cantidad(Cant);
                    // Updates the cached total when a row for this category exists, otherwise
                    // inserts one, so the table keeps one row per category.
                    Cursor Registro=metodos.Realizar_Consulta(Eventos.this,"Select Cantidad From cantidad Where Tipo = '"+Cond+"'");
                    if(Registro.moveToFirst()){
                        ContentValues valor = new ContentValues();
                        valor.put("Cantidad", Cant);
                        valor.put("Tipo",Cond);
                        metodos.Modificar_Datos(Eventos.this, "cantidad", valor, "Tipo = '" + Cond + "'");
                    }else{
                        ContentValues valor = new ContentValues();
                        valor.put("Cantidad", Cant);
                        valor.put("Tipo",Cond);
                        metodos.Agregar_Datos(Eventos.this,"cantidad",valor);
                    }
                    Agregar_RadioButoon();
                    // Indice is still the offset of the page being shown (0 at startup), so the
                    // first page is fetched.
                    new Consultar_Eventos().execute(new String[]{Url_Noticia + "nom_tabla=" + Cond + "&indice=" + Indice + "&cip="});
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogos.dialog_conexion(Eventos.this);
                }
            }
        }
    }
    /**
     * Runs on every page change: offline it rebuilds the list from the table at the new Indice,
     * online it refetches the page from the server.
     */
    public class Verificar_Conexion_Evento extends AsyncTask<String,Integer,String>{
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog= new ProgressDialog(Eventos.this);
            progressDialog.setMessage("Verificando Conexión....");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(false);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String datoResultante="";
            try{
                if(!isCancelled()) {
                    datoResultante=Servidor_Web(params[0]);
                }
            }catch (IOException e){
                datoResultante="Error de conexion al servidor";
            }
            return datoResultante;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String Result) {
            progressDialog.dismiss();
            cancel(false);
            if(Result.equals("Error de conexion al servidor")){
                cargar_datos();
            }else{
                new Consultar_Eventos().execute(new String[]{Url_Noticia + "nom_tabla=" + Cond + "&indice=" +Indice + "&cip="});
            }
        }
    }
    /**
     * Downloads one page of records, stores it in Datos_noticias, fills Id with the record codes
     * and hands over to Codigos.
     */
    public class Consultar_Eventos extends AsyncTask<String,Void,String>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Eventos.this);
            dialog.setMessage("Consultando Información....");
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(false);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String datoResultante="";
            try{
                if(!isCancelled()) {
                    datoResultante=Servidor_Web(params[0]);
                }
            }catch (IOException e){
                datoResultante="Error de conexion al servidor";
            }
            return datoResultante;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String resultado) {
            dialog.dismiss();
            cancel(false);
            if(resultado.equals("Error de conexion al servidor")){
                dialogos.dialog_conexion(Eventos.this);
            }else{
                try {
                    Datos_noticias=new JSONArray(resultado);
                    // Integer division by seven ignores a trailing partial record; 21 entries give
                    // 3 records.
                    int NumEvento=Datos_noticias.length()/7,p=3;
                    for (int i=0;i<NumEvento;i++){
                        // p-3 is the start of each seven-entry record, where the code is.
                        Id[i]=Datos_noticias.getString(p-3);
                        p+=7;
                    }
                    Codigos(NumEvento);
                } catch (JSONException e) {
                    dialogos.dialog_conexion(Eventos.this);
                }
            }
        }
    }
    /**
     * Downloads the images for the packed URL list with a percentage progress bar, saves each
     * under Ruta named by the matching Cod entry, then saves the text rows.
     */
    private class CargaImagenes extends AsyncTask<String,Integer,String>{
        ProgressDialog progressDialog;
        int cant=0;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Eventos.this);
            progressDialog.setMessage("Guardando Información....");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(false);
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(String... params) {
            String mensaje="";
            cant=params.length;
            Bitmap bitmap=null;
            if(!isCancelled()){
                for (int i=0;i<params.length;i++){
                    // Percentage reached after this image; with 3 URLs the bar shows 33, 66 and
                    // 100.
                    publishProgress((i+1)*100/params.length);
                    try {
                        bitmap=descargarImagen(params[i]);
                        if(!(bitmap.equals(null))){
                            // Cod[i] pairs with params[i] because Codigos packed both arrays in
                            // the same order.
                            new Guardar_imagen().Guardar(Eventos.this,bitmap,Cod[i],Ruta,"Si");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }
                    mensaje="ok";
                }
            }
            return mensaje;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String Mensaje) {
            super.onPostExecute(Mensaje);
            progressDialog.dismiss();
            cancel(false);
            // Text rows are saved only after the downloads, so the list rebuilt by Guardar_Datos
            // finds the images already on disk.
            cargar_imagen();
        }
        /**
         * Returns the decoded bitmap, or null when the connection or stream fails with an
         * IOException.
         */
        private Bitmap descargarImagen (String url) {
            Bitmap bitmap = null;
            try {
                URL direccionUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) direccionUrl.openConnection();
                conn.connect();
                InputStream entrada = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(entrada);
                entrada.close();
                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }
}
