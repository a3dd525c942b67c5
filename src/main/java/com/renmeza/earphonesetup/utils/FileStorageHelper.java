/*
 * Copies a file or a directory tree out of the app's bundled assets into a filesystem directory,
 * recursing through subdirectories via AssetManager.list. copyFilesFromAssets normalises both
 * paths, skips the copy when the target already exists, and hands each asset stream to
 * readInputStream. readInputStream writes the stream to disk and closes it with closeQuietly. IO
 * errors are printed and swallowed, so callers get no sign of failure.
 */
package com.renmeza.earphonesetup.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStorageHelper {
    private static final String SEPARATOR=File.separator;
    /**
     * Example: oldPath "eq/" and newPath "/data/out/" become "eq" and "/data/out". The skip check
     * looks at "/data/out/eq", while the children of a directory are written straight into
     * "/data/out" and its subdirectories go to "/data/out/<child>".
     */
    public static void copyFilesFromAssets(Context context , String oldPath , String newPath ){
        //如果文件拷贝到其它路径是空的，直接返回
        if(TextUtils.isEmpty(newPath)){
            return;
        }
        //如果文件拷贝到其它路径，末尾包含/，把/去掉
        if(newPath.endsWith(SEPARATOR)){
            newPath=newPath.substring(0,newPath.length()-1);
        }
        //如果是根目录，往后面添加文件的时候，不需要添加/
        if(TextUtils.isEmpty(oldPath) || oldPath.equals(SEPARATOR)){
            // An empty asset path makes AssetManager list the root of the assets.
            oldPath="";
        }else if(oldPath.endsWith(SEPARATOR)){
            oldPath=oldPath.substring(0,oldPath.length()-1);
        }
        //如果文件有目录，只取最后一个目录
        String name=oldPath;
        if(name.contains(SEPARATOR)){
            int index=name.lastIndexOf(SEPARATOR);
            name = name.substring(index+1,name.length());
        }
        //如果文件路径已经存在，就不拷贝了
        File file=new File(newPath+"/"+name);
        if(file.exists()){
            return;
        }
        AssetManager assetManager= context.getAssets();

        try {
            //目标文件夹不存在时，mkdirs 递归创建文件夹
            File file1 = new File(newPath);
            if(!file1.exists()){
                file1.mkdirs();
            }

            //列出当前路径下的子项
            String [] childrenFile=assetManager.list(oldPath);
            // AssetManager.list gives the children of a directory and an empty array for a file;
            // that difference decides whether to recurse or to copy.
            if(childrenFile.length > 0){
                //当前路径是文件夹，逐个处理子项
                for(String child : childrenFile ){
                    String newOldPath=child;
                    if(!TextUtils.isEmpty(oldPath)){
                        newOldPath=oldPath+SEPARATOR+child;
                    }
                    String [] checkFile=assetManager.list(newOldPath);

                    if(!TextUtils.isEmpty(newOldPath) && checkFile.length>0){
                        //如果是文件夹，那么进行递归处理直到拿到文件
                        copyFilesFromAssets(context,newOldPath,newPath+SEPARATOR+child);
                    }else {
                        //如果是文件直接拷贝操作
                        InputStream inputStream=assetManager.open(newOldPath);
                        readInputStream(newPath+SEPARATOR+child,inputStream);
                    }
                }
            }else {
                //当前路径是文件，直接拷贝
                InputStream inputStream=assetManager.open(oldPath);
                readInputStream(newPath+SEPARATOR+name,inputStream);
            }

        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing file at filePath with the contents of the stream and closes the stream
     * on every path.
     */
    public static void readInputStream(String filePath , InputStream inputStream ){
        File file = new File(filePath);
        FileOutputStream fos=null;
        try {
            if(file.exists()){
                file.delete();
            }
            fos=new FileOutputStream(file);
            int len = -1 ;
            // 缓冲区不能为空，否则 read 一直返回 0
            byte [] buffer = new byte[Math.max(inputStream.available(), 1024)];
            while((len=inputStream.read(buffer)) != -1){
                fos.write(buffer,0,len);
            }
            fos.flush();
            fos.close();
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(inputStream);
        }
    }

    /**
     * Accepts null and prints an IOException instead of throwing it, so it can run inside finally
     * blocks.
     */
    public static void closeQuietly(Closeable closeable){
        if(closeable != null){
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
