/*
 * Keeps the app's local SQLite store of the signed-in user, beats and route plans, and turns query
 * results into delimited strings for the screens. Each method opens the database through
 * getReadableDatabase or getWritableDatabase, keeps that handle in db and closes its cursor before
 * returning. Writers take raw strings and parse ids to int. Readers join rows with "~~" or "#" and
 * join beat fields with " || ", so callers can split them back apart.
 */
package in.zenradex.tourplanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds the handle most recently opened by any method; every method reassigns it before use,
     * so none depends on another having opened it.
     */
    SQLiteDatabase db;
    private final Context context;
    private static final String DATABASE_NAME = "tp_db_t_1_rp.db";

    public DatabaseHelper(Context context) {
        // Schema version 9; raising it makes SQLiteOpenHelper run onUpgrade, which drops and
        // recreates all three tables and so loses every stored row, including the login.
        super(context, DATABASE_NAME, null, 9);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Column order matters: getUser and getUserType read by index, with usercode at 1 and
        // user_type at 3.
        sqLiteDatabase.execSQL("CREATE TABLE user(user_name varchar(15), usercode varchar(15), pass_word varchar(10), user_type varchar(5))");
        sqLiteDatabase.execSQL("CREATE TABLE beat(beat_id INTEGER, beat_name varchar(60), fmcode varchar(10))");
        sqLiteDatabase.execSQL("CREATE TABLE fm_route_plan(route_plan_id BIGINT, beat_id INTEGER, route_plan varchar(200),visit_type varchar(10), km varchar(5))");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE user");
        sqLiteDatabase.execSQL("DROP TABLE beat");
        sqLiteDatabase.execSQL("DROP TABLE fm_route_plan");
        // Recreate the dropped tables
        onCreate(sqLiteDatabase);
    }

    public void clearDB(){

        // Deletes rows but keeps the tables, so afterwards checkUserExist returns false and the
        // schema is still usable.
        db = this.getWritableDatabase();
        db.execSQL("DELETE FROM  user");
        db.execSQL("DELETE FROM beat");
        db.execSQL("DELETE FROM fm_route_plan");
    }

    public boolean checkUserExist(){

        String[] columns = {"user_name"};
        db = this.getReadableDatabase();
        // Any row counts, so one stored user is enough for a true result.
        Cursor c = db.query("user", columns, null, null, null, null, null);
        int numberOfRows = c.getCount();
        c.close();
        boolean result;
        if (numberOfRows > 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public boolean addUser(String res, String pass){

        System.out.println("res is " + res);

        // The string is expected as name####code####type, so "abc####U01####SO" stores user_name
        // abc, usercode U01 and user_type SO. With fewer than three parts an
        // ArrayIndexOutOfBoundsException is thrown before anything is written.
        String[] stck = res.split("####");

        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_name", stck[0]);
        cv.put("usercode", stck[1]);
        cv.put("pass_word", pass);
        cv.put("user_type", stck[2]);

        System.out.println("u type is" + stck[2]);

        // insert returns -1 on failure, and MainActivity then treats the login as failed.
        long res_val =  db.insert("user", null, cv);

        return res_val != -1;
    }

    public String getUser() {
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from user",null);
        // Reads usercode from the first row. The table must hold a row, because on an empty table
        // the cursor has nothing to read and getString throws.
        cursor.moveToFirst();
        String usercode = cursor.getString(1);
        cursor.close();
        return usercode;
    }

    public String getUserType() {
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from user",null);
        cursor.moveToFirst();
        String user_type = cursor.getString(3);
        cursor.close();
        return user_type;
    }

    public String getPass() {
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select pass_word from user",null);
        // Returns at the first row after closing the cursor; the empty string means no user is
        // stored.
        while (cursor.moveToNext()) {
            String pass = cursor.getString(0);
            cursor.close();
            return pass;
        }
        cursor.close();
        return "";
    }

    public boolean addRouteplan(String route_plan_id, String beat_id, String route_plan, String visit_type, String km){

        // Ids must parse as int, otherwise NumberFormatException is thrown and nothing is
        // inserted. route_plan_id sits in a BIGINT column but is limited to int range here.
        int rp = Integer.parseInt(route_plan_id);
        int bi = Integer.parseInt(beat_id);

        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("route_plan_id", rp);
        cv.put("beat_id", bi);
        cv.put("route_plan", route_plan);
        cv.put("visit_type", visit_type);
        cv.put("km", km);

        long res_val =  db.insert("fm_route_plan", null, cv);

        return res_val != -1;
    }

    public boolean addBeat(String beat_id, String beat_name, String fmcode){

        int bi = Integer.parseInt(beat_id);

        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("beat_id", bi);
        cv.put("beat_name", beat_name);
        cv.put("fmcode", fmcode);

        long res_val =  db.insert("beat", null, cv);

        return res_val != -1;
    }

    public String getBeatZones(String beatid) {
        int bi = Integer.parseInt(beatid);
        db = this.getReadableDatabase();

        String ret = "";
        // Each visit_type of the beat is appended with a trailing "~~": rows A and B give
        // "A~~B~~", no rows give "", and duplicates are kept.
        Cursor cursor = db.rawQuery("Select visit_type FROM fm_route_plan WHERE beat_id = '"+bi+"'",null);
        while (cursor.moveToNext()) {
            ret = ret+cursor.getString(0)+"~~";
        }
        cursor.close();
        return ret;
    }

    public String getRoute(String beatid, String zone) {
        int bi = Integer.parseInt(beatid);
        db = this.getReadableDatabase();

        String ret = "";
        // Uses the same "~~" joining as getBeatZones, limited to one visit_type.
        Cursor cursor = db.rawQuery("Select route_plan FROM fm_route_plan WHERE beat_id = '"+bi+"' AND visit_type = ?", new String[]{zone});
        while (cursor.moveToNext()) {
            ret = ret+cursor.getString(0)+"~~";
        }
        cursor.close();
        return ret;
    }

    public String getKm(String route, String zone) {
        db = this.getReadableDatabase();

        // Only the first matching row's km is returned, or "" when nothing matches.
        Cursor cursor = db.rawQuery("Select km from fm_route_plan WHERE route_plan = ? AND visit_type = ?", new String[]{route, zone});
        while (cursor.moveToNext()) {
            String km = cursor.getString(0);
            cursor.close();
            return km;
        }
        cursor.close();
        return "";
    }

    public String getBeat() {
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from beat",null);

        String res = "";

        while (cursor.moveToNext()) {
            String str2 = cursor.getString(0);
            // A row with beat_id 7 and name North becomes "North || 7#", so splitting on "#" and
            // then on " || " recovers the name and the id.
            String str1 = cursor.getString(1)+" "+"||"+" "+str2;
            res = res+str1+"#";
        }
        cursor.close();

        return res;
    }

    public String getFM() {
        db = this.getReadableDatabase();
        // DISTINCT yields each fmcode once, joined as "F1#F2#".
        Cursor cursor = db.rawQuery("Select DISTINCT(fmcode) from beat",null);

        String res = "";

        while (cursor.moveToNext()) {
            res = res+cursor.getString(0)+"#";
        }
        cursor.close();

        return res;
    }

    public String getBeatFm(String fmcode) {
        db = this.getReadableDatabase();
        // Same "name || id#" format as getBeat, limited to the beats of one fmcode.
        Cursor cursor = db.rawQuery("Select * from beat WHERE fmcode = ?", new String[]{fmcode});

        String res = "";

        while (cursor.moveToNext()) {
            String str2 = cursor.getString(0);
            String str1 = cursor.getString(1)+" "+"||"+" "+str2;
            res = res+str1+"#";
        }
        cursor.close();

        return res;
    }


}
