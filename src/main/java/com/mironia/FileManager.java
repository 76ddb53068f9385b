package com.mironia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Class for managing saves and loads of Cgf files.
 */
public class FileManager implements DialogInterface.OnClickListener {
    private EditorActivity editorActivity;
    private AlertDialog.Builder adbOverwrite;
    public int nbFrames;
    public int color;
    public String backgroundGifPath;
    public ArrayList<GifItem> new_items;
    private AlertDialog.Builder adbSaving;
    private File mFile;
    File miroNiaDirectory;

    /**
     * Class constructor, initializes the parameters for saving files form an
     * EditorActivity
     *
     * @param editorActivity the EditorActivity
     */
    public FileManager(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
        File directory = Environment.getExternalStorageDirectory();//get external storage dir
        // The project directory is created here, when the manager is built, so that getFileList
        // and save can use it without checking for it again.
        miroNiaDirectory = new File(directory, "/miroNia/cgf/");
        if (!miroNiaDirectory.exists()) {
            miroNiaDirectory.mkdirs();
        }
        adbOverwrite = new AlertDialog.Builder(editorActivity);
        adbOverwrite.setTitle(editorActivity.getString(R.string.file_already_exists));
        adbOverwrite.setNegativeButton(editorActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        // The overwrite button routes to this object's onClick, which saves to whatever mFile the
        // last checkAndSave call set.
        adbOverwrite.setPositiveButton(editorActivity.getString(R.string.overwrite), this);
        adbSaving = new AlertDialog.Builder(editorActivity);
        adbSaving.setTitle(editorActivity.getString(R.string.saving));
        adbSaving.setCancelable(false);
    }

    //called when the user confirms the overwrite: closes the dialog and performs the save
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        save();
    }

    /**
     * create a new Stack of GifItems from a file containing a project,
     * if it fails, it returns false.
     *
     * @param fileToLoad the File to read
     * @return true if it succeeded, false otherwise
     */
    public boolean prepareDataFromFile(File fileToLoad) {

        // The reader is closed however the parsing ends.
        try (BufferedReader buffer = new BufferedReader(new FileReader(fileToLoad))) {

            //the first line holds the file's version
            String line = buffer.readLine();

            // The version code is parsed once here and handed to every TrajectoryGroup, so one
            // reader can accept files written in different formats.
            int fileVersionCode = Integer.parseInt(line);

            line = buffer.readLine();
            // The second line is either "n" for no background, or "y," followed by the path, e.g.
            // "y,/sdcard/a.gif" gives "/sdcard/a.gif".
            if (line.charAt(0) == 'n') {
                backgroundGifPath = null;
            }
            //if a background gif is specified, load it from the file
            else if (line.charAt(0) == 'y' && line.charAt(1) == ',') {
                backgroundGifPath = line.substring(2, line.length());
            }
            //else if the line is corrupted, reject it
            else {
                // Fields are assigned as parsing goes, so after a false return they can mix old
                // and new values; read them only after a true return.
                return false;
            }
            // These three lines are read in the same order GifView.fillSavingBuffer writes them:
            // frame count, background color, item count.
            nbFrames = Integer.parseInt(buffer.readLine());
            color = Integer.parseInt(buffer.readLine());
            int size = Integer.parseInt(buffer.readLine());
            new_items = new ArrayList<>();

            // The count covers header lines; an unknown header uses up one iteration and one line,
            // and nothing else.
            for (int i = 0; i < size; i++) {

                line = buffer.readLine();

                //unknown item types are skipped
                if (line.contentEquals("elliptical constellation:")) {
                    // The group is handed the same reader, so it reads its body from the current
                    // position and the next header follows on.
                    new_items.add(new TrajectoryGroup("Elliptical", buffer, fileVersionCode));
                } else if (line.contentEquals("linear constellation:")) {
                    new_items.add(new TrajectoryGroup("Linear", buffer, fileVersionCode));
                } else if (line.contentEquals("custom constellation:")) {
                    new_items.add(new TrajectoryGroup("Custom", buffer, fileVersionCode));
                }

            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (ParametricValue.ParseException e) {
            e.printStackTrace();
            return false;
        } catch (NumberFormatException | NullPointerException | IndexOutOfBoundsException e) {
            // A non-numeric, missing or empty line, as in a cut or damaged file.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * after calling prepareDataFromfile, this method will finish to fill the stack with something
     * for example, if a background is specified, it will build its bitmaps
     */
    public void finalizeLoading() {
        editorActivity.finalizeLoading();
    }

    /**
     * Checks if the fileName given as argument matches an existing one.
     * If it does, it will display a dialog asking whether to overwrite or not
     * and calls save only if the user allowed it.
     *
     * @param fileName the name of the File to overwrite if file already exists
     */
    public void checkAndSave(String fileName) {
        // The ".cgf" extension is added here, whereas load expects a name that already has it, as
        // getFileList returns.
        mFile = new File(miroNiaDirectory, fileName + ".cgf");
        if (!mFile.exists()) {
            save();
        } else {
            adbOverwrite.show();
        }
    }

    /**
     * saves the stack of GifItem and their parameters to a Cgf file, defined by File mFile
     * on a separate Thread. It also displays informations of the state of the saving
     */
    private void save() {
        Util.saved = true;
        adbSaving.setTitle(editorActivity.getString(R.string.saving));
        // The dialog and both toasts are created on the calling UI thread, before the worker
        // starts.
        final AlertDialog dialogSave = adbSaving.show();
        final Toast successToast = Toast.makeText(editorActivity, editorActivity.getString(R.string.saving_success), Toast.LENGTH_SHORT);
        final Toast failToast = Toast.makeText(editorActivity, editorActivity.getString(R.string.saving_error), Toast.LENGTH_SHORT);

        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // FileWriter truncates an existing file, which is why checkAndSave asks before
                // reaching this point. The writer is closed even when writing fails.
                try (BufferedWriter buffer = new BufferedWriter(new FileWriter(mFile))) {
                    editorActivity.save(buffer);
                    buffer.close();
                    successToast.show();
                } catch (FileNotFoundException e) {
                    failToast.show();
                    e.printStackTrace();
                } catch (IOException e) {
                    failToast.show();
                    e.printStackTrace();
                }
                // Runs after both success and failure, so the non-cancelable saving dialog is
                // always dismissed.
                dialogSave.cancel();
            }
        });
        saveThread.start();
    }

    /**
     * getter for saved projects
     *
     * @return a String array of the saved project names
     */
    public String[] getFileList() {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // contains, not endsWith: any name with ".cgf" anywhere in it is listed.
                return s.contains(".cgf");
            }
        };

        // File.list returns null if the directory cannot be read.
        return miroNiaDirectory.list(filter);
    }

    /**
     * extracts the File defined by the string (in the project directory),
     * and creates a LoadingTask for continuing the loading with this file,
     * doing it in a separate thread.
     *
     * @param fileName the name of the file
     */

    public void load(String fileName) {
        mFile = new File(miroNiaDirectory, fileName);
        // AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
        // worker thread.
        new LoadingTask(this).execute(mFile);
    }

    /**
     * Asynchronous task, that performs a preparation of the project loading
     * , than a finalization to effectively load the project, but calling the associated
     * FileManager each time
     */
    private class LoadingTask extends AsyncTask<File, Void, Boolean> {
        FileManager mFileManager;
        private AlertDialog.Builder adbLoading;
        private AlertDialog loadingDialog;

        /**
         * Class Constructor, needs to know its associated FileManager
         *
         * @param fileManager the FileManager of the loading task
         */
        public LoadingTask(FileManager fileManager) {
            mFileManager = fileManager;
            adbLoading = new AlertDialog.Builder(editorActivity);
            adbLoading.setTitle(editorActivity.getString(R.string.loading));
            adbLoading.setCancelable(false);
        }

        /**
         * Prepares the data (associated with the File given as a parameter) basically,
         * and calls the first responsible FileManger's method
         */
        @Override
        protected Boolean doInBackground(File... params) {
            // Parsing runs off the UI thread; the fields it fills are read in onPostExecute, which
            // runs after this returns.
            return mFileManager.prepareDataFromFile(params[0]);
        }

        /**
         * displays a dialog specifying the loading has begun
         */
        @Override
        protected void onPreExecute() {
            loadingDialog = adbLoading.show();
        }

        /**
         * completes the loading (by calling again the associated FileManager),
         * and finishes the UI loading queries depending on the loading success
         */
        @Override
        protected void onPostExecute(Boolean result) {
            loadingDialog.cancel();
            // finalizeLoading touches the editor's views, so it is called here on the UI thread,
            // and only after a successful parse.
            if (result) {
                mFileManager.finalizeLoading();
                Toast.makeText(editorActivity, editorActivity.getString(R.string.loading_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(editorActivity, editorActivity.getString(R.string.loading_error), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
