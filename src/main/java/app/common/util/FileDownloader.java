/*
 * Downloads a URL to a local path in one blocking call, through a shared OkHttp client with
 * 30-second connect and read timeouts. The destination file is created empty before the request
 * and deleted on a non-success status or an IOException. The return codes are 0 when the file
 * already exists, 1 on success, -1 on failure and -2 when a ConnectException is thrown.
 */
package app.common.util;

import com.renvivel.mgutil.SourceKitLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    public static OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();

    /**
     * http 下载单文件.
     *
     * @param url
     * @param destPath
     * @return 0为文件已存在 1为下载成功 -1为失败 -2为连接错误
     */
    public static int downloadFile(String url, String destPath)
    {
        File file = new File(destPath);
        // Any existing file counts as done, even an empty one, and its content is not checked.
        if(file.exists()){

            return 0;
        }else{

            try {
                // createNewFile also throws an IOException when the parent directory does not
                // exist.
                file.createNewFile();
            }catch (IOException e){

                return -1;
            }
        }

        InputStream is = null;
        byte[] buf = new byte[4096];

        FileOutputStream fos = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = httpClient.newCall(request).execute();
            // On a non-2xx status, the response is closed and the empty placeholder file is
            // removed.
            if (!response.isSuccessful()) {

                response.close();
                file.delete();
                return -1;
            }

            is = response.body().byteStream();
            fos = new FileOutputStream(file);

            int size = 0;
            // Copies the body in 4 KB chunks until read returns -1.
            while ((size = is.read(buf)) != -1) {
                fos.write(buf, 0, size);
            }
            fos.flush();

        }catch(ConnectException e){

            // ConnectException is a subclass of IOException, so its catch has to come first for -2
            // to be returned.
            file.delete();
            return -2;
        }catch (IOException e){

            SourceKitLogger.a("lyz", "下载失败");

            file.delete();
            return -1;
        }finally {

            try {
                if(null != is){

                    is.close();
                }
                if(null != fos){

                    fos.close();
                }
            } catch (IOException e) {

            }
        }

        return 1;
    }

}
