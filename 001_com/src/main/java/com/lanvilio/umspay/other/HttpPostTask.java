/*
 * Performs one HTTP POST of a prepared body and reports the outcome through static AppState fields
 * rather than through its return value. compute clears AppState.responseXml, posts, then stores
 * the reply text there. On an empty reply or an exception it clears both responseXml and
 * AppState.currentRequest, which stops the caller's polling loop. It also copies the JSESSIONID
 * cookie into AppState.cookie, and the next request sends that value as its cookie header.
 */
package com.lanvilio.umspay.other;

import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.AbstractHttpParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpPostTask extends CallableTask 
{
  private String body;
  private String url;
  
  public HttpPostTask(RequestContext requestContext, String url, String body)
  {
    super(requestContext);
    this.url = url;
    this.body = body;
    super.cancelled = false;
  }

  @Override
  public Integer compute()
  {
    // Cleared first so a reply left by an earlier request is never taken for this one.
    AppState.responseXml = null;
    
    try {
      SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
      BasicHttpParams localParams = new BasicHttpParams();
      HttpProtocolParams.setVersion(localParams, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(localParams, "UTF-8");
      SchemeRegistry schemeRegistry = new SchemeRegistry();
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      // HTTPS uses port 8602 when the URL names no port; plain HTTP uses 80.
      schemeRegistry.register(new Scheme("https", sslSocketFactory, 8602));
      ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
        localParams, schemeRegistry);
      DefaultHttpClient httpClient = new DefaultHttpClient(connManager, localParams);
      ((AbstractHttpParams) httpClient.getParams()).setIntParameter("http.connection.timeout", 600000);
      ((AbstractHttpParams) httpClient.getParams()).setIntParameter("http.socket.timeout", 120000);
      ((AbstractHttpParams) httpClient.getParams()).setIntParameter("http.socket.buffer-size", 4096);
      HttpPost httpPost = new HttpPost(this.url.trim());

      //添加消息头
      httpPost.setHeader("sessionId", AppState.sessionId);
      httpPost.setHeader("cookie", AppState.cookie);

      HttpEntityBody requestBody = new HttpEntityBody(this);
      requestBody.content = this.body;
      requestBody.charsetName = "utf-8";
      httpPost.setEntity(new EntityTemplate(requestBody));
      BasicResponseHandler responseHandler = new BasicResponseHandler();
      
      try {
    	  // BasicResponseHandler throws for status 300 and above, so such replies take the catch
    	  // path below.
    	  String response = (String)httpClient.execute(httpPost, responseHandler);
          if ((response == null) || (response.equals("")))
          {
            AppState.responseXml = null;
            AppState.currentRequest = null;
          } else { 
        	  AppState.responseXml = response;
          }
      }
      catch (Exception e) 
      {
    	  AppState.responseXml = null;
          AppState.currentRequest = null;
          e.printStackTrace();
      }
      // Runs after success or failure, and the first JSESSIONID cookie found is kept.
      List<Cookie> list = httpClient.getCookieStore().getCookies();
      for(int i = 0; i < list.size(); i++){
    	  if("JSESSIONID".equals(list.get(i).getName())){
    		  AppState.cookie = "JSESSIONID="+list.get(i).getValue();
    		  break;
    	  }
      }

      // The returned 0 carries no meaning; callers read AppState instead.
      return Integer.valueOf(0);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, and erasure turns this cast into a
    // no-op, so any Throwable passes through compute unchanged.
    throw (T) thrown;
  }
}
