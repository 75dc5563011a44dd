/*
 * Extracts a zip archive into an output directory, then renames the archive's top folder to the
 * zip's name without ".zip". unzip reads entries in order through a ZipInputStream and checks each
 * path with resolveEntry. A path that escapes the output directory throws, which stops extraction
 * and makes unzip return false. isDirExist creates directory entries. When the first entry is a
 * directory, it records that entry as the main folder, using isFirstEntryDone to know which entry
 * is first.
 */
package tools;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompressor {

  private File zipfile;
  private File outputDIR;
  
  /**
   * Every ".zip" is removed from the name, so "maps.zip" becomes "maps"; the main folder is
   * renamed to this.
   */
  private String cacheARELFolderName;
  /**
   * Set after each entry, so only the first entry can set mainFolderName.
   */
  private boolean isFirstEntryDone;
  private String mainFolderName;

  public Decompressor(File _outputDIR, File _zipfile) {
    isFirstEntryDone=false;
    
    zipfile = _zipfile; 
    outputDIR = _outputDIR;
    
    // folder name the archive content should end up in
    cacheARELFolderName = _zipfile.getName().replace(".zip", "");
    
    Log.v("is zipfile exist", zipfile.exists()+"");
  }
  
  public boolean unzip() {
    try {
      Log.v("Decompress", "Start Unzip");
      FileInputStream fin = new FileInputStream(zipfile);
      ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
      ZipEntry ze = null;
      while ((ze = zin.getNextEntry()) != null) {
        byte[] b = new byte[2048];
          
        // Resolved before the directory test, so directory and file entries are both checked
        // against the output directory.
        File entryFile = resolveEntry(ze.getName());
          
        if (ze.isDirectory()) {
          
          isDirExist(ze.getName());
          
        } else {
          FileOutputStream fout = new FileOutputStream(entryFile);
          
          BufferedOutputStream bufout = new BufferedOutputStream(fout, b.length);
          int read = 0;
          while ((read = zin.read(b, 0, b.length)) != -1) {
            bufout.write(b, 0, read);
          }
          bufout.flush();
          bufout.close();
        }
        
        isFirstEntryDone=true;
      }
      zin.close();   
      fin.close();
      
      // rename the archive's top folder to the expected folder name
      boolean isDone=true;
      // There is no rename when the first entry was a file or already has the target name. A
      // failed renameTo only changes the log message; unzip still returns true.
      if(mainFolderName!=null) if(!mainFolderName.equals(cacheARELFolderName)){
        File oldfile = new File(outputDIR,mainFolderName);
        File newfile = new File(outputDIR,cacheARELFolderName);
        isDone = oldfile.renameTo(newfile);
      }
      if(isDone) Log.v("Decompress", "Unzip finished");
      else Log.v("Decompress", "Directory structure may be problematic");
      
      return true;
    } catch (Exception e) {
      Log.e("Decompress", "unzip", e);
      return false;
    }
  }

private File resolveEntry(String name) throws IOException {
    File target = new File(outputDIR, name);
    String basePath = outputDIR.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    // Requiring the separator stops a sibling such as "out2" from passing as inside "out"; the
    // base itself is allowed.
    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
      throw new IOException("Zip entry outside of output directory: " + name);
    }
    return target;
}

private void isDirExist(String dir){
  
    // the first entry of the archive is taken as its main folder
    if(!isFirstEntryDone){
      mainFolderName=dir;
    }
  
    File buffer = new File(outputDIR, dir);
    Log.v(buffer.getPath(),buffer.isDirectory()+"");
    
    if(!buffer.isDirectory()) 
      buffer.mkdir();
  
  
}
}
