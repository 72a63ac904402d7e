/*
 * Loads a web page in the background and shows a line of text taken from it in the given TextView.
 * doInBackground fetches the URL passed as the first parameter with Jsoup and looks for list items
 * containing a fixed marker label. It strips that label, a few fixed words and the parentheses,
 * and onPostExecute puts the result on screen. Results are cached per URL in a map owned by this
 * instance. The static helpers fetch a page through HttpURLConnection and return the first regex
 * group found after a different marker label.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AdressByIpAsyncTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "AdressByIpAsyncTask";
    private Context context;
    private TextView textView;
    /**
     * Keyed by URL; a successful fetch is stored even when no item matched and the text is empty.
     */
    private Map<String, String> cityCache;

    public AdressByIpAsyncTask(Context mcontext, TextView mtextView) {

        context = mcontext;
        textView = mtextView;
        cityCache = new HashMap<String, String>();
    }

    @Override
    protected void onCancelled() {
        Log.e(TAG, "已经取消了线程");
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread. The result may be "" or the extracted text.
        textView.setText(result);
        textView.requestLayout();
    }

    @Override
    protected String doInBackground(String... params) {


        // Only the first parameter is read; calling execute with no arguments throws an
        // ArrayIndexOutOfBoundsException here.
        String path = params[0];


        String myString = "";

        if (cityCache.containsKey(path)) {
            myString = cityCache.get(path);
        } else {


            try {
                Elements ez = null;
                Document doc = null;
                doc = Jsoup.connect(path).get();
                ez = doc.select("li");
                // The loop does not stop at a match, so if several items contain the label, the
                // last one wins. If none match, the result stays "".
                for (Element e : ez) {
                    if (e.text().contains("参考数据一：")) {
                        // Each replace removes every occurrence of its substring, so "A(B)"
                        // becomes "AB" once the parentheses are gone.
                        myString = e.text().replace("参考数据一：", "").replace("电信", "").replace("联通", "").replace("移动", "").replace("(", "").replace(")", "").replace("绿色上网全省共用", "");
                    }
                }

            } catch (Exception e) {
                // A failure yields an empty result that is not cached.
                myString = "";
                e.printStackTrace();
                Log.e(TAG, "获取地址错误" + e.getLocalizedMessage());
                return myString;
            }
            if (!cityCache.containsKey(path)) {

                cityCache.put(path, myString);
            }

        }


        return myString;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        int vlaue = values[0];
    }


    /**
     * 从输入流中获取数据
     *
     * @param inStream 输入流
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Reads in 1024-byte chunks until read returns -1; a 2500-byte stream takes reads of 1024,
        // 1024 and 452 bytes. The input stream is closed here, which the caller does not need to
        // do.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        outStream.close();
        return outStream.toByteArray();
    }

    /**
     * @param urlpath url
     */

    public static String testGetHtml(String urlpath) throws Exception {
        URL url = new URL(urlpath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
        //设置连接超时为6秒
        conn.setConnectTimeout(6000);
        //设置请求类型为Get类型
        conn.setRequestMethod("GET");
        String ip1 = null;
        //判断请求Url是否成功
        if (conn.getResponseCode() == 200) {

            InputStream inputStream = conn.getInputStream();

            byte[] data = readStream(inputStream);

            //正则表达式规则
            String regEx = "本站主数据：(.+?)</li>";

            //编译正则表达式
            Pattern pattern = Pattern.compile(regEx);

            // new String(data) decodes with the platform default charset.
            Matcher matcher = pattern.matcher(new String(data));
            // 查找字符串中是否有匹配正则表达式的字符/字符串
            boolean rs = matcher.find();

            if (rs) {
                Log.e(TAG, "______匹配到的信息是：" + matcher.group(1) + "________");
                ip1 = matcher.group(1);

            }

        }
        return ip1;
        } finally {
            // Runs on every path, including when readStream or getResponseCode throws.
            conn.disconnect();
        }
    }
}
