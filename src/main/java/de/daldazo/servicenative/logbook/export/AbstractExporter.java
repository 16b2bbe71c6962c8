package de.daldazo.servicenative.logbook.export;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import de.daldazo.servicenative.BuildConfig;
import de.daldazo.servicenative.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Writes one month of logbook rows as a CSV file and offers it to other apps. The rows are read
 * when the exporter is built (off the UI thread); the file lies in the app's files/export folder
 * and is shared through the export FileProvider.
 */
public abstract class AbstractExporter {

    public static final String FILE_AUTHORITY = BuildConfig.APPLICATION_ID + ".export";

    protected final Context mContext;
    private final Calendar mMonth;
    private final List<String[]> mRows = new ArrayList<>();
    private File mFile;

    protected AbstractExporter(Context context, Calendar month) {
        mContext = context;
        mMonth = (Calendar) month.clone();
        Calendar from = (Calendar) month.clone();
        from.clear();
        from.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);
        Cursor c = query(context.getContentResolver(), from, to);
        if (c != null) {
            while (c.moveToNext()) {
                mRows.add(row(c));
            }
            c.close();
        }
    }

    /** The rows of the month that starts at from and ends before to, in file order. */
    protected abstract Cursor query(ContentResolver resolver, Calendar from, Calendar to);

    protected abstract String[] header();

    protected abstract String[] row(Cursor c);

    /** The file name's start, e.g. "logbook" gives logbook_2016-03.csv. */
    protected abstract String name();

    public boolean isEmpty() {
        return mRows.isEmpty();
    }

    public boolean saveToFile() {
        File dir = new File(mContext.getFilesDir(), "export");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        mFile = new File(dir, String.format(Locale.US, "%s_%tY-%<tm.csv", name(), mMonth));
        try (Writer out = new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8")) {
            writeLine(out, header());
            for (String[] row : mRows) {
                writeLine(out, row);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void shareResult() {
        Uri uri = FileProvider.getUriForFile(mContext, FILE_AUTHORITY, mFile);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/csv");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_SUBJECT, mFile.getName());
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(send, mContext.getString(R.string.logbook_export_share)));
    }

    private static void writeLine(Writer out, String[] fields) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i] == null ? "" : fields[i];
            if (field.contains(",") || field.contains("\"") || field.contains("\n")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            out.write(i == 0 ? field : "," + field);
        }
        out.write("\r\n");
    }
}
