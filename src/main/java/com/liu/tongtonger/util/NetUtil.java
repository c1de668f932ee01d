/*
 * Sends the app's requests to one server: every request path is appended to the static base url,
 * so changing url moves all calls. Each sendMessage method builds a fresh client with
 * getHttpClient and hands it to a doPost method. It then parses the reply body as a JSON object
 * with respcode, respmsg and data keys into a Response, and substitutes NETWORK_BACK_FALIURE with
 * a message when the post or the parse fails. getHttpClient asks getProxy, which reads the active
 * mobile network's extra info through getNetworkType, so a WAP access point is routed through a
 * fixed proxy. The upload methods write multipart bodies by hand over HttpURLConnection.
 */
package com.liu.tongtonger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Proxy;

import com.liu.tongtonger.agent.Response;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口工具类
 *
 */
@SuppressWarnings("deprecation")
public class NetUtil {

    /**
     * Base address placed before every request path; it is public and not final, so any code can
     * point all later calls at another server at runtime.
     */
    public static String url = "http://203.0.113.10:8099/tongtong";

    /**
     * Values for Response.respcode; the send methods here only assign NETWORK_BACK_FALIURE
     * themselves, while on success respcode is copied verbatim from the server's JSON.
     */
    public static final String NETWORK_BACK_SUCCESS = "100000";
    public static final String NETWORK_BACK_FALIURE = "100001";
    public static final String NETWORK_BACK_ERROR = "100002";

    /**
     * Labels returned by checkNetStatus.
     */
    public static final String NETWORK_STATUS_3G = "3g";
    public static final String NETWORK_STATUS_WIFI = "wifi";
    public static final String NETWORK_STATUS_2G = "2g";
    public static final String NETWORK_STATUS_CLOSE = "close";
    /**
     * Charset for the StringEntity and UrlEncodedFormEntity bodies built in doPostJson.
     */
    private static final String CHARSET = HTTP.UTF_8;

    /**
     * 获取手机的当前的网络连接状况
     *
     * @param ctx
     * @return
     */
    public static String checkNetStatus(Context ctx) {
        // Kept when no proxy host is set and neither the mobile nor the Wi-Fi network is connected
        // or connecting.
        String status = NETWORK_STATUS_CLOSE;
        ConnectivityManager manager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobile = mobileInfo == null ? null : mobileInfo.getState(); // none without a mobile radio
        State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        String proHost = Proxy.getDefaultHost();

        // A non-empty system default proxy host is taken to mean a WAP connection.
        boolean wapFlag = (proHost != null && !proHost.equals(""));

        // Order matters: a configured proxy wins over everything and reports 2g, and mobile is
        // checked before Wi-Fi. Example: mobile CONNECTED, wifi CONNECTED and no proxy host gives
        // "3g", not "wifi".
        if (wapFlag) {
            status = NETWORK_STATUS_2G;
        } else if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
            status = NETWORK_STATUS_3G;// "3g";
        } else if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
            status = NETWORK_STATUS_WIFI;// "wifi";
        }

        return status;
    }

    // wap 接入点使用代理
    public static HttpHost getProxy(Context ctx) {
        // Extra info is non-null only on an active mobile network, so Wi-Fi or no connection
        // yields null and no proxy.
        String extraInfo = getNetworkType(ctx);
        // Case-insensitive match against three WAP access-point names; two of them share one proxy
        // host, the third uses another, all on port 80.
        if (extraInfo != null && extraInfo.equalsIgnoreCase("cmwap")) {
            return new HttpHost("10.0.0.172", 80, "http");
        } else if (extraInfo != null && extraInfo.equalsIgnoreCase("uniwap")) {
            return new HttpHost("10.0.0.172", 80, "http");
        } else if (extraInfo != null && extraInfo.equalsIgnoreCase("ctwap")) {
            return new HttpHost("10.0.0.200", 80, "http");
        } else {
            return null;
        }
    }

    /**
     * Returns the active mobile network's extra info, usually the APN name, or null when there is
     * no active network, the network type is not "mobile", or any lookup throws.
     */
    public static String getNetworkType(Context ctx) {
        String extraInfo = null;

        try {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && "mobile".equalsIgnoreCase(network.getTypeName())) {
                extraInfo = network.getExtraInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extraInfo;
    }

    /**
     * Builds a brand-new client with its own thread-safe connection manager on every call; nothing
     * is cached, so synchronized only serialises construction. It waits 20000 ms to connect and
     * 120000 ms for data.
     */
    public synchronized static HttpClient getHttpClient(Context ctx) {
        HttpParams mHttpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(mHttpParams, 20000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 120000);
        HttpClientParams.setRedirecting(mHttpParams, true);

        // Desktop browser User-Agent string sent with every request from this client.
        String userAgent =
                "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.14) Gecko/20110218 Firefox/3.6.14";
        HttpProtocolParams.setUserAgent(mHttpParams, userAgent);
        HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
        HttpClientParams.setCookiePolicy(mHttpParams, CookiePolicy.BROWSER_COMPATIBILITY);
        // With Expect: 100-continue off, POST bodies are sent at once instead of after an interim
        // reply.
        HttpProtocolParams.setUseExpectContinue(mHttpParams, false);

        // Plain sockets on port 80 and TLS sockets on 443 are the only schemes this client can
        // open.
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(mHttpParams, schReg);
        HttpClient mHttpClient;

        // The proxy is fixed from the network state at build time; after a later switch between
        // Wi-Fi and a WAP APN, a new client is needed to change the route.
        HttpHost proxy = getProxy(ctx);

        if (proxy != null) {
            mHttpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        mHttpParams.setParameter("Accept-Encoding", "gzip,deflate");
        mHttpClient = new DefaultHttpClient(conMgr, mHttpParams);
        return mHttpClient;
    }

    /**
     * 有返回值的Post请求，参数都是json封装格式
     *
     * @param ctx ,发送请求的context
     * @param httpurl ，服务接口名称
     * @param paramstr，发送的参数
     * @return Response，返回封装类
     */
    public static Response sendMessageJson(final Context ctx, final String httpurl,
            final String paramstr) {
        // Posts paramstr as the raw UTF-8 request body to url + httpurl and maps the JSON reply; a
        // null HttpResponse from doPostJson means the request threw, which is reported as not
        // connected.
        Response response = new Response();
        HttpClient hc = NetUtil.getHttpClient(ctx);
        // The nulls fill client_info and emptystr; because paramstr is declared String, Java
        // selects the string-entity overload of doPostJson.
        HttpResponse hr = doPostJson(ctx, hc, httpurl, null, null, paramstr);

        try {
            if (hr != null) {
                // Reads the body whatever the HTTP status, in the entity's declared charset or
                // ISO-8859-1 if none. A non-JSON body, or one missing respcode, respmsg or data,
                // throws JSONException into the catch below.
                String str = EntityUtils.toString(hr.getEntity());
                JSONObject jsonObj = new JSONObject(str);
                response.respcode = jsonObj.getString("respcode");
                response.respmsg = jsonObj.getString("respmsg");
                // getString turns a nested object or array into its JSON text, so data is a string
                // the caller parses further.
                response.data = jsonObj.getString("data"); // 如果response里面有对象。
            } else {
                response.respcode = NETWORK_BACK_FALIURE;
                response.respmsg = "Not connected to the server!";
                response.data = null;
            }
        } catch (Exception e) {
            // Any failure, including a non-200 error page that is not JSON, becomes FALIURE
            // carrying the exception message.
            response.respcode = NETWORK_BACK_FALIURE;
            response.respmsg = e.getMessage().toString();
            response.data = null;
            e.printStackTrace();
        }

        return response;
    }
    
    public static Response sendMessageJsonPair(final Context ctx, final String httpurl,
            final String paramstr) {
        // Same flow as sendMessageJson, but paramstr goes in a URL-encoded form field named
        // paramstr; with a null paramstr the POST has no body. Example: {"a":1} is sent as
        // paramstr=%7B%22a%22%3A1%7D.
        Response response = new Response();
        HttpClient hc = NetUtil.getHttpClient(ctx);
        List<NameValuePair> pairs = null;
        
        try {
            if(paramstr != null){
                pairs = new ArrayList<NameValuePair>(); 
                pairs.add(new BasicNameValuePair("paramstr", paramstr));
            }
            
            // pairs is a List, so this call resolves to the form-entity overload of doPostJson.
            HttpResponse hr = doPostJson(ctx, hc, httpurl, null, null, pairs);
            
            if (hr != null) {
                String str = EntityUtils.toString(hr.getEntity());
                JSONObject jsonObj = new JSONObject(str);
                response.respcode = jsonObj.getString("respcode");
                response.respmsg = jsonObj.getString("respmsg");
                response.data = jsonObj.getString("data"); // 如果response里面有对象。
            } else {
                response.respcode = NETWORK_BACK_FALIURE;
                response.respmsg = "Not connected to the server!";
                response.data = null;
            }
        } catch (Exception e) {
            response.respcode = NETWORK_BACK_FALIURE;
            response.respmsg = e.getMessage().toString();
            response.data = null;
            e.printStackTrace();
        }

        return response;
    }

    /**
     * 有返回值的Post请求，参数都是文件
     *
     * @param ctx ,发送请求的context
     * @param httpurl ，服务接口名称
     * @param paramstr，发送的参数
     * @param filepath，文件路径
     * @return Response，返回封装类
     */
    public static Response sendMessageFile(final Context ctx, final String httpurl,
            final String paramstr, final String filepath) {
        // Uploads one file through doPostUpload, which appends paramstr to the URL instead of
        // sending it in the body.
        Response response = new Response();
        HttpClient hc = NetUtil.getHttpClient(ctx);

        String str = NetUtil.doPostUpload(ctx, hc, httpurl, paramstr, filepath);
        try {
            // doPostUpload returns "" on a non-200 status or an IOException; parsing "" throws
            // JSONException, which turns into the not-connected FALIURE response.
            JSONObject jsonObj = new JSONObject(str);
            response.respcode = jsonObj.getString("respcode");
            response.respmsg = jsonObj.getString("respmsg");
            response.data = jsonObj.getString("data");
        } catch (JSONException e) {
            response.respcode = NETWORK_BACK_FALIURE;
            response.respmsg = "Not connected to the server!";
            response.data = null;
            e.printStackTrace();
        }

        return response;
    }

    /**
     * 有返回值的Post请求，参数都是文件
     *
     * @param ctx ,发送请求的context
     * @param httpurl ，服务接口名称
     * @param paramstr，发送的参数
     * @param filepath，文件路径
     * @return Response，返回封装类
     */
    public static Response sendMessageFiles(final Context ctx, final String httpurl,
            final String paramstr, final List<String> filepath) {
        // Uploads several files plus paramstr as a form field through doPostUploadImages and maps
        // the JSON reply the same way as sendMessageFile.
        Response response = new Response();
        HttpClient hc = NetUtil.getHttpClient(ctx);

        String str = NetUtil.doPostUploadImages(ctx, hc, httpurl, paramstr, filepath);
        try {
            JSONObject jsonObj = new JSONObject(str);
            response.respcode = jsonObj.getString("respcode");
            response.respmsg = jsonObj.getString("respmsg");
            response.data = jsonObj.getString("data");
            // When the reply also has imgurl, its value replaces data. data is still read first,
            // so a reply without data fails even if imgurl is present.
            if (jsonObj.has("imgurl"))
                response.data = jsonObj.getString("imgurl");
        } catch (JSONException e) {
            response.respcode = NETWORK_BACK_FALIURE;
            response.respmsg = "Not connected to the server!";
            response.data = null;
            e.printStackTrace();
        }

        return response;
    }

    /**
     * 文件上传
     */
    public static String doPostUpload(Context ctx, HttpClient httpclient, String path,
            String client_info, String filepath) {
        URL url;
        // client_info is joined as-is with no encoding; path "/up?" and client_info "id=5" give
        // url + "/up?id=5".
        String httpurl = NetUtil.url + path + client_info;

        // The header carries the bare boundary, and each delimiter line in the body adds two
        // leading dashes to it.
        String BOUNDARY = "*****"; // 数据分隔线
        String MULTIPART_FORM_DATA = "multipart/form-data";
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        FileInputStream fileIS = null;
        StringBuilder result = new StringBuilder();
        String res = "";

        try {
            url = new URL(httpurl);
            File file = new File(filepath);
            StringBuilder sb = new StringBuilder();
            sb.append("--"); // 必须多两道线
            sb.append(BOUNDARY);
            sb.append("\r\n");
            // The part is named file1 and always labelled image/png, whatever file is given.
            sb.append("Content-Disposition:form-data;name=\"file1\";filename=\""
                    + file.getName() + "\"\r\n");
            sb.append("Content-Type:image/png\r\n\r\n");
            byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();// 数据结束标志
            // The file is opened before the connection, so a missing file throws
            // FileNotFoundException, an IOException, before any request is made, and the method
            // returns "".
            fileIS = new FileInputStream(file);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type",
                    MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);
            conn.setRequestProperty("Charset", "UTF-8");
            outStream = new DataOutputStream(conn.getOutputStream());
            // getBytes uses the platform default charset, so the bytes sent for a non-ASCII file
            // name depend on it.
            outStream.write(sb.toString().getBytes());
            // 开始写文件
            byte[] b = new byte[1024];
            int i = 0;
            while ((i = fileIS.read(b)) != -1) {
                outStream.write(b, 0, i);
            }
            fileIS.close();
            // A CRLF must end the file data before the closing delimiter for the multipart framing
            // to be valid.
            outStream.write("\r\n".getBytes());
            outStream.write(end_data);
            outStream.flush();

            // getResponseCode sends the buffered body and blocks for the status; only a 200 reply
            // has its body read.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                System.out.println("上传失败");
            } else {
                InputStream is = conn.getInputStream();
                int ch;
                // Decodes the reply as UTF-8 one char at a time into result.
                InputStreamReader ins = new InputStreamReader(is, HTTP.UTF_8);
                while ((ch = ins.read()) != -1) {
                    result.append((char) ch);
                }
                res = result.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭输出流
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // 断开连接
            if (conn != null) {
                conn.disconnect();
            }
        }

        return res;
    }

    /**
     * 以POST方式提交参数(字符串)
     */
    public static HttpResponse doPostJson(Context ctx, HttpClient httpclient, String path,
            String client_info, String emptystr, String paramstr) {
        // Returns null when building or executing the request throws, such as on no route or a
        // timeout, which callers report as not connected; HTTP error statuses still come back as a
        // response.
        String httpurl = NetUtil.url + path;
        HttpPost httpRequest = null;
        HttpResponse httpResponse = null;
        try {
            httpRequest = new HttpPost(httpurl);
            if (paramstr != null)
                httpRequest.setEntity(new StringEntity(paramstr, CHARSET));

            httpResponse = httpclient.execute(httpRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponse;
    }

    /**
     * Form-encoded twin of the string overload; null pairs sends a POST with no body.
     */
    public static HttpResponse doPostJson(Context ctx, HttpClient httpclient, String path,
            String client_info, String emptystr, List<NameValuePair> pairs) {
        String httpurl = NetUtil.url + path;
        HttpPost httpRequest = null;
        HttpResponse httpResponse = null;
        try {
            httpRequest = new HttpPost(httpurl);
            if (pairs != null)
                httpRequest.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));

            httpResponse = httpclient.execute(httpRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponse;
    }
    /**
     * 以POST方式提交 参数（String）和文件，不止一张
     */
    public static String doPostUploadImages(Context ctx, HttpClient httpclient, String path,
            String paramstr, List<String> filepath) {
        URL url;
        // Unlike doPostUpload, nothing is added to the URL; paramstr travels as a form field.
        String httpurl = NetUtil.url + path;

        String BOUNDARY = "---------------------------7da2137580612"; // 数据分隔线
        String MULTIPART_FORM_DATA = "multipart/form-data";
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        FileInputStream fileIS = null;
        StringBuilder result = new StringBuilder();
        String res = "";

        try {
            url = new URL(httpurl);
            // The connection is opened before any file is touched, and files are checked one by
            // one inside the loop below.
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type",
                    MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);
            conn.setRequestProperty("Charset", "UTF-8");
            outStream = new DataOutputStream(conn.getOutputStream());

            // 写参数数据paramstr。
            StringBuilder params_sb = new StringBuilder();
            params_sb.append("--"); // 必须多两道线
            params_sb.append(BOUNDARY);
            params_sb.append("\r\n");
            params_sb.append("Content-Disposition:form-data;name=\"paramstr\"\r\n\r\n");
            // paramstr is written as-is; a null becomes the text "null".
            params_sb.append(paramstr + "\r\n");
            outStream.write(params_sb.toString().getBytes());

            // 写图片数据file
            for (int index = 0; index < filepath.size(); index++) {

                File file = new File(filepath.get(index)); // 每一张图片。
                // Missing paths are skipped without notice; with an empty list or no existing
                // files the body holds only the paramstr part and the closing delimiter.
                if (file.exists()) {
                    // Every file uses the same part name image, so the server receives repeated
                    // fields.
                    String filename = "Content-Disposition:form-data;name=\"image\";filename=\""
                            + file.getName() + "\"\r\n";

                    fileIS = new FileInputStream(file); // 多张图片。

                    StringBuilder sb = new StringBuilder();
                    sb.append("--"); // 必须多两道线
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append(filename + "Content-Type:image/png image/jpg image/gif\r\n\r\n");
                    outStream.write(sb.toString().getBytes());
                    // 开始写文件
                    byte[] b = new byte[1024];
                    int i = 0;
                    while ((i = fileIS.read(b)) != -1) {
                        outStream.write(b, 0, i);
                    }
                    fileIS.close();
                    outStream.write("\r\n".getBytes());
                }
            }
            // 写结束位，
            byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();// 数据结束标志
            outStream.write(end_data);
            outStream.flush();
            // 结束，

            // 获取返回数据
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                System.out.println("上传失败");
            } else {
                InputStream is = conn.getInputStream();
                int ch;
                InputStreamReader ins = new InputStreamReader(is, HTTP.UTF_8);
                while ((ch = ins.read()) != -1) {
                    result.append((char) ch);
                }
                res = result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // 关闭输出流
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // 断开连接
            if (conn != null) {
                conn.disconnect();
            }
        }

        return res;
    }

}
