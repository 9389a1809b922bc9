/*
 * Creates the local SQLite schema the first time the database is created through this helper. It
 * makes seven tables, four of which (evento, noticia, capacitacion, publicidadcontratada) share
 * the same Codigo, Texto, Imagen, Fecha layout. The file name and version come from the caller.
 */
package cip.com.ciplambayeque;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Creacion_Sqlite extends SQLiteOpenHelper{

    public Creacion_Sqlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every column, counts and dates included, is declared as a character type, so values
        // compare as strings; for example, a Cantidad of "10" sorts before "9". No table declares
        // a primary key.
        db.execSQL("create table cantidad(Tipo varchar(20),Cantidad varchar(10))");
        db.execSQL("create table evento(Codigo varchar(20),Texto text,Imagen text,Fecha varchar(30))");
        db.execSQL("create table noticia(Codigo varchar(20),Texto text,Imagen text,Fecha varchar(30))");
        db.execSQL("create table capacitacion(Codigo varchar(20),Texto text,Imagen text,Fecha varchar(30))");
        db.execSQL("create table certificado(Cip varchar(20),Fecha varchar(30),Nombre varchar(30),Dni varchar(8),Cantidad varchar(10),Motivo text)");
        db.execSQL("create table publicidadcontratada(Codigo varchar(20),Texto text,Imagen text,Fecha varchar(30))");
        db.execSQL("create table usuario(Cip varchar(30),Contraseña varchar(30),Nombre varchar(30),Apellido varchar(30),Dni varchar(8),Direccion varchar(30),Fecha_Nac varchar(30),Email_1 varchar(30),Email_2 varchar(30),Celular varchar(30),Telefono varchar(30),Sexo varchar(20),Estado_Civil varchar(20),Habil varchar(20),Activo varchar(20))");


    }

    /**
     * Raising the version passed to the constructor calls this method, which does nothing, so
     * existing tables are neither recreated nor altered.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
