/*
 * Sends an HTTP POST with the form fields id and param1 to the stored URL and parses the first
 * line of the response as a JSON object. Each call to post creates its own client and shuts down
 * its connection manager afterwards. post returns null when the body is empty or one of the caught
 * exceptions occurs.
 */
package tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {

/*fields*/
private String HTTPPOST;
private String ID;
private String PARAM1 = null;

/*constructor*/
public RequestSender(String _HTTPPOST,String _ID,String _PARAM1){
Log.v("RequestSender","Created");
this.HTTPPOST=_HTTPPOST;
this.ID=_ID;
this.PARAM1=_PARAM1;

}

/*method*/
public JSONObject post(){
JSONObject json=null;
HttpClient httpclient = new DefaultHttpClient();
HttpPost httppost = new HttpPost(HTTPPOST);

List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
nameValuePairs.add(new BasicNameValuePair("id",ID));
nameValuePairs.add(new BasicNameValuePair("param1",PARAM1));


try {

httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
HttpResponse httpResponse = httpclient.execute(httppost);

BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(),"UTF-8"));
// Only the first line is read, so JSON spread over several lines fails to parse and post returns
// null.
String string = reader.readLine();

if(string!=null){
Log.v("json string",string);

json=new JSONObject(string);
}

  } catch (UnsupportedEncodingException e) {
    e.printStackTrace();
  } catch (ClientProtocolException e) {
    e.printStackTrace();
  } catch (IOException e) {
    e.printStackTrace();
  } catch (JSONException e) {
    e.printStackTrace();
  }
// Also reached after the caught exceptions, so connections are released on those paths too.
httpclient.getConnectionManager().shutdown();
  
return json;
}

}
