/*
 * Keeps a plain-text log with one file per day in the app-private "Logs" directory. Each entry
 * point first requires a non-null context and the WRITE_EXTERNAL_STORAGE permission; without them
 * it does nothing, or getLog returns null. appendData stamps a line with time and tag and hands it
 * to setLog, which creates or appends to today's file. puliziaLog prunes old files on a background
 * thread, and getLog zips the directory onto external storage. The logInit methods use
 * MyApplication's static context and preferences, so those must be set before they are called.
 */
package app.lanroria.merchant.Utility;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.lanroria.merchant.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.zeroturnaround.zip.ZipUtil;

import pub.devrel.easypermissions.EasyPermissions;

public class LogUtil {

    /**
     * Passes an empty string to setLog. If today's file does not exist, this only creates it
     * empty; otherwise it appends one newline, and existing content is kept.
     */
    public static void cleanLog(Context context) {
        setLog("", context);
    }

    /**
     * Worked example: data "start" with clazz "Main.class" becomes "\nMM-dd-yyyy HH:mm:ss
     * MAIN.CLASS start". setLog then prefixes another "\n" when the file already exists, so
     * entries in an existing file are separated by a blank line. The timestamp uses MM-dd-yyyy,
     * while the file name uses dd_MM_yyyy.
     */
    public static void appendData(String data, String clazz, Context context) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads. It uses the default locale and time zone.
        SimpleDateFormat s = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        String format = s.format(new Date());
        data = format + " " + clazz.toUpperCase() + " " + data;
        setLog("\n" + data, context);
    }

    public static void setLog(String data, Context context) {
        // If there is no context or no permission, the entry is dropped without any error.
        if (context != null && EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
            boolean isCreatedFile = false;
            File logDir = context.getDir("Logs", Context.MODE_PRIVATE); //Creating an internal dir;

            // One file per calendar day, named in the form dd_MM_yyyy.txt. puliziaLog parses this
            // same pattern back from the name, so the two patterns must stay in sync.
            File fileLog = new File(logDir + "/" + sdf.format(new Date()) + ".txt");
            if (!fileLog.exists()) {
                try {
                    // If creation fails, isCreatedFile stays false and the write below still runs;
                    // FileOutputStream in append mode creates the file itself when it can.
                    fileLog.createNewFile();
                    isCreatedFile = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // true opens the file in append mode. The writer uses the platform default charset.
            // Both are closed on failure too.
            try (FileOutputStream fOut = new FileOutputStream(fileLog, true);
                 OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
                // A freshly created file gets data as given; an existing one gets an extra leading
                // newline.
                if (isCreatedFile) {
                    myOutWriter.write(data);
                } else {
                    myOutWriter.write("\n" + data);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    //cancella il log creato
    public static void pulisciLogOld(Context context) {


        // Empties only today's file, by deleting and recreating it; earlier days' files stay. If
        // delete fails, createNewFile finds the file present and the old content remains.
        if (context != null && EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
            File logDir = context.getDir("Logs", Context.MODE_PRIVATE); //Creating an internal dir;
            File fileLog = new File(logDir + "/" + sdf.format(new Date()) + ".txt");

            if (!fileLog.exists()) {
                try {
                    fileLog.createNewFile();


                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                fileLog.delete();
                try {
                    fileLog.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void puliziaLog(final Context context) {

        // Runs on a new thread, so the listing, parsing and deleting do not block the caller. The
        // method returns at once with no signal when it is done.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (context != null && EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    File logDir = context.getDir("Logs", Context.MODE_PRIVATE); //Creating an internal dir;
                    if (logDir.list() != null) {
                        int lengthListFile = logDir.listFiles().length;
                        File[] listFile = logDir.listFiles();
                        String nameFile;
                        File fileLog;
                        for (int i = 0; i < lengthListFile; i++) {
                            nameFile = listFile[i].getName();
                            fileLog = new File(logDir + "/" + nameFile);
                            if (fileLog.exists()) {
                                // Strips the extension so that "dd_MM_yyyy.txt" becomes
                                // "dd_MM_yyyy". A name whose start does not parse with that
                                // pattern throws ParseException, which is caught, and that file is
                                // kept.
                                nameFile = nameFile.replaceAll(".txt", "");
                                SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");
                                Date date = null;
                                try {
                                    date = formatter.parse(nameFile);
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(date);
                                    // Worked example: a file for day D parses to midnight of D,
                                    // and the cutoff is midnight of D+30. The file is therefore
                                    // deleted by any run after that moment, that is from day D+30
                                    // on.
                                    c.add(Calendar.DATE, 30);
                                    // logs older than 30 days are removed
                                    if (c.before(Calendar.getInstance())) {
                                        if (fileLog.delete()) {
                                            Log.e("DELBK", "OK");
                                        }

                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    // Also empties the external tmp folder, deleting every entry regardless of
                    // age. File.delete fails on a subdirectory that is not empty, so such a
                    // subdirectory stays.
                    File tmpFolder = new File(Environment.getExternalStorageDirectory() + "/tmp");
                    if (tmpFolder.exists()) {
                        if (tmpFolder.list() != null) {
                            int listLength = tmpFolder.list().length;
                            File[] listFile = tmpFolder.listFiles();
                            String nameFile;
                            File fileZip;

                            for (int i = 0; i < listLength; i++) {
                                nameFile = listFile[i].getName();
                                fileZip = new File(tmpFolder + "/" + nameFile);
                                fileZip.delete();
                            }
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Returns the absolute path of a zip of the whole Logs directory, named Folder_logs_ plus
     * today's dd_MM_yyyy, at the root of external storage. It returns null when the context or
     * permission is missing, the directory is empty or unreadable, or no zip file exists
     * afterwards.
     */
    public static String getLog(Context context) {

        if (context != null && EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
            File logDir = context.getDir("Logs", Context.MODE_PRIVATE); //Creating an internal dir;
            String nameFile;

            File tmpFolder = new File(Environment.getExternalStorageDirectory() + "/tmp");
            if (!tmpFolder.exists()) {
                tmpFolder.mkdir();
            }

            nameFile = "Folder_logs_" + sdf.format(new Date());

            File fileZip = new File(Environment.getExternalStorageDirectory() + "/" + nameFile + ".zip");
            // Any zip already made today is removed first, so pack writes a fresh archive that
            // includes the latest entries.
            if (fileZip.exists()) {
                fileZip.delete();
            }

            if (logDir.list() != null && logDir.list().length > 0) {
                ZipUtil.pack(logDir, fileZip);
                if (fileZip.exists()) {
                    return fileZip.getAbsolutePath();
                }

            }

        }
        return null;
    }

    /**
     * Writes a fixed app-start entry, then, only when the stored auth data has a user with an
     * email, an email entry and a merchant entry. The merchant text prefers the stored Fleet,
     * giving id and name, over the user's own fleet, giving id only. With neither, the entry is
     * just "Merchant info:". Each getAuthData call parses the stored JSON again.
     */
    public static void logInitApp() {
        String init = "APERTURA DELL'APP,ENV: IT_PROD VERSION CODE: 16 VERSION NAME: 2.1.0";
        LogUtil.appendData(init, "MyApplication.class", MyApplication.mCtx);
        if (MyApplication.myPreferencesUtil.getAuthData() != null) {
            if (MyApplication.myPreferencesUtil.getAuthData().getUser() != null) {

                if (MyApplication.myPreferencesUtil.getAuthData().getUser().getEmail() != null) {
                    init = "Connesso con:" + MyApplication.myPreferencesUtil.getAuthData().getUser().getEmail();
                    LogUtil.appendData(init, "MyApplication.class", MyApplication.mCtx);
                    String merchant = "";
                    if (MyApplication.myPreferencesUtil.getFleet() != null) {
                        merchant = "\nMerchant: " + MyApplication.myPreferencesUtil.getFleet().getId() + "\tName:" + MyApplication.myPreferencesUtil.getFleet().getName();
                    } else if (MyApplication.myPreferencesUtil.getAuthData().getUser().getFleet() != null) {
                        merchant = "\nMerchant: " + MyApplication.myPreferencesUtil.getAuthData().getUser().getFleet().getId();
                    }
                    init = "Merchant info:" + merchant;
                    LogUtil.appendData(init, "MyApplication.class", MyApplication.mCtx);
                }
            }
        }
    }

    /**
     * Tag "MainTagger.class" is upper-cased by appendData to "MAINTAGGER.CLASS";
     * logInitMainRefiller below works the same way with its own tag.
     */
    public static void logInitMainTagger() {
        String init = "MainTaggerActivity started";
        LogUtil.appendData(init, "MainTagger.class", MyApplication.mCtx);
    }

    public static void logInitMainRefiller() {
        String init = "MainRefillerActivity started";
        LogUtil.appendData(init, "MainRefiller.class", MyApplication.mCtx);
    }
}
