/*
 * Downloads an image from a URL, decodes it into a Bitmap and saves it as foto.png in the given
 * directory. load returns false on any exception, including the null Bitmap that decodeStream
 * gives for undecodable content.
 */
package tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImgLoader {
  private File fileFoto;
  private String fotoURL;
  
  public ImgLoader(File _channelMainFile,String _fotoURL){
    fileFoto=new File(_channelMainFile,"foto.png");
    fotoURL=_fotoURL;
  }
  
  public boolean load(){
    boolean state;
    
    Bitmap bmp; 
    try{
        InputStream iS=(InputStream)new URL(fotoURL).getContent();
        bmp = BitmapFactory.decodeStream(iS);
        iS.close();
        
        FileOutputStream fOut = new FileOutputStream(fileFoto); 
        try{
            // PNG is lossless, so the quality value 85 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
        }finally{
            fOut.close();
        }
        
        bmp.recycle();
        System.gc();
        
        state=true;
    }
    catch(Exception e){
        e.printStackTrace();
        Log.v("Foto", "bmp=null");
        state=false;
    }
    
    return state;
  }
}
