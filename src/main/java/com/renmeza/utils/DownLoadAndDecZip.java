/*
 * Unpacks a named zip archive into a target folder, preferring a copy bundled in the app assets
 * and downloading from a URL only when the asset step throws. The asset path copies fileName.zip
 * to decZipToFile+fileName/fileName.zip and extracts it. The download path writes
 * decZipToFile+fileName.zip and extracts only when the byte count matches the reported content
 * length. A static list of URLs in flight, guarded by the class lock, keeps two tasks from
 * downloading the same URL at once. Extraction tries a password first, checks that every entry
 * stays under the target folder, then deletes the archive.
 */
package com.renmeza.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mob.mobapm.instrumentation.MobInstrumented;
import com.mob.mobapm.proxy.URLConnectionInstrumentation;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.utils.FileStorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

@MobInstrumented
public class DownLoadAndDecZip extends AsyncTask<Void,Void,Boolean> {
    private Context mContext;
    private String downUrl;
    private String decZipToFile;
    private String fileName;
    /**
     * Shared by all instances. A URL is added before its download starts and removed either after
     * the stream is written or in finally if an exception interrupted it.
     */
    private static ArrayList<String> downingUrl=new ArrayList<>();


    public DownLoadAndDecZip(String downUrl,String decZipToFile,String fileName, Context context) {
        this.downUrl = downUrl;
        this.decZipToFile=decZipToFile;
        this.fileName=fileName;
        mContext=context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Paths are built by plain concatenation, so decZipToFile has to end with a separator:
        // with "/a/b/" and "pack", the asset copy goes to "/a/b/pack/pack.zip".
        File dirs=new File(decZipToFile+fileName);
        if(!dirs.exists())
        {
            dirs.mkdirs();
        }
        try {
            InputStream inputStream=MyApplication.getContext().getAssets().open(fileName+".zip");
            FileStorageHelper.readInputStream(decZipToFile + fileName+"/"+ fileName + ".zip",inputStream);
            upZipFile(new File(decZipToFile + fileName+"/"+ fileName + ".zip"), decZipToFile);
            return true;
        }catch (Exception e)
        {
            // Any failure here, including a missing asset, falls through to the network download
            // below.
            e.printStackTrace();
        }
        boolean added = false;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection urlConnection = null;
        try {
            synchronized (DownLoadAndDecZip.class){
                if(downingUrl.contains(downUrl)){
                    // A duplicate URL returns true at once without waiting for the other task, so
                    // true does not mean the files are already extracted.
                    return true;
                }
                downingUrl.add(downUrl);
                // Records that this task owns the list entry, so finally removes the entry only if
                // it was added here and not yet removed.
                added = true;
            }
            URL url = new URL(downUrl);

            urlConnection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
            urlConnection.setConnectTimeout(5*1000);
            urlConnection.setReadTimeout(5*1000);
            urlConnection.connect();

            is = urlConnection.getInputStream();
            int fileSize = urlConnection.getContentLength();
            Log.e("tag", decZipToFile + fileName + ".zip*************开始下载 "+downUrl);
            File file = new File(decZipToFile + fileName + ".zip");
            if(file.exists()) {
                // deleteDir on an existing plain file just deletes it; the FileOutputStream below
                // creates the file again either way.
                deleteDir(file);
            }else{
                file.createNewFile();
            }

            file.setReadable(true);
            file.setWritable(true);
            file.setExecutable(true);

            fos = new FileOutputStream(file);

            int len = 0;

            byte[] buf = new byte[256];

            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            is.close();
            fos.flush();
            fos.close();
            urlConnection.disconnect();
            synchronized (DownLoadAndDecZip.class){
                downingUrl.remove(downUrl);
                added = false;
            }
            // getContentLength gives -1 when the length is unknown, so such a download is kept but
            // not extracted. A truncated stream is likewise left unextracted.
            if(fileSize== file.length()){
                Log.e("tag", "*************下载完成：准备解压  "+file.getAbsolutePath()+"  "+file.getName());
                upZipFile(file, decZipToFile);
            }
        }catch(MalformedURLException e1){
            e1.printStackTrace();
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
        }catch(IOException ee) {
            ee.printStackTrace();
        }catch(Exception e)
        {
            e.printStackTrace();
        }finally {
            FileStorageHelper.closeQuietly(is);
            FileStorageHelper.closeQuietly(fos);
            if(urlConnection!=null){
                urlConnection.disconnect();
            }
            if(added){
                synchronized (DownLoadAndDecZip.class){
                    downingUrl.remove(downUrl);
                }
            }
        }
        // The download path returns null whether or not extraction ran; only the asset path and
        // the duplicate-URL case return true.
        return null;
    }

    /**
     * Deletes a plain file directly, or a directory depth-first by deleting its children before
     * itself. The empty-directory branch deletes it early, and the last delete then has nothing to
     * do.
     */
    public void deleteDir(final File dir) {
        if (!dir.exists())
            return;

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                dir.delete();
            }

            for (int i = 0; files != null && i < files.length; i++) {
                deleteDir(files[i]);
            }
        }

        dir.delete();
    }

    public void upZipFile(File zipFile, String folderPath) throws IOException {
        File desDir = new File(folderPath);
        // mkdir creates only the last path element, so the parent of folderPath must already
        // exist.
        if (!desDir.exists()) { desDir.mkdir(); }
        try{
            // try the password-protected archive first, then fall back to an unencrypted one
            ZipFile zip = new ZipFile(zipFile, new char[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'});
            checkEntriesInside(zip, desDir);
            zip.extractAll(folderPath);
        }catch (Exception e){
            ZipFile zip = new ZipFile(zipFile);
            checkEntriesInside(zip, desDir);
            zip.extractAll(folderPath);
        }

        // The archive is deleted only after extraction succeeds.
        deleteDir(zipFile);
        return;
    }
    /**
     * Resolves each entry against desDir with canonical paths and throws before anything is
     * extracted if one lands outside it. For example, "../x.txt" under "/a/b" resolves to
     * "/a/x.txt" and is rejected. Comparing against basePath plus a separator keeps a sibling such
     * as "/a/bc" from passing the prefix test.
     */
    private static void checkEntriesInside(ZipFile zip, File desDir) throws IOException {
        String basePath = desDir.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        for (FileHeader header : zip.getFileHeaders()) {
            String outPath = new File(desDir, header.getFileName()).getCanonicalPath();
            if (!outPath.equals(basePath) && !outPath.startsWith(basePrefix)) {
                throw new IOException("Zip entry outside target folder: " + header.getFileName());
            }
        }
    }

    /**
     * Resolves absFileName as a child path of baseDir.
     */
    public File getRealFileName(String baseDir, String absFileName){
        return new File(baseDir, absFileName);
    }
}
